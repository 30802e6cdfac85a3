/*
 * Loads a native library on first use of the class and exposes one native on/off switch.
 */
package com.prineto.utils;

public class VideoPreProcessing {
    static {
        // Runs once at class initialization; if the library cannot be found, UnsatisfiedLinkError
        // is thrown here.
        System.loadLibrary("apm-plugin-video-preprocessing");
    }

    public native void enablePreProcessing(boolean  enable);
}
