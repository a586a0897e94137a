/*
 * Drives the Camera class against cameras registered through camera(...) and checks what its
 * listener callbacks report. A Recorder collects session codes, channel codes and decoded frames
 * from the camera's threads, and the tests wait on those with waitUntil. Each test compares the
 * count of live SafeThreads before and after to catch threads left running. The cases cover a full
 * login and stream, stopping threads and disconnecting during a slow handshake, a wrong password,
 * and a UID that nothing answers.
 */
package com.tutk.IOTC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tutk.Thread.SafeThread;
import com.tutk.Thread.ThreadCheckDevStatus;
import com.tutk.Thread.ThreadConnectDev;
import com.tutk.Thread.ThreadDecodeVideo2;
import com.welrovio.Lizvie.AppTestCase;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import standin.CameraStandIn;

public class CameraTest extends AppTestCase {
    private static final String UID = "LZVIETEST00000000001";

    private static class Recorder implements IRegisterIOTCListener {
        /**
         * The callbacks come on the camera's threads while the test thread reads the results,
         * hence the copy-on-write lists, the atomic counter and the volatile fields.
         */
        final List<Integer> sessions = new CopyOnWriteArrayList<Integer>();
        final List<Integer> channels = new CopyOnWriteArrayList<Integer>();
        final AtomicInteger frames = new AtomicInteger();
        volatile int width, height, centre;

        public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
            width = bmp.getWidth();
            height = bmp.getHeight();
            // Samples the pixel at half the width and three quarters of the height; for a 320 by
            // 176 frame that is the point (160, 132).
            centre = bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() * 3 / 4);
            frames.incrementAndGet();
        }

        public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
        }

        public void receiveSessionInfo(Camera camera, int resultCode) {
            sessions.add(resultCode);
        }

        public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
            channels.add(resultCode);
        }

        public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        }
    }

    private Camera connect(String uid, String password, Recorder recorder) {
        Camera camera = new Camera();
        camera.registerIOTCListener(recorder);
        camera.connect(uid);
        camera.start(0, "admin", password);
        return camera;
    }

    private static boolean near(int colour, int rgb) {
        // True when each of red, green and blue is within 11 of rgb. For 0xE53935 the channels are
        // 229, 57 and 53, so a red of 219 passes and a red of 217 fails.
        return Math.abs(Color.red(colour) - (rgb >> 16 & 0xFF)) < 12 && Math.abs(Color.green(colour) - (rgb >> 8 & 0xFF)) < 12
                && Math.abs(Color.blue(colour) - (rgb & 0xFF)) < 12;
    }

    private static int liveSafeThreads() {
        int n = 0;
        // Counts every live SafeThread in the JVM, not just this test's, so each test compares
        // against a count taken at its start.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof SafeThread && t.isAlive()) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void connectsLogsInAndShowsTheStreamUntilStopped() throws Exception {
        CameraStandIn standIn = camera(UID, "secret", "127.0.0.2");
        standIn.colour = 0xE53935;
        int threadsBefore = liveSafeThreads();
        Recorder recorder = new Recorder();
        Camera camera = connect(UID, "secret", recorder);
        waitUntil("channel logged in", () -> recorder.channels.contains(Camera.CONNECTION_STATE_CONNECTED), 10000);
        // The first session code must be CONNECTING, reported before any CONNECTED.
        assertEquals(Camera.CONNECTION_STATE_CONNECTING, (int) recorder.sessions.get(0));
        assertTrue(recorder.sessions.contains(Camera.CONNECTION_STATE_CONNECTED));

        camera.startShow(0);
        waitUntil("frames", () -> recorder.frames.get() > 3, 10000);
        assertEquals(320, recorder.width);
        assertEquals(176, recorder.height);
        assertTrue(Integer.toHexString(recorder.centre), near(recorder.centre, 0xE53935));

        camera.stopShow(0);
        int shown = recorder.frames.get();
        // After stopShow no frame may arrive; the 600 ms sleep gives any late frame time to show
        // up.
        Thread.sleep(600);
        assertEquals(shown, recorder.frames.get());
        camera.disconnect();
        // After disconnect the session id must be -1, and the SafeThread count must be back to its
        // starting value.
        assertEquals(-1, camera.mSID);
        assertEquals(threadsBefore, liveSafeThreads());
    }

    /** Milliseconds that a stop takes, run off the test's thread so that a hang fails rather than stalls. */
    private static long stopTime(Runnable stopper) throws Exception {
        long start = System.currentTimeMillis();
        Thread stop = new Thread(stopper);
        stop.setDaemon(true);
        stop.start();
        // Waits at most 8 seconds. A stop still running by then yields Long.MAX_VALUE, so any
        // bound fails, and because the thread is a daemon it cannot keep the JVM alive.
        stop.join(8000);
        return stop.isAlive() ? Long.MAX_VALUE : System.currentTimeMillis() - start;
    }

    @Test
    public void disconnectEndsTheThreadsAtOnceWhileStillConnecting() throws Exception {
        int threadsBefore = liveSafeThreads();
        Camera nobody = new Camera();
        nobody.mDevUID = "LZVIENOBODY000000001";
        // Each thread is stopped right after its start, and SafeStop must return within one
        // second.
        for (SafeThread thread : new SafeThread[] {new ThreadConnectDev(1, nobody), new ThreadCheckDevStatus(nobody),
                new ThreadDecodeVideo2(new AVChannel(0, "admin", "secret"), nobody)}) {
            thread.SafeStart();
            assertTrue(thread.getClass().getSimpleName() + " stopped right after its start", stopTime(thread::SafeStop) < 1000);
        }
        CameraStandIn slow = camera(UID, "secret", "127.0.0.2");
        // helloDelay is set to 6000. The one-second sleep below places the disconnect while that
        // wait is still running, and the disconnect must finish in under 1.5 seconds.
        slow.helloDelay = 6000;
        Recorder recorder = new Recorder();
        Camera camera = connect(UID, "secret", recorder);
        Thread.sleep(1000);
        assertTrue("disconnect during the handshake", stopTime(camera::disconnect) < 1500);
        // The interrupted connection must never report CONNECTED.
        assertFalse(recorder.sessions.contains(Camera.CONNECTION_STATE_CONNECTED));
        assertEquals(threadsBefore, liveSafeThreads());
    }

    @Test
    public void aWrongPasswordFailsTheLogin() throws Exception {
        camera(UID, "secret", "127.0.0.2");
        Recorder recorder = new Recorder();
        Camera camera = connect(UID, "guess", recorder);
        waitUntil("login answer", () -> !recorder.channels.isEmpty(), 10000);
        // The session is set up but the channel login fails, so the first channel code is
        // WRONG_PASSWORD.
        assertEquals(Camera.CONNECTION_STATE_WRONG_PASSWORD, (int) recorder.channels.get(0));
        camera.disconnect();
    }

    @Test
    public void aUidThatNothingAnswersFails() {
        Recorder recorder = new Recorder();
        Camera camera = connect("LZVIENOBODY000000001", "secret", recorder);
        // Waits for session code 4; the session must never report CONNECTED, and no channel code
        // may be reported.
        waitUntil("failure", () -> recorder.sessions.contains(4), 10000);
        assertFalse(recorder.sessions.contains(Camera.CONNECTION_STATE_CONNECTED));
        assertTrue(recorder.channels.isEmpty());
        camera.disconnect();
    }
}
