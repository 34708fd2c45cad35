import java.util.TimerTask;

/**
 * The game clock. Each tick advances the canvas's timerCount, which drawGame reads for the start
 * pop-up.
 */
final class GameTimerTask extends TimerTask {

    private final AmbulanceGameCanvas canvas;

    GameTimerTask(AmbulanceGameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        // Runs on the Timer's own thread, apart from the game loop.
        canvas.timerCount++;
    }
}
