/*
 * Opens sessions to cameras found by a loopback LAN search and carries framed messages over them
 * for AVAPIs. IOTC_Connect_ByUID_Parallel searches, connects by TCP and exchanges a hello carrying
 * the UID. On an "OK" answer it registers the Session in sSessions, where AVAPIs looks sessions up
 * by ID, and starts the session's reader thread. While a connect is in progress its socket sits in
 * sConnecting, so that IOTC_Connect_Stop can close it.
 */
package com.tutk.IOTC;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Replacement for the P2P SDK's native session API, working over loopback. Cameras answer a LAN
 * search on UDP port {@link #LAN_PORT} of the addresses 127.0.0.2 to 127.0.0.17; a session is one
 * TCP connection to the port a camera gives in its answer, carrying framed messages
 * (type, channel, length, payload) that {@link AVAPIs} uses for login, IO controls and frames.
 */
public class IOTCAPIs {
    public static final int LAN_PORT = 10088;
    public static final int LAN_HOSTS = 16;

    public static final int IOTC_ER_TIMEOUT = -13;
    public static final int IOTC_ER_INVALID_SID = -14;
    public static final int IOTC_ER_DEVICE_NOT_LISTENING = -19;

    static final int MSG_HELLO = 1;
    static final int MSG_LOGIN = 2;
    static final int MSG_IOCTRL = 3;
    static final int MSG_FRAME = 4;
    static final int MSG_LOGOUT = 5;

    private static int sNextSID = 0;
    static final Map<Integer, Session> sSessions = new ConcurrentHashMap<Integer, Session>();
    /** Sockets of the connects still in progress, by session ID, for IOTC_Connect_Stop to cut. */
    private static final Map<Integer, Socket> sConnecting = new ConcurrentHashMap<Integer, Socket>();

    public static synchronized int IOTC_Get_SessionID() {
        return sNextSID++;
    }

    /** Finds the camera by a LAN search and opens a session to it under the given session ID. */
    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        st_LanSearchInfo found = null;
        // Unlike the SDK, which can also reach a camera through its servers, this stub finds one
        // only by a 300 ms LAN search of the loopback addresses; when several answers match, the
        // last one wins.
        st_LanSearchInfo[] all = IOTC_Lan_Search(new int[1], 300);
        for (st_LanSearchInfo info : all) {
            if (new String(info.UID, StandardCharsets.US_ASCII).trim().equals(uid)) {
                found = info;
            }
        }
        if (found == null) {
            return IOTC_ER_DEVICE_NOT_LISTENING;
        }
        Socket socket = new Socket();
        sConnecting.put(sid, socket);
        try {
            socket.connect(new InetSocketAddress(new String(found.IP, StandardCharsets.US_ASCII).trim(), found.port), 2000);
            Session session = new Session(socket);
            session.send(MSG_HELLO, 0, uid.getBytes(StandardCharsets.US_ASCII));
            DataInputStream in = session.in;
            if (in.readInt() != MSG_HELLO) {
                socket.close();
                return IOTC_ER_DEVICE_NOT_LISTENING;
            }
            in.readInt();
            byte[] answer = new byte[in.readInt()];
            in.readFully(answer);
            if (!"OK".equals(new String(answer, StandardCharsets.US_ASCII))) {
                socket.close();
                return IOTC_ER_DEVICE_NOT_LISTENING;
            }
            sSessions.put(sid, session);
            session.startReading();
            return sid;
        } catch (IOException e) {
            // a connect cut by IOTC_Connect_Stop gives up as a timeout
            return socket.isClosed() ? IOTC_ER_TIMEOUT : IOTC_ER_DEVICE_NOT_LISTENING;
        } finally {
            sConnecting.remove(sid);
        }
    }

    /** Cuts every connect in progress. */
    public static void IOTC_Connect_Stop() {
        for (Integer sid : sConnecting.keySet()) {
            IOTC_Connect_Stop_BySID(sid);
        }
    }

    public static int IOTC_Connect_Stop_BySID(int sid) {
        Socket socket = sConnecting.remove(sid);
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
        return 0;
    }

    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        Session session = sSessions.get(sid);
        if (session == null || session.closed) {
            return IOTC_ER_INVALID_SID;
        }
        // Mode is fixed at 2, the SDK's LAN mode, because this stub makes no P2P or relay
        // connections.
        info.Mode = 2;
        info.RemoteIP = session.socket.getInetAddress().getHostAddress();
        return 0;
    }

    public static void IOTC_Session_Close(int sid) {
        Session session = sSessions.remove(sid);
        if (session != null) {
            session.close();
        }
    }

    /** Asks every camera address for its UID and collects the answers that come within waitMs. */
    public static st_LanSearchInfo[] IOTC_Lan_Search(int[] num, int waitMs) {
        List<st_LanSearchInfo> found = new ArrayList<st_LanSearchInfo>();
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            byte[] probe = "SEARCH".getBytes(StandardCharsets.US_ASCII);
            for (int i = 0; i < LAN_HOSTS; i++) {
                InetAddress host = InetAddress.getByName("127.0.0." + (i + 2));
                socket.send(new DatagramPacket(probe, probe.length, host, LAN_PORT));
            }
            long end = System.currentTimeMillis() + waitMs;
            byte[] buf = new byte[256];
            while (System.currentTimeMillis() < end) {
                socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                String[] answer = new String(buf, 0, packet.getLength(), StandardCharsets.US_ASCII).split(" ");
                if (answer.length == 3 && answer[0].equals("CAMERA")) {
                    st_LanSearchInfo info = new st_LanSearchInfo();
                    byte[] uid = answer[1].getBytes(StandardCharsets.US_ASCII);
                    byte[] ip = packet.getAddress().getHostAddress().getBytes(StandardCharsets.US_ASCII);
                    System.arraycopy(uid, 0, info.UID, 0, Math.min(uid.length, info.UID.length));
                    System.arraycopy(ip, 0, info.IP, 0, Math.min(ip.length, info.IP.length));
                    info.port = Integer.parseInt(answer[2]);
                    found.add(info);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        num[0] = found.size();
        return found.toArray(new st_LanSearchInfo[0]);
    }

    /** One TCP session; a reader thread sorts what the camera sends into per-channel queues. */
    static class Session {
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;
        volatile boolean closed;
        final Map<Integer, LinkedBlockingQueue<byte[][]>> queues = new ConcurrentHashMap<Integer, LinkedBlockingQueue<byte[][]>>();

        Session(Socket socket) throws IOException {
            this.socket = socket;
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
        }

        LinkedBlockingQueue<byte[][]> queue(int type, int channel) {
            int key = type * 1000 + channel;
            LinkedBlockingQueue<byte[][]> q = queues.get(key);
            if (q == null) {
                queues.putIfAbsent(key, new LinkedBlockingQueue<byte[][]>());
                q = queues.get(key);
            }
            return q;
        }

        synchronized void send(int type, int channel, byte[] payload) throws IOException {
            out.writeInt(type);
            out.writeInt(channel);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
        }

        void startReading() {
            Thread reader = new Thread(new Runnable() {
                public void run() {
                    try {
                        while (true) {
                            int type = in.readInt();
                            int channel = in.readInt();
                            byte[] payload = new byte[in.readInt()];
                            in.readFully(payload);
                            LinkedBlockingQueue<byte[][]> q = queue(type, channel);
                            // a slow reader loses the oldest frames, never the newest
                            if (type == MSG_FRAME && q.size() > 30) {
                                q.poll();
                            }
                            q.offer(new byte[][] {payload});
                        }
                    } catch (IOException e) {
                        close();
                    }
                }
            }, "IOTC session reader");
            reader.setDaemon(true);
            reader.start();
        }

        void close() {
            closed = true;
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }
}
