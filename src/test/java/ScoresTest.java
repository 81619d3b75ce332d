/*
 * Tests the ten-place high score table: scrolling in the hall of fame, the ordering, name box and
 * persistence of addScore, and upload to a local HTTP server reached through the JVM's HTTP proxy
 * settings. table fills the names and scores directly. add runs addScore on a thread of its own
 * because addScore waits for the name box, which the test thread answers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ScoresTest {

    @BeforeClass
    public static void startGame() {
        Play.start();
    }

    private static void table(String... names) {
        for (int i = 0; i < 10; i++) {
            // The given names get scores 100 apart, ending at 100 for the last one, so two names
            // get 200 and 100; the other places get the name zQ and 0.
            HighScores.names[i] = i < names.length ? names[i] : "zQ";
            HighScores.scores[i] = i < names.length ? 100 * (names.length - i) : 0;
        }
    }

    /** addScore as the game calls it, on a thread of its own, answering the name box if it opens. */
    private static int add(final int score, String name) throws InterruptedException {
        // -2 is left in place if addScore has not returned within the 5 s join.
        final int[] place = {-2};
        Thread game = new Thread(() -> place[0] = HighScores.addScore(score));
        game.start();
        if (name != null) {
            Play.enterName(name);
        }
        game.join(5000);
        return place[0];
    }

    @Test
    public void theHallOfFameScrollsItsTenPlaces() {
        table("Ann", "Bob");
        Play.mainMenu();
        Play.choose(3);
        assertEquals(Game.STATE_HALL_OF_FAME, Game.screenState);
        assertTrue(Game.scoresPerView > 0 && Game.scoresPerView < 10);
        // Twelve DOWN presses run past the end, and the scroll stops at 10 - scoresPerView so that
        // the last view ends at place 10; UP then steps back one.
        for (int i = 0; i < 12; i++) {
            Play.press(Play.key(Canvas.DOWN));
        }
        assertEquals(10 - Game.scoresPerView, Game.scoreScroll);
        Play.press(Play.key(Canvas.UP));
        assertEquals(9 - Game.scoresPerView, Game.scoreScroll);
        Play.press(Play.key(Canvas.FIRE));
        assertEquals(Game.STATE_MAIN_MENU, Game.screenState);
    }

    @Test
    public void addScoreKeepsTheTableInOrderAndSurvivesARestart() throws InterruptedException {
        // Ten names with scores from 1000 down to 100.
        table("a", "b", "c", "d", "e", "f", "g", "h", "i", "j");
        // a tie with the last place does not enter
        assertEquals(-1, add(100, null));
        // a new score goes before the first lower one; the last place drops
        assertEquals(6, add(500, "zQ"));
        // The new 500 lands at index 6, after f's equal 500, and j's 100 drops off the end.
        assertArrayEquals(new int[] {1000, 900, 800, 700, 600, 500, 500, 400, 300, 200}, HighScores.scores);
        assertEquals("f", HighScores.names[5]);
        // The entered name reads back with a trailing space.
        assertEquals("zQ ", HighScores.names[6]);
        assertEquals("i", HighScores.names[9]);
        // what a restart reads back
        String[] names = HighScores.names.clone();
        table();
        HighScores.load();
        assertArrayEquals(names, HighScores.names);
        assertEquals(200, HighScores.scores[9]);
    }

    /**
     * Opens the hall of fame, asks for an upload with the left soft key, confirms it with the same
     * key, and waits until the upload screen's transfer has finished.
     */
    private static void upload() {
        Play.mainMenu();
        Play.choose(3);
        Play.press(SplashCanvas.KEY_SOFT_LEFT);
        assertEquals(Game.STATE_CONFIRM_TEXT, Game.screenState);
        assertTrue(Game.helpText.startsWith("Upload your scores?"));
        Play.press(SplashCanvas.KEY_SOFT_LEFT);
        Play.waitFor(() -> Game.screenState == Game.STATE_UPLOAD && !Game.uploading, 5000);
    }

    @Test
    public void uploadSendsTheTableToTheScoreServer() throws Exception {
        // A free port is found by binding port 0 and then closing it; pointing the HTTP proxy at
        // that port sends the game's request to UploadServer there.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        HttpServer server = UploadServer.start(port);
        // A repeated name, a name with a space and an ampersand, and five entries in all; the text
        // sent is read from standard output.
        table("A", "A", "B b&", "C", "D");
        ByteArrayOutputStream out = Play.captureOutput();
        upload();
        server.stop(0);
        assertTrue(Game.uploadSucceeded);
        // each name once, at most three
        String sent = out.toString();
        assertTrue(sent, sent.contains("A 500\nB b& 300\nC 200\n"));
        assertFalse(sent.contains("A 400") || sent.contains("D 100"));
        // FIRE leaves the upload result for the main menu.
        Play.press(Play.key(Canvas.FIRE));
        assertEquals(Game.STATE_MAIN_MENU, Game.screenState);

        // with no server the upload fails
        upload();
        assertFalse(Game.uploadSucceeded);

        // the right soft key cancels
        Play.mainMenu();
        Play.choose(3);
        Play.press(SplashCanvas.KEY_SOFT_LEFT);
        Play.press(SplashCanvas.KEY_SOFT_RIGHT);
        assertEquals(Game.STATE_MAIN_MENU, Game.screenState);
    }

    @Test
    public void noUploadWithoutAScore() {
        // With an empty table, the left soft key in the hall of fame asks nothing and returns to
        // the main menu.
        table();
        Play.mainMenu();
        Play.choose(3);
        Play.press(SplashCanvas.KEY_SOFT_LEFT);
        assertEquals(Game.STATE_MAIN_MENU, Game.screenState);
    }
}
