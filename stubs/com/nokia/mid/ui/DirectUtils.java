// Stand-in for the Nokia UI API's DirectUtils, which no registry serves. Its DirectGraphics draws
// 4444 ARGB pixels through the given Graphics, one fillRect per run of equal colour, so the
// Graphics' clip and translation apply. Alpha 0 is transparent when transparency is asked for;
// any other alpha is drawn opaque.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new PixelGraphics(g);
    }

    private static class PixelGraphics implements DirectGraphics {

        private final Graphics g;

        PixelGraphics(Graphics g) {
            this.g = g;
        }

        public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                int x, int y, int width, int height, int manipulation, int format) {
            int saved = g.getColor();
            for (int row = 0; row < height; row++) {
                int start = offset + row * scanlength;
                int col = 0;
                while (col < width) {
                    int pixel = pixels[start + col] & 0xffff;
                    int run = 1;
                    while (col + run < width && (pixels[start + col + run] & 0xffff) == pixel) {
                        run++;
                    }
                    if (!transparency || (pixel >> 12) != 0) {
                        g.setColor(((pixel >> 8) & 15) * 0x110000 + ((pixel >> 4) & 15) * 0x1100 + (pixel & 15) * 0x11);
                        g.fillRect(x + col, y + row, run, 1);
                    }
                    col += run;
                }
            }
            g.setColor(saved);
        }
    }
}
