/**
 * Holds a sprite's frames as pixel arrays, loaded one per name (path plus index) through
 * Game.resourceLoader, which must be set first; width and height come from the loader after the
 * last frame. The copy constructor shares the frames array but keeps its own frame counters. Each
 * draw pushes the current frame through directGraphics and, when animated, advances it every
 * frameDelay draws, wrapping at frameCount.
 */
public class SpriteSheet2
{
	public short[][] frames;
	public int width, height, frameDelay = 2,
			frameTick, currentFrame,
			frameCount;
	public boolean animated = true;

	public SpriteSheet2(SpriteSheet2 s)
	{
		frames = s.frames;
		frameCount = s.frameCount;
		width = s.width;
		height = s.height;
	}

	public SpriteSheet2(String path, int frameCount)
	{
		int i;
		this.frameCount = frameCount;
		frames = new short[this.frameCount][];
		// load frames
		for (i = 0; i < this.frameCount; i++)
		{
			Game.updateLoadingProgress();
			frames[i] = Game.resourceLoader.loadFrame(path + i);
			System.gc();
		}
		width = Game.resourceLoader.frameWidth;
		height = Game.resourceLoader.frameHeight;
		if (this.frameCount == 1)
			animated = false;
	}

	public SpriteSheet2(String path)
	{
		frameCount = 1;
		frames = new short[1][];
		// load single frame
		Game.updateLoadingProgress();
		frames[0] = Game.resourceLoader.loadFrame(path);
		System.gc();
		width = Game.resourceLoader.frameWidth;
		height = Game.resourceLoader.frameHeight;
		animated = false;
	}

	public void draw(int x, int y)
	{
		Game.directGraphics.drawPixels(frames[currentFrame], true, 0, width, x, y, width, height, 0, 4444);
		if (animated && ++frameTick == frameDelay)
		{
			frameTick = 0;
			if (++currentFrame == frameCount)
				currentFrame = 0;
		}
	}
}
