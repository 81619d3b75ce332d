/*
 * Checks rules that need no emulator: rectangle overlap, sprite sheet reading from a file written
 * here, and LevelScreen.updateObjectRange over a hand-built object array. The tests set static
 * fields such as Game.screenWidth and LevelScreen.entities directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/** Rules that need no running game. */
public class RulesTest {

    @Test
    public void rectanglesThatOnlyTouchDoNotIntersect() {
        // Rects are left, top, right, bottom with the right and bottom edges excluded: sharing the
        // edge at 10 is no overlap, while one shared pixel is.
        Rect a = new Rect(0, 0, 10, 10);
        assertFalse(Rect.intersects(a, new Rect(10, 0, 20, 10)));
        assertFalse(Rect.intersects(a, new Rect(0, 10, 10, 20)));
        assertTrue(Rect.intersects(a, new Rect(9, 9, 20, 20)));
        assertTrue(Rect.intersects(new Rect(-5, -5, 1, 1), a));
    }

    /** A sheet of a raw 2x1 frame, then a run-length 3x1 frame. */
    private static SpriteSheet sheet() throws Exception {
        File file = new File(new File(RulesTest.class.getResource("/").toURI()), "sheet");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        // The file offset of the pixel data, 26: a 2-byte frame count, 11 header bytes for the raw
        // frame, and 13 for the run-length frame, which also carries a 2-byte data length of 6.
        int index = 2 + (1 + 3 + 4 + 3) + (1 + 3 + 4 + 3 + 2);
        out.writeShort(2);
        out.writeByte(3);
        out.writeBytes("raw");
        out.writeInt(index);
        // Width 2 and height 1, with the last byte 0 for raw and 1 for the run-length frame below.
        out.write(new byte[] {2, 1, 0});
        out.writeByte(3);
        out.writeBytes("rle");
        out.writeInt(index + 4);
        out.write(new byte[] {3, 1, 1});
        out.writeShort(6);
        // Raw pixels are little-endian shorts, so the bytes 34 12 read as 0x1234.
        out.write(new byte[] {0x34, 0x12, 0x78, 0x56});
        // Run-length pairs are a count and a little-endian short: two of 0xabcd, then one of
        // 0xf001.
        out.write(new byte[] {2, (byte) 0xcd, (byte) 0xab, 1, 0x01, (byte) 0xf0});
        out.close();
        return new SpriteSheet("/sheet");
    }

    private static void framesRead(SpriteSheet sheet) {
        assertArrayEquals(new short[] {0x1234, 0x5678}, sheet.loadFrame("raw"));
        assertEquals(2, sheet.frameWidth);
        assertArrayEquals(new short[] {(short) 0xabcd, (short) 0xabcd, (short) 0xf001}, sheet.loadFrame("rle"));
        assertEquals(3, sheet.frameWidth);
        // A name that is not in the sheet gives null.
        assertNull(sheet.loadFrame("none"));
    }

    @Test
    public void spriteSheetsReadRawAndRunLengthFramesFromTheFileOrItsWindow() throws Exception {
        SpriteSheet sheet = sheet();
        assertEquals(2, sheet.frames.length);
        assertEquals("rle", sheet.frames[1].name);
        framesRead(sheet);

        sheet = sheet();
        // The same reads go through a 64-byte window over the file; afterwards the window must
        // start at the first frame's offset.
        sheet.allocateBuffer(64);
        framesRead(sheet);
        assertEquals(sheet.frames[0].offset, sheet.bufferStart);
    }

    private static Entity at(int x) {
        Entity entity = new Entity();
        entity.x = x;
        entity.width = 10;
        return entity;
    }

    private static void range(int camera, int start, int end) {
        Game.cameraX = camera;
        LevelScreen.updateObjectRange();
        assertEquals(start, LevelScreen.eStart);
        assertEquals(end, LevelScreen.eEnd);
    }

    @Test
    public void theOnScreenRangeStepsOverEmptySlotsAndWrapsAround() {
        Game.screenWidth = 128;
        // Slots 1 and 4 are empty; the objects sit at 0, 50, 100 and 300, each 10 wide, on a
        // 128-wide screen.
        LevelScreen.entities = new Entity[] {at(0), null, at(50), at(100), null, at(300)};
        LevelScreen.eStart = LevelScreen.eEnd = 0;
        // eEnd is exclusive: camera 0 ends at slot 5, because the object at 300 is off screen;
        // camera 40 skips the null to start at 2; 250 shows only slot 5; 1000 gives the empty
        // range 6 to 6; and going back to 40 must find slot 2 again.
        range(0, 0, 5);
        range(40, 2, 5);
        range(250, 5, 6);
        range(1000, 6, 6);
        range(40, 2, 5);
    }
}
