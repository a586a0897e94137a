/*
 * Acts as a menu screen with six image buttons. WiFi opens the smart-config screen and Lan opens
 * the QR scanner; both use request code 4, and an OK result is handed to InsertDeviceFUn. That
 * method either warns about a duplicate UID or opens AddDeviceActivity with request code 0. An OK
 * result from AddDeviceActivity is passed back to this screen's caller, and this screen closes.
 * The About button runs TaskCheckAPPUpdate, which fetches an XML version file on a background
 * thread. Its result goes to handler_Update, which shows either a no-update toast or
 * JakeUpdateManager's notice dialog.
 */
package com.welrovio.NewAddFun;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.welrovio.Lizvie.AddDeviceActivity;
import com.welrovio.Lizvie.DeviceInfo;
import com.welrovio.Lizvie.JakeUpdateManager;
import com.welrovio.Lizvie.MainActivity;
import com.welrovio.Lizvie.ParseXmlService;
import com.welrovio.Lizvie.R;
import com.welrovio.Lizvie.SetupWizardActivtiy;
import com.zxing.activity.CaptureActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class jakeAdd_FunMoActivity extends Activity{

	private ImageView mImageWiFiBtn;
	private ImageView mImageLanBtn;
	private ImageView mImageAboutBtn;
	private ImageView mImageFeedBtn;
	private ImageView mImagePublicBtn;
	private ImageView mImageFaqBtn;
	private static final int JAKE_CXD_RESP_WIFI = 1;
	private static final int JAKE_CXD_RESP_LAN = 2;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jakeadd_funmoactivity);
        
        mImageWiFiBtn = (ImageView)findViewById(R.id.WiFiImage);
        mImageWiFiBtn .setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowView_WiFi();
			}
		});
        mImageLanBtn = (ImageView)findViewById(R.id.LanImage);
        mImageLanBtn .setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowView_Lan();
			}
		});
        // The FAQ image calls ShowView_Public, which opens the setup wizard.
        mImageFaqBtn = (ImageView)findViewById(R.id.FAQImage);
        mImageFaqBtn .setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowView_Public();
			}
		});
        mImageFeedBtn = (ImageView)findViewById(R.id.FEEDImage);
        mImageFeedBtn .setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowView_Feed();
			}
		});
        mImageAboutBtn = (ImageView)findViewById(R.id.ABOUTImage);
        mImageAboutBtn .setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowView_About();
			}
		});
        // The Public image calls ShowView_FAQ, whose body is empty, so a tap does nothing.
        mImagePublicBtn = (ImageView)findViewById(R.id.PublicImage);
        mImagePublicBtn .setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowView_FAQ();
			}
		});
    }
	
	private void ShowView_WiFi()
	{
		Intent openCameraIntent = new Intent(this, jakeadd_SmartConfigActivity.class);
        // Shares request code 4 with the scanner, so onActivityResult treats results from both
        // screens the same way.
        startActivityForResult(openCameraIntent, 4);
	}
	
	private void ShowView_Lan()
	{
		Log.i("MARK","dddd");
		Intent openCameraIntent = new Intent(this, CaptureActivity.class);
        startActivityForResult(openCameraIntent, 4);
	}
	
	private void ShowView_FAQ()
	{
		
	}
	
	private void ShowView_Feed()
	{
		// The Feed button opens the about screen, not the feedback screen.
		Intent intent2=new Intent();  
		intent2.setClass(this, JakeAdd_AboutActivity.class);  
		startActivity(intent2);
	}
	
	private void ShowView_About()
	{
		// The two empty strings are passed on as task parameters, but doInBackground never reads
		// them.
		CheckAPPUpdate("","");
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there even though the
	 * messages are sent from doInBackground.
	 */
	public Handler handler_Update = new Handler()
    {
		@Override  
	    public void handleMessage(Message msg)  
	    {  
			String DownloadURL = msg.getData().getString("downloadURL");
			
			// "ABC" is the marker the task sends when there is no newer version or any step
			// failed. Any other value is the url taken from the XML.
			if(DownloadURL.equals("ABC")){
				Toast.makeText(jakeAdd_FunMoActivity.this, R.string.soft_update_no, Toast.LENGTH_LONG).show();
			}
			else
			{
				JakeUpdateManager manager = new JakeUpdateManager(jakeAdd_FunMoActivity.this,DownloadURL);  
		        manager.showNoticeDialog();
			}    
	        super.handleMessage(msg);  
	    }  		
    };
	
	private void ShowView_Public()
	{
		Intent setupWizardIntent = new Intent(this, SetupWizardActivtiy.class);
		startActivity(setupWizardIntent);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i("MARK","AAAA"+requestCode);
        // Only RESULT_OK from either request-4 screen adds a device; a cancel is ignored.
        if(requestCode == 4)
        {
        	switch (resultCode) {
        	case RESULT_OK:
        		InsertDeviceFUn(data);
        		break;
        	default:
        		break;
        	}
        }
        else if(requestCode == JAKE_CXD_RESP_WIFI)
        {
        	
        }
        else if(requestCode == 0)
        {
        	// Request 0 is AddDeviceActivity, launched at the end of InsertDeviceFUn. On success
        	// its extras are forwarded unchanged to this screen's caller.
        	switch (resultCode) {
        	case RESULT_OK:
        		Intent intent = new Intent();
        		intent.putExtras(data.getExtras());
        		setResult(RESULT_OK, intent);
        		finish();
        		break;
        	default:
        		break;
        	}
        }
    }
	
	private void InsertDeviceFUn(Intent data) {
        //展示并添加监控点
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        if (bundle == null) {
            return;
        }
        // The scanner returns the UID under "result". An OK result without that key goes to the
        // else branch.
        final String scanResult = bundle.getString("result");

        if (scanResult != null) {
            String uid = scanResult;
            // If the UID is already listed, ignoring case, an alert is shown and no device screen
            // opens.
            for (DeviceInfo dev : MainActivity.DeviceList) {
                if (dev.UID.equalsIgnoreCase(uid)) {
                    MainActivity.showAlert(this, getText(R.string.tips_warning), getText(R.string.msg_camera_exist), getText(R.string.ok));
                    return;
                }
            }

            Bundle bu = new Bundle();
            Intent intent = new Intent();
            bu.putString("dev_uid", uid);
            intent.putExtras(bu);
            intent.setClass(this, AddDeviceActivity.class);
            startActivityForResult(intent, 0);
        }
        else{
        	// With no scanned UID, the returned extras are forwarded as this screen's result and
        	// the screen closes.
        	Intent intent = new Intent();
        	intent.putExtras(data.getExtras());
    		setResult(RESULT_OK, intent);
    		finish();
        }
    }
	
	/**
	 * Runs the network check off the main thread and reports only through handler_Update.
	 * onPostExecute adds nothing.
	 */
	class TaskCheckAPPUpdate extends AsyncTask<String, Integer, String>
    {
		@Override
        protected String doInBackground(String... params)
        {
			String resultDat = "";
			try{		   
				// The address is fixed; the parameters passed to execute play no part here.
				String urlString = "https://updates.example/update/VersionS.xml";
				URI path = new URI(urlString);
				
				HttpClient hClient = new DefaultHttpClient();
	  			HttpGet hGet = new HttpGet(path);
	  			HttpResponse request = hClient.execute(hGet);
	  			// If the package lookup fails, versionCode stays 0, so any server version above 0
	  			// counts as newer.
	  			int versionCode = 0;
	  			
	  			try {
	  				// Looks up the fixed package name "com.welrovio.Lizvie" rather than
	  				// getPackageName().
	  				versionCode = getPackageManager().getPackageInfo("com.welrovio.Lizvie", 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
	  			
	  			// Only status 200 is parsed; any other status falls through to the "ABC" message
	  			// below.
	  			if (request.getStatusLine().getStatusCode() == 200)
	  			{ 	
	  				resultDat = EntityUtils.toString(request.getEntity(), "utf-8");
	  				InputStream inStream = new ByteArrayInputStream(resultDat.getBytes("UTF-8"));
	  				ParseXmlService service = new ParseXmlService();
	  				
	  				HashMap<String, String> mHashMap = null;
	  				try {
	  					mHashMap = service.parseXml(inStream);
	  				} catch (Exception e) {
	  					e.printStackTrace();
	  				}
	  				
	  				if ( null != mHashMap )
	  				{
	  					// A missing or non-numeric version makes Integer.valueOf throw; the outer
	  					// catch sends "ABC". Example: installed 12, server 13 sends the url;
	  					// server 12 sends "ABC".
	  					int serviceCode = Integer.valueOf( mHashMap.get("version") );
	  					// 版本判断  
	  					if ( serviceCode > versionCode )
	  					{
	  						Bundle bundle = new Bundle();
	  						bundle.putString("downloadURL", mHashMap.get("url"));
	  						Message msg = handler_Update .obtainMessage(); 
	  				        msg.what = 0;
	  				        msg.setData(bundle);
	  				        handler_Update .sendMessage(msg);
	  				        
	  				        // Returning here skips the fallback message, so each run posts exactly
	  				        // one message.
	  				        return resultDat;
	  					}
	  				}
	  			}
		    }
			catch(Exception e)
			{ 
				e.printStackTrace();
			}
			
			// Reached when there is no newer version, a non-200 status, a failed parse or any
			// exception.
			Bundle bundle = new Bundle();
			bundle.putString("downloadURL", "ABC");
			Message msg = handler_Update .obtainMessage(); 
			msg.what = 0;
			msg.setData(bundle);
			handler_Update .sendMessage(msg);
			
			return resultDat;
        }
		
		@Override  
        protected void onPostExecute(String result) 
        { 
            super.onPostExecute(result);  
        }
    }
	
	private void CheckAPPUpdate(String sip, String dvsPwd)
	{
		// Packs both strings into the varargs array that execute expects.
		String[] str = {sip, dvsPwd}; 
		TaskCheckAPPUpdate ETC = new TaskCheckAPPUpdate(); 
		ETC.execute(str); 		
	}
}
