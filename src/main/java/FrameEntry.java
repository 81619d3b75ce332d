/**
 * Index record for one frame, filled by SpriteSheet.loadIndex.
 */
class FrameEntry {

    String name;

    int offset;

    byte width;

    byte height;

    byte type;
    
    short size;
}
