/*
 * Drives the menus of the one running game, with each test starting from the main menu that
 * Play.mainMenu forces. The tests cover the menu layout and the cursor arrow, wrapping, options
 * that toggle and persist, paged help, help text wrapping and the About screen. Play.choose
 * presses DOWN from wherever the cursor is and then FIRE, so after a fresh menu the numbers are
 * item positions from 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    @BeforeClass
    public static void startGame() {
        Play.start();
    }

    @Before
    public void backToMainMenu() {
        Play.mainMenu();
    }

    @Test
    public void startShowsTheLoadingBarThenTheMainMenu() {
        // The loading bar must have advanced before the main menu appeared.
        assertTrue(Game.progressBarX > 0);
        assertEquals(Game.STATE_MAIN_MENU, Game.screenState);
        assertArrayEquals(new String[] {"Start", "Continue", "Options", "High_scores", "Help", "About", "Exit"},
                Game.currentMenuItems);
        // the menu background and a red arrow left of the chosen item
        assertEquals(0xbbddee, Play.pixel(64, 3));
        // Scans the left half of the chosen item's row, 3 pixels below selectedItemY, for the
        // arrow's colour.
        boolean arrow = false;
        for (int x = 0; x < 64; x++) {
            arrow |= Play.pixel(x, Game.selectedItemY + 3) == 0xdd2222;
        }
        assertTrue(arrow);
    }

    @Test
    public void menusWrapAndTheRightSoftKeyChoosesTheLastItem() {
        // UP from the first of the seven items wraps to the last, 6, and DOWN from there wraps
        // back to 0.
        Play.press(Play.key(Canvas.UP));
        assertEquals(6, Game.menuCursor);
        Play.press(Play.key(Canvas.DOWN));
        assertEquals(0, Game.menuCursor);
        // Options is item 2; the right soft key quits it and restores the main menu items.
        Play.choose(2);
        assertEquals(Game.STATE_OPTIONS, Game.screenState);
        Play.press(SplashCanvas.KEY_SOFT_RIGHT);
        assertEquals(Game.STATE_MAIN_MENU, Game.screenState);
        assertEquals(Game.mainMenuItems, Game.currentMenuItems);
    }

    @Test
    public void optionsToggleAndSurviveARestart() {
        Play.choose(2);
        // Toggles item 0, then item 1, then item 2: the cursor stays on the chosen item, so each
        // choose(1) goes one further down.
        Play.press(Play.key(Canvas.FIRE));
        Play.choose(1);
        Play.choose(1);
        assertTrue(Game.soundEnabled);
        assertTrue(Game.vibraEnabled);
        assertFalse(Game.backgroundEnabled);
        assertArrayEquals(new String[] {"SoundON", "VibraON", "BackgrndOFF", "Normal", "Quit"}, Game.optionsMenuItems);
        // difficulty cycles Normal, Hard, Easy and sets the coin and arrow values
        Play.choose(1);
        assertEquals(2, Game.difficulty);
        assertEquals(150, Coin.scoreValue);
        assertEquals(3, Arrow.speed);
        Play.press(Play.key(Canvas.FIRE));
        assertEquals(0, Game.difficulty);
        assertEquals("Easy", Game.optionsMenuItems[3]);
        assertEquals(50, Coin.scoreValue);
        assertEquals(1, Arrow.speed);
        Play.press(SplashCanvas.KEY_SOFT_RIGHT);
        assertEquals(Game.STATE_MAIN_MENU, Game.screenState);

        // what a restart reads back
        Game.soundEnabled = Game.vibraEnabled = false;
        // The in-memory values are set opposite to the saved ones, so loadSettings must restore
        // the flags, the difficulty, the labels and the coin value derived from them.
        Game.backgroundEnabled = true;
        Game.difficulty = 1;
        Game.loadSettings();
        assertTrue(Game.soundEnabled && Game.vibraEnabled && !Game.backgroundEnabled);
        assertEquals(0, Game.difficulty);
        assertEquals("SoundON", Game.optionsMenuItems[0]);
        assertEquals(50, Coin.scoreValue);
    }

    @Test
    public void helpPagesDownAndUpAndGoesBack() {
        // Help is item 4.
        Play.choose(4);
        assertEquals(Game.STATE_HELP, Game.screenState);
        assertTrue(Game.helpText.startsWith("Fly the balloon"));
        // pageCount counts lines, so the help needs more than two pages of lines for the paging
        // below.
        assertTrue(Game.pageCount > 2 * Game.linesPerPage);
        assertEquals(0, Game.pageTopLine);
        Play.press(Play.key(Canvas.DOWN));
        // DOWN and the left soft key each move one page forward, and UP moves one page back.
        assertEquals(Game.linesPerPage, Game.pageTopLine);
        Play.press(SplashCanvas.KEY_SOFT_LEFT);
        assertEquals(2 * Game.linesPerPage, Game.pageTopLine);
        Play.press(Play.key(Canvas.UP));
        assertEquals(Game.linesPerPage, Game.pageTopLine);
        Play.press(SplashCanvas.KEY_SOFT_RIGHT);
        assertEquals(Game.STATE_MAIN_MENU, Game.screenState);
    }

    @Test
    public void helpTextWrapsAtSpacesAndKeepsBlankLines() {
        String words = "one two three four five six seven eight nine ten eleven twelve";
        // The twelve words need more than one line at charsPerLine, and are followed by a blank
        // line and a last line.
        Game.helpText = words + "\n\nend\n";
        Game.paginateHelpText();
        StringBuffer joined = new StringBuffer();
        int row = 0;
        // The rows before the first null are the wrapped paragraph; each must fit charsPerLine
        // with no space at either end, and joined with single spaces they must give back the
        // words.
        for (; Game.pageLines[row] != null; row++) {
            String line = Game.pageLines[row];
            assertTrue(line, line.length() <= Game.charsPerLine && !line.startsWith(" ") && !line.endsWith(" "));
            joined.append(row == 0 ? "" : " ").append(line);
        }
        assertTrue(row > 1);
        assertEquals(words, joined.toString());
        // The null row stands for the blank line and the next row holds end; the trailing newline
        // adds no row, so pageCount is row + 2.
        assertEquals("end", Game.pageLines[row + 1]);
        assertEquals(row + 2, Game.pageCount);
    }

    @Test
    public void aboutShowsTheLogoUntilFire() {
        // About is item 5; it shows the logo colour mid-screen until FIRE returns to the main
        // menu.
        Play.choose(5);
        assertEquals(Game.STATE_ABOUT, Game.screenState);
        assertEquals(0xddbb99, Play.pixel(64, 64));
        Play.press(Play.key(Canvas.FIRE));
        assertEquals(Game.STATE_MAIN_MENU, Game.screenState);
    }
}
