/**
 * Right-to-left projectile that first waits as a flag drawn at the right screen edge. Once the
 * scrolling camera brings its x within 20 pixels of that edge, it jumps to the edge, starts
 * animating and moves left speed pixels per update until it is fully left of the view.
 */
public class Arrow extends Entity {

    public static int speed = 3;

    public static SpriteSheet2 birdSprite;
    public static SpriteSheet2 flagSprite;

    public boolean waiting;

    public Arrow() {
		width = birdSprite.width;
        height = birdSprite.height;
        sprite = new SpriteSheet2(birdSprite);
            sprite.animated = false;
            sprite.currentFrame=sprite.frameCount-1;
            waiting=true;

    }

    public boolean update() {

        if (waiting) {
            if (x < Game.cameraX + Game.screenWidth - 20) {
                x = Game.cameraX + Game.screenWidth;
                sprite.animated = true;
                sprite.currentFrame=0;
                // This runs once, when waiting turns false, so the animation never reaches the
                // last frame that the constructor selected.
                sprite.frameCount--;
                waiting=false;
            }
            return false;
        }
        x -= speed;
        if (x + width < Game.cameraX) {
            return true;
        }
        return false;
    }

    public boolean onCollide() {
        if(!waiting){
            PlayerController.startHover();
        }
        return false;
    }

    public void draw() {
        if(waiting){
            flagSprite.draw(Game.screenWidth-8, y-Game.cameraY);
        }else{
            super.draw();
        }
    }

}
