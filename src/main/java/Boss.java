/**
 * Enemy on a 50-update cycle sharing one cloud body. For phases 0 to 29 the whole body is the hit
 * box and pushes the player down; from phase 20 it flashes between the cloud and altSprite as a
 * warning. For phases 30 to 49 a tail two tiles tall hangs centered below it, and only that tail
 * is hit-tested and makes the player hover.
 */
public class Boss extends Entity {
	public static int offsetX;
	public static int offsetY;

	public static SpriteSheet2 tailSprite;
	public static SpriteSheet2 altSprite;

	public int phase;

	/**
	 * These initializers read tailSprite, so it must be loaded before any Boss is constructed.
	 */
	public int boxWidth = tailSprite.width;
	public int boxHeight = tailSprite.height;

	public Boss() {
		width = altSprite.width;
		height = altSprite.height;
		sprite = new SpriteSheet2(tailSprite);
		// The shift applies after the subtraction: with width 30 and boxWidth 10, offsetX is 10,
		// which centers the tail.
		offsetX = width - boxWidth >> 1;
		offsetY = height;
	}

	public boolean update() {
		phase++;
		if (phase == 50) {
			phase = 0;
		}
		return false;
	}

	public boolean onCollide() {
		if (phase < 30) {
			if (PlayerController.cooldown == 0) {
				PlayerController.velocity -= 24576;
			}
		} else {
			PlayerController.startHover();
		}
		return false;
	}

	public Rect getBounds() {
		if (phase < 30) {
			return new Rect(x, y, x + width, y + height);
		} else {
			return new Rect(x + offsetX, y + offsetY, x + offsetX + boxWidth, y + offsetY + boxHeight * 2);
		}
	}

	public void draw() {
		if (phase < 20) {
			Wind.cloudSprite.draw(x - Game.cameraX, y - Game.cameraY);
		} else if (phase < 30) {
			if (phase % 2 == 0) {
				Wind.cloudSprite.draw(x - Game.cameraX, y - Game.cameraY);
			} else {
				altSprite.draw(x - Game.cameraX, y - Game.cameraY);
			}
		} else {
			Wind.cloudSprite.draw(x - Game.cameraX, y - Game.cameraY);
			for (int i = 0; i < 2; i++) {
				tailSprite.draw(x + offsetX - Game.cameraX, y + offsetY + (boxHeight * i)
						- Game.cameraY);
			}
		}

	}
}
