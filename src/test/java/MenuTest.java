/*
 * Menu checks on one launch that all tests share, so each test starts from wherever the last one
 * left the menu, and select steps down with DOWN until it reaches an item. EXIT is the last item,
 * so UP from the first item wraps to it and DOWN from it wraps back. A touch near the top edge
 * steps the selection up and one near the bottom steps it down, like UP and DOWN.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VolumeControl;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest extends GameTest {

    static final int EXIT = 6;

    @BeforeClass
    public static void start() throws Exception {
        launch();
    }

    static int selection() throws Exception {
        return number("menuSelection");
    }

    @Test
    public void selectionWrapsByKeysAndTouchWithAndWithoutAGameToContinue() throws Exception {
        select(GAME);
        assertWrapsAround(GAME);
        // After a game is started and left with #, CONTINUE is offered and becomes the first item,
        // one UP from GAME.
        startGame();
        key(Canvas.KEY_POUND);
        assertTrue(offered(CONTINUE));
        press(UP);
        assertWrapsAround(CONTINUE);
    }

    /** From the first item, up wraps to EXIT and down back to the first, by keys and by touch. */
    static void assertWrapsAround(int first) throws Exception {
        press(UP);
        assertEquals(EXIT, selection());
        press(DOWN);
        assertEquals(first, selection());
        assertHighlighted(first);
        touch(180, 20);
        assertEquals(EXIT, selection());
        touch(180, 610);
        assertEquals(first, selection());
    }

    /** The drawn menu shows the item's highlighted image on the item's own row. */
    static void assertHighlighted(int item) throws Exception {
        Image screen = Image.createImage(360, 640);
        canvas.paint(screen.getGraphics());
        int[] shown = new int[1], highlighted = new int[1];
        // Samples the screen at x 300, at y menuY plus one menuSpacing for each item above plus
        // 75, and compares it with pixel (100, 30) of the item's highlighted image, named by the
        // item number plus 5: for GAME (2) that is /menu/img7.png.
        screen.getRGB(shown, 0, 1, 300, number("menuY") + number("menuSpacing") * (item - 1) + 75, 1, 1);
        Image.createImage("/menu/img" + (item + 5) + ".png").getRGB(highlighted, 0, 1, 100, 30, 1, 1);
        assertEquals(highlighted[0], shown[0]);
    }

    @Test
    public void volumeStepsReachBothPlayersAndZeroTurnsSoundOff() throws Exception {
        select(OPTION);
        press(FIRE);
        assertEquals(OPTION, state());
        VolumeControl music = (VolumeControl) field("musicVolume");
        VolumeControl siren = (VolumeControl) field("sirenVolume");
        // Each LEFT lowers both players by 20, from 80 after the first press down to 0, where
        // sound is switched off.
        for (int volume = 4; volume >= 0; volume--) {
            press(LEFT);
            assertEquals(volume * 20, music.getLevel());
            assertEquals(volume * 20, siren.getLevel());
        }
        assertFalse(flag("soundEnabled"));
        // LEFT at 0 keeps the volume at 0, and one RIGHT switches sound back on at level 20.
        press(LEFT);
        assertEquals(0, number("volume"));
        press(RIGHT);
        assertTrue(flag("soundEnabled"));
        assertEquals(20, music.getLevel());
        // In options a right-half touch raises the volume by one step and a left-half touch lowers
        // it, as RIGHT and LEFT do.
        touch(300, 300);
        assertEquals(40, siren.getLevel());
        touch(20, 300);
        assertEquals(20, music.getLevel());
        key(Canvas.KEY_POUND);
        assertEquals(MENU, state());
        // FIRE reopens a screen from the menu, and the bottom-right touch returns from it, as #
        // does.
        press(FIRE);
        touch(330, 610);
        assertEquals(MENU, state());
    }

    @Test
    public void helpAndAboutReturnToTheMenu() throws Exception {
        // HELP goes back with 5 and ABOUT with #; on the menu, 5 opens the selected item as FIRE
        // does.
        int[] screens = {HELP, ABOUT};
        int[] backKeys = {Canvas.KEY_NUM5, Canvas.KEY_POUND};
        for (int i = 0; i < screens.length; i++) {
            select(screens[i]);
            press(FIRE);
            assertEquals(screens[i], state());
            key(backKeys[i]);
            assertEquals(MENU, state());
            key(Canvas.KEY_NUM5);
            assertEquals(screens[i], state());
            touch(330, 610);
            assertEquals(MENU, state());
        }
    }
}
