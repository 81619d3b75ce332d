/*
 * Plays level endings in the one running game that startGame launches for all tests here.
 * finishLevel parks the game loop with Play.stop, moves the scroll 130 pixels short of the level's
 * width and steps LevelScreen.update itself until state 4 is reached. The first test follows two
 * endings: it leaves one with RIGHT and saves the other to the first slot, then checks what
 * loadSettings reads back and what Continue restores. The other tests check that level 30 goes on
 * to the name box and hall of fame without a save step, and that loading stops at an unknown
 * object type.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelEndTest {

    @BeforeClass
    public static void startGame() {
        Play.start();
    }

    /** Steps the game from the level's last screen, with the player in the air, until the results show. */
    private static void finishLevel() {
        Play.stop();
        // startX is 16.16 fixed point, so the shift places it 130 pixels before the level's width;
        // for a 300-pixel level that is 170 << 16.
        LevelScreen.startX = (LevelScreen.levelWidth - 130) << 16;
        PlayerController.posX = 60;
        // At most 400 ticks; if state 4 has not come by then, the assertion after the loop fails.
        for (int tick = 0; tick < 400 && LevelScreen.state != 4; tick++) {
            // While the level runs, the player is pinned at altitude 60 with no velocity so it
            // cannot drop into the water; once levelFinished is set the pin is lifted and update
            // alone moves the player.
            if (!LevelScreen.levelFinished) {
                PlayerController.altitude = 60 << 16;
                PlayerController.velocity = 0;
            }
            // Cleared every tick so that a hit from an object on the way does not leave the player
            // falling.
            PlayerController.hovering = false;
            LevelScreen.update();
        }
        assertEquals(4, LevelScreen.state);
    }

    @Test
    public void aFinishedLevelShowsItsResultsThenSavesAndGoesOn() {
        Play.newGame();
        // These are the values that the results, the save and Continue are checked against later.
        PlayerController.score = 700;
        LevelScreen.collected = 2;
        finishLevel();
        // The results add this level's 2 collected to collectedTotal and its 5 collectable objects
        // to collectableTotal.
        assertEquals(2, LevelScreen.collectedTotal);
        assertEquals(5, LevelScreen.collectableTotal);
        // Two more updates on the results screen must not add the level's counts a second time.
        LevelScreen.update();
        LevelScreen.update();
        assertEquals(2, LevelScreen.collectedTotal);
        assertEquals(5, LevelScreen.collectableTotal);
        // go() puts back the screen state that stop() parked, so the game loop takes over the
        // results screen again.
        Play.go();
        Play.pause(200);
        assertEquals(0xbfdaea, Play.pixel(2, 2));
        // Next
        Play.press(Play.key(Canvas.RIGHT));
        // RIGHT goes on without saving, and the next level's play screen is state 1 of level 2.
        Play.waitFor(() -> LevelScreen.level == 2 && LevelScreen.state == 1, 3000);

        // Save
        finishLevel();
        // Level 2's running total, which Continue must restore later.
        int coins = LevelScreen.collectableTotal;
        Play.go();
        Play.press(SplashCanvas.KEY_SOFT_RIGHT);
        assertEquals(Game.STATE_SAVE_SLOTS, Game.screenState);
        assertEquals(Game.slotLabels, Game.currentMenuItems);
        // The slot cursor starts at the top, so FIRE saves into slot 0; the game then goes on to
        // level 3.
        Play.press(Play.key(Canvas.FIRE));
        Play.waitFor(() -> LevelScreen.level == 3 && LevelScreen.state == 1, 3000);
        assertEquals(Game.STATE_GAME, Game.screenState);
        // A used slot's label must be a date and time of the form year.month.day hour:minute.
        assertTrue(Game.slotLabels[0], Game.slotLabels[0].matches("\\d{4}\\.\\d+\\.\\d+ \\d+:\\d+"));
        assertEquals("Empty", Game.slotLabels[1]);
        String date = Game.slotLabels[0];

        // what a restart reads back
        Game.slotLabels[0] = Game.slotDate[0] = "";
        // With the in-memory slot cleared, loadSettings must read back the saved label, level 3
        // (the level to resume at) and score 700.
        Game.slotLevel[0] = Game.slotScore[0] = 0;
        Game.loadSettings();
        assertEquals(date, Game.slotLabels[0]);
        assertEquals(3, Game.slotLevel[0]);
        assertEquals(700, Game.slotScore[0]);

        // Continue: an empty slot does nothing, the saved one restores the game
        PlayerController.score = 0;
        // Score, lives, totals and difficulty are changed so that Continue has to overwrite each
        // of them.
        PlayerController.lives = 1;
        LevelScreen.collectedTotal = LevelScreen.collectableTotal = 0;
        Play.mainMenu();
        Game.difficulty = 2;
        // Continue is item 1 of the main menu; in the slot list, item 1 is the Empty slot, so
        // choosing it leaves the list open.
        Play.choose(1);
        assertEquals(Game.STATE_LOAD_SLOTS, Game.screenState);
        Play.choose(1);
        assertEquals(Game.STATE_LOAD_SLOTS, Game.screenState);
        // UP brings the cursor back to slot 0; level is zeroed so the wait below passes only once
        // loading sets it to 3.
        Play.press(Play.key(Canvas.UP));
        LevelScreen.level = 0;
        Play.press(Play.key(Canvas.FIRE));
        Play.waitFor(() -> LevelScreen.level == 3 && LevelScreen.state == 1, 3000);
        assertEquals(Game.STATE_GAME, Game.screenState);
        // Lives come back as 3, and difficulty comes back as the saved 1 with a coin value of 100.
        assertEquals(700, PlayerController.score);
        assertEquals(3, PlayerController.lives);
        assertEquals(2, LevelScreen.collectedTotal);
        assertEquals(coins, LevelScreen.collectableTotal);
        assertEquals(1, Game.difficulty);
        assertEquals(100, Coin.scoreValue);
    }

    @Test
    public void theLastLevelEndsTheGame() {
        Play.newGame();
        Play.stop();
        // Loads the last level, 30, straight away, with the loop parked.
        LevelScreen.loadLevel(30);
        finishLevel();
        Play.go();
        // no save after level 30
        Play.press(Play.key(Canvas.LEFT));
        // LEFT must leave the game on the results screen, state 4.
        assertEquals(Game.STATE_GAME, Game.screenState);
        assertEquals(4, LevelScreen.state);
        // Score 900 is what the name box and the hall of fame must show.
        PlayerController.score = 900;
        Play.press(SplashCanvas.KEY_SOFT_LEFT);
        // The left soft key goes on to state 6, which comes after the last level.
        Play.waitFor(() -> LevelScreen.state == 6, 3000);
        Play.pause(200);
        assertEquals(0xbbddee, Play.pixel(2, 2));
        // FIRE opens the name box, where Play.enterName types the name and confirms it.
        Play.press(Play.key(Canvas.FIRE));
        Play.enterName("Eve");
        Play.waitFor(() -> Game.screenState == Game.STATE_HALL_OF_FAME, 3000);
        assertEquals("Eve", HighScores.names[0]);
        assertEquals(900, HighScores.scores[0]);
    }

    @Test
    public void loadingStopsAtAnUnknownObjectType() throws Exception {
        // Writes level data/99 next to the test classes: a short width of 300, a count byte of 3,
        // then for each object a short, a byte of 20 and a type byte.
        File file = new File(new File(LevelEndTest.class.getResource("/").toURI()), "data/99");
        file.getParentFile().mkdirs();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeShort(300);
        out.writeByte(3);
        // Types 4 load as coins, while 42 is not a known type.
        int[] types = {4, 42, 4};
        for (int i = 0; i < 3; i++) {
            out.writeShort(10 + 10 * i);
            out.writeByte(20);
            out.writeByte(types[i]);
        }
        out.close();
        Play.newGame();
        Play.stop();
        // Loading stops at type 42, so the array keeps its length of 3, every slot from the
        // unknown object on stays null, and only the first coin counts as collectable.
        LevelScreen.loadLevel(99);
        assertEquals(300, LevelScreen.levelWidth);
        assertEquals(3, LevelScreen.entities.length);
        assertTrue(LevelScreen.entities[0] instanceof Coin);
        assertNull(LevelScreen.entities[1]);
        assertNull(LevelScreen.entities[2]);
        assertEquals(1, LevelScreen.collectable);
    }
}
