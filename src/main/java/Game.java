/*
 * Runs the whole game as one MIDlet whose static state is shared by every screen: the constructor
 * loads localized labels, creates the canvas and starts a thread that waits for graphics, loads
 * settings and resources, then loops forever calling updateState and repainting. screenState picks
 * which input handler updateState calls and which draw method renderFrame calls, while pressedKey
 * and SplashCanvas.lastKeyCode carry keys in and are reset to -1 once a handler uses them. Menus
 * and text screens repaint fully only when redrawNeeded is set, and their draw methods clear it.
 * Options and three save slots live in one RMS record, and the high score list can be sent to a
 * server with an HTTP GET request.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// An instance of this class is created on startup and used for all the game.
public class Game extends MIDlet implements Runnable {

  // Reference on itself.
  public static MIDlet midlet;
  // Main objects instances.
  public static volatile Graphics graphics;
  public static DirectGraphics directGraphics;
  /**
   * Canvas that displays every screen; calling repaint then serviceRepaints on it makes the paint
   * finish before the calling thread continues.
   */
  public static SplashCanvas canvas;

  // Thread for the loading and the main loop.
  public static Thread gameThread;

  // Last pressed game action, or -1 if none.
  public static volatile int pressedKey = -1;

  // Remaining sleep time to reach the target frame duration.
  public static long frameDelayMs;

  // Absolute time in milliseconds of the last frame.
  public static long lastFrameTime;

  // Screen dimensions.
  public static int screenHeight;
  public static int screenWidth;

  // Top-left corner of the view in level coordinates.
  public static int cameraY;
  public static int cameraX;

  // Resource file loader.
  public static SpriteSheet resourceLoader;

  public static String levelLabel;

  // Localized strings.
  public static String helpTitle;
  public static String aboutLabel;
  public static String endingText;
  public static String duringGameText;
  public static String completedText;
  public static String loadingLevelText;
  public static String nextLabel;
  public static String scoresLabel;
  public static String livesLabel;
  public static String gainedText;
  public static String collectedLabel;
  public static String ofMaximumText;
  public static String scoreText;
  public static String congratulationsText;
  public static String braveAeronautText;
  public static String hallOfFameTitle;
  public static String okLabel;
  public static String exitLabel;
  public static String loadLabel;
  public static String saveLabel;
  public static String emptySlotLabel;
  public static String pageDownLabel;
  public static String enterNameLabel;
  public static String uploadLabel;
  public static String confirmLabel;

  // If false, the main loop does not update or repaint.
  public static boolean gameRunning;

  // If true, loading is finished and resources are initialized.
  public static boolean resourcesReady = false;

  /**
   * Points at one of the menu arrays below; drawMenu and handleMenuInput read it, and its last
   * entry is treated as the back or exit item, drawn as the right soft-key label and jumped to by
   * the right soft key.
   */
  public static String[] currentMenuItems;
  public static String[] mainMenuItems;
  /**
   * Resume, Options, Help, Quit; entry 3 also serves as the back label on text pages, the hall of
   * fame, the options menu and the slot lists.
   */
  public static String[] pauseMenuItems;
  /**
   * Sound, vibra, background, difficulty, back; the first four labels are rewritten whenever the
   * matching setting changes, so drawMenu shows the current value.
   */
  public static String[] optionsMenuItems;
  public static String[] difficultyNames;
  /**
   * Holds slotCount + 1 entries: a save date or the empty label per slot, then the back item.
   */
  public static String[] slotLabels;
  public static String soundOnLabel;
  public static String soundOffLabel;
  public static String vibraOnLabel;
  public static String vibraOffLabel;
  public static String backgroundOnLabel;
  public static String backgroundOffLabel;

  // Difficulty: 0=easy, 1=normal, 2=hard.
  public static int difficulty = 1;

  /**
   * Set by input handlers so the next draw repaints a whole static screen; each draw method clears
   * it after drawing, except the upload screen, which keeps it set while a request is pending.
   */
  public static boolean redrawNeeded;

  // Current screen state.
  public static int screenState;

  // If true, options were opened from main menu (not from pause).
  public static boolean fromMainMenu;

  /**
   * Values for screenState; STATE_CONTINUE_MENU is the pause menu shown during play.
   */
  public static final int STATE_GAME = 0;
  public static final int STATE_CONTINUE_MENU = 1;
  public static final int STATE_MAIN_MENU = 2;
  public static final int STATE_OPTIONS = 3;
  public static final int STATE_HALL_OF_FAME = 4;
  public static final int STATE_ABOUT = 5;
  public static final int STATE_HELP = 6;
  public static final int STATE_SAVE_SLOTS = 7;
  public static final int STATE_LOAD_SLOTS = 8;
  public static final int STATE_CONFIRM_TEXT = 9;
  public static final int STATE_UPLOAD = 10;

  // True while uploading scores to server.
  public static boolean uploading;

  // True if last upload completed successfully.
  public static boolean uploadSucceeded;

  // Current cursor position in menu lists.
  public static int menuCursor;

  // Feature flags from options.
  public static boolean vibraEnabled;
  public static boolean soundEnabled;
  public static boolean backgroundEnabled;

  // Number of saved game slots.
  public static int slotCount = 3;

  // Save data per slot.
  public static int[] slotLevel = new int[slotCount];
  public static int[] slotLives = new int[slotCount];
  public static int[] slotScore = new int[slotCount];
  public static int[] slotCollected = new int[slotCount];
  public static int[] slotCollectable = new int[slotCount];
  public static int[] slotDifficulty = new int[slotCount];
  /**
   * Save date text per slot, also copied into slotLabels; unused slots hold emptySlotLabel, which
   * the load menu compares against to refuse loading them.
   */
  public static String[] slotDate = new String[slotCount];

  // Scroll position in hall of fame (0-9).
  public static int scoreScroll;

  // Packed tone sound data.
  public static final byte[] levelStartSound = {2, 74, 58, 64, 4, 0, 37, 32, -125, -116, 73, 22, 32, -29, 12, 48, -29, 18, 69,
      -122, 16, 97, -123, -104, 77, -120, 56, -61, 12, 0};
  public static final byte[] hoverSound = {2, 74, 58, 64, 4, 0, 23, 40, -126, -20, 48, -61, 44, 46, -61, 12, 50, -62, -20,
      48, -62, -96};
  public static final byte[] levelEndSound = {2, 74, 58, 64, 4, 0, 31, 40, -125, 4, 46, -125, 12, 52, 66, -88, 46, -61, 8, 52,
      -61, -120, 73, 22, 32, -63, 0};
  public static final byte[] highScoreSound = {2, 74, 58, 64, 4, 0, 67, 32, -125, 44, 56, -60, -107, 98, 13, 48, -29, 18, 85,
      -120, 50, -61, -116, 73, 86, 32, -45, 14, 49, 37, 88, -125, -116, 73, 70, 23, 98, 13, 49, 36, -104, 93,
      -120, 42, 0};
  /**
   * Played at the end of loadSettings inside initGameResources, so it sounds only when the stored
   * settings have sound enabled.
   */
  public static final byte[] startSound = {2, 74, 58, 64, 4, 0, 109, 32, -125, 8, 56, -60, -111, 97, 52, 21, 66, 11, 33, 36,
      80, -126, 104, 52, -125, 8, 56, -60, -111, 97, 52, 21, 66, 11, 32, -46, 12, 17, 36, 24, -125, 8, 56, -60,
      -111, 97, 52, 21, 66, 11, 33, 36, 80, -126, 104, 52, -124, -106, 97, 86, 19, 97, 22, 32, -29, 18, 69, -120,
      56, -61, 76, 48, 64};

  // Loading bar position.
  public static int progressBarX;

  // Arrow sprites.
  public static SpriteSheet2 arrowLeft;
  public static SpriteSheet2 arrowRight;
  // Arrow animation frame offsets.
  public static int[] arrowFrames = {-1, -2, -3, -3, -2, -1, -1};
  // Current arrow animation frame.
  public static int arrowFrameIndex;

  // Half-width of selected menu item text.
  public static int selectedHalfWidth;

  // Background menu sprite.
  public static SpriteSheet2 menuSprite;
  // Position of background sprite.
  public static int menuX;
  public static int menuY;
  // Y coordinate of first menu item.
  public static int firstItemY;
  // Height of one menu line in pixels.
  public static int lineHeight;
  // Number of visible menu rows.
  public static int visibleRows;
  // First visible row in menu scroll.
  public static int firstVisibleRow;
  // Y coordinate of selected item.
  public static int selectedItemY;

  // Full text for help/upload confirmation pages.
  public static String helpText;
  // Paginated lines of help text.
  public static String[] pageLines;
  // Number of lines per page.
  public static int linesPerPage;
  // Characters per line for wrapping.
  public static int charsPerLine;
  // Index of top line on current page.
  public static int pageTopLine;
  // Total number of lines.
  public static int pageCount;
  // Vertical spacing between lines.
  public static int lineSpacing;
  // Y coordinate where text content starts.
  public static int headerHeight;
  // Y coordinate where text content ends.
  public static int footerY;

  // Number of scores visible at once in hall of fame.
  public static int scoresPerView;
  // Y coordinate of first score row in hall of fame.
  public static int scoresStartY;
  // Height of each score row in hall of fame.
  public static int scoreRowHeight;

  public Game() {
    // Assigned first because localize, used throughout loadStrings, reads application properties
    // through this reference.
    midlet = this;
    // Labels and menu arrays must exist before mainMenuItems is assigned to currentMenuItems
    // below.
    loadStrings();
    canvas = new SplashCanvas();
    // Screen size is read once here; every layout computation in the class uses these cached
    // values.
    screenWidth = canvas.getWidth();
    screenHeight = canvas.getHeight();

    // Free memory after system init.
    System.gc();
    // The loader gets a 16000-byte buffer that is only needed while loading; initGameResources
    // drops the reference afterwards.
    resourceLoader = new SpriteSheet("/data/res");
    resourceLoader.allocateBuffer(16000);

    // The main menu is selected before the thread starts, so the first frame after loading shows
    // it.
    screenState = STATE_MAIN_MENU;
    currentMenuItems = mainMenuItems;
    menuCursor = 0;

    // The thread runs run(), which does the loading and then the endless update loop.
    gameThread = new Thread(this);
    gameThread.start();
  }

  /**
   * Loads settings before playing the start sound, so the sound obeys the stored option, then
   * builds sprites and level data while splashShown is true, which is the only time
   * updateLoadingProgress draws. resourcesReady is set last, after pressedKey is cleared, so keys
   * pressed during loading are dropped.
   */
  public static void initGameResources() {
    loadSettings();
    playSound(startSound);

    System.gc();
    SplashCanvas.splashShown = true;

    // Create menu background.
    menuSprite = new SpriteSheet2("menu");
    // Centres the menu sprite; for a 128-pixel-wide screen and a 100-pixel sprite, (128 - 100) >>
    // 1 gives 14.
    menuX = (screenWidth - menuSprite.width) >> 1;
    menuY = (screenHeight - menuSprite.height) >> 1;

    // Create menu arrows.
    arrowLeft = new SpriteSheet2("arrow");
    arrowRight = new SpriteSheet2("arrowr");

    LevelScreen.initGame();
    // Dropping the loader reference lets the following gc reclaim its buffer.
    resourceLoader = null;
    System.gc();
    SplashCanvas.splashShown = false;
    gameRunning = true;
    HighScores.load();
    pressedKey = -1;
    resourcesReady = true;
  }

  // Updates the loading progress bar.
  public static void updateLoadingProgress() {
    // Calls made outside the loading phase do nothing.
    if (!SplashCanvas.splashShown) {
      return;
    }
    // In the game state no bar is drawn; only the level screen's state field is changed before the
    // repaint.
    if (screenState == STATE_GAME) {
      LevelScreen.state = 5;
    } else {
      // Each call extends the bar by one pixel column, a vertical line three pixels tall from barY
      // to barY + 2, so the bar length equals the number of calls.
      progressBarX++;
      graphics.setColor(140, 108, 215);
      graphics.drawLine(SplashCanvas.barX + progressBarX, SplashCanvas.barY, SplashCanvas.barX + progressBarX, SplashCanvas.barY + 2);
    }
    // Forcing the paint to finish makes each step visible while loading keeps the game thread
    // busy.
    canvas.repaint();
    canvas.serviceRepaints();
  }

  protected void destroyApp(boolean unconditional) {
  }

  protected void pauseApp() {
  }

  /**
   * Makes the canvas current and paints it synchronously; run() does not proceed until graphics
   * has been assigned.
   */
  protected void startApp() {
    Display.getDisplay(midlet).setCurrent(canvas);
    canvas.repaint();
    canvas.serviceRepaints();
  }

  public void run() {
    // Busy-waits with an empty body until graphics is assigned; graphics is volatile, so the new
    // value becomes visible to this thread.
    while (graphics == null) {
    }
    // When the flag is set, the current screen stays for 1.5 seconds and is repainted once;
    // clearing the flag first means this happens only once.
    if (SplashCanvas.useProvider) {
      SplashCanvas.useProvider = false;
      try {
        Thread.sleep(1500L);
      } catch (Exception e) {
      }
      canvas.repaint();
      canvas.serviceRepaints();
    }
    initGameResources();
    // The monitor on this MIDlet is held for the whole endless loop, which never exits.
    synchronized (this) {
      while (true) {
        updateState();
        // Frames are requested only while gameRunning, which initGameResources sets; updateState
        // also returns early without it.
        if (gameRunning) {
          canvas.repaint();
          canvas.serviceRepaints();
        }
      }
    }
  }

  /**
   * Dispatches the frame's input and logic by screenState: gameplay runs LevelScreen.update, the
   * hall of fame, help, confirmation and upload screens have their own handlers, the About screen
   * waits for FIRE, and every other state is a menu handled by handleMenuInput.
   */
  public static void updateState() {
    if (!gameRunning) {
      return;
    }
    if (screenState == STATE_GAME) {
      LevelScreen.update();
      // FIRE during play opens the pause menu; pressedKey is cleared so the same press is not also
      // taken as a menu selection on the next frame.
      if (pressedKey == Canvas.FIRE) {
        pressedKey = -1;
        screenState = STATE_CONTINUE_MENU;
        currentMenuItems = pauseMenuItems;
        menuCursor = 0;
        redrawNeeded = true;
      }
    } else {
      if (screenState == STATE_HALL_OF_FAME) {
        updateHallOfFameInput();
      } else if (screenState == STATE_ABOUT) {
        if (pressedKey == Canvas.FIRE) {
          screenState = STATE_MAIN_MENU;
          menuCursor = 0;
          redrawNeeded = true;
          pressedKey = -1;
        }
      } else if (screenState == STATE_HELP) {
        updateHelpInput();
      } else if (screenState == STATE_CONFIRM_TEXT) {
        updateTextPage();
      } else if (screenState == STATE_UPLOAD) {
        // The request blocks the thread, so it starts only once redrawNeeded is set, which
        // drawUploadStatus leaves set while uploading; this lets the Uploading message be painted
        // before the wait.
        if (uploading) {
          if (!redrawNeeded) {
            redrawNeeded = true;
          } else {
            uploadScores();
          }
        } else if (pressedKey == Canvas.FIRE) {
          screenState = STATE_MAIN_MENU;
          menuCursor = 0;
          redrawNeeded = true;
          pressedKey = -1;
        }
      } else {
        handleMenuInput();
      }
    }
  }

  /**
   * Draws the screen for screenState, then sleeps so that successive calls are about 45 ms apart.
   */
  public static void renderFrame() {
    if (screenState == STATE_GAME) {
      LevelScreen.render();
    } else if (screenState == STATE_HALL_OF_FAME) {
      drawHallOfFame();
    } else if (screenState == STATE_ABOUT) {
      // The About page is drawn once per request; the logo is loaded, drawn and released each
      // time, with gc before and after to keep memory low, and a missing logo just leaves the
      // plain background and Exit label.
      if (redrawNeeded) {
        redrawNeeded = false;
        graphics.setColor(13421772);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        System.gc();
        try {
          Image image = Image.createImage("/data/logo.png");
          graphics.drawImage(image, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        } catch (Exception e) {
        }
        graphics.setColor(0);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.drawString(exitLabel, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        System.gc();
      }
    } else if (screenState == STATE_HELP || screenState == STATE_CONFIRM_TEXT) {
      drawTextPage();
    } else if (screenState == STATE_UPLOAD) {
      drawUploadStatus();
    } else {
      drawMenu();
    }

    Thread.yield();
    // Target frame rate ~22 FPS.
    frameDelayMs = 45 - (System.currentTimeMillis() - lastFrameTime);
    if (frameDelayMs > 0) {
      try {
        Thread.sleep(frameDelayMs);
      } catch (Exception e) {
      }
    }
    // The timestamp is taken after sleeping, so the next frame's budget starts from here.
    lastFrameTime = System.currentTimeMillis();
  }

  // Handles key presses in menu-like screens.
  public static void handleMenuInput() {
    // Up and down wrap around: with seven items, UP at 0 moves to 6 and DOWN at 6 moves to 0. Each
    // branch clears pressedKey, so at most one of the three checks acts per call.
    if (pressedKey == Canvas.UP) {
      menuCursor--;
      if (menuCursor < 0) {
        menuCursor = currentMenuItems.length - 1;
      }
      redrawNeeded = true;
      pressedKey = -1;
    }
    if (pressedKey == Canvas.DOWN) {
      menuCursor++;
      if (menuCursor == currentMenuItems.length) {
        menuCursor = 0;
      }
      redrawNeeded = true;
      pressedKey = -1;
    }
    // Select menu item.
    if (pressedKey == Canvas.FIRE) {
      // lastKeyCode tells the right soft key apart from a plain FIRE; both inputs are reset below
      // so the next frame starts clean.
      if (SplashCanvas.lastKeyCode == SplashCanvas.KEY_SOFT_RIGHT) {
        // Key code -7 jumps to the last (exit) item.
        menuCursor = currentMenuItems.length - 1;
      }
      pressedKey = -1;
      SplashCanvas.lastKeyCode = -1;
      if (screenState == STATE_OPTIONS) {
        activateOptionsItem();
      } else if (screenState == STATE_UPLOAD && !uploading) {
        screenState = STATE_MAIN_MENU;
        currentMenuItems = mainMenuItems;
        menuCursor = 0;
        redrawNeeded = true;
      } else if (screenState == STATE_LOAD_SLOTS) {
        // The last row is back; rows still showing the empty label are ignored and the list stays
        // open.
        if (menuCursor != currentMenuItems.length - 1) {
          if (!currentMenuItems[menuCursor].equals(emptySlotLabel)) {
            loadSlot(menuCursor);
          }
        } else {
          screenState = STATE_MAIN_MENU;
          currentMenuItems = mainMenuItems;
          menuCursor = 0;
        }
      } else if (screenState == STATE_SAVE_SLOTS) {
        // Any choice, save or back, resumes play at the next level; saveSlot stores level + 1, so
        // a loaded slot starts at the same level this resumes.
        if (menuCursor != currentMenuItems.length - 1) {
          saveSlot(menuCursor);
        }
        screenState = STATE_GAME;
        LevelScreen.forceRepaint = true;
        LevelScreen.loadLevel(LevelScreen.level + 1);
      } else if (screenState == STATE_CONTINUE_MENU) {
        activateContinueItem();
      } else {
        activateMainMenuItem();
      }
      // Every selection triggers a full redraw of whatever screen is now active.
      redrawNeeded = true;
    }
  }

  // Executes selected main menu item action.
  public static void activateMainMenuItem() {
    // Indexes follow the order of mainMenuItems built in loadStrings.
    if (menuCursor == 0) {
      // Start new game.
      screenState = STATE_GAME;
      // A new game resets score and totals and gives three lives before loading level 1.
      PlayerController.score = 0;
      PlayerController.lives = 3;
      LevelScreen.collectableTotal = 0;
      LevelScreen.collectedTotal = 0;
      LevelScreen.loadLevel(1);
    } else if (menuCursor == 1) {
      // Continue saved game.
      screenState = STATE_LOAD_SLOTS;
      currentMenuItems = slotLabels;
      menuCursor = 0;
    } else if (menuCursor == 2) {
      // Options.
      screenState = STATE_OPTIONS;
      fromMainMenu = true;
      currentMenuItems = optionsMenuItems;
      menuCursor = 0;
    } else if (menuCursor == 3) {
      // High scores.
      scoreScroll = 0;
      screenState = STATE_HALL_OF_FAME;
      redrawNeeded = true;
    } else if (menuCursor == 4) {
      // Help.
      helpText = readTextFile();
      // screenState is still the main menu when readTextFile runs, so it picks the help file; it
      // must run before the state changes.
      paginateHelpText();
      screenState = STATE_HELP;
      fromMainMenu = true;
      redrawNeeded = true;
    } else if (menuCursor == 5) {
      // About.
      screenState = STATE_ABOUT;
      redrawNeeded = true;
    } else if (menuCursor == 6) {
      // Exit.
      midlet.notifyDestroyed();
    }
  }

  // Executes selected pause menu item action.
  public static void activateContinueItem() {
    if (menuCursor == 0) {
      // Resume game.
      screenState = STATE_GAME;
      // Resuming reloads one of three backgrounds chosen by level modulo 3, so level 4 uses
      // background 1.
      LevelScreen.loadBackground(LevelScreen.level % 3);
    } else if (menuCursor == 1) {
      // Options.
      screenState = STATE_OPTIONS;
      fromMainMenu = false;
      currentMenuItems = optionsMenuItems;
      menuCursor = 0;
    } else if (menuCursor == 2) {
      // Help.
      helpText = readTextFile();
      // Read before the state changes, so the help file rather than the confirmation text is
      // loaded.
      paginateHelpText();
      screenState = STATE_HELP;
      fromMainMenu = false;
      redrawNeeded = true;
    } else if (menuCursor == 3) {
      // Exit to main menu.
      screenState = STATE_MAIN_MENU;
      currentMenuItems = mainMenuItems;
      menuCursor = 0;
    }
  }

  // Toggles options (sound, vibra, background, difficulty).
  public static void activateOptionsItem() {
    // Each toggle rewrites the matching label in optionsMenuItems; handleMenuInput then sets
    // redrawNeeded so the new label appears.
    if (menuCursor == 0) {
      soundEnabled = !soundEnabled;
      if (soundEnabled) {
        optionsMenuItems[0] = soundOnLabel;
      } else {
        optionsMenuItems[0] = soundOffLabel;
      }
    } else if (menuCursor == 1) {
      vibraEnabled = !vibraEnabled;
      if (vibraEnabled) {
        optionsMenuItems[1] = vibraOnLabel;
      } else {
        optionsMenuItems[1] = vibraOffLabel;
      }
    } else if (menuCursor == 2) {
      backgroundEnabled = !backgroundEnabled;
      if (backgroundEnabled) {
        optionsMenuItems[2] = backgroundOnLabel;
      } else {
        optionsMenuItems[2] = backgroundOffLabel;
      }
    } else if (menuCursor == 3) {
      // Difficulty can only be changed from main menu.
      if (fromMainMenu) {
        // Cycles 0, 1, 2, back to 0, then updates the label and gameplay values.
        difficulty++;
        if (difficulty == 3) {
          difficulty = 0;
        }
        applyDifficulty();
      }
    } else if (menuCursor == 4) {
      // Back.
      saveSettings();
      if (fromMainMenu) {
        screenState = STATE_MAIN_MENU;
        currentMenuItems = mainMenuItems;
      } else {
        screenState = STATE_CONTINUE_MENU;
        currentMenuItems = pauseMenuItems;
      }
      menuCursor = 0;
      redrawNeeded = true;
    }
  }

  // Draw current menu with background, text and cursor animation.
  public static void drawMenu() {
    // Compute layout on first call.
    if (visibleRows == 0) {
      // Layout is computed once, since visibleRows stays nonzero afterwards. With a 12-pixel font
      // on a 208-pixel screen, lineHeight is 14, visibleRows is 208 / 14 - 2 = 12, and firstItemY
      // is ((208 - 13 * 14) >> 1) + 14 = 27; subtraction binds tighter than the shift.
      lineHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight() + 2;
      visibleRows = screenHeight / lineHeight - 2;
      firstItemY = (screenHeight - (visibleRows + 1) * lineHeight >> 1) + lineHeight;
    }
    int centerX = screenWidth >> 1;
    if (redrawNeeded) {
      int itemY = firstItemY;
      // Short lists are centred vertically: four items in twelve rows start (8 * 14) >> 1 = 56
      // pixels lower.
      if (currentMenuItems.length < visibleRows) {
        itemY += (visibleRows - currentMenuItems.length) * lineHeight >> 1;
      }
      redrawNeeded = false;
      graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      graphics.setColor(13421772);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      menuSprite.draw(0, 0);
      // The visible window tries to keep the cursor in the middle, then is clamped to the list;
      // with 20 items, 12 rows and cursor 18, 18 - 6 = 12 is pulled back to 8 so the window ends
      // at the last item.
      firstVisibleRow = menuCursor - (visibleRows >> 1);
      if (firstVisibleRow + visibleRows > currentMenuItems.length) {
        firstVisibleRow = currentMenuItems.length - visibleRows;
      }
      if (firstVisibleRow < 0) {
        firstVisibleRow = 0;
      }
      // Half the selected label's width places the arrows just outside the text.
      selectedHalfWidth = graphics.getFont().stringWidth(currentMenuItems[menuCursor]) >> 1;
      for (int row = firstVisibleRow; row - firstVisibleRow < visibleRows && row < currentMenuItems.length; row++) {
        // Draw outline around each item.
        graphics.setColor(13421772);
        graphics.drawString(currentMenuItems[row], centerX - 1, itemY, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(currentMenuItems[row], centerX + 1, itemY, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(currentMenuItems[row], centerX, itemY - 1, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(currentMenuItems[row], centerX, itemY + 1, Graphics.HCENTER | Graphics.TOP);
        // Draw gray text for unselected items.
        graphics.setColor(4473924);
        if (row == menuCursor) {
          graphics.setColor(0);
          selectedItemY = itemY;
        }
        graphics.drawString(currentMenuItems[row], centerX, itemY, Graphics.HCENTER | Graphics.TOP);
        itemY += lineHeight;
      }
      graphics.setColor(0);
      graphics.drawString(okLabel, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
      // The last menu entry doubles as the right soft-key label, matching the soft-key jump in
      // handleMenuInput.
      graphics.drawString(currentMenuItems[currentMenuItems.length - 1], screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
    }
    // Animate arrows around selected item.
    arrowFrameIndex++;
    // The arrows animate every frame, even when nothing else is redrawn; arrowFrames shifts them
    // outward by 1 to 3 pixels and back over seven frames.
    if (arrowFrameIndex == arrowFrames.length) {
      arrowFrameIndex = 0;
    }
    int leftArrowX = centerX - selectedHalfWidth - arrowLeft.width;
    // Clear arrow area with background color.
    graphics.setColor(13421772);
    // Only a strip around each arrow is cleared: the clip limits the fill and the sprite redraw to
    // that strip, so the menu text outside stays untouched.
    graphics.setClip(centerX - selectedHalfWidth - arrowLeft.width + arrowFrames[arrowFrameIndex] - 1, selectedItemY, arrowLeft.width + 2, arrowLeft.height);
    graphics.fillRect(centerX - selectedHalfWidth - arrowLeft.width + arrowFrames[arrowFrameIndex] - 1, selectedItemY, arrowLeft.width + 2, arrowLeft.height);
    menuSprite.draw(0, 0);
    arrowLeft.draw(centerX - selectedHalfWidth - arrowLeft.width + arrowFrames[arrowFrameIndex], selectedItemY);
    graphics.setClip(centerX + selectedHalfWidth - arrowFrames[arrowFrameIndex] - 1, selectedItemY, arrowRight.width + 2, arrowRight.height);
    graphics.fillRect(centerX + selectedHalfWidth - arrowFrames[arrowFrameIndex] - 1, selectedItemY, arrowRight.width + 2, arrowRight.height);
    arrowRight.draw(centerX + selectedHalfWidth - arrowFrames[arrowFrameIndex], selectedItemY);
  }

  // Reads text from resource file (help or upload page).
  public static String readTextFile() {
    String text = "";
    String path = "/data/help";
    // The file depends on the current state, so callers must set screenState first when they want
    // the confirmation text.
    if (screenState == STATE_CONFIRM_TEXT) {
      path = "/data/conf";
    }
    DataInputStream stream = new DataInputStream(midlet.getClass().getResourceAsStream(path));
    try {
      String line;
      // readUTF never returns null. The loop ends when reading past the last entry throws, which
      // is caught below, so the stream is closed after the catch. Each entry becomes one line
      // ending in a newline.
      while ((line = stream.readUTF()) != null) {
        text = text + line + "\n";
      }
    } catch (Exception e) {
    }
    try {
      stream.close();
    } catch (Exception e) {
    }
    return text;
  }

  // Word-wraps help text into paginated lines.
  public static void paginateHelpText() {
    // Text runs between headerHeight and footerY, leaving room for the soft-key labels at the
    // bottom.
    footerY = screenHeight - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight();
    Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    // Line length in characters is estimated from the width of the first character only; for a
    // 128-pixel screen and 6-pixel characters it is 123 / 6 + 2 = 22.
    charsPerLine = 2 + (screenWidth - 5) / font.charWidth(helpText.charAt(0));
    headerHeight = font.getHeight() + 5;
    lineSpacing = font.getHeight() + 3;
    // For example, footerY 190, headerHeight 17 and lineSpacing 15 give 173 / 15 = 11 lines per
    // page.
    linesPerPage = (footerY - headerHeight) / lineSpacing;
    pageTopLine = 0;
    // At most 100 wrapped lines can be stored.
    pageLines = new String[100];
    int lineStart = 0;
    int segStart = 0;
    int segEnd = 0;
    int lastSpace = 0;
    int lineCount = 0;
    // Scans once, emitting a line into pageLines whenever segEnd becomes nonzero, so 0 marks no
    // pending line. Text is emitted only at spaces and newlines, which covers the last line
    // because readTextFile ends every entry with a newline.
    for (int pos = 0; pos < helpText.length(); pos++) {
      // Line break on newline or word wrap at max chars.
      if (helpText.charAt(pos) == '\n' && pos - lineStart > charsPerLine) {
        // A too-long line breaks before the last space when that space lies at least two
        // characters past the line start; otherwise it is cut hard after charsPerLine characters.
        // Scanning then resumes from the new line start.
        if (lineStart < lastSpace - 1) {
          segEnd = lastSpace - 1;
          segStart = lineStart;
          lineStart = lastSpace + 1;
        } else {
          segEnd = lineStart + charsPerLine - 1;
          segStart = lineStart;
          lineStart += charsPerLine;
        }
        pos = lineStart;
      } else if (helpText.charAt(pos) == '\n') {
        // A short line ends at the newline; an empty line only advances lineCount, leaving a null
        // entry that drawTextPage shows as a blank row.
        if (lineStart != pos) {
          segEnd = pos - 1;
          segStart = lineStart;
        } else {
          lineCount++;
        }
        lineStart = pos + 1;
      } else if (helpText.charAt(pos) == ' ' && pos - lineStart > charsPerLine) {
        // Same wrap rule at a space: with charsPerLine 22, lineStart 0 and the last space at 20, a
        // space at 30 emits characters 0 to 19 and the next line starts at 21.
        if (lineStart < lastSpace - 1) {
          segEnd = lastSpace - 1;
          segStart = lineStart;
          lineStart = lastSpace + 1;
        } else {
          segEnd = lineStart + charsPerLine - 1;
          segStart = lineStart;
          lineStart += charsPerLine;
        }
      } else if (helpText.charAt(pos) == ' ') {
        // Remembers the latest space as the wrap point for the current line.
        lastSpace = pos;
      }
      if (segEnd != 0) {
        pageLines[lineCount] = helpText.substring(segStart, segEnd + 1);
        lineCount++;
        segEnd = 0;
      }
    }
    // pageCount counts lines, including blank ones, not pages.
    pageCount = lineCount;
  }

  // Handles key input for upload confirmation page.
  public static void updateTextPage() {
    // Paging moves by whole pages: with 25 lines and 11 per page the top line steps through 0, 11
    // and 22.
    if (pressedKey == Canvas.DOWN) {
      if (pageTopLine + linesPerPage < pageCount) {
        pageTopLine += linesPerPage;
        redrawNeeded = true;
      }
    }
    if (pressedKey == Canvas.UP) {
      if (pageTopLine - linesPerPage >= 0) {
        pageTopLine -= linesPerPage;
        redrawNeeded = true;
      }
    }
    // The right soft key cancels and the left one starts the upload; uploadSucceeded starts true
    // and uploadScores only clears it on failure.
    if (SplashCanvas.lastKeyCode == SplashCanvas.KEY_SOFT_RIGHT) {
      // Cancel.
      screenState = STATE_MAIN_MENU;
      currentMenuItems = mainMenuItems;
      menuCursor = 0;
      redrawNeeded = true;
    } else if (SplashCanvas.lastKeyCode == SplashCanvas.KEY_SOFT_LEFT) {
      // Confirm upload.
      currentMenuItems = mainMenuItems;
      menuCursor = 0;
      uploadSucceeded = true;
      uploading = true;
      screenState = STATE_UPLOAD;
      redrawNeeded = true;
    }
    // Both inputs are cleared every call, so keys not handled here are discarded.
    pressedKey = -1;
    SplashCanvas.lastKeyCode = -1;
  }

  // Handles key input for the help page.
  public static void updateHelpInput() {
    // The left soft key also pages down, matching the Page down label drawn at bottom left; paging
    // stops at the first and last page.
    if (pressedKey == Canvas.DOWN || SplashCanvas.lastKeyCode == SplashCanvas.KEY_SOFT_LEFT) {
      if (pageTopLine + linesPerPage < pageCount) {
        pageTopLine += linesPerPage;
        redrawNeeded = true;
      }
    } else if (pressedKey == Canvas.UP) {
      if (pageTopLine - linesPerPage >= 0) {
        pageTopLine -= linesPerPage;
        redrawNeeded = true;
      }
    } else if (SplashCanvas.lastKeyCode == SplashCanvas.KEY_SOFT_RIGHT) {
      // Return to appropriate menu.
      if (fromMainMenu) {
        screenState = STATE_MAIN_MENU;
        currentMenuItems = mainMenuItems;
      } else {
        screenState = STATE_CONTINUE_MENU;
        currentMenuItems = pauseMenuItems;
      }
      menuCursor = 0;
      redrawNeeded = true;
    }
    pressedKey = -1;
    SplashCanvas.lastKeyCode = -1;
  }

  // Draws help/upload confirmation text page with scroll indicator.
  public static void drawTextPage() {
    if (!redrawNeeded) {
      return;
    }
    redrawNeeded = false;
    graphics.setColor(13421772);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    graphics.setColor(0);
    graphics.drawLine(0, headerHeight - 2, screenWidth, headerHeight - 2);
    // Draw title.
    if (screenState == STATE_CONFIRM_TEXT) {
      graphics.drawString(uploadLabel, screenWidth >> 1, 2, Graphics.HCENTER | Graphics.TOP);
    } else {
      graphics.drawString(helpTitle, screenWidth >> 1, 2, Graphics.HCENTER | Graphics.TOP);
    }
    // Null entries from empty source lines are skipped, leaving a blank row.
    for (int row = pageTopLine; row - pageTopLine < linesPerPage && row < pageCount; row++) {
      if (pageLines[row] != null) {
        graphics.drawString(pageLines[row], 0, (row - pageTopLine) * lineSpacing + headerHeight, Graphics.LEFT | Graphics.TOP);
      }
    }
    // Draw scroll indicator.
    int segmentHeight = (footerY - headerHeight) / (pageCount / linesPerPage + 1);
    graphics.setColor(16777215);
    graphics.fillRect(screenWidth - 5, headerHeight, 5, segmentHeight * (pageCount / linesPerPage + 1));
    int pageIndex = pageTopLine / linesPerPage;
    graphics.setColor(16742263);
    graphics.fillRect(screenWidth - 4, segmentHeight * pageIndex + headerHeight, 3, segmentHeight);
    graphics.setColor(11158596);
    graphics.drawRect(screenWidth - 5, segmentHeight * pageIndex + headerHeight, 4, segmentHeight - 1);
    graphics.setColor(0);
    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    // Entry 3 of the pause menu serves as the back label.
    graphics.drawString(pauseMenuItems[3], screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
    if (screenState == STATE_CONFIRM_TEXT) {
      graphics.drawString(confirmLabel, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
    } else {
      graphics.drawString(pageDownLabel, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
    }
  }

  // Handles key input for hall of fame.
  public static void updateHallOfFameInput() {
    // The list scrolls one row at a time and stops when the last visible row reaches
    // HighScores.MAX_SCORES.
    if (pressedKey == Canvas.UP) {
      if (scoreScroll > 0) {
        scoreScroll--;
        redrawNeeded = true;
      }
      pressedKey = -1;
    }
    if (pressedKey == Canvas.DOWN) {
      if (scoreScroll + scoresPerView < HighScores.MAX_SCORES) {
        scoreScroll++;
        redrawNeeded = true;
      }
      pressedKey = -1;
    }
    if (pressedKey == Canvas.FIRE) {
      // Upload is offered only when the first score entry has a name, the same test that decides
      // whether the label is drawn.
      if (SplashCanvas.lastKeyCode == SplashCanvas.KEY_SOFT_LEFT && !HighScores.names[0].equals(HighScores.EMPTY_NAME)) {
        // Go to upload confirmation.
        screenState = STATE_CONFIRM_TEXT;
        // screenState was changed just before this call, so the confirmation text is read instead
        // of help.
        helpText = readTextFile();
        paginateHelpText();
      } else {
        screenState = STATE_MAIN_MENU;
        currentMenuItems = mainMenuItems;
        menuCursor = 0;
      }
      redrawNeeded = true;
      SplashCanvas.lastKeyCode = -1;
      pressedKey = -1;
    }
  }

  // Draws hall of fame with top 10 scores.
  public static void drawHallOfFame() {
    if (!redrawNeeded) {
      return;
    }
    redrawNeeded = false;
    // Layout is computed once. On a 128-pixel screen with a 15-pixel medium font and a 12-pixel
    // small font, rows are 15 pixels, (128 - 30) / 15 = 6 rows fit, and scoresStartY is ((128 -
    // 90) >> 1) + 3 = 22.
    if (scoresPerView == 0) {
      scoreRowHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight() + 3;
      scoresPerView = (screenHeight - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight() * 2) / scoreRowHeight;
      // The view never shows more rows than there are scores.
      if (scoresPerView >= HighScores.MAX_SCORES) {
        scoresPerView = HighScores.MAX_SCORES;
      }
      scoresStartY = (screenHeight - scoresPerView * scoreRowHeight >> 1) + 3;
    }
    if (scoreScroll < 0) {
      scoreScroll = 0;
    }
    // Clamps so the view ends exactly at the last entry when scrolled too far.
    if (scoreScroll + scoresPerView >= HighScores.MAX_SCORES) {
      scoreScroll = HighScores.MAX_SCORES - scoresPerView;
    }
    int centerX = screenWidth >> 1;
    graphics.setColor(13421772);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    menuSprite.draw(0, 0);
    graphics.setColor(0);
    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    graphics.drawString(hallOfFameTitle, centerX, 1, Graphics.HCENTER | Graphics.TOP);
    graphics.drawLine(centerX - (graphics.getFont().stringWidth(hallOfFameTitle) >> 1), 1 + graphics.getFont().getHeight(),
        centerX + (graphics.getFont().stringWidth(hallOfFameTitle) >> 1), 1 + graphics.getFont().getHeight());
    int scoreY = scoresStartY;
    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    for (int slot = 0; slot < scoresPerView; slot++) {
      int index = slot + scoreScroll;
      String line;
      // Ranks start at 1; unnamed entries show only the rank and an ellipsis.
      if (!HighScores.names[index].equals(HighScores.EMPTY_NAME)) {
        line = (index + 1) + " " + HighScores.names[index] + " " + HighScores.scores[index];
      } else {
        line = (index + 1) + " ...";
      }
      // Four offset copies in the background colour outline the text, as in the menus.
      graphics.setColor(13421772);
      graphics.drawString(line, centerX - 1, scoreY, Graphics.HCENTER | Graphics.TOP);
      graphics.drawString(line, centerX, scoreY + 1, Graphics.HCENTER | Graphics.TOP);
      graphics.drawString(line, centerX, scoreY - 1, Graphics.HCENTER | Graphics.TOP);
      graphics.drawString(line, centerX + 1, scoreY, Graphics.HCENTER | Graphics.TOP);
      graphics.setColor(0);
      graphics.drawString(line, centerX, scoreY, Graphics.HCENTER | Graphics.TOP);
      scoreY += scoreRowHeight;
    }
    graphics.setColor(0);
    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    graphics.drawString(pauseMenuItems[3], screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
    if (!HighScores.names[0].equals(HighScores.EMPTY_NAME)) {
      graphics.drawString(uploadLabel, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
    }
  }

  // Uploads scores to server via HTTP GET (up to 3 at a time).
  public static void uploadScores() {
    String url = "http://upload.example/balloons/UPLOAD.PHP?";
    // Walks the list from the top, stopping at the first unnamed entry, the end of the list or
    // after three distinct names; a name already seen higher up is skipped but still uses its
    // index.
    int index = -1;
    int count = 0;
    while (count < 3 && ++index < HighScores.MAX_SCORES && !HighScores.names[index].equals(HighScores.EMPTY_NAME)) {
      // Skip duplicates.
      boolean duplicate = false;
      for (int prev = 0; prev < index; prev++) {
        if (HighScores.names[index].equals(HighScores.names[prev])) {
          duplicate = true;
        }
      }
      if (duplicate) {
        continue;
      }
      if (index != 0) {
        url = url + "&";
      }
      // Parameter names carry the list index, so entries 0 and 2 produce n0 and s0 followed by n2
      // and s2; an ampersand goes before every entry except index 0.
      url = url + "n" + index + "=" + encodeParam(HighScores.names[index]) + "&s" + index + "=" + HighScores.scores[index];
      count++;
    }
    HttpConnection connection = null;
    try {
      connection = (HttpConnection) Connector.open(url);
      // The request blocks the game thread until it completes or fails; any status other than 200,
      // or any exception, marks the upload as failed.
      connection.setRequestMethod("GET");
      if (connection.getResponseCode() != 200) {
        uploadSucceeded = false;
      }
      connection.close();
      connection = null;
      System.gc();
    } catch (Exception e) {
      uploadSucceeded = false;
    }
    // A failed request still releases its connection.
    try {
      if (connection != null) {
        connection.close();
      }
    } catch (Exception e) {
    }
    // Clearing uploading lets drawUploadStatus show Done or Error and lets FIRE leave the screen.
    uploading = false;
    redrawNeeded = true;
  }

  // Percent-escapes ASCII characters other than letters and digits in a query value.
  private static String encodeParam(String value) {
    // Each escaped character becomes a percent sign and two hex digits from its high and low four
    // bits: a space (32) becomes %20, while characters at or above 128 pass through unchanged.
    String hex = "0123456789ABCDEF";
    StringBuffer out = new StringBuffer();
    for (int pos = 0; pos < value.length(); pos++) {
      char ch = value.charAt(pos);
      if (ch < 128 && !((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9'))) {
        out.append('%').append(hex.charAt(ch >> 4)).append(hex.charAt(ch & 15));
      } else {
        out.append(ch);
      }
    }
    return out.toString();
  }

  // Draws upload status message (uploading/done/error).
  public static void drawUploadStatus() {
    if (!redrawNeeded) {
      return;
    }
    // While uploading, the flag stays set so updateState will start the request; afterwards it is
    // cleared and the result is drawn once.
    if (!uploading) {
      redrawNeeded = false;
    }
    graphics.setColor(13421772);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    graphics.setColor(0);
    graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    String status;
    if (uploading) {
      // Status words come from application properties, falling back to the key text.
      status = localize("Uploading");
    } else if (uploadSucceeded) {
      status = localize("Done");
    } else {
      status = localize("Error");
    }
    graphics.drawString(status, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.BASELINE);
    if (!uploading) {
      graphics.drawString(okLabel, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
    }
  }

  // Loads game state from a save slot.
  public static void loadSlot(int slot) {
    screenState = STATE_GAME;
    PlayerController.score = slotScore[slot];
    PlayerController.lives = slotLives[slot];
    LevelScreen.collectedTotal = slotCollected[slot];
    LevelScreen.collectableTotal = slotCollectable[slot];
    difficulty = slotDifficulty[slot];
    // Runs before the level loads so coin value, drift and arrow speed match the saved difficulty.
    applyDifficulty();
    LevelScreen.loadLevel(slotLevel[slot]);
  }

  // Saves current game state to a slot.
  public static void saveSlot(int slot) {
    slotScore[slot] = PlayerController.score;
    slotLives[slot] = PlayerController.lives;
    slotCollected[slot] = LevelScreen.collectedTotal;
    slotCollectable[slot] = LevelScreen.collectableTotal;
    slotDifficulty[slot] = difficulty;
    // Stores the next level number, the same level handleMenuInput loads after the save menu
    // closes.
    slotLevel[slot] = LevelScreen.level + 1;
    Calendar now = Calendar.getInstance();
    // Month gets +1 because Calendar months count from 0; HOUR is the 12-hour field, and no field
    // is zero-padded.
    slotDate[slot] = now.get(Calendar.YEAR) + "." + (now.get(Calendar.MONTH) + 1) + "." + now.get(Calendar.DAY_OF_MONTH)
        + " " + now.get(Calendar.HOUR) + ":" + now.get(Calendar.MINUTE);
    slotLabels[slot] = slotDate[slot];
    // The whole record, settings included, is rewritten on every save.
    saveSettings();
  }

  // Loads settings and slot data from RMS.
  public static void loadSettings() {
    // Defaults are set first and stay in place when the store is empty or reading fails.
    soundEnabled = false;
    vibraEnabled = false;
    backgroundEnabled = true;
    difficulty = 1;
    try {
      RecordStore store = RecordStore.openRecordStore("saves", true);
      // Only record 1 is used; fields must be read in exactly the order saveSettings writes them.
      if (store.getNumRecords() != 0) {
        byte[] record = store.getRecord(1);
        ByteArrayInputStream buffer = new ByteArrayInputStream(record);
        DataInputStream in = new DataInputStream(buffer);
        soundEnabled = in.readBoolean();
        vibraEnabled = in.readBoolean();
        backgroundEnabled = in.readBoolean();
        difficulty = in.readByte();
        for (int slot = 0; slot < slotCount; slot++) {
          slotLevel[slot] = in.readByte();
          slotLives[slot] = in.readByte();
          // The score is an int. The two totals are read as signed 16-bit values, so values above
          // 32767 that were written with writeShort come back negative. Level, lives and
          // difficulty only survive as bytes (-128..127).
          slotScore[slot] = in.readInt();
          slotCollected[slot] = in.readShort();
          slotCollectable[slot] = in.readShort();
          slotDifficulty[slot] = in.readByte();
          slotDate[slot] = in.readUTF();
          slotLabels[slot] = slotDate[slot];
        }
        in.close();
      } else {
        for (int slot = 0; slot < slotCount; slot++) {
          // A fresh store marks every slot empty, which blocks loading those slots.
          slotLabels[slot] = slotDate[slot] = emptySlotLabel;
        }
      }
      store.closeRecordStore();
    } catch (Exception e) {
    }
    // Labels are refreshed from the flags whether or not reading succeeded.
    if (soundEnabled) {
      optionsMenuItems[0] = soundOnLabel;
    } else {
      optionsMenuItems[0] = soundOffLabel;
    }
    if (vibraEnabled) {
      optionsMenuItems[1] = vibraOnLabel;
    } else {
      optionsMenuItems[1] = vibraOffLabel;
    }
    if (backgroundEnabled) {
      optionsMenuItems[2] = backgroundOnLabel;
    } else {
      optionsMenuItems[2] = backgroundOffLabel;
    }
    applyDifficulty();
  }

  // Saves all settings and slots to RMS.
  public static void saveSettings() {
    RecordStore store = null;
    try {
      // Opening with true creates the store on first use.
      store = RecordStore.openRecordStore("saves", true);
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      out.writeBoolean(soundEnabled);
      out.writeBoolean(vibraEnabled);
      out.writeBoolean(backgroundEnabled);
      out.writeByte(difficulty);
      for (int slot = 0; slot < slotCount; slot++) {
        // writeByte keeps only the low 8 bits, so a level of 300 would be stored as 44; writeShort
        // likewise keeps 16 bits of each total.
        out.writeByte(slotLevel[slot]);
        out.writeByte(slotLives[slot]);
        out.writeInt(slotScore[slot]);
        out.writeShort(slotCollected[slot]);
        out.writeShort(slotCollectable[slot]);
        out.writeByte(slotDifficulty[slot]);
        out.writeUTF(slotDate[slot]);
      }
      byte[] bytes = buffer.toByteArray();
      out.close();
      // The first save adds the record, which gets ID 1 as the first record in the store; later
      // saves overwrite record 1.
      if (store.getNumRecords() == 0) {
        store.addRecord(bytes, 0, bytes.length);
      } else {
        store.setRecord(1, bytes, 0, bytes.length);
      }
      store.closeRecordStore();
    } catch (Exception e) {
      // A failed write still closes the store.
      try {
        store.closeRecordStore();
      } catch (Exception e2) {
      }
    }
  }

  // Applies difficulty to the dependent game values.
  public static void applyDifficulty() {
    // Hard (2) gives coins worth 150, drift step 2 and arrow speed 3; easy gives 50, 0 and 1.
    optionsMenuItems[3] = difficultyNames[difficulty];
    Coin.scoreValue = 50 + difficulty * 50;
    Coin.driftStep = difficulty;
    Arrow.speed = difficulty + 1;
  }

  // Plays packed tone data.
  public static void playSound(byte[] data) {
    // Errors from the sound API are ignored so a playback failure never stops the game.
    if (soundEnabled) {
      try {
        new Sound(data, 1).play(1);
      } catch (Exception e) {
      }
    }
  }

  // Vibrates device for given duration in milliseconds.
  public static void vibrate(int durationMs) {
    // Vibrates at level 90 only when enabled; errors from the device API are ignored.
    if (vibraEnabled) {
      try {
        DeviceControl.startVibra(90, durationMs);
      } catch (Exception e) {
      }
    }
  }

  // Loads all localized strings and builds menu arrays.
  public static void loadStrings() {
    soundOnLabel = localize("SoundON");
    soundOffLabel = localize("SoundOFF");
    vibraOnLabel = localize("VibraON");
    vibraOffLabel = localize("VibraOFF");
    backgroundOnLabel = localize("BackgrndON");
    backgroundOffLabel = localize("BackgrndOFF");
    loadingLevelText = localize("Loading_level");
    completedText = localize("completed");
    endingText = localize("The_End");
    nextLabel = localize("Next");
    helpTitle = localize("Help");
    aboutLabel = localize("About");
    levelLabel = localize("Level");
    scoresLabel = localize("Scores");
    livesLabel = localize("Lives");
    gainedText = localize("You_ve_gained");
    duringGameText = localize("During_game");
    collectedLabel = localize("Collected");
    ofMaximumText = localize("of_maximum");
    scoreText = localize("Your_score_is");
    congratulationsText = localize("Congratulations");
    braveAeronautText = localize("brave_aeronaut");
    hallOfFameTitle = localize("Hall_of_Fame");
    okLabel = localize("OK");
    exitLabel = localize("Exit");
    loadLabel = localize("Load");
    saveLabel = localize("Save");
    emptySlotLabel = localize("Empty");
    pageDownLabel = localize("Page_down");
    enterNameLabel = localize("Enter_name");
    uploadLabel = localize("Upload");
    confirmLabel = localize("Confirm");
    // The order of mainMenuItems fixes the indexes in activateMainMenuItem; Help, About and Exit
    // reuse labels loaded above.
    mainMenuItems = new String[]{localize("Start"), localize("Continue"), localize("Options"), localize("High_scores"), helpTitle, aboutLabel, exitLabel};
    // Pause items reuse the Options and Help labels from mainMenuItems, so mainMenuItems must be
    // built first.
    pauseMenuItems = new String[]{localize("Resume"), mainMenuItems[2], mainMenuItems[4], localize("Quit")};
    difficultyNames = new String[]{localize("Easy"), localize("Normal"), localize("Hard")};
    optionsMenuItems = new String[5];
    // The Quit label serves as the back item of the options menu.
    optionsMenuItems[4] = pauseMenuItems[3];
    // The extra entry past slotCount is the back item; the slot entries are filled by
    // loadSettings.
    slotLabels = new String[slotCount + 1];
    slotLabels[slotCount] = pauseMenuItems[3];
  }

  // Returns the application property for the key, or the key itself if none is set.
  public static final String localize(String key) {
    // Reads from the application descriptor or manifest; with no property for Hall_of_Fame, the
    // screen shows Hall_of_Fame itself.
    String appProperty = midlet.getAppProperty(key);
    if (appProperty != null) {
      return appProperty;
    }
    return key;
  }
}
