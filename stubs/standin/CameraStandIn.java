package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for an IP camera, which is a device and not rebuilt here. Started with a UID, a view
 * password and a loopback address of its own (127.0.0.2 to 127.0.0.17), it answers LAN search on
 * UDP port 10088, takes P2P sessions for its UID only over TCP, checks the view password at login,
 * streams H.264 frames (codec 78) that jcodec encodes from a moving picture, answers the settings'
 * IO controls, keeps the Wi-Fi credentials that smart config sends, and serves the
 * cgi-bin/hi3510/param.cgi commands over HTTP on port 80. It keeps whatever it is told.
 */
public class CameraStandIn {
    static final int MSG_HELLO = 1, MSG_LOGIN = 2, MSG_IOCTRL = 3, MSG_FRAME = 4, MSG_LOGOUT = 5;

    public final String uid;
    public final String password;
    public final String address;

    /** The stream's background; a white bar moves across the top quarter of each picture. */
    public volatile int colour = 0x1E88E5;
    public volatile int envMode = 0;
    public volatile int recordMode = 0;
    public volatile int flip = 0;
    public volatile int quality = 3;
    /** Recorded events on the card: {time in ms, event type}. */
    public final List<long[]> events = new CopyOnWriteArrayList<long[]>();

    /** What smart config delivered. */
    public volatile String smartSsid, smartPassword;
    public volatile int smartAuthMode = -1;
    /** The camera's own settings that its CGI reads and writes, by their CGI names. */
    public final Map<String, String> params = new ConcurrentHashMap<String, String>();
    public volatile int testMailsSent;
    /** How long the camera takes to answer a session's hello, as on a slow network. */
    public volatile long helloDelay;

    private DatagramSocket mLan;
    private ServerSocket mSessions;
    private HttpServer mHttp;
    private final List<Socket> mClients = new CopyOnWriteArrayList<Socket>();
    private volatile boolean mRunning;

    public CameraStandIn(String uid, String password, String address) {
        this.uid = uid;
        this.password = password;
        this.address = address;
        params.put("md_email_switch", "on");
        params.put("md_emailsnap_switch", "on");
        params.put("ma_username", "");
        params.put("ma_password", "");
    }

    public CameraStandIn start() throws IOException {
        InetAddress host = InetAddress.getByName(address);
        mRunning = true;
        mLan = new DatagramSocket(new InetSocketAddress(host, 10088));
        mSessions = new ServerSocket(0, 50, host);
        mHttp = HttpServer.create(new InetSocketAddress(host, 80), 10);
        mHttp.createContext("/cgi-bin/hi3510/param.cgi", this::cgi);
        mHttp.start();
        daemon(this::answerLan);
        daemon(this::acceptSessions);
        return this;
    }

    public void stop() {
        mRunning = false;
        mLan.close();
        try {
            mSessions.close();
        } catch (IOException e) {
        }
        for (Socket s : mClients) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
        mHttp.stop(0);
    }

    /** Width and height of the stream: qualities 1 and 2 are HD, 3 to 5 LD. */
    public int[] streamSize() {
        return quality <= 2 ? new int[] {640, 352} : new int[] {320, 176};
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "camera stand-in");
        t.setDaemon(true);
        t.start();
    }

    private void answerLan() {
        byte[] buf = new byte[1024];
        while (mRunning) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                mLan.receive(p);
                String[] msg = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8).split("\n", -1);
                if (msg[0].equals("SEARCH")) {
                    byte[] answer = ("CAMERA " + uid + " " + mSessions.getLocalPort()).getBytes(StandardCharsets.US_ASCII);
                    mLan.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                } else if (msg[0].equals("SMARTWIFI") && msg.length == 4) {
                    smartAuthMode = Integer.parseInt(msg[1]);
                    smartSsid = msg[2];
                    smartPassword = msg[3];
                }
            } catch (IOException | RuntimeException e) {
                // a closed socket ends the loop through mRunning; a bad packet is ignored
            }
        }
    }

    private void acceptSessions() {
        while (mRunning) {
            try {
                final Socket s = mSessions.accept();
                mClients.add(s);
                daemon(() -> session(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void session(Socket s) {
        Map<Integer, Thread> streams = new ConcurrentHashMap<Integer, Thread>();
        boolean loggedIn = false;
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                int type = in.readInt();
                int channel = in.readInt();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                if (type == MSG_HELLO) {
                    try {
                        Thread.sleep(helloDelay);
                    } catch (InterruptedException e) {
                        break;
                    }
                    boolean mine = uid.equals(new String(payload, StandardCharsets.US_ASCII));
                    send(out, MSG_HELLO, channel, (mine ? "OK" : "NO").getBytes(StandardCharsets.US_ASCII));
                    if (!mine) {
                        break;
                    }
                } else if (type == MSG_LOGIN) {
                    String[] acc = new String(payload, StandardCharsets.UTF_8).split("\n", 2);
                    loggedIn = acc.length == 2 && acc[1].equals(password);
                    send(out, MSG_LOGIN, channel, ByteBuffer.allocate(4).putInt(loggedIn ? 0 : -1).array());
                } else if (type == MSG_LOGOUT) {
                    stopStream(streams, channel);
                } else if (type == MSG_IOCTRL && loggedIn) {
                    ioCtrl(out, streams, channel, ByteBuffer.wrap(payload));
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            for (Integer ch : streams.keySet()) {
                stopStream(streams, ch);
            }
            mClients.remove(s);
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    private static void send(DataOutputStream out, int type, int channel, byte[] payload) throws IOException {
        synchronized (out) {
            out.writeInt(type);
            out.writeInt(channel);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
        }
    }

    private void ioCtrl(DataOutputStream out, Map<Integer, Thread> streams, int channel, ByteBuffer msg) throws IOException {
        int type = msg.getInt();
        ByteBuffer answer = ByteBuffer.allocate(12 + 12 * events.size());
        answer.putInt(type + 1).putInt(channel);
        switch (type) {
            case 0x0100:
                if (!streams.containsKey(channel)) {
                    Thread t = new Thread(() -> stream(out, channel), "camera stand-in stream");
                    t.setDaemon(true);
                    streams.put(channel, t);
                    t.start();
                }
                return;
            case 0x0102:
                stopStream(streams, channel);
                return;
            case 0x0200: answer.putInt(envMode); break;
            case 0x0210: answer.putInt(recordMode); break;
            case 0x0220: answer.putInt(flip); break;
            case 0x0230: answer.putInt(quality); break;
            case 0x0202: envMode = msg.getInt(8); answer.putInt(0); break;
            case 0x0212: recordMode = msg.getInt(8); answer.putInt(0); break;
            case 0x0222: flip = msg.getInt(8); answer.putInt(0); break;
            case 0x0232: quality = msg.getInt(8); answer.putInt(0); break;
            case 0x0240:
                answer.putInt(events.size());
                for (long[] e : events) {
                    answer.putLong(e[0]).putInt((int) e[1]);
                }
                break;
            default:
                return;
        }
        send(out, MSG_IOCTRL, channel, answer.array());
    }

    private static void stopStream(Map<Integer, Thread> streams, int channel) {
        Thread t = streams.remove(channel);
        if (t != null) {
            t.interrupt();
        }
    }

    /** Encodes and sends about eight frames a second until interrupted; a new size starts a new I-frame. */
    private void stream(DataOutputStream out, int channel) {
        long start = System.currentTimeMillis();
        H264Encoder encoder = null;
        int[] size = null;
        for (int n = 0; !Thread.currentThread().isInterrupted(); n++) {
            int[] now = streamSize();
            if (encoder == null || now[0] != size[0]) {
                size = now;
                encoder = H264Encoder.createH264Encoder();
                encoder.setKeyInterval(16);
            }
            Picture pic = picture(size[0], size[1], n);
            VideoEncoder.EncodedFrame frame = encoder.encodeFrame(pic, ByteBuffer.allocate(size[0] * size[1] * 3));
            ByteBuffer data = frame.getData();
            int ts = (int) (System.currentTimeMillis() - start);
            ByteBuffer msg = ByteBuffer.allocate(16 + data.remaining());
            msg.put(new byte[] {78, 0, (byte) (frame.isKeyFrame() ? 1 : 0), 0,
                    (byte) ts, (byte) (ts >> 8), (byte) (ts >> 16), (byte) (ts >> 24)});
            msg.position(16);
            msg.put(data);
            try {
                send(out, MSG_FRAME, channel, msg.array());
                Thread.sleep(125);
            } catch (IOException | InterruptedException e) {
                return;
            }
        }
    }

    private Picture picture(int w, int h, int n) {
        Picture pic = Picture.create(w, h, ColorSpace.YUV420J);
        int bar = (n * 16) % w;
        int[] bg = yuv(colour);
        int[] white = yuv(0xFFFFFF);
        for (int plane = 0; plane < 3; plane++) {
            int pw = plane == 0 ? w : w / 2;
            int ph = plane == 0 ? h : h / 2;
            byte[] d = pic.getPlaneData(plane);
            for (int y = 0; y < ph; y++) {
                for (int x = 0; x < pw; x++) {
                    int px = plane == 0 ? x : x * 2;
                    int py = plane == 0 ? y : y * 2;
                    boolean onBar = py < h / 4 && px >= bar && px < bar + w / 8;
                    d[y * pw + x] = (byte) ((onBar ? white : bg)[plane] - 128);
                }
            }
        }
        return pic;
    }

    /** Video-range (BT.601) YCbCr of an RGB colour, as a camera encodes it and decoders read it. */
    private static int[] yuv(int rgb) {
        int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
        int y = (int) Math.round(16 + (65.481 * r + 128.553 * g + 24.966 * b) / 255);
        int u = (int) Math.round(128 + (-37.797 * r - 74.203 * g + 112.0 * b) / 255);
        int v = (int) Math.round(128 + (112.0 * r - 93.786 * g - 18.214 * b) / 255);
        return new int[] {clamp(y), clamp(u), clamp(v)};
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    private void cgi(HttpExchange ex) throws IOException {
        List<String[]> args = new ArrayList<String[]>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                args.add(new String[] {pair.substring(0, eq), decode(pair.substring(eq + 1))});
            }
        }
        String user = null, pwd = null;
        for (String[] a : args) {
            if (a[0].equals("-usr")) user = a[1];
            if (a[0].equals("-pwd")) pwd = a[1];
        }
        StringBuilder body = new StringBuilder();
        int status = 200;
        if (!"admin".equals(user) || !password.equals(pwd)) {
            status = 401;
            body.append("Error: username or password error.");
        } else {
            // each cmd takes the arguments that follow it, up to the next cmd
            for (int i = 0; i < args.size(); i++) {
                if (args.get(i)[0].equals("cmd")) {
                    int end = i + 1;
                    while (end < args.size() && !args.get(end)[0].equals("cmd")) end++;
                    body.append(command(args.get(i)[1], args.subList(i + 1, end)));
                }
            }
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String command(String cmd, List<String[]> args) {
        String aname = "";
        for (String[] a : args) {
            if (a[0].equals("-aname")) aname = a[1];
        }
        switch (cmd) {
            case "getp2pattr":
                return "var p2p_enable=\"1\";\r\nvar p2p_uid=\"" + uid + "\";\r\nvar p2p_pwd=\"" + password + "\";\r\n";
            case "getapresp":
                return "var ap_resp=\"" + (params.containsKey("wf_ssid") ? "1" : "0") + "\";\r\n";
            case "wifisearch":
                return "var ap_number=1;\r\nvar ap_ssid=new Array(\"" + params.getOrDefault("wf_ssid", "") + "\");\r\n";
            case "getsmtpattr":
                return "var ma_server=\"" + params.getOrDefault("ma_server", "") + "\";\r\nvar ma_port=\""
                        + params.getOrDefault("ma_port", "25") + "\";\r\nvar ma_username=\"" + params.get("ma_username")
                        + "\";\r\nvar ma_password=\"" + params.get("ma_password") + "\";\r\n";
            case "getmdalarm":
                return "var md_" + aname + "_switch=\"" + params.getOrDefault("md_" + aname + "_switch", "off") + "\";\r\n";
            case "setmdalarm":
                for (String[] a : args) {
                    if (a[0].equals("-switch")) params.put("md_" + aname + "_switch", a[1]);
                }
                return "";
            case "testsmtp":
                testMailsSent++;
                return "[Succeed]set ok.";
            case "setapattr":
            case "setsmtpattr":
            case "setircutattr":
                for (String[] a : args) {
                    params.put(a[0].substring(1), a[1]);
                }
                return "[Succeed]set ok.";
            default:
                return "[Error]unknown command.";
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
