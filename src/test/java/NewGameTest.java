/*
 * From the first menu, FIRE starts a game at level 1 with 8 lives and 800 points; the start pop-up
 * holds the brake, then the road scrolls and each tile passed takes one point off the score.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest extends GameTest {

    @Test
    public void startGivesLevelOneThenTheRoadScrolls() throws Exception {
        launch();
        press(FIRE);
        assertEquals(GAME, state());
        assertEquals(1, number("level"));
        assertEquals(8, number("lives"));
        assertEquals(800, number("score"));
        waitFor("the pop-up brake", 2, () -> flag("brake"));
        clearTraffic();
        waitFor("the brake released", 6, () -> !flag("brake") && number("scrollSpeed") > 0);
        waitFor("a tile scrolled past", 5, () -> number("distance") > 0);
        // After 3 tiles, for example, the score is 797.
        waitFor("0.01 off the score a tile", 1, () -> number("score") == 800 - number("distance"));
    }
}
