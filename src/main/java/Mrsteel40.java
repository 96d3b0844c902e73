import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the screens and the score store, and drives them from one timer whose
 * dispatcher ticks the part its mode selects.
 */
public final class Mrsteel40 extends MIDlet {

	/* 15 ticks make one unit of the game's time */
	static final int TICK_MILLIS = 1000 / 15;

	Display display;
	FuguCanvas menu;
	GameCanvas game;
	ScoreStore scores;
	GlobalScoreForm globalScores;
	NameForm nameForm;
	PeriodicTaskDispatcher dispatcher;

	private Timer timer;

	/**
	 * startApp runs again on every resume. Returning early stops a second set of screens and a
	 * second timer from being made, since two timers would tick the game twice.
	 */
	protected void startApp() {

		/* already running when resumed */
		if (display != null)
			return;

		display = Display.getDisplay(this);
		scores = new ScoreStore();
		menu = new FuguCanvas(this);
		game = new GameCanvas(this);
		globalScores = new GlobalScoreForm(this);
		nameForm = new NameForm(this);
		dispatcher = new PeriodicTaskDispatcher(this);

		timer = new Timer();
		// This is a fixed-delay schedule. 1000 / 15 truncates to 66 ms, so 15 ticks last about 990
		// ms plus however late each run starts.
		timer.schedule(dispatcher, 0, TICK_MILLIS);

		display.setCurrent(menu);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		timer.cancel();
	}
}
