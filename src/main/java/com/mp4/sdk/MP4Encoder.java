/*
 * Static bridge to four native MP4 calls in the MP4Encoder library, which loads once when the
 * class initializes. A failed load is swallowed, so the calls would then throw
 * UnsatisfiedLinkError.
 */
package com.mp4.sdk;

public class MP4Encoder {
    static {
        try {
            System.loadLibrary("MP4Encoder");
        } catch (UnsatisfiedLinkError localUnsatisfiedLinkError) {
        }
    }

    public static native int createMP4File(String fileName);
    public static native int writeVideoData(byte[] data, int videoType, int size, int duration);
    public static native int writeAudioData(byte[] data, int size, int duration);
    public static native int closeMP4File();
}
