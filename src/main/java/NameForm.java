import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form asking the player's name for the final score. OK puts name and score into the local top
 * five; with sendToServer set it also sends them to the score server, once pollCounter is running.
 */
public final class NameForm extends Form implements CommandListener {

	private TextField nameField;

	private Command okCommand;

	private Alert errorAlert;

	/* main midlet instance */
	Mrsteel40 midlet;

	/* true when the score also goes to the score server */
	boolean sendToServer;

	/* poll counter */
	int pollCounter;

	NameForm(Mrsteel40 midlet) {

		/* constructor */
		super("Top Score");

		/* set main midlet instance */
		this.midlet = midlet;

		/* create name field */
		nameField = new TextField("Your name", "", 10, TextField.ANY);
		// The name field is item 0. The wait text that tick() appends always follows it, and
		// sendScore removes the last item to take that text away.
		append(nameField);

		/* create commands */
		okCommand = new Command("OK", Command.OK, 1);
		addCommand(okCommand);

		/* create error alert */
		errorAlert = new Alert("Connection Error");
		errorAlert.setString("Couldn't send data to the server.");
		errorAlert.setType(AlertType.ERROR);
		// The alert stays shown for 3000 ms.
		errorAlert.setTimeout(3000);

		/* set command listener */
		setCommandListener(this);
	}

	/**
	 * A counter of 0 means idle. The check for 10 comes first, and sendScore resets the counter to
	 * 0, so the increment below never takes it past 10.
	 */
	public final void tick() {

		/* check for poll event */
		if (pollCounter == 10) {

			/* send score to server */
			sendScore();

		}

		/* check for processing display event */
		if (pollCounter == 1) {

			/* append processing warning */
			append("Please wait while sending your score...");

		}

		/* update poll counter */
		if (pollCounter > 0)
			pollCounter++;

	}

	/* send name and score remotely */
	private void sendScore() {

		/* stop polling */
		pollCounter = 0;

		/* set back to main menu */
		midlet.menu.state = FuguCanvas.STATE_MAIN_MENU;
		midlet.dispatcher.mode = 0;
		// The menu becomes current before the blocking request, so the form is gone whether the
		// send succeeds or fails.
		midlet.display.setCurrent(midlet.menu);

		/* remove processing warning */
		delete(size() - 1);

		/* build a HTTP connection */
		HttpConnection httpConn = null;
		InputStream in = null;

		/* catch exceptions */
		try {

			/* percent-encode the name for the query */
			StringBuffer name = new StringBuffer();
			// The name is encoded as UTF-8 bytes, so a non-ASCII character becomes several %XX
			// groups. For example, é becomes %C3%A9.
			byte[] bytes = nameField.getString().getBytes("UTF-8");
			for (int i = 0; i < bytes.length; i++) {
				// & 0xFF turns the signed byte into 0..255. For example, byte -61 becomes 195
				// (0xC3).
				char c = (char) (bytes[i] & 0xFF);
				// Only ASCII letters and digits pass unchanged. A space is 0x20,
				// toHexString(0x120) gives "120", and cutting the first digit leaves "%20", so a
				// value below 16 keeps its leading zero.
				if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))
					name.append(c);
				else
					name.append('%').append(Integer.toHexString(c | 0x100).substring(1));
			}

			/* send score */
			String addressURL = "http://www.highscores.example/backend/globalhighscore.asp?game=Mrsteel&series=N40&top=10&name=" + name + "&score=" + midlet.game.finalScore;

			// The request goes out when the input stream is opened. The reply is never read.
			httpConn = (HttpConnection) Connector.open(addressURL);
			in = httpConn.openInputStream();

		} catch (Exception e) {

			/* the alert over the menu, once that has hidden this form; setCurrent(alert, menu)
			   straight from the form would leave its name field holding the keys */
			midlet.display.setCurrent(errorAlert);

			e.printStackTrace();

		} finally {

			/* release the connection */
			try {
				// Each of the two is null if the step that makes it failed. The stream closes
				// before its connection, and errors on close are dropped.
				if (in != null)
					in.close();
				if (httpConn != null)
					httpConn.close();
			} catch (Exception e) {
			}

		}

	}

	public final void commandAction(Command cmd, Displayable disp) {

		/* confirm name */
		if (cmd == okCommand) {

			// These are the store's own arrays, so they are changed in place and then written by
			// save().
			String[] names = midlet.scores.rankNames;
			int[] scores = midlet.scores.rankScores;
			int score = midlet.game.finalScore;

			/* take the first rank the score beats; lower ranks move down one */
			for (int i = 0; i < scores.length; i++) {
				// The comparison is strict, so a score equal to a rank's does not displace it.
				// With ranks 50,40,30,5,1, a 13 lands at index 3 and gives 50,40,30,13,5, dropping
				// the 1.
				if (score > scores[i]) {
					// The shift runs from the bottom up, so each entry is copied down before its
					// slot is overwritten.
					for (int j = scores.length - 1; j > i; j--) {
						names[j] = names[j - 1];
						scores[j] = scores[j - 1];
					}
					names[i] = nameField.getString();
					scores[i] = score;
					break;
				}
			}
			// The store is saved even when no rank changed.
			midlet.scores.save();

			// Here the form stays shown. A pollCounter of 1 makes tick() show the wait text on the
			// next tick and send when the counter reaches 10, nine ticks later.
			if (sendToServer) {

				/* send from tick */
				pollCounter = 1;
				midlet.dispatcher.mode = 3;

			} else {

				/* set back to main menu */
				midlet.menu.state = FuguCanvas.STATE_MAIN_MENU;
				midlet.dispatcher.mode = 0;
				midlet.display.setCurrent(midlet.menu);

			}

		}

	}

}
