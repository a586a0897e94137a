/*
 * Tests the live view opened by tapping the first stored camera. Frames are judged by the width of
 * the bitmap in the monitor image: 320 for low quality and 640 for high. The quality and
 * orientation menus are driven through their popup windows.
 */
package com.welrovio.Lizvie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public class LiveViewTest extends AppTestCase {

    /**
     * Returns 0 while no bitmap is shown, so waitUntil keeps polling until a frame arrives.
     */
    private static int shownWidth(jakeadd_liveviewActivity live) {
        ImageView monitor = (ImageView) live.findViewById(R.id.img_monitor);
        return monitor.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) monitor.getDrawable()).getBitmap().getWidth() : 0;
    }

    /**
     * Clicks the button that opens a popup, then clicks the item inside the latest popup window,
     * which must be the one that button just opened.
     */
    private void choose(jakeadd_liveviewActivity live, int button, int item) {
        click(live, button);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
    }

    @Test
    public void showsTheFramesAndSwitchesQualityAndOrientation() throws Exception {
        camera("LZVIETEST00000000001", "secret", "127.0.0.2");
        store("Garden", "LZVIETEST00000000001", "secret");
        MainActivity main = mainOnline();
        ListView list = (ListView) main.findViewById(R.id.lstCameraList);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        jakeadd_liveviewActivity live = next(main, jakeadd_liveviewActivity.class);
        assertEquals("Garden", text(live, R.id.txt_live_name));
        waitUntil("LD frames", () -> shownWidth(live) == 320, 10000);

        choose(live, R.id.btn_live_hdld, R.id.clocktoolbarhd);
        waitUntil("HD frames", () -> shownWidth(live) == 640, 10000);
        choose(live, R.id.btn_live_hdld, R.id.clocktoolbarld);
        waitUntil("LD frames again", () -> shownWidth(live) == 320, 10000);

        // The landscape button must have been laid out before its popup is used.
        assertTrue("Landscape is laid out", live.findViewById(R.id.btn_live_land).getWidth() > 0);
        choose(live, R.id.btn_live_land, R.id.btn_pop_item1132);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
    }
}
