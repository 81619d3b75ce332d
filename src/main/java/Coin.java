public class Coin extends Entity {

    public static int scoreValue;
    public static int driftStep;
    public static SpriteSheet2 templateSprite;
    public int lastFrame;

    public Coin() {
        width = templateSprite.width;
        height = templateSprite.height;
        sprite = new SpriteSheet2(templateSprite);
        sprite.frameDelay = 3;
        // Each construction counts once toward LevelScreen.collectable.
        LevelScreen.collectable++;
    }

    public boolean onCollide() {
        PlayerController.score += scoreValue;
        LevelScreen.collected++;
        return true;
    }

    public void draw() {
        super.draw();
        // y moves by driftStep each time the animation frame changes, so the coin drifts only
        // while it is being drawn.
        if (lastFrame != sprite.currentFrame) {
            y += driftStep;
            lastFrame = sprite.currentFrame;
        }
    }
}
