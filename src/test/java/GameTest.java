/*
 * Runs the MIDlet through MicroEmulator's headless device and takes over its clock: start cancels
 * the dispatcher's scheduled runs, and each tick calls run directly and then settles the display
 * events that run queued. press feeds one key and ticks once, choose fires a command of the
 * current screen, and the helpers chain these into menu paths, a finished game and score-server
 * setups. useScoreServer points Java's HTTP proxy at the in-memory ScoreServer or at a freed port,
 * and stopServer shuts that server after each test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import com.sun.net.httpserver.HttpServer;

/**
 * Plays each feature through the real MIDlet in MicroEmulator's headless device (record stores in
 * memory). The MIDlet's timer is stopped so that every dispatcher tick is the test's own.
 */
public class GameTest {

	/**
	 * Key codes handed to the emulator's keyPressed; the soft keys are named by the side the tests
	 * use them from.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	Mrsteel40 midlet;
	/**
	 * Set only by useScoreServer(true); null tells stopServer there is nothing to stop.
	 */
	HttpServer server;

	@Before
	public void start() throws Exception {
		Headless.main(new String[] { "--usesystemclassloader", "Mrsteel40" });
		midlet = (Mrsteel40) MIDletBridge.getCurrentMIDlet();
		// The dispatcher is the TimerTask the MIDlet scheduled, so cancel stops the timer from
		// calling run; from here on only tick drives the game.
		midlet.dispatcher.cancel();
		settle();
		// Ticks until the menu leaves state 0, giving up after 20 ticks.
		for (int i = 0; i < 20 && midlet.menu.state == 0; i++)
			tick(1);
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	/* waits until the events queued so far have run, and those they queue in turn (a screen change
	   queues its show, which queues a repaint), or the MIDlet is gone */
	void settle() throws InterruptedException {
		for (int round = 0; round < 4; round++) {
			CountDownLatch done = new CountDownLatch(1);
			// The latch counts down only once every event queued before it has run, because
			// callSerially runs its runnable after those.
			midlet.display.callSerially(done::countDown);
			// Waits in 10 ms slices so that a destroyed MIDlet, whose queue may never run the
			// runnable, ends the wait instead of hanging the test.
			while (!done.await(10, TimeUnit.MILLISECONDS) && MIDletBridge.getCurrentMIDlet() == midlet)
				;
		}
	}

	/**
	 * At 15 ticks per unit of game time, tick(15) takes timeLeft from 60 to 59, and tick(900)
	 * lasts a 60-unit level.
	 */
	void tick(int count) throws InterruptedException {
		for (int i = 0; i < count; i++) {
			midlet.dispatcher.run();
			settle();
		}
	}

	DisplayAccess screen() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			screen().keyPressed(key);
			// One tick after each key, so the dispatcher can act on the key before the next one
			// arrives.
			tick(1);
		}
	}

	void choose(String label) throws InterruptedException {
		for (Object ui : screen().getCurrentUI().getCommandsUI()) {
			Command command = ((CommandUI) ui).getCommand();
			if (command.getLabel().equals(label)) {
				// Calls commandAction straight on the current screen, the way the device does when
				// a command is chosen; it runs no tick.
				screen().commandAction(command, screen().getCurrent());
				settle();
				return;
			}
		}
		// Reached only when no command of the current screen has the label.
		fail("no command " + label);
	}

	/* from the intro: main menu, Start Game, then the diet */
	void startGame(int foods) throws InterruptedException {
		press(SELECT, SELECT, SELECT);
		diet(foods);
	}

	/* the first foods of the diet, then the gym */
	void diet(int foods) throws InterruptedException {
		// SELECT checks the highlighted food and DOWN moves on, so foods counts the diet's leading
		// rows.
		for (int i = 0; i < foods; i++)
			press(SELECT, DOWN);
		// Row 13 is the row after the foods; the two SELECTs that follow leave the diet for the
		// gym.
		while (midlet.menu.selection != 13)
			press(DOWN);
		press(SELECT, SELECT);
	}

	void look(int count) throws InterruptedException {
		for (int i = 0; i < count; i++)
			press(LEFT, RIGHT);
	}

	/* a game lost on level 1 after 18 looks: 3 moves and the $10 bonus */
	void playToScorecard() throws InterruptedException {
		startGame(3);
		press(SELECT);
		// 18 looks at 5 per move make 3 moves, and the first move brings the $10 bonus, so the
		// final score is 3 + 10 = 13.
		look(18);
		tick(60);
		assertEquals(25, midlet.menu.state);
		assertEquals(13, midlet.game.finalScore);
		press(SELECT);
		assertEquals(29, midlet.menu.state);
	}

	void useScoreServer(boolean running) throws Exception {
		int port;
		if (running) {
			server = ScoreServer.start(0);
			port = server.getAddress().getPort();
		} else {
			// The port is free and then closed again, so requests sent through it should find
			// nothing listening.
			try (ServerSocket free = new ServerSocket(0)) {
				port = free.getLocalPort();
			}
		}
		// Java's HTTP proxy properties send requests for the score host to this local port, whose
		// ScoreServer reads the path and query of the full URL.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	/* from the main menu with Global Scorecard selected: Continue, then the fetch */
	String[] globalScorecard() throws InterruptedException {
		// LEFT_SOFT is Continue; the ten ticks that follow give the form time to fetch and list
		// the entries.
		press(SELECT, LEFT_SOFT);
		tick(10);
		String[] lines = new String[midlet.globalScores.size()];
		for (int i = 0; i < lines.length; i++)
			lines[i] = ((StringItem) midlet.globalScores.get(i)).getText();
		return lines;
	}

	@Test
	public void startShowsSplashThenIntroThenMainMenu() throws Exception {
		assertEquals(1, midlet.menu.state);
		press(SELECT);
		assertEquals(2, midlet.menu.state);
		assertSame(midlet.menu, screen().getCurrent());
	}

	@Test
	public void mainMenuWrapsAndOpensTheSelectedRow() throws Exception {
		press(SELECT, UP);
		// UP from row 0 wraps to row 5, the last of six rows.
		assertEquals(5, midlet.menu.selection);
		press(DOWN, DOWN, DOWN, DOWN, SELECT);
		assertEquals(13, midlet.menu.state);
		press(RIGHT_SOFT);
		assertEquals(2, midlet.menu.state);
	}

	@Test
	public void instructionsAndAboutReturnToMainMenu() throws Exception {
		press(SELECT, DOWN, SELECT);
		assertEquals(11, midlet.menu.state);
		press(SELECT, DOWN, DOWN, DOWN, SELECT);
		assertEquals(14, midlet.menu.state);
		press(SELECT);
		assertEquals(2, midlet.menu.state);
	}

	@Test
	public void topScoreShowsTheStoredRanks() throws Exception {
		press(SELECT, DOWN, DOWN, SELECT);
		assertEquals(12, midlet.menu.state);
		// A store with no saved record holds the names A to E.
		assertArrayEquals(new String[] { "A", "B", "C", "D", "E" }, midlet.scores.rankNames);
		press(SELECT);
		assertEquals(2, midlet.menu.state);
	}

	@Test
	public void dietInRangeStartsTheGame() throws Exception {
		startGame(3);
		// Three foods give 41 calories, which is in range, so the game screen opens with mode 1.
		assertEquals(41, midlet.menu.calorieLevel);
		assertSame(midlet.game, screen().getCurrent());
		assertEquals(3, midlet.game.health);
		assertEquals(1, midlet.dispatcher.mode);
	}

	@Test
	public void dietOutOfRangeOrBackToDietReturnsToTheDiet() throws Exception {
		press(SELECT, SELECT, SELECT, SELECT, DOWN, SELECT, DOWN, SELECT, UP, UP, UP, SELECT, DOWN, SELECT);
		assertEquals(21, midlet.menu.state);
		press(DOWN, SELECT, DOWN, SELECT, UP, UP, UP, SELECT);
		// 19 calories is too few and 128 (all thirteen foods) too many; each returns to the diet,
		// state 21.
		assertEquals(19, midlet.menu.calorieLevel);
		press(SELECT);
		assertEquals(21, midlet.menu.state);
		press(DOWN);
		for (int i = 1; i < 13; i++)
			press(SELECT, DOWN);
		press(SELECT);
		assertEquals(128, midlet.menu.calorieLevel);
		press(SELECT);
		assertEquals(21, midlet.menu.state);
	}

	@Test
	public void levelCountsLooksHealthAndTimeUntilItEnds() throws Exception {
		startGame(7);
		assertEquals(45, midlet.game.health);
		press(SELECT);
		look(5);
		assertEquals(1, midlet.game.moves);
		assertEquals(10, midlet.game.money);
		press(LEFT, LEFT);
		// Two LEFTs without a RIGHT between them cost one health point, 45 to 44.
		assertEquals(44, midlet.game.health);
		tick(15);
		assertEquals(59, midlet.game.timeLeft);
		tick(900);
		assertEquals(24, midlet.menu.state);
		assertSame(midlet.menu, screen().getCurrent());
	}

	@Test
	public void movesCountBackLooksOnLevelOneOnlyAndBonusesAtTen() throws Exception {
		startGame(7);
		press(SELECT);
		look(45);
		assertEquals(9, midlet.game.moves);
		assertEquals(10, midlet.game.money);
		look(5);
		assertEquals(10, midlet.game.moves);
		assertEquals(20, midlet.game.money);
		// 901 ticks end the level; DOWN and SELECT go on to level 2, where eight looks make just
		// one move.
		tick(901);
		press(DOWN, SELECT, SELECT);
		look(8);
		assertEquals(1, midlet.game.moves);
	}

	@Test
	public void energyMenuSellsFoodForHealthOrContinues() throws Exception {
		startGame(3);
		press(SELECT);
		look(5);
		tick(901);
		press(SELECT, SELECT);
		assertEquals(23, midlet.menu.state);
		press(SELECT, SELECT);
		assertEquals(10, midlet.game.money);
		press(DOWN, DOWN, SELECT);
		assertEquals(0, midlet.menu.checked[2]);
		press(UP, UP, SELECT);
		// Food costs 5 of the 10 dollars; the purchase raises health to 23 and returns to level 1.
		assertEquals(5, midlet.game.money);
		press(UP, SELECT);
		assertEquals(23, midlet.game.health);
		assertSame(midlet.game, screen().getCurrent());
		assertEquals(1, midlet.menu.currentLevel);
		press(SELECT);
		tick(901);
		press(DOWN, SELECT);
		assertSame(midlet.game, screen().getCurrent());
		assertEquals(2, midlet.menu.currentLevel);
		assertEquals(60, midlet.game.timeLeft);
	}

	@Test
	public void gameOverShowsTheScorecard() throws Exception {
		playToScorecard();
	}

	@Test
	public void allFourLevelsDoneShowsTheScorecard() throws Exception {
		startGame(3);
		for (int level = 1; level <= 4; level++) {
			press(SELECT);
			tick(901);
			if (level < 4)
				press(DOWN, SELECT);
		}
		assertEquals(25, midlet.menu.state);
		assertEquals(4, midlet.menu.currentLevel);
	}

	@Test
	public void pauseMenuResumesRestartsLeavesAndExits() throws Exception {
		startGame(3);
		press(SELECT, RIGHT_SOFT);
		assertTrue(midlet.game.paused);
		press(RIGHT_SOFT, LEFT_SOFT);
		assertEquals(3, midlet.menu.state);
		press(SELECT);
		tick(1);
		assertSame(midlet.game, screen().getCurrent());
		assertFalse(midlet.game.paused);
		press(LEFT_SOFT, DOWN, DOWN, SELECT);
		assertEquals(2, midlet.menu.state);
		assertEquals("Continue Game", midlet.menu.mainMenuItems[0]);
		press(SELECT);
		assertSame(midlet.game, screen().getCurrent());
		press(LEFT_SOFT, DOWN, SELECT);
		tick(1);
		assertEquals(10, midlet.menu.state);
		press(SELECT);
		assertEquals(21, midlet.menu.state);
		diet(3);
		press(LEFT_SOFT, UP, SELECT);
		tick(1);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void scoreThatBeatsARankIsSavedUnderTheName() throws Exception {
		// Score 13 beats 5 at rank 3, so D and 5 move down to rank 4 and E with 1 drops out.
		midlet.scores.rankScores = new int[] { 50, 40, 30, 5, 1 };
		playToScorecard();
		press(RIGHT_SOFT);
		assertSame(midlet.nameForm, screen().getCurrent());
		((TextField) midlet.nameForm.get(0)).setString("Ann");
		choose("OK");
		assertEquals(2, midlet.menu.state);
		assertSame(midlet.menu, screen().getCurrent());
		// A new store reads back what save wrote to the in-memory record store.
		ScoreStore saved = new ScoreStore();
		assertArrayEquals(new int[] { 50, 40, 30, 13, 5 }, saved.rankScores);
		assertArrayEquals(new String[] { "A", "B", "C", "Ann", "D" }, saved.rankNames);
	}

	@Test
	public void scoreThatBeatsNoRankReturnsToTheMainMenu() throws Exception {
		// 13 only ties the last rank and a tie does not beat it, so RIGHT_SOFT skips the name
		// form.
		midlet.scores.rankScores = new int[] { 50, 40, 30, 20, 13 };
		playToScorecard();
		press(RIGHT_SOFT);
		assertEquals(2, midlet.menu.state);
		assertSame(midlet.menu, screen().getCurrent());
	}

	@Test
	public void exitFromTheMainMenuDestroysTheMidlet() throws Exception {
		// UP wraps to row 5, which exits and destroys the MIDlet.
		press(SELECT, UP, SELECT);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void globalScorecardListsTheServersEntriesInOrder() throws Exception {
		useScoreServer(true);
		press(SELECT, DOWN, DOWN, DOWN);
		// The server starts empty, so only the heading is listed.
		assertArrayEquals(new String[] { "Top 10 scores\n" }, globalScorecard());
		choose("Back");
		assertEquals(2, midlet.menu.state);
		String query = "http://www.highscores.example/backend/globalhighscore.asp?game=Mrsteel&series=N40&top=10";
		new URL(query + "&name=Al&score=12").openStream().close();
		new URL(query + "&name=Cy&score=30").openStream().close();
		// The server keeps the highest score first, so Cy's 30 comes before Al's 12 whatever the
		// order they were sent.
		assertArrayEquals(new String[] { "Top 10 scores\n", "1. Cy - 30\n", "2. Al - 12\n" }, globalScorecard());
	}

	@Test
	public void globalScorecardWithoutServerShowsTheErrorThenTheMainMenu() throws Exception {
		useScoreServer(false);
		press(SELECT, DOWN, DOWN, DOWN);
		globalScorecard();
		assertTrue(screen().getCurrent() instanceof Alert);
		assertEquals(2, midlet.menu.state);
		assertEquals(0, midlet.dispatcher.mode);
	}

	@Test
	public void submittedScoreIsListedOnTheGlobalScorecard() throws Exception {
		useScoreServer(true);
		playToScorecard();
		// LEFT_SOFT opens the name form with the score going to the server as well.
		press(LEFT_SOFT);
		((TextField) midlet.nameForm.get(0)).setString("Bo Li");
		choose("OK");
		// OK sets pollCounter to 1; tick 1 shows the wait text and ticks 2 to 9 count it up, so
		// tick 10 sends the score, with the space in the name sent as %20.
		tick(10);
		assertSame(midlet.menu, screen().getCurrent());
		assertEquals(2, midlet.menu.state);
		press(DOWN, DOWN, DOWN);
		assertArrayEquals(new String[] { "Top 10 scores\n", "1. Bo Li - 13\n" }, globalScorecard());
	}

	@Test
	public void submitWithoutServerShowsTheErrorThenTheMainMenu() throws Exception {
		useScoreServer(false);
		playToScorecard();
		press(LEFT_SOFT);
		choose("OK");
		tick(10);
		// The failed send leaves the error alert on screen over the main menu, with the dispatcher
		// back at mode 0.
		assertTrue(screen().getCurrent() instanceof Alert);
		assertEquals(2, midlet.menu.state);
		assertEquals(0, midlet.dispatcher.mode);
	}
}
