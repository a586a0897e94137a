package com.welrovio.Lizvie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welrovio.NewAddFun.jakeAdd_FunMoActivity;
import com.welrovio.NewAddFun.jakeadd_SmartConfigActivity;
import com.welrovio.NewClockAdd.ClockLiveAddDvsactivity;
import com.welrovio.NewClockAdd.ClockLiveFirstActivity;
import com.welrovio.NewClockAdd.ClockLiveFiveActivity;
import com.welrovio.NewClockAdd.ClockLiveFourActivity;
import com.welrovio.NewClockAdd.ClockLiveThreeActivity;
import com.welrovio.NewClockAdd.ClockLiveTwoActivity;
import com.welrovio.setCameraWifi.ConfigAP_Activity;
import com.welrovio.setCameraWifi.InputPwd_Activity;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import standin.CameraStandIn;

public class AddCameraTest extends AppTestCase {
    /**
     * Twenty characters long, the length byHandAUidOfOtherThanTwentyCharactersWarns shows the add
     * screen requires.
     */
    private static final String UID = "LZVIETEST00000000001";

    /**
     * Sets the field's text directly, with no focus or key events, so the screen sees the value
     * only when it reads the field, as on a button click.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The main screen and the add-camera choices opened from its "more" popup. */
    private ClockLiveAddDvsactivity addChoices(MainActivity main) {
        // Position 0 of the popup leads to the add choices; byQrCodeFromTheFunctionsScreen uses
        // position 1 for the functions screen.
        MainActivity.OpenAbout(main, 0);
        return next(main, ClockLiveAddDvsactivity.class);
    }

    private void pickTheCameraFound(SearchDeviceActivity search) {
        // Polls for up to 15 seconds until the search list holds exactly one row, so a second
        // camera answering would fail the wait.
        waitUntil("search", () -> ((ListView) search.findViewById(R.id.lstSearchResult)).getCount() == 1, 15000);
        ListView list = (ListView) search.findViewById(R.id.lstSearchResult);
        // Builds row 0 from the adapter and passes it to performItemClick, so the click does not
        // depend on the list having created child views.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    /** AddDeviceActivity, opened by the given screen with the found UID, stores it up to the main screen. */
    private void storeTheFoundCamera(MainActivity main, Activity from) {
        // AddDeviceActivity must arrive already holding the found UID; only the security code is
        // typed.
        AddDeviceActivity add = next(from, AddDeviceActivity.class);
        assertEquals(UID, text(add, R.id.edtUID));
        type(add, R.id.edtSecurityCode, "secret");
        click(add, R.id.btnOK);
        // The add screen's result goes to the screen that opened it, and only then does that
        // screen's result go to main, matching how Android unwinds the stack.
        returnTo(from, add);
        returnTo(main, from);
        assertStored(main, UID);
    }

    private void assertStored(MainActivity main, String uid) {
        // Requires exactly one camera, online, so a duplicate entry or a failed login times out
        // here.
        waitUntil("camera online", () -> MainActivity.DeviceList.size() == 1 && MainActivity.DeviceList.get(0).Online, 15000);
        assertEquals(uid, MainActivity.DeviceList.get(0).UID);
        // A fresh DatabaseManager query checks that the camera was written to storage, not just
        // kept in memory.
        assertEquals(uid, new DatabaseManager(app).queryAllDevices().get(0).UID);
    }

    @Test
    public void byHandTheCameraIsStoredAndStaysAfterARestart() throws Exception {
        // The camera's password matches the security code typed below, so the login after storing
        // succeeds.
        camera(UID, "secret", "127.0.0.2");
        MainActivity main = start(MainActivity.class, null);
        ClockLiveAddDvsactivity choices = addChoices(main);
        click(choices, R.id.apwifiimagefirstadd);
        AddDeviceActivity add = next(choices, AddDeviceActivity.class);
        // The first camera added gets the default nickname "Camera 1".
        assertEquals("Camera 1", text(add, R.id.edtNickName));
        type(add, R.id.edtUID, UID);
        type(add, R.id.edtSecurityCode, "secret");
        click(add, R.id.btnOK);
        returnTo(choices, add);
        returnTo(main, choices);
        assertStored(main, UID);

        // Destroying main and starting a new MainActivity checks that the camera and its nickname
        // are loaded back from storage.
        close(main);
        MainActivity again = start(MainActivity.class, null);
        waitUntil("restored", () -> MainActivity.DeviceList.size() == 1 && MainActivity.DeviceList.get(0).Online, 15000);
        assertEquals("Camera 1", MainActivity.DeviceList.get(0).NickName);
        assertTrue(again.findViewById(R.id.lstCameraList) != null);
    }

    @Test
    public void byHandAUidOfOtherThanTwentyCharactersWarns() {
        MainActivity main = start(MainActivity.class, null);
        ClockLiveAddDvsactivity choices = addChoices(main);
        click(choices, R.id.apwifiimagefirstadd);
        AddDeviceActivity add = next(choices, AddDeviceActivity.class);
        type(add, R.id.edtUID, "LZVIE123");
        type(add, R.id.edtSecurityCode, "secret");
        click(add, R.id.btnOK);
        // The warning is an alert dialog, and the empty database shows nothing was stored.
        assertEquals(app.getString(R.string.tips_dev_uid_character), alertMessage());
        assertTrue(new DatabaseManager(app).queryAllDevices().isEmpty());
    }

    @Test
    public void byLanSearch() throws Exception {
        camera(UID, "secret", "127.0.0.2");
        MainActivity main = start(MainActivity.class, null);
        ClockLiveAddDvsactivity choices = addChoices(main);
        click(choices, R.id.wifiimagelanadd);
        SearchDeviceActivity search = next(choices, SearchDeviceActivity.class);
        pickTheCameraFound(search);
        // Search returns its result to the choices screen, which then starts AddDeviceActivity;
        // that is why choices is the screen passed on.
        returnTo(choices, search);
        storeTheFoundCamera(main, choices);
    }

    @Test
    public void aCameraAlreadyStoredWarns() throws Exception {
        camera(UID, "secret", "127.0.0.2");
        // The same UID is stored beforehand, so picking it from the search must warn instead of
        // opening the add screen.
        store("Garden", UID, "secret");
        MainActivity main = mainOnline();
        ClockLiveAddDvsactivity choices = addChoices(main);
        click(choices, R.id.wifiimagelanadd);
        SearchDeviceActivity search = next(choices, SearchDeviceActivity.class);
        pickTheCameraFound(search);
        assertEquals(app.getString(R.string.msg_camera_exist), alertMessage());
        // The search screen stays open after the warning.
        assertTrue(!search.isFinishing());
    }

    @Test
    public void theWifiWizardSendsTheWifiAndStoresTheCameraItFinds() throws Exception {
        CameraStandIn standIn = camera(UID, "admin", "127.0.0.2");
        MainActivity main = start(MainActivity.class, null);
        // Toolbar position 0 also opens the add choices, and the choices screen starts
        // ClockLiveFirstActivity with no click.
        MainActivity.OpenToolBar(main, 0);
        ClockLiveAddDvsactivity choices = next(main, ClockLiveAddDvsactivity.class);
        ClockLiveFirstActivity first = next(choices, ClockLiveFirstActivity.class);
        click(first, R.id.btnfirstnext);
        ClockLiveTwoActivity two = next(first, ClockLiveTwoActivity.class);
        // This button leads to the step where the UID is typed by hand.
        click(two, R.id.btntwonouid);
        ClockLiveThreeActivity three = next(two, ClockLiveThreeActivity.class);
        type(three, R.id.clock_uidtextview, UID);
        type(three, R.id.threeinputdvsname, "Porch");
        click(three, R.id.btnthree);
        ClockLiveFourActivity four = next(three, ClockLiveFourActivity.class);
        // The SSID shown is the network the phone is joined to, set up before each test.
        assertEquals("HomeNet", text(four, R.id.textwifissidfour));
        type(four, R.id.threeinputwifipwd, "homepass1");
        click(four, R.id.btnfour_smart);
        ClockLiveFiveActivity five = next(four, ClockLiveFiveActivity.class);
        waitUntil("credentials", () -> "homepass1".equals(standIn.smartPassword), 5000);
        assertEquals("HomeNet", standIn.smartSsid);
        // btnfive becomes visible once the camera is found, which may take up to 30 seconds.
        waitUntil("camera found", () -> five.findViewById(R.id.btnfive).getVisibility() == View.VISIBLE, 30000);
        // The wizard also writes saradc_switch_value to the camera; the test waits for that before
        // going on.
        waitUntil("IR cut set", () -> "1015".equals(standIn.params.get("saradc_switch_value")), 5000);
        click(five, R.id.btnfive);
        // Each finished step hands its result to the one before, from the fifth step back to main.
        returnTo(four, five);
        returnTo(three, four);
        returnTo(two, three);
        returnTo(first, two);
        returnTo(choices, first);
        returnTo(main, choices);
        assertStored(main, UID);
        // The name typed in the third step becomes the stored nickname.
        assertEquals("Porch", MainActivity.DeviceList.get(0).NickName);
    }

    @Test
    public void leavingTheWizardsLastStepEndsTheSmartConfig() throws Exception {
        CameraStandIn standIn = camera(UID, "admin", "127.0.0.2");
        // The fifth step is started directly, with a UID that no running camera has, so it never
        // finds its camera and keeps sending.
        Intent intent = new Intent(app, ClockLiveFiveActivity.class).putExtra("clock_uid", "LZVIEOTHER0000000001")
                .putExtra("clock_nickname", "Porch").putExtra("clock_pwd", "admin")
                .putExtra("clock_wifissid", "HomeNet").putExtra("clock_wifipwd", "homepass1");
        ClockLiveFiveActivity five = start(ClockLiveFiveActivity.class, intent);
        waitUntil("credentials", () -> "homepass1".equals(standIn.smartPassword), 5000);
        click(five, R.id.clock_back_linear_05);
        close(five);
        // After the screen is left and destroyed, the recorded password is cleared. If sending had
        // continued, the 1.5 second sleep would let it be recorded again.
        standIn.smartPassword = null;
        Thread.sleep(1500);
        assertEquals(null, standIn.smartPassword);
    }

    @Test
    public void aWifiPasswordOfOneToSevenCharactersIsRefused() {
        Intent intent = new Intent(app, ClockLiveFourActivity.class).putExtra("clock_uid", UID)
                .putExtra("clock_nickname", "Porch").putExtra("clock_pwd", "admin");
        ClockLiveFourActivity four = start(ClockLiveFourActivity.class, intent);
        // "short" is five characters, inside the refused range.
        type(four, R.id.threeinputwifipwd, "short");
        click(four, R.id.btnfour_smart);
        // The refusal is a toast, and no next step is started.
        assertEquals(app.getString(R.string.pwd_err), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(four).getNextStartedActivity());
    }

    /** The phone sees a camera's access point, CloudCam_1234, in its Wi-Fi scan. */
    private WifiManager cloudCamInRange() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // A single access point with only "[ESS]" in its capabilities, which lists no encryption.
        ScanResult ap = new ScanResult();
        ap.SSID = "CloudCam_1234";
        ap.capabilities = "[ESS]";
        shadowOf(wifi).setScanResults(Arrays.asList(ap));
        return wifi;
    }

    /** The phone joins the camera's access point, as the AP wizard asks. */
    private void joinCloudCam(WifiManager wifi) {
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("CloudCam_1234");
        shadowOf(wifi).setConnectionInfo(joined);
        // Setting the connection info alone sends no broadcast, so the test sends
        // CONNECTIVITY_ACTION itself to tell receivers the network changed.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void inApModeTheCameraGetsTheWifiAndIsStoredWithItsSsid() throws Exception {
        CameraStandIn standIn = camera(UID, "admin", "127.0.0.9");
        WifiManager wifi = cloudCamInRange();
        MainActivity main = start(MainActivity.class, null);
        ClockLiveAddDvsactivity choices = addChoices(main);
        // This choice leads to the access-point wizard, which first asks for the home Wi-Fi
        // password.
        click(choices, R.id.wifiimagehandadd);
        InputPwd_Activity input = next(choices, InputPwd_Activity.class);
        type(input, R.id.et_wifi_pwd, "homepass1");
        click(input, R.id.btn_start_Config);
        ConfigAP_Activity config = next(input, ConfigAP_Activity.class);
        // The config screen names the access point taken from the scan results.
        assertEquals("CloudCam_1234", text(config, R.id.tv_camera_name));
        click(config, R.id.btn_config_Ap);

        joinCloudCam(wifi);
        // The camera must receive the home network's password as wf_key and its name as wf_ssid.
        waitUntil("wifi set", () -> "homepass1".equals(standIn.params.get("wf_key")), 10000);
        assertEquals("HomeNet", standIn.params.get("wf_ssid"));
        // The end of configuration is seen as the button's text changing to
        // cloudCam_return_camera, which may take up to 90 seconds.
        waitUntil("configured", () -> text(config, R.id.btn_config_Ap).equals(app.getString(R.string.cloudCam_return_camera)), 90000);
        // queryApCameraSSID maps each UID to the access point it was configured through.
        assertEquals("CloudCam_1234", new DatabaseManager(app).queryApCameraSSID().get(UID));
        // The second click on the same button finishes the wizard and returns.
        click(config, R.id.btn_config_Ap);
        returnTo(input, config);
        returnTo(choices, input);
        returnTo(main, choices);
        assertStored(main, UID);
    }

    @Test
    public void inApModeACameraThatNeverConfirmsItsWifiIsNotStored() throws Exception {
        // a camera whose admin password was changed refuses every request of the AP wizard
        CameraStandIn standIn = camera(UID, "changed", "127.0.0.9");
        WifiManager wifi = cloudCamInRange();
        // Started directly with the home network's name and password as extras, skipping the
        // password screen.
        Intent intent = new Intent(app, ConfigAP_Activity.class).putExtra("wf_ssid", "HomeNet").putExtra("wf_pwd", "homepass1");
        ConfigAP_Activity config = start(ConfigAP_Activity.class, intent);
        click(config, R.id.btn_config_Ap);
        joinCloudCam(wifi);
        // The wizard's end here is the button enabled again. Its text must be btnNext, the camera
        // must hold no wf_ssid, and the database must be empty.
        waitUntil("configuration over", () -> config.findViewById(R.id.btn_config_Ap).isEnabled(), 90000);
        assertEquals(app.getString(R.string.btnNext), text(config, R.id.btn_config_Ap));
        assertEquals(null, standIn.params.get("wf_ssid"));
        assertTrue(new DatabaseManager(app).queryAllDevices().isEmpty());
    }

    private void scanCode(CaptureActivity capture, String text) throws Exception {
        // The screen's camera is read from its private mCamera field so frames can be fed to its
        // preview callback.
        android.hardware.Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is made 20 pixels smaller than the preview height, leaving room for a white
        // margin.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height - 20, size.height - 20);
        // NV21 holds width*height luma bytes followed by half as many chroma bytes. For example, a
        // 640x480 preview takes 460800 bytes, and the code is 460x460.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Luma 0xFF makes the whole frame white.
        Arrays.fill(nv21, (byte) 0xFF);
        // Chroma 128 is neutral, so the frame has no colour.
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Each dark module becomes a black luma pixel, offset by 10 in both
                    // directions, so the code has at least a 10 pixel white border.
                    nv21[(y + 10) * size.width + x + 10] = 0;
                }
            }
        }
        // Delivers the frame to the preview callback the capture screen registered, as if the
        // camera had produced it.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    @Test
    public void byQrCodeFromTheFunctionsScreen() throws Exception {
        camera(UID, "secret", "127.0.0.2");
        MainActivity main = start(MainActivity.class, null);
        // Position 1 of the popup opens the functions screen.
        MainActivity.OpenAbout(main, 1);
        jakeAdd_FunMoActivity functions = next(main, jakeAdd_FunMoActivity.class);
        click(functions, R.id.LanImage);
        CaptureActivity capture = next(functions, CaptureActivity.class);
        scanCode(capture, UID);
        // The capture screen returns the scanned UID to the functions screen, which then starts
        // AddDeviceActivity.
        returnTo(functions, capture);
        storeTheFoundCamera(main, functions);
    }

    @Test
    public void bySmartConfigFromTheFunctionsScreen() throws Exception {
        CameraStandIn standIn = camera(UID, "secret", "127.0.0.2");
        MainActivity main = start(MainActivity.class, null);
        MainActivity.OpenAbout(main, 1);
        jakeAdd_FunMoActivity functions = next(main, jakeAdd_FunMoActivity.class);
        click(functions, R.id.WiFiImage);
        jakeadd_SmartConfigActivity smart = next(functions, jakeadd_SmartConfigActivity.class);
        assertEquals("HomeNet", text(smart, R.id.tv_smart_wifi_ssid));
        type(smart, R.id.et_smart_wifi_pwd, "homepass1");
        click(smart, R.id.btn_smart_Config);
        // Starting the config shows a confirmation dialog, and its positive button goes on.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("credentials", () -> "homepass1".equals(standIn.smartPassword), 5000);
        // Moves the main looper's clock 58 seconds ahead, so the screen's delayed steps run and it
        // starts the search without a real wait.
        ShadowLooper.idleMainLooper(58, java.util.concurrent.TimeUnit.SECONDS);
        SearchDeviceActivity search = next(smart, SearchDeviceActivity.class);
        pickTheCameraFound(search);
        returnTo(smart, search);
        returnTo(functions, smart);
        storeTheFoundCamera(main, functions);
    }
}
