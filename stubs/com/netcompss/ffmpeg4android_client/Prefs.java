// Replacement for the ffmpeg4android client's Prefs, which no registry here serves.
package com.netcompss.ffmpeg4android_client;

public class Prefs {
    /** True while a conversion runs. */
    public static boolean transcodingIsRunning = false;
}
