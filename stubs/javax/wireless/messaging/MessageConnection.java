// Stand-in for the phone's Wireless Messaging API (JSR 120).
package javax.wireless.messaging;

import java.io.IOException;

/**
 * Lacks JSR 120's numberOfSegments and one-argument newMessage.
 */
public interface MessageConnection extends javax.microedition.io.Connection {
	Message newMessage(String type, String address);

	void send(Message message) throws IOException;

	Message receive() throws IOException;

	void setMessageListener(MessageListener listener) throws IOException;
}
