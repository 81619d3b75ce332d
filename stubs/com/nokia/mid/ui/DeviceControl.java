// Stand-in for the Nokia UI API's DeviceControl, which no registry serves. There is no vibrator
// here: the call is written to standard output.
package com.nokia.mid.ui;

public class DeviceControl {

    public static void startVibra(int freq, long duration) {
        System.out.println("Vibra: " + freq + "% for " + duration + " ms");
    }
}
