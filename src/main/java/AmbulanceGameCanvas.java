/*
 * Runs a four-lane driving game as a full-screen GameCanvas driven by the static state field,
 * which paint, run, keyPressed and pointerPressed all switch on. A worker thread started by
 * startThread steps the logo and splash screens and, in the GAME state, checks collisions between
 * the player car, traffic, hurdles and crossing road cars, recycles sprites that have left the
 * screen, counts distance as the two background tiles leapfrog, and then requests a repaint. paint
 * hands the GAME state to drawGame, which scrolls and draws every sprite, applies speed and
 * braking, and advances the level once the distance target is met. Key and touch input change the
 * lane, the brake and accelerate flags, the pause and exit-prompt flags and the menu cursor, and
 * they create or cancel the GameTimerTask timer. Level, lives and score are written to the record
 * store on exit or when the canvas is hidden, and the constructor reads them back so the menu can
 * offer CONTINUE.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Implements Runnable for the game-loop thread and PlayerListener so music can restart after the
 * siren clip reaches its end.
 */
public final class AmbulanceGameCanvas extends GameCanvas implements Runnable, PlayerListener{


    private RecordStore recordStore;
    private EMidlet midlet;
    private Thread thread = null;
    /**
     * The current screen. It is static, so it is one value shared by every instance of the canvas.
     * Menu selections are assigned to it directly, so the menu and the state codes must stay
     * aligned.
     */
    private static int state;
    /**
     * State codes 1 to 6 double as menu selections: item i of menuItems is selection i+1. So START
     * is 2 (GAME), SOUND is 3 (OPTION), HELP is 4, ABOUT is 5 and EXIT is 6, and renumbering a
     * constant reorders the menu.
     */
    private final int CONTINUE              = 1;
    /**
     * LOGO, MENU and SPLASH use codes above 6, so the menu cursor can never select them.
     */
    private final int LOGO                  = 8;
    private final int SPLASH                = 10;
    private final int MENU                  = 9;
    private final int GAME                  = 2;
    private final int HELP                  = 4;
    private final int ABOUT                 = 5;
    private final int OPTION                = 3;
    private final int EXIT                  = 6;
    /**
     * Large bold system font, used only for the score readout in drawGame.
     */
    private Font font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    /** Background image and sprite frequently used in the game*/
    private Image backgroundImage=null;
    private Sprite topBackground=null;
    private Sprite bottomBackground=null;
    private int carStep;
    /** number of lives and their presentation in the game*/
    private int lives=8,lifeAnimTick=0;
    /**
     * Length of the white lives bar. Each life is drawn 4 pixels wide, so maxLives 8 gives a
     * 32-pixel bar with the red remaining lives over it.
     */
    private int maxLives;
    /**
     * Frame counter that wraps after 20. Speed changes only on even values, so it changes at most
     * once every two frames.
     */
    private int tick=0;
    /**
     * X positions of the four lanes, 54 pixels apart. The player car snaps to laneX[laneIndex],
     * and run clamps it between the first and last entry.
     */
    int[] laneX={72,126,180,234};
    /**
     * Copy of the lane positions taken at construction. It fills the hurdle tables and decides
     * which way a traffic car is deflected around a hurdle.
     */
    private int[] laneStart={laneX[0],laneX[1],laneX[2],laneX[3]};
    private String[] menuItems={"CONTINUE","START","SOUND","HELP","ABOUT","EXIT"};
    /**
     * Menu row i is drawn at y = menuY + 80*i + 45.
     */
    private int menuY,menuSpacing=80;
    /**
     * Menu cursor, from 1 to 6, or from 2 to 6 when there is no game to continue.
     */
    private int menuSelection=CONTINUE;
    int timerCount=0;
    /**
     * Half-width, in pixels, of the touch zones around the on-screen arrows. Pointer handlers
     * accept presses that far from an arrow's reference coordinate.
     */
    private int touchMargin=60;
    private int screenWidth,screenHeight;
    /**
     * suspended freezes all movement and is set by pause, the exit prompt, game over and going
     * back to the menu. gamePaused tracks the pause button or star key. exitPrompt is set by
     * hideNotify. brakeHeld means the user is holding the brake, as opposed to a brake forced by
     * oil, a collision or the start pop-up. slowMode slows traffic by 5 pixels a frame.
     */
    private boolean suspended,gamePaused,running,soundEnabled,exitPrompt,brakeHeld,accelerating,slowMode,milestoneReached;
    /**
     * One flag per traffic car index, set on the first contact with the player so that contact
     * costs only one life. cars holds carCount entries, which must not exceed the 11 slots here.
     */
    private boolean[] carHit = { false, false, false, false, false, false, false, false, false, false, false  };
    public boolean brake=false;
    private Timer timer;
    private GameTimerTask timerTask;
    /**
     * Values from the record store, as strings in the order level, lives, score. A non-empty
     * vector makes the menu offer CONTINUE.
     */
    private Vector savedData;
    /**
     * offsetRandom picks vertical gaps and positions, and laneRandom picks lanes and sprite
     * frames.
     */
    private Random offsetRandom,laneRandom;
    /** spawn position of the next car */
    private int carY;
    /**
     * Index of the traffic car last hit by the player, or -1. drawGame stops moving that car while
     * the index is set.
     */
    int hitIndex;

    /** cars in the game and their position and transformations */
    private Vector cars;
    /** Level number */
    private int level=1;
    /**
     * Number of traffic cars that loadImages builds. Level 1 uses 4.
     */
    private int carCount;
    /**
     * Number of hurdle sprites setupLevel builds for the level. It never exceeds the 17 entries of
     * hurdleX and hurdleY.
     */
    private int hurdleCount;
    /** variables used to set properties for the cars in each level */
    private int topSpeed,roadCarCount;
    /**
     * Consecutive frames spent braking. drawGame takes a life when this passes 50.
     */
    private int brakeFrames=0;
    /**track length for the levels*/
    private int levelLength;
    /** Top up car of the player */
    private Image carUpImage=null;
    private Sprite playerCar=null;
    private Image carsImage=null;
    private Sprite carSprite=null;
    /**
     * Player sprite frame, from 0 to 3. It cycles forward while driving and backward while
     * braking.
     */
    private int wheelFrame=0;
    /** distance count and player speed*/
    private int distance=0;
    /**
     * Pixels per frame that the road, hurdles, roads, oil, poles and level-up banner move down. It
     * stays between 0 and topSpeed.
     */
    private int scrollSpeed=0;

    int levelStart=1;
    /** steering wheel used by the player*/
    private Image steeringImage=null;
    private Sprite steeringWheel=null;
    private Image exitImage=null;
    /** Hurdle images and sprites with it */
    private Image hurdleImage=null;
    private Sprite hurdle=null;
    private Vector hurdles;
    /** cars on the road */
    private Vector roads;
    private Vector roadCars;
    private Image roadCarsImage=null;
    private Sprite roadCar=null;
    /** oil slips in the road*/
    private Image oilImage=null;
    private Sprite oil=null;
    /** Road images */
    private Image roadImage=null;
    private Sprite road=null;
    /** Sprites for hits and collisions */
    private Image smashImage=null;
    private Sprite smash=null;
    /** Road sign post images and sprites */
    private Image poleImage=null;
    private Sprite poleLeftLower=null;
    private Sprite poleLeftUpper=null;
    private Sprite poleRightLower=null;
    private Sprite poleRightUpper=null;
    /** other objects in the game*/
    private Vector extras;
    /** life header */
    private Image lifeImage=null;
    private Sprite lifeIcon=null;
    /** warning alert */
    private Image warningImage=null;

    /**
     * Number of crossing roads in the level. It is set only for levels 7 to 10 and matches the
     * size of roadY that is used.
     */
    private int roadCount;
    /**
     * Starting lane of the player: index 1, x = 126.
     */
    private int laneIndex=1;
    /**
     * Counts every player-to-traffic collision. Nothing in this class reads it.
     */
    private int crashCount=0;
    /** levels data for road bends */
    private int[] roadY={-2*getHeight(),-5*getHeight(),-5*getHeight(),-7*getHeight()};
    /** levels data for hurdles*/
    private int[] hurdleX={laneStart[2],laneStart[1],laneStart[3],laneStart[0],laneStart[2],laneStart[3],
    laneStart[1],laneStart[0],laneStart[1],laneStart[3],laneStart[1],laneStart[2],laneStart[3],laneStart[0],laneStart[0],laneStart[0],laneStart[1]};
    /**
     * Starting y for each hurdle. run copies these back when a hurdle course repeats, so a hurdle
     * at -16 heights reappears 16 screens ahead.
     */
    private int[] hurdleY={-getHeight(),-getHeight()*4,-getHeight()*8,-getHeight()*12,-getHeight()*16,-getHeight()*18,-getHeight()*22,-getHeight()*24,
    -getHeight()*28,-getHeight()*32,-getHeight()*35,-getHeight()*38,-getHeight()*40,-getHeight()*42,-getHeight()*44,-getHeight()*44-100,-getHeight()*45,

    };
    /**
     * musicPlayer loops the background track. sirenPlayer plays on each collision, and its
     * end-of-media event restarts the music in playerUpdate.
     */
    private Player musicPlayer,sirenPlayer ;
    private Image volumeOnImage=null,volumeOffImage=null;
    /**
     * Volume step from 0 to 5, applied as volume*20. The default 5 gives 100, the top of the
     * VolumeControl range.
     */
    private int volume=5;
    private VolumeControl musicVolume,sirenVolume;

    private Image smashEffectImage=null;
    private Sprite smashEffect=null;

    private Image hospitalImage=null;
    private Sprite hospital=null;
    private Image milestoneImage=null;
    /**
     * Score starts at 800 and loses 1 for each background tile scrolled. drawGame shows it as
     * score/100 with two decimals, so 800 reads 8.00.
     */
    private int score=800;

    private Image rainImage=null;
    private Sprite rainA=null;
    private Sprite rainB=null;

    private Image levelUpImage=null;
    private Sprite levelUpBanner=null;

    private Image upImage=null;
    private Image downImage=null;
    private Image rightImage=null;
    private Image leftImage=null;
    private Image fireImage=null;
    private Image menuBackImage=null;
    private Image playImage=null;
    private Image pauseImage=null;
    private Image yesImage=null;
    private Image noImage=null;

    public AmbulanceGameCanvas(EMidlet mid) {
        // Passing false keeps key events flowing to keyPressed and keyReleased instead of
        // suppressing the game keys.
        super(false);
        System.out.println(" init method touch  360x640 ");


        // Replaced below by the vector read from the record store, after resetGame has cleared it.
        savedData=new Vector();
        midlet = mid;
        setFullScreenMode(true);
        recordStore=new RecordStore();
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Base y of the menu rows. On a 640-high screen this is -20, so row 0 is drawn at -20 + 45
        // = 25.
        menuY=screenHeight/8 - 100;


        cars = new Vector();
        laneRandom=new Random();
        hurdles=new Vector();
        roads=new Vector();
        roadCars=new Vector();
        extras=new Vector();
        state = LOGO;
        offsetRandom=new Random();
        // resetGame replaces savedData with an empty vector, so it must run before the record
        // store is read. Otherwise the saved level, lives and score would be lost. At this point
        // soundEnabled is still false and musicPlayer is null, so the music is not started here.
        resetGame();
        recordStore.open("AmbulanceGame");
        // The saved values are read once into savedData, which then decides whether CONTINUE is
        // shown and what paint restores.
        savedData=recordStore.read();
        RecordStore.discard("AmbulanceGame");
        recordStore.close();
        // Sound is switched on only after resetGame, so the first music start happens when a game
        // or CONTINUE begins.
        soundEnabled=true;

        try {
            InputStream musicStream = getClass().getResourceAsStream("/sound/bgsound.mid");
            InputStream sirenStream = getClass().getResourceAsStream("/sound/fallsound.mid");

            musicPlayer = Manager.createPlayer(musicStream,"audio/midi");
            musicPlayer.realize();
            // A loop count of -1 makes the background track repeat without end.
            musicPlayer.setLoopCount(-1);

            sirenPlayer = Manager.createPlayer(sirenStream,"audio/midi");
            sirenPlayer.realize();
            // Only the siren reports to playerUpdate, so the end of a siren clip is what restarts
            // the stopped music.
            sirenPlayer.addPlayerListener(this);
            
            sirenVolume=(VolumeControl)sirenPlayer.getControl("VolumeControl");
            // Both players start at level 100 (volume 5 times 20). Either one failing to build
            // lands in the catch, which leaves later players or controls null.
            sirenVolume.setLevel(volume*20);
            
            musicVolume=(VolumeControl)musicPlayer.getControl("VolumeControl");            
            musicVolume.setLevel(volume*20);
            
        } catch(Exception e){
            e.printStackTrace();
        }
    }//end init method
    /**
     * Resets the per-game flags, counters and speeds, and rebuilds the traffic and shared sprites
     * through loadImages. It does not change level, lives or score, so callers set those first.
     * maxLives is copied from lives, so the lives bar matches whatever lives held at the call.
     */
    private void resetGame()
    {
        try{

        savedData=new  Vector();
        cars = new Vector();

        timerCount=0;
        hitIndex=-1;
        // Tiles to drive before the level ends: level 1 needs 25 + 10 = 35.
        levelLength=25+10*level;

        slowMode=false;
        milestoneReached=false;
        running=true;
        gamePaused=false;
        exitPrompt=false;
        brakeHeld=false;
        accelerating=false;
        tick=0;
        suspended=false;

        distance=0;
        scrollSpeed=0;

        carCount=4;
        // The lives bar is sized from the current lives, so callers that reset lives to 8 must do
        // so before this call.
        maxLives=lives;
        topSpeed=10;
        // Traffic cars move carStep pixels per frame, 2 more than the top scroll speed, topSpeed.
        // Level 1 gives 12.
        carStep=2+topSpeed;

        // suspended was cleared just above, so this condition always holds and the menu cursor
        // returns to START.
        if (savedData.size() <= 0 || !suspended ) {
            menuSelection = GAME ;
        }



        // loadImages fills the fresh cars vector and moves the player car to the current lane.
        loadImages();
        try{
            // A MediaException while starting the music switches sound off for the rest of the
            // session, until the volume is raised again.
            if(soundEnabled && musicPlayer!=null)musicPlayer.start();} catch(MediaException e){soundEnabled=false;}

        }
        catch (Exception ex)
        {

        }
        //end resetGame method
    }

    /**
     * Creates the background tiles, the player and steering sprites, carCount traffic cars with
     * staggered start positions, and the shared effect, HUD and button images. Any failure is
     * printed and stops the remaining loads, so later fields keep their old values.
     */
    private void loadImages() {

    	try {

    		backgroundImage = Image.createImage("/bg1.png");
    		topBackground= new Sprite(backgroundImage);
            bottomBackground = new Sprite(backgroundImage);
            topBackground.setPosition(0, 0);
            // The two background tiles stack: the lower one fills the screen and the upper one
            // sits one screen height above it. run moves whichever tile leaves the bottom back on
            // top of the other.
            bottomBackground.setPosition(0, -getHeight());

            carUpImage = Image.createImage("/carUp.png");
            // The player image holds 4 frames side by side, matching wheelFrame values 0 to 3.
            playerCar= new Sprite(carUpImage,carUpImage.getWidth()/4 , carUpImage.getHeight());

            playerCar.setPosition(laneX[laneIndex], getHeight() - playerCar.getHeight());
            playerCar.setFrame(wheelFrame);

            steeringImage = Image.createImage("/steering.png");
            // The steering image holds 3 frames: 0 when turning left, 1 centred, 2 when turning
            // right.
            steeringWheel = new Sprite(steeringImage, steeringImage.getWidth()/3, steeringImage.getHeight());
            steeringWheel.setPosition(getWidth() - steeringImage.getWidth()/3,
            getHeight() - 2 * steeringImage.getHeight());
            steeringWheel.setFrame(1);

            exitImage = Image.createImage("/exit.png");

                laneRandom.setSeed(System.currentTimeMillis());

                // Each traffic car gets one of the first 8 of the 13 frames on the sheet and is
                // rotated 180 degrees to face down the screen.
                for(int i=0;i<carCount;i++){
                                carsImage= Image.createImage("/cars.png");
                                carSprite = new Sprite(carsImage,carsImage.getWidth()/13, carsImage.getHeight());
                                // Math.abs of nextInt()%8 gives 0 to 7, since the remainder lies
                                // between -7 and 7.
                                carSprite.setFrame(Math.abs(laneRandom.nextInt()%8));
                                carSprite.setTransform(Sprite.TRANS_ROT180);
                                cars.addElement(carSprite);
                }


           // Spreads the traffic above the screen. The first car goes between one and two screen
           // heights above the top. Each later car goes two car heights above the previous one,
           // plus a random extra of up to one screen height. For a 640-high screen and 80-high
           // cars, a first car at -740 puts the second at -900 minus up to 639.
           for (int i=0;i<cars.size();i++) {
                int n=Math.abs(laneRandom.nextInt()%laneX.length);
                if(i!=0){
                    carY=( ((Sprite)cars.elementAt(i-1)).getY() - (2*((Sprite)cars.elementAt(i-1)).getHeight()) -
                    Math.abs ( offsetRandom.nextInt() % getHeight() )  ) ;
                }
                else{
                    carY=-(Math.abs(offsetRandom.nextInt() % getHeight()) + getHeight());
                }

                ((Sprite)cars.elementAt(i)).setPosition(laneX[n],carY);
            } //next car on road template

    		smashImage = Image.createImage("/smash.png");
    		smash = new Sprite(smashImage);
    		smash.setVisible(false);

            // A second sprite on the same image, used for brief impact flashes between other
            // vehicles. The smash sprite marks the player's own hit.
            smashEffectImage = Image.createImage("/smash.png");
    		smashEffect = new Sprite(smashEffectImage);
    		smashEffect.setFrame(0);
    		smashEffect.setVisible(false);

    		lifeImage = Image.createImage("/life1.png");
    		// The life icon has 2 frames, which drawGame alternates.
    		lifeIcon= new Sprite(lifeImage,lifeImage.getWidth()/2 , lifeImage.getHeight());

    		warningImage = Image.createImage("/warning.png");

    		volumeOnImage = Image.createImage("/vol1.png");
    		volumeOffImage = Image.createImage("/vol0.png");

    		hospitalImage = Image.createImage("/hospital.png");
    		hospital= new Sprite(hospitalImage);
            // The hospital starts hidden just above the screen. The final stretch in run places it
            // and scrolls it in.
            hospital.setPosition(0, - hospital.getHeight());
            hospital.setVisible(false);

            milestoneImage = Image.createImage("/milestone.png");

            levelUpImage = Image.createImage("/imglevelup.png");
            levelUpBanner= new Sprite(levelUpImage);
            levelUpBanner.setPosition(0, - 50);
            levelUpBanner.setVisible(false);
            
            upImage = Image.createImage("/up.png");
            downImage = Image.createImage("/down.png");
            rightImage = Image.createImage("/right.png");
            leftImage = Image.createImage("/left.png");
            fireImage = Image.createImage("/fire.png");
            menuBackImage = Image.createImage("/menuBack.png");
            playImage = Image.createImage("/play.png");
            pauseImage = Image.createImage("/pause.png");
            yesImage = Image.createImage("/yes.png");
            noImage = Image.createImage("/no.png");
                   
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

    } //end loadImages method


 /**
  * Prepares the current level: traffic speed, fresh hurdle, road, road-car and extras vectors, the
  * hurdle and road tables, and the level's poles, oil and rain sprites. It must run after
  * resetGame (which creates the background tiles read by levels 7 to 9) and before the game loop
  * touches the vectors. A failure is swallowed, leaving the level partly built.
  */
 private void setupLevel(){

    try{
	// The top scroll speed rises from 10 to 12 as levels go up, and carStep keeps
	// traffic 2 pixels faster than that.
	if(level==2 || level==3){
       topSpeed=10;
       carStep=2+topSpeed;
    	}
    if(level==4 || level==5  || level==6){
       topSpeed=11;
       carStep=2+topSpeed;
    	}
    if(level==7 || level==8 || level==9 || level==10){
       topSpeed=12;
       carStep=2+topSpeed;
    	}

            // New vectors drop the previous level's sprites. run and drawGame iterate these, so
            // they must exist before the GAME state runs after releaseLevelSprites has nulled
            // them.
            hurdles = new Vector();
            roads = new Vector();
            roadCars = new Vector();
            extras = new Vector();


            // Each level block rewrites the first hurdleCount entries of hurdleX and hurdleY.
            // Level 1 has no block and builds no hurdles.
            if(level==2){
    	        hurdleCount=7;
                hurdleX[0]=laneStart[2];
                hurdleX[1]=laneStart[0];
                hurdleX[2]=laneStart[3];
                hurdleX[3]=laneStart[1];
                hurdleX[4]=laneStart[2];
                hurdleX[5]=laneStart[3];
                hurdleX[6]=laneStart[1];
                // -3 heights puts the first hurdle three screens ahead of the player's view.
                hurdleY[0]=-3*getHeight();
                hurdleY[1]=-4*getHeight();
                hurdleY[2]=-8*getHeight();
                hurdleY[3]=-12*getHeight();
                hurdleY[4]=-16*getHeight();
                hurdleY[5]=-18*getHeight();
                hurdleY[6]=-22*getHeight();
            }
            if(level==3){
    	        hurdleCount=10;
                hurdleX[0]=laneStart[2];
                hurdleX[1]=laneStart[1];
                hurdleX[2]=laneStart[3];
                hurdleX[3]=laneStart[0];
                hurdleX[4]=laneStart[2];
                hurdleX[5]=laneStart[3];
                hurdleX[6]=laneStart[1];
                hurdleX[7]=laneStart[2];
                hurdleX[8]=laneStart[0];
                hurdleX[9]=laneStart[3];
                hurdleY[0]=-3*getHeight();
                // Offsets such as -150 place a second hurdle on the same screen, 150 pixels
                // further up, so the player must change lane twice in quick succession.
                hurdleY[1]=-3*getHeight()-150;
                hurdleY[2]=-5*getHeight();
                hurdleY[3]=-7*getHeight();
                hurdleY[4]=-9*getHeight();
                hurdleY[5]=-11*getHeight();
                hurdleY[6]=-13*getHeight();
                hurdleY[7]=-15*getHeight();
                hurdleY[8]=-17*getHeight();
                hurdleY[9]=-21*getHeight();

            }
            if(level==4){
    	        hurdleCount=10;
                hurdleX[0]=laneStart[1];
                hurdleX[1]=laneStart[2];
                hurdleX[2]=laneStart[0];
                hurdleX[3]=laneStart[0];
                hurdleX[4]=laneStart[1];
                hurdleX[5]=laneStart[3];
                hurdleX[6]=laneStart[2];
                hurdleX[7]=laneStart[1];
                hurdleX[8]=laneStart[3];
                hurdleX[9]=laneStart[2];
                hurdleY[0]=-3*getHeight();
                hurdleY[1]=-3*getHeight()-200;
                hurdleY[2]=-5*getHeight();
                hurdleY[3]=-7*getHeight();
                hurdleY[4]=-7*getHeight()-200;
                hurdleY[5]=-10*getHeight();
                hurdleY[6]=-13*getHeight();
                hurdleY[7]=-15*getHeight();
                hurdleY[8]=-19*getHeight();
                hurdleY[9]=-19*getHeight()-200;
          }
            if(level==5){
    	        hurdleCount=10;
                hurdleX[0]=laneStart[0];
                hurdleX[1]=laneStart[2];
                hurdleX[2]=laneStart[1];
                hurdleX[3]=laneStart[3];
                hurdleX[4]=laneStart[2];
                hurdleX[5]=laneStart[0];
                hurdleX[6]=laneStart[0];
                hurdleX[7]=laneStart[3];
                hurdleX[8]=laneStart[1];
                hurdleX[9]=laneStart[2];
                hurdleY[0]=-2*getHeight();
                hurdleY[1]=-5*getHeight();
                hurdleY[2]=-5*getHeight()-100;
                hurdleY[3]=-9*getHeight();
                hurdleY[4]=-9*getHeight()-100;
                hurdleY[5]=-12*getHeight();
                hurdleY[6]=-14*getHeight();
                hurdleY[7]=-14*getHeight();
                hurdleY[8]=-17*getHeight();
                hurdleY[9]=-17*getHeight()-100;
          }
            if(level==6){
    	        hurdleCount=10;
                hurdleX[0]=laneStart[0];
                hurdleX[1]=laneStart[1];
                hurdleX[2]=laneStart[2];
                hurdleX[3]=laneStart[3];
                hurdleX[4]=laneStart[1];
                hurdleX[5]=laneStart[0];
                hurdleX[6]=laneStart[3];
                hurdleX[7]=laneStart[1];
                hurdleX[8]=laneStart[2];
                hurdleX[9]=laneStart[3];
                hurdleY[0]=-3*getHeight()-100;
                hurdleY[1]=-3*getHeight()-250;
                hurdleY[2]=-5*getHeight()-100;
                hurdleY[3]=-8*getHeight();
                hurdleY[4]=-13*getHeight();
                hurdleY[5]=-16*getHeight();
                hurdleY[6]=-16*getHeight();
                hurdleY[7]=-18*getHeight();
                hurdleY[8]=-22*getHeight();
                hurdleY[9]=-22*getHeight()-100;
           }

            if(level==7){
    	        hurdleCount=12;
                // Levels 7 to 10 add crossing roads, with exactly one sideways car per road. The
                // road-car loop relies on roadCarCount equalling roadCount, since it reads
                // roads.elementAt(i) for each road car.
                roadCount=2;
                roadCarCount=2;
                hurdleX[0]=laneStart[1];
                hurdleX[1]=laneStart[3];
                hurdleX[2]=laneStart[0];
                hurdleX[3]=laneStart[2];
                hurdleX[4]=laneStart[1];
                hurdleX[5]=laneStart[2];
                hurdleX[6]=laneStart[1];
                hurdleX[7]=laneStart[0];
                hurdleX[8]=laneStart[2];
                hurdleX[9]=laneStart[1];
                hurdleX[10]=laneStart[0];
                hurdleX[11]=laneStart[2];
                hurdleY[0]=-3*getHeight();
                hurdleY[1]=-3*getHeight();
                hurdleY[2]=-5*getHeight();
                hurdleY[3]=-5*getHeight();
                hurdleY[4]=-11*getHeight();
                hurdleY[5]=-11*getHeight()-150;
                hurdleY[6]=-11*getHeight()-250;
                hurdleY[7]=-16*getHeight();
                hurdleY[8]=-16*getHeight();
                hurdleY[9]=-18*getHeight();
                hurdleY[10]=-22*getHeight();
                hurdleY[11]=-22*getHeight();
                // Levels 7 to 9 measure road offsets in background-tile heights, and level 10
                // measures them in screen heights.
                roadY[0]=-7*topBackground.getHeight()-10;
                roadY[1]=-31*topBackground.getHeight()-10;
            }
             if(level==8){
    	        hurdleCount=12;
                roadCount=2;
                roadCarCount=2;
                hurdleX[0]=laneStart[1];
                hurdleX[1]=laneStart[3];
                hurdleX[2]=laneStart[2];
                hurdleX[3]=laneStart[2];
                hurdleX[4]=laneStart[1];
                hurdleX[5]=laneStart[1];
                hurdleX[6]=laneStart[3];
                hurdleX[7]=laneStart[1];
                hurdleX[8]=laneStart[2];
                hurdleX[9]=laneStart[1];
                hurdleX[10]=laneStart[3];
                hurdleX[11]=laneStart[2];
                hurdleY[0]=-5*getHeight();
                hurdleY[1]=-5*getHeight();
                hurdleY[2]=-8*getHeight();
                hurdleY[3]=-8*getHeight()-150;
                hurdleY[4]=-11*getHeight();
                hurdleY[5]=-15*getHeight();
                hurdleY[6]=-15*getHeight();
                hurdleY[7]=-17*getHeight();
                hurdleY[8]=-17*getHeight();
                hurdleY[9]=-23*getHeight();
                hurdleY[10]=-23*getHeight();
                hurdleY[11]=-25*getHeight();
                roadY[0]=-19*topBackground.getHeight()-5;
                roadY[1]=-27*topBackground.getHeight()-5;
           }
                    if(level==9){
    	        hurdleCount=13;
                roadCount=2;
                roadCarCount=2;
                hurdleX[0]=laneStart[1];
                hurdleX[1]=laneStart[2];
                hurdleX[2]=laneStart[0];
                hurdleX[3]=laneStart[2];
                hurdleX[4]=laneStart[3];
                hurdleX[5]=laneStart[1];
                hurdleX[6]=laneStart[3];
                hurdleX[7]=laneStart[1];
                hurdleX[8]=laneStart[3];
                hurdleX[9]=laneStart[1];
                hurdleX[10]=laneStart[0];
                hurdleX[11]=laneStart[3];
                hurdleX[12]=laneStart[1];
                hurdleY[0]=-5*getHeight();
                hurdleY[1]=-5*getHeight()-200;
                hurdleY[2]=-8*getHeight();
                hurdleY[3]=-8*getHeight()-150;
                hurdleY[4]=-10*getHeight();
                hurdleY[5]=-18*getHeight();
                hurdleY[6]=-18*getHeight()-150;
                hurdleY[7]=-21*getHeight();
                hurdleY[8]=-21*getHeight();
                hurdleY[9]=-26*getHeight();
                hurdleY[10]=-26*getHeight()-150;
                hurdleY[11]=-26*getHeight()-150;
                hurdleY[12]=-27*getHeight();
                roadY[0]=-13*topBackground.getHeight();
                roadY[1]=-31*topBackground.getHeight();
           }
                if(level==10){
    	        hurdleCount=15;
                roadCount=3;
                roadCarCount=3;
                hurdleX[0]=laneStart[1];
                hurdleX[1]=laneStart[3];
                hurdleX[2]=laneStart[0];
                hurdleX[3]=laneStart[2];
                hurdleX[4]=laneStart[3];
                hurdleX[5]=laneStart[2];
                hurdleX[6]=laneStart[2];
                hurdleX[7]=laneStart[3];
                hurdleX[8]=laneStart[2];
                hurdleX[9]=laneStart[1];
                hurdleX[10]=laneStart[3];
                hurdleX[11]=laneStart[0];
                hurdleX[12]=laneStart[1];
                hurdleX[13]=laneStart[2];
                hurdleX[14]=laneStart[1];
                hurdleY[0]=-8*getHeight();
                hurdleY[1]=-8*getHeight();
                hurdleY[2]=-11*getHeight();
                hurdleY[3]=-11*getHeight();
                hurdleY[4]=-11*getHeight()-150;
                hurdleY[5]=-17*getHeight();
                hurdleY[6]=-18*getHeight();
                hurdleY[7]=-18*getHeight();
                hurdleY[8]=-20*getHeight();
                hurdleY[9]=-26*getHeight();
                hurdleY[10]=-26*getHeight()-150;
                hurdleY[11]=-28*getHeight();
                hurdleY[12]=-33*getHeight();
                hurdleY[13]=-33*getHeight()-150;
                hurdleY[14]=-33*getHeight()-250;
                roadY[0]=-5*getHeight();
                roadY[1]=-31*getHeight();
                roadY[2]=-36*getHeight();
            }

            // Roadside poles for levels 3 and 4 start at one quarter and three quarters of the
            // upper background tile. run recycles each one to a quarter screen above the top once
            // it passes the bottom.
            if(level==3 || level==4){
                    poleImage= Image.createImage("/pole.png");
                    poleLeftLower= new Sprite(poleImage);
                    poleLeftLower.setPosition(getWidth()/8,bottomBackground.getY()+3*bottomBackground.getHeight()/4);

                    poleLeftUpper= new Sprite(poleImage);
                    poleLeftUpper.setPosition(getWidth()/8,bottomBackground.getY()+bottomBackground.getHeight()/4);

                    poleRightLower= new Sprite(poleImage);
                    // The right-hand poles are mirrored and placed in from the right edge by about
                    // two pole widths.
                    poleRightLower.setTransform(Sprite.TRANS_MIRROR);
                    poleRightLower.setPosition(getWidth()-2*poleRightLower.getWidth()+15,bottomBackground.getY()+3*bottomBackground.getHeight()/4);
                    poleRightUpper= new Sprite(poleImage);
                    poleRightUpper.setTransform(Sprite.TRANS_MIRROR);
                    poleRightUpper.setPosition(getWidth()- 2 *poleRightLower.getWidth()+15 ,bottomBackground.getY()+bottomBackground.getHeight()/4);
            }

            if (level>=2&& level<=10){
                for(int i=0;i<hurdleCount;i++){
                                hurdleImage= Image.createImage("/Hurdle.png");
                                // The hurdle image has 2 frames: frame 0 is intact and can be hit,
                                // frame 1 has already been hit and is ignored by the collision
                                // checks.
                                hurdle = new Sprite( hurdleImage, hurdleImage.getWidth()/2, hurdleImage.getHeight());
                                hurdle.setFrame(0);
                                hurdles.addElement(hurdle);
                }
                // Hurdle i takes entry i of the tables, so the table order is the order in which
                // hurdles are recycled.
                for (int i=0;i<hurdles.size();i++) {
                    ((Sprite)hurdles.elementAt(i)).setPosition(hurdleX[i], hurdleY[i]);
                }
            }

            if (level==7||level==8){

                    for(int i=0;i<roadCount;i++){
                                roadImage= Image.createImage("/road1.png");
                                road = new Sprite( roadImage);
                                roads.addElement(road);
                    }
            }
           if (level==9||level==10){

                    for(int i=0;i<roadCount;i++){
                                roadImage= Image.createImage("/road11.png");
                                road = new Sprite( roadImage);
                                roads.addElement(road);
                    }
            }

            if (level>=7&&level<=10){

                for(int i=0;i<roadCarCount;i++){
                            roadCarsImage= Image.createImage("/cars.png");
                            roadCar = new Sprite(roadCarsImage, roadCarsImage.getWidth()/13 , roadCarsImage.getHeight());
                            // Mirrored and rotated 270 degrees so the car faces sideways. drawGame
                            // then moves it 5 pixels left each frame across its road.
                            roadCar.setTransform(Sprite.TRANS_MIRROR_ROT270);
                            roadCar.setFrame(Math.abs(laneRandom.nextInt()%8));
                            roadCars.addElement(roadCar);
                }
                for (int i=0;i<roads.size();i++) {
                    ((Sprite)roads.elementAt(i)).setPosition(0,  roadY[i]);
                }
                // Each road car starts 10 pixels past the right edge, 120 pixels below the top of
                // the road with the same index.
                for (int i=0;i<roadCars.size();i++) {
                    ((Sprite)roadCars.elementAt(i)).setPosition(getWidth()+10,  ((Sprite)roads.elementAt(i)).getY() + 120);
                }
            }
//end level 7,8,9,10

                if (level>=5&&level<=10){

                            // Oil appears from level 5 on, in a random lane up to one screen
                            // height above the top. Touching it forces the brake in drawGame.
                            oilImage= Image.createImage("/oil.png");
                            oil = new Sprite( oilImage );
                            int k=Math.abs(laneRandom.nextInt()%laneX.length);
                            oil.setPosition(laneX[k], -Math.abs ( offsetRandom.nextInt() % getHeight() ));
                }
                if (level==2 || level==6 ){

                            rainImage=Image.createImage("/rain.png");
                            rainA= new Sprite(rainImage);
                            rainB= new Sprite(rainImage);
                            rainA.setPosition(0,0);
                            // The second rain tile sits one screen width to the right of the
                            // first, so together they cover the screen as both slide left.
                            rainB.setPosition(getWidth(),0);
                    }
	}
    catch(Exception ex){  }
 }

  /**
   * Draws the current state. CONTINUE is turned into GAME here before anything is drawn, and MENU
   * keeps requesting repaints so it redraws continuously. The game screen itself is drawn only
   * while not suspended; run draws the paused and exit-prompt views directly. Any exception ends
   * the frame silently.
   */
  public final void paint(Graphics g) {
    try{

    switch (state) {
          // Resuming, continuing or starting through the menu's CONTINUE item. It starts a timer
          // ticking every 1000 ms, while other starts use 1500 ms.
          case CONTINUE:
                   gamePaused=false;
                   state=GAME;
                   timer = new Timer();
                   timerTask = new GameTimerTask(this);
                   timer.schedule(timerTask, 0, 1000);
                   // A saved game is restored only when no game is suspended in memory. The values
                   // are parsed in the level, lives, score order that exitGame and hideNotify
                   // write.
                   if(suspended==false && savedData.size()>0){
                       level=Integer.parseInt(savedData.elementAt(0).toString());
                       lives=Integer.parseInt(savedData.elementAt(1).toString());
                       score=Integer.parseInt(savedData.elementAt(2).toString());
                       // The restored level's length, and a lives bar as wide as the restored lives.
                       levelLength=25+10*level;
                       maxLives=lives;
                   }
                   RecordStore.discard("AmbulanceGame");
                   recordStore.close();
                   // A game left through the menu while running is resumed as it was. Its sprites
                   // are still in place, so nothing is rebuilt.
                   if(suspended){
                       suspended=false;
                       repaint();
                   }
                   else if(savedData!=null && savedData.size()==0){
                       // With nothing saved and no suspended game, CONTINUE starts a fresh game.
                       resetGame();
                   }
                   else if(savedData!=null && savedData.size()>0){
                       // A saved game rebuilds its level from the tables and picks that level's
                       // background. Levels share images in pairs: 1-2, 3-4, 5-6, 7-8 and 9-10.
                       setupLevel();
                       switch(level){
                             case 1 :
                                   backgroundImage = Image.createImage("/bg1.png");
                                   break;
                             case 2 :
                                   backgroundImage = Image.createImage("/bg1.png");
                                   break;
                             case 3 :
                                   backgroundImage = Image.createImage("/bg3.png");
                                   break;
                             case 4 :
                                   backgroundImage = Image.createImage("/bg3.png");
                                   break;
                             case 5 :
                                   backgroundImage = Image.createImage("/bg5.png");
                                   break;
                             case 6 :
                                   backgroundImage = Image.createImage("/bg5.png");
                                   break;
                             case 7 :
                                   backgroundImage = Image.createImage("/bg7.png");
                                   break;
                             case 8 :
                                   backgroundImage = Image.createImage("/bg7.png");
                                   break;
                             case 9 :
                                   backgroundImage = Image.createImage("/bg9.png");
                                   break;
                             case 10 :
                                   backgroundImage = Image.createImage("/bg9.png");
                                   break;
                       }
                       topBackground= new Sprite(backgroundImage);
                       bottomBackground = new Sprite(backgroundImage);
                       topBackground.setPosition(0, 0);
                       bottomBackground.setPosition(0, -getHeight());
                   }
                   try{
                       if(soundEnabled && musicPlayer!=null) musicPlayer.start();
                   } catch(MediaException e){}
          break;
          // The logo shows for the 2 seconds that run sleeps before switching to SPLASH.
          case LOGO:
                   g.setColor(255, 255, 255);
                   g.fillRect(0, 0, getWidth(), getHeight());
                   g.drawImage(Image.createImage("/logo.png"), getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
          break;
          case  SPLASH:
                   g.drawImage(Image.createImage("/splash.png"), getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
          break;    
    case  MENU:


            try {
          // Entering the menu stops the game music.
          if(soundEnabled && musicPlayer != null) musicPlayer.stop();
          g.drawImage(Image.createImage("/menu.png"), screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(upImage, getWidth()/2,16, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(downImage, getWidth()/2, getHeight()-downImage.getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(fireImage, getWidth()-fireImage.getWidth(), getHeight()-fireImage.getHeight(), 0);
            } catch (Exception ex){}
            // When a game can be continued, all six rows from img0 are drawn. Otherwise row 0,
            // CONTINUE, is skipped and the cursor stays between 2 and 6.
            if(suspended || savedData.size()>0){
                for (int i = 0; i < menuItems.length; i++) {
                    try{
                        g.drawImage(Image.createImage("/menu/img" + i + ".png"),screenWidth,   menuY + menuSpacing*i + 45, Graphics.TOP | Graphics.RIGHT);
                    }catch(Exception e){ }
                            try{
                                    // The highlighted image for a selection uses file index
                                    // menuSelection+5. The normal item images use 0..5, so the
                                    // highlighted ones occupy 6 and up. It is drawn on the
                                    // item's own row, menuSelection-1.
                                    g.drawImage(Image.createImage("/menu/img"+ (menuSelection + 5)+ ".png"),
                                    screenWidth,menuY + menuSpacing*menuSelection -
                                    menuSpacing+45, Graphics.TOP | Graphics.RIGHT);
                                }
                            catch(Exception e){ }

                     }
            }
            else{
                for (int i = 1; i < menuItems.length; i++) {
                            try{
                                    g.drawImage( Image.createImage("/menu/img" + i + ".png"),screenWidth,
                                    menuY + menuSpacing*i +45 , Graphics.TOP | Graphics.RIGHT);
                            }
                            catch(Exception e){ }
                            try{
                                    g.drawImage(Image.createImage("/menu/img"+ (menuSelection + 5)+ ".png"),
                                    screenWidth,menuY + menuSpacing*menuSelection -
                                    menuSpacing + 45, Graphics.TOP | Graphics.RIGHT);
                            }
                            catch(Exception e){ }


                }
            }
            repaint();
    break;
    case GAME:
        // While suspended the GAME case draws nothing, and run paints the frozen game with its
        // pause or exit overlay instead.
        if(suspended==false){
            drawGame(g);
        }
	break;
	case OPTION:
        try{
        g.drawImage(Image.createImage("/menubg.png"), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            Image soundImage=Image.createImage("/sound.png");
            g.drawImage(soundImage, ( getWidth() - soundImage.getWidth() )/2,
            0, 0);
            g.drawImage(leftImage, 0 ,
            ( getHeight() - leftImage.getHeight() ) / 2, 0);
            g.drawImage(rightImage, getWidth() - rightImage.getWidth() ,
            ( getHeight() - rightImage.getHeight() ) / 2, 0);
            g.drawImage(fireImage, getWidth() - fireImage.getWidth(), getHeight() - fireImage.getHeight(),
            0);

            // The volume bar is drawn by painting the empty image in full, then clipping to a
            // strip 10*volume pixels wide and painting the full image over it. Volume 3 shows a
            // 30-pixel filled strip starting 25 pixels left of centre.
            g.drawImage(volumeOffImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

            g.setClip( getWidth()/2-25 , getHeight()/2 - 15 ,  10 * volume , 40);

            g.drawImage(volumeOnImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }catch (Exception e){}
	break;
	case HELP:
        try{
        g.drawImage(Image.createImage("/menubg.png"), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(Image.createImage("/helptxt.png"), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(menuBackImage, getWidth()-menuBackImage.getWidth(), getHeight()-menuBackImage.getHeight(), 0);
        }catch (Exception e){}
	break;
	case ABOUT:
        try{
        g.drawImage(Image.createImage("/menubg.png"), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(Image.createImage("/abttxt.png"), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(menuBackImage, getWidth()-menuBackImage.getWidth(), getHeight()-menuBackImage.getHeight(), 0);
        }catch (Exception e){}
	break;
	case EXIT:
            // Choosing EXIT saves progress and ends the MIDlet.
            exitGame();
    break;
}
    }catch (Exception ex){}
}

 /**
  * Writes level, lives and score to the store in the order paint reads them back, stops the game
  * loop and destroys the MIDlet. notifyDestroyed is outside the try, so it runs even if saving
  * throws.
  */
 private void exitGame(){

 try {

        recordStore.open("AmbulanceGame");
        recordStore.write(String.valueOf(level));
        recordStore.write(String.valueOf(lives));
        recordStore.write(String.valueOf(score));
        recordStore.close();
        running=false;
        midlet.destroyApp(false);
   } catch (Exception e) {}
    midlet.notifyDestroyed();
}



//draws the game screen and shows animations
private void drawGame(Graphics g) {

try {

// Tiles are painted first so every later sprite and control appears over the road.
topBackground.paint(g);
bottomBackground.paint(g);

// The bottom-left button shows pause while running and play while paused. It is hidden under the
// exit prompt, which uses that corner for its own button.
if(exitPrompt==false){
	if(gamePaused==false)
            g.drawImage(pauseImage, 0, getHeight()-pauseImage.getHeight(), 0);
    else
            g.drawImage(playImage, 0, getHeight()-playImage.getHeight(), 0);
    }

// During the first two timer ticks of a new game, a pop-up is shown and the brake is forced on.
// When the counter reaches 3 the brake is released. brakeFrames is reset here so the forced brake
// does not cost lives.
if(timerCount<2 && savedData.size()==0) {
    Image pop=Image.createImage("/pop.png");
    g.drawImage(pop, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    slowMode=true;
    brake=true;
    brakeFrames=0;
}
else if(timerCount>2 && timerCount<4){
    slowMode=false;
    brake=false;
}
 // The hospital is painted every frame, but it stays above the screen until the final stretch in
 // run moves it down.
 if(hospital!=null){
                hospital.setVisible(true);
            	hospital.paint(g);
                }

    // The life icon flips frame every 11 frames, since the counter must exceed 10 before it
    // resets.
    lifeAnimTick++;
    if(lifeAnimTick>10){
                if(suspended==false) lifeIcon.nextFrame();
                lifeAnimTick=0;
    }
    lifeIcon.paint(g);

// Without the brake, speed rises by 1 every second frame up to topSpeed. The wheel frame cycles
// 0..3 every frame.
if(brake==false){

    // Releasing the brake also clears the brake-frame count and slow mode, so a brake is judged
    // only on an unbroken run of frames.
    wheelFrame++;
    brakeFrames=0;
    slowMode=false;
    if(wheelFrame>3) wheelFrame=0;
    playerCar.paint(g);
    // Speed grows by 1 on even ticks only. From a standstill, a top speed of 10 is reached after
    // about 20 frames.
    if(tick>20){
        tick=0;
    }
    tick++;
    if(tick%2 == 0){
        if(scrollSpeed>=0&&scrollSpeed<topSpeed)
            scrollSpeed+=1;
    }

}
else {
    // Holding the brake, or being stuck in one, for more than 50 frames costs a life. At the 20 ms
    // loop delay that is about one second plus drawing time. Frames drawn while the game is
    // suspended (paused or behind the exit prompt) do not count.
    if(suspended==false) brakeFrames++;
    if(brakeFrames>50){
        brakeFrames=0;
        loseLife();
    }
    slowMode = true;
    if(tick>20){
        tick=0;
    }
    tick++;
    // Speed drops by 1 on even ticks and the wheel frame runs backwards. On odd ticks, or once
    // stopped, the frame snaps to 0.
    if(scrollSpeed>0 && tick%2 == 0){
            scrollSpeed-=1;
            wheelFrame--;
            if(wheelFrame<0) wheelFrame=3;
    }
    else
        wheelFrame=0;
    playerCar.paint(g);

}
                if(suspended==false)
                        {
                        // Both tiles move by the same amount, so they stay exactly one tile apart.
                        topBackground.move(0,scrollSpeed);
            			bottomBackground.move(0,scrollSpeed);
                        }

            			// While accelerating is set the player frame is left unchanged.
            			if(accelerating == false && suspended==false)
                        {
            				playerCar.setFrame(wheelFrame);
            			}

            // Traffic moves carStep pixels a frame, or carStep-5 in slow mode. At level 1 that is
            // 12 or 7, against a road speed of up to 10. The car in hitIndex is left out of this
            // movement.
            for(int i=0;i <cars.size();i++){

            if(suspended==false)
                    	   if(slowMode==false && hitIndex!=i){ ((Sprite)cars.elementAt(i)).move(0, carStep);
                           }
            			else if(hitIndex!=i)
                            ((Sprite)cars.elementAt(i)).move(0, carStep-5);


            }//end for loop

    // Hurdles stay put above the screen until a few tiles have passed: more than 3 for levels 2 to
    // 4, and more than 2 from level 5.
    if(hurdles!=null && level>=2 && level <=4&& distance>3){
                for(int i = 0; i < hurdles.size(); i++) {
                    if(suspended==false)
            			((Sprite)hurdles.elementAt(i)).move(0,  scrollSpeed );
                }
            }
     if(hurdles!=null &&     level>=5 && level <=10     && distance>2){
                for(int i = 0; i < hurdles.size(); i++) {
            		if(suspended==false)((Sprite)hurdles.elementAt(i)).move(0,  scrollSpeed );
                }
            }

    if(roads!=null && level>=7 && level <=10&& distance>3 && suspended==false){
                for(int i = 0; i < roads.size(); i++) {

                    ((Sprite)roads.elementAt(i)).move(0,  scrollSpeed );
                            // The warning shows while a road is still fully above the screen but
                            // its top is within 300 pixels of it. For example, a 100-high road at
                            // y = -250 ends at -150 and triggers it.
                            if(((Sprite)roads.elementAt(i)).getY()>-300 && ((Sprite)roads.elementAt(i)).getY()+((Sprite)roads.elementAt(i)).getHeight()<0)
                                g.drawImage(warningImage,getWidth()/2,getHeight()/4,0);
                }
                // Road cars drift 5 pixels left each frame while scrolling down with the road.
                for(int i = 0; i < roadCars.size(); i++) {
                    ((Sprite)roadCars.elementAt(i)).move(-5,  scrollSpeed );
                }
            }

     if(oil!=null && level>=5 && level <=10    ){
                oil.paint(g);
            		if(oil!=null && suspended==false)oil.move(0,   scrollSpeed );
                if(oil!=null&&playerCar.collidesWith(oil,true)){
                            brake=true;
                }
                // Oil forces the brake, and once the car has stopped the brake is released unless
                // the user is holding it.
                if(brakeHeld==false && brake==true && scrollSpeed<=0 ){
                        brake=false;
                }
            }
            // Draw order sets overlap: hurdles, then crossing roads, road cars, traffic and
            // finally the player, which is painted a second time so it appears on top.
            if(hurdles!=null){
                for(int i = 0; i <hurdles.size(); i++) {
                    ((Sprite)hurdles.elementAt(i)).paint(g);

                }

            }

            if(roads!=null){
                for(int i=0;i<roads.size();i++){

                    ((Sprite)roads.elementAt(i)).paint(g);

                }
            }

            if(roadCars!=null){
                for(int i = 0; i < roadCars.size(); i++) {
                            ((Sprite)roadCars.elementAt(i)).paint(g);
                }
            }

            if(cars!=null){
                  for(int i = 0; i < cars.size(); i++) {
                            ((Sprite)cars.elementAt(i)).paint(g);
                }
            }

                        playerCar.paint(g);
          	steeringWheel.paint(g);

            g.drawImage(leftImage, 0,
            ( getHeight() - leftImage.getHeight() ) / 2, 0);
            g.drawImage(rightImage, getWidth() - rightImage.getWidth(),
            ( getHeight() - rightImage.getHeight() ) / 2, 0);
            g.drawImage(downImage, getWidth() / 2, getHeight() - downImage.getHeight(),
            Graphics.HCENTER | Graphics.VCENTER);


             if(exitPrompt==false)
            g.drawImage(menuBackImage, getWidth()-menuBackImage.getWidth(), getHeight()-menuBackImage.getHeight(), 0);


            // Because && binds tighter than ||, level 4 enters this block without the null check.
            // setupLevel creates the poles for both level 3 and level 4.
            if(poleLeftLower != null && level==3 || level==4 ){
                if(suspended==false){
                            poleLeftLower.move(0,  scrollSpeed );
                            poleLeftUpper.move(0,  scrollSpeed );
                            poleRightLower.move(0,  scrollSpeed );
                            poleRightUpper.move(0,  scrollSpeed );
                }
                        poleLeftLower.paint(g);
                        poleLeftUpper.paint(g);
                        poleRightLower.paint(g);
                        poleRightUpper.paint(g);
            }

            g.drawImage(milestoneImage, 200, 0, 0);
            g.setColor(255,255,255);
            g.setFont(font);
            // The score is shown as whole part and two-digit hundredths, padding single digits
            // with 0. 805 reads 8.05 and 812 reads 8.12.
            int hundredths=score%100;
            if(hundredths>9)
                g.drawString (" "+ (score/100) + "."+hundredths,240, 0, 0);
            else
                g.drawString (" "+ (score/100) + ".0"+hundredths,240, 0, 0);

            if(level<=10){
                g.setColor(255,255,255);
                // White bar at 4 pixels per maximum life, with the red current lives drawn over
                // it. With maxLives 8 and lives 5 the bar is 32 pixels wide and 20 of them are
                // red.
                g.fillRect(20, 10, (maxLives<<2), 6);
                g.setColor(255,0, 0);
                g.fillRect(20, 10, lives<<2, 6);
            }

            smash.paint(g);

                 // The smash mark is hidden as soon as any traffic car neither touches the player
                 // nor is flagged in carHit.
                 for(int i = 0; i < cars.size(); i++) {
                    if( smash.isVisible() && ( !((Sprite)cars.elementAt(i)).collidesWith(playerCar,true) && ( carHit[i]==false ) ) )
                         smash.setVisible(false);
                 }
            // The impact flash lasts a single frame: it is painted, then hidden until run detects
            // another impact.
            smashEffect.paint(g);
            if(smashEffect.isVisible()==true)
                smashEffect.setVisible(false);
    if(level==2 ||level==6){

                // Each rain tile moves 40 pixels left a frame. Once it is a full width off the
                // left edge it jumps to the right of the other tile.
                if( rainA!=null &&  rainA.getX() < -getWidth() ){
                    rainA.setPosition(rainB.getX() + getWidth(),rainA.getY());
                }
                if( rainB!=null && rainB.getX() < -getWidth() ){
                    rainB.setPosition(rainA.getX() + getWidth(),rainB.getY());
                }

    			rainA.move(-40,0);
    			rainB.move(-40,0);
    			rainA.paint(g);
    			rainB.paint(g);
    }


            levelUpBanner.paint(g);
            if(suspended==false)levelUpBanner.move(0,scrollSpeed);

        // Past level 10 there is no level progression here. The final stretch is handled in run.
        if(level>10){
        	return;
        }

        // The end of a level is driven by distance. For level 1 (length 35), from distance 34 on,
        // the level advances when the upper tile is found below the screen. At distance 35 the
        // upper tile takes the new background and the level-up banner appears. Once distance
        // passes the length, the lower tile is swapped too and distance restarts against the new
        // level's length.
        if(distance>(levelLength-2)){

                                if(topBackground.getY()> getHeight()){
                                    
                                    // The old level's sprites are dropped before setupLevel builds
                                    // new vectors for the next level.
                                    releaseLevelSprites();
                                    level++;

				                    setupLevel();
                                    slowMode=false;
                                    // Each level sets its own life allowance and bar length: level
                                    // 3 gets 10, level 7 gets 20. The new background image is only
                                    // applied to the tiles by the swaps below.
                                    switch(level){
                                          case 1 :
                                          		backgroundImage = Image.createImage("/bg1.png");
                                          		lives=8;
                                          		maxLives=lives;
                                          		break;
                                          case 2 :
                                          		backgroundImage = Image.createImage("/bg1.png");
                                          		lives=8;
                                          		maxLives=lives;
                                          		break;
                                          case 3 :
                                          		backgroundImage = Image.createImage("/bg3.png");
                                          		lives=10;
                                          		maxLives=lives;
                                          		break;
                                          case 4 :
                                          		backgroundImage = Image.createImage("/bg3.png");
                                          		lives=10;
                                          		maxLives=lives;

                                          		break;
                                          case 5 :
                                          		backgroundImage = Image.createImage("/bg5.png");
                                          		lives=10;
                                          		maxLives=lives;

                                          		break;
                                          case 6 :
                                          		backgroundImage = Image.createImage("/bg5.png");
                                          		lives=12;
                                          		maxLives=lives;
                                          		break;
                                          case 7 :
                                          		backgroundImage = Image.createImage("/bg7.png");
                                          		lives=20;
                                          		maxLives=lives;

                                          		break;
                                          case 8 :
                                          		backgroundImage = Image.createImage("/bg7.png");
                                          		lives=12;
                                          		maxLives=lives;

                                          		break;
                                          case 9 :
                                          		backgroundImage = Image.createImage("/bg9.png");
                                          		lives=14;
                                          		maxLives=lives;

                                          		break;
                                          case 10 :
                                          		backgroundImage = Image.createImage("/bg9.png");
                                          		lives=14;
                                          		maxLives=lives;
                                          		break;

                                    }

                                }

                        // Resetting distance to 0 and recomputing the length starts the count for
                        // the new level. Level 2, for example, needs 45 tiles.
                        if(distance>levelLength){
                        		bottomBackground =new Sprite(backgroundImage);
                        		bottomBackground.setPosition(0,topBackground.getY()- backgroundImage.getHeight());
                        		distance=0;
                        		levelLength=25+10*level;
                        		milestoneReached=false;

                        }
                        else if (distance>(levelLength-1) && milestoneReached==false){
                            // The milestone flag makes this swap happen once per level, even
                            // though the distance stays above the threshold for many frames.
                            milestoneReached=true;
                                topBackground =new Sprite(backgroundImage);
                                topBackground.setPosition(0,bottomBackground.getY()- backgroundImage.getHeight());
                                levelUpBanner.setPosition(0,bottomBackground.getY() - levelUpBanner.getHeight()/2);
                                levelUpBanner.setVisible(true);
                        }

        }

 } catch (Exception ex) {}

}

/**
 * Takes one life. At zero it draws the game with the game-over image straight to the screen, holds
 * it for 2 seconds on the calling thread, stops the timer and music, and returns to a fresh level
 * 1 in the menu. lives, level and score are reset before resetGame so that maxLives picks up 8.
 */
private void loseLife(){

		Graphics g=getGraphics();
try{

                    lives--;

                    if (lives <= 0) {
                                      suspended = true;
                                      drawGame(g);
                                      g.drawImage(Image.createImage("/gameover.png"), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                                      this.flushGraphics();
                                      Thread.sleep(2000);
                                      timer.cancel();
                                      if(soundEnabled&&musicPlayer!=null) musicPlayer.stop();
            					      // Backgrounds and cars are released first, and then
            					      // resetGame recreates them through loadImages. The hurdle,
            					      // road and road-car vectors stay null until setupLevel runs
            					      // on the next start from the menu.
            					      releaseLevelImages();
						              releaseLevelSprites();

                                      scrollSpeed=0;
            				          lives=8;
            				          score=800;
            				          level=1;

            				          resetGame();
                    	             
                                      state=MENU;
                                      repaint();
                    }
                } catch (Exception ex) {}
}

 /**
  * Maps touches to actions for each state. In GAME, a press may match several zones, and each
  * matching zone acts. The GAME case ends in return, because it has no break before the MENU case.
  */
 public final void pointerPressed(int pX, int pY) {

	switch(state){

		 		case GAME :
                // Accelerate zone: within 60 pixels either side of the horizontal centre, from the
                // top down to the up-arrow height plus 60. On a 360-wide screen that is x from 120
                // to 239.
                if (pX >= getWidth() / 2 - touchMargin && pX < getWidth() / 2 + touchMargin &&
                                pY >= 0 && pY < upImage.getHeight() + touchMargin )
                        {
                            accelerating= true;
                        }

                        // Brake zone: the same width at the bottom centre. It sets both the brake
                        // and the held flag, so the automatic brake release leaves it alone until
                        // pointerReleased.
                        if (pX >= getWidth() / 2 - touchMargin && pX < getWidth() / 2 + touchMargin &&
                                pY > getHeight() - downImage.getHeight() - touchMargin && pY < getHeight())
                        {
                            brake = true;
                            brakeHeld=true;
                        }

            			// Left-steer zone: the leftmost 40 pixels, within 60 pixels of the left
            			// arrow's top y. The lane index stops at 0.
            			if (pX <40&&
                                pY > ( getHeight() - leftImage.getHeight() ) / 2 - touchMargin &&
                                pY < ( getHeight() - leftImage.getHeight() ) / 2 + touchMargin && suspended == false)
            			{
                                    if(laneIndex>0)laneIndex--;
                                    playerCar.setPosition(laneX[laneIndex],playerCar.getY());
                                    steeringWheel.setFrame(0);
                    	}

            			// Right-steer zone: within 60 pixels of the right arrow's left edge and of
            			// its top y. The lane index stops at 3.
            			if (pX >  getWidth() - rightImage.getWidth() -touchMargin&&
                                pX < getWidth() - rightImage.getWidth() +touchMargin&&
                                pY > ( getHeight() - rightImage.getHeight() ) / 2 - touchMargin &&
                                pY < ( getHeight() - rightImage.getHeight() ) / 2 + touchMargin&& suspended == false)
            			{
            				steeringWheel.setFrame(2);
                                        if(laneIndex<3)laneIndex++;
                                        playerCar.setPosition(laneX[laneIndex],playerCar.getY());
            			}

                        try {
                        if(exitPrompt==true)
                        {
                            // On the exit prompt, the bottom-left button continues the game with a
                            // new 1500 ms timer and discards the record that hideNotify saved.
                            if (pX < noImage.getWidth() && pY > getHeight() - noImage.getHeight() && state==GAME)
                            {
                        		exitPrompt=false;
            					gamePaused=false;
            					suspended=false;
                                timer = new Timer();
                                timerTask = new GameTimerTask(this);
                                timer.schedule(timerTask, 0, 1500);
        					    recordStore.open("AmbulanceGame");
        					    recordStore.close();
        	                    RecordStore.discard("AmbulanceGame");
        					    try{if(soundEnabled && musicPlayer != null) musicPlayer.start();
        					    }catch (MediaException e){}
                            }
                            // The bottom-right button on the exit prompt saves and quits.
                            if (pX > getWidth()-yesImage.getWidth()&& pY > getHeight() -yesImage.getHeight())
                            {
                        	    exitGame();
                                break;
				            }
                        }
                        else
                        {
            			    // Pause and resume share the bottom-left button. The break after
            			    // pausing is what stops the resume check below from undoing the pause
            			    // within the same tap.
            			    if (suspended==false && gamePaused == false && pX < pauseImage.getWidth() &&
                            pY > getHeight() - pauseImage.getHeight() && state==GAME)
                            {
                                    // The timer is cancelled here. A new Timer is created when the
                                    // game resumes, or restarts through CONTINUE or the menu.
                                    timer.cancel();
                                    gamePaused=true;
                                    suspended=true;
                                    try{
                                        if(soundEnabled && musicPlayer != null) {
                                            musicPlayer.stop();
                                            sirenPlayer.stop();
                                        }
                                        break;
        					        }catch (MediaException e){
                                        break;
                                    }
                            }
                            // Resuming creates a new Timer, because the old one was cancelled on
                            // pause.
                            if (gamePaused == true && pX < pauseImage.getWidth() &&
                            pY > getHeight() - pauseImage.getHeight() && state==GAME)
                            {
                                    gamePaused=false;
                                    suspended=false;
                                    timer = new Timer();
                                    timerTask = new GameTimerTask(this);
                                    timer.schedule(timerTask, 0, 1500);
                                    try{
                                        if(soundEnabled && musicPlayer != null)musicPlayer.start();
                                        break;
            				    	}catch (MediaException e){
                                        break;
                                    }
                            }
                            // The back button returns to the menu with the game suspended, so the
                            // menu's CONTINUE resumes it unchanged.
                            if (pX >  getWidth()-menuBackImage.getWidth()&& pY > getHeight() -menuBackImage.getHeight())
                            {
                                try {
                                    if(soundEnabled && musicPlayer != null) {
                                        musicPlayer.stop();
                                        sirenPlayer.stop();
                                    }
                                    timer.cancel();
                                    gamePaused=true;
                                    suspended=true;
                                    state=MENU;
                                    repaint();
                                    break;
				                } catch (Exception ex) {
					                ex.printStackTrace();
				                }
                            }
                        }
                        // Without this return, control would fall through into the MENU case and
                        // the same touch would move the menu cursor.
                        return;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return;
                        }


		case MENU:

			// Up zone: the cursor wraps from below 1 to 6 when a game can be continued, or from
			// below 2 to 6 when it cannot. For example, with nothing saved, 2 goes to 6 (EXIT).
			if (pX >= getWidth() / 2 - touchMargin && pX < getWidth() / 2 + touchMargin &&
                                pY >= 0 && pY < upImage.getHeight() + touchMargin )
                        {
                            --menuSelection;
                            if(suspended||savedData.size()>0){
                                if (menuSelection <= 0 )
                                    menuSelection = menuItems.length;
                            }
                            else{
                                if (menuSelection < GAME )
                                    menuSelection = menuItems.length;
                            }
                            repaint();
                        }

                        if (pX >= getWidth() / 2 - touchMargin && pX < getWidth() / 2 + touchMargin &&
                                pY > getHeight() - downImage.getHeight() - touchMargin && pY < getHeight())
                        {
                            if(suspended||savedData.size()>0){
                                // Moving down past the last item wraps to CONTINUE, or to GAME when there
                                // is no saved game to continue.
                                if (menuSelection > menuItems.length-1)
                                    menuSelection = CONTINUE;
                                else
                                    menuSelection++;
                            }
                            else{
                                if (menuSelection > menuItems.length-1)
                                    menuSelection = GAME;
                                else
                                    menuSelection++;
                            }
                            repaint();
                        }

                                // The fire button enters the selected state. Choosing START resets
                                // lives to 8, level to 1 and score to 800, starts the 1500 ms
                                // timer, and then calls resetGame before setupLevel, because
                                // setupLevel reads the background tiles that resetGame creates.
                                if(pX >= getWidth()-fireImage.getWidth() && pX < getWidth() && pY > getHeight()-fireImage.getHeight() && pY < getHeight()){

                                state = menuSelection;
                                if(state==GAME)
                                {
                                    suspended=false;
                                    brake = false;
                                    gamePaused=false;
                                    slowMode=false;
                                    lives=8;
                                    level=1;
                                    score=800;
                                    timer = new Timer();
                                    timerTask = new GameTimerTask(this);
                                    timer.schedule(timerTask, 0, 1500);
                                    resetGame();
						            setupLevel();
                                }
			    }
			 break;

			 case OPTION:
			 			 // Left lowers the volume by one step for both players. Reaching 0 marks
			 			 // sound as off, and pressing right turns it back on.
			 			 if (pX < 40 &&
                                pY > ( getHeight() - leftImage.getHeight() ) / 2 - touchMargin &&
                                pY < ( getHeight() - leftImage.getHeight() ) / 2 + touchMargin)
            			{
            					if (volume > 0) 
								{
								    --volume;
									
        							musicVolume.setLevel(volume*20);
                                    sirenVolume.setLevel(volume*20);
            					}
								if(volume==0) 
								{
					 				soundEnabled = false;
								}
								state=OPTION;
								repaint();
            			}

            			else if (pX >  getWidth() - rightImage.getWidth() -touchMargin&&
                                pX < getWidth() - rightImage.getWidth() +touchMargin&&
                                pY > ( getHeight() - rightImage.getHeight() ) / 2 - touchMargin &&
                                pY < ( getHeight() - rightImage.getHeight() ) / 2 + touchMargin)
            			{
            				if(volume<5)
                            {
									 soundEnabled = true;
    								 ++volume;
									 musicVolume.setLevel(volume*20);
                                     sirenVolume.setLevel(volume*20);
                            }
								state=OPTION;
								repaint();
								
            			}
                        // The back button returns to the menu from the sound screen.
                        if(pX >=getWidth()-menuBackImage.getWidth()&&
                    pX < getWidth() &&
                    pY> getHeight() - menuBackImage.getHeight()&&
                    pY < getHeight() ) {state=MENU;repaint();return;}
            	break;

		case HELP:
			if(pX >=getWidth()-menuBackImage.getWidth()&&
                        pX < getWidth() &&
                        pY> getHeight() - menuBackImage.getHeight()&&
                        pY < getHeight() ) {state=MENU;repaint();}
		break;

		case ABOUT:
			if(pX >=getWidth()-menuBackImage.getWidth()&&
                        pX < getWidth() &&
                        pY> getHeight() - menuBackImage.getHeight()&&
                        pY < getHeight() ) {state=MENU;repaint();}
		break;

	}
}


 /**
  * Any release in the game ends accelerating, as the one pointer is lifted. Releasing the brake
  * area releases the brake. Releasing either steering area centres the wheel frame.
  */
 public final void pointerReleased(int pX, int pY) {
 if(state == GAME){
                accelerating = false;
                if (pX >= getWidth() / 2 - touchMargin && pX < getWidth() / 2 + touchMargin &&
                                pY > getHeight() - downImage.getHeight() - touchMargin && pY < getHeight())
                        {
                            brake = false;
                            brakeHeld=false;
                        }

            if(pX < 40 &&
                    pY > ( getHeight() - leftImage.getHeight() ) / 2 - touchMargin &&
                    pY < ( getHeight() - leftImage.getHeight() ) / 2 + touchMargin)
            {
            	steeringWheel.setFrame(1);

			}

            if(pX > getWidth() - rightImage.getWidth() - touchMargin &&
                    pX < getWidth() - rightImage.getWidth() + touchMargin &&
                    pY > ( getHeight() - rightImage.getHeight() ) / 2 - touchMargin &&
                    pY < ( getHeight() - rightImage.getHeight() ) / 2 + touchMargin)
            {
            	steeringWheel.setFrame(1);

			}

     }

}


	/**
	 * Drops all per-level sprites and empties and nulls their vectors. setupLevel must run before
	 * the game loop iterates hurdles, roads or roadCars again.
	 */
	private void releaseLevelSprites()
	{

                                poleLeftUpper=null;
                                poleLeftLower=null;
                                poleRightLower=null;
                                poleRightUpper=null;
                                hurdle=null;
                                road=null;
                                roadCar=null;
                                oil=null;
                                rainA=null;
                                rainB=null;

                                if(hurdles!=null){
                                            hurdles.removeAllElements();
                                            hurdles=null;
                                }

                                if(roads!=null){
                                            roads.removeAllElements();
                                            roads=null;
                                }
                                if(roadCars!=null){
                                            roadCars.removeAllElements();
                                            roadCars=null;
                                }
                                if(extras!=null){
                                            extras.removeAllElements();
                                            extras=null;
                                }


        }
        /**
         * Drops the background tiles, empties the traffic vector and nulls the shared effect and
         * banner sprites. Only loadImages, through resetGame, recreates them, so this must be
         * followed by resetGame before drawing the game.
         */
        private void releaseLevelImages()
	{
                backgroundImage =null;

                topBackground=null;
                bottomBackground=null;
                if(cars!=null)
			    cars.removeAllElements();

                smash=null;

                smashEffect=null;

                levelUpBanner = null;
                    
        }

    /**
     * Called when the canvas is hidden during a game. It silences both players, freezes the game
     * behind the exit prompt, stops the timer and saves level, lives and score in the order the
     * constructor and CONTINUE read them.
     */
    protected final void hideNotify() {
        try{if(state==GAME){
        try{if(soundEnabled && musicPlayer != null)
        {
        			musicPlayer.stop();
                    sirenPlayer.stop();
            }
        	}catch (MediaException e) {
                    soundEnabled = false;
		}

        exitPrompt=true;
            suspended=true;
            timer.cancel();
            recordStore.open("AmbulanceGame");
            recordStore.write(String.valueOf(level));
            recordStore.write(String.valueOf(lives));
            recordStore.write(String.valueOf(score));
            recordStore.close();
}        }catch (Exception ex){}
        
}

    /**
     * Handles the star and pound keys for GAME first, then dispatches by state. A key that changes
     * state in the first part is also offered to the case for the new state below. Exceptions are
     * swallowed.
     */
    public final void keyPressed (int keycode){

            int action = getGameAction(keycode);
try {

        	if(exitPrompt==true)
            {
            	// On the exit prompt, star continues the game and pound saves and quits.
            	if(keycode==KEY_STAR&&state==GAME)
            	{
            		exitPrompt=false;
            		gamePaused=false;
            		suspended=false;
                    timer = new Timer();
                    timerTask = new GameTimerTask(this);
                    timer.schedule(timerTask, 0, 1500);
        		    recordStore.open("AmbulanceGame");
        		    recordStore.close();
        		    RecordStore.discard("AmbulanceGame");
        		    try{if(soundEnabled && musicPlayer != null) musicPlayer.start();
        		    }catch (MediaException e){}
            	}
        		if(keycode==KEY_POUND)
            	{
            		exitGame();
            	}
            }
	    else if(suspended==false&&gamePaused==false&&keycode==KEY_STAR&&state==GAME)
		{
			// Star pauses a running game and stops the timer and sound. The else-if chain keeps
			// the next branch from resuming it on the same key press.
			timer.cancel();
			gamePaused=true;
			suspended=true;
					try{if(soundEnabled && musicPlayer != null) {
                                                    musicPlayer.stop();
                                                    sirenPlayer.stop();
                                                }
					}catch (MediaException e){}
		}
	    else if(gamePaused==true&&keycode==KEY_STAR&&state==GAME)
	    {
				// Star on a paused game resumes it with a new 1500 ms timer.
				gamePaused=false;
				suspended=false;
				timer = new Timer();
				timerTask = new GameTimerTask(this);
				timer.schedule(timerTask, 0, 1500);
	    	try{if(soundEnabled && musicPlayer != null) musicPlayer.start();
		}catch (MediaException e){}
	    }

	    else if(keycode==KEY_POUND&&state==GAME)
            {
		    // Pound leaves a running game for the menu, suspended, so CONTINUE can resume it.
		    try{
		         if(soundEnabled && musicPlayer != null) {
                     musicPlayer.stop();
                      sirenPlayer.stop();
                   }
			timer.cancel();
			gamePaused=true;
			suspended=true;

                        state=MENU;
			repaint();
		}catch (Exception ex){}
	    }
switch(state){


	case GAME:

                        // Right and left change lane within 0 to 3 and turn the steering frame.
                        // They return without acting while suspended.
                        switch(action){

                        case RIGHT:

                        if( suspended == false )
                        {
                                steeringWheel.setFrame(2);
                                if(laneIndex<3)laneIndex++;
                                playerCar.setPosition(laneX[laneIndex],playerCar.getY());
                        }
                        else return;

                        break;

                        case LEFT:

                        if(suspended == false)
                        {
                                if(laneIndex>0)laneIndex--;
                                playerCar.setPosition(laneX[laneIndex],playerCar.getY());
                                steeringWheel.setFrame(0);
                        }
                        else return;

                        break;

                        case UP:
                            accelerating = true;
                        break;

                        // Down sets the brake as held. keyReleased clears both flags.
                        case DOWN:
                                brake = true;
                                brakeHeld=true;
                                return;
    default:
    return;
}
break;

    case MENU:

                // Menu cursor movement wraps the same way as the touch zones, between 1 and 6, or
                // between 2 and 6 with no game to continue.
                if (action == DOWN)
                {
                    if(suspended==false&&savedData.size()<=0){
                                if (menuSelection > menuItems.length-1)
                                    menuSelection = GAME;
                                else
                                    menuSelection++;
                    }
                    else{
                                if (menuSelection > menuItems.length-1)
                                    menuSelection = CONTINUE;
                                else
                                    menuSelection++;
                    }
                 }

                if (action == UP)
                {
                    --menuSelection;
                        if(suspended==false&&savedData.size()<=0){
                                if (menuSelection < GAME )
                                    menuSelection = menuItems.length;
                        }
                        else{
                                if (menuSelection <= 0 )
                                    menuSelection = menuItems.length;
                        }
                }

                    // Fire or key 5 enters the selected state, with the same full reset as the
                    // touch fire button when it is START.
                    if(action == FIRE || keycode == KEY_NUM5)
                    {
			    state = menuSelection;
			    if(state==GAME)
                                {
                                    suspended=false;
                                    brake = false;
                                    gamePaused=false;
                                    slowMode=false;
                        			lives=8;
                        			level=1;
                                    score=800;
                                    timer = new Timer();
                                    timerTask = new GameTimerTask(this);
                                    timer.schedule(timerTask, 0, 1500);

                    	    		resetGame();
            				setupLevel();
                            }
                            

                    }
                break;

                case 7:
			if ( action == FIRE || keycode == KEY_NUM5 || keycode == KEY_POUND )
                             { state = MENU ; repaint();}
                break;

                case HELP:
                        if ( action == FIRE || keycode == KEY_NUM5 || keycode == KEY_POUND )
                             { state = MENU ; repaint();}
                break;

                case ABOUT:
                        if ( action == FIRE || keycode == KEY_NUM5 || keycode == KEY_POUND )
                             { state = MENU ; repaint();}
                break;
	case OPTION:

			if ( action == FIRE || keycode == KEY_NUM5 || keycode == KEY_POUND )
                            {
                                state = MENU;
				repaint();
                            }

			// Volume steps down to 0 or up to 5 and is applied to both players as volume*20.
			if (action == LEFT || keycode == 4)
                        {
                                if (volume > 0)
 								{
   								 --volume;
      								musicVolume.setLevel(volume*20);
                                     sirenVolume.setLevel(volume*20);
            					}

								
 							if(volume==0) 
								{
					 			soundEnabled = false;
								}
							state=OPTION;
							repaint();
                        }
				else if (action == RIGHT || keycode == 32)
              		{
						if(volume<5)
                            {
								 soundEnabled = true;
								 
    							 ++volume;
								 musicVolume.setLevel(volume*20);
                                 sirenVolume.setLevel(volume*20);
                            }
						state=OPTION;
						repaint();
				}

            	break;
}
}catch (Exception ex){}
    }



    /**
     * Key releases act in any state: releasing down clears the brake and held flags, releasing up
     * ends accelerating, and releasing left or right centres the steering frame.
     */
    public final void keyReleased(int k){

            int action = getGameAction(k);

            switch(action)
            {

                case DOWN:
                        brake = false;brakeHeld=false;
                break;

                case UP:
                        accelerating = false;
                break;

                case LEFT:
                        steeringWheel.setFrame(1);
                break;

                case RIGHT:
                        steeringWheel.setFrame(1);
                break;
	
            }




    }

    /**
     * Starts the game loop at most once. Later calls do nothing while the thread field is set.
     */
    public final void startThread() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }



    /**
     * The main loop. Each pass steps the logo and splash screens, runs game logic in GAME, draws
     * the pause or exit overlay when needed, and then sleeps 20 ms. It ends only when running is
     * cleared by exitGame.
     */
    public final void run() {
        while (running) {

                // The graphics context is fetched again on each pass and shared by loseLife, the
                // win screen and the overlays.
                Graphics g=getGraphics();

            try {

                int k;
                if ( suspended == false ) {
                    if(state==LOGO){
                        Thread.sleep(2000);
                        state=SPLASH;
                        repaint();
                    }

                    if(state==SPLASH){
                        Thread.sleep(2000);
                        state=MENU;
                        repaint();
                    }
                    if(state==GAME){
                    try {



                         // Only neighbouring entries of cars are compared. When two overlap, the
                         // later one is pushed 60 pixels up and a flash is shown on the earlier
                         // one.
                         for (int i = 0; i < cars.size()-1; i++) {

                                if ( ((Sprite)cars.elementAt(i)).collidesWith(((Sprite)cars.elementAt(i+1)),true) ) {

                                        ((Sprite)cars.elementAt(i+1)).move(0, -60);
                                        smashEffect.setPosition(((Sprite)cars.elementAt(i)).getX()+20, ((Sprite)cars.elementAt(i)).getY() );
                                        smashEffect.setVisible(true);
                                    }
                         }

                        for (int i = 0; i < cars.size(); i++)
                        { // trigger a brake when collide

                                // Only the first contact with a car costs a life. It swaps music
                                // for the siren, marks the car, freezes it through hitIndex,
                                // starts a SpriteBounceThread with the car index, and forces the
                                // brake.
                                if ((carHit[i] == false
                                                && playerCar.collidesWith(((Sprite)cars.elementAt(i)), true)))
                                {
                                        if(soundEnabled && musicPlayer != null) {
                                            musicPlayer.stop();
                                            sirenPlayer.start();
                                        }
                                        smash.setPosition(((Sprite)cars.elementAt(i)).getX()+22, ((Sprite)cars.elementAt(i)).getY() + 28);
                                        smash.setVisible(true);
                                        crashCount++;
                                        hitIndex=i;
                                        new SpriteBounceThread(this, i).start();
                                        carHit[i] = true;
                                        brake=true;
                                        loseLife();
                                }
                                // The flag clears once the car no longer overlaps, so touching the
                                // same car again costs another life.
                                if (playerCar.collidesWith(((Sprite)cars.elementAt(i)), true) == false)
                                {
                                        carHit[i] = false;
                                }

                                // Once the hit car has passed below the player's top edge, the
                                // brake is released, the smash mark hidden and the speed set to 0.
                                if(carHit[i]==true && ((Sprite)cars.elementAt(i)).getY() > playerCar.getY())
                                {
                                        carHit[i] = false;
                                        brake=false;
                                		smash.setVisible(false);
                        			        scrollSpeed = 0;

                                }

            			// A forced brake is released as soon as the car has stopped, unless the
            			// user is holding the brake.
            			if(brakeHeld==false && brake==true&&scrollSpeed<=0){
                                brake = false;

       			}


                        }//end for loop

                        for (int i = 0; i < hurdles.size(); i++) {

                                // An intact hurdle costs one life, then jumps 120 pixels up and
                                // shows frame 1 so it cannot hit again until the course is reset.
                                if ((((Sprite)hurdles.elementAt(i)).getFrame()==0)
                                                && playerCar.collidesWith(((Sprite)hurdles.elementAt(i)), true))
                                {
                                    ((Sprite)hurdles.elementAt(i)).move(0, -120);
            			    ((Sprite)hurdles.elementAt(i)).setFrame(1);

                                        if(soundEnabled && musicPlayer != null) { musicPlayer.stop();
                                        sirenPlayer.start();
                                       }

                                       loseLife();
                                }

                         }

                                        for (int i = 0; i < hurdles.size(); i++) {
                                        for (int j = 0; j < cars.size(); j++) {

                                        int x=((Sprite)hurdles.elementAt(i)).getX();
                                        if(((Sprite)hurdles.elementAt(i)).getFrame()==0){

                                        // Traffic touching an intact hurdle is shifted one lane,
                                        // 54 pixels. It goes left when the hurdle is in the
                                        // rightmost lane and right otherwise: a hurdle at x 72
                                        // sends the car to 126.
                                        if(((Sprite)hurdles.elementAt(i)).getX()>0 &&  ((Sprite)hurdles.elementAt(i)).collidesWith(((Sprite)cars.elementAt(j)), true) ){
                                                            if(x!=laneStart[0] && x!=laneStart[1] && x!=laneStart[2])
                                                                    ((Sprite)cars.elementAt(j)).setPosition(x - 54, ((Sprite)cars.elementAt(j)).getY());
                                                            else
                            					((Sprite)cars.elementAt(j)).setPosition(x + 54, ((Sprite)cars.elementAt(j)).getY());
                                        }

                            			}
                                 }
                             }




                                // Hitting a crossing car costs a life and knocks that car 100
                                // pixels right.
                                for (int i = 0; i < roadCars.size(); i++) {

                                        if(playerCar.collidesWith(((Sprite)roadCars.elementAt(i)), true))
                            			{
                                                    smashEffect.setPosition(((Sprite)roadCars.elementAt(i)).getX() + 35,
                                                        ((Sprite)roadCars.elementAt(i)).getY());
                                                    smashEffect.setVisible(true);
                                                    ((Sprite)roadCars.elementAt(i)).move(100, 0);

                                                        if(soundEnabled && musicPlayer != null)
                                                        {
                                                            musicPlayer.stop();
                                                            sirenPlayer.start();
                                                        }
                                                    loseLife();
                                }

                            }

                                        // When a crossing car meets traffic, the crossing car
                                        // jumps 80 pixels left and the traffic car is pushed 70
                                        // pixels back up.
                                        for (int j = 0; j < cars.size(); j++) {
                                        for (int i = 0; i < roadCars.size(); i++) {

                                    if(((Sprite)roadCars.elementAt(i)).collidesWith(((Sprite)cars.elementAt(j)),true )){

                                                    smashEffect.setPosition(((Sprite)roadCars.elementAt(i)).getX() + 70,
                                                        ((Sprite)roadCars.elementAt(i)).getY());
                                                    smashEffect.setVisible(true);

                                                     ((Sprite)roadCars.elementAt(i)).move(-80, 0);

                                    //push the car back up its lane
                                    ((Sprite)cars.elementAt(j)).setPosition(((Sprite)cars.elementAt(j)).getX(),
                                    ((Sprite)cars.elementAt(j)).getY() - 70);

                                   					}
                            				}
                                 }
                }catch (Exception ex){}

                        // Oil that has fallen far below the screen returns to a random lane up to
                        // one screen height above the top.
                        if(level>=5&&level<=10){
                                if(oil.getY()>5*getHeight())
                                    oil.setPosition(laneX[Math.abs(laneRandom.nextInt()%laneX.length)],-Math.abs(offsetRandom.nextInt() % getHeight() ));
                        }

                        // Each tile that leaves the bottom adds one to distance, takes one point
                        // from the score (never below 0), and moves back above the other tile. A
                        // 35-tile level therefore costs at least 35 points.
                        if(topBackground.getY()> getHeight()){
                                    distance++;
                                    if(score>0)score--;
                                    topBackground.setPosition(0,bottomBackground.getY()- backgroundImage.getHeight());
                        }

                        if(bottomBackground.getY()> getHeight()){
                                    distance++;
                                    if(score>0)score--;
                                    bottomBackground.setPosition(0,topBackground.getY()- backgroundImage.getHeight());
                                }
                                // The player is kept between the first and last lane positions.
                                if(playerCar.getX()<=laneX[0]){
                                    playerCar.setPosition(laneX[0],playerCar.getY());
                                }
                                if(playerCar.getX()>=laneX[laneX.length-1]){
                                    playerCar.setPosition(laneX[laneX.length-1],playerCar.getY());
                                }
                        // Poles that leave the bottom are moved back to a quarter screen above the
                        // top.
                        if(level==3 ||level==4)
                        {
                                if(poleLeftLower.getY()>getHeight()){
                                    poleLeftLower.setPosition( getWidth()/8,-getHeight()/4);
                                }
                                if(poleLeftUpper.getY()>getHeight()){
                                    poleLeftUpper.setPosition( getWidth()/8,-getHeight()/4);
                                }
                                if(poleRightLower.getY()>getHeight()){
                                    poleRightLower.setPosition( getWidth()-2*poleRightLower.getWidth()+15,-getHeight()/4);
                                }
                                if(poleRightUpper.getY()>getHeight()){
                                    poleRightUpper.setPosition( getWidth()-2*poleRightLower.getWidth()+15,-getHeight()/4);
                                }

                        }

                        for (int i=0;i<cars.size();i++) {

                            // The whole wave respawns once the last car in the vector is two
                            // screen heights below the top. Car i is placed in its turn, and the
                            // last car is placed last, so the whole wave respawns in one pass.
                            if(((Sprite)cars.elementAt(cars.size()-1)).getY() >  2*getHeight()) {
                                k=Math.abs(laneRandom.nextInt()%laneX.length);

                                // Later levels draw from more car frames: 4 for levels 1 to 3, 8
                                // for levels 4 to 6, 10 for 7 and 8, and all 13 from 9 on.
                                if(level==1||level==2||level==3)
                    			    ((Sprite)cars.elementAt(i)).setFrame(Math.abs(laneRandom.nextInt()%4));

                                if(level==4||level==5||level==6)
                    			    ((Sprite)cars.elementAt(i)).setFrame(Math.abs(laneRandom.nextInt()%8));

                                if(level==7||level==8)
                                    ((Sprite)cars.elementAt(i)).setFrame(Math.abs(laneRandom.nextInt()%10));
                                if(level==9||level==10)
                                    ((Sprite)cars.elementAt(i)).setFrame(Math.abs(laneRandom.nextInt()%13));
                                // The gaps are tighter than at the start: up to half a screen
                                // height of extra space, and the first car goes between half a
                                // screen and one and a half screens above the top.
                                if(i!=0){
                        			carY=( ((Sprite)cars.elementAt(i-1)).getY() - (2*((Sprite)cars.elementAt(i-1)).getHeight()) -
                                                                Math.abs ( offsetRandom.nextInt() % getHeight()/2 )  ) ;
				        }
				        else{
									carY=-(Math.abs(offsetRandom.nextInt() % getHeight()) + getHeight()/2);
				        }
                                // From level 10 on, the traffic is hidden and halted when distance
                                // equals levelLength-12, clearing the road before the hospital
                                // arrives. The position is still set after this block.
                                if(level>=10){
                                        if(distance==levelLength-12)
                            			{
                                                ((Sprite)cars.elementAt(i)).setVisible(false);
                                                carStep=0;
                                        }
                                         else{
                                            ((Sprite)cars.elementAt(i)).setVisible(true);
                            				((Sprite)cars.elementAt(i)).setPosition( laneX[k], carY);

                                         }

                                }
				((Sprite)cars.elementAt(i)).setPosition( laneX[k], carY);

                        } }//next car on road template

    			// When the last hurdle passes the bottom, every hurdle is made intact and returned
    			// to its table position, so the course repeats.
    			for(int i=0;i<hurdles.size();i++){
    	 		        if(((Sprite)hurdles.elementAt(hurdles.size()-1)).getY() > getHeight())
                        {
    			    ((Sprite)hurdles.elementAt(i)).setFrame(0);
                    ((Sprite)hurdles.elementAt(i)).setPosition(hurdleX[i],hurdleY[i]);

    	 	}
                            }

                        if(level>=7&&level<=10){

                                for(int i=0;i<roads.size();i++){
                                    // When the last road is 150 pixels below the screen, the roads
                                    // return to their table offsets and the hurdles are reset with
                                    // them.
                                    if(((Sprite)roads.elementAt(roads.size()-1)).getY() > getHeight()+150)
                                    {
                                        ((Sprite)roads.elementAt(i)).setPosition(0,roadY[i]);

                                        for(int j=0;j < hurdles.size();j++){
                                            ((Sprite)hurdles.elementAt(j)).setFrame(0);
                                            ((Sprite)hurdles.elementAt(j)).setPosition(hurdleX[j],hurdleY[j]);
                                        }

                            		}
                            	}

                                // A crossing car 150 pixels off the left edge gets a new frame and
                                // returns to the right edge on its road.
                                for(int i=0;i<roadCars.size();i++){
                                    if(((Sprite)roadCars.elementAt(i)).getX() < -150)
                                    {
                                        ((Sprite)roadCars.elementAt(i)).setFrame(Math.abs(laneRandom.nextInt()%8));
                                        ((Sprite)roadCars.elementAt(i)).setPosition(getWidth()+5,((Sprite)roads.elementAt(i)).getY() + 120);
                                    }
                                }
    			}
                    else if(level>=10){

                            // Reached only above level 10, since level 10 takes the branch above.
                            // At levelLength-10 the hospital is placed just above the screen. From
                            // levelLength-9 it scrolls in while the player car climbs 5 pixels per
                            // pass.
                            if(distance == levelLength-10)
    			            {
                            hospital.setPosition(0,-hospital.getHeight());
    						hospital.setVisible(true);

                            }
                            if(distance >= levelLength-9&&hospital.getY()<0)
                            {
                                        hospital.move(0, scrollSpeed);
                                        playerCar.move(0, -5);
                            }

                                // When the hospital's top reaches the screen top, the win image is
                                // shown for 2 seconds, and the game resets to level 1 and returns
                                // to the menu, as after a game over.
                                if(hospital.getY()>=0)
                                {
                                            try{
                                             suspended = true;
                                             drawGame(g);
                                             g.drawImage(Image.createImage("/youwon.png"), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                                             this.flushGraphics();
                                             Thread.sleep(2000);

                                                scrollSpeed=0;
                                                distance=0;
                                                score=800;
                                                level=1;

                                                if(soundEnabled&&musicPlayer!=null) musicPlayer.stop();
                					        releaseLevelImages();
    						              releaseLevelSprites();

                                                resetGame();

                        	                    state=MENU;
                                                repaint();

                                             } catch (Exception ex) {}


                            }

                    }
                    // Asks for the next frame after each game-logic pass.
                    repaint();
                }//end state==GAME
                }

                // The exit prompt and the pause screen are drawn here because paint skips the game
                // while suspended. The frozen game is drawn first, then the overlay and buttons,
                // and then the buffer is flushed.
                if(exitPrompt==true)
                {
                                drawGame(g);
                                 g.drawImage(exitImage, ( getWidth() - exitImage.getWidth() ) / 2,
                                 getHeight()/2,  0);
                                 g.drawImage(noImage, 0,
                                 getHeight() -noImage.getHeight(), 0);
                                 g.drawImage(yesImage, getWidth()-yesImage.getWidth(),
                                 getHeight() -yesImage.getHeight(), 0);
                                 flushGraphics();
                }
                else
                if (state == GAME&&gamePaused==true) {

                                 // The paused view repeats on every pass until play or star
                                 // resumes the game.
                                 Image pausedImage=Image.createImage("/gamepaused.png");
                                 drawGame(g);
                                 g.drawImage(pausedImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                                 flushGraphics();
                }

                // The 20 ms pause per pass sets the game pace: speeds and frame counts are per
                // pass.
                sleepFor(20);

            } catch (Exception ex) {
            }

        }//end while loop



    }

    /**
     * Sleeps for t milliseconds and ignores any interruption.
     */
    public static void sleepFor(int t) {
        try {

            Thread.sleep(t);
        } catch (Exception ex) {
        }

    }

    /**
     * When a registered player reaches end of media, the background music restarts if sound is on.
     * Only the siren is registered, so the music resumes after each collision sound.
     */
    public final void playerUpdate(Player player, String event, Object eventData) {

            if(event == PlayerListener.END_OF_MEDIA) {
            try{
                    if(musicPlayer != null && soundEnabled) musicPlayer.start();
            } catch(MediaException e) {
            e.printStackTrace();
            }
            }

    }

    /**
     * Returns the canvas's own cars vector, so changes made through it move the sprites that
     * drawGame and run use.
     */
    static Vector getCars(AmbulanceGameCanvas canvas) {
        return canvas.cars;
    }

}
