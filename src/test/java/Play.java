import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the game's MIDlet once per test JVM inside MicroEmulator (headless, 128x128 screen,
 * record stores in files under target/home, new for each JVM) and plays it by key codes.
 */
class Play {

    private static boolean started;

    /** Extra arguments, such as --propertiesjad, go before the MIDlet's class name. */
    static synchronized void start(String... extra) {
        if (started) {
            return;
        }
        started = true;
        System.setProperty("java.awt.headless", "true");
        System.setProperty("user.home", new File("target/home").getAbsolutePath());
        deleteAll(new File("target/home/.microemulator"));
        String[] args = {"--rms", "file", "--resizableDevice", "128", "128", "--appclassloader", "system"};
        String[] all = new String[args.length + extra.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(extra, 0, all, args.length, extra.length);
        all[all.length - 1] = "Game";
        Headless.main(all);
        waitFor(() -> Game.resourcesReady, 20000);
        pause(300);
    }

    interface Condition {
        boolean holds();
    }

    /** Waits until the condition holds; fails after the given time. */
    static void waitFor(Condition condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            pause(10);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The device's key code for a game action. */
    static int key(int gameAction) {
        return Game.canvas.getKeyCode(gameAction);
    }

    /** Presses a key, holds it until the game has read it (at most 300 ms), then lets go. */
    static void press(int keyCode) {
        Game.canvas.keyPressed(keyCode);
        long end = System.currentTimeMillis() + 300;
        while (Game.pressedKey != -1 && System.currentTimeMillis() < end) {
            pause(5);
        }
        Game.canvas.keyReleased(keyCode);
        pause(120);
    }

    static void hold(int keyCode, long ms) {
        Game.canvas.keyPressed(keyCode);
        pause(ms);
        Game.canvas.keyReleased(keyCode);
    }

    /** Moves the cursor down to the item and chooses it, as a player does from the top. */
    static void choose(int item) {
        for (int i = 0; i < item; i++) {
            press(key(Canvas.DOWN));
        }
        press(key(Canvas.FIRE));
    }

    /** Back to the main menu, as Quit does. */
    static void mainMenu() {
        go();
        Game.screenState = Game.STATE_MAIN_MENU;
        Game.currentMenuItems = Game.mainMenuItems;
        Game.menuCursor = 0;
        Game.redrawNeeded = true;
        pause(200);
    }

    /** Main menu, Start, and waits for level 1's play screen. */
    static void newGame() {
        mainMenu();
        LevelScreen.level = 0;
        press(key(Canvas.FIRE));
        waitFor(() -> Game.screenState == Game.STATE_GAME && LevelScreen.state == 1 && LevelScreen.level == 1, 5000);
    }

    private static int heldState = -1;

    /**
     * Parks the game loop on a screen that ignores all but FIRE (the upload status, with no upload
     * running), so a test can step LevelScreen.update itself; go() brings the screen back.
     */
    static void stop() {
        if (heldState == -1) {
            heldState = Game.screenState;
        }
        Game.uploading = false;
        Game.screenState = Game.STATE_UPLOAD;
        pause(150);
    }

    static void go() {
        if (heldState != -1) {
            Game.screenState = heldState;
            heldState = -1;
        }
    }

    /** Types a name into the name box that a new high score opens, and confirms it with OK. */
    static void enterName(String name) {
        waitFor(() -> Display.getDisplay(Game.midlet).getCurrent() instanceof TextBox, 5000);
        TextBox box = (TextBox) Display.getDisplay(Game.midlet).getCurrent();
        box.setString(name);
        HighScores.handleCommand(HighScores.okCommand, box);
    }

    /** The RGB of a pixel on the emulator's screen. */
    static int pixel(int x, int y) {
        J2SEMutableImage screen = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        return ((java.awt.image.BufferedImage) screen.getImage()).getRGB(x, y) & 0xffffff;
    }

    /** Copies standard output into the returned buffer from now on. */
    static ByteArrayOutputStream captureOutput() {
        final ByteArrayOutputStream copy = new ByteArrayOutputStream();
        final PrintStream out = System.out;
        System.setOut(new PrintStream(out, true) {
            public void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                synchronized (copy) {
                    copy.write(b, off, len);
                }
            }
        });
        return copy;
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
