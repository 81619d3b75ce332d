// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the member the
// game calls. DirectUtils hands out the implementation; format 4444 is 16-bit pixels, 4 bits each of
// alpha, red, green and blue.
package com.nokia.mid.ui;

public interface DirectGraphics {

    void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format);
}
