import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts EMidlet on MicroEmulator's headless 360x640 device and drives the game as a player does:
 * keys and touches on the canvas. Fields are read to check results, and set only to move the game
 * to where a job starts.
 */
abstract class GameTest {

    /**
     * Values of state and menuSelection. CONTINUE to ABOUT are menu rows from the top; MENU is
     * only a state.
     */
    static final int CONTINUE = 1, GAME = 2, OPTION = 3, HELP = 4, ABOUT = 5, MENU = 9;
    static final int FIRE = Canvas.FIRE, UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT;

    /**
     * One canvas per launch, shared by every test of a class; launch replaces it.
     */
    static AmbulanceGameCanvas canvas;

    /** For tests that each play a new game, all in one launch. */
    abstract static class InGame extends GameTest {

        @BeforeClass
        public static void start() throws Exception {
            launch();
        }

        @Before
        public void play() throws Exception {
            newGame();
        }
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** Starts the MIDlet and waits for the menu. With "--rms", "file" saves go under user.home. */
    static void launch(String... extra) throws Exception {
        // With the system class loader, the emulator's canvas is the same AmbulanceGameCanvas
        // class that this code casts to and reflects on.
        String[] args = {"--usesystemclassloader", "--resizableDevice", "360", "640"};
        String[] all = new String[args.length + extra.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(extra, 0, all, args.length, extra.length);
        // The MIDlet class name goes last, after any extra options.
        all[all.length - 1] = "EMidlet";
        Headless.main(all);
        // The canvas shows first; the menu comes only after logo and splash, hence the 10 s waits.
        waitFor("the canvas", 10, () -> current() instanceof AmbulanceGameCanvas);
        canvas = (AmbulanceGameCanvas) current();
        waitFor("the menu", 10, () -> state() == MENU);
    }

    static Object current() {
        MIDlet midlet = (MIDlet) MIDletBridge.getCurrentMIDlet();
        // Null before a MIDlet runs and between launches.
        return midlet == null ? null : Display.getDisplay(midlet).getCurrent();
    }

    static void waitFor(String what, double seconds, Check check) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!check.holds()) {
            // The check runs before the deadline, so a condition already true passes even with no
            // time left. It polls every 10 ms.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    static Object field(String name) throws Exception {
        Field field = AmbulanceGameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    static int number(String name) throws Exception {
        return ((Integer) field(name)).intValue();
    }

    static boolean flag(String name) throws Exception {
        return ((Boolean) field(name)).booleanValue();
    }

    static Sprite sprite(String name) throws Exception {
        return (Sprite) field(name);
    }

    static void set(String name, Object value) throws Exception {
        Field field = AmbulanceGameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(canvas, value);
    }

    static int state() throws Exception {
        return number("state");
    }

    static void press(int gameAction) {
        key(canvas.getKeyCode(gameAction));
    }

    static void key(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    static void touch(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    static boolean offered(int item) throws Exception {
        // Only CONTINUE is conditional: offered while a game is suspended or a save was read.
        return item != CONTINUE || flag("suspended") || ((java.util.Vector) field("savedData")).size() > 0;
    }

    static Player music() throws Exception {
        return (Player) field("musicPlayer");
    }

    static void select(int item) throws Exception {
        // The item must be on the menu, or this loop never ends; CONTINUE without a game to
        // continue is not.
        while (number("menuSelection") != item) {
            press(DOWN);
        }
    }

    /** START from the menu; waits until the pop-up has released the brake and the road moves. */
    static void startGame() throws Exception {
        select(GAME);
        press(FIRE);
        waitFor("the game", 2, () -> state() == GAME);
        // Up to 8 s, because the start pop-up holds the brake first.
        waitFor("the road to scroll", 8, () -> number("scrollSpeed") > 0);
    }

    /** A new game from wherever the last test left off: # back to the menu if needed, then START. */
    static void newGame() throws Exception {
        if (state() == GAME) {
            // # takes a running game to the menu; from anywhere else the menu is already shown.
            key(Canvas.KEY_POUND);
        }
        waitFor("the menu", 2, () -> state() == MENU);
        startGame();
        // So that only cars a test places can meet the player.
        clearTraffic();
    }

    /** Builds a level the way the game does: its number, then setupLevel. */
    static void goToLevel(int level) throws Exception {
        set("level", new Integer(level));
        // setupLevel is private; it builds from the level just set.
        java.lang.reflect.Method setupLevel = AmbulanceGameCanvas.class.getDeclaredMethod("setupLevel");
        setupLevel.setAccessible(true);
        setupLevel.invoke(canvas);
    }

    /** Puts a sprite on the player's car, so that they overlap from the next frame on. */
    static void onPlayer(Sprite sprite) throws Exception {
        sprite.setPosition(sprite("playerCar").getX(), sprite("playerCar").getY() + 10);
    }

    /** Moves every traffic car far above the screen, so that only what a test places meets the car. */
    static void clearTraffic() throws Exception {
        java.util.Vector cars = (java.util.Vector) field("cars");
        for (int i = 0; i < cars.size(); i++) {
            ((Sprite) cars.elementAt(i)).setPosition(0, -100000 * (i + 1));
        }
    }

    /** Finishes the level: the last tile while the top tile is the lower one, then waits for the next. */
    static void finishLevel() throws Exception {
        int level = number("level");
        waitFor("the top tile to be the lower one", 5, () -> sprite("topBackground").getY() > sprite("bottomBackground").getY()
                && sprite("topBackground").getY() < 400);
        set("distance", new Integer(number("levelLength") - 1));
        waitFor("the next level", 10, () -> number("level") == level + 1);
        // the new level's sprites and lives are set just after its number
        Thread.sleep(300);
    }
}
