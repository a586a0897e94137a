package com.tutk.IOTC;

import android.graphics.Bitmap;

/**
 * What a camera reports to its listeners: session and channel states, decoded frames, frame
 * statistics and the IO controls the camera sends. A listener overrides what it needs.
 */
public interface IRegisterIOTCListener {
    default void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
    }

    default void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
            int frameCount, int incompleteFrameCount) {
    }

    default void receiveSessionInfo(Camera camera, int resultCode) {
    }

    default void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
    }

    default void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
    }
}
