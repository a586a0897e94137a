/*
 * Tests the local record screen reached from a camera's settings. mainWithFolder registers and
 * stores one camera, then fills that camera's folder under external storage with JPEG photos and
 * zero-filled video files. records opens the screen and waits for the progress view to disappear.
 * The segment tabs switch between photos, videos and the SD card events, and the standIn field
 * keeps the camera object so that a test can add events before the screen is opened.
 */
package com.welrovio.Lizvie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.welrovio.NewClockAdd.ClockLiveSegmentview;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import standin.CameraStandIn;

public class LocalRecordTest extends AppTestCase {
    private static final String UID = "LZVIETEST00000000001";

    /**
     * Writes size zero bytes, so the video files differ only in length.
     */
    private static void write(File file, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    /**
     * Encodes a 64 by 48 image of a single colour as JPEG, so the file decodes as a real photo.
     */
    private static void photo(File file, int colour) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The local records of the stored camera, opened from its settings; folder made first by fill. */
    private LocalRecordActivity records(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.lstCameraList);
        // The settings button sits inside a row view, so the first row is built from the adapter
        // and its button is clicked directly.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_setting).performClick();
        jakeadd_DvsSettingactivity settings = next(main, jakeadd_DvsSettingactivity.class);
        click(settings, R.id.btn_set_localrecord);
        LocalRecordActivity records = next(settings, LocalRecordActivity.class);
        // The progress view going GONE marks the end of the listing, and the second test relies on
        // this happening even when a file or the folder cannot be read.
        waitUntil("files listed", () -> records.findViewById(R.id.lly_progress).getVisibility() == View.GONE, 10000);
        return records;
    }

    private static void tab(LocalRecordActivity records, int index) {
        ClockLiveSegmentview tabs = (ClockLiveSegmentview) records.findViewById(R.id.localrecordsegment);
        // The tabs are the segment view's children in order; index 1 shows the video grid and
        // index 2 opens the event list.
        tabs.getChildAt(index).performClick();
    }

    private static GridView grid(LocalRecordActivity records, int id) {
        return (GridView) records.findViewById(id);
    }

    private CameraStandIn standIn;

    private MainActivity mainWithFolder(String... files) throws Exception {
        standIn = camera(UID, "secret", "127.0.0.2");
        store("Garden", UID, "secret");
        MainActivity main = mainOnline();
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), "Lizvie/" + UID);
        folder.mkdirs();
        for (String name : files) {
            if (name.endsWith(".jpg")) {
                // Photos whose names start with "a" are red and all the others are green.
                photo(new File(folder, name), name.startsWith("a") ? Color.RED : Color.GREEN);
            } else {
                // Files whose names start with "long" get 150000 bytes and the others get 50000.
                // The video grid is then expected to hold a single entry, long.mp4, and not
                // short.mp4.
                write(new File(folder, name), name.startsWith("long") ? 150000 : 50000);
            }
        }
        return main;
    }

    @Test
    public void listsPhotosAndVideosAndOpensThem() throws Exception {
        MainActivity main = mainWithFolder("a.jpg", "b.jpg", "long.mp4", "short.mp4");
        LocalRecordActivity records = records(main);
        GridView photos = grid(records, R.id.PhoneImageGrid);
        assertEquals(2, photos.getCount());

        photos.performItemClick(null, 0, 0);
        PhotoViewerActivity viewer = next(records, PhotoViewerActivity.class);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
        // mPhotoSet is private to the viewer, so ReflectionHelpers reads it to check that the
        // first entry is a photo file.
        String first = ReflectionHelpers.<java.util.List<SnapshotInfo>>getField(viewer, "mPhotoSet").get(0).fileName;
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(first.endsWith(".jpg"));

        tab(records, 1);
        GridView videos = grid(records, R.id.videoGrid);
        assertEquals(View.VISIBLE, videos.getVisibility());
        assertEquals(1, videos.getCount());
        videos.performItemClick(null, 0, 0);
        // The click on a video is checked by resolving its intent to VideoViewerActivity, and that
        // activity is then started by hand with the same intent.
        Intent view = shadowOf(records).getNextStartedActivity();
        ResolveInfo handler = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(VideoViewerActivity.class.getName(), handler.activityInfo.name);
        VideoViewerActivity player = start(VideoViewerActivity.class, view);
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.surfaceView);
        SurfaceHolder holder = surface.getHolder();
        // The fake surface holder never reports a surface by itself, so each registered callback
        // is told that one was created, which hands the player its surface.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        MediaPlayer mp = ReflectionHelpers.getField(player, "mediaPlayer");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Once the looper has run, the player must be STARTED, and closing the activity must bring
        // it to END.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
        assertTrue(text(player, R.id.file_name).endsWith("long.mp4"));
        close(player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
    }

    @Test
    public void aVideoThatCannotBeOpenedOrAFolderThatCannotBeReadStillEndsTheListing() throws Exception {
        MainActivity main = mainWithFolder("a.jpg");
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), "Lizvie/" + UID);
        // A directory named broken.mp4 looks like a video but cannot be opened as one, and the
        // listing must still finish showing the single photo.
        new File(folder, "broken.mp4").mkdir();
        LocalRecordActivity records = records(main);
        assertEquals(1, grid(records, R.id.PhoneImageGrid).getCount());
        close(records);

        // The folder is emptied and removed so that a plain 10-byte file can take its path. The
        // folder then cannot be read, yet the listing must still end, with no photos.
        for (File f : folder.listFiles()) {
            f.delete();
        }
        folder.delete();
        write(folder, 10);
        assertEquals(0, grid(records(main), R.id.PhoneImageGrid).getCount());
    }

    @Test
    public void theSdTabListsTheEventsOnTheCamera() throws Exception {
        MainActivity main = mainWithFolder();
        // Each event is a pair of epoch milliseconds and a number. 1700003600000 minus
        // 1700000000000 is 3600000 ms, so the two events are one hour apart.
        standIn.events.add(new long[] {1700000000000L, 1});
        standIn.events.add(new long[] {1700003600000L, 2});
        LocalRecordActivity records = records(main);
        assertEquals(0, grid(records, R.id.PhoneImageGrid).getCount());
        // Tab 2 starts EventListActivity instead of showing a grid, and its count text must report
        // both events.
        tab(records, 2);
        EventListActivity events = next(records, EventListActivity.class);
        waitUntil("events", () -> text(events, R.id.txtEventCount).equals("2 event(s) on the card"), 10000);
        assertEquals(2, ((ListView) events.findViewById(R.id.lstEventList)).getCount());
    }
}
