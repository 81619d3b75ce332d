/**
 * Enemy that follows a seven-step loop, moving by dxTable and dyTable once every three updates.
 * Each loop shifts it 18 pixels left with no net vertical change. The sprite frame advances on
 * steps 2 to 4 and resets to 0 when the loop restarts, and the enemy is removed once it is fully
 * left of the view.
 */
public class Zigzag extends Entity {

    public static SpriteSheet2 zigzagSprite;
    public static int[] dxTable = { 0, 0, -4, -5, -5, -4, 0 };
    public static int[] dyTable = { 0, -6, -5, -4, 4, 5, 6 };
    public int step;
    public int tick;
    public static final int FRAME_COUNT=7;
    public static final int TICKS_PER_STEP=3;

    public Zigzag() {
        width=zigzagSprite.width;
        height=zigzagSprite.height;
        sprite = new SpriteSheet2(zigzagSprite);
        sprite.animated = false;
    }

    public boolean update() {
        tick++;
        if (tick == TICKS_PER_STEP) {
            tick = 0;
            step++;
            if(step==FRAME_COUNT){
                step=0;
                sprite.currentFrame = 0;
            }
            x += dxTable[step];
            y += dyTable[step];
            if (step > 1 && step < (FRAME_COUNT-2)) {
                sprite.currentFrame++;
            }

        }
        if (x + width < Game.cameraX) {
            return true;
        }
        return false;
    }

}
