// Stand-in for the phone's Wireless Messaging API (JSR 120).
package javax.wireless.messaging;

public interface MessageListener {
	void notifyIncomingMessage(MessageConnection connection);
}
