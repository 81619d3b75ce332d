/**
 * Extra-life pickup that is removed on touch. It raises lives by one, up to three, and drifts by
 * Coin.driftStep each time its animation frame changes.
 */
public class Heart extends Entity {

    public static SpriteSheet2 heartSprite;

    public int lastFrame;

    public Heart() {
        width = heartSprite.width;
        height = heartSprite.height;
        sprite = new SpriteSheet2(heartSprite);
        sprite.frameDelay = 3;
    }

    public boolean onCollide() {
        if (PlayerController.lives < 3) {
            PlayerController.lives++;
        }
        return true;
    }

    public void draw() {
        super.draw();
        if (lastFrame != sprite.currentFrame) {
            y += Coin.driftStep;
            lastFrame = sprite.currentFrame;
        }
    }
}
