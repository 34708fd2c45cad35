/*
 * Level changes, each from a new game: finishing a level, finishing the last one, and losing the
 * last life. assertNewGame holds a fresh game's values: level 1, 8 lives and a score of 800.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class LevelTest extends GameTest.InGame {

    static void assertNewGame() throws Exception {
        assertEquals(1, number("level"));
        assertEquals(8, number("lives"));
        assertEquals(800, number("score"));
    }

    @Test
    public void leavingLevelOneBringsLevelTwo() throws Exception {
        set("lives", new Integer(3));
        // Lives are cut to 3 first, so the 8 found afterwards shows that the new level refills
        // them.
        finishLevel();
        assertEquals(8, number("lives"));
        assertEquals(7, ((Vector) field("hurdles")).size());
        assertTrue("rain on level 2", field("rainA") != null);
        waitFor("the level-up banner", 3, () -> sprite("levelUpBanner").isVisible());
        // A distance below 2, rather than 0, allows for a tile that scrolls past before the check
        // runs.
        waitFor("the new level's length", 3, () -> number("levelLength") == 45 && number("distance") < 2);
    }

    @Test
    public void finishingLevelTenBringsTheHospitalThenTheMenu() throws Exception {
        goToLevel(10);
        clearTraffic();
        finishLevel();
        Sprite hospital = sprite("hospital");
        int start = hospital.getY();
        waitFor("the hospital to scroll in", 5, () -> hospital.getY() > start);
        waitFor("the menu", 8, () -> state() == MENU);
        // After the last level CONTINUE is not offered, so the won game is not kept.
        assertFalse(offered(CONTINUE));
        startGame();
        assertNewGame();
    }

    @Test
    public void losingTheLastLifeEndsTheGame() throws Exception {
        goToLevel(3);
        set("score", new Integer(500));
        set("lives", new Integer(1));
        onPlayer((Sprite) ((Vector) field("cars")).elementAt(0));
        waitFor("the menu", 5, () -> state() == MENU);
        assertEquals(GAME, number("menuSelection"));
        // At game over the menu has GAME selected, and the bottom-right touch starts a new game
        // from it.
        touch(330, 610);
        assertEquals(GAME, state());
        assertNewGame();
    }
}
