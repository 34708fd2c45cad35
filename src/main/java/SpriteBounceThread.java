/*
 * Moves one car sprite of the host canvas up by 60 and sideways by 54 on its own thread, then
 * after a pause clears the host's brake flag and sets hitIndex to -1.
 */
import javax.microedition.lcdui.game.Sprite;

final class SpriteBounceThread extends Thread {
   private final int spriteIndex;
   private final AmbulanceGameCanvas host;

   SpriteBounceThread(AmbulanceGameCanvas host, int spriteIndex) {
      this.host = host;
      this.spriteIndex = spriteIndex;
   }

   // Pushes the car up and shifts it one lane sideways, then clears the hit state after a pause
   public final void run() {
      ((Sprite) AmbulanceGameCanvas.getCars(this.host).elementAt(this.spriteIndex)).move(0, -60);
      int x;
      // An x equal to none of the three laneX values shifts left by 54, while an x on a lane
      // shifts right. For example, x equal to laneX[1] becomes laneX[1] + 54.
      if ((x = ((Sprite) AmbulanceGameCanvas.getCars(this.host).elementAt(this.spriteIndex)).getX()) != this.host.laneX[0] && x != this.host.laneX[1] && x != this.host.laneX[2]) {
         ((Sprite) AmbulanceGameCanvas.getCars(this.host).elementAt(this.spriteIndex)).setPosition(x - 54, ((Sprite) AmbulanceGameCanvas.getCars(this.host).elementAt(this.spriteIndex)).getY());
      } else {
         ((Sprite) AmbulanceGameCanvas.getCars(this.host).elementAt(this.spriteIndex)).setPosition(x + 54, ((Sprite) AmbulanceGameCanvas.getCars(this.host).elementAt(this.spriteIndex)).getY());
      }

      // brake and hitIndex keep their values until sleepFor(500) returns.
      AmbulanceGameCanvas.sleepFor(500);
      this.host.brake = false;
      this.host.hitIndex = -1;
   }
}
