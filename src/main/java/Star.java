/**
 * Star entity sized from starSheet, animating its own copy of it.
 */
public class Star extends Entity
{
 public static SpriteSheet2 starSheet;

 public Star()
 {
  width = starSheet.width;
  height = starSheet.height;  
  sprite = new SpriteSheet2(starSheet);
 }
}
