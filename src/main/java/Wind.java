/**
 * Cloud obstacle that, outside cooldown, subtracts 24576 from the player's velocity, a push of
 * 0.375 pixels per tick downward.
 */
public class Wind extends Entity {

    public static SpriteSheet2 cloudSprite;

    public Wind() {
        width = cloudSprite.width;
        height = cloudSprite.height;
        sprite = new SpriteSheet2(cloudSprite);
    }

    public boolean onCollide() {
        if (PlayerController.cooldown == 0) {
            PlayerController.velocity -= 256 * 96;
        }
        return false;
    }

}
