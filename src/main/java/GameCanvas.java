import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen for all four levels; midlet.menu.currentLevel picks the level (0 to 3) and decides
 * which images load, how many frames a look takes and what paint draws.
 */
public final class GameCanvas extends FullCanvas {

	Mrsteel40 midlet;

	Image panelImage, startImage, gameOverImage, mainSprite, levelImageA, levelImageB, levelImageC, levelImageD, levelImageE, levelImageF, levelImageG, levelImageH, levelImageI, levelImageJ, levelImageK, levelImageL;

	int health, money, moves, timeLeft, levelTimer, finalScore, level1Score, level2Score, level3Score, level4Score, runningTotal;

	/* tick events */
	int tickCounter;

	/* game state */
	int actionState;
	int endDelay;
	boolean started, levelComplete, gameOver, paused, returning;

	/* frame status */
	int frameCount, frame, pressCounter;

	/* exit status */
	boolean exiting;  

	public GameCanvas(Mrsteel40 midlet) {

		/* set the parent MIDlet */
		this.midlet = midlet;

	}

	/* reset gameplay data for a new level */
	public final void resetLevel() {

		/* reset counters */
		actionState = 0;
		pressCounter = 0;
		frameCount = 0;
		frame = 0;
		started = false;
		gameOver = false;
		levelComplete = false;
		returning = false;

		/* set the frame count for the current level */
		switch (midlet.menu.currentLevel) {
		case 0:
			frameCount = 5;
			break;
		case 1:
			frameCount = 4;
			break;
		case 2:
			frameCount = 4;
			break;
		case 3:
			frameCount = 2;
		}

		/* load level images */
		loadLevelImages();

	}

	/* load HUD images */
	final void loadHudImages() {

		/* try loading */
		try {
			panelImage = Image.createImage("/panel.png");
			startImage = Image.createImage("/start.png");
			gameOverImage = Image.createImage("/gameover.png");

		} catch (Exception e) {
		}

		/* now load level images */
		loadLevelImages();

	}

	/* load level images */
	public final void loadLevelImages() {

		/* try loading */
		try {

			/* load images for selected level */
			switch (midlet.menu.currentLevel) {
			case 0:
				mainSprite = Image.createImage("/level1/man.png");
				levelImageA = Image.createImage("/level1/l1.png");
				levelImageB = Image.createImage("/level1/l2.png");
				levelImageC = Image.createImage("/level1/l3.png");
				levelImageD = Image.createImage("/level1/l4.png");
				levelImageE = Image.createImage("/level1/l5.png");
				levelImageF = Image.createImage("/level1/l7.png");
				levelImageG = Image.createImage("/level1/r1.png");
				levelImageH = Image.createImage("/level1/r2.png");
				levelImageI = Image.createImage("/level1/r3.png");
				levelImageJ = Image.createImage("/level1/r4.png");
				levelImageK = Image.createImage("/level1/r5.png");
				levelImageL = Image.createImage("/level1/r7.png");
				break;
			case 1:
				mainSprite = Image.createImage("/level2/table.png");
				levelImageA = Image.createImage("/level2/leg.png");
				levelImageB = Image.createImage("/level2/b1.png");
				levelImageC = Image.createImage("/level2/b2.png");
				levelImageD = Image.createImage("/level2/b3.png");
				levelImageE = Image.createImage("/level2/b4.png");
				levelImageF = Image.createImage("/level2/b5.png");
				break;
			case 2:
				mainSprite = Image.createImage("/level3/l31.png");
				levelImageA = Image.createImage("/level3/l32.png");
				levelImageB = Image.createImage("/level3/l33.png");
				levelImageC = Image.createImage("/level3/l34.png");
				levelImageD = Image.createImage("/level3/l35.png");
				break;
			case 3:
				mainSprite = Image.createImage("/level4/man42.png");
				levelImageA = Image.createImage("/level4/man43.png");
				levelImageB = Image.createImage("/level4/man44.png");
				levelImageC = Image.createImage("/level4/obj1.png");
				levelImageD = Image.createImage("/level4/obj2.png");
				levelImageE = Image.createImage("/level4/obj3.png");
				levelImageF = Image.createImage("/level4/obj4.png");
				break;
			}

		} catch (Exception e) {
		}

	}

	/* free allocated images */
	private void releaseImages() {

		/* free */
		panelImage = null;
		startImage = null;
		gameOverImage = null;
		mainSprite = null;
		levelImageA = null;
		levelImageB = null;
		levelImageC = null;
		levelImageD = null;
		levelImageE = null;
		levelImageF = null;
		levelImageG = null;
		levelImageH = null;
		levelImageI = null;
		levelImageJ = null;
		levelImageK = null;
		levelImageL = null;

	}

	public final void paint(Graphics g) {

		/* get a direct graphics object (unused) */
		DirectUtils.getDirectGraphics(g);

		/* check for pause request */
		if (paused) {

			/* fill background */
			g.setColor(158, 158, 158);
			g.fillRect(5, 48, 118, 20);

			/* display pause text */
			TextRenderer.drawText(g, "pause", 64, 52, 20, TextRenderer.HUD);

			return;

		}

		/* check for level complete event before trying to paint anything */
		if (levelComplete) {

			/* do nothing */
			return;

		}

		/* set the background color of the game board */
		g.setColor(214, 214, 214);
		g.fillRect(0, 0, 128, 128);

		/* switch the appropriate drawing loop based on current level*/
		switch (midlet.menu.currentLevel) {
		case 0:

			g.drawImage(mainSprite, 64, 32, 17);

			switch (frame) {
			case 0:
				g.drawImage(levelImageF, 16, 64, 20);
				g.drawImage(levelImageG, 67, 60, 20);
				break;
			case 1:
				g.drawImage(levelImageE, 16, 64, 20);
				g.drawImage(levelImageH, 70, 63, 20);
				break;
			case 2:
				g.drawImage(levelImageD, 16, 64, 20);
				g.drawImage(levelImageI, 71, 63, 20);
				break;
			case 3:
				g.drawImage(levelImageC, 16, 63, 20);
				g.drawImage(levelImageJ, 71, 63, 20);
				break;
			case 4:
				g.drawImage(levelImageB, 17, 63, 20);
				g.drawImage(levelImageK, 71, 63, 20);
				break;
			case 5:
				g.drawImage(levelImageA, 20, 61, 20);
				g.drawImage(levelImageL, 71, 63, 20);
			}
			break;
		case 1:
			g.drawImage(mainSprite, 18, 99, 20);

			switch (frame) {
			case 0:
				g.drawImage(levelImageA, -13, 81, 20);
				g.drawImage(levelImageB, 33, 72, 20);
				break;
			case 1:
				g.drawImage(levelImageA, -13, 81, 20);
				g.drawImage(levelImageC, 33, 58, 20);
				break;
			case 2:
				g.drawImage(levelImageA, -13, 81, 20);
				g.drawImage(levelImageD, 33, 40, 20);
				break;
			case 3:
				g.drawImage(levelImageA, -13, 81, 20);
				g.drawImage(levelImageE, 33, 27, 20);
				break;
			case 4:
				g.drawImage(levelImageA, -15, 81, 20);
				g.drawImage(levelImageF, 10, 27, 20);
			}
			break;
		case 2:
			switch (frame) {
			case 0:
				g.drawImage(mainSprite, 40, 27, 20);
				break;
			case 1:
				g.drawImage(levelImageA, 40, 32, 20);
				break;
			case 2:
				g.drawImage(levelImageB, 40, 37, 20);
				break;
			case 3:
				g.drawImage(levelImageC, 40, 48, 20);
				break;
			case 4:
				g.drawImage(levelImageD, 40, 60, 20);
			}
			break;
		case 3:
			switch (frame) {
			case 0:

				g.drawImage(levelImageE, 64, 109, 17);
				g.drawImage(levelImageE, 64, 90, 17);

				// Six rungs 19 pixels apart, from y 23 down to y 118.
				for (int i = 0; i < 6; i++)
					g.drawImage(levelImageC, 64, 23 + (i * 19), 17);

				g.drawImage(levelImageB, 64, 31, 17);
				g.drawImage(levelImageD, 64, 28, 17);
				g.drawImage(levelImageF, 64, 22, 17);

				break;
			case 1:

				g.drawImage(levelImageE, 64, 109, 17);
				g.drawImage(levelImageE, 64, 80, 17);

				for (int i = 0; i < 6; i++)
					g.drawImage(levelImageC, 64, 23 + (i * 19), 17);

				g.drawImage(levelImageA, 64, 43, 17);
				g.drawImage(levelImageD, 64, 40, 17);
				g.drawImage(levelImageF, 64, 34, 17);
				g.drawImage(levelImageF, 64, 26, 17);
				g.drawImage(levelImageF, 64, 17, 17);

				break;
			case 2:

				g.drawImage(levelImageE, 64, 109, 17);
				g.drawImage(levelImageE, 64, 70, 17);

				for (int i = 0; i < 6; i++)
					g.drawImage(levelImageC, 64, 23 + (i * 19), 17);

				g.drawImage(mainSprite, 64, 55, 17);
				g.drawImage(levelImageD, 64, 53, 17);
				g.drawImage(levelImageF, 64, 47, 17);
				g.drawImage(levelImageF, 64, 39, 17);
				g.drawImage(levelImageF, 64, 31, 17);
				g.drawImage(levelImageF, 64, 23, 17);
				break;
			}
			break;
		}

		/* draw panel */
		g.drawImage(panelImage, 0, 0, 20);

		/* show health */
		TextRenderer.drawText(g, "Health", 20, 1, 20, TextRenderer.HUD);
		g.setColor(255, 0, 0);
		// The red bar is health pixels wide, so health is also the bar width.
		g.fillRect(1, 11, health, 8);

		/* show time left */
		TextRenderer.drawText(g, "Time", 56, 1, 20, TextRenderer.HUD);
		TextRenderer.drawText(g, "" + timeLeft, 56, 11, 20, TextRenderer.HUD);

		/* show bank */
		TextRenderer.drawText(g, "$" + money, 84, 8, 20, TextRenderer.HUD);

		/* show moves */
		TextRenderer.drawText(g, "" + moves, 114, 8, 20, TextRenderer.HUD);

		/* show start graphic */
		if (!started) {

			// 17 is HCENTER|TOP, centring the image on x 64 of the 128 pixel screen.
			g.drawImage(startImage, 64, 60, 17);

		}

		/* show game over graphic */
		if (endDelay > 0)
			g.drawImage(gameOverImage, 64, 60, 17);

	}

	/* key handling */
	public final void keyPressed(int keyCode) {

		switch (keyCode) {
		case -2: // down key
		case KEY_NUM8:
			break;
		case -1: // up key
		case KEY_NUM2:
			break;
		case -5: // select key
		case KEY_NUM5:
			if (!started) {

				/* set started to true */
				started = true;
			}
			break;
		case -4: // right key
		case KEY_NUM6:

			/* if game not over then look */
			if (!started || gameOver)
				break;

			// A right press only moves a frame after a left press has set actionState to 1;
			// clearing it below means left and right must alternate to step through the frames.
			if (actionState == 1) {

				/* if not returning then look */
				if (!returning) {

					/* increase frame */
					frame++;

					/* if looked to all frames then set to return and add score */
					if (frame == frameCount) {

						/* set to return map */
						returning = true;

						/* increase moves */
						moves++;

						/* grant bonus */
						if ((moves == 1 || moves == 10 || moves == 16 || moves == 21) && money < 90)
							money += 10;
					}

				} else {
					/* decrease frame */
					frame--;
					// Coming back to frame 0 ends the look; on level 0 only, the return trip also
					// counts as a move, so a full look there is worth two moves and can reach the
					// bonus steps faster.
					if (frame == 0) {
						returning = false;
						if (midlet.menu.currentLevel == 0) {
							/* increase moves */
							moves++;

							/* grant bonus */
							if ((moves == 1 || moves == 10 || moves == 16 || moves == 21) && money < 90)
								money += 10;
						}
					}
				}

				/* extend status */
				actionState = 0;

			}

			/* deplete health */
			pressCounter++;
			// Health drops by one every 12 right presses, and left presses count toward the same
			// counter; when health hits zero the level ends and moves join runningTotal, which
			// tick later adds to money for finalScore.
			if (pressCounter == 12) {
				health--;
				if (health == 0) {

					/* game over */
					gameOver = true;

					/* record score */
					switch (midlet.menu.currentLevel) {
					case 0:
						level1Score = moves;
						break;
					case 1:
						level2Score = moves;
						break;
					case 2:
						level3Score = moves;
						break;
					case 3:
						level4Score = moves;
					}

					/* update result */
					runningTotal += moves;

				}

				/* reset */
				pressCounter = 0;
			}
			break;
		case -3: // left key
		case KEY_NUM4:
			
			/* if game not over then look */
			if (!started || gameOver)
				break;

			/* extend status */
			actionState = 1;

			/* deplete health */
			pressCounter++;
			if (pressCounter == 12) {
				health--;
				if (health == 0) {

					/* game over */
					gameOver = true;

					/* record score */
					switch (midlet.menu.currentLevel) {
					case 0:
						level1Score = moves;
						break;
					case 1:
						level2Score = moves;
						break;
					case 2:
						level3Score = moves;
						break;
					case 3:
						level4Score = moves;
					}

					/* update result */
					runningTotal += moves;

				}

				/* reset */
				pressCounter = 0;
			}
			break;
		default:

			/* check for cancel */
			if (keyCode == -6) {

				/* confirm exit action */
				exiting = true;

				/* set paused to true */
				paused = true;

				/* release images */
				releaseImages();

				/* re-load menu images */
				midlet.menu.loadImages();

				/* set to main menu screen */
				midlet.menu.selection = 0;
				midlet.menu.mainMenuItems[0] = "Continue Game";
				midlet.menu.state = FuguCanvas.STATE_PAUSE_MENU;
				midlet.dispatcher.mode = 0;
				midlet.display.setCurrent(midlet.menu);

			} else
			/* check for pause */
			if (keyCode == -7) {

				/* toggle pause */
				paused = !paused;

				/* re-draw screen */
				repaint();

			}
		}
	}

	/* ticker */
	public final void tick() {

		/* if not paused then process */
		if (!paused) {

			// Game over holds for 60 ticks so the game over image stays up before the menu takes
			// over.
			if (gameOver) {

				/* extend end delay counter */
				endDelay++;

				/* show for 60 ticks */
				if (endDelay == 60) {

					/* set final score */
					finalScore = runningTotal + money;

					/* set paused to true */
					paused = true;

					/* release images */
					releaseImages();

					/* re-load menu images */
					midlet.menu.loadImages();

					/* reset end delay */
					endDelay = 0;

					/* show final score */
					midlet.menu.selection = 0;
					midlet.menu.mainMenuItems[0] = "Start Game";
					midlet.menu.state = FuguCanvas.STATE_GAME_SCORES;
					midlet.dispatcher.mode = 0;
					midlet.display.setCurrent(midlet.menu);

				}
			} else if (levelComplete) {

				/* check for final level */
				if (midlet.menu.currentLevel < 4) {

					/* set paused to true */
					paused = true;

					/* release images */
					releaseImages();

					/* re-load menu images */
					midlet.menu.loadImages();

					/* show passed screen */
					midlet.menu.selection = 0;
					midlet.menu.mainMenuItems[0] = "Start Game";
					midlet.menu.state = FuguCanvas.STATE_ENERGY_MENU;
					midlet.dispatcher.mode = 0;
					midlet.display.setCurrent(midlet.menu);

				} else {

					/* set final score */
					finalScore = runningTotal + money;

					/* set paused to true */
					paused = true;

					/* release images */
					releaseImages();

					/* re-load menu images */
					midlet.menu.loadImages();

					/* show finish screen */
					midlet.menu.selection = 0;
					midlet.menu.mainMenuItems[0] = "Start Game";
					midlet.menu.state = FuguCanvas.STATE_GAME_SCORES;
					midlet.dispatcher.mode = 0;
					midlet.display.setCurrent(midlet.menu);

				}
			} else if (started) {

				/* extend tick counter */
				tickCounter++;

				/* check for tick event */
				if (tickCounter == 15) {

					/* decrease time */
					timeLeft--;

					/* decrease level timer */
					if (timeLeft % 4 == 0)
						levelTimer--;

					/* check for level complete */
					if (levelTimer == 0) {

						/* record score */
						switch (midlet.menu.currentLevel) {
						case 0:
							level1Score = moves;
							break;
						case 1:
							level2Score = moves;
							break;
						case 2:
							level3Score = moves;
							break;
						case 3:
							level4Score = moves;
						}

						/* update result */
						runningTotal += moves;

						/* extend level */
						if (midlet.menu.currentLevel < 4)
							midlet.menu.currentLevel++;

						levelComplete = true;

					}

					/* reset tick counter */
					tickCounter = 0;

				}
			}
		}

		/* re-draw screen */
		repaint();

	}

}
