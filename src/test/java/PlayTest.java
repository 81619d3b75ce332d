/*
 * Plays level 1 of the one running game and covers the opening screen's drawing, player physics,
 * scrolling, what each level object does on contact, water and lives, the pause menu, and sound
 * and vibration output. Most tests start a new game and then park the loop with Play.stop, so that
 * they can call PlayerController.update or LevelScreen.update one tick at a time. Values shifted
 * by 16 are 16.16 fixed point, so 65536 is one pixel. Altitude grows downward: thrust lowers it
 * and the water lies near 130.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {

    @BeforeClass
    public static void startGame() {
        Play.start();
    }

    /** Counts sampled screen pixels of the given colours. */
    private static int count(int... colours) {
        // Samples a 16 by 16 grid, one pixel every 8 starting at (4, 4), and adds one for each
        // given colour that a sample matches.
        int n = 0;
        for (int y = 4; y < 128; y += 8) {
            for (int x = 4; x < 128; x += 8) {
                for (int colour : colours) {
                    n += Play.pixel(x, y) == colour ? 1 : 0;
                }
            }
        }
        return n;
    }

    @Test
    public void newGameShowsLevelOneWithItsObjectsHeartsAndEnergy() {
        // FIRE on Start shows state 5 first, then the play screen, state 1.
        Play.mainMenu();
        Play.press(Play.key(Canvas.FIRE));
        Play.waitFor(() -> LevelScreen.state == 5, 2000);
        assertEquals(Game.STATE_GAME, Game.screenState);
        Play.waitFor(() -> LevelScreen.state == 1, 5000);
        assertEquals(1, LevelScreen.level);
        assertEquals(3, PlayerController.lives);
        assertEquals(0, PlayerController.score);
        // Level 1 has 16 object slots, 5 of them collectable.
        assertEquals(16, LevelScreen.entities.length);
        assertEquals(5, LevelScreen.collectable);
        Play.pause(300);
        // level 1's cloud sheet, the hearts and the energy bar
        assertTrue(count(0xbbccee, 0xaabbee, 0xeeddee, 0xddddee) > 100);
        assertEquals(0, count(0xc8c8ff));
        assertEquals(0xee2244, Play.pixel(28, 4));
        assertEquals(0xff0e00, Play.pixel(4, 12));

        // the background option off gives a plain colour
        Play.press(Play.key(Canvas.FIRE));
        // In play, FIRE pauses, pause item 1 opens Options, Options item 2 toggles the background,
        // the right soft key goes back, and FIRE on the top item resumes.
        Play.choose(1);
        Play.choose(2);
        Play.press(SplashCanvas.KEY_SOFT_RIGHT);
        Play.press(Play.key(Canvas.FIRE));
        Play.pause(300);
        assertTrue(count(0xc8c8ff) > 100);
        assertEquals(0, count(0xbbccee, 0xaabbee, 0xeeddee, 0xddddee));
        // Switches the background back on directly for the tests that follow.
        Game.backgroundEnabled = true;
    }

    @Test
    public void upThrustsAndSpendsFuelGravityPullsDownSidewaysJumps() {
        Play.newGame();
        Play.pause(300);
        // Holding UP for 1.5 s must lower the altitude and spend fuel; after release, gravity must
        // take the altitude back above its lowest value.
        int altitude = PlayerController.altitude;
        int fuel = PlayerController.fuel;
        Play.hold(Play.key(Canvas.UP), 1500);
        assertTrue(PlayerController.altitude < altitude);
        assertTrue(PlayerController.fuel < fuel);
        final int top = PlayerController.altitude;
        Play.waitFor(() -> PlayerController.altitude > top, 3000);
        // Starting from where the new game leaves the player, RIGHT must give posX 28 and LEFT
        // must bring it to 10.
        Play.press(Play.key(Canvas.RIGHT));
        Play.pause(500);
        assertEquals(28, PlayerController.posX);
        Play.press(Play.key(Canvas.LEFT));
        Play.pause(500);
        assertEquals(10, PlayerController.posX);
    }

    @Test
    public void thrustGravityAndJumpRules() {
        Play.newGame();
        Play.stop();
        // thrust doubles below 1 px/tick, halves above 2 px/tick; fuel pays the same; gravity 6144
        int[][] bands = {{0, 16384}, {70000, 8192}, {140000, 4096}};
        for (int[] band : bands) {
            PlayerController.velocity = band[0];
            PlayerController.altitude = 60 << 16;
            PlayerController.fuel = 100000;
            // Sets the game action UP in pressedKey directly, which bypasses the canvas.
            Game.pressedKey = Canvas.UP;
            PlayerController.update();
            assertEquals(band[0] + band[1] - 6144, PlayerController.velocity);
            assertEquals(100000 - band[1], PlayerController.fuel);
        }
        // no thrust without fuel; gravity stops at -98304
        PlayerController.fuel = PlayerController.STEP_SIZE;
        // UP is still set, but fuel of only STEP_SIZE gives no thrust, and a velocity already at
        // -98304 (1.5 px/tick downward) stays there under gravity.
        PlayerController.velocity = -98304;
        PlayerController.update();
        assertEquals(-98304, PlayerController.velocity);
        Game.pressedKey = -1;
        // a sideways step that would pass an edge is dropped
        int[][] jumps = {{5, Canvas.LEFT, 1}, {102, Canvas.RIGHT, 107}};
        for (int[] jump : jumps) {
            PlayerController.posX = jump[0];
            Game.pressedKey = jump[1];
            PlayerController.update();
            Game.pressedKey = -1;
            // Ten ticks with the altitude pinned let the sideways move finish before posX is read.
            for (int i = 0; i < 10; i++) {
                PlayerController.altitude = 60 << 16;
                PlayerController.update();
            }
            assertEquals(jump[2], PlayerController.posX);
        }
    }

    @Test
    public void theLevelScrollsFasterHigher() {
        Play.newGame();
        Play.stop();
        // Each pair is an altitude in pixels and the scroll in one update, in quarter pixels: at
        // altitude 10 startX grows by 9 << 14 (2.25 px), at 130 by 2 << 14 (0.5 px).
        int[][] speeds = {{10, 9}, {130, 2}};
        for (int[] speed : speeds) {
            PlayerController.altitude = speed[0] << 16;
            PlayerController.velocity = 0;
            int startX = LevelScreen.startX;
            LevelScreen.update();
            assertEquals(speed[1] << 14, LevelScreen.startX - startX);
        }
    }

    /** Steps the game with the player held over the object until the effect shows. */
    private static void touch(int index, Play.Condition effect) {
        // Limits the object range to this single slot, then each tick moves the view so that the
        // object sits 40 px from the left, and sets the player over the middle of its box, 18 px
        // above its top, with velocity and cooldown cleared.
        Entity entity = LevelScreen.entities[index];
        LevelScreen.eStart = LevelScreen.eEnd = index;
        for (int tick = 0; tick < 60 && !effect.holds(); tick++) {
            LevelScreen.startX = (entity.x - 40) << 16;
            Game.cameraX = entity.x - 40;
            Rect box = entity.getBounds();
            // A bomb is aimed at through a 4 by 4 box at its target point instead of its own
            // bounds.
            if (entity instanceof Bomb) {
                Bomb bomb = (Bomb) entity;
                box = new Rect(bomb.targetX, bomb.targetY, bomb.targetX + 4, bomb.targetY + 4);
            }
            PlayerController.posX = (box.left + box.right) / 2 - Game.cameraX - 10;
            PlayerController.altitude = Math.max(0, box.top - 18) << 16;
            PlayerController.velocity = 0;
            PlayerController.cooldown = 0;
            LevelScreen.update();
        }
        // Gives up after 60 ticks, and the failure message names the object's class.
        assertTrue(entity.getClass().getName(), effect.holds());
    }

    /**
     * Ends the fall that a hit started, so the next touch can show its own hit.
     */
    private static void hoverOff() {
        PlayerController.hovering = false;
    }

    @Test
    public void eachObjectDoesWhatItsClassSays() {
        Play.newGame();
        Play.stop();
        // Keeps the array, so that a removed object can be checked as a null slot.
        Entity[] level = LevelScreen.entities;
        // coin
        touch(0, () -> PlayerController.score == 100 && LevelScreen.collected == 1);
        // A coin must give 100 points, count once as collected and leave its slot empty.
        assertNull(level[0]);
        // fuel, capped at the maximum
        PlayerController.fuel = 1000;
        // Fuel adds 819200, which is 12.5 pixels' worth; object 14 taken near the maximum must
        // stop at MAX_ENERGY.
        touch(1, () -> PlayerController.fuel == 1000 + 819200);
        PlayerController.fuel = PlayerController.MAX_ENERGY - 1000;
        touch(14, () -> PlayerController.fuel == PlayerController.MAX_ENERGY);
        // heart, up to 3 lives
        PlayerController.lives = 2;
        // A heart raises lives from 2 to 3; a heart taken at 3 lives still reports a collision but
        // leaves lives at 3.
        touch(2, () -> PlayerController.lives == 3);
        assertTrue(new Heart().onCollide());
        assertEquals(3, PlayerController.lives);
        // star, arrow, fish, stone and lightning knock the player into a fall
        touch(3, () -> PlayerController.hovering);
        hoverOff();
        // Objects 3, 7, 9 and 8 must each start a fall; hovering is cleared between them so that
        // each touch proves its own hit.
        touch(7, () -> PlayerController.hovering);
        hoverOff();
        touch(9, () -> PlayerController.hovering);
        hoverOff();
        touch(8, () -> PlayerController.hovering);
        hoverOff();
        // the boss cloud pushes down until its lightning shows
        touch(11, () -> PlayerController.velocity < -6144);
        // The first touch of object 11 waits for a push stronger than gravity alone, -6144; the
        // second waits for a hit that starts a fall.
        touch(11, () -> PlayerController.hovering);
        hoverOff();
        // wind pushes down, rain pushes, a tornado pushes sideways
        touch(5, () -> PlayerController.velocity == -6144 - 24576);
        // Object 5 must add -24576 on top of gravity in one tick, and the Balloon in slot 6 must
        // move the player more than one pixel below a start set from its y + 12.
        touch(6, () -> PlayerController.altitude > ((((Balloon) level[6]).y + 12 - 18) << 16) + 65536);
        // Object 10 passes once posX differs from the value touch sets for a box centre of x + 7.
        touch(10, () -> PlayerController.posX != (level[10].x + 7) - Game.cameraX - 10);
    }

    @Test
    public void aParkedArrowDoesNothing() {
        Play.newGame();
        Play.stop();
        Arrow arrow = (Arrow) LevelScreen.entities[7];
        // With the view 110 px behind the arrow, the arrow stays waiting: update returns false,
        // and a collision then reports no hit and starts no fall.
        Game.cameraX = arrow.x - 110;
        assertFalse(arrow.update());
        assertTrue(arrow.waiting);
        PlayerController.cooldown = 0;
        assertFalse(arrow.onCollide());
        assertFalse(PlayerController.hovering);
    }

    @Test
    public void waterRespawnsWithFuelToppedUp() {
        Play.newGame();
        Play.stop();
        // Each pair is the fuel before the fall into the water and after it: 100 is raised to
        // three fifths of MAX_ENERGY, and a full tank stays full.
        int[][] fuels = {{100, PlayerController.MAX_ENERGY * 3 / 5}, {PlayerController.MAX_ENERGY, PlayerController.MAX_ENERGY}};
        for (int[] fuel : fuels) {
            PlayerController.lives = 2;
            PlayerController.fuel = fuel[0];
            // Altitude 137 is in the water; one update must cost a life and put the player back at
            // altitude 10.
            PlayerController.altitude = 137 << 16;
            PlayerController.update();
            assertEquals(1, PlayerController.lives);
            assertEquals(10 << 16, PlayerController.altitude);
            assertEquals(fuel[1], PlayerController.fuel);
        }
    }

    @Test
    public void waterCostsLivesThenTheGameEndsInTheHallOfFame() {
        Play.newGame();
        // The last life and a score of 500; when the water takes the life, the game stays in play
        // state while the name box is open.
        PlayerController.lives = 1;
        PlayerController.score = 500;
        PlayerController.altitude = 130 << 16;
        Play.waitFor(() -> PlayerController.lives == 0, 3000);
        assertEquals(Game.STATE_GAME, Game.screenState);
        PlayerController.altitude = 130 << 16;
        Play.enterName("Ann");
        Play.waitFor(() -> Game.screenState == Game.STATE_HALL_OF_FAME, 3000);
        assertEquals("Ann", HighScores.names[0]);
        assertEquals(500, HighScores.scores[0]);
        // The hall of fame must open scrolled to the top.
        assertEquals(0, Game.scoreScroll);
    }

    @Test
    public void fireDuringPlayPauses() {
        Play.newGame();
        // FIRE in play opens the pause menu: item 1 is Options, item 2 is Help, item 3 is Quit,
        // and FIRE on the top item resumes.
        Play.press(Play.key(Canvas.FIRE));
        assertEquals(Game.STATE_CONTINUE_MENU, Game.screenState);
        assertEquals(Game.pauseMenuItems, Game.currentMenuItems);
        // options from the pause menu leave the difficulty alone
        Play.choose(1);
        // Item 3 in Options cycles the difficulty from the main menu, but here it must leave it at
        // 1.
        Play.choose(3);
        assertEquals(1, Game.difficulty);
        Play.press(SplashCanvas.KEY_SOFT_RIGHT);
        assertEquals(Game.STATE_CONTINUE_MENU, Game.screenState);
        // Back in the pause menu the cursor starts from the top again, so choose(2) reaches Help.
        Play.choose(2);
        assertEquals(Game.STATE_HELP, Game.screenState);
        Play.press(SplashCanvas.KEY_SOFT_RIGHT);
        assertEquals(Game.STATE_CONTINUE_MENU, Game.screenState);
        Play.press(Play.key(Canvas.FIRE));
        assertEquals(Game.STATE_GAME, Game.screenState);
        Play.press(Play.key(Canvas.FIRE));
        Play.choose(3);
        assertEquals(Game.STATE_MAIN_MENU, Game.screenState);
        assertEquals(Game.mainMenuItems, Game.currentMenuItems);
    }

    @Test
    public void soundAndVibrationGoToTheDeviceWhenSwitchedOn() {
        // Toggles Options items 0 and 1, sound and vibration, which the first half expects to be
        // on.
        Play.mainMenu();
        Play.choose(2);
        Play.press(Play.key(Canvas.FIRE));
        Play.choose(1);
        Play.press(SplashCanvas.KEY_SOFT_RIGHT);
        // The device's sound and vibration requests show up in standard output, so the test reads
        // them from there.
        ByteArrayOutputStream out = Play.captureOutput();
        Play.newGame();
        // Dropping into the water must produce both a vibration and a sound line.
        PlayerController.altitude = 130 << 16;
        Play.waitFor(() -> out.toString().contains("Vibra: 90% for 100 ms"), 3000);
        assertTrue(out.toString().contains("Sound: 30 bytes, 1 time(s)"));

        // The same two toggles switch both off again, so the next loss of a life must print
        // neither line.
        Play.mainMenu();
        Play.choose(2);
        Play.press(Play.key(Canvas.FIRE));
        Play.choose(1);
        Play.press(SplashCanvas.KEY_SOFT_RIGHT);
        out.reset();
        Play.newGame();
        PlayerController.altitude = 130 << 16;
        Play.waitFor(() -> PlayerController.lives == 2, 3000);
        assertFalse(out.toString().contains("Sound"));
        assertFalse(out.toString().contains("Vibra"));
    }
}
