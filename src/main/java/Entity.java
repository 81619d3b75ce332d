public class Entity {

    SpriteSheet2 sprite;

    public int x, y;
    public int width, height;

    // This returns true if the object should be removed.
    public boolean update() {
        return false;
    }

    /**
     * Default contact starts a hover and returns false.
     */
    public boolean onCollide() {
        PlayerController.startHover();
        return false;
    }

    public void draw() {
        sprite.draw(x - Game.cameraX, y - Game.cameraY);
    }

    /**
     * x is in world coordinates. Game.cameraX, which draw subtracts, is the left edge of the
     * view.
     */
    public boolean isOnScreen() {
        return x + width > Game.cameraX && x < Game.cameraX + Game.screenWidth;
    }

    public Rect getBounds() {
        return new Rect(x, y, x + width, y + height);
    }
}
