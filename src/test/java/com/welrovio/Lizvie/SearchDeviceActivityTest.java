package com.welrovio.Lizvie;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class SearchDeviceActivityTest extends AppTestCase {

    @Test
    public void listsTheCameraThatAnswers() throws Exception {
        camera("LZVIETEST00000000001", "admin", "127.0.0.3");
        SearchDeviceActivity search = start(SearchDeviceActivity.class, null);
        waitUntil("search done", () -> text(search, R.id.tvDeviceCount).equals("1 camera(s) found"), 15000);
        ListView list = (ListView) search.findViewById(R.id.lstSearchResult);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("LZVIETEST00000000001", ((TextView) row.findViewById(R.id.uid)).getText().toString());
        assertEquals("127.0.0.3", ((TextView) row.findViewById(R.id.ip)).getText().toString());
    }

    @Test
    public void aRefreshChangesTheListOnlyWhenItIsDone() throws Exception {
        camera("LZVIETEST00000000001", "admin", "127.0.0.3");
        SearchDeviceActivity search = start(SearchDeviceActivity.class, null);
        waitUntil("search done", () -> text(search, R.id.tvDeviceCount).equals("1 camera(s) found"), 15000);
        click(search, R.id.btnRefresh);
        ListView list = (ListView) search.findViewById(R.id.lstSearchResult);
        // the search ends meanwhile, and the view has had no word of it yet
        Thread.sleep(4000);
        // ListView keeps the count from its last change notice, so equal counts show that the
        // adapter was not changed without the list being told, which ListView does not allow.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        waitUntil("search done again", () -> text(search, R.id.tvDeviceCount).equals("1 camera(s) found"), 15000);
        // After the refreshed search ends, the same single camera must be listed again.
        assertEquals(1, list.getCount());
    }

    @Test
    public void saysSoWhenNoCameraAnswers() {
        SearchDeviceActivity search = start(SearchDeviceActivity.class, null);
        waitUntil("search done", () -> text(search, R.id.tvDeviceCount).equals("No camera found"), 15000);
        assertEquals(0, ((ListView) search.findViewById(R.id.lstSearchResult)).getCount());
    }
}
