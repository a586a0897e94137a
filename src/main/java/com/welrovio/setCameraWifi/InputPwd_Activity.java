/*
 * Screen where the user enters the password for the phone's current Wi-Fi network. When
 * Util.checkNetworkActive passes, it shows the connected SSID; otherwise it offers a dialog that
 * opens system settings. The start button sends the SSID and password to ConfigAP_Activity for a
 * result, and a successful result is passed back to this screen's caller before it closes. The
 * reset text opens ResetAPCamera_Activity.
 */
package com.welrovio.setCameraWifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrovio.Lizvie.R;
import com.welrovio.Lizvie.Util;

public class InputPwd_Activity extends Activity {
    private Context mContext;
	private TextView tv_wifi_ssid, tv_reset;
    private EditText et_wifi_pwd;
    private Button btn_start_Config;

    /**
     * Set only when onCreate found a network and filled in the SSID; the start button checks it.
     */
    private boolean wifiStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wizard_input_wifi_pwd);

        mContext = this;

        tv_wifi_ssid = (TextView)findViewById(R.id.tv_wifi_ssid);
        et_wifi_pwd = (EditText)findViewById(R.id.et_wifi_pwd);
        btn_start_Config = (Button)findViewById(R.id.btn_start_Config);
        tv_reset = (TextView)findViewById(R.id.tv_reset);

        // The check runs once in onCreate, so a network gained later is not noticed while this
        // screen stays open.
        if (!Util.checkNetworkActive(mContext)) {
            showMessageBox(mContext, getString(R.string.tips_prompt),
                    getString(R.string.txtNoNetworkConnection));

        } else {
            WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // WifiInfo.getSSID wraps names in double quotes when it can, so the quotes are
            // stripped before display and before the SSID goes to the next screen.
            String ssid = wifiInfo.getSSID().replace("\"", "");
            tv_wifi_ssid.setText(ssid);

            wifiStatus = true;
        }

        btn_start_Config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 关闭键盘
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before either a toast or a new screen appears.
                imm.hideSoftInputFromWindow(et_wifi_pwd.getWindowToken(), 0);

                if (wifiStatus) {
                    // 密码长度小于8时提示
                    int pwdLength = et_wifi_pwd.getText().length();
                    // An empty password passes, but 1 to 7 characters are refused: 5 characters
                    // shows the toast, while 0 or 8 goes on.
                    if ( (pwdLength > 0) && (pwdLength < 8) ) {
                        Toast.makeText(mContext, getString(R.string.pwd_err), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(InputPwd_Activity.this,
                                ConfigAP_Activity.class);
                        intent.putExtra("wf_ssid", tv_wifi_ssid.getText().toString());
                        intent.putExtra("wf_pwd", et_wifi_pwd.getText().toString());
                        // Request code 0 is what onActivityResult matches.
                        startActivityForResult(intent, 0);
                    }

                } else {
                    showMessageBox(mContext, getString(R.string.tips_prompt),
                            getString(R.string.txtNoNetworkConnection));
                }
            }
        });

        tv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(InputPwd_Activity.this,
                        ResetAPCamera_Activity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 0 forwards the extras and finishes; any other result
        // leaves this screen open.
        if ((requestCode == 0) && (resultCode == Activity.RESULT_OK)) {
            Intent intent = new Intent();
            intent.putExtras(data.getExtras());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    public void showMessageBox(final Context context, String title, String msgText) {
        // Any exception while building or showing the dialog is only printed, and no dialog
        // appears.
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(msgText)
                    .setPositiveButton(context.getText(R.string.btn_set_network),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent wifiIntent;
                                    // Above SDK 10 the general settings screen opens, otherwise
                                    // the wireless settings; either way, this screen then
                                    // finishes.
                                    if(Build.VERSION.SDK_INT > 10) {
                                        wifiIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                                    }else{
                                        wifiIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                                    }
                                    context.startActivity(wifiIntent);
                                    InputPwd_Activity.this.finish();
                                }
                            }).create();
            alertDialog.show();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
