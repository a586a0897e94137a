/*
 * Starts MainActivity with one CameraStandIn running and already stored, so the main screen logs
 * in to a camera that answers. It polls the looper until the first camera is online with a
 * snapshot, or until 30 seconds pass. Then it lays out the window at 480x800, prints each visible
 * row's texts with its snapshot size, and draws the same window into a PNG. The finally block
 * stops the camera even when a step throws.
 */
package com.welrovio.Lizvie;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import standin.CameraStandIn;

/**
 * Starts the app as Android does, with one camera stand-in running and stored, prints what the
 * main screen shows and saves a picture of it to target/main-screen.png. Run by the README's
 * start command.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The camera is started before the main screen exists, so it answers from the first login
        // attempt.
        CameraStandIn camera = new CameraStandIn("LZVIEDEMO00000000001", "admin", "127.0.0.2").start();
        try {
            new DatabaseManager(RuntimeEnvironment.getApplication())
                    .addDevice("Front door", camera.uid, "", "", "admin", camera.password, 0, 0);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = controller.get();
            long end = System.currentTimeMillis() + 30000;
            // Each pass sleeps 100 ms and then runs pending main-thread work. When time runs out
            // the loop simply ends, and the printout then shows the missing snapshot.
            while (System.currentTimeMillis() < end && (MainActivity.DeviceList.get(0).Snapshot == null || !MainActivity.DeviceList.get(0).Online)) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            ListView list = (ListView) main.findViewById(R.id.lstCameraList);
            View root = main.getWindow().getDecorView();
            // The window is measured and laid out at exactly the bitmap's size, so the rows exist
            // and the drawing fills the picture.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            System.out.println("Main screen: " + list.getCount() + " camera(s)");
            // getChildCount counts only rows laid out, which can be fewer than getCount. Row i is
            // taken to show DeviceList entry i.
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder("  row " + (i + 1) + ":");
                collectText(list.getChildAt(i), row);
                DeviceInfo device = MainActivity.DeviceList.get(i);
                row.append(device.Snapshot == null ? " | no snapshot"
                        : " | snapshot " + device.Snapshot.getWidth() + "x" + device.Snapshot.getHeight());
                System.out.println(row);
            }
            Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            File png = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument has no effect; the path is relative to
                // the working directory.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the main screen: " + png.getAbsolutePath());
            controller.pause().stop().destroy();
        } finally {
            camera.stop();
        }
    }

    /**
     * Walks the view tree depth first and appends the text of each visible TextView. Visibility is
     * checked only on TextViews, so the children of a hidden ViewGroup are still collected.
     */
    private static void collectText(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(" | ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
