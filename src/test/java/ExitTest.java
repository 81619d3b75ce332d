/*
 * Starts the game and presses the right soft key, then checks half a second later that the
 * emulator's current MIDlet is no longer the game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitEndsTheGame() {
        Play.start();
        assertEquals(Game.midlet, MIDletBridge.getCurrentMIDlet());
        Play.press(SplashCanvas.KEY_SOFT_RIGHT);
        Play.pause(500);
        assertNotSame(Game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
