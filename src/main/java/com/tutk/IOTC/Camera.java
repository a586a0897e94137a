/*
 * Manages one device's session and its AV channels. connect stores the UID and starts the connect
 * and status threads, but only when they are not already running. start registers a channel and
 * spawns a ThreadStartDev. That thread polls until mSID is non-negative, logs in, reports the
 * result to listeners, then loops sending queued IO controls and passing on answers. startShow
 * adds a receive thread, which waits for the channel's mAVIndex and fills VideoFrameQueue, plus a
 * ThreadDecodeVideo2. Channel bookkeeping is guarded by the mAVChannels lock. disconnect stops
 * every channel before closing the session.
 */
package com.tutk.IOTC;

import com.tutk.Thread.SafeThread;
import com.tutk.Thread.ThreadCheckDevStatus;
import com.tutk.Thread.ThreadConnectDev;
import com.tutk.Thread.ThreadDecodeVideo2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * A camera reached by its UID: a session made by ThreadConnectDev and watched by
 * ThreadCheckDevStatus, and AV channels that log in with the view account, exchange IO controls
 * and receive frames for ThreadDecodeVideo2. Every state change goes to the registered listeners.
 */
public class Camera {
    /**
     * ThreadStartDev reports CONNECTED, WRONG_PASSWORD or CONNECT_FAILED as a channel result.
     * MainActivity maps all four values to row status texts.
     */
    public static final int CONNECTION_STATE_CONNECTING = 1;
    public static final int CONNECTION_STATE_CONNECTED = 2;
    public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
    public static final int CONNECTION_STATE_CONNECT_FAILED = 8;

    /** IO control types: a request's answer is the request type + 1, carrying channel and value. */
    public static final int IOTYPE_START_VIDEO = 0x0100;
    public static final int IOTYPE_STOP_VIDEO = 0x0102;
    public static final int IOTYPE_GET_ENVIRONMENT_REQ = 0x0200;
    public static final int IOTYPE_SET_ENVIRONMENT_REQ = 0x0202;
    public static final int IOTYPE_GET_RECORD_REQ = 0x0210;
    public static final int IOTYPE_SET_RECORD_REQ = 0x0212;
    public static final int IOTYPE_GET_VIDEOMODE_REQ = 0x0220;
    public static final int IOTYPE_SET_VIDEOMODE_REQ = 0x0222;
    public static final int IOTYPE_GET_STREAMCTRL_REQ = 0x0230;
    public static final int IOTYPE_SET_STREAMCTRL_REQ = 0x0232;
    public static final int IOTYPE_LISTEVENT_REQ = 0x0240;

    private static final String TAG = "Camera";

    /**
     * The value -1 means no session. The field is volatile because channel threads poll it in
     * waitFor while disconnect resets it from another thread.
     */
    public volatile int mSID = -1;
    public String mDevUID = "";
    public int mSessionMode = -1;
    public int mnNetStatus = -1;
    /**
     * Registration locks this list so the contains check and the add act as one step.
     */
    public final List<IRegisterIOTCListener> mIOTCListeners = new Vector<IRegisterIOTCListener>();
    public final Object mWaitObjectForConnected = new Object();

    private ThreadConnectDev mThreadConnectDev;
    private ThreadCheckDevStatus mThreadCheckDevStatus;
    private final List<AVChannel> mAVChannels = new ArrayList<AVChannel>();

    /**
     * Both searches pass a one-element int array for the search to fill. They differ only in the
     * wait value handed to IOTC_Lan_Search.
     */
    public static st_LanSearchInfo[] SearchLANInfo() {
        return IOTCAPIs.IOTC_Lan_Search(new int[1], 2000);
    }

    public static st_LanSearchInfo[] SearchLANInfo_Again() {
        return IOTCAPIs.IOTC_Lan_Search(new int[1], 1000);
    }

    /**
     * Returns false when the listener is already present, so one listener is never called twice
     * for the same event.
     */
    public boolean registerIOTCListener(IRegisterIOTCListener listener) {
        synchronized (mIOTCListeners) {
            if (mIOTCListeners.contains(listener)) {
                return false;
            }
            return mIOTCListeners.add(listener);
        }
    }

    public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
        synchronized (mIOTCListeners) {
            return mIOTCListeners.remove(listener);
        }
    }

    /**
     * A second connect only replaces mDevUID. Threads already created are not restarted, so
     * reconnecting needs disconnect first.
     */
    public void connect(String uid) {
        mDevUID = uid;
        if (mThreadConnectDev == null) {
            mThreadConnectDev = new ThreadConnectDev(1, this);
            mThreadConnectDev.SafeStart();
        }
        if (mThreadCheckDevStatus == null) {
            mThreadCheckDevStatus = new ThreadCheckDevStatus(this);
            mThreadCheckDevStatus.SafeStart();
        }
    }

    /**
     * Channels are stopped, releasing their AV index, before the session they run on is closed.
     * The thread fields are nulled so a later connect creates fresh threads.
     */
    public void disconnect() {
        synchronized (mAVChannels) {
            for (AVChannel ch : mAVChannels) {
                stopChannel(ch);
            }
            mAVChannels.clear();
        }
        if (mThreadConnectDev != null) {
            mThreadConnectDev.SafeStop();
            mThreadConnectDev = null;
        }
        if (mThreadCheckDevStatus != null) {
            mThreadCheckDevStatus.SafeStop();
            mThreadCheckDevStatus = null;
        }
        if (mSID >= 0) {
            IOTCAPIs.IOTC_Session_Close(mSID);
        }
        mSID = -1;
        mSessionMode = -1;
    }

    /** Logs in to the channel once the session is up; the result goes to receiveChannelInfo. */
    public void start(int avChannel, String viewAccount, String viewPasswd) {
        // A repeated start for an existing channel is ignored, even with different credentials.
        // The channel must be stopped first to log in again.
        synchronized (mAVChannels) {
            if (getChannel(avChannel) != null) {
                return;
            }
            AVChannel ch = new AVChannel(avChannel, viewAccount, viewPasswd);
            mAVChannels.add(ch);
            ch.threadStart = new ThreadStartDev(ch);
            ch.threadStart.SafeStart();
        }
    }

    public void stop(int avChannel) {
        synchronized (mAVChannels) {
            AVChannel ch = getChannel(avChannel);
            if (ch != null) {
                stopChannel(ch);
                mAVChannels.remove(ch);
            }
        }
    }

    /**
     * Threads start only when none run for the channel. The receive thread itself waits for login,
     * so startShow may follow start at once.
     */
    public void startShow(int avChannel) {
        synchronized (mAVChannels) {
            AVChannel ch = getChannel(avChannel);
            if (ch != null && ch.threadRecvVideo == null) {
                ch.threadRecvVideo = new ThreadRecvVideo(ch);
                ch.threadRecvVideo.SafeStart();
                ch.threadDecodeVideo = new ThreadDecodeVideo2(ch, this);
                ch.threadDecodeVideo.SafeStart();
            }
        }
    }

    public void stopShow(int avChannel) {
        synchronized (mAVChannels) {
            AVChannel ch = getChannel(avChannel);
            if (ch != null) {
                stopThread(ch.threadRecvVideo);
                stopThread(ch.threadDecodeVideo);
                ch.threadRecvVideo = null;
                ch.threadDecodeVideo = null;
                // Queued frames are dropped so a later show does not decode stale frames from this
                // one.
                ch.VideoFrameQueue.removeAll();
            }
        }
    }

    /** Queues an IO control for the channel; it is sent once the channel is logged in. */
    public void sendIOCtrl(int avChannel, int type, byte[] data) {
        // The control is only queued here. ThreadStartDev drains the queue after login, so
        // controls sent earlier wait for it, and they are never sent if login fails. An unknown
        // channel drops the request silently.
        synchronized (mAVChannels) {
            AVChannel ch = getChannel(avChannel);
            if (ch != null) {
                ch.IOCtrlQueue.offer(new Object[] {type, data});
            }
        }
    }

    /**
     * Callers hold the mAVChannels lock. This is a linear search by channel number that returns
     * null when no channel matches.
     */
    private AVChannel getChannel(int avChannel) {
        for (AVChannel ch : mAVChannels) {
            if (ch.getChannel() == avChannel) {
                return ch;
            }
        }
        return null;
    }

    /**
     * The threads are stopped before avClientStop so none is still using the index. mAVIndex goes
     * back to -1 so a later receive thread waits in waitFor again.
     */
    private void stopChannel(AVChannel ch) {
        stopThread(ch.threadRecvVideo);
        stopThread(ch.threadDecodeVideo);
        stopThread(ch.threadStart);
        ch.threadRecvVideo = null;
        ch.threadDecodeVideo = null;
        ch.VideoFrameQueue.removeAll();
        if (ch.mAVIndex >= 0) {
            AVAPIs.avClientStop(ch.mAVIndex);
        }
        ch.mAVIndex = -1;
    }

    /** A listener may stop the show from the decode thread itself, which cannot wait for itself. */
    private static void stopThread(SafeThread thread) {
        if (thread == null) {
            return;
        }
        if (thread == Thread.currentThread()) {
            thread.setRunFlg(false);
        } else {
            thread.SafeStop();
        }
    }

    /**
     * Polls every 100 ms until the condition holds or the thread's run flag is cleared. With
     * loggedIn true it waits for the channel's mAVIndex, with false for the session's mSID. It
     * returns false only when stopped, and callers then return without touching the AV API.
     */
    private boolean waitFor(SafeThread thread, boolean loggedIn, AVChannel ch) {
        while (thread.isRunFlg() && (loggedIn ? ch.mAVIndex < 0 : mSID < 0)) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // SafeStop interrupts the wait; the flag decides
            }
        }
        return thread.isRunFlg();
    }

    /** Logs in to a channel, then sends its queued IO controls and passes on the camera's answers. */
    private class ThreadStartDev extends SafeThread {
        private final AVChannel mAVChannel;

        ThreadStartDev(AVChannel ch) {
            mAVChannel = ch;
        }

        @Override
        public void run() {
            if (!waitFor(this, false, mAVChannel)) {
                return;
            }
            int index = AVAPIs.avClientStart(mSID, mAVChannel.mViewAcc, mAVChannel.mViewPwd, 10, mAVChannel.mChannel);
            MonLog.I(TAG, "avClientStart(" + mDevUID + ") returns " + index);
            // A non-negative index is a login. AV_ER_WRONG_VIEWACCorPWD maps to WRONG_PASSWORD and
            // any other negative code to CONNECT_FAILED. Listeners hear the result before the
            // index is published.
            int state = index >= 0 ? CONNECTION_STATE_CONNECTED
                    : index == AVAPIs.AV_ER_WRONG_VIEWACCorPWD ? CONNECTION_STATE_WRONG_PASSWORD
                    : CONNECTION_STATE_CONNECT_FAILED;
            for (int i = 0; i < mIOTCListeners.size(); i++) {
                mIOTCListeners.get(i).receiveChannelInfo(Camera.this, mAVChannel.mChannel, state);
            }
            if (index < 0) {
                return;
            }
            // Publishing the index releases any ThreadRecvVideo waiting in waitFor for this
            // channel.
            mAVChannel.mAVIndex = index;
            int[] type = new int[1];
            // One 4096-byte buffer is reused for every answer. Each answer is copied to its exact
            // size before listeners get it, so they may keep the array.
            byte[] buf = new byte[4096];
            while (isRunFlg) {
                Object[] ioCtrl;
                // Every queued control is sent before each receive call, so a new control waits at
                // most one receive timeout before it goes out.
                while ((ioCtrl = mAVChannel.IOCtrlQueue.poll()) != null) {
                    byte[] data = (byte[]) ioCtrl[1];
                    AVAPIs.avSendIOCtrl(index, (Integer) ioCtrl[0], data, data.length);
                }
                // A negative size other than AV_ER_SESSION_CLOSED, such as a timeout, just repeats
                // the loop.
                int size = AVAPIs.avRecvIOCtrl(index, type, buf, buf.length, 100);
                if (size >= 0) {
                    byte[] data = Arrays.copyOf(buf, size);
                    for (int i = 0; i < mIOTCListeners.size(); i++) {
                        mIOTCListeners.get(i).receiveIOCtrlData(Camera.this, mAVChannel.mChannel, type[0], data);
                    }
                } else if (size == AVAPIs.AV_ER_SESSION_CLOSED) {
                    break;
                }
            }
        }
    }

    /** Asks the camera for video and queues the frames it sends until the show stops. */
    private class ThreadRecvVideo extends SafeThread {
        private final AVChannel mAVChannel;

        ThreadRecvVideo(AVChannel ch) {
            mAVChannel = ch;
        }

        @Override
        public void run() {
            if (!waitFor(this, true, mAVChannel)) {
                return;
            }
            int index = mAVChannel.mAVIndex;
            // The start and stop requests carry the channel number in the first byte of a
            // four-byte payload; the other three bytes are zero.
            byte[] channel = {(byte) mAVChannel.mChannel, 0, 0, 0};
            AVAPIs.avSendIOCtrl(index, IOTYPE_START_VIDEO, channel, channel.length);
            // This one 1 MB buffer and the header array are overwritten by each receive. Each
            // frame with size above zero is therefore copied out and its header parsed into an
            // AVFrame at once.
            byte[] buf = new byte[1 << 20];
            byte[] frameInfo = new byte[AVFrame.FRAMEINFO_SIZE];
            while (isRunFlg) {
                int size = AVAPIs.avRecvFrameData(index, buf, buf.length, frameInfo, 200);
                if (size > 0) {
                    mAVChannel.VideoFrameQueue.addLast(new AVFrame(frameInfo, Arrays.copyOf(buf, size)));
                } else if (size == AVAPIs.AV_ER_SESSION_CLOSED) {
                    break;
                }
            }
            // Reached when the show stops or the session closes, so the camera is asked to stop
            // video in both cases.
            AVAPIs.avSendIOCtrl(index, IOTYPE_STOP_VIDEO, channel, channel.length);
        }
    }
}
