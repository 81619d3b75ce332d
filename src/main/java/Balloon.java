/**
 * Cloud drawn with a balloon overlay below it. Its hit box is the overlay's rectangle shifted down
 * by the cloud's height.
 */
public class Balloon extends Entity {
	public static SpriteSheet2 baseSprite;
	public SpriteSheet2 overlaySprite;
	public int yOffset;

	public Balloon() {
		sprite = Wind.cloudSprite;
		overlaySprite = new SpriteSheet2(baseSprite);
		overlaySprite.frameDelay=1;
		width = baseSprite.width;
		height = baseSprite.height;
		yOffset = sprite.height;
	}

	public boolean onCollide() {
		if (PlayerController.cooldown == 0) {
			// 65536 is one pixel in 16.16, and larger altitude is lower on screen, so each touch
			// outside cooldown moves the player one pixel down.
			PlayerController.altitude += 256 * 256;
		}
		return false;
	}
	
	public Rect getBounds() {
		return new Rect(x, y+yOffset, x + width, y+yOffset + height);
	}

	public void draw() {
		super.draw();
		overlaySprite.draw(x - Game.cameraX, y+yOffset - Game.cameraY);
	}
}
