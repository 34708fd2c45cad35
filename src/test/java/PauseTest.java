/*
 * Pause and resume checks, each on a new game from InGame's setup. assertPausedThenResumed runs
 * the pausing action twice: the first stops the music and the road, checked by the top background
 * tile staying put for 200 ms, and the second starts both again. The other tests check that a held
 * brake, the start pop-up and a trip to the menu keep lives and progress across a pause, and that
 * the music plays in the game and stops at the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class PauseTest extends GameTest.InGame {

    /** The road stands still and the music is off, then the same key or button restarts both. */
    static void assertPausedThenResumed(Runnable pause) throws Exception {
        pause.run();
        assertTrue(flag("gamePaused"));
        assertEquals(Player.PREFETCHED, music().getState());
        int y = sprite("topBackground").getY();
        Thread.sleep(200);
        assertEquals(y, sprite("topBackground").getY());
        pause.run();
        assertEquals(Player.STARTED, music().getState());
        waitFor("the road to scroll", 1, () -> sprite("topBackground").getY() != y);
    }

    @Test
    public void starKeyOrPauseButtonPausesAndResumes() throws Exception {
        assertPausedThenResumed(() -> key(Canvas.KEY_STAR));
        assertPausedThenResumed(() -> touch(20, 610));
    }

    @Test
    public void aBrakeHeldWhilePausedCostsNoLives() throws Exception {
        int lives = number("lives");
        canvas.keyPressed(canvas.getKeyCode(DOWN));
        key(Canvas.KEY_STAR);
        // DOWN stays held through 2.5 s of pause and must cost no life; it is released only after
        // the game resumes.
        Thread.sleep(2500);
        assertEquals(lives, number("lives"));
        key(Canvas.KEY_STAR);
        canvas.keyReleased(canvas.getKeyCode(DOWN));
    }

    @Test
    public void pausedDuringTheStartPopUpTheGameResumesAndThePopUpEnds() throws Exception {
        // # first leaves the game that InGame started, so START here opens a fresh game with its
        // start pop-up.
        key(Canvas.KEY_POUND);
        select(GAME);
        press(FIRE);
        waitFor("the pop-up brake", 2, () -> flag("brake"));
        clearTraffic();
        key(Canvas.KEY_STAR);
        Thread.sleep(500);
        key(Canvas.KEY_STAR);
        waitFor("the pop-up to end and the road to scroll", 6, () -> !flag("brake") && number("scrollSpeed") > 0);
    }

    @Test
    public void menuThenContinueResumesTheSameGame() throws Exception {
        goToLevel(3);
        set("score", new Integer(700));
        // The bottom-right touch in a game goes to the menu and keeps the game for CONTINUE, which
        // is one UP from GAME.
        touch(330, 610);
        assertEquals(MENU, state());
        assertTrue(offered(CONTINUE));
        int distance = number("distance");
        press(UP);
        press(FIRE);
        waitFor("the game", 2, () -> state() == GAME);
        assertEquals(3, number("level"));
        assertEquals(700, number("score"));
        assertEquals(distance, number("distance"));
        // The road scrolling on from the same distance shows that the game goes on rather than
        // restarting.
        waitFor("the road to scroll", 3, () -> number("distance") > distance);
    }

    @Test
    public void musicLoopsDuringTheGameAndStopsAtTheMenu() throws Exception {
        // After 3 s of play the music still plays, and # to the menu leaves it PREFETCHED: stopped
        // but ready.
        Thread.sleep(3000);
        assertEquals(Player.STARTED, music().getState());
        key(Canvas.KEY_POUND);
        assertEquals(Player.PREFETCHED, music().getState());
    }
}
