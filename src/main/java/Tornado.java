/**
 * Entity that sways: every second update it steps xoffsetIndex through seven offsets and shifts x,
 * asking for removal once fully left of the camera. On contact it pushes the player by the
 * matching damage value, clamped at zero, vibrates, and stays.
 */
public class Tornado extends Entity
{
	public static int[] xoffsets =
			{
					-1, -2, -3, -1, 2, 3, 1
			}
			;
	public static int[] damage =
			{
					-3, 2, 4, -7, -2, 5, -3
			}
			;
	public int xoffsetIndex, frameTick;
	public static SpriteSheet2 tornadoSheet;

	public Tornado()
	{
		width = tornadoSheet.width;
		height = tornadoSheet.height;
		sprite = new SpriteSheet2(tornadoSheet);
	}

	public boolean update()
	{
		if((++frameTick) == 2)
		{
			frameTick = 0;
			if(++xoffsetIndex == 7)
				xoffsetIndex = 0;
			x += xoffsets[xoffsetIndex];
		}
		if(x + width < Game.cameraX)
			return true;
		return false;
	}

	public boolean onCollide()
	{
		PlayerController.posX += damage[xoffsetIndex];
		if(PlayerController.posX < 0)
			PlayerController.posX = 0;
		Game.vibrate(10);
		return false;
	}

}
