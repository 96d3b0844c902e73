/*
 * Draws and drives the menu-side screens of a diet-and-gym game on a 128 by 128 full-screen
 * canvas: splash, intro, menus, text pages, score tables, diet picking, food shopping and score
 * submission. The int field state picks what paint draws, and keyPressed and advance change state,
 * selection and the diet totals. Some states act inside paint instead of drawing: they reset
 * midlet.game fields and hand the display to midlet.game, quit the MIDlet, or rewrite state so the
 * next repaint shows another screen. Food data sits in parallel arrays indexed by food row, with
 * checked marking picks, and the picked calories become calorieLevel, which sets or raises
 * midlet.game.health. Images are loaded in the constructor and set to null by releaseImages before
 * the game canvas is made current.
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every screen assumes a fixed 128 by 128 drawing area; the coordinates below are absolute pixels
 * in that square.
 */
public final class FuguCanvas extends FullCanvas {

    // ========================
    //  Screen States
    // ========================
    static final int STATE_SPLASH_LOGO = 0;
    static final int STATE_INTRO = 1;
    static final int STATE_MAIN_MENU = 2;
    static final int STATE_PAUSE_MENU = 3;
    static final int STATE_MRSTEEL_INTRO = 10;
    static final int STATE_BUILDUP_INTRO = 11;
    static final int STATE_TOP_SCORES = 12;
    static final int STATE_GLOBAL_SCORECARD = 13;
    static final int STATE_DID_YOU_KNOW = 14;
    static final int STATE_EXIT = 15;
    /**
     * Reached only from STATE_CALORIE_DISPLAY when the diet is accepted; its paint starts a run
     * rather than drawing.
     */
    static final int STATE_START_GAME = 17;
    static final int STATE_FOOD_MENU = 21;
    static final int STATE_CALORIE_DISPLAY = 22;
    static final int STATE_FOOD_PURCHASE = 23;
    static final int STATE_ENERGY_MENU = 24;
    static final int STATE_GAME_SCORES = 25;
    static final int STATE_GYM_TRANSITION = 28;
    static final int STATE_SUBMIT_SCORE = 29;
    static final int STATE_CONTINUE_GAME = 30;
    static final int STATE_NEW_GAME = 31;
    static final int STATE_BACK_TO_MENU = 32;
    static final int STATE_CONFIRM_EXIT = 33;
    static final int STATE_FOOD_ORDER = 40;
    static final int STATE_NEXT_LEVEL = 41;

    /**
     * Owner of the shared game objects; this canvas writes many midlet.game fields directly before
     * showing that canvas.
     */
    Mrsteel40 midlet;
    /**
     * Starts at 0, STATE_SPLASH_LOGO, so the first paint shows the splash.
     */
    int state;
    /**
     * One highlighted-row index shared by every list screen. It is reset to 0 only at some
     * transitions (entering the food menu, starting a game, STATE_BACK_TO_MENU, returning from the
     * calorie display), so another screen starts on whatever index the previous one left.
     */
    int selection;
    /**
     * Width in pixels of the splash loading bar, grown by 5 on each paint.
     */
    int animProgress;
    int currentLevel;
    /**
     * Sum of foodCalories over the checked rows; picking adds a row's value and unpicking
     * subtracts it.
     */
    int calories;
    /**
     * Diet score derived from calories: calories / 23 on the food menu, where 40 to 88 is accepted
     * and it also places the scale arrow, and calories / 80 on the purchase paths, where it feeds
     * health.
     */
    int calorieLevel;
    /**
     * On the calorie screen 0 highlights "To the gym" and 1 highlights "back to diet".
     */
    int gymChoice;
    /**
     * Which half of the food list is shown: 0 draws rows 0 to 7, 1 draws rows 8 to the CHOOSE DIET
     * button; keyPressed derives it from selection.
     */
    int menuPage;

    /**
     * Set by loadImages and set to null by releaseImages; the screens that draw them need them
     * non-null, as MIDP drawImage throws NullPointerException for a null image.
     */
    Image orderImage;
    Image logoImage;
    Image introImage;
    Image foodBgImage;
    Image boxImage;
    Image checkImage;
    Image scaleImage;
    Image arrowImage;
    Image buttonImage;
    Image menuButtonSelected;
    Image menuButton;
    Image menuBackground;

    // ========================
    //  Game Data
    // ========================
    String foodNames[] = {
        "Cheeseburger", "Roast Chicken", "Pepperioni Pizza", "Breakfast Cereal",
        "Glass of Milk", "Fried Egg", "Beef Burrito", "French Fries",
        "Coca Cola", "Sports Drink", "Beef Steak", "Apple Pie", "Macaroni & Cheese",
        "CHOOSE DIET"
    };

    /**
     * Pick flags for the 13 food rows, 1 meaning picked, parallel to foodPrices and foodCalories;
     * foodNames has one more entry, the CHOOSE DIET button, which has no flag. Resetting replaces
     * the array with a new zeroed one.
     */
    int checked[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Price in dollars per food row; the lowest, 2, is the threshold STATE_GYM_TRANSITION checks
     * against money.
     */
    int foodPrices[] = {
        5, 9, 12, 5, 3, 4, 8, 4, 2, 4, 14, 5, 5
    };

    /**
     * Calories per food row, added to or subtracted from calories as rows are toggled.
     */
    int foodCalories[] = {
        440, 239, 286, 182, 320, 90, 370, 384, 140, 10, 161, 75, 259
    };

    // ========================
    //  Menu Items
    // ========================
    String mainMenuItems[] = {
        "Start Game", "Instructions", "Top Score", "Global Scorecard", "About Brightleaf", "Exit"
    };

    String pauseMenuItems[] = {
        "Continue Game", "New Game", "Main menu", "Exit"
    };

    String energyItems[] = {
        "RESTORE ENERGY", "CONTINUE EXERCISE"
    };

    // ========================
    //  Text Content
    // ========================
    String globalScoreText[] = {
        "Retrieval of Global", "Scorecard will depend", "on carrier networks", "and handset compatibility"
    };

    /**
     * Each string is one row of text. The page arrays are drawn by drawTextLines with start and
     * spacing chosen to fit the 128 pixel height: this one has 10 rows at 12 px from y 5, so the
     * last sits at 113.
     */
    String didYouKnowText[] = {
        "Did you know that Fugu", "is a fatal delicacy?", "Now experience the", "same heart pounding",
        "but yet deliciously", "prepared menu of", "games @",
        "www.brightleaf.example.", "What r u waiting for?", "Get Hooked!"
    };

    String submitText[] = {
        "Submit your score to", "compete with gamers", "all round the globe.",
        "(This feature will", "depend on carrier ", "networks and handset", "compatibility.)"
    };

    /**
     * 13 rows at 9 px from y 5 put the last one at y 113.
     */
    String mrSteelText[] = {
        "Mr. Steel, personal", "trainer to the stars,", "has opened his own",
        "pro gym and invites", "you to burn that extra", "flab and tone up your",
        "muscles in a workout", "thats guaranteed to", "keep you fit and",
        "looking good. But first,", "head to the health bar,", "cause you need to eat",
        "'fit' to stay 'fit'."
    };

    /**
     * 14 rows at 9 px from y 2 put the last one at y 119.
     */
    String buildUpText[] = {
        "Build up your energy", "by choosing the right", "diet before you head",
        "to the gym. Exercising", "at the gym drains your", "energy but you also earn",
        "bonus money depending", "upon your performance.", "Use the money wisely to",
        "build up your energy", "again to continue your", "gym workout. Remember,",
        "if you run out of energy,", "you are out of the gym."
    };

    public FuguCanvas(Mrsteel40 midlet) {
        this.midlet = midlet;
        // Images are loaded once, at construction.
        loadImages();
    }

    /**
     * Load menu images from resources
     */
    final void loadImages() {
        // Loads in listed order; an exception stops at the failing image, leaving it and every
        // later field unassigned, and the empty catch lets construction go on.
        try {
            logoImage = Image.createImage("/fuguLogo.png");
            introImage = Image.createImage("/intro.png");
            foodBgImage = Image.createImage("/foodbg.png");
            boxImage = Image.createImage("/box.png");
            checkImage = Image.createImage("/check.png");
            scaleImage = Image.createImage("/scale.png");
            arrowImage = Image.createImage("/arrow.png");
            orderImage = Image.createImage("/order.png");
            menuButtonSelected = Image.createImage("/menubtn.png");
            menuButton = Image.createImage("/menubtn1.png");
            buttonImage = Image.createImage("/btn.png");
            menuBackground = Image.createImage("/menubg.png");
        } catch (Exception exception) {
        }
    }

    /**
     * Release menu images to free memory
     */
    private void releaseImages() {
        // Dropping the references lets the garbage collector reclaim the menu images; each handoff
        // to midlet.game in paint calls this first.
        logoImage = null;
        introImage = null;
        foodBgImage = null;
        boxImage = null;
        checkImage = null;
        scaleImage = null;
        arrowImage = null;
        orderImage = null;
        menuButtonSelected = null;
        menuButton = null;
        buttonImage = null;
        menuBackground = null;
    }

    /**
     * Draw a menu with items and highlight selected item
     * @param graphics Graphics context
     * @param items Menu items array
     * @param selected Currently selected item index
     * @param top Y position for menu start
     */
    private void drawMenu(Graphics graphics, String items[], int selected, int top) {
        // Rows are 20 px apart from top, each button centered on x 64 (anchor 17 is TOP | HCENTER)
        // with its label 3 px lower; e.g. the six main-menu rows from top 10 start at y 10, 30,
        // ... 110.
        for (int i = 0; i < items.length; i++) {
            if (i == selected) {
                graphics.drawImage(menuButtonSelected, 64, top + i * 20, 17);
            } else {
                graphics.drawImage(menuButton, 64, top + i * 20, 17);
            }
            TextRenderer.drawText(graphics, items[i], 64, top + i * 20 + 3, 20, TextRenderer.SELECTED);
        }
    }

    /**
     * Draw multi-line text
     * @param graphics Graphics context
     * @param lines Text lines
     * @param x X position
     * @param top Starting Y position
     * @param spacing Line spacing
     */
    private void drawTextLines(Graphics graphics, String lines[], int x, int top, int spacing) {
        // Row i is drawn at top + i * spacing, all at the same x.
        for (int i = 0; i < lines.length; i++) {
            TextRenderer.drawText(graphics, lines[i], x, top + i * spacing, 0, TextRenderer.NORMAL);
        }
    }

    /**
     * Main paint method - renders the current game state
     */
    public final void paint(Graphics graphics) {
        DirectUtils.getDirectGraphics(graphics);

        // Clear screen
        graphics.setColor(255, 255, 255);
        // Clears the full 128 by 128 screen so states that only redirect leave a blank frame.
        graphics.fillRect(0, 0, 128, 128);

        switch (state) {

            case STATE_SPLASH_LOGO:
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, 128, 128);
                // The bar grows only as often as paint runs, so the splash lasts 14 paints (70 /
                // 5).
                animProgress += 5;
                // Anchor 3 is HCENTER | VCENTER, so the logo is centered at the middle of the
                // screen.
                graphics.drawImage(logoImage, 64, 64, 3);

                // Draw loading bar
                graphics.setColor(255, 0, 0);
                // A 70 px red track, over which a black bar animProgress pixels wide is drawn.
                graphics.fillRect(28, 110, 70, 8);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(28, 110, animProgress, 8);

                // Exact equality works because animProgress starts at 0 and steps by 5, which
                // divides 70; resetting it to 0 leaves the counter ready for another splash.
                if (animProgress == 70) {
                    state = STATE_INTRO;
                    animProgress = 0;
                }
                break;

            case STATE_INTRO:
                // Stays until FIRE or 5, which advance turns into the main menu.
                graphics.drawImage(introImage, 0, 0, 20);
                break;

            case STATE_MAIN_MENU:
                graphics.drawImage(menuBackground, 0, 0, 20);
                drawMenu(graphics, mainMenuItems, selection, 10);
                break;

            case STATE_PAUSE_MENU:
                graphics.drawImage(menuBackground, 0, 0, 20);
                drawMenu(graphics, pauseMenuItems, selection, 10);
                break;

            // When midlet.game.exiting is set this paint resumes the game instead of drawing the
            // story, e.g. after Continue Game; New Game clears exiting first, so the story shows
            // and FIRE leads to a fresh diet.
            case STATE_MRSTEEL_INTRO:
                if (midlet.game.exiting) {
                    // Clearing exiting before showing the game keeps a later paint of this state
                    // from handing off a second time.
                    releaseImages();
                    midlet.game.loadHudImages();
                    midlet.game.paused = false;
                    midlet.dispatcher.mode = 1;
                    midlet.game.exiting = false;
                    midlet.display.setCurrent(midlet.game);
                } else {
                    graphics.drawImage(menuBackground, 0, 0, 20);
                    drawTextLines(graphics, mrSteelText, 5, 5, 9);
                }
                break;

            case STATE_BUILDUP_INTRO:
                graphics.drawImage(menuBackground, 0, 0, 20);
                drawTextLines(graphics, buildUpText, 5, 2, 9);
                break;

            // Three six-row columns where row 0 is the header; rows are 14 px apart from y 30 with
            // a red rule 10 px below each, and rows 1 to 5 read ranks 0 to 4, so rankNames and
            // rankScores need at least five entries.
            case STATE_TOP_SCORES: {
                graphics.drawImage(menuBackground, 0, 0, 20);

                String rankLabels[] = {"Top5", "1", "2", "3", "4", "5"};
                String names[] = {
                    "Name",
                    midlet.scores.rankNames[0],
                    midlet.scores.rankNames[1],
                    midlet.scores.rankNames[2],
                    midlet.scores.rankNames[3],
                    midlet.scores.rankNames[4]
                };

                String scores[] = {
                    "Score",
                    "" + midlet.scores.rankScores[0],
                    "" + midlet.scores.rankScores[1],
                    "" + midlet.scores.rankScores[2],
                    "" + midlet.scores.rankScores[3],
                    "" + midlet.scores.rankScores[4]
                };

                for (int row = 0; row < names.length; row++) {
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    graphics.setColor(0, 0, 0);
                    graphics.drawString(rankLabels[row], 30, 30 + row * 14, 17);
                    graphics.drawString(names[row], 60, 30 + row * 14, 17);
                    graphics.drawString(scores[row], 96, 30 + row * 14, 17);
                    graphics.setColor(255, 0, 0);
                    graphics.drawLine(10, 40 + row * 14, 118, 40 + row * 14);
                }
                break;
            }

            // FIRE does nothing here; the left soft key opens the global score screen and the
            // right soft key returns to the main menu, matching the two labels.
            case STATE_GLOBAL_SCORECARD:
                graphics.drawImage(menuBackground, 0, 0, 20);
                drawTextLines(graphics, globalScoreText, 5, 40, 12);
                TextRenderer.drawText(graphics, "Back", 110, 120, 20, TextRenderer.NORMAL);
                TextRenderer.drawText(graphics, "Continue", 30, 120, 20, TextRenderer.NORMAL);
                break;

            case STATE_DID_YOU_KNOW:
                graphics.drawImage(menuBackground, 0, 0, 20);
                drawTextLines(graphics, didYouKnowText, 10, 5, 12);
                break;

            // Reached from the Exit row (state 15) or, one paint later, from STATE_CONFIRM_EXIT;
            // the MIDlet is told to shut down from inside paint.
            case STATE_EXIT:
                midlet.destroyApp(false);
                midlet.notifyDestroyed();
                break;

            // Clears the diet picks and totals, resets per-run counters and scores on midlet.game,
            // and shows the game canvas.
            case STATE_START_GAME:
                checked = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                selection = 0;
                calories = 0;
                menuPage = 0;
                releaseImages();
                // Health comes from the accepted diet level minus 38, capped at 45; e.g.
                // calorieLevel 55 gives 17, and levels above 83 hit the cap.
                midlet.game.health = calorieLevel - 38;
                if (midlet.game.health > 45) {
                    midlet.game.health = 45;
                }
                midlet.game.paused = false;
                midlet.game.resetLevel();
                midlet.game.moves = 0;
                midlet.game.levelTimer = 15;
                midlet.game.timeLeft = 60;
                midlet.game.money = 0;
                midlet.game.level1Score = 0;
                midlet.game.level2Score = 0;
                midlet.game.level3Score = 0;
                midlet.game.level4Score = 0;
                midlet.game.runningTotal = 0;
                midlet.game.finalScore = 0;
                midlet.game.exiting = false;
                midlet.game.paused = false;
                midlet.game.loadHudImages();
                midlet.dispatcher.mode = 1;
                midlet.display.setCurrent(midlet.game);
                break;

            // Page 0 places rows 0 to 7 at y 28 + 11 * index; the check mark is drawn 2 px left of
            // and 5 px above its box.
            case STATE_FOOD_MENU:
                graphics.drawImage(menuBackground, 0, 0, 20);
                graphics.drawImage(foodBgImage, 0, 0, 20);

                if (menuPage == 0) {
                    for (int index = 0; index < 8; index++) {
                        graphics.drawImage(boxImage, 5, 28 + index * 11, 20);
                        if (checked[index] == 1) {
                            graphics.drawImage(checkImage, 3, 23 + index * 11, 20);
                        }
                        if (selection == index) {
                            TextRenderer.drawText(graphics, foodNames[index], 20, 28 + index * 11, 0, TextRenderer.HIGHLIGHT);
                        } else {
                            TextRenderer.drawText(graphics, foodNames[index], 20, 28 + index * 11, 0, TextRenderer.NORMAL);
                        }
                    }
                } else {
                    // Page 1 offsets rows by index - 7, so row 8 lands at y 39 and the CHOOSE DIET
                    // button, the last entry, at y 95 with its label at 98.
                    for (int index = 8; index < foodNames.length; index++) {
                        if (index == foodNames.length - 1) {
                            // "Choose Diet" button
                            graphics.drawImage(buttonImage, 64, 29 + (index - 7) * 11, 17);
                            if (selection == index) {
                                TextRenderer.drawText(graphics, foodNames[index], 64, 32 + (index - 7) * 11, 20, TextRenderer.SELECTED);
                            } else {
                                TextRenderer.drawText(graphics, foodNames[index], 64, 32 + (index - 7) * 11, 20, TextRenderer.NORMAL);
                            }
                        } else {
                            graphics.drawImage(boxImage, 5, 28 + (index - 7) * 11, 20);
                            if (checked[index] == 1) {
                                graphics.drawImage(checkImage, 3, 23 + (index - 7) * 11, 20);
                            }
                            if (selection == index) {
                                TextRenderer.drawText(graphics, foodNames[index], 20, 28 + (index - 7) * 11, 0, TextRenderer.HIGHLIGHT);
                            } else {
                                TextRenderer.drawText(graphics, foodNames[index], 20, 28 + (index - 7) * 11, 0, TextRenderer.NORMAL);
                            }
                        }
                    }
                }
                break;

            // The arrow's x is calorieLevel - 10, so level 55 draws it at x 45 above the scale.
            case STATE_CALORIE_DISPLAY:
                graphics.drawImage(menuBackground, 0, 0, 20);
                graphics.drawImage(foodBgImage, 0, 0, 20);
                TextRenderer.drawText(graphics, "Total Calories", 64, 25, 20, TextRenderer.NORMAL);
                TextRenderer.drawText(graphics, "" + calories, 64, 35, 20, TextRenderer.NORMAL);
                graphics.drawImage(arrowImage, -10 + calorieLevel, 40, 20);
                graphics.drawImage(scaleImage, 64, 70, 17);

                // Outside 40 to 88 only "back to diet" is offered, highlighted, and advance
                // returns to the food menu whatever gymChoice holds.
                if (calorieLevel < 40) {
                    TextRenderer.drawText(graphics, "Too Low!", 64, 100, 20, TextRenderer.NORMAL);
                    graphics.drawImage(buttonImage, 64, 112, 17);
                    TextRenderer.drawText(graphics, "back to diet", 64, 115, 20, TextRenderer.SELECTED);
                } else if (calorieLevel > 88) {
                    TextRenderer.drawText(graphics, "Too High!", 64, 100, 20, TextRenderer.NORMAL);
                    graphics.drawImage(buttonImage, 64, 112, 17);
                    TextRenderer.drawText(graphics, "back to diet", 64, 115, 20, TextRenderer.SELECTED);
                } else {
                    // gymChoice picks which of the two buttons shows its label highlighted.
                    if (gymChoice == 0) {
                        graphics.drawImage(buttonImage, 64, 97, 17);
                        TextRenderer.drawText(graphics, "To the gym", 64, 100, 20, TextRenderer.SELECTED);
                        graphics.drawImage(buttonImage, 64, 112, 17);
                        TextRenderer.drawText(graphics, "back to diet", 64, 115, 20, TextRenderer.NORMAL);
                    } else {
                        graphics.drawImage(buttonImage, 64, 97, 17);
                        TextRenderer.drawText(graphics, "To the gym", 64, 100, 20, TextRenderer.NORMAL);
                        graphics.drawImage(buttonImage, 64, 112, 17);
                        TextRenderer.drawText(graphics, "back to diet", 64, 115, 20, TextRenderer.SELECTED);
                    }
                }
                break;

            // Same list as the food menu plus each price at x 110 and the current money at the
            // bottom.
            case STATE_FOOD_PURCHASE:
                graphics.drawImage(menuBackground, 0, 0, 20);
                graphics.drawImage(foodBgImage, 0, 0, 20);
                TextRenderer.drawText(graphics, "Your Money: $" + midlet.game.money, 64, 118, 20, TextRenderer.HIGHLIGHT);

                if (menuPage == 0) {
                    for (int index = 0; index < 8; index++) {
                        graphics.drawImage(boxImage, 5, 28 + index * 11, 20);
                        if (checked[index] == 1) {
                            graphics.drawImage(checkImage, 3, 23 + index * 11, 20);
                        }
                        if (selection == index) {
                            TextRenderer.drawText(graphics, foodNames[index], 20, 28 + index * 11, 0, TextRenderer.HIGHLIGHT);
                            TextRenderer.drawText(graphics, "$" + foodPrices[index], 110, 28 + index * 11, 0, TextRenderer.HIGHLIGHT);
                        } else {
                            TextRenderer.drawText(graphics, foodNames[index], 20, 28 + index * 11, 0, TextRenderer.NORMAL);
                            TextRenderer.drawText(graphics, "$" + foodPrices[index], 110, 28 + index * 11, 0, TextRenderer.NORMAL);
                        }
                    }
                } else {
                    // Here the second page is offset by index - 8, so row 8 sits at y 28, level
                    // with page 0's first row, and the button lands at y 84.
                    for (int index = 8; index < foodNames.length; index++) {
                        if (index == foodNames.length - 1) {
                            // "Choose Diet" button
                            graphics.drawImage(buttonImage, 64, 29 + (index - 8) * 11, 17);
                            if (selection == index) {
                                TextRenderer.drawText(graphics, foodNames[index], 64, 32 + (index - 8) * 11, 20, TextRenderer.SELECTED);
                            } else {
                                TextRenderer.drawText(graphics, foodNames[index], 64, 32 + (index - 8) * 11, 20, TextRenderer.NORMAL);
                            }
                        } else {
                            graphics.drawImage(boxImage, 5, 28 + (index - 8) * 11, 20);
                            if (checked[index] == 1) {
                                graphics.drawImage(checkImage, 3, 23 + (index - 8) * 11, 20);
                            }
                            if (selection == index) {
                                TextRenderer.drawText(graphics, foodNames[index], 20, 28 + (index - 8) * 11, 0, TextRenderer.HIGHLIGHT);
                                TextRenderer.drawText(graphics, "$" + foodPrices[index], 110, 28 + (index - 8) * 11, 0, TextRenderer.HIGHLIGHT);
                            } else {
                                TextRenderer.drawText(graphics, foodNames[index], 20, 28 + (index - 8) * 11, 0, TextRenderer.NORMAL);
                                TextRenderer.drawText(graphics, "$" + foodPrices[index], 110, 28 + (index - 8) * 11, 0, TextRenderer.NORMAL);
                            }
                        }
                    }
                }
                break;

            // Two rows from y 40; advance maps them to STATE_FOOD_ORDER and STATE_NEXT_LEVEL.
            case STATE_ENERGY_MENU:
                graphics.drawImage(menuBackground, 0, 0, 20);
                drawMenu(graphics, energyItems, selection, 40);
                break;

            // Labels on the left and midlet.game's per-level scores, total, money and final score
            // at x 100; FIRE moves on to the submit screen.
            case STATE_GAME_SCORES:
                graphics.drawImage(menuBackground, 0, 0, 20);
                graphics.drawImage(buttonImage, 64, 3, 17);
                TextRenderer.drawText(graphics, "Scorecard", 64, 5, 20, TextRenderer.SELECTED);
                TextRenderer.drawText(graphics, "level 1:", 20, 20, 0, TextRenderer.NORMAL);
                TextRenderer.drawText(graphics, "level 2:", 20, 35, 0, TextRenderer.NORMAL);
                TextRenderer.drawText(graphics, "level 3:", 20, 50, 0, TextRenderer.NORMAL);
                TextRenderer.drawText(graphics, "level 4:", 20, 65, 0, TextRenderer.NORMAL);
                TextRenderer.drawText(graphics, "Total:", 20, 80, 0, TextRenderer.NORMAL);
                TextRenderer.drawText(graphics, "Money:", 20, 95, 0, TextRenderer.NORMAL);
                TextRenderer.drawText(graphics, "Total Points:", 20, 110, 0, TextRenderer.NORMAL);
                TextRenderer.drawText(graphics, "" + midlet.game.level1Score, 100, 20, 0, TextRenderer.NORMAL);
                TextRenderer.drawText(graphics, "" + midlet.game.level2Score, 100, 35, 0, TextRenderer.NORMAL);
                TextRenderer.drawText(graphics, "" + midlet.game.level3Score, 100, 50, 0, TextRenderer.NORMAL);
                TextRenderer.drawText(graphics, "" + midlet.game.level4Score, 100, 65, 0, TextRenderer.NORMAL);
                TextRenderer.drawText(graphics, "" + midlet.game.runningTotal, 100, 80, 0, TextRenderer.NORMAL);
                TextRenderer.drawText(graphics, "" + midlet.game.money, 100, 95, 0, TextRenderer.NORMAL);
                TextRenderer.drawText(graphics, "" + midlet.game.finalScore, 100, 110, 0, TextRenderer.NORMAL);
                break;

            // Reached when CHOOSE DIET is pressed on the purchase screen before the level is
            // complete.
            case STATE_GYM_TRANSITION:
                if (calories > 0) {
                    gymChoice = 0;
                    // The purchased calories replace health here rather than adding to it; e.g.
                    // Cheeseburger plus Roast Chicken, 679 calories, gives 679 / 80 = 8, so health
                    // becomes 8.
                    calorieLevel = calories / 80;
                    midlet.game.health = calorieLevel;
                    calories = 0;
                    if (midlet.game.health > 45) {
                        midlet.game.health = 45;
                    }
                    checked = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                    releaseImages();
                    midlet.game.loadHudImages();
                    midlet.game.paused = false;
                    midlet.game.resetLevel();
                    midlet.game.exiting = false;
                    midlet.dispatcher.mode = 1;
                    midlet.display.setCurrent(midlet.game);
                } else if (midlet.game.money < 2) {
                    gymChoice = 0;
                    releaseImages();
                    midlet.game.loadHudImages();
                    midlet.game.paused = false;
                    midlet.dispatcher.mode = 1;
                    midlet.display.setCurrent(midlet.game);
                } else {
                    // Nothing bought while the cheapest food is affordable: back to the purchase.
                    state = STATE_FOOD_PURCHASE;
                }
                break;

            // "Yes" on the left and "No" on the right match the left and right soft-key handling
            // in keyPressed.
            case STATE_SUBMIT_SCORE:
                graphics.drawImage(menuBackground, 0, 0, 20);
                drawTextLines(graphics, submitText, 12, 20, 12);
                TextRenderer.drawText(graphics, "No", 110, 110, 20, TextRenderer.NORMAL);
                TextRenderer.drawText(graphics, "Yes", 20, 110, 20, TextRenderer.NORMAL);
                break;

            // Only redirects; the STATE_MRSTEEL_INTRO paint then checks exiting to resume the game
            // or show the story.
            case STATE_CONTINUE_GAME:
                state = STATE_MRSTEEL_INTRO;
                break;

            case STATE_NEW_GAME:
                midlet.game.exiting = false;
                state = STATE_MRSTEEL_INTRO;
                break;

            // Resets the highlight so the main menu opens on its first row.
            case STATE_BACK_TO_MENU:
                selection = 0;
                state = STATE_MAIN_MENU;
                break;

            // FIRE moves from this order picture to the purchase list.
            case STATE_FOOD_ORDER:
                graphics.drawImage(menuBackground, 0, 0, 20);
                graphics.drawImage(orderImage, 64, 50, 17);
                break;

            // Starts the next level keeping money and the per-level scores; only moves and the two
            // timers are reset before the level images load.
            case STATE_NEXT_LEVEL:
                releaseImages();
                midlet.game.loadHudImages();
                midlet.game.paused = false;
                midlet.game.moves = 0;
                midlet.game.levelTimer = 15;
                midlet.game.timeLeft = 60;
                midlet.game.resetLevel();
                midlet.game.loadLevelImages();
                midlet.dispatcher.mode = 1;
                midlet.display.setCurrent(midlet.game);
                break;

            // Forwards to STATE_EXIT, so the MIDlet ends on the following paint.
            case STATE_CONFIRM_EXIT:
                state = STATE_EXIT;
                break;
        }
    }

    /**
     * Raw codes -5, -1, -2, -6 and -7 are handled alongside the number keys 5, 2 and 8; other keys
     * fall through with no effect.
     */
    public final void keyPressed(int keyCode) {
        try {
            switch (keyCode) {
                case -5: // FIRE (Center button - SELECT)
                case KEY_NUM5:
                    advance();
                    break;

                case -1: // UP Arrow
                case KEY_NUM2:
                    if (state == STATE_MAIN_MENU) {
                        // Up wraps around: from row 0 it jumps to the last row.
                        selection = selection <= 0 ? mainMenuItems.length - 1 : selection - 1;
                    } else if (state == STATE_PAUSE_MENU) {
                        selection = selection <= 0 ? pauseMenuItems.length - 1 : selection - 1;
                    } else if (state == STATE_FOOD_MENU) {
                        selection = selection <= 0 ? foodNames.length - 1 : selection - 1;
                        // The page follows the new selection, so stepping up from row 8 shows page
                        // 0 and wrapping up from row 0 to the CHOOSE DIET row shows page 1.
                        if (selection < 8) {
                            menuPage = 0;
                        } else {
                            menuPage = 1;
                        }
                    } else if (state == STATE_FOOD_PURCHASE) {
                        selection = selection <= 0 ? foodNames.length - 1 : selection - 1;
                        if (selection < 8) {
                            menuPage = 0;
                        } else {
                            menuPage = 1;
                        }
                    } else if (state == STATE_ENERGY_MENU) {
                        selection = selection <= 0 ? energyItems.length - 1 : selection - 1;
                    } else if (state == STATE_CALORIE_DISPLAY && calorieLevel >= 40 && calorieLevel <= 88 && gymChoice == 1) {
                        gymChoice = 0;
                    } else if (state == STATE_ENERGY_MENU && calorieLevel >= 40 && calorieLevel <= 88 && gymChoice == 1) {
                        gymChoice = 0;
                    }
                    break;

                case -2: // DOWN Arrow
                case KEY_NUM8:
                    if (state == STATE_MAIN_MENU) {
                        // Down wraps from the last row back to row 0.
                        selection = selection >= mainMenuItems.length - 1 ? 0 : selection + 1;
                    } else if (state == STATE_PAUSE_MENU) {
                        selection = selection >= pauseMenuItems.length - 1 ? 0 : selection + 1;
                    } else if (state == STATE_FOOD_MENU) {
                        selection = selection >= foodNames.length - 1 ? 0 : selection + 1;
                        if (selection < 8) {
                            menuPage = 0;
                        } else {
                            menuPage = 1;
                        }
                    } else if (state == STATE_FOOD_PURCHASE) {
                        selection = selection >= foodNames.length - 1 ? 0 : selection + 1;
                        if (selection < 8) {
                            menuPage = 0;
                        } else {
                            menuPage = 1;
                        }
                    } else if (state == STATE_ENERGY_MENU) {
                        selection = selection >= energyItems.length - 1 ? 0 : selection + 1;
                    } else if (state == STATE_CALORIE_DISPLAY && calorieLevel >= 40 && calorieLevel <= 88 && gymChoice == 0) {
                        gymChoice = 1;
                    } else if (state == STATE_ENERGY_MENU && calorieLevel >= 40 && calorieLevel <= 88 && gymChoice == 0) {
                        gymChoice = 1;
                    }
                    break;

                case -6: // LEFT soft key
                    // Exceptions from switching to the global score screen are dropped, leaving
                    // this screen current.
                    if (state == STATE_GLOBAL_SCORECARD) {
                        try {
                            midlet.globalScores.pollCounter = 1;
                            midlet.dispatcher.mode = 2;
                            midlet.display.setCurrent(midlet.globalScores);
                        } catch (Exception ignored) {
                        }
                    } else if (state == STATE_SUBMIT_SCORE) {
                        // sendToServer selects whether the name form also sends the score. The
                        // left key sets it true, and the right key with a qualifying score sets it
                        // false.
                        midlet.nameForm.sendToServer = true;
                        midlet.display.setCurrent(midlet.nameForm);
                    } else {
                        advance();
                    }
                    break;

                case -7: // RIGHT soft key
                    if (state == STATE_GLOBAL_SCORECARD) {
                        state = STATE_MAIN_MENU;
                    } else if (state == STATE_SUBMIT_SCORE) {
                        // The form opens when finalScore beats any of the five stored ranks; e.g.
                        // ranks 50, 40, 30, 20, 10 with finalScore 15 open it, while finalScore 10
                        // returns to the main menu.
                        if (midlet.scores.rankScores[0] < midlet.game.finalScore
                                || midlet.scores.rankScores[1] < midlet.game.finalScore
                                || midlet.scores.rankScores[2] < midlet.game.finalScore
                                || midlet.scores.rankScores[3] < midlet.game.finalScore
                                || midlet.scores.rankScores[4] < midlet.game.finalScore) {
                            midlet.nameForm.sendToServer = false;
                            midlet.display.setCurrent(midlet.nameForm);
                        } else {
                            state = STATE_MAIN_MENU;
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            // Any exception in a handler is swallowed, keeping whatever fields were already
            // changed before it.
            return;
        }
    }

    /**
     * Advance to next state or perform action based on current selection
     * Handles all menu navigation and state transitions
     */
    private void advance() {
        // States with no case here, such as the splash, the global scorecard and the submit
        // screen, ignore FIRE.
        switch (state) {
            case STATE_INTRO:
                state = STATE_MAIN_MENU;
                break;

            case STATE_MAIN_MENU:
                // Main-menu rows map to the consecutive states 10 to 15 in mainMenuItems order;
                // e.g. row 4 "About Brightleaf" gives 14, STATE_DID_YOU_KNOW.
                state = STATE_MRSTEEL_INTRO + selection;
                break;

            case STATE_PAUSE_MENU:
                // Pause-menu rows map to states 30 to 33 (continue, new game, back to main menu,
                // confirm exit), so pauseMenuItems order is tied to these constants.
                state = STATE_CONTINUE_GAME + selection;
                break;

            case STATE_MRSTEEL_INTRO:
                // Starts a fresh diet: picks, totals, highlight and page are cleared before the
                // food menu appears.
                checked = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                selection = 0;
                menuPage = 0;
                currentLevel = 0;
                calories = 0;
                state = STATE_FOOD_MENU;
                break;

            case STATE_BUILDUP_INTRO:
                state = STATE_MAIN_MENU;
                break;

            case STATE_TOP_SCORES:
                state = STATE_MAIN_MENU;
                break;

            case STATE_DID_YOU_KNOW:
                state = STATE_MAIN_MENU;
                break;

            case STATE_ENERGY_MENU:
                // Energy rows map to 40 (food order) and 41 (next level), so energyItems order must
                // match these two constants.
                state = STATE_FOOD_ORDER + selection;
                break;

            case STATE_GAME_SCORES:
                state = STATE_SUBMIT_SCORE;
                break;

            case STATE_FOOD_ORDER:
                state = STATE_FOOD_PURCHASE;
                break;

            case STATE_FOOD_PURCHASE:
                // The last row is CHOOSE DIET. With the level complete the calories raise health
                // by four times calories / 80; e.g. 824 calories give 10, adding 40, then capped
                // at 45.
                if (selection == foodNames.length - 1) {
                    if (midlet.game.levelComplete) {
                        gymChoice = 0;
                        calorieLevel = calories / 80;
                        midlet.game.health += calorieLevel * 4;
                        calories = 0;
                        if (midlet.game.health > 45) {
                            midlet.game.health = 45;
                        }
                        checked = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                        state = STATE_NEXT_LEVEL;
                    } else {
                        state = STATE_GYM_TRANSITION;
                    }
                } else {
                    // A pick is bought only when its price is covered; unpicking refunds the price
                    // and removes the calories, and an unaffordable unpicked row is left as is.
                    if (checked[selection] == 0 && midlet.game.money >= foodPrices[selection]) {
                        checked[selection] = 1;
                        calories += foodCalories[selection];
                        midlet.game.money -= foodPrices[selection];
                    } else if (checked[selection] == 1) {
                        checked[selection] = 0;
                        calories -= foodCalories[selection];
                        midlet.game.money += foodPrices[selection];
                    }
                }
                break;

            case STATE_FOOD_MENU:
                // Choosing the diet scores it as calories / 23; e.g. Cheeseburger, Roast Chicken,
                // Pizza and Milk total 1285, giving 55, which is accepted, while an empty diet
                // gives 0, too low.
                if (selection == foodNames.length - 1) {
                    calorieLevel = calories / 23;
                    gymChoice = 0;
                    state = STATE_CALORIE_DISPLAY;
                } else {
                    // On this screen picks cost nothing and just toggle the calories.
                    if (checked[selection] == 0) {
                        checked[selection] = 1;
                        calories += foodCalories[selection];
                    } else if (checked[selection] == 1) {
                        checked[selection] = 0;
                        calories -= foodCalories[selection];
                    }
                }
                break;

            case STATE_CALORIE_DISPLAY:
                // Going back keeps the picks and calories, so the diet can be adjusted rather than
                // rebuilt.
                if (calorieLevel < 40 || calorieLevel > 88 || gymChoice != 0) {
                    menuPage = 0;
                    selection = 0;
                    state = STATE_FOOD_MENU;
                } else {
                    state = STATE_START_GAME;
                }
                break;
        }
    }

    /**
     * Requests a repaint of the current screen
     */
    public final void refresh() {
        // Each repaint runs paint, which also advances the splash bar and completes redirecting
        // states, so one call can move the screen on by one step.
        repaint();
    }
}
