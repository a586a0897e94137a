package com.welrovio.Lizvie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.IntSupplier;

import standin.CameraStandIn;

public class CameraSettingsTest extends AppTestCase {
    private static final String UID = "LZVIETEST00000000001";

    /** The settings of the first camera, opened from its row's button. */
    private jakeadd_DvsSettingactivity settings(MainActivity main) {
        // Builds row 0 from the adapter and clicks its setting button, after which main starts the
        // settings screen.
        ListView list = (ListView) main.findViewById(R.id.lstCameraList);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_setting).performClick();
        return next(main, jakeadd_DvsSettingactivity.class);
    }

    @Test
    public void renamesTheCameraAndRefusesAnEmptyName() throws Exception {
        camera(UID, "secret", "127.0.0.2");
        store("Garden", UID, "secret");
        MainActivity main = mainOnline();
        jakeadd_DvsSettingactivity settings = settings(main);
        click(settings, R.id.btn_set_name);
        jakeadd_modifyname rename = next(settings, jakeadd_modifyname.class);
        ((EditText) rename.findViewById(R.id.editText1name)).setText("");
        // An empty name brings up the tips_camera_name alert and leaves the rename screen open.
        click(rename, R.id.btn_jakeemailname);
        assertEquals(app.getString(R.string.tips_camera_name), alertMessage());
        assertFalse(rename.isFinishing());

        ((EditText) rename.findViewById(R.id.editText1name)).setText("Back yard");
        click(rename, R.id.btn_jakeemailname);
        // The new name must reach the settings label, the in-memory camera and the database.
        returnTo(settings, rename);
        assertEquals("Back yard", text(settings, R.id.txt_setting_name));
        assertEquals("Back yard", MainActivity.DeviceList.get(0).NickName);
        assertEquals("Back yard", new DatabaseManager(app).queryAllDevices().get(0).NickName);
    }

    @Test
    public void aNewViewPasswordReconnectsWithIt() throws Exception {
        // The camera's password differs from the stored one, so the login fails and the status
        // reads "Wrong password".
        camera(UID, "newpass", "127.0.0.2");
        store("Garden", UID, "oldpass");
        MainActivity main = start(MainActivity.class, null);
        waitUntil("wrong password", () -> "Wrong password".equals(MainActivity.DeviceList.get(0).Status), 15000);
        jakeadd_DvsSettingactivity settings = settings(main);
        click(settings, R.id.btn_set_viewpwd);
        jakeadd_Dvsviewpwdactivity left = next(settings, jakeadd_Dvsviewpwdactivity.class);
        // The password screen is left by its back button and then destroyed. It must not stay
        // among camera 0's listeners, or a destroyed screen would still get callbacks.
        click(left, R.id.btn_backdvsviewpwd);
        close(left);
        assertFalse(MainActivity.CameraList.get(0).mIOTCListeners.contains(left));

        click(settings, R.id.btn_set_viewpwd);
        jakeadd_Dvsviewpwdactivity pwd = next(settings, jakeadd_Dvsviewpwdactivity.class);
        ((EditText) pwd.findViewById(R.id.editTextviewpwdname)).setText("newpass");
        // Saving closes the screen at once, and the camera then logs in with the new password,
        // which is also written to the database.
        click(pwd, R.id.btn_jakeviewpwdname);
        assertTrue(pwd.isFinishing());
        waitUntil("online", () -> MainActivity.DeviceList.get(0).Online, 15000);
        assertEquals("newpass", new DatabaseManager(app).queryAllDevices().get(0).View_Password);
    }

    /** Opens a setting from a freshly opened settings screen, checks the camera's value, picks another. */
    private void change(MainActivity main, int button, Class<? extends android.app.Activity> screen, int spinner,
            int back, IntSupplier onCamera, int position) {
        jakeadd_DvsSettingactivity settings = settings(main);
        // The camera's value before any change, which the opened screen must show.
        int before = onCamera.getAsInt();
        // The spinner may not yet show the camera's value, so the screen is opened, checked and
        // finished repeatedly until it does, for up to 5 seconds.
        waitUntil("values asked", () -> {
            click(settings, button);
            android.app.Activity opened = next(settings, screen);
            boolean shown = ((Spinner) opened.findViewById(spinner)).getSelectedItemPosition() == before;
            opened.finish();
            return shown;
        }, 5000);
        click(settings, button);
        android.app.Activity opened = next(settings, screen);
        ((Spinner) opened.findViewById(spinner)).setSelection(position);
        click(opened, back);
        returnTo(settings, opened);
        waitUntil("set on the camera", () -> onCamera.getAsInt() == position, 5000);
        // Finishing settings means the next change() opens a new settings screen that reads the
        // values again.
        settings.finish();
    }

    @Test
    public void eachSettingIsSetOnTheCameraAndShownWhenReopened() throws Exception {
        CameraStandIn standIn = camera(UID, "secret", "127.0.0.2");
        // Starting values differ from the positions picked below, so each change is visible on the
        // camera.
        standIn.envMode = 1;
        standIn.recordMode = 2;
        standIn.flip = 3;
        store("Garden", UID, "secret");
        MainActivity main = mainOnline();

        change(main, R.id.btn_set_envmode, jakeadd_Dvsenumactivity.class, R.id.spinVideoFlipaddjake,
                R.id.btn_backdvsenum, () -> standIn.envMode, 3);
        change(main, R.id.btn_set_recordmode, jakeadd_DvsRecordModeactivity.class, R.id.spinrecordingaddjake,
                R.id.btn_backdvsrecord, () -> standIn.recordMode, 1);
        change(main, R.id.btn_set_flip, jakeadd_DvsVideoFlipactivity.class, R.id.spinflipaddjake,
                R.id.btn_backdvsflip, () -> standIn.flip, 0);
        // quality is one-based on the camera and zero-based in its spinner
        change(main, R.id.btn_set_flip, jakeadd_DvsVideoFlipactivity.class, R.id.spinhdldaddjake,
                R.id.btn_backdvsflip, () -> standIn.quality - 1, 0);
        assertEquals(3, standIn.envMode);
        assertEquals(1, standIn.recordMode);
        assertEquals(1, standIn.quality);
    }

    /** The e-mail alarm screen of a stored camera, once it has read the alarm from the camera. */
    private Jake_EmailMotiniActivity emailAlarm(jakeadd_DvsSettingactivity settings) {
        click(settings, R.id.btn_set_email);
        Jake_EmailMotiniActivity email = next(settings, Jake_EmailMotiniActivity.class);
        // The helper relies on the camera reporting the alarm as on; until then the checkbox stays
        // unchecked.
        waitUntil("alarm read", ((CheckBox) email.findViewById(R.id.checkBox1_jakeemail))::isChecked, 10000);
        return email;
    }

    @Test
    public void setsTheEmailAlarmAndSendsATestMail() throws Exception {
        CameraStandIn standIn = camera(UID, "secret", "127.0.0.2");
        store("Garden", UID, "secret");
        Jake_EmailMotiniActivity email = emailAlarm(settings(mainOnline()));
        CheckBox alarm = (CheckBox) email.findViewById(R.id.checkBox1_jakeemail);

        // Unchecking must switch off both md_email_switch and md_emailsnap_switch on the camera;
        // checking it switches the first back on.
        alarm.setChecked(false);
        waitUntil("alarm off", () -> "off".equals(standIn.params.get("md_email_switch")), 10000);
        assertEquals("off", standIn.params.get("md_emailsnap_switch"));
        alarm.setChecked(true);
        waitUntil("alarm on", () -> "on".equals(standIn.params.get("md_email_switch")), 10000);

        ((EditText) email.findViewById(R.id.editText1_jakeemail)).setText("not-an-address");
        ((EditText) email.findViewById(R.id.editText2_jakeemail)).setText("mail pass&#1%");
        click(email, R.id.btn_jakeemail);
        // An address without the usual form is refused with a toast, and nothing is sent.
        assertEquals(app.getString(R.string.add_jake_smartconfig12_add), ShadowToast.getTextOfLatestToast());

        ((EditText) email.findViewById(R.id.editText1_jakeemail)).setText("me@example.com");
        click(email, R.id.btn_jakeemail);
        waitUntil("address set", () -> "me@example.com".equals(standIn.params.get("ma_username")), 10000);
        assertEquals("mail pass&#1%", standIn.params.get("ma_password"));
        // The expected server is the address's domain prefixed with "smtp.".
        assertEquals("smtp.example.com", standIn.params.get("ma_server"));
        waitUntil("test mail offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The offer to send a test mail is a dialog, and its positive button sends it; the camera
        // counts test mails received.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("test mail sent", () -> standIn.testMailsSent == 1, 10000);
    }

    @Test
    public void anEmailAlarmRequestThatFailsIsShownAsFailed() throws Exception {
        CameraStandIn standIn = camera(UID, "secret", "127.0.0.2");
        store("Garden", UID, "secret");
        jakeadd_DvsSettingactivity settings = settings(mainOnline());
        Jake_EmailMotiniActivity email = emailAlarm(settings);
        ((EditText) email.findViewById(R.id.editText1_jakeemail)).setText("me@example.com");
        ((EditText) email.findViewById(R.id.editText2_jakeemail)).setText("mailpass");
        click(email, R.id.btn_jakeemail);
        waitUntil("test mail offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        // The camera is stopped before the test mail is confirmed, so the request fails.
        standIn.stop();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String failed = app.getString(R.string.add_jake_emailset8_add);
        waitUntil("test mail failed", () -> failed.equals(ShadowToast.getTextOfLatestToast()), 10000);
        // After 2.1 seconds of looper time the screen must still be open after the failure.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(email.isFinishing());

        // the camera is gone before the screen opens: nothing to read, and the save is refused
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        click(settings, R.id.btn_set_email);
        Jake_EmailMotiniActivity offline = next(settings, Jake_EmailMotiniActivity.class);
        // Gives the reads the new screen attempts on opening time to fail against the stopped
        // camera.
        Thread.sleep(1000);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ((EditText) offline.findViewById(R.id.editText1_jakeemail)).setText("me@example.com");
        ((EditText) offline.findViewById(R.id.editText2_jakeemail)).setText("mailpass");
        click(offline, R.id.btn_jakeemail);
        waitUntil("save failed", () -> failed.equals(ShadowToast.getTextOfLatestToast()), 10000);
        // When the save fails, no test mail dialog is offered.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
    }
}
