// Stand-in for the Nokia UI API's Sound, which no registry serves. There is no tone player here:
// play writes the tune's size and loop count to standard output and decodes nothing.
package com.nokia.mid.sound;

public class Sound {

    private final byte[] data;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void play(int loop) {
        System.out.println("Sound: " + data.length + " bytes, " + loop + " time(s)");
    }
}
