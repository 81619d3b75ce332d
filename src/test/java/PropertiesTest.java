/*
 * Starts the game with a properties JAD; because Play.start acts only once per JVM, the JAD takes
 * effect only if no earlier test in the same JVM started the game. The test expects the provider
 * screen to have shown, useProvider to be cleared, and the first menu label to come from the
 * properties.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class PropertiesTest {

    @Test
    public void theProviderScreenComesFirstAndTextsComeFromProperties() throws Exception {
        Play.start("--propertiesjad", new File(PropertiesTest.class.getResource("/properties.jad").toURI()).getPath());
        assertTrue(SplashCanvas.providerShown);
        assertFalse(SplashCanvas.useProvider);
        assertEquals("Begin", Game.mainMenuItems[0]);
        assertEquals("Continue", Game.mainMenuItems[1]);
        assertEquals(Game.STATE_MAIN_MENU, Game.screenState);
    }
}
