import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Form showing the online top ten; pollCounter starts the fetch once something outside sets it
 * above zero.
 */
public final class GlobalScoreForm extends Form implements CommandListener {

	private String[][] scores;

	private String responseText;

	private Command backCommand;

	private Alert errorAlert;

	/* main midlet instance */
	Mrsteel40 midlet;

	/* poll counter */
	int pollCounter;

	GlobalScoreForm(Mrsteel40 midlet) {

		/* constructor */
		super("Global Scorecard");

		/* set main midlet instance */
		this.midlet = midlet;

		/* create commands */
		backCommand = new Command("Back", Command.BACK, 1);

		/* create error alert */
		errorAlert = new Alert("Connection Error");
		errorAlert.setString("Couldn't retrieve data from the server.");
		errorAlert.setType(AlertType.ERROR);
		errorAlert.setTimeout(3000);

		/* set command listener */
		setCommandListener(this);
	}

	public final void tick() {

		/* check for poll event */
		if (pollCounter == 10) {

			/* fetch scores from server */
			fetchScores();

		}

		/* check for processing display event */
		if (pollCounter == 1) {

			/* append processing warning */
			append("Please wait while retrieving online scores...");

		}

		/* update poll counter */
		if (pollCounter > 0)
			pollCounter++;

	}

	/* fetch scores remotely */
	private void fetchScores() {

		/* build a HTTP connection */
		HttpConnection httpConn = null;
		InputStream in = null;

		/* catch exceptions */
		try {

			/* fetch global scores */
			String addressURL = "http://www.highscores.example/backend/globalhighscore.asp?game=Mrsteel&series=N40&top=10";

			httpConn = (HttpConnection) Connector.open(addressURL);
			in = httpConn.openInputStream();

			/* read response */
			httpConn.getType();
			int length = (int) httpConn.getLength(); // content-length
			responseText = "";
			httpConn.getResponseCode();

			// With a known length, reading stops at that many bytes; a length of zero or less
			// means read until end of stream.
			if (length > 0) {
				byte buffer[] = new byte[Math.min(length, 512)];
				int total = 0;
				int n;
				while (total < length && (n = in.read(buffer, 0, Math.min(buffer.length, length - total))) != -1) {
					for (int i = 0; i < n; i++) {
						// Each byte becomes one char, so only single byte text comes out right.
						responseText += (char) buffer[i];
					}
					total += n;
				}
			} else {
				int c = -1;
				while ((c = in.read()) != -1) {
					responseText += (char) c;
				}
			}

			/* parse data */
			parseScores();

		} catch (Exception e) {

			/* set back to main menu */
			midlet.menu.state = FuguCanvas.STATE_MAIN_MENU;
			midlet.dispatcher.mode = 0;
			midlet.display.setCurrent(errorAlert, midlet.menu);

			/* remove all form items */
			while (size() > 0)
				delete(size() - 1);

			e.printStackTrace();

		} finally {

			/* release the connection */
			try {
				if (in != null)
					in.close();
				if (httpConn != null)
					httpConn.close();
			} catch (Exception e) {
			}

		}

	}

	/* parse scores */
	private void parseScores() {

		/* catch exceptions */
		try {

			/* create storage */
			scores = new String[11][2];

			/* delete existing display */
			delete(0);

			/* indices */
			int row = 0;
			int col = 0;
			scores[row][col] = "";

			/* parse */
			for (int i = 0; i < responseText.length(); i++) {

				// A lone ~ as the last char makes charAt(i + 1) throw, and more than 11 rows
				// overflow scores; the outer catch hands both on to fetchScores' error alert.
				if (responseText.charAt(i) == '~' && responseText.charAt(i + 1) == '~') {

					if (col == 1) {

						row++;
						col = 0;

					} else {

						col++;

					}

					scores[row][col] = "";

					/* increase counter to jump symbol */
					i++;

				} else {

					/* store character */
					scores[row][col] += responseText.charAt(i);
				}

			}

			/* upload description */
			try {

				/* delete existing display */
				while (size() > 0)
					delete(size() - 1);

				/* append header */
				append("Top 10 scores\n");

				/* append scores */
				for (int i = 0; i < 10; i++) {

					if (scores[i][0] != null) {
						if (scores[i][0].length() != 0 || scores[i][1] != null)
							append("" + (i + 1) + ". " + scores[i][0] + " - " + scores[i][1] + "\n");

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			/* add back command */
			addCommand(backCommand);

			/* reset poll counter */
			pollCounter = 0;

		} catch (Exception ee) {
			throw new RuntimeException(ee.toString());
		}

	}

	public final void commandAction(Command cmd, Displayable disp) {

		/* go back */
		if (cmd == backCommand) {

			/* set back to main menu */
			midlet.menu.state = FuguCanvas.STATE_MAIN_MENU;
			midlet.dispatcher.mode = 0;
			midlet.display.setCurrent(midlet.menu);

			/* remove all form items */
			while (size() > 0)
				delete(size() - 1);

			/* remove this command */
			removeCommand(backCommand);

		}

	}

}
