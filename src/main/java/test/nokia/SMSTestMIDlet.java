/*
 * A MIDlet that listens for SMS on port 5450, shows each received message in a status item, and
 * sends text or binary SMS from a second form. startApp starts a thread that opens one shared
 * MessageConnection and starts ReceiveThread, which loops on blocking receive and updates the
 * status item and message counter. The Send command switches to SendForm. send() builds a message
 * from that form's address, text and type, and uses the same connection, so it depends on the
 * connection having opened.
 */
package test.nokia;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class SMSTestMIDlet extends MIDlet implements Runnable, MessageListener, CommandListener {

    String url = "http://www.yahoo.com/";
    StringBuffer buffer = new StringBuffer();

    StringItem txtItem;
    Form form;

    MessageConnection conn;

    Command cmdSend = new Command("Send", Command.SCREEN, 1);
    SendForm sendForm;

    /**
     * Count of received messages, written on the receive thread and shown in the status label.
     */
    int index = 0;

    public SMSTestMIDlet()    {
		sendForm = new SendForm("Send Message");
		sendForm.setMIDlet(this);

        txtItem = new StringItem("Status", "Waiting messages...");
        form = new Form("SMS Tester");
        form.append(txtItem);
        form.addCommand(cmdSend);
        form.setCommandListener(this);
		Display.getDisplay(this).setCurrent(form);
    }

    public void run()   {
		// Runs on the thread from startApp, so startApp returns without waiting for
		// Connector.open.
		initConnection(5450);
    }

    public void startApp()  {
        // startApp may run again after a pause; the null check in initConnection keeps a second
        // thread from reopening the connection.
        new Thread(this).start();
    }

	public void changeScreen()	{
		Display.getDisplay(this).setCurrent(form);
	}

    public void pauseApp()  {
    }

    public void destroyApp(boolean unconditional)   {
        try {
            // conn stays null if opening failed; closing it also makes ReceiveThread's blocked
            // receive fail and the thread return.
            if (conn != null)
                conn.close();
        } catch (Exception e)   {
        }
    }

    /**
     * Left empty because ReceiveThread reads every message itself.
     */
    public void notifyIncomingMessage(MessageConnection connection) {
    }

	void send()	{
        String address = sendForm.getAddress();
        String messageText = sendForm.getMessageText();
        // type 0 is sent as a text message, any other type as binary
        boolean text = sendForm.getType() == 0;
		try	{
			Message message = null;
			if (!text) {
				message = conn.newMessage("binary", "sms://"+address);
				((BinaryMessage)message).setPayloadData(messageText.getBytes());

			} else {
				message = conn.newMessage("text", "sms://"+address);
				((TextMessage)message).setPayloadText(messageText);
			}
			conn.send(message);
			System.out.println("Message sent to: " +address);
		} catch (Exception e)	{
			System.out.println("Message sending failed: " +e.getMessage());
		}
	}

    void initConnection(int port)    {
        try {
            String connUrl = "sms://:"+port;
            if (conn == null)   {
                conn = (MessageConnection)Connector.open(connUrl);
                conn.setMessageListener(this);
                new ReceiveThread(this, conn).start();
                System.out.println("Connection opened to port: " +port);
            }
        } catch (Exception e)   {
            txtItem.setText("Error:" +e.getMessage() +" on port "+port);
            e.printStackTrace();
        }
    }

    public void commandAction(Command cmd, Displayable displayable) {
	if (cmd.equals(cmdSend))	{
		Display.getDisplay(this).setCurrent(sendForm);
	}
    }

    public static class ReceiveThread extends Thread    {
		MessageConnection conn;

		private final SMSTestMIDlet midlet;

		public ReceiveThread(SMSTestMIDlet midlet, MessageConnection conn) {
			this.midlet = midlet;
			this.conn = conn;
		}

		public void run() {
			while (true)    {
				Message m = null;
				try {
					// Blocks until a message arrives; fails once the connection is closed or broken.
					m = conn.receive();
				} catch (Exception e)   {
					midlet.txtItem.setText("Error:" +e.getMessage());
					return;
				}
				// The counter advances before the type check, so a null message still uses up a
				// number.
				midlet.index ++;
				if (m instanceof TextMessage)  {
					midlet.txtItem.setLabel("Incoming message "+midlet.index+" (T)");
					String s = ((TextMessage)m).getPayloadText();

					System.out.println("SMSTextMidlet received sms: "+s);

					midlet.txtItem.setText(s);
				} else if (m != null)   {
					midlet.txtItem.setLabel("Incoming message "+midlet.index+" (B)");
					byte[] bytes = ((BinaryMessage)m).getPayloadData();
					if (bytes != null)	{
						// Bytes are decoded with the platform default encoding.
						midlet.txtItem.setText(new String(bytes));
					} else	{
						midlet.txtItem.setText("Binary data is null....");
					}
				}
			}
		}
	}


}
