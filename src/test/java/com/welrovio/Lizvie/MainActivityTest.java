/*
 * Tests the camera list and the two popup menus on the main screen. One stored UID has a camera
 * answering at a LAN address and the other has none, so the list must show one Online row and one
 * "Connection failed" row. The popup test clicks each of the seven menu items and checks which
 * activity it starts and its "add_type" extra.
 */
package com.welrovio.Lizvie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welrovio.NewAddFun.JakeAdd_AboutActivity;
import com.welrovio.NewAddFun.jakeAdd_FeedbackActivity;
import com.welrovio.NewAddFun.jakeAdd_FunMoActivity;
import com.welrovio.NewClockAdd.ClockLiveAddDvsactivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTestCase {

    /**
     * Builds a fresh row view from the adapter, so the row exists even if the list has not laid
     * out its children.
     */
    private static String rowText(MainActivity main, int position, int id) {
        ListView list = (ListView) main.findViewById(R.id.lstCameraList);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEachStoredCameraWithItsState() throws Exception {
        camera("LZVIETEST00000000001", "secret", "127.0.0.2");
        store("Garden", "LZVIETEST00000000001", "secret");
        store("Garage", "LZVIENOBODY000000001", "secret");
        MainActivity main = start(MainActivity.class, null);
        // Polls the static DeviceList for up to 20 seconds. The first device must have a snapshot
        // and a LAN IP, and the second must have the failed status, before any row is read.
        waitUntil("both states", () -> MainActivity.DeviceList.get(0).Snapshot != null && !MainActivity.DeviceList.get(0).mAddDvsLanIPStr.isEmpty()
                && "Connection failed".equals(MainActivity.DeviceList.get(1).Status), 20000);

        assertEquals(2, ((ListView) main.findViewById(R.id.lstCameraList)).getCount());
        assertEquals("Garden", rowText(main, 0, R.id.txt_nickname));
        assertEquals("Online", rowText(main, 0, R.id.txt_status));
        assertEquals("Garage", rowText(main, 1, R.id.txt_nickname));
        assertEquals("LZVIENOBODY000000001", rowText(main, 1, R.id.txt_uid));
        assertEquals("Connection failed", rowText(main, 1, R.id.txt_status));
        assertFalse(MainActivity.DeviceList.get(1).Online);
        assertEquals("127.0.0.2", MainActivity.DeviceList.get(0).mAddDvsLanIPStr);
    }

    /**
     * Opens a popup, clicks one item, then pops the next started intent, so intents from earlier
     * items are not seen again.
     */
    private Intent openFromPopup(MainActivity main, int button, int item) {
        click(main, button);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        popup.getContentView().findViewById(item).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    @Test
    public void popupItemsOpenTheirScreens() {
        MainActivity main = start(MainActivity.class, null);
        // Each row holds the button that opens the popup, the item to click, the expected activity
        // and the expected "add_type" extra, or null where none is set. The two toolbar add items
        // differ: item11 passes "YES" and item44 passes "NO".
        Object[][] items = {
                {R.id.btn_more, R.id.id_pop_item1, ClockLiveAddDvsactivity.class, "NO"},
                {R.id.btn_more, R.id.id_pop_item2, jakeAdd_FunMoActivity.class, null},
                {R.id.btn_more, R.id.id_pop_item3, JakeAdd_AboutActivity.class, null},
                {R.id.btn_toolbar, R.id.id_poptoolbar_item11, ClockLiveAddDvsactivity.class, "YES"},
                {R.id.btn_toolbar, R.id.id_poptoolbar_item22, SetupWizardActivtiy.class, null},
                {R.id.btn_toolbar, R.id.id_poptoolbar_item33, jakeAdd_FeedbackActivity.class, null},
                {R.id.btn_toolbar, R.id.id_poptoolbar_item44, ClockLiveAddDvsactivity.class, "NO"},
        };
        for (Object[] item : items) {
            Intent started = openFromPopup(main, (Integer) item[0], (Integer) item[1]);
            assertEquals(((Class<?>) item[2]).getName(), started.getComponent().getClassName());
            // When item[3] is null, the extra must be absent.
            assertEquals(item[3], started.getStringExtra("add_type"));
        }
        assertNotNull((ImageView) main.findViewById(R.id.btn_more));
    }
}
