/*
 * A synchronized first-in, first-out queue of AVFrame objects. Camera's receive thread appends to
 * it with addLast, and consumers take frames from the head. Every method locks the queue object,
 * so a check and the step that follows it inside one method cannot interleave with another thread.
 */
package com.tutk.IOTC;

import java.util.LinkedList;

/**
 * Frames waiting for the decoder, oldest first.
 */
public class AVFrameQueue {
    private final LinkedList<AVFrame> mFrames = new LinkedList<AVFrame>();

    public synchronized int getCount() {
        return mFrames.size();
    }

    public synchronized void addLast(AVFrame frame) {
        mFrames.addLast(frame);
    }

    public synchronized AVFrame removeHead() {
        // An empty queue gives null rather than throwing, so a polling consumer can simply try
        // again later.
        return mFrames.isEmpty() ? null : mFrames.removeFirst();
    }

    public synchronized boolean isFirstIFrame() {
        return !mFrames.isEmpty() && mFrames.getFirst().isIFrame();
    }

    public synchronized void removeAll() {
        mFrames.clear();
    }
}
