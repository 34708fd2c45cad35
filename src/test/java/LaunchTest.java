/*
 * Launches from nothing and checks the first menu: launch returns only at the menu, at least 3.5 s
 * later after logo and splash, with START selected and no CONTINUE.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchTest extends GameTest {

    @Test
    public void logoThenSplashThenMenuWithStartSelected() throws Exception {
        long start = System.currentTimeMillis();
        launch();
        assertTrue("logo and splash take 2 s each", System.currentTimeMillis() - start >= 3500);
        assertFalse("CONTINUE offered without a saved game", offered(CONTINUE));
        assertEquals(GAME, number("menuSelection"));
    }
}
