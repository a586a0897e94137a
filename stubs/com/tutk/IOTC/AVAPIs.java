package com.tutk.IOTC;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Replacement for the P2P SDK's native audio/video API, carried over the sessions of
 * {@link IOTCAPIs}: a client logs in to a channel with the view account and password, sends and
 * receives IO controls on it, and receives video frames with a 16-byte frame header.
 */
public class AVAPIs {
    public static final int AV_ER_INVALID_ARG = -1;
    public static final int AV_ER_WRONG_VIEWACCorPWD = -2;
    public static final int AV_ER_TIMEOUT = -3;
    public static final int AV_ER_SESSION_CLOSED = -4;

    private static int sNextIndex = 0;
    private static final Map<Integer, int[]> sChannels = new ConcurrentHashMap<Integer, int[]>();

    /** Logs in to a channel of a session; answers an AV index, or an AV_ER_ code. */
    public static int avClientStart(int sid, String account, String password, int timeoutSec, int channel) {
        IOTCAPIs.Session session = IOTCAPIs.sSessions.get(sid);
        if (session == null || session.closed) {
            return AV_ER_SESSION_CLOSED;
        }
        try {
            session.send(IOTCAPIs.MSG_LOGIN, channel, (account + "\n" + password).getBytes(StandardCharsets.UTF_8));
            byte[][] answer = session.queue(IOTCAPIs.MSG_LOGIN, channel).poll(timeoutSec, TimeUnit.SECONDS);
            if (answer == null) {
                return AV_ER_TIMEOUT;
            }
            if (ByteBuffer.wrap(answer[0]).getInt() != 0) {
                return AV_ER_WRONG_VIEWACCorPWD;
            }
        } catch (IOException e) {
            return AV_ER_SESSION_CLOSED;
        } catch (InterruptedException e) {
            return AV_ER_TIMEOUT;
        }
        synchronized (AVAPIs.class) {
            int index = sNextIndex++;
            sChannels.put(index, new int[] {sid, channel});
            return index;
        }
    }

    public static void avClientStop(int avIndex) {
        int[] ch = sChannels.remove(avIndex);
        IOTCAPIs.Session session = ch == null ? null : IOTCAPIs.sSessions.get(ch[0]);
        if (session != null) {
            try {
                session.send(IOTCAPIs.MSG_LOGOUT, ch[1], new byte[0]);
            } catch (IOException e) {
            }
        }
    }

    public static int avSendIOCtrl(int avIndex, int ioType, byte[] data, int size) {
        int[] ch = sChannels.get(avIndex);
        IOTCAPIs.Session session = ch == null ? null : IOTCAPIs.sSessions.get(ch[0]);
        if (session == null || session.closed) {
            return AV_ER_SESSION_CLOSED;
        }
        ByteBuffer msg = ByteBuffer.allocate(4 + size).putInt(ioType).put(data, 0, size);
        try {
            session.send(IOTCAPIs.MSG_IOCTRL, ch[1], msg.array());
            return 0;
        } catch (IOException e) {
            return AV_ER_SESSION_CLOSED;
        }
    }

    /** Waits up to timeoutMs for an IO control; answers its data size and puts its type in ioType[0]. */
    public static int avRecvIOCtrl(int avIndex, int[] ioType, byte[] buf, int maxSize, int timeoutMs) {
        byte[] msg = take(avIndex, IOTCAPIs.MSG_IOCTRL, timeoutMs);
        if (msg == null || msg.length < 4) {
            return msg == null ? lastError(avIndex) : AV_ER_INVALID_ARG;
        }
        ioType[0] = ByteBuffer.wrap(msg).getInt();
        int size = Math.min(msg.length - 4, maxSize);
        System.arraycopy(msg, 4, buf, 0, size);
        return size;
    }

    /** Waits up to timeoutMs for a video frame; answers its size, its header goes to frameInfo. */
    public static int avRecvFrameData(int avIndex, byte[] buf, int bufSize, byte[] frameInfo, int timeoutMs) {
        byte[] msg = take(avIndex, IOTCAPIs.MSG_FRAME, timeoutMs);
        if (msg == null) {
            return lastError(avIndex);
        }
        int size = msg.length - 16;
        if (size > bufSize) {
            return AV_ER_INVALID_ARG;
        }
        System.arraycopy(msg, 0, frameInfo, 0, Math.min(16, frameInfo.length));
        System.arraycopy(msg, 16, buf, 0, size);
        return size;
    }

    private static byte[] take(int avIndex, int type, int timeoutMs) {
        int[] ch = sChannels.get(avIndex);
        IOTCAPIs.Session session = ch == null ? null : IOTCAPIs.sSessions.get(ch[0]);
        if (session == null) {
            return null;
        }
        try {
            byte[][] msg = session.queue(type, ch[1]).poll(timeoutMs, TimeUnit.MILLISECONDS);
            return msg == null ? null : msg[0];
        } catch (InterruptedException e) {
            return null;
        }
    }

    private static int lastError(int avIndex) {
        int[] ch = sChannels.get(avIndex);
        IOTCAPIs.Session session = ch == null ? null : IOTCAPIs.sSessions.get(ch[0]);
        return session == null || session.closed ? AV_ER_SESSION_CLOSED : AV_ER_TIMEOUT;
    }
}
