// Stand-in for the phone's SMS network: the emulator's sms:// connection, carried over UDP on the loopback address.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import javax.wireless.messaging.*;
import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
	DatagramSocket socket;

	static int port(String address) {
		return Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
	}

	public javax.microedition.io.Connection open(String name) throws IOException {
		socket = name.startsWith("sms://:") ? new DatagramSocket(port(name), InetAddress.getLoopbackAddress()) : new DatagramSocket();
		return this;
	}

	public Message newMessage(String type, String address) {
		// Any type other than "binary" gives a text message, whereas JSR 120 throws
		// IllegalArgumentException for an unknown type.
		Sms message = type.equals("binary") ? new Binary() : new Text();
		message.address = address;
		return message;
	}

	public void send(Message message) throws IOException {
		Sms sms = (Sms)message;
		byte[] bytes = new byte[sms.data.length + 1];
		bytes[0] = (byte)(sms instanceof Text ? 'T' : 'B');
		System.arraycopy(sms.data, 0, bytes, 1, sms.data.length);
		socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), port(sms.address)));
	}

	public Message receive() throws IOException {
		DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
		byte[] bytes = packet.getData();
		do {
			socket.receive(packet);
		} while (packet.getLength() == 0 || bytes[0] != 'T' && bytes[0] != 'B');
		Sms message = bytes[0] == 'T' ? new Text() : new Binary();
		message.data = Arrays.copyOfRange(bytes, 1, packet.getLength());
		return message;
	}

	/**
	 * Empty, so no listener is ever called, unlike JSR 120, which notifies it when a message
	 * arrives.
	 */
	public void setMessageListener(MessageListener listener) {
	}

	public void close() {
		socket.close();
	}

	static class Sms implements Message {
		String address;
		byte[] data = {};
	}

	static class Text extends Sms implements TextMessage {
		public String getPayloadText() {
			return new String(data, StandardCharsets.UTF_8);
		}

		public void setPayloadText(String text) {
			data = text.getBytes(StandardCharsets.UTF_8);
		}
	}

	static class Binary extends Sms implements BinaryMessage {
		public byte[] getPayloadData() {
			return data.length > 0 ? data : null;
		}

		public void setPayloadData(byte[] data) {
			this.data = data;
		}
	}
}
