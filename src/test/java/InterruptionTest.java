/*
 * Checks what happens when another screen takes the display during a game: the game suspends,
 * stops its music, shows an exit prompt and saves three records. Each of the three rounds of
 * interrupt ends with a different answer: star resumes the game and empties the save, a
 * bottom-left touch (No) closes the prompt and leaves no save, and a bottom-right touch (Yes) ends
 * the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class InterruptionTest extends GameTest {

    /**
     * Reads the game's store through the game's own RecordStore and closes it again, so every
     * count comes from a fresh open.
     */
    static int savedRecords() {
        RecordStore store = new RecordStore();
        store.open("AmbulanceGame");
        int size = store.read().size();
        store.close();
        return size;
    }

    /** Another screen takes the display, as a call does, then gives it back. */
    static void interrupt() throws Exception {
        Display display = Display.getDisplay((MIDlet) MIDletBridge.getCurrentMIDlet());
        display.setCurrent(new Form("call"));
        waitFor("the exit prompt", 2, () -> flag("exitPrompt"));
        display.setCurrent(canvas);
        assertTrue(flag("suspended"));
        assertEquals(Player.PREFETCHED, music().getState());
        assertEquals(3, savedRecords());
    }

    @Test
    public void hiddenGameSuspendsAndSavesThenNoResumesAndYesExits() throws Exception {
        launch();
        startGame();
        interrupt();
        key(Canvas.KEY_STAR);
        assertFalse(flag("suspended"));
        assertEquals(Player.STARTED, music().getState());
        assertEquals(0, savedRecords());

        interrupt();
        touch(20, 610);
        assertFalse(flag("exitPrompt"));
        assertEquals(0, savedRecords());

        interrupt();
        MIDlet midlet = (MIDlet) MIDletBridge.getCurrentMIDlet();
        touch(330, 610);
        waitFor("the MIDlet to end", 2, () -> MIDletBridge.getCurrentMIDlet() != midlet);
        // After Yes the save is kept rather than discarded, so at least the three records remain.
        assertTrue(savedRecords() >= 3);
    }
}
