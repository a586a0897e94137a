/*
 * Sends the phone's current Wi‑Fi name and a typed password to a camera through a HiSmartWifiSet
 * broadcast, then hands over to a device search screen. On create, the connected SSID is read, and
 * wifiSetting matches it against scan results to pick an auth mode byte and label. The label
 * drives the password checks in the start button handler, and the byte goes to
 * HiStartSmartConnection. After the user confirms, a shared Handler runs a LAN search at 50 s; at
 * 58 s it stops the broadcast and opens SearchDeviceActivity with request code 5. A RESULT_OK from
 * that screen is passed back to this screen's caller and this screen finishes.
 */
package com.welrovio.NewAddFun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hichip.HiSmartWifiSet;
import com.welrovio.Lizvie.R;
import com.welrovio.Lizvie.SearchDeviceActivity;
import com.welrovio.Lizvie.Util;
import com.tutk.IOTC.Camera;

import info.qualetro.simplehud.SimpleHUD;

import java.util.List;

public class jakeadd_SmartConfigActivity extends Activity {
	private Context smart_mContext;

	private TextView smart_tv_wifi_ssid, smart_tv_reset;
	private Button smart_btn_start_Config;
	private EditText smart_et_wifi_pwd;
	/**
	 * Set by wifiSetting with the surrounding quotes removed and used only to match scan results;
	 * the confirm handler declares its own local of the same name, read from the label.
	 */
	private String mConnectedSsid;
	/**
	 * Byte passed to HiStartSmartConnection; stays 0 when Wi‑Fi is disabled or no scan result
	 * matches the SSID.
	 */
	private byte mAuthMode;
	/**
	 * Stays null in those same cases, and null equals neither "OPEN" nor "OPEN-WEP", so a password
	 * of 8 or more characters is then required.
	 */
	private String mAuthString;
	private WifiManager mWifiManager;
	private String ip;
	/**
	 * True only when Util.checkNetworkActive reported a network during onCreate; the start button
	 * does nothing else without it.
	 */
	private boolean smart_wifiStatus=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jake_smartconfigactivity);
		
		smart_mContext = this;
		smart_tv_wifi_ssid = (TextView) findViewById(R.id.tv_smart_wifi_ssid);
		smart_et_wifi_pwd = (EditText) findViewById(R.id.et_smart_wifi_pwd);
		smart_btn_start_Config = (Button) findViewById(R.id.btn_smart_Config);
		smart_tv_reset= (TextView) findViewById(R.id.tv_smart_reset);
		
		// With no active network, the SSID label stays empty and the dialog's button leads to the
		// system settings.
		if (Util.checkNetworkActive(smart_mContext) == false) {
			showMessageBox(smart_mContext,
					getString(R.string.tips_prompt),
					getString(R.string.txtNoNetworkConnection));
		} else {
			WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE); 
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
			// getSSID returns the name wrapped in quotes; they are stripped so that the label text
			// can be sent as the SSID.
			String ssid=wifiInfo.getSSID().replace("\"","");
			smart_tv_wifi_ssid.setText(ssid);
			smart_wifiStatus=true;
		}
		// Runs in both branches; it returns early on its own when Wi‑Fi is disabled.
		wifiSetting();
		smart_btn_start_Config.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		          // Hides the keyboard before any toast or dialog appears.
		          imm.hideSoftInputFromWindow(smart_et_wifi_pwd.getWindowToken(), 0);
				if (smart_wifiStatus) {					
					int pwdLength = smart_et_wifi_pwd.getText().length();
					int wifissidLength = smart_tv_wifi_ssid.getText().length();
					// Together with the next branch, this accepts only passwords of 8 or more
					// characters, but WEP keys of any length and no password on an open network.
					boolean open = "OPEN".equals(mAuthString);
					if (!open && !"OPEN-WEP".equals(mAuthString) && pwdLength > 0 && pwdLength < 8) {
						Toast.makeText(smart_mContext,
								getString(R.string.pwd_err), Toast.LENGTH_SHORT)
								.show();
					} else if (!open && pwdLength == 0) {
						Toast.makeText(smart_mContext,
								getString(R.string.pwd_err), Toast.LENGTH_SHORT)
								.show();
					} else if (wifissidLength == 0) {
						Toast.makeText(
								smart_mContext,
								getString(R.string.add_jake_smartconfig9_add),
								Toast.LENGTH_SHORT).show();
					} else {						
						new AlertDialog.Builder(smart_mContext)
								.setTitle(
										getString(R.string.add_jake_emailset7_add))
								.setMessage(
										getString(R.string.add_jake_smartconfig2_add))
								.setPositiveButton(
										getString(R.string.add_jake_smartconfig3_add),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int whichButton) {
												// Password and SSID are read when the user confirms,
												// so edits made while the dialog is open are
												// included.
												String Password = smart_et_wifi_pwd.getText().toString();
												String mConnectedSsid = smart_tv_wifi_ssid.getText().toString();
												Log.e(getString(R.string.add_jake_emailset7_add), "Start Connection ssid:" + mConnectedSsid + " mode:" + mAuthString); 												
												// Starts the broadcast using the mode byte found by
												// wifiSetting; it keeps running until one of the two
												// HiStopSmartConnection calls.
												HiSmartWifiSet.HiStartSmartConnection(mConnectedSsid, Password, mAuthMode);
												SimpleHUD.showLoadingMessage(smart_mContext,getString(R.string.add_jake_smartconfig5_add), false);	
											    // Pressing confirm again drops the timers still
											    // pending, so the search and the hand-over are
											    // scheduled only once.
											    handler.removeCallbacksAndMessages(null);
											    // The hand-over to the search screen comes 8 s after
											    // the LAN search at 50 s.
											    handler.postDelayed(runnable,58000);
											    handler.postDelayed(runnableSearch,50000);
											}
										})
								.setNegativeButton(
										getString(R.string.add_jake_smartconfig4_add),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int whichButton) {
											}
										}).create().show();
					}
				} else {
					showMessageBox(smart_mContext,
							getString(R.string.tips_prompt),
							getString(R.string.txtNoNetworkConnection));
				}
			}
		});
		
        smart_tv_reset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opened without a request code, so its result never reaches onActivityResult.
				Intent intent =new Intent(jakeadd_SmartConfigActivity.this,jakeadd_SmartRestActivity.class);
				startActivity(intent);
			}
		});
	}
	 /**
	  * Created at field initialisation on the main thread, so both runnables run on the UI thread.
	  */
	 Handler handler = new Handler();   
	    Runnable runnable = new Runnable() {  
	        @Override  
	        public void run() {  
	            try {  
	  
	            	// Stops the broadcast before the search screen takes over.
	            	HiSmartWifiSet.HiStopSmartConnection();
	            	Intent searchDeviceIntent = new Intent(jakeadd_SmartConfigActivity.this,SearchDeviceActivity.class);	            
	            	// Request code 5 is the only one handled in onActivityResult.
	            	startActivityForResult(searchDeviceIntent,5);
	                System.out.println("do...");  
	            } catch (Exception e) {  
	                e.printStackTrace();  
	                System.out.println("exception...");  
	            }  
	        }  
	    }; 
	
	    Runnable runnableSearch = new Runnable() {
	        @Override  
	        public void run() {  
	            try {  
	                // Two calls in a row; any exception is only printed, and the screen does not
	                // react to it.
	                Camera.SearchLANInfo();
	                Camera.SearchLANInfo();
	                System.out.println("do...");  
	            } catch (Exception e) {  
	                e.printStackTrace();  
	                System.out.println("exception...");  
	            }  
	        }  
	    }; 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a screen left before the search opens takes its pending steps and the broadcast with it
		handler.removeCallbacksAndMessages(null);
		HiSmartWifiSet.HiStopSmartConnection();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for any other request code are ignored.
		switch(requestCode){
		case 5:
			if(resultCode==RESULT_OK)				
				{				
				Intent intent=new Intent();				
				// Copies the search screen's extras to this screen's result, so a RESULT_OK from
				// it must carry an Intent.
				intent.putExtras(data.getExtras());				
				setResult(RESULT_OK, intent);				
				finish();			
			}
			break;		
		default:			
			break;	
		
		}
	}
	/**
	 * The dialog's only button opens settings and finishes this screen, so the user has to open it
	 * again after fixing the network.
	 */
	public void showMessageBox(final Context context, String title, String msg) {
		try {
			new AlertDialog.Builder(context)
					.setTitle(title)
					.setMessage(msg)
					.setPositiveButton(
							context.getText(R.string.btn_set_network),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// API levels above 10 get the general settings screen; older
									// ones get the wireless settings screen.
									if (Build.VERSION.SDK_INT >10) {
						                 context.startActivity(new Intent(Settings.ACTION_SETTINGS));
						            }else {
						                 context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						            }
									// Finishes this activity, whatever context was passed in.
									finish();
								}
							}).create().show();
						} catch (Exception e) {
							e.printStackTrace();
						}
	}

	// Detects the authentication mode of the connected access point from the scan results
	private void wifiSetting() {
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// With Wi‑Fi off, mAuthMode stays 0 and mAuthString stays null.
		if (!mWifiManager.isWifiEnabled()) {
			return;
		}

		WifiInfo WifiInfo1 = mWifiManager.getConnectionInfo();
		
		int ipAddress = WifiInfo1.getIpAddress();
		String ipString = (ipAddress & 0xff) + "."
				+ (ipAddress >> 8 & 0xff) + "."
				+ (ipAddress >> 16 & 0xff);
		String ipBroad = "255";
		ip = ipString + "." + ipBroad;
		
		mConnectedSsid = WifiInfo1.getSSID();

		int iLen = mConnectedSsid.length();
		// iLen is taken before the quotes are stripped, so substring(1, iLen - 1) drops exactly
		// one character at each end.
		if (mConnectedSsid.startsWith("\"") && mConnectedSsid.endsWith("\"")) {
			mConnectedSsid = mConnectedSsid.substring(1, iLen - 1);
			
		}

		List<ScanResult> ScanResultlist = mWifiManager.getScanResults();

		int len = ScanResultlist.size();
		// The first matching entry with a recognised security flag decides the mode and returns.
		// An entry with none sets OPEN and the loop continues, so a later entry with the same SSID
		// can still override it.
		for (int i = 0; i < len; i++) {
			ScanResult AccessPoint = ScanResultlist.get(i);
			if (!AccessPoint.SSID.equals(mConnectedSsid)) {
				continue;
			}
			boolean WpaPsk = AccessPoint.capabilities.contains("WPA-PSK");
			boolean Wpa2Psk = AccessPoint.capabilities.contains("WPA2-PSK");
			boolean Wpa = AccessPoint.capabilities.contains("WPA-EAP");
			boolean Wpa2 = AccessPoint.capabilities.contains("WPA2-EAP");

			boolean Tkip = AccessPoint.capabilities.contains("TKIP");
			boolean AES = AccessPoint.capabilities.contains("CCMP");

			// WEP is tested before any WPA flag and wins even when both appear.
			if (AccessPoint.capabilities.contains("WEP")) {
				mAuthString = "OPEN-WEP";
				mAuthMode = 1;
				return;
			}
			// Tests run from the most flags to the fewest, so a combination is matched before its
			// subsets. For example, "[WPA-PSK-CCMP+TKIP][WPA2-PSK-CCMP+TKIP][ESS]" contains all
			// four flags and gives mode 14.
			if (WpaPsk && Wpa2Psk && AES && Tkip) {
				mAuthString = "WPA-PSK WPA2-PSK TKIP AES";
				mAuthMode = 14;
				return;
			}
			if (WpaPsk && Wpa2Psk && Tkip) {
				mAuthString = "WPA-PSK WPA2-PSK TKIP";
				mAuthMode = 13;
				return;
			}
			if (WpaPsk && Wpa2Psk && AES) {
				mAuthString = "WPA-PSK WPA2-PSK AES";
				mAuthMode = 12;
				return;
			}

			// A WPA2-only access point offering both ciphers gives mode 11.
			if (Wpa2Psk && AES && Tkip) {
				mAuthString = "WPA2-PSK TKIP";
				mAuthMode = 11;
				return;
			}
			if (Wpa2Psk && Tkip) {
				mAuthString = "WPA2-PSK TKIP";
				mAuthMode = 10;
				return;
			}
			if (Wpa2Psk && AES) {
				mAuthString = "WPA2-PSK AES";
				mAuthMode = 9;
				return;
			}
			if (WpaPsk && AES && Tkip) {
				mAuthString = "WPA-PSK TKIP";
				mAuthMode = 8;
				return;
			}
			if (WpaPsk && Tkip) {
				mAuthString = "WPA-PSK TKIP";
				mAuthMode = 7;
				return;
			}
			if (WpaPsk && AES) {
				mAuthString = "WPA-PSK AES";
				mAuthMode = 6;
				return;
			}

			// EAP modes are checked only after every PSK combination has failed.
			if (Wpa && Wpa2) {
				mAuthString = "WPA-EAP WPA2-EAP";
				mAuthMode = 5;
				return;
			}

			if (Wpa2) {
				mAuthString = "WPA2-EAP";
				mAuthMode = 4;
				return;
			}
			if (Wpa) {
				mAuthString = "WPA-EAP";
				mAuthMode = 3;
				return;
			}
			
			// No return here, so the loop keeps scanning after an entry with no recognised
			// security.
			mAuthString = "OPEN";
			mAuthMode = 0;
		}
		// Reached when no scan result matched the SSID, which leaves the mode unset, or when the
		// last matching entry had no recognised security.
		return;
	}
}
