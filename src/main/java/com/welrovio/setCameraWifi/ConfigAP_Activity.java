/*
 * Walks the user through moving a camera from its own open access point onto the home Wi-Fi, then
 * saving it as a device. current_status is set only inside show_loading_pbar and decides what the
 * single button does. Pressing next joins the chosen "CloudCam" network. A connectivity broadcast
 * then starts a chain of HTTP GETs in TaskConfigAP, whose results return to mHandler as messages:
 * first the camera UID is read, then the intent's Wi-Fi name and password are sent. Meanwhile a
 * ProgressRunable thread fills the progress ring and finally asks the handler either to add the
 * camera or to search again, depending on bSucceedFlag.
 */
package com.welrovio.setCameraWifi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welrovio.Lizvie.AddDeviceActivity;
import com.welrovio.Lizvie.DatabaseManager;
import com.welrovio.Lizvie.DeviceInfo;
import com.welrovio.Lizvie.MainActivity;
import com.welrovio.Lizvie.MyCamera;
import com.welrovio.Lizvie.R;
import com.zxing.view.TasksCompletedView;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ConfigAP_Activity extends Activity {
    private static final String TAG = "ConfigAP_Activity";

    /**
     * Progress ring shown in place of iv_icon while configuration runs; ProgressRunable feeds it
     * mCurrentProgress.
     */
    private TasksCompletedView tasks_view;  
    private TextView tv_configing, tv_loading_tips, tv_camera_name;  
    private ProgressBar progressBar;
    private Spinner apSpinner;
    private Button btn_config_Ap;
    private LinearLayout lly_camera_info;
    private ImageView iv_icon;

    private Context mContext;
    private WifiAdmin mWifiAdmin;
    private DatabaseManager dbManager;
    /**
     * Shared by the UI thread and the ProgressRunable thread: 0 to 99 counts up during
     * configuration, 100 marks success and CONFIG_PROGRESS_ERR stops the counting thread without a
     * final message.
     */
    private int mCurrentProgress;

    /**
     * Home network credentials taken from the launching intent; TaskConfigAP sends them to the
     * camera. getStringExtra yields null when an extra is absent.
     */
    private String wf_ssid = "";
    private String wf_pwd = "";

    private int index_ssid = 0;
    private ArrayAdapter<String> adapter;

    private List<String> list_SSID = new ArrayList<String>();
    private SelectSSID_Dialog selectSSID_Dialog = null;

    /**
     * Set when runConfigAP starts joining the camera network, so the receiver ignores connectivity
     * changes that happen before configuration is requested; cleared once the phone is seen on a
     * non-CloudCam network.
     */
    private boolean bStartFlag = false;
    /**
     * Becomes true only when the camera answers the set-Wi-Fi request with the exact success text;
     * read by both the receiver and ProgressRunable to choose between adding the camera and
     * searching again.
     */
    private boolean bSucceedFlag = false;
    /**
     * Filled from the getp2pattr reply; it stays at its previous value when the reply is too short
     * or cannot be parsed.
     */
    private String dev_UID = "";
    /**
     * Built by addApCamera and returned as the activity result when the button is pressed in
     * STATUS_CONFIG_OK.
     */
    private Bundle bundleWillSave = null;
    /**
     * SSID of the camera access point currently chosen: the first scan match by default, or the
     * spinner selection.
     */
    private String ssidString = "";
    /**
     * Cleared and refilled from the database on every scan.
     */
    private Map<String, String> ssidMap = new HashMap<String, String>(); 


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wizard_config_camera);

        apSpinner = (Spinner) findViewById(R.id.sp_AP_list);
        btn_config_Ap = (Button) findViewById(R.id.btn_config_Ap);
        tv_configing = (TextView) findViewById(R.id.tv_configing);
        lly_camera_info = (LinearLayout) findViewById(R.id.lly_camera_info);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_camera_name = (TextView) findViewById(R.id.tv_camera_name);
        tv_loading_tips = (TextView) findViewById(R.id.tv_loading_tips);
        tasks_view = (TasksCompletedView) findViewById(R.id.tasks_view);


        // Both values may be null if the caller did not supply them; encodeQueryValue then sends
        // the text "null".
        wf_ssid = getIntent().getStringExtra("wf_ssid");
        wf_pwd = getIntent().getStringExtra("wf_pwd");

        mContext = this;
        mWifiAdmin = new WifiAdmin(mContext);
        dbManager = new DatabaseManager(mContext);

        // Runs before show_select_SSID builds the adapter; scanCloudCamList fills list_SSID itself
        // and does not touch the adapter, so the adapter later picks up that list.
        scanCloudCamList();
        show_select_SSID(mContext);


        //------------ 添加广播接收者，用于监听网络状态 ---------------
        IntentFilter filter = new IntentFilter();
        // Unregistered in onDestroy; registering here and unregistering there keeps the pair
        // balanced over the activity's life.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mWiFiStatusReceiver, filter);
    }


    /**
     * Binds list_SSID to the spinner and gives the button one listener whose action depends on
     * current_status, so the same button searches, starts configuration or returns the result.
     */
    private void show_select_SSID(Context context){
        //------------------AP list -----------------------
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list_SSID);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        apSpinner.setAdapter(adapter);
        apSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Selection indexes the same list the adapter shows, so positions always match
                // list_SSID.
                ssidString = list_SSID.get(arg2);
            }
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // -------- Config AP runnable button --------------
        btn_config_Ap.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // STATUS_CONFIG_LOADING has no case here, so clicks during configuration do
                // nothing even if the disabled button were pressed.
                switch(current_status){
                    case STATUS_NULL_CAMERA:
                        // A rescan replaces the list contents in place, so notifying the existing
                        // adapter is enough to refresh the spinner.
                        scanCloudCamList();
                        adapter.notifyDataSetChanged();
                        break;

                    case STATUS_SHOW_CAMERA:
                        runConfigAP(ssidString);
                        break;

                    case STATUS_CONFIG_OK:
                        Intent intent = new Intent();
                        // bundleWillSave is set by addApCamera before STATUS_CONFIG_OK is shown,
                        // so it is present when this case is reached.
                        intent.putExtras(bundleWillSave);
                        setResult(RESULT_OK, intent);
                        ConfigAP_Activity.this.finish();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override  
    protected void onDestroy() {
        unregisterReceiver(mWiFiStatusReceiver);
        super.onDestroy();
    }


    /**
     * Indexes into CMD_CONFIG_AP and also the message codes that carry each request's result back
     * to mHandler; the order here must match the array order.
     */
    private static final int CMD_SERACHWIFI_ADD = 0;
    private static final int CMD_SETWIFI_ADD = 1;
    private static final int CMD_GETWIFISTATUS_ADD = 2;
    private static final int CMD_GETDEVICEUID_ADD = 3;
    // the camera's address on its own access point; runs point the setting at the camera stand-in
    private static final String AP_HOST = System.getProperty("camera.ap.host", "192.168.1.88");
    private static final String WM_SERACHWIFI_ADD = "http://" + AP_HOST + "/cgi-bin/hi3510/param.cgi?cmd=wifisearch&-usr=admin&-pwd=admin";
    /**
     * Format slots, in order: SSID, auth number, key, encryption number. TaskConfigAP fills them
     * with the encoded SSID, 3, the encoded password and 0.
     */
    private static final String WM_SETWIFI_ADD = "http://" + AP_HOST + "/cgi-bin/hi3510/param.cgi?cmd=setapattr&-wf_ssid=%s&-wf_auth=%d&-wf_key=%s&-wf_enc=%d&-wf_mode=0&-wf_phone=1&-usr=admin&-pwd=admin";
    private static final String WM_GETWIFISTATUS_ADD = "http://" + AP_HOST + "/cgi-bin/hi3510/param.cgi?cmd=getapresp&-usr=admin&-pwd=admin";
    private static final String WM_GETDEVICEUID_ADD = "http://" + AP_HOST + "/cgi-bin/hi3510/param.cgi?cmd=getp2pattr&-usr=admin&-pwd=admin";

    private static final String[] CMD_CONFIG_AP={
            WM_SERACHWIFI_ADD,
            WM_SETWIFI_ADD,
            WM_GETWIFISTATUS_ADD,
            WM_GETDEVICEUID_ADD
    };


    /**
     * Control messages for mHandler, kept apart from the 0 to 3 result codes so both kinds share
     * one switch.
     */
    private static final int CMD_START_CONFIG_AP = 100;
    private static final int CMD_START_ADD_AP_CAMERA = 101;
    private static final int CMD_SERACH_AP_CAMERA = 102;

    /**
     * Chosen above 100 so that ProgressRunable's loop ends and its final check sends nothing.
     */
    private static int CONFIG_PROGRESS_ERR = 1000;

    /**
     * URL-encodes a query value as UTF-8; String.valueOf turns null into "null". UTF-8 is always
     * supported, so the raw-text fallback is not reached in practice.
     */
    private static String encodeQueryValue(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Created on the UI thread, so every message here, including results from TaskConfigAP and the
     * progress thread, runs on the UI thread and may touch views.
     */
    private Handler mHandler = new Handler(){   
        @Override  
        public void handleMessage(Message msg) {   
            switch(msg.what){
            case CMD_SERACHWIFI_ADD:
                break;

            case CMD_SETWIFI_ADD:
                String str_setWifiApParams = (String) msg.obj;
                // Only an exact match counts; any other reply, including the empty string for a
                // failed request, leaves bSucceedFlag false.
                if(str_setWifiApParams.equals("[Succeed]set ok.")){
                    bSucceedFlag = true;  // 配置AP成功
                }
                break;

            case CMD_GETWIFISTATUS_ADD:

                break;

            case CMD_GETDEVICEUID_ADD:
                String resultDat_uuid = (String) msg.obj;

                try{
                    // Replies of 50 characters or fewer are ignored and dev_UID keeps its value;
                    // parse errors are caught below with the same effect.
                    if(resultDat_uuid.length() > 50){
                        int uid_index = resultDat_uuid.indexOf("p2p_uid=") + 9;
                        int index = resultDat_uuid.substring(uid_index ).indexOf(";");
                        // Skips one character after "p2p_uid=" and drops one before the ';'. For
                        // example, with p2p_uid="ABCD"; uid_index lands on A, index is 5 and the
                        // substring is ABCD.
                        dev_UID = resultDat_uuid.substring(uid_index , uid_index  + index-1);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

                Log.i(TAG, "dev_uid result: " + dev_UID);

                // a camera that gave no UID did not answer: its Wi-Fi is not set
                if (dev_UID.length() > 0) {
                    // Second step of the chain: the set-Wi-Fi request is sent only after a UID was
                    // read.
                    new TaskConfigAP().execute(CMD_SETWIFI_ADD);
                }
                break; 

            case CMD_START_CONFIG_AP:
                // First step of the chain, posted by the receiver once the phone is on a CloudCam
                // network.
                new TaskConfigAP().execute(CMD_GETDEVICEUID_ADD);
                break;

            case CMD_START_ADD_AP_CAMERA:
                tv_configing.setVisibility(View.GONE);
                // Posted by ProgressRunable after the count ends with bSucceedFlag true.
                addApCamera(mContext, dev_UID, ssidString);
                break;

            case CMD_SERACH_AP_CAMERA:
                // Raising the progress past 100 stops a running ProgressRunable before it sends
                // its own message.
                mCurrentProgress = CONFIG_PROGRESS_ERR;
                scanCloudCamList();
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
            }

            Log.i(TAG, "cmd: " + msg.what + " result: " + msg.obj);
        }   
    };

    /**
     * Performs one camera request off the UI thread and passes its body back to mHandler under the
     * same code; the parameter is the index into CMD_CONFIG_AP.
     */
    class TaskConfigAP extends AsyncTask<Integer, Integer, String> {
        private int cmd = 0;

        @Override
        protected String doInBackground(Integer... params) {
            String resultDat = "";
            // Kept in a field because onPostExecute needs it to tag the result message.
            cmd = params[0];

            String urlString = CMD_CONFIG_AP[cmd];
            String logString = urlString;

            if(cmd == CMD_SETWIFI_ADD){
                urlString = String.format(urlString, encodeQueryValue(wf_ssid), 3, encodeQueryValue(wf_pwd), 0);
                // Logs the same URL with the password replaced by ***.
                logString = String.format(logString, encodeQueryValue(wf_ssid), 3, "***", 0);
            }

            try {
                Log.i(TAG, "urlString: " + logString);
                URI path = new URI(urlString);
                HttpClient hClient = new DefaultHttpClient();
                HttpGet hGet= new HttpGet(path);
                HttpResponse request = hClient.execute(hGet);

                Log.i(TAG, "getStatusCode(): " + request.getStatusLine().getStatusCode() );    
                // Non-200 replies and any exception leave resultDat empty, so handlers receive ""
                // rather than null.
                if(request.getStatusLine().getStatusCode() == 200){
                    resultDat = EntityUtils.toString(request.getEntity(), "utf-8");
                    Log.e(TAG, "resultDat: " + resultDat);    
                }
                // Shuts down each request's client connections after use.
                hClient.getConnectionManager().shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }    

            return resultDat;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i(TAG, "result: " + result);

            // Runs on the UI thread; the message is queued, so the handler runs after this method
            // returns.
            Message msg = mHandler.obtainMessage();
            msg.what = cmd;
            msg.obj = result;
            msg.sendToTarget();
        }

    }

    private static final int STATUS_NULL_CAMERA = 1;
    private static final int STATUS_SHOW_CAMERA = 2;
    private static final int STATUS_CONFIG_LOADING = 3;
    private static final int STATUS_CONFIG_OK = 4;
    /**
     * Written only inside the runnable posted by show_loading_pbar, so it changes on the UI thread
     * in posting order.
     */
    private int current_status;
    private void show_loading_pbar(int status){
        // Posting lets callers on any thread change the UI; the switch and status update run later
        // on the UI thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                current_status = status;

                switch(status){
                    case STATUS_NULL_CAMERA:
                        lly_camera_info.setVisibility(View.GONE);
                        iv_icon.setVisibility(View.VISIBLE);
                        tasks_view.setVisibility(View.GONE);

                        tv_loading_tips.setText(getString(R.string.cloudCam_no_found));
                        btn_config_Ap.setText( getString(R.string.btnSearch));
                        break;

                    case STATUS_SHOW_CAMERA:
                        lly_camera_info.setVisibility(View.VISIBLE);
                        iv_icon.setVisibility(View.VISIBLE);
                        tasks_view.setVisibility(View.GONE);

                        tv_camera_name.setText(ssidString);
                        tv_loading_tips.setText(getString(R.string.cloudCam_found_camera));
                        btn_config_Ap.setText( getString(R.string.btnNext));
                        break;

                    case STATUS_CONFIG_LOADING:
                        iv_icon.setVisibility(View.GONE);
                        tasks_view.setVisibility(View.VISIBLE);
                        mCurrentProgress = 0;
                        // Each entry into this state starts a new counting thread after progress
                        // is reset to 0.
                        new Thread(new ProgressRunable()).start();

                        tv_loading_tips.setText(getString(R.string.cloudCam_configing));
                        btn_config_Ap.setText( getString(R.string.cloudCam_start_config));
                        // Disabled until STATUS_CONFIG_OK so a second run cannot start
                        // mid-configuration.
                        btn_config_Ap.setEnabled(false);
                        break;

                    case STATUS_CONFIG_OK:
                        // Setting 100 ends a still-running counting loop, and 100 passes its final
                        // check.
                        mCurrentProgress = 100;
                        tasks_view.setProgress(mCurrentProgress);
                        Toast.makeText(mContext,  getString(R.string.cloudCam_config_ok),
                                Toast.LENGTH_SHORT).show();

                        btn_config_Ap.setEnabled(true);
                        tv_loading_tips.setText(getString(R.string.cloudCam_config_ok));
                        btn_config_Ap.setText( getString(R.string.cloudCam_return_camera));
                        break;

                    default:
                        break;
                }
            }
        });

    }


    /**
     * Rebuilds list_SSID from the Wi-Fi scan list, keeping SSIDs that contain "CloudCam", then
     * picks the first match and switches the UI to the found or not-found state.
     */
    public void scanCloudCamList(){
        list_SSID.clear();
        ssidMap.clear();
        ssidMap.putAll(dbManager.queryApCameraSSID());

        // The list is read right after requesting a scan, so it holds whatever results WifiAdmin
        // returns at that moment.
        mWifiAdmin.startScan();        
        List<ScanResult> scanResults = mWifiAdmin.getWifiList();      
        for(ScanResult sResult : scanResults){
            if( sResult.SSID.contains("CloudCam")){
                list_SSID.add(sResult.SSID);
                Log.i(TAG, "scanResult ap: " + sResult.SSID);
            }
        }

        if(list_SSID.size() == 0){
            Toast.makeText(mContext, getString(R.string.cloudCam_no_found), Toast.LENGTH_SHORT).show();
            btn_config_Ap.setText(getString(R.string.btnSearch));
            show_loading_pbar(STATUS_NULL_CAMERA);
        }else{
            // With several matches the first becomes the default until the spinner selects
            // another.
            ssidString = list_SSID.get(0);
            btn_config_Ap.setText( getString(R.string.btnNext));
            show_loading_pbar(STATUS_SHOW_CAMERA);
        }

        tv_configing.setVisibility(View.GONE);
        btn_config_Ap.setEnabled(true);
    }


    /**
     * Marks a run as started and success as not yet seen before joining the open camera network;
     * the receiver reacts once that connection is reported.
     */
    private void runConfigAP(String ssid){
        bStartFlag = true;
        bSucceedFlag = false;
        show_loading_pbar(STATUS_CONFIG_LOADING);

        mWifiAdmin.Connect(ssid, "", WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS);
    }


    /**
     * Saves the configured camera under a default nickname with view account admin/admin and
     * prepares the result bundle. A UID already in MainActivity.CameraList updates the matching
     * stored device and sets bFlag true; otherwise a new row is added and bFlag is false.
     */
    private void addApCamera(Context context, String dev_uid, String ssid){
        String dev_nickname = AddDeviceActivity.getDefaultName(context);
        String view_pwd = "admin";
        int video_quality = 0;
        int channel = 0;

        boolean bFlag = false;
        // UID comparison ignores case, so the same camera reported in different case counts as
        // existing.
        for (MyCamera camera : MainActivity.CameraList) {
            if (dev_uid.equalsIgnoreCase(camera.getUID())) {
                bFlag = true;
                break;
            }
        }

        if(bFlag){//existed in cameraList

            DeviceInfo deviceTemp = null;
            for (DeviceInfo device : MainActivity.DeviceList) {
                if (dev_uid.equalsIgnoreCase(device.UID)) {
                    deviceTemp = device;
                    break;
                }
            }

            Bundle bundle = new Bundle();

            bundle.putString("dev_nickname", dev_nickname);
            bundle.putString("dev_uid", dev_uid);
            bundle.putString("dev_name", "");
            bundle.putString("dev_pwd", "");
            bundle.putString("view_acc", "admin");
            bundle.putString("view_pwd", view_pwd);
            bundle.putInt("video_quality", video_quality);
            bundle.putInt("camera_channel", 0);
            bundle.putBoolean("bFlag", true);

            // When no DeviceList entry matches, nothing is written, but the bundle is still
            // returned.
            if(deviceTemp != null){
                DatabaseManager databaseMg = new DatabaseManager(this);
                databaseMg.updateDeviceInfoByDBID(
                        deviceTemp.DBID, deviceTemp.UID, deviceTemp.NickName, 
                        "", "", "admin", view_pwd, 
                        deviceTemp.EventNotification, deviceTemp.ChannelIndex);
            }

            bundleWillSave = bundle;

            Toast.makeText(context, getText(R.string.tips_add_camera_ok).toString(),  Toast.LENGTH_SHORT).show();
            show_loading_pbar(STATUS_CONFIG_OK);

        }else{
            DatabaseManager databaseMg = new DatabaseManager(context);
            long dbid = databaseMg.addDevice(dev_nickname, dev_uid, "", "", "admin", view_pwd, 0, channel);
            // Records which access point SSID this UID came from; queryApCameraSSID reads these
            // back on the next scan.
            databaseMg.addApCameraSSID(dev_uid, ssid); // add ap_ssid

            Toast.makeText(context, getText(R.string.tips_add_camera_ok).toString(),  Toast.LENGTH_SHORT).show();

            Bundle bundle = new Bundle();
            // Only a new camera carries db_id; the existing-camera bundle has none.
            bundle.putLong("db_id", dbid);
            bundle.putString("dev_nickname", dev_nickname);
            bundle.putString("dev_uid", dev_uid);
            bundle.putString("dev_name", "");
            bundle.putString("dev_pwd", "");
            bundle.putString("view_acc", "admin");
            bundle.putString("view_pwd", view_pwd);
            bundle.putInt("video_quality", video_quality);
            bundle.putInt("camera_channel", 0);
            bundle.putBoolean("bFlag", false);

            bundleWillSave = bundle;
            show_loading_pbar(STATUS_CONFIG_OK);
        }
        
    }


    /**
     * Reacts only while a run is started and Wi-Fi reports connected. On a CloudCam network it
     * starts the request chain; on another network it ends the run, and if the camera never
     * confirmed its Wi-Fi it reports an error and searches again.
     */
    private BroadcastReceiver mWiFiStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = 
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo.isConnected() == true && bStartFlag == true ) {
                    // Each such broadcast while on a CloudCam network posts another start message.
                    if(mWifiAdmin.getSSID().contains("CloudCam") == true){
                        Message msg = mHandler.obtainMessage();
                        msg.what = CMD_START_CONFIG_AP;
                        msg.sendToTarget();
                    }else{
                        bStartFlag = false;
                        // After a success the phone rejoining another network is expected, so no
                        // error is shown.
                        if(bSucceedFlag == false){
                            Toast.makeText(mContext,  getString(R.string.cloudCam_config_err),
                                    Toast.LENGTH_SHORT).show();
                            Message msg = mHandler.obtainMessage();
                            msg.what = CMD_SERACH_AP_CAMERA;
                            msg.sendToTarget();
                        }
                    }
                }

            }
        }

    };



    //------------- Progress --------------------
    class ProgressRunable implements Runnable{
        @Override
        public void run() {
            // Counts from 0 to 99 one step every 750 ms, about 74 seconds, unless another thread
            // moves mCurrentProgress to 99 or beyond first.
            while (mCurrentProgress < 99) {
                mCurrentProgress+= 1;

                // The view update is posted because this loop runs on a background thread.
                tasks_view.post(new Runnable() {
                    @Override  
                    public void run(){
                        tasks_view.setProgress(mCurrentProgress);
                    }
                });

                try {
                    Thread.sleep(750);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // a progress above 100 marks a failed configuration; a camera that never confirmed its
            // Wi-Fi is not added, and the cameras are searched again
            if(mCurrentProgress <= 100){
                Message msg = mHandler.obtainMessage();
                msg.what = bSucceedFlag ? CMD_START_ADD_AP_CAMERA : CMD_SERACH_AP_CAMERA;
                msg.sendToTarget();
            }

        }
    }

}
