/*
 * Reads an index of named frames from a resource and returns any frame as 16-bit pixels, using
 * offsets into the same resource for the frame data. loadFrame reads a frame's bytes straight from
 * the resource, or, after allocateBuffer, copies them from an in-memory window that loadBuffer
 * refills when the frame falls outside it. Type 1 frames are run-length packed and expanded into
 * pixels; other frames are read into it raw. The pixels and packed arrays are sized in loadIndex
 * for the largest frame and reused by every call.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public class SpriteSheet {

    /**
     * Shared scratch area, two bytes per pixel, that each loadFrame overwrites.
     */
    public byte[] pixels;
    public int frameWidth;
    public int frameHeight;
    public FrameEntry[] frames;

    private String resourcePath;
    byte[] packed;
    public byte[] buffer;
    public int dataSize;
    public int bufferSize;
    /**
     * Resource offset of buffer[0]. It starts at -bufferSize so the first lookup always reloads.
     */
    public int bufferStart;
    public boolean inMemory;

    public SpriteSheet(String indexPath) {
        loadIndex(indexPath);
    }

    public short[] loadFrame(String frameName) {

        int frameIndex = -1;

        // Exact-name linear search; an unknown name returns null.
        for (int i = 0; i < frames.length; i++) {
            if (frames[i].name.equals(frameName)) {
                frameIndex = i;
                break;
            }
        }

        if (frameIndex == -1) {
            return null;
        }

        frameWidth = frames[frameIndex].width;
        frameHeight = frames[frameIndex].height;
        // Two bytes per pixel: a 16 by 12 frame needs 384 bytes.
        int numBytes = frameHeight * frameWidth << 1;
        int readLength = numBytes;

        try {



            if (inMemory) {
                // Raw frames copy numBytes, while packed frames copy only their stored size.
                if (frames[frameIndex].type == 1) {
                    readLength = frames[frameIndex].size;
                }



                // Reloads unless the frame lies strictly inside the window, so a frame starting
                // exactly at bufferStart also reloads. Example: with window 0 to 4096, a 100-byte
                // frame at 4000 ends at 4100, so the window moves to start at 4000.
                if (frames[frameIndex].offset <= bufferStart || frames[frameIndex].offset + readLength >= bufferStart + bufferSize) {
                    loadBuffer(frames[frameIndex].offset);
                }

                if (frames[frameIndex].type == 1) {
                    // The copy is relative to bufferStart, so a frame must fit within bufferSize
                    // bytes.
                    System.arraycopy(buffer,frames[frameIndex].offset-bufferStart,packed,0,readLength);
                }else{
                    System.arraycopy(buffer,frames[frameIndex].offset-bufferStart,pixels,0,readLength);
                }
            } else {

                // Without the window, every frame reopens the resource and skips to its offset.
                InputStream is = getClass().getResourceAsStream(resourcePath);
                if (is != null) {

                    // Moving to the next image in the sprite sheet.
                    is.skip(frames[frameIndex].offset);

                    // read() may stop short of the frame, so readFully reads the rest.
                    if (frames[frameIndex].type == 1) {
                        readLength = frames[frameIndex].size;
                        new DataInputStream(is).readFully(packed, 0, readLength);
                    } else {
                        new DataInputStream(is).readFully(pixels, 0, readLength);
                    }

                    is.close();
                }

            }

            // Example run: bytes 3, 0x1F, 0x00 write the pixel 0x001F three times, six bytes in
            // all. runLength is a signed byte, so one run holds at most 127 pixels.
            if (frames[frameIndex].type == 1) {

                // Run-length decoding: count, then the two bytes of a pixel
                int cp = 0;
                byte runLength;
                byte lowByte;
                byte highByte;
                int length = frames[frameIndex].size;
                int n = 0;

                while (n < length) {
                    runLength = packed[n++];
                    lowByte = packed[n++];
                    highByte = packed[n++];

                    while (runLength > 0) {
                        pixels[cp++] = lowByte;
                        pixels[cp++] = highByte;
                        --runLength;
                    }
                }

            }

        } catch (Exception e) {
        }

        // Only numBytes are converted, so bytes left over from a larger earlier frame are ignored.
        // If reading fails, the result holds whatever pixels last contained.
        return toShorts(pixels, numBytes);

    }

    private short[] toShorts(byte[] input, int length) {
        short[] output = new short[length >> 1];
        for (int i = 0; i < length >> 1; i++) {
            // Low byte first: 0x34 then 0x12 gives 0x1234. Sign extension of the high byte is
            // dropped by the short cast.
            output[i] = (short) ((input[i << 1] & 0xff) | (input[(i << 1) + 1] << 8));
        }
        return output;
    }

    /**
     * Switches loadFrame to the in-memory window; size must be at least as large as any frame read
     * through it.
     */
    public void allocateBuffer(int size) {
        System.gc();
        inMemory = true;
        bufferSize = size;
        buffer = new byte[bufferSize];
        bufferStart=-size;
    }

    private void loadBuffer(int position) {
        try {

            InputStream is = getClass().getResourceAsStream(resourcePath);
            // bufferStart is set before reading, so a failed read still marks the window as
            // loaded.
            bufferStart = position;

            // Moving to the next image in the sprite sheet.
            is.skip(position);
            // read() may stop short, so it repeats until the window is full or the file ends.
            int n = 0;
            int r;
            // Stops early at the end of the resource, leaving older bytes in the rest of the
            // window.
            while (n < bufferSize && (r = is.read(buffer, n, bufferSize - n)) > 0) {
                n += r;
            }

            is.close();
        } catch (Exception e) {
        }
    }

    private void loadIndex(String indexPath) {

        resourcePath = indexPath;
        short count;
        byte length;
        byte[] str;
        int framesizebytes;
        int biggestFrame = 0;
        short biggestPacked = 0;

        try {

            // Layout is a short count, then per frame a byte name length, the name bytes, an int
            // offset, byte width, height and type, plus a short packed size for type 1.
            DataInputStream is = new DataInputStream(getClass().getResourceAsStream(indexPath));
            if (is != null) {
                count = is.readShort();
                frames = new FrameEntry[count];

                for (int i = 0; i < count; i++) {
                    length = is.readByte();
                    str = new byte[length];
                    is.read(str, 0, length);
                    frames[i] = new FrameEntry();
                    // Name bytes are decoded with the platform default charset.
                    frames[i].name = new String(str);
                    frames[i].offset = is.readInt();
                    frames[i].width = is.readByte();
                    frames[i].height = is.readByte();
                    frames[i].type = is.readByte();
                    // Width and height are signed bytes, so each must be at most 127.
                    framesizebytes = frames[i].width * frames[i].height << 1;
                    if (framesizebytes > biggestFrame) {
                        biggestFrame = framesizebytes;
                    }

                    if (frames[i].type == 1) {
                        frames[i].size = is.readShort();
                        if (frames[i].size > biggestPacked) {
                            biggestPacked = frames[i].size;
                        }
                    }
                }
                is.close();
            }
        } catch (Exception e) {
        }
        System.gc();
        // Each array is allocated only if the index had frames of that kind; with no type 1
        // frames, packed stays null.
        if (biggestFrame > 0) {
            pixels = new byte[biggestFrame];
        }

        if (biggestPacked > 0) {
            packed = new byte[biggestPacked];
        }

    }

}
