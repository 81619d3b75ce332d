/**
 * Bomber that drifts left 2 pixels per update while carrying a 4-by-4 stone drawn 9,10 pixels into
 * it. When the stone passes a trigger column 70 pixels right of the camera's left edge, it is
 * released and falls 2 pixels per update down that world column. The bomber itself does nothing on
 * contact; only the falling stone makes the player hover.
 */
public class Bomb extends Entity {

    public static final int TYPE_ID = 2;

    public static SpriteSheet2 templateSprite;
    public static SpriteSheet2 stoneSprite;

    public int spawnDelay;
    public boolean dormant = true;
    public int targetX;
    public int targetY;

    public Bomb() {
        width = templateSprite.width;
        height = templateSprite.height;
        sprite = new SpriteSheet2(templateSprite);
        targetX = 70;
    }

    public boolean update() {
        x -= 2;
        if (dormant) {
            if (x + 9 < targetX + Game.cameraX) {
                dormant = false;
                targetY = y + 10;
                // targetX turns from a screen column into a world column here, so the stone keeps
                // falling straight down while the camera scrolls.
                targetX += Game.cameraX;
            }
        }
        if (!dormant) {
            targetY += 2;
            if (Rect.intersects(PlayerController.getBounds(), new Rect(targetX, targetY, targetX + 4, targetY + 4))) {
                // Exploded
                targetY = 170;
                PlayerController.startHover();
            }
        }
        // Removed only once the bomb is off the left edge and its drop has passed the ground.
        if (x + width < Game.cameraX && targetY > LevelScreen.groundLevel) {
            return true;
        }
        return false;
    }

    public boolean isOnScreen() {
        return x < Game.cameraX + Game.screenWidth
                && (x + width > Game.cameraX || targetY < LevelScreen.groundLevel);
    }

    public boolean onCollide() {
        return false;
    }

    public void draw() {
        super.draw();
        if (dormant) {
            stoneSprite.draw(x + 9 - Game.cameraX, y + 10 - Game.cameraY);
        } else {
            stoneSprite.draw(targetX - Game.cameraX, targetY - Game.cameraY);
        }
    }
}
