/*
 * Saving across launches, with the record store kept in files under a fresh temporary user.home so
 * no earlier save counts. A game at level 4 with 9 lives and 654 points is left with #, then EXIT,
 * two UPs from GAME, ends the MIDlet. The second launch continues that game with level, lives,
 * score and level length restored, and by the third launch the save is gone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SaveTest extends GameTest {

    @Test
    public void exitSavesAndTheNextLaunchOffersItOnce() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("ambulance").toString());
        launch("--rms", "file");
        startGame();
        goToLevel(4);
        set("lives", new Integer(9));
        set("score", new Integer(654));
        key(Canvas.KEY_POUND);
        press(UP);
        press(UP);
        press(FIRE);
        MIDlet first = (MIDlet) MIDletBridge.getCurrentMIDlet();
        waitFor("the MIDlet to end", 5, () -> MIDletBridge.getCurrentMIDlet() != first);

        launch("--rms", "file");
        assertTrue(offered(CONTINUE));
        press(UP);
        press(FIRE);
        waitFor("the game", 2, () -> state() == GAME);
        assertEquals(4, number("level"));
        assertEquals(9, number("lives"));
        assertEquals(654, number("score"));
        assertEquals("level 4's length", 65, number("levelLength"));
        // 9 lives is more than a new game's 8, so the lives bar has to grow to hold what was
        // restored.
        assertTrue("the lives bar holds the lives", number("maxLives") >= number("lives"));
        key(Canvas.KEY_POUND);

        launch("--rms", "file");
        assertFalse(offered(CONTINUE));
    }
}
