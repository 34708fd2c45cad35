/*
 * Drives one launched game by keys and touches to check lane steering, speeding up and braking.
 * assertLane compares both the lane index and the player car's x with the canvas's laneX table, so
 * a lane that changes without moving the car fails.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DriveTest extends GameTest {

    static void assertLane(int lane) throws Exception {
        assertEquals(lane, number("laneIndex"));
        assertEquals(canvas.laneX[lane], sprite("playerCar").getX());
    }

    @Test
    public void lanesClampAndBrakingTooLongCostsALife() throws Exception {
        launch();
        startGame();
        clearTraffic();
        // Holding LEFT turns the wheel to frame 0 and releasing it centres it at frame 1; the car
        // is already in lane 0, so the next LEFT leaves it there.
        canvas.keyPressed(canvas.getKeyCode(LEFT));
        assertEquals("wheel turned left", 0, sprite("steeringWheel").getFrame());
        canvas.keyReleased(canvas.getKeyCode(LEFT));
        assertEquals("wheel centred", 1, sprite("steeringWheel").getFrame());
        assertLane(0);
        press(LEFT);
        assertLane(0);
        // Four RIGHT presses from lane 0 end in lane 3, so the last one is clamped.
        for (int i = 0; i < 4; i++) {
            press(RIGHT);
        }
        assertLane(3);
        // On the 360-wide screen a left-side touch moves one lane left and a right-side touch one
        // lane right; the second right touch in lane 3 is clamped.
        touch(20, 300);
        assertLane(2);
        touch(300, 300);
        touch(300, 300);
        assertLane(3);

        canvas.keyPressed(canvas.getKeyCode(UP));
        assertTrue(flag("accelerating"));
        canvas.keyReleased(canvas.getKeyCode(UP));

        // The bottom-centre press brakes only while it is held: the road stops, then moves again
        // on release.
        canvas.pointerPressed(180, 610);
        waitFor("the car to stop", 2, () -> number("scrollSpeed") == 0);
        canvas.pointerReleased(180, 610);
        waitFor("the car to move", 2, () -> number("scrollSpeed") > 0);

        int lives = number("lives");
        // A DOWN brake held this long, unlike the short one above, costs exactly one life within 4
        // seconds.
        canvas.keyPressed(canvas.getKeyCode(DOWN));
        waitFor("the brake to cost a life", 4, () -> number("lives") < lives);
        canvas.keyReleased(canvas.getKeyCode(DOWN));
        assertEquals(lives - 1, number("lives"));
    }
}
