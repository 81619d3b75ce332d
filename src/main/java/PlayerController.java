/*
 * Runs the player as static state. update applies one tick of cooldown, the level-end sequence,
 * thrust and gravity in 16.16 fixed point, the ten-step sideways jump and the water check that
 * costs a life or ends the game; render draws the matching sprite. altitude is the screen y in
 * 16.16, so larger values are lower, and velocity is subtracted from it each tick, so positive
 * velocity moves the player up. Entities act on the player by changing velocity or altitude
 * directly or by calling startHover, which is ignored during cooldown.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Handles player physics, gravity, and jumping logic.
 */
public class PlayerController {

    public static final int STATE_IDLE = 0;
    public static final int STATE_RUN = 1;
    public static final int STATE_JUMP = 2;
    public static final int STATE_FALL = 3;

    public static int width;
    public static int height;

    // Runtime State
    public static int posX;
    // Fixed point 16.16
    public static int altitude;

    /**
     * Equals 3,276,800. Start and respawn use 3/5 of it, which is 1,966,080.
     */
    public static final int MAX_ENERGY = 100 * 256 * 128;

    public static int tick = 0;

    public static int fuel;

    public static int velocity = 0;
    /**
     * Base thrust per tick while UP is held, one eighth of a pixel in 16.16.
     */
    public static final int STEP_SIZE = 8192;
    /**
     * Gravity is subtracted each tick only while velocity is above -98304, so the fall speed
     * settles near 1.5 pixels per tick.
     */
    public static final int DRAIN_RATE = 6144;

    /**
     * Ticks of invulnerability. While above zero it blocks startHover and the pushes from Wind,
     * Balloon and Boss, and render blinks.
     */
    public static int cooldown;

    /**
     * Direction of the current jump: 1 for left, 2 for right.
     */
    public static int mode;
    public static int lives;
    public static int score;
    public static boolean hovering = false;

    /**
     * Only indices 1 to 9 are applied, because a jump is stepped before it moves, so a full jump
     * moves 18 pixels; frameIndices picks the sprite frame for each step.
     */
    public static int[] jumpSteps = { 1, 2, 3, 4, 3, 3, 1, 1, 1, 0 };
    public static int[] frameIndices = { 0, 0, 1, 1, 1, 1, 2, 2, 2, 2 };

    /**
     * -1 means no jump is running; otherwise it is the current index into jumpSteps.
     */
    public static int jumpIndex = -1;

    public static boolean isIdle;
    public static SpriteSheet2 currentSprite;
    public static SpriteSheet2 leftSprite;
    public static SpriteSheet2 rightSprite;
    public static SpriteSheet2 upSprite;
    public static SpriteSheet2 fallSprite;

    public static void initSprites() {

        // Sprites must be created before update or render runs; height comes from upSprite, and
        // width is fixed at 21.
        upSprite = new SpriteSheet2("up", 5);
        leftSprite = new SpriteSheet2("l", 3);
        rightSprite = new SpriteSheet2("r", 3);
        fallSprite = new SpriteSheet2("fall", 3);
        rightSprite.animated = leftSprite.animated = false;
        isIdle = true;
        resetState();
        width = 21;
        height = upSprite.height;
    }

    public static void resetState() {
        cooldown = 50;
        hovering = false;
        jumpIndex = -1;
        isIdle = true;
        velocity = 0;
        fuel = MAX_ENERGY * 3 / 5;
        tick = 0;
        posX = 10;
        // 655360 is 10 in 16.16, so the player starts 10 pixels from the top.
        altitude = 655360;
    }

    public static void update() {
        if (cooldown > 0) {
            cooldown--;
        }

        // --- Level complete sequence ---
        if (LevelScreen.levelFinished && !hovering) {
            // Stage 1: walk right
            if (posX < LevelScreen.heartX) {
                posX++;
            }
            // Stage 2: rise
            else if (altitude < LevelScreen.heartY0) {
                // Moves one pixel down per tick until altitude reaches heartY0, then calls
                // finishLevel; physics and input are skipped throughout.
                altitude += 256 * 256;
            } else {
                LevelScreen.finishLevel();
            }
            return;
        }

        // --- Vertical physics ---
        if (hovering) {
            // Hovering drops the player 3 pixels per tick with no thrust or gravity. In this class
            // only resetState and the life-loss branch clear it.
            altitude += 256 * 768;
        } else {
            // Thrust while UP is held; each burst costs fuel
            if (Game.pressedKey == Canvas.UP && (altitude - velocity) > 0 && fuel > STEP_SIZE) {
                if (jumpIndex == -1) {
                    currentSprite = upSprite;
                    isIdle = false;
                }
                // Thrust depends on speed: below one pixel per tick it doubles to 16384, above two
                // pixels it halves to 4096, otherwise it is 8192, and fuel pays the same amount.
                // Example: from velocity 0, one tick gives 16384 - 6144 = 10240.
                int shift = 0;
                if (velocity < 65536) {
                    shift = 1;
                } else if (velocity > 131072) {
                    shift = -1;
                }
                int thrust = shift < 0 ? STEP_SIZE >> 1 : STEP_SIZE << shift;
                velocity += thrust;
                fuel -= thrust;
            } else if (jumpIndex == -1) {
                isIdle = true;
            }
            if (velocity > -98304) {
                velocity -= DRAIN_RATE;
            }
            // Reaching the top clamps altitude to 0 and stops vertical motion.
            if ((altitude - velocity) > 0) {
                altitude -= velocity;
            } else {
                altitude = 0;
                velocity = 0;
            }
        }

        // --- Horizontal jump ---
        if (jumpIndex != -1) {
            // The jump steps before input is read, so a jump started this tick first moves on the
            // next tick.
            jumpIndex += 1;
            if (jumpIndex >= jumpSteps.length) {
                jumpIndex = -1;
                isIdle = true;
            } else {
                // A step that would leave the screen is skipped, not shortened: going left needs
                // posX above the step, going right needs the right edge to stay within
                // screenWidth.
                if (mode == 1 && posX > jumpSteps[jumpIndex]) {
                    posX -= jumpSteps[jumpIndex];
                } else if (mode == 2 && posX + width + jumpSteps[jumpIndex] <= Game.screenWidth) {
                    posX += jumpSteps[jumpIndex];
                }
            }
        }

        // --- Jump input (left/right arrows) ---
        int newMode = 0;
        // A new jump starts only after the previous one ends.
        if (jumpIndex == -1) {
            if (Game.pressedKey == Canvas.LEFT) {
                newMode = 1;
            } else if (Game.pressedKey == Canvas.RIGHT) {
                newMode = 2;
            }
            if (newMode != 0) {
                if (newMode == 1) {
                    currentSprite = leftSprite;
                } else {
                    currentSprite = rightSprite;
                }
                isIdle = false;
                mode = newMode;
                jumpIndex = 0;
            }
        }

        // --- Water collision / death ---
        // altitude >> 16 gives screen pixels
        if ((altitude >> 16) + (width >> 1) > (LevelScreen.groundLevel - LevelScreen.waterSprite.height)) {
            Game.vibrate(100);
            // Respawn keeps posX and score, puts the player 10 pixels from the top, tops fuel up
            // to at least 3/5 and grants 50 ticks of cooldown.
            if (lives > 0) {
                lives--;
                altitude = 655360;
                velocity = 0;
                if (fuel < MAX_ENERGY * 3 / 5) {
                    fuel = MAX_ENERGY * 3 / 5;
                }
                tick = 0;
                cooldown = 50;
                hovering = false;
                isIdle = true;
            } else {
                // With no lives left the screen is cleared to white and the score is offered to
                // the table, which may block on the name prompt. The game then switches to the
                // hall of fame, scrolled to the new rank or to the top.
                LevelScreen.skipUpdate = true;
                Game.graphics.setColor(0xffffff);
                Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
                int pos = HighScores.addScore(score);
                if (pos != -1) {
                    Game.scoreScroll = pos;
                } else {
                    Game.scoreScroll = 0;
                }
                Game.menuCursor = 1;
                Game.redrawNeeded = true;
                Game.screenState = Game.STATE_HALL_OF_FAME;
                LevelScreen.skipUpdate = true;
            }
        }

    }

    public static void render() {
        // Blink when invincible (cooldown active)
        if (cooldown > 0 && cooldown % 2 == 0) return;

        // posX is already a screen x; only y is shifted by the camera.
        int dx = posX;
        int dy = (altitude >> 16) - Game.cameraY;

        if (jumpIndex != -1) {
            // During a jump the frame follows frameIndices, and rightward frames 0 and 1 are drawn
            // 1 and 2 pixels further right.
            currentSprite.currentFrame = frameIndices[jumpIndex];
            if (mode == 2) {
                if (currentSprite.currentFrame == 0) {
                    dx += 1;
                } else if (currentSprite.currentFrame == 1) {
                    dx += 2;
                }
            }
        }

        // Idle always shows frame 0 of upSprite, whatever currentSprite holds.
        if (isIdle) {
            upSprite.currentFrame = 0;
            upSprite.draw(dx, dy);
        } else {
            currentSprite.draw(dx, dy);
        }

        if (hovering) {
            fallSprite.draw(dx + 5, dy - 10);
        }
    }

    /**
     * posX is in screen space. Adding Game.cameraX puts the box in the same coordinates as
     * entity bounds, which are drawn at x - Game.cameraX. The box is inset 3 pixels on every
     * side.
     */
    public static Rect getBounds() {
        return new Rect(
                Game.cameraX + (posX) + 3,
                (altitude >> 16) + 3,
                Game.cameraX + (posX) + width - 3,
                (altitude >> 16) + height - 3);
    }

    public static void startHover() {
        // Ignored during cooldown and after the level ends. The sound plays only when hovering
        // starts, but the vibration repeats on each accepted call.
        if (cooldown == 0 && !LevelScreen.levelFinished) {
            if (!hovering) {
                Game.playSound(Game.hoverSound);
            }
            hovering = true;
            Game.vibrate(100);
        }
    }
}
