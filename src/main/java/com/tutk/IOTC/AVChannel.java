package com.tutk.IOTC;

import android.graphics.Bitmap;

import com.tutk.Thread.SafeThread;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One AV channel of a camera: its login, the IO controls waiting to be sent, the received frames
 * and the threads that work on them.
 */
public class AVChannel {
    public AVFrameQueue VideoFrameQueue = new AVFrameQueue();
    public int VideoFPS;
    public Bitmap LastFrame;

    final int mChannel;
    final String mViewAcc;
    final String mViewPwd;
    volatile int mAVIndex = -1;
    final ConcurrentLinkedQueue<Object[]> IOCtrlQueue = new ConcurrentLinkedQueue<Object[]>();
    SafeThread threadStart;
    SafeThread threadRecvVideo;
    SafeThread threadDecodeVideo;

    public AVChannel(int channel, String viewAcc, String viewPwd) {
        mChannel = channel;
        mViewAcc = viewAcc;
        mViewPwd = viewPwd;
    }

    public int getChannel() {
        return mChannel;
    }
}
