import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is static. The state field selects the screen: 1 play, 4 level results, 5 loading bar,
 * 6 game ending, and 0 draws nothing.
 */
public class LevelScreen
{
  static Entity[] entities; // dynamic entity list
  static int eStart; // start of on-screen entity range
  static int eEnd; // end of on-screen entity range
  static int startX; // fixed point scroll position
  /**
   * Indexed by 9 minus the altitude level, so altitude level 0 scrolls fastest (9) and level 9
   * slowest (1). Each unit adds a quarter pixel per tick.
   */
  static final int[] scrollSpeeds = new int[] {
    1, 2, 4, 5, 5, 6, 7, 7, 9, 9 }; // scroll speed by altitude
  static final int groundLevel = 160; // ground level ordinate
  static int levelWidth; // level width
  static final int blockHeight = 14; // height of bottom block

  // 3d clouds
  static int cloudFrame;
  static int cloudOffset;
  static final int cloudWidth = 100; // width of cloud image
  static final int cloudViewY = 80; // Y position of cloud section
  static final int animSpeed = 3; // change frame every nth tick
  static final int cloudFrames = 2; // number of cloud frames per row
  static SpriteSheet2 cloudSprite;

  // moving water strip
  static int waterCamX;
  static int waterY;
  static int waterRepeat;
  static int waterTick;
  static int waterFrame;
  static final int waterAnimDelay = 4;
  static SpriteSheet2 waterSprite;

  // misc sprites
  static SpriteSheet2 islandSprite;
  static int heartX, heartY0;
  static int endLevelX;
  static int islandX, islandY;
  static boolean levelFinished; // is level finished
  static boolean skipUpdate;
  static SpriteSheet2 heartSprite; // heart sprite

  // level statistics
  static int collected; // collected objects (say coins) count
  static int collectable; // collectable objects count
  static int collectedTotal; // total collected during play session
  static int collectableTotal; // total available during play session
  static int level; // current level loaded
  static byte state = 1; // state of level display

  static boolean forceRepaint = true;
  public static int loadingStep; // tick counter for loading level
  static int i;
  public static int cloudStartX;
  public static int waterStartX;

  private LevelScreen() {} // don't allow instances

  public static void initGame()
  {
    PlayerController.initSprites(); // initialize player sprites
    loadSprites();
    waterCamX = 0;
    waterY = groundLevel - blockHeight;
    waterRepeat = (Game.screenWidth / waterSprite.width);
  }

  public static void update()
  {
    // check for input on level completed screen
    if(state == 4)
    {
      // Level 30 is the last. There the save key is ignored and the next key loads 31, which is
      // the ending.
      if ((Game.pressedKey == Canvas.LEFT || SplashCanvas.lastKeyCode == SplashCanvas.KEY_SOFT_RIGHT) && (level != 30))
      {
        // Keys are cleared so one press is not handled again on the next tick.
        SplashCanvas.lastKeyCode = -1;
        Game.pressedKey = -1;
        Game.screenState = Game.STATE_SAVE_SLOTS; // change to save level screen
        Game.currentMenuItems = Game.slotLabels;
        Game.menuCursor = 0;
        forceRepaint = true;
      }
      else if (((Game.pressedKey == Canvas.RIGHT) || SplashCanvas.lastKeyCode == SplashCanvas.KEY_SOFT_LEFT))
      {
        SplashCanvas.lastKeyCode = -1;
        Game.pressedKey = -1;
        loadLevel(level + 1);
      }
      // Nothing else updates while the results screen is up.
      return;
    }
    state = 1;// reset state to game
    if (!levelFinished)
    {
      // check if camera reached level end
      if(Game.cameraX + Game.screenWidth < levelWidth)
      {
        // Altitude is 16.16 fixed point, so >>20 is pixels divided by 16. It stays within 0..9
        // only while altitude is below 10 << 20 (160 px), or scrollSpeeds is indexed out of range.
        i = PlayerController.altitude >> 20; // calculate altitude level 0 to 9
        // scroll according to scroll speed for altitude
        startX += scrollSpeeds[9 - i] << 14;
        Game.cameraX = startX >> 16; // convert fixed point scroll to pixels
      }
      else
        // check if player reached level end zone
        if (PlayerController.posX >= endLevelX)
        {
          // disable player movement
          PlayerController.isIdle = true;
          PlayerController.jumpIndex = -1;
          levelFinished = true;
          // play level end sound
          Game.playSound(Game.levelEndSound);
        }
    }
    PlayerController.update();
    // Set by loadLevel, so the first tick after a load stops here, before the entity range is
    // computed.
    if (skipUpdate)
      return;
    updateObjectRange(); // update on screen range of entities
    // check if player hits any of entities and update them
    final Rect prect = PlayerController.getBounds(); // player rectangle
    // i is a static shared by every loop in this class, so nothing called from inside a loop may
    // change it.
    for (i = eStart; i < eEnd; ++i) // iterate only visible area
      if (entities[i] != null)
      {
        // Removed entities leave null slots and the array is never compacted, so indices stay
        // valid for eStart and eEnd.
        if (entities[i].update()) // delete out of range entities
          entities[i] = null;
        else
          if (Rect.intersects(entities[i].getBounds(), prect)) // check of player intersects entity
            if (entities[i].onCollide()) // call collision event
              entities[i] = null; // delete entity if it's destroyed
      }
  }

  /**
   * Keeps [eStart, eEnd) around the on-screen entities. Relies on entities being stored in
   * increasing x, so visible ones form one run; null slots are stepped over and may sit inside it.
   * With no visible entity, eStart becomes entities.length, which forces a restart from 0 on the
   * next call.
   */
  public static void updateObjectRange()
  {
    boolean wrapped = false;
    // Reaching the last slot restarts both searches from index 0.
    if (eStart >= entities.length - 1) // wrap around when start reached end of array
    {
      eStart = 0;
      wrapped = true;
    }
    for (i = eStart; i < entities.length; i++) // find first visible entity
      if (entities[i] != null && entities[i].isOnScreen())
        break;
    eStart = i;
    if (wrapped)
      i = eStart; // after wrap-around traverse entities array from start of range
    else
      i = eEnd;
    for (; i < entities.length; i++) // find first entity that is out of view
      if ((entities[i] != null) && !entities[i].isOnScreen())
        break;
    eEnd = i;
  }

  public static void render()
  {
    if (skipUpdate)
    { // skip one redraw after level change
      skipUpdate = false;
      return;
    }
    if (state == 0)
      return;
    final Graphics g = Game.graphics;
    if (state == 1)
    {
      // get camera height and check if it's in bounds
      Game.cameraY = (PlayerController.altitude >> 16) - ((Game.screenHeight - 20) >> 1);
      if (Game.cameraY + Game.screenHeight > groundLevel)
        Game.cameraY = groundLevel - Game.screenHeight; // clamp to ground
      if (Game.cameraY < 0)
        Game.cameraY = 0;
      if (Game.backgroundEnabled)
      {
        // calculate clouds offset from camera X
        cloudOffset = -(Game.cameraX - cloudStartX) >> 1;
        // Past one tile width the start point is rebased and the frame shifted, so the tiling
        // continues with the next frame.
        if (-cloudOffset > cloudWidth)
        {
          cloudOffset += cloudWidth;
          cloudStartX = Game.cameraX;
          if (++cloudFrame >= cloudFrames)
            cloudFrame = 0;
        }
        int frame = cloudFrame; // current cloud frame
        // draw cloud sprites from left to right
        for (i = 0; cloudOffset + i * cloudWidth < Game.screenWidth; i++)
        {
          // Frames 0 and 1 alternate along the top row, and 2 and 3 along the row at cloudViewY.
          // The sheet is not animated, so draw leaves the frame unchanged.
          cloudSprite.currentFrame = frame;
          cloudSprite.draw(cloudOffset + i * cloudWidth, -Game.cameraY);
          cloudSprite.currentFrame = frame + 2;
          cloudSprite.draw(cloudOffset + i * cloudWidth, cloudViewY - Game.cameraY);
          if (++frame >= cloudFrames) frame = 0;
        }
      }
      else
      {
        // draw solid background
        g.setColor(200, 200, 255);
        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
      }
      // draw on screen objects
      for (i = eStart; i < eEnd; i++)
        if (entities[i] != null)
          entities[i].draw();
      // draw level end marker
      if (Game.cameraY + Game.screenHeight > islandY && Game.cameraX + Game.screenWidth > islandX)
        islandSprite.draw(islandX - Game.cameraX, islandY - Game.cameraY);
      if (++waterTick == animSpeed)
      {
        waterTick = 0;
        if (++waterFrame == waterAnimDelay)
          waterFrame = 0;
      }

      // Water scrolls at camera speed, modulo one strip width. E.g. width 40 and camX -
      // waterStartX = 45 gives an offset of 5 and rebases.
      waterCamX = Game.cameraX - waterStartX;
      // check if need to scroll more
      if (waterCamX >= waterSprite.width)
      {
        waterCamX -= waterSprite.width;
        // store last camera x used with current water scroll
        waterStartX = Game.cameraX;
      }
      // draw moving strip of water
      if (Game.cameraY + Game.screenHeight > waterY)
      {
        waterSprite.draw(-waterCamX, waterY - Game.cameraY);
        // draw more strips so no gaps on screen are seen
        int tmp = waterSprite.currentFrame;
        int offset = waterCamX;
        // The five strips cover the screen only if 4 * waterSprite.width is at least Game.screenWidth.
        for (i = 1; i <= 4; i++)
        {
          offset -= waterSprite.width;
          waterSprite.draw(-offset, waterY - Game.cameraY);
        }
        // restore frame so extra strips don't advance the animation
        waterSprite.currentFrame = tmp;
      }
      
      PlayerController.render(); // draw player
      // draw energy bar
      g.setColor(0xff0e00);
      // draw decreasing energy bar one by one to display change of energy
      if (PlayerController.tick < PlayerController.fuel >> 16)
        PlayerController.tick++;
      else
        PlayerController.tick = PlayerController.fuel >> 16;
      // The fill climbs toward fuel >> 16 by one pixel per frame and drops to it at once. It fits
      // the 50 px outline while that value is 0..50.
      g.fillRect(2, 10, 5, PlayerController.tick);
      g.setColor(0x100094);
      g.drawRect(2, 10, 5, 50);
      // draw score
      g.setColor(0x0d0062);
      g.drawString(Integer.toString(PlayerController.score), 38, 0, Graphics.LEFT | Graphics.TOP);
      // draw lives
      for (i = 0; i < PlayerController.lives; i++)
        heartSprite.draw(4 + i * 10, 0);
    }
    else
      // check if already initialized level end screen
      if (state == 4)
      {
        // Drawn once per forceRepaint, which finishLevel sets.
        if (!forceRepaint)
          return;
        forceRepaint = false;
        // display level results screen
        g.setColor(0xbfdaea);
        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        // display stats
        final int wx = Game.screenWidth >> 1;
        g.setColor(0);
        g.drawString(Game.levelLabel + " " + level + " " + Game.completedText, wx, 20, Graphics.HCENTER | Graphics.TOP);
        g.drawString(Game.gainedText, wx, 35, Graphics.HCENTER | Graphics.TOP);
        g.drawString(collected + "/" + collectable +" "+ Game.scoresLabel, wx, 50, Graphics.HCENTER | Graphics.TOP);
        g.drawString(Game.duringGameText, wx, 75, Graphics.HCENTER | Graphics.TOP);
        // Integer percentage, e.g. 7 of 9 gives 700 / 9 = 77.
        g.drawString(((collectedTotal * 100) / collectableTotal) + " % "+ Game.collectedLabel, wx, 90, Graphics.HCENTER | Graphics.TOP);
        // print soft keys
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Level 30 has no next level, so only the game over label is shown.
        if (level != 30)
        {
          g.drawString(Game.nextLabel, 0, Game.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
          g.drawString(Game.saveLabel, Game.screenWidth, Game.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        }
        else
          g.drawString(Game.endingText, 0, Game.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
      }
      else
        // check if need to display level loading progress bar
        if (state == 5)
        {
          // The first paint after loadLevel draws the static screen; each later paint widens the
          // fill.
          if (loadingStep == 0)
          {
            // display initial loading screen
            g.setColor(0xbfdaea);
            g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
            final int wx = Game.screenWidth >> 1;
            g.setColor(0);
            g.drawString(Game.levelLabel + " # " + level, wx, 23, Graphics.HCENTER | Graphics.TOP);
            g.drawString(Game.scoresLabel + ": " + PlayerController.score, wx, 38, Graphics.HCENTER | Graphics.TOP);
            g.drawString(Game.livesLabel + ": " + PlayerController.lives, wx, 53, Graphics.HCENTER | Graphics.TOP);
            // draw progress bar frame
            g.setColor(0x8c6cd7);
            g.drawRect(SplashCanvas.barX - 1, SplashCanvas.barY - 2, 63, 6);
            g.setColor(0xffffff);
            // The white bar is 62 px wide. A fill of 15 * loadingStep stays inside it up to
            // loadingStep = 4 (60 px).
            g.fillRect(SplashCanvas.barX, SplashCanvas.barY - 1, 62, 5);
          }
          else
          {
            // draw progress bar filler
            g.setColor(0x8c6cd7);
            // fill grows by 15 pixels per loading step
            g.fillRect(SplashCanvas.barX + 1, SplashCanvas.barY, 15 * loadingStep, 3);
          }
          loadingStep++;
        }
        else
          if (state == 6)
          {
            final int wx = Game.screenWidth >> 1;
            // clean memory structures
            cloudSprite = null;
            entities = null;
            System.gc();
            g.setColor(0xbbddee);
            g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
            // display ending
            try
            {
              final Image img = Image.createImage("/data/Splash.png");
              g.drawImage(img, Game.screenWidth >> 1, Game.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            }
            catch(Exception e)
            {
            }
            System.gc();
            if (collectableTotal == 0) // avoid division by zero
              collectableTotal++;
            g.setColor(0);
            g.drawString(Game.congratulationsText, wx, 15, Graphics.HCENTER | Graphics.TOP);
            g.drawString(Game.braveAeronautText, wx, 30, Graphics.HCENTER | Graphics.TOP);
            g.drawString(Game.scoreText + " " + PlayerController.score, wx, 45, Graphics.HCENTER | Graphics.TOP);
            // calculate percentage of collected out of total
            g.drawString("( " + ((collectedTotal * 100) / collectableTotal) + " % " + Game.ofMaximumText + ")", wx, 60, Graphics.HCENTER | Graphics.TOP);
          }
  }

  /**
   * Adds this level's counts to the totals, so it must run exactly once per level.
   */
  static void finishLevel()
  {
    collectedTotal += collected;
    collectableTotal += collectable;
    forceRepaint = true;
    state = 4;
  }

  /**
   * lvl 31 is past the last level and shows the ending instead of loading a file.
   */
  static void loadLevel(int lvl)
{
  skipUpdate = false;
  byte b;
  // all levels completed
  if(lvl == 31)
  {
    state = 6;
    // repaint screen
    Game.canvas.repaint();
    Game.canvas.serviceRepaints();
    // pressedKey is cleared first, so only a press after the ending is drawn ends the wait. The
    // wait spins on the calling thread until another thread changes pressedKey.
    Game.pressedKey = -1;
    skipUpdate = true;
    // wait for user click
    while (Game.pressedKey == -1);
    Game.pressedKey = -1;
    // addScore gives the table place, or -1 when the score does not qualify.
    final int place = HighScores.addScore(PlayerController.score);
    if(place != -1)
    {
      Game.scoreScroll = place;
      // play sound for new high score
      Game.playSound(Game.highScoreSound);
    }
    else
      Game.scoreScroll = 0;
    Game.redrawNeeded = true;
    Game.screenState = Game.STATE_HALL_OF_FAME; // change to high scores screen
    skipUpdate = true;
    return;
  }
  level = lvl; // set current level
  loadingStep = 0; // reset loading bar progress
  // State 5 with loadingStep at 0 makes this repaint draw the loading screen and the empty bar.
  state = 5; // screen state is in loading phase
  Game.canvas.repaint(); // initial draw of loading bar
  Game.canvas.serviceRepaints();
  entities = null; // destroy objects to allow system collect them
  SplashCanvas.splashShown = true; // don't draw splash screen, just progress bar
  // Three backgrounds cycle, e.g. levels 1, 4 and 7 all use b1. An unchanged index is not
  // reloaded.
  loadBackground(level % 3); // load 3D background sprites
  SplashCanvas.splashShown = false;
  collectable = 0;
  collected = 0;
  int count;
  // load level data
  DataInputStream d = null;
  InputStream inputstream = null;
  try
  {
    // File layout: short level width, unsigned byte entity count (at most 255), then per entity a
    // short x, unsigned byte y and byte type. If a read fails or the type is unknown, loading
    // stops there and the remaining slots stay null.
    inputstream = Game.midlet.getClass().getResourceAsStream("/data/" + String.valueOf(lvl));
    d = new DataInputStream(inputstream);
    // load level data here
    levelWidth = d.readShort();
    // set number of items loaded from file
    count = d.readByte();
    // E.g. a stored 0xFF reads as -1 and becomes 255.
    if (count < 0) // avoid getting signed values
      count += 256;
    // initialize array of items
    entities = new Entity[count];
    // load items in loop from file
    for (i = 0; i < count; i++)
    {
      // get item settings
      final short x = d.readShort();
      int y = d.readByte();
      if (y < 0) y += 256; // get unsigned value
      b = d.readByte();
      // create object and its properties
      if (b == 1) entities[i] = new Arrow();
      else
        if (b == 2) entities[i] = new Wind();
        else
			if (b == 7) entities[i] = new Boss();
			else
				if (b == 9) entities[i] = new Balloon();
				else
					if (b == 3) entities[i] = new Star();
					else
						if (b == 4) entities[i] = new Coin();
						else
							if (b == 5) entities[i] = new EnergyPickup();
							else
								if (b == 10)
									entities[i] = new Heart();
								else
									if (b == 0) entities[i] = new Bomb();
									else
										if (b == 6)
											entities[i] = new Zigzag();
										else
											if (b == 8)
												entities[i] = new Tornado();

      // set entity position
      entities[i].x = x;
      // Zigzag entities (type 6) ignore the stored y and are placed at the water surface.
      entities[i].y = y;
      // fix position
      if(b==6)
        entities[i].y = groundLevel-waterSprite.height;
    }
    d.close();
  }
  catch(Exception e)
  {
    // A level that ends early or holds an unknown type still closes its stream.
    try
    {
      d.close();
    }
    catch(Exception e2)
    {
    }
  }
  inputstream = null;
  d = null;
  // initialize misc entities
  // water strip top position
  waterY = groundLevel - blockHeight;
  waterCamX = 0;
  cloudStartX = 0;
  waterStartX = 0;
  // The island sits flush with the right end of the level.
  islandX = levelWidth - islandSprite.width;
  islandY = groundLevel - blockHeight - islandSprite.height+3;
  // Depends only on screen and sprite widths, not on levelWidth.
  endLevelX = Game.screenWidth - islandSprite.width - PlayerController.width - 10;
  heartX = Game.screenWidth - islandSprite.width + 10;
  // + binds tighter than <<, so this is (islandY + 12) in 16.16 fixed point.
  heartY0 = islandY + 12 << 16;
  levelFinished = false;
  // Camera, scroll position and entity range all restart at 0.
  eEnd = eStart = (Game.cameraX = startX = 0);
  PlayerController.resetState();
  cloudFrame = 0;
  Game.pressedKey = -1;
  // Skips the entity pass of the first update and the first render after the load.
  skipUpdate = true;
  // play initial level sound
  Game.playSound(Game.levelStartSound);
}
  public static int backgroundIndex = -1;

  public static void loadBackground(int index)
  {
    if (cloudSprite != null && (backgroundIndex == index))
      return;
    backgroundIndex = index;
    // clear previous background
    cloudSprite = null;
    System.gc();
    // load level background
    Game.resourceLoader = new SpriteSheet("/data/b" + String.valueOf(index));
    // Loads frames "4_0" to "4_3". Render uses 0-1 for the top cloud row and 2-3 for the lower
    // one.
    cloudSprite = new SpriteSheet2("4_", 4);
    cloudSprite.animated = false;
    Game.resourceLoader = null;
    // remove unused library structures
    System.gc();
  }

  /**
   * Needs Game.resourceLoader already set. Must run before loadLevel, which reads the islandSprite
   * and waterSprite sizes. Entity constructors copy these templates.
   */
  public static void loadSprites()
  {
    Heart.heartSprite =       new SpriteSheet2("1up", 3);
    Arrow.flagSprite =        new SpriteSheet2("c");
    Arrow.birdSprite =        new SpriteSheet2("eagle", 4);
    Wind.cloudSprite =        new SpriteSheet2("cloud");
    Boss.tailSprite =         new SpriteSheet2("flash", 3);
    Boss.altSprite =          new SpriteSheet2("cloud_b");
    Balloon.baseSprite =      new SpriteSheet2("rain", 3);
    Star.starSheet =          new SpriteSheet2("star", 2);
    Coin.templateSprite =     new SpriteSheet2("score", 3);
    EnergyPickup.templateSprite = new SpriteSheet2("fuel", 3);
    Bomb.templateSprite =      new SpriteSheet2("grif", 4);
    Bomb.stoneSprite =        new SpriteSheet2("stone");
    Zigzag.zigzagSprite =       new SpriteSheet2("fish", 5);
    Tornado.tornadoSheet =    new SpriteSheet2("tor", 3);
    waterSprite = new SpriteSheet2("water", 4);waterSprite.frameDelay =2;
    islandSprite = new SpriteSheet2("island");
    heartSprite = new SpriteSheet2("heart");
  }
}
