/**
 * Fuel pickup that is removed on touch. It adds 819,200 to fuel, clamped at MAX_ENERGY.
 */
public class EnergyPickup extends Entity {

    public static SpriteSheet2 templateSprite;

    public int lastFrame;

    public EnergyPickup() {
        width = templateSprite.width;
        height = templateSprite.height;
        sprite = new SpriteSheet2(templateSprite);
        sprite.frameDelay = 3;
    }

    public boolean onCollide() {
        // Adds 819,200, a quarter of the cap.
        PlayerController.fuel += 8192 * 100;
        // Example: fuel 3,000,000 becomes 3,819,200, then clamps to 3,276,800.
        if (PlayerController.fuel > PlayerController.MAX_ENERGY) {
            PlayerController.fuel = PlayerController.MAX_ENERGY;
        }
        return true;
    }

    public void draw() {
        super.draw();
        // Same frame-driven drift as Coin, using Coin.driftStep.
        if (lastFrame != sprite.currentFrame) {
            y += Coin.driftStep;
            lastFrame = sprite.currentFrame;
        }
    }

}
