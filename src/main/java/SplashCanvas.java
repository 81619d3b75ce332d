/*
 * Full-screen canvas that paints startup screens until Game.resourcesReady is set, then passes
 * each paint to Game.renderFrame, refreshing Game.graphics and Game.directGraphics from the
 * Graphics it is given. At startup it shows either a provider image on a background color from the
 * ProvColor application property or, when that property is absent, the game splash with an empty
 * loading bar. Key presses become game actions in Game.pressedKey, with both soft keys acting as
 * FIRE, and any release clears it.
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Displays the splash screen and then paints the game frames.
 */
public class SplashCanvas extends FullCanvas {
    public static boolean splashShown = false;
    public static int lastKeyCode;
    public static int progress;
    /**
     * Raw codes of the two soft keys, both mapped to FIRE.
     */
    public static final int KEY_SOFT_RIGHT = -7;
    public static final int KEY_SOFT_LEFT = -6;
    /**
     * Top-left of the loading bar, set when the splash is drawn.
     */
    public static int barX;
    public static int barY;
    public static final int BAR_WIDTH = 60;   

    /**
     * Cleared when ProvColor is missing, which switches painting to the game splash.
     */
    public static boolean useProvider = true;

    public static boolean providerShown = false;

    protected void paint(Graphics g) {
        if (!Game.resourcesReady) {
            if (!splashShown) {
                int splashCol = 0;
                if (useProvider) {
                    String s = Game.midlet.getAppProperty("ProvColor");
                    if (s != null) {
                        // Parsed as a decimal RGB integer, for example 16777215 for white.
                        splashCol = Integer.parseInt(s);
                    } else {
                        useProvider = false;
                    }
                }

                if (useProvider) {
                    Game.graphics = g;
                    Image sb = null;
                    try {
                        g.setColor(splashCol);
                        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                        // If the image cannot be loaded, only the background color shows and
                        // providerShown stays false.
                        sb = Image.createImage("/data/prov.png");
                        g.drawImage(sb, Game.screenWidth >> 1, Game.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                        providerShown = true;
                    } catch (Exception e) {
                    }
                    sb = null;
                    // Dropping the reference before gc lets the splash image's memory be
                    // reclaimed.
                    System.gc();
                } else {
                    g.setColor(0xbbddee);
                    g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                    // The subtraction happens before the shift: with screenWidth 128, barX is (128
                    // - 60) >> 1 = 34.
                    barX = Game.screenWidth - BAR_WIDTH >> 1;
                    barY = Game.screenHeight - 8;

                    Image sb = null;
                    try {
                        sb = Image.createImage("/data/Splash.png");
                        g.drawImage(sb, Game.screenWidth >> 1, Game.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                        sb = null;
                        System.gc();
                    } catch (Exception e) {
                    }

                    g.setColor(0x8c6cd7);
                    // drawRect covers width + 1 pixels, so this outline runs from barX - 1 to barX
                    // + 62 and encloses the white fill from barX to barX + 61.
                    g.drawRect(barX - 1, barY - 2, BAR_WIDTH + 3, 6);
                    g.setColor(0xffffff);
                    g.fillRect(barX, barY - 1, BAR_WIDTH + 2, 5);

                    // Setting gameRunning here means the later switch to resourcesReady skips the
                    // gc and redraw step below; splashShown keeps this splash from being redrawn.
                    Game.gameRunning = true;
                    splashShown = true;
                    sb = null;
                    Game.redrawNeeded = true;
                    Game.graphics = g;
                    Game.directGraphics = DirectUtils.getDirectGraphics(g);
                    System.gc();
                }
            }

        } else {

            // When gameRunning is still false, as after the provider splash, the first game frame
            // collects garbage and requests a full redraw.
            if (!Game.gameRunning) {
                System.gc();
                Game.redrawNeeded = true;
                Game.gameRunning = true;
            }

            Game.graphics = g;
            Game.directGraphics = DirectUtils.getDirectGraphics(g);
            Game.renderFrame();



        }
    }

    protected void keyPressed(int keyCode) {
        // getGameAction turns device keys into the Canvas actions that PlayerController compares
        // against; soft keys then override the result with FIRE.
        Game.pressedKey = getGameAction(keyCode);
        if (keyCode == KEY_SOFT_LEFT || keyCode == KEY_SOFT_RIGHT) {
            Game.pressedKey = Canvas.FIRE;
        }
        lastKeyCode = keyCode;
    }

    protected void keyReleased(int keyCode) {
        // Any release clears the key even if another is still held, so only one key is tracked at
        // a time.
        Game.pressedKey = -1;
        lastKeyCode = -1;
    }
}
