/*
 * Base of the app tests. Before each test it clears MainActivity's static camera lists and makes
 * the phone report a connected Wi-Fi named HomeNet with an empty scan. start() records each
 * ActivityController together with the Intent that launched it. next() takes the Intent a screen
 * last started and launches that screen through start(), and returnTo() passes the child's result
 * and original Intent to the parent. After each test, every recorded controller is destroyed,
 * newest first, and every camera started through camera() is stopped.
 */
package com.welrovio.Lizvie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.CameraStandIn;

/**
 * Runs the app in Robolectric on a phone joined to the Wi-Fi "HomeNet", starts screens as Android
 * starts them, hands results back to the screens that asked, and stops every screen and camera
 * stand-in after each test.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {
    protected final Context app = RuntimeEnvironment.getApplication();
    /**
     * Cameras started by camera(), stopped after each test.
     */
    private final List<CameraStandIn> cameras = new ArrayList<CameraStandIn>();
    /**
     * Every screen started by start(), in start order, including ones already closed.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
    /**
     * Maps each screen to the Intent that started it, so returnTo can give the parent its original
     * request; it holds null for screens started without one.
     */
    private final Map<Activity, Intent> requests = new HashMap<Activity, Intent>();

    @Before
    public void phoneOnWifi() {
        // These lists are static, so entries would otherwise carry over from an earlier test.
        MainActivity.DeviceList.clear();
        MainActivity.CameraList.clear();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // ConnectivityManager reports a connected Wi-Fi network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        shadowOf(wm).setConnectionInfo(info);
        // An empty scan, so no access point is in range unless a test sets one.
        shadowOf(wm).setScanResults(new ArrayList<android.net.wifi.ScanResult>());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the platform's media framework plays any sound or video the app opens
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void stopAll() {
        // Tears down in reverse order, children before the screens that opened them. Screens
        // already destroyed by close() throw, and that is ignored.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished and destroyed
            }
        }
        for (CameraStandIn camera : cameras) {
            camera.stop();
        }
    }

    public CameraStandIn camera(String uid, String password, String address) throws Exception {
        // Started before it is recorded, so only running cameras are stopped later.
        CameraStandIn camera = new CameraStandIn(uid, password, address).start();
        cameras.add(camera);
        return camera;
    }

    protected long store(String name, String uid, String password) {
        // Writes the camera straight to the database, bypassing the add screens. It returns what
        // addDevice returns.
        return new DatabaseManager(app).addDevice(name, uid, "", "", "admin", password, 0, 0);
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume before it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.add(controller);
        requests.put(controller.get(), intent);
        return controller.get();
    }

    /** Closes a screen as Android does when the user leaves it for good. */
    protected void close(Activity screen) {
        // Matches by identity. The controller stays in the list, so stopAll tries it again and
        // ignores the error.
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == screen) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** The main screen once every stored camera has logged in and shows its first frame. */
    protected MainActivity mainOnline() {
        final MainActivity main = start(MainActivity.class, null);
        // Every stored camera must be online, have a snapshot and have a LAN address. With no
        // cameras the check passes at once.
        waitUntil("cameras online with snapshots and addresses", () -> {
            for (DeviceInfo d : MainActivity.DeviceList) {
                if (!d.Online || d.Snapshot == null || d.mAddDvsLanIPStr.isEmpty()) {
                    return false;
                }
            }
            return true;
        }, 20000);
        return main;
    }

    /** The screen that the given one started last, started as Android starts it. */
    protected <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so each start can be taken only
        // once. A second next() for the same start fails as nothing started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        // The started component must be the expected class, so a wrong screen fails here rather
        // than later.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** Hands the finished screen's result back to the screen that started it. */
    protected void returnTo(Activity parent, Activity child) {
        // The child must have called finish(), otherwise its result is not final.
        assertTrue(child.getClass().getSimpleName() + " has not finished", child.isFinishing());
        shadowOf(parent).receiveResult(requests.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected static void click(Activity screen, int id) {
        // performClick returns true only when a click listener ran, so a button with no listener
        // fails the test.
        assertTrue(screen.findViewById(id).performClick());
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected String alertMessage() {
        // The latest dialog may be an earlier one if no new one was shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog shown", dialog);
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Polls every 50 ms and runs pending main-thread work before each check, so conditions set
     * from posted UI work can become true. On timeout or interruption it fails, listing each
     * camera's UID, status, snapshot presence and LAN address.
     */
    public void waitUntil(String what, BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        StringBuilder cameras = new StringBuilder();
        for (DeviceInfo d : MainActivity.DeviceList) {
            cameras.append(" [").append(d.UID).append(' ').append(d.Status).append(d.Snapshot == null ? " no snapshot " : " snapshot ")
                    .append(d.mAddDvsLanIPStr).append(']');
        }
        fail("timed out waiting for " + what + "; cameras:" + cameras);
    }
}
