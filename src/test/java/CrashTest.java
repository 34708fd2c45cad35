/*
 * Crash checks, each on a new game from InGame's setup: onPlayer puts a car, hurdle, oil patch or
 * side-road car onto the player's car, then the test waits for the game loop to react and reads
 * lives, frames, positions and player states. The traffic crash runs twice, so the second round
 * shows that the siren and music went back to their usual states after the first. clearTraffic
 * ends each round by moving the bounced car far away, so it cannot hit again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

import org.junit.Test;

public class CrashTest extends GameTest.InGame {

    @Test
    public void eachTrafficCrashCostsALifeAndTheMusicComesBackAfterTheSiren() throws Exception {
        Player siren = (Player) field("sirenPlayer");
        for (int crash = 1; crash <= 2; crash++) {
            int lives = number("lives");
            Sprite car = (Sprite) ((Vector) field("cars")).elementAt(0);
            onPlayer(car);
            waitFor("the crash", 2, () -> number("lives") < lives);
            assertEquals(lives - 1, number("lives"));
            // The smash is expected 22 pixels right of the player car's x: a player car at x 100
            // puts the smash at 122.
            assertEquals("the smash at the car", sprite("playerCar").getX() + 22, sprite("smash").getX());
            assertEquals(Player.STARTED, siren.getState());
            assertEquals(Player.PREFETCHED, music().getState());
            waitFor("the car to bounce", 1, () -> car.getX() != sprite("playerCar").getX());
            // The siren must end, back in PREFETCHED, before the music is expected to play again.
            waitFor("the siren to end", 5, () -> siren.getState() == Player.PREFETCHED);
            waitFor("the music again", 1, () -> music().getState() == Player.STARTED);
            clearTraffic();
        }
    }

    @Test
    public void aHurdleOnLevelTwoCostsALifeOnce() throws Exception {
        finishLevel();
        clearTraffic();
        int lives = number("lives");
        Sprite hurdle = (Sprite) ((Vector) field("hurdles")).elementAt(0);
        onPlayer(hurdle);
        waitFor("the crash", 2, () -> hurdle.getFrame() == 1);
        // The extra 200 ms lets frames pass while the hurdle still overlaps, so a second deduction
        // would show up in the lives count.
        Thread.sleep(200);
        assertEquals(lives - 1, number("lives"));
    }

    @Test
    public void oilOnLevelFiveAppliesTheBrake() throws Exception {
        goToLevel(5);
        int lives = number("lives");
        onPlayer(sprite("oil"));
        waitFor("the brake", 1, () -> flag("brake"));
        waitFor("the car to stop", 3, () -> number("scrollSpeed") == 0);
        // Oil stops the car but takes no life.
        assertEquals(lives, number("lives"));
    }

    @Test
    public void aSideRoadCarOnLevelSevenCostsALife() throws Exception {
        goToLevel(7);
        int lives = number("lives");
        Sprite roadCar = (Sprite) ((Vector) field("roadCars")).elementAt(0);
        onPlayer(roadCar);
        waitFor("the crash", 2, () -> number("lives") < lives);
        assertNotEquals(sprite("playerCar").getX(), roadCar.getX());
    }
}
