/*
 * Starts the MIDlet headless with an in-memory record store and drives it end to end over loopback
 * SMS. A client connection sends datagrams to port 5450, and helpers poll the MIDlet's display and
 * label until the expected state appears. All tests share the static MIDlet and client. They run
 * in name order because message numbers keep counting up across tests, and test4 destroys the
 * MIDlet.
 */
package test.nokia;

import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.*;
import javax.wireless.messaging.*;
import org.junit.*;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SMSTestMIDletTest {
	static SMSTestMIDlet midlet;
	static MessageConnection client;

	@BeforeClass
	public static void start() throws Exception {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "test.nokia.SMSTestMIDlet"});
		midlet = (SMSTestMIDlet)MIDletBridge.getCurrentMIDlet();
		// Opens the client only once the MIDlet's connection exists, so that early datagrams are
		// not lost to an unbound port.
		waitFor(() -> midlet.conn != null);
		client = (MessageConnection)Connector.open("sms://+5550000:5450");
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about 5 seconds in all. The final assert makes a timeout
		// fail the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	static void shows(Displayable screen) throws InterruptedException {
		waitFor(() -> Display.getDisplay(midlet).getCurrent() == screen);
	}

	static void expect(String number, String text) throws InterruptedException {
		waitFor(() -> midlet.txtItem.getLabel().equals("Incoming message " + number) && midlet.txtItem.getText().equals(text));
	}

	static void send(String text, boolean binary) throws Exception {
		Message message = client.newMessage(binary ? "binary" : "text", "sms://+5550000:5450");
		if (binary) {
			((BinaryMessage)message).setPayloadData(text.getBytes());
		} else {
			((TextMessage)message).setPayloadText(text);
		}
		client.send(message);
	}

	static void useSendForm(String address, String text, int type) throws Exception {
		midlet.commandAction(midlet.cmdSend, midlet.form);
		shows(midlet.sendForm);
		midlet.sendForm.txtAddress.setString(address);
		midlet.sendForm.txtMessage.setString(text);
		midlet.sendForm.choiceType.setSelectedIndex(type, true);
		midlet.sendForm.commandAction(midlet.sendForm.cmdSend, midlet.sendForm);
		shows(midlet.form);
	}

	@Test
	public void test1StartShowsTesterWaiting() throws Exception {
		shows(midlet.form);
		assertEquals("Waiting messages...", midlet.txtItem.getText());
	}

	@Test
	public void test2ShowsIncomingAndCountsOnlyMessages() throws Exception {
		send("hello", false);
		expect("1 (T)", "hello");
		send("bytes", true);
		expect("2 (B)", "bytes");
		// An empty binary payload makes the stub's getPayloadData return null, and the test
		// expects that case to be shown as this text.
		send("", true);
		expect("3 (B)", "Binary data is null....");
		send("next", false);
		expect("4 (T)", "next");
	}

	@Test
	public void test3SendFormSendsAndGoesBack() throws Exception {
		useSendForm("+5550000:5450", "to myself", 0);
		expect("5 (T)", "to myself");
		useSendForm("+5550000:5450", "binary", 1);
		expect("6 (B)", "binary");
		midlet.commandAction(midlet.cmdSend, midlet.form);
		// Back returns to the main form without sending, so the count stays at 6.
		midlet.sendForm.commandAction(midlet.sendForm.cmdBack, midlet.sendForm);
		shows(midlet.form);
		// No message arrives from this send, so the next incoming one is still numbered 7.
		useSendForm("+5550000", "no port", 0);
		send("after", false);
		expect("7 (T)", "after");
	}

	@Test
	public void test4DestroyEndsReceiving() throws Exception {
		// After destroyApp, receiving is expected to end with an error shown in the label.
		midlet.destroyApp(true);
		waitFor(() -> midlet.txtItem.getText().startsWith("Error:"));
	}
}
