/*
 * Builds a screen with address and message fields, a Text or Binary choice, and Send and Back
 * commands, and listens to its own commands. setMIDlet must be called before any command fires,
 * because commandAction calls straight into the MIDlet. The getters hand the current field values
 * to whoever asks for them.
 */
package test.nokia;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class SendForm extends Form implements CommandListener {

	TextField txtAddress = new TextField("Address", "", 32, TextField.ANY);
	TextField txtMessage = new TextField("Message", "", 160, TextField.ANY);
	ChoiceGroup choiceType = new ChoiceGroup("Type", ChoiceGroup.EXCLUSIVE, new String[] {"Text", "Binary"}, null);

	Command cmdSend = new Command("Send", Command.OK, 1);
	Command cmdBack = new Command("Back", Command.BACK, 1);

	SMSTestMIDlet midlet;

	public SendForm(String title)	{
		super(title);
		append(txtAddress);
		append(txtMessage);
		append(choiceType);
		addCommand(cmdSend);
		addCommand(cmdBack);
		setCommandListener(this);
	}

	public void setMIDlet(SMSTestMIDlet midlet)	{
		this.midlet = midlet;
	}

	public String getAddress()	{
		return txtAddress.getString();
	}

	public String getMessageText()	{
		return txtMessage.getString();
	}

	/**
	 * Gives 0 for Text and 1 for Binary, the order in which the choice group was built.
	 */
	public int getType()	{
		return choiceType.getSelectedIndex();
	}

	/**
	 * Send makes the MIDlet send first. changeScreen then runs for every command, so both Send and
	 * Back leave this form.
	 */
	public void commandAction(Command cmd, Displayable displayable)	{
		if (cmd.equals(cmdSend))	{
			midlet.send();
		}
		midlet.changeScreen();
	}
}
