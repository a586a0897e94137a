/*
 * Collects the Wi-Fi password for the network the phone is joined to, as one step of adding a
 * clock device. onCreate reads the device UID, nickname and password from the launching intent. It
 * shows the current SSID only when Util.checkNetworkActive reports a network, and smart_wifiStatus
 * records that outcome. Task_next checks that flag and the inputs, then forwards all five values
 * to ClockLiveFiveActivity under request code 300914. When that screen returns RESULT_OK,
 * onActivityResult copies its extras into this activity's own result and finishes, so the success
 * travels back to whoever started this screen.
 */
package com.welrovio.NewClockAdd;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrovio.Lizvie.R;
import com.welrovio.Lizvie.Util;

public class ClockLiveFourActivity extends Activity {


	private LinearLayout mClcokLinearBack_04;



	private ImageView mImgBack;


	private  Button  smart_btn_start_Config;  
    private  EditText  smart_et_wifi_pwd;  
    private  TextView smart_tv_wifi_ssid;  
    private   WifiManager mWifiManager;

	private  Context smart_mContext;  
	/**
	 * Set true only in onCreate, once a network is found and the SSID is displayed; while it is
	 * false, Task_next shows the no-network dialog instead of continuing.
	 */
	private  boolean smart_wifiStatus = false;  


	private String  ip;
	private String  mConnectedSsid; 
	private String  mAuthString; 
	private String  mDvsUID; 
	private String  mDvsNickName;
	private String  mDvsPwd;
	private  byte  mAuthMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clocklivefouractivity);

		// Callers must put extras on the intent, as ClockLiveThreeActivity does with
		// clock_nickname, clock_uid and clock_pwd; getExtras returns null otherwise, and the
		// getString calls below would then throw.
		Bundle bundle = this.getIntent().getExtras();
		
		mDvsUID = bundle.getString("clock_uid");
		mDvsNickName = bundle.getString("clock_nickname");
		mDvsPwd = bundle.getString("clock_pwd");

		
		// initView only wires the back controls and the next button, so it can run before the SSID
		// and password views are looked up below; the button handler reads those fields later, on
		// click.
		initView();
		
		
		smart_tv_wifi_ssid = (TextView) this.findViewById(R.id.textwifissidfour);  

	    smart_et_wifi_pwd = (EditText) this.findViewById(R.id.threeinputwifipwd);  
        
       
	    smart_mContext = this;  
	        
	 //如果没有连上路由器  
	 if (!Util.checkNetworkActive(smart_mContext)) {  
	     this.showMessageBox(smart_mContext, this.getString(R.string.tips_prompt),  
	             this.getString(R.string.txtNoNetworkConnection));  
	    
	 }   
	 else{  
	     
	     WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);  
	     WifiInfo wifiConnectionInfo = wifiManager.getConnectionInfo();  
	     // getSSID returns the name wrapped in double quotes when it is valid UTF-8, so the quotes
	     // are stripped before display; for example, "HomeNet" with its quotes becomes HomeNet.
	     String mConnectedSsid = wifiConnectionInfo.getSSID();  
	     mConnectedSsid = mConnectedSsid.replace("\"", "");  
	     smart_tv_wifi_ssid.setText(mConnectedSsid);  
	     smart_wifiStatus = true;  
	 }  

		
		
	}


	private void initView(){
		
			
		mClcokLinearBack_04=(LinearLayout)this.findViewById(R.id.clock_back_linear_04);

        mClcokLinearBack_04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				ClockLiveFourActivity.this.finish();
				
			}  		
		});

		mImgBack=(ImageView)this.findViewById(R.id.clockbtnbackfour);

        mImgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ClockLiveFourActivity.this.finish();
				
			}   		
		});

                
        smart_btn_start_Config = (Button) this.findViewById(R.id.btnfour_smart); 

		smart_btn_start_Config.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ClockLiveFourActivity.this.Task_next();
				}});
        

		
	}
	
	/**
	 * Checks run in a fixed order, and the first failure shows a toast and stops: the password
	 * must be at least 8 characters, then the SSID must be non-empty. A 5-character password hits
	 * the first branch and an empty one the second; both show the same pwd_err message.
	 */
	private  void Task_next(){
		  // 点击之后，隐藏软键盘  
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	    // Hides the keyboard before any toast, dialog or next screen appears over the password
	    // field.
	    imm.hideSoftInputFromWindow(smart_et_wifi_pwd.getWindowToken(), 0);  
        /** 
		* 控制8位密码以上... 
        */  
	    if(smart_wifiStatus){  
		    int pwdLength = smart_et_wifi_pwd.getText().length();  
		    int wifissidLength = smart_tv_wifi_ssid.getText().length();  
		    
		    
		    if(pwdLength > 0 && pwdLength < 8){  
		        Toast.makeText(smart_mContext, this.getString(R.string.pwd_err), Toast.LENGTH_SHORT).show();  
		    }  
		    else if (pwdLength == 0){  
		    	Toast.makeText(smart_mContext, this.getString(R.string.pwd_err), Toast.LENGTH_SHORT).show();  
		    }
		    else if(wifissidLength==0){
		    	
		    	Toast.makeText(smart_mContext, this.getString(R.string.add_jake_smartconfig9_add), Toast.LENGTH_SHORT).show();  
		    }
		    
		    else{  

                Bundle bundle = new Bundle();
                
                bundle.putString("clock_nickname", mDvsNickName);
                bundle.putString("clock_uid", mDvsUID);
                bundle.putString("clock_pwd", mDvsPwd);
                // The SSID is taken from the text view, so it is the quote-stripped name shown in
                // onCreate.
                bundle.putString("clock_wifissid", smart_tv_wifi_ssid.getText().toString());
                bundle.putString("clock_wifipwd",smart_et_wifi_pwd.getText().toString());
                
                Intent it=new Intent();              
                it.putExtras(bundle);             
                it.setClass(this, ClockLiveFiveActivity.class);     
            	// This request code must match case 300914 in onActivityResult, or the result from
            	// the next screen is not relayed.
            	startActivityForResult(it,300914);
          
		       
		    }  
	    } else{  
	    this.showMessageBox(smart_mContext, this.getString(R.string.tips_prompt),  
	            this.getString(R.string.txtNoNetworkConnection));  
	    }
		
		}	
	
	/**
	 * Builds a dialog whose only button opens system settings and then finishes this activity;
	 * after joining a network, the user returns through the previous screen. Any exception while
	 * building or showing the dialog is printed and swallowed.
	 */
	public void showMessageBox(final Context context, String title, String message) {       
		 try {            
		        AlertDialog.Builder builder = new AlertDialog.Builder(context);     
		        builder.setTitle(title);            
		        builder.setMessage(message);            
		        builder.setPositiveButton(context.getText(R.string.btn_set_network), new DialogInterface.OnClickListener() {           
		            @Override               
		            public void onClick(DialogInterface dialog, int whichButton) {       
		                 // SDK_INT above 10 means API 11 (Android 3.0) or later; those versions
		                 // get the general settings screen, and older ones get the wireless
		                 // settings screen.
		                 if (Build.VERSION.SDK_INT > 10) {
		                    //3.0以上打开设置界面，也可以直接用ACTION_WIRELESS_SETTINGS打开到wifi界面    
		                     Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);   
		                     context.startActivity(intent);               
		                 } else { 
		                     Intent intent = new Intent();     
		                     intent.setAction(android.provider.Settings.ACTION_WIRELESS_SETTINGS);    
		                     context.startActivity(intent);            
		                }

		                // finish runs after startActivity, so this screen is not left under the
		                // settings screen.
		                ClockLiveFourActivity.this.finish();
		             }     
		        });           

		        AlertDialog dialog = builder.create();                       
		        dialog.show();     
		    } catch (Exception e) {            
		             e.printStackTrace();        
		    }   

		}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		
		// Only the request code from Task_next is handled; any other code, or a non-OK result for
		// 300914, leaves this screen open for another try.
		switch (requestCode) {
		case 300914: 
			
			if (resultCode == RESULT_OK) {

				Intent it=new Intent();             
				// With RESULT_OK the next screen is expected to return a data intent; its extras
				// are copied unchanged into this activity's result, relaying the outcome one level
				// up.
				it.putExtras(data.getExtras());
				ClockLiveFourActivity.this.setResult(RESULT_OK, it);
                finish();
			}
			break;	
			
		}
	}
	

}
