/*
 * Robolectric tests that drive the help wizard, the about screen, the feedback form and the update
 * check from MainActivity's menu helpers, following each launched activity with next. The feedback
 * test switches the shadowed connectivity manager off and back on, so BmobObject.save takes its
 * no-network branch first and its saving branch second. The update tests open an
 * UpdateServerStandIn before checking and stop it in a finally block, so it is stopped whether or
 * not the assertions pass. Results that arrive asynchronously are polled with waitUntil under a
 * ten-second limit.
 */
package com.welrovio.Lizvie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welrovio.NewAddFun.JakeAdd_AboutActivity;
import com.welrovio.NewAddFun.jakeAdd_FeedbackActivity;
import com.welrovio.NewAddFun.jakeAdd_FunMoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import standin.UpdateServerStandIn;

public class HelpAboutUpdateTest extends AppTestCase {

    @Test
    public void theHelpWizardSwipesThroughItsFourSteps() {
        MainActivity main = start(MainActivity.class, null);
        MainActivity.OpenToolBar(main, 1);
        SetupWizardActivtiy wizard = next(main, SetupWizardActivtiy.class);
        ViewPager pager = (ViewPager) wizard.findViewById(R.id.mViewPager);
        RadioGroup dots = (RadioGroup) wizard.findViewById(R.id.rg_nav_content);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        int[] steps = {R.string.step1, R.string.step2, R.string.step3, R.string.step4};
        // Each of the four pages is selected in turn, and the checked radio button id is compared
        // with the page index, so the dots must carry the ids 0 to 3.
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i);
            // Idling the main looper lets the pager's page-change callbacks run before the checked
            // dot is read.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            assertEquals(i, dots.getCheckedRadioButtonId());
            boolean shown = false;
            // ViewPager also keeps neighbouring pages as children, and their order need not follow
            // the index, so the step text only has to appear on one child. For example, at index 1
            // the pages 0, 1 and 2 may all be present.
            for (int c = 0; c < pager.getChildCount(); c++) {
                TextView step = (TextView) pager.getChildAt(c).findViewById(R.id.wizard_text);
                shown |= step.getText().toString().equals(app.getString(steps[i]));
            }
            assertTrue("step " + (i + 1), shown);
        }

        // A second wizard launched with an "index" extra of 2 must open on the third page with its
        // third dot already checked.
        SetupWizardActivtiy atStep3 = start(SetupWizardActivtiy.class, new Intent(app, SetupWizardActivtiy.class).putExtra("index", 2));
        assertEquals(2, ((ViewPager) atStep3.findViewById(R.id.mViewPager)).getCurrentItem());
        assertEquals(2, ((RadioGroup) atStep3.findViewById(R.id.rg_nav_content)).getCheckedRadioButtonId());
    }

    @Test
    public void aboutShowsTheVersion() {
        MainActivity main = start(MainActivity.class, null);
        MainActivity.OpenAbout(main, 2);
        JakeAdd_AboutActivity about = next(main, JakeAdd_AboutActivity.class);
        assertEquals("Version 1.0", text(about, R.id.textView3Version));
    }

    @Test
    public void feedbackIsSavedWithBothFieldsAndRefusedWithOneEmpty() {
        MainActivity main = start(MainActivity.class, null);
        MainActivity.OpenToolBar(main, 2);
        jakeAdd_FeedbackActivity feedback = next(main, jakeAdd_FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.editText1EmailInfo)).setText("me@example.com");
        click(feedback, R.id.btnFeedback);
        assertEquals(app.getString(R.string.tips_feed_info_null), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.editTextinfo)).setText("The picture is sharp.");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Clearing the active network makes BmobObject.save fail with its no-network code 9010,
        // which must appear in the dialog's message.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(feedback, R.id.btnFeedback);
        assertTrue(alertMessage(), alertMessage().contains("9010"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the failure dialog must leave the feedback screen open, so the user can send
        // again.
        assertFalse(feedback.isFinishing());

        // Restoring the saved NetworkInfo lets the next save reach the local store.
        shadowOf(cm).setActiveNetworkInfo(online);
        click(feedback, R.id.btnFeedback);
        assertEquals(app.getString(R.string.jake_add_Info5), alertMessage());
        // BmobObject.save writes into preferences named after the saved class, with each key made
        // of a random object id plus a field name, so only the values can be checked.
        Map<String, ?> saved = app.getSharedPreferences("PersonTwo", Context.MODE_PRIVATE).getAll();
        assertTrue(saved.toString(), saved.containsValue("me@example.com"));
        assertTrue(saved.toString(), saved.containsValue("The picture is sharp."));
    }

    /**
     * Opens the functions screen from the about menu and taps the about image to start the update
     * check; both update tests share it.
     */
    private jakeAdd_FunMoActivity checkForUpdate() {
        MainActivity main = start(MainActivity.class, null);
        MainActivity.OpenAbout(main, 1);
        jakeAdd_FunMoActivity functions = next(main, jakeAdd_FunMoActivity.class);
        click(functions, R.id.ABOUTImage);
        return functions;
    }

    @Test
    public void aNewerVersionIsDownloadedWholeAndHandedToTheInstaller() throws Exception {
        // A fixed seed gives the same 200000 bytes on every run, so the downloaded file can be
        // compared byte for byte with what was served.
        byte[] apk = new byte[200000];
        new java.util.Random(7).nextBytes(apk);
        // The server offers version 2 here, which the app must treat as newer.
        // noNewerVersionSaysSo offers version 1, which must not be treated as newer.
        UpdateServerStandIn server = new UpdateServerStandIn(2, apk);
        try {
            jakeAdd_FunMoActivity functions = checkForUpdate();
            waitUntil("update offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent[] install = new Intent[1];
            // A lambda cannot assign a local variable, so the started intent is kept in a
            // one-element array. Polling is needed because the installer intent only appears after
            // the download.
            waitUntil("installer", () -> (install[0] = shadowOf(functions).getNextStartedActivity()) != null, 10000);
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // The intent's data path must name a file holding the whole package, exactly as
            // served.
            assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void noNewerVersionSaysSo() throws Exception {
        UpdateServerStandIn server = new UpdateServerStandIn(1, new byte[10]);
        try {
            checkForUpdate();
            // No dialog is expected in this case; the check ends with the no-update toast instead.
            waitUntil("answer", () -> app.getString(R.string.soft_update_no).equals(ShadowToast.getTextOfLatestToast()), 10000);
        } finally {
            server.stop();
        }
    }
}
