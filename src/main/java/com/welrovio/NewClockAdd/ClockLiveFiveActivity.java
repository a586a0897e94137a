/*
 * Runs the last step of adding a clock device over Wi-Fi. It broadcasts the network's SSID and
 * password through HiSmartWifiSet, then polls the LAN with Camera.SearchLANInfo until a device
 * with the expected UID answers. Timer threads never touch views: they post message codes to one
 * Handler, which moves a percentage counter and an animation forward and, on a match or after a
 * 70-second timeout, switches the screen to its finished state. On a match the device is saved
 * through DatabaseManager unless its UID is already listed, an HTTP request goes to the device,
 * and the Next button returns a result Bundle to the caller. onDestroy cancels the timers and
 * stops the broadcast however the screen is left.
 */
package com.welrovio.NewClockAdd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hichip.HiSmartWifiSet;
import com.welrovio.Lizvie.DatabaseManager;
import com.welrovio.Lizvie.DeviceInfo;
import com.welrovio.Lizvie.MainActivity;
import com.welrovio.Lizvie.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ClockLiveFiveActivity extends Activity
{
	private LinearLayout mClcokLinearBack_05;
	private ImageView mImgBack;
	private ImageView mImgGif;
	private Button mBtnNextStep;
	private TextView mTextTipInfo;
	private TextView mProcessText;
	
	private Timer timer_searchdvs_req;
	private Timer timer_configdvs_fail;
	private Timer timer_process_req;
	private Timer timer_gif_req;
	private Timer timer_playsound_req;
	
	/**
	 * Message codes posted to handler by the timer tasks and the search thread; handleMessage
	 * deals with each one on the main thread, where views may be changed.
	 */
	private final int MSG_SearchNull = 0;
	private final int MSG_SearchComplete = 1;
	private final int MSG_SearchSucess = 2;
	private final int MSG_ConfigFail = 3;
	private final int MSG_PROCESS_TIP = 4;
	private final int MSG_PROCESS_GIF = 5;
	
	/**
	 * Set to 1 by the search thread before it posts MSG_SearchSucess; ConfigDvsFail reads it, so a
	 * timeout that arrives after a match leaves the success screen in place.
	 */
	private int nConfigStatusFlag = 0; //配置后设备状态 0没开始配置或者没有配置成功， 1配置成功
	/**
	 * onKeyDown acts only on value 3.
	 */
	private int nBackKeyFlag = 1;	//返回键监听标志，1配置过程中，2配置成功，3配置失败后允许返回键。
	
	/**
	 * Progress percent shown in mProcessText, raised by one on each 800 ms tick; by the 70 s
	 * timeout it reaches about 87, and then the handler overwrites the text with 100%.
	 */
	private int nTimeFlag = 0;
	/**
	 * Animation frame counter for gifPrcess, kept between 0 and 5.
	 */
	private int nGifFlag = 0;
	
	private String mSSID;
	private String mWiFiPwd;
	private String mAuthString;
	private byte mAuthMode;
	
	private String mDvsUID;
	private String mDvsNickName;
	private String mDvsPwd;
	
	/**
	 * LAN IP of the matched device, filled by the search thread and used as the host of the HTTP
	 * request in TaskSetIRCutADCParam.
	 */
	private String mDvsIP;
	
	private WifiManager mWifiManager;
	
	/**
	 * Result extras for the caller: null until a match, then either the new device's fields with
	 * back_param YES, or only back_param EXISTS.
	 */
	private Bundle bundleWillSave = null;
	
	/**
	 * Schema run by initAddDvsSetting when adding a setting row throws, after which the insert is
	 * tried again.
	 */
	private static final String SQLCMD_CREATE_DVSSETTING_MOD = "CREATE TABLE uidDvsSettingTAB(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, dev_uid\t\t\tNVARCHAR(20) NULL, dev_setting\t\t\tINTEGER);";
	public static final String TABLE_DVSSETTING_MOD = "uidDvsSettingTAB";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clocklivefiveactivity);
		
		// Device UID, nickname and password plus the Wi-Fi SSID and password arrive as extras
		// under the clock_ keys; the UID is what the LAN search matches.
		Bundle bundle = this.getIntent().getExtras();
    	mDvsUID	= bundle.getString("clock_uid");
    	mDvsNickName = bundle.getString("clock_nickname");
    	mDvsPwd = bundle.getString("clock_pwd");
    	mSSID = bundle.getString("clock_wifissid");
    	mWiFiPwd = bundle.getString("clock_wifipwd");
    	
    	// initView also starts every timer and the smart connection; wifiSetting then fills
    	// mAuthString and mAuthMode from the scan results.
    	initView();
    	wifiSetting();
	}
	
private void initView()
{
	    //点击返回键
		mClcokLinearBack_05 = (LinearLayout)findViewById(R.id.clock_back_linear_05);
		// Finishes without calling StopConfigWiFi itself; onDestroy stops the broadcast and the
		// timers.
		mClcokLinearBack_05.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		mImgBack = (ImageView)findViewById(R.id.clockbtnbackfive); 
		mImgBack.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				StopConfigWiFi();
				finish();
			}
		});
		
		mImgGif = (ImageView)findViewById(R.id.gif0101);
		mBtnNextStep  = (Button)findViewById(R.id.btnfive); 
		// Hidden while configuring; ConfigDvsFail and SearchDvsSucess show it with different
		// labels, and nConfigStatusFlag decides whether a tap hands bundleWillSave back with
		// RESULT_OK or just closes.
		mBtnNextStep.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if(nConfigStatusFlag == 1) //配置成功，返回主app的界面
				{
		    		//回到主app的界面
					StopConfigWiFi();
					if(bundleWillSave == null)
					{
						finish();
					}
					else
					{
						Intent intent = new Intent();
						intent.putExtras(bundleWillSave);
						setResult(RESULT_OK,intent);
						finish();
					}
				}
				else //配置失败，点击这个按钮，退出
				{
					StopConfigWiFi();
					finish();
				}
			}
		});
		mTextTipInfo = (TextView)findViewById(R.id.textinfofive);
		mProcessText = (TextView)findViewById(R.id.processtextfive);
		mProcessText.setText("0%");
		
		//开启搜索线程，每11秒搜索一次
		timer_searchdvs_req = new Timer();
		// First search at 11 s, then every 11 s, so six searches (11 to 66 s) run before the 70 s
		// failure timer fires.
		timer_searchdvs_req.schedule(new TimerTask()
		{
			@Override
			public void run() 
			{
				SearchDvs();  //搜索设备
			}
		}, 11000, 11000);
		
		timer_configdvs_fail = new Timer();
		// 70 s without a match posts MSG_ConfigFail; ConfigDvsFail and SearchDvsSucess cancel this
		// timer, which stops the repeat.
		timer_configdvs_fail.schedule(new TimerTask()
		{
			@Override
			public void run() 
			{
				handler.sendEmptyMessage(MSG_ConfigFail); //超时，设备配置失败
			}
		}, 70000, 70000);
		
		timer_process_req = new Timer();
		timer_process_req.schedule(new TimerTask()
		{
			@Override
			public void run() 
			{
				handler.sendEmptyMessage(MSG_PROCESS_TIP); //进度加1%
			}
		}, 800, 800);
		
		StartGif();
		
		// Until a result arrives, Next is hidden, the back image is inert, and nBackKeyFlag 1
		// keeps onKeyDown from finishing.
		mBtnNextStep.setVisibility(View.GONE);
		mImgBack.setClickable(false);
		nBackKeyFlag = 1; //屏蔽返回键
		
		// Initbeep must run before StartConfigWiFi, whose first beep needs mediaPlayer prepared.
		Initbeep();
		StartConfigWiFi();
}
	/**
	 * 开始动画
	 */
	private void StartGif()
	{
		 // Resets the frame counter and shows the first frame; the timer then posts
		 // MSG_PROCESS_GIF every 400 ms, so gifPrcess swaps frames on the main thread.
		 nGifFlag = 0;
		 mImgGif.setImageResource(R.drawable.donghua_01);
		 timer_gif_req = new Timer();
		 timer_gif_req.schedule(new TimerTask()
		{
			@Override
			public void run() 
			{
				handler.sendEmptyMessage(MSG_PROCESS_GIF); //动画间隔
			}
		}, 400, 400);
	}
	
	/**
	 * 暂停动画
	 */
	private void StopGif()
	{
		// Nulling the field makes repeated calls, as from ConfigDvsFail and then onDestroy, do
		// nothing.
		if(timer_gif_req != null)
		{
			timer_gif_req.cancel();
			timer_gif_req = null;
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	/**
	 * However the screen is left, its timers, the smart config and the beep player end with it.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// timer_gif_req is not in this list because StopGif below cancels it.
		for (Timer timer : new Timer[] {timer_searchdvs_req, timer_configdvs_fail, timer_process_req, timer_playsound_req})
		{
			if (timer != null)
			{
				timer.cancel();
			}
		}
		StopGif();
		StopConfigWiFi();
		// Discards messages still queued from the timers.
		handler.removeCallbacksAndMessages(null);
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
		}
	}
	
	private void StartConfigWiFi()
	{
		Log.e(getString(R.string.add_jake_emailset7_add),"Start Connection "+"ssid:" + mSSID + " mode:" + mAuthString);
		// Starts broadcasting the SSID, password and auth mode; it runs until StopConfigWiFi calls
		// HiStopSmartConnection.
		HiSmartWifiSet.HiStartSmartConnection(mSSID, mWiFiPwd, mAuthMode);
		
		// Beeps once now and then every 6 s through timer_playsound_req; status 0 selects sound
		// only.
		playBeepSoundAndVibrate(0);
		timer_playsound_req = new Timer();
		timer_playsound_req.schedule(new TimerTask()
		{
			@Override
			public void run() 
			{
				playBeepSoundAndVibrate(0); //普通声音
			}
		}, 6000, 6000);
	}
	
	
	private void StopConfigWiFi()
	{
		HiSmartWifiSet.HiStopSmartConnection();
	}
	
	/**
	 * Each call starts a new thread, so the blocking LAN search does not hold the timer thread;
	 * the return value is always 0.
	 */
	private int SearchDvs()
	{
		Thread tSearch = new Thread(run_search);
		tSearch.start();
		return 0;
	}
	
	Runnable run_search = new Runnable()
	{
		public void run()
		{
			String uid;
			// Null leads to MSG_SearchNull; otherwise each answer carries UID and IP as bytes,
			// which are turned into trimmed Strings.
			st_LanSearchInfo[] arrResp = Camera.SearchLANInfo();
			if(arrResp == null)
			{
				handler.sendEmptyMessage(MSG_SearchNull); //搜索失败
			}
			else if(arrResp != null)
			{
				if(arrResp != null && arrResp.length > 0)
				{
					for(st_LanSearchInfo resp : arrResp)
					{
						uid = new String(resp.UID).trim();
						// Exact, case-sensitive match against the UID from the intent.
						if(uid.equals(mDvsUID)) //已经能在局域网搜索到设备
						{
							// The flag is set before posting, so a timeout message handled after
							// this point finds success and leaves the screen as it is.
							nConfigStatusFlag = 1;
							mDvsIP = new String(resp.IP).trim();
							handler.sendEmptyMessage(MSG_SearchSucess); //搜索成功
							return;
						}
					} //end for
				} //end if
				// Reached both for an empty array and when no entry matched; the handler ignores
				// it and the next 11 s tick searches again.
				handler.sendEmptyMessage(MSG_SearchComplete); //没有搜索到
			}
		}
	};
	
	/**
	 * gif图片播放
	 */
	private void gifPrcess()
	{
		  // The counter is raised before the switch, so ticks show frames 02 to 06 and then wrap:
		  // counter 5 shows donghua_06 and resets to 0, and the next tick gives 1 and donghua_02.
		  // Frame 01 comes only from StartGif.
		  nGifFlag++;
		  switch(nGifFlag)
		  {
			  case 0:
				  mImgGif.setImageResource(R.drawable.donghua_01);
				  break;
			  case 1:
				  mImgGif.setImageResource(R.drawable.donghua_02);
				  break;
			  case 2:
				  mImgGif.setImageResource(R.drawable.donghua_03);
				  break;
			  case 3:
				  mImgGif.setImageResource(R.drawable.donghua_04);
				  break;
			  case 4:
				  mImgGif.setImageResource(R.drawable.donghua_05);
				  break;
			  case 5:
				  mImgGif.setImageResource(R.drawable.donghua_06);
				  nGifFlag = 0;
				  break;
		  }
	}
	
	private void ProcessPlusPlus()
	{
		// No upper bound here; both result paths cancel the timer that drives it.
		nTimeFlag++;
		mProcessText.setText(nTimeFlag+"%");
	}
	
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case MSG_SearchNull://搜索失败
					break;
				case MSG_SearchComplete: //没有搜索到
					break;
				case MSG_SearchSucess://搜索成功，配置成功
					nBackKeyFlag = 2;
					// Flag 2 still keeps onKeyDown from finishing; SetIRCutADCParam is sent while
					// mDvsIP is known, then the screen switches to success.
					mProcessText.setText("100%");
					SetIRCutADCParam("", mDvsPwd);
					SearchDvsSucess();
					break;
				case MSG_ConfigFail://设备搜索失败，建议重新配置
					nBackKeyFlag = 3;
					mProcessText.setText("100%");
					ConfigDvsFail();
					break;
				case MSG_PROCESS_TIP:
					ProcessPlusPlus();
					break;
				case MSG_PROCESS_GIF:
					gifPrcess();
					break;
				default :
					break;
			}
		}
	};
	
	private void StartConfigAgain() 
	{
		// Repeats the start sequence of initView: clears the flags and progress, then recreates
		// the three timers, the animation and the broadcast with its beep timer.
		nBackKeyFlag = 1;
		nConfigStatusFlag = 0;
		nTimeFlag = 0;
		//开启搜索线程，每11秒搜索一次
		mTextTipInfo.setText(getText(R.string.jakeaddClock_Six_Info2));
		mImgBack.setClickable(false);
		mBtnNextStep.setVisibility(View.GONE);
		timer_searchdvs_req = new Timer();
		timer_searchdvs_req.schedule(new TimerTask()
		{
			@Override
			public void run() 
			{
				SearchDvs();  //搜索设备
			}
		}, 11000, 11000);
		
		timer_configdvs_fail = new Timer();
		timer_configdvs_fail.schedule(new TimerTask()
		{
			@Override
			public void run() 
			{
				handler.sendEmptyMessage(MSG_ConfigFail); //超时，设备配置失败
			}
		}, 70000, 70000);
		
		timer_process_req = new Timer();
		timer_process_req.schedule(new TimerTask()
		{
			@Override
			public void run() 
			{
				handler.sendEmptyMessage(MSG_PROCESS_TIP); //进度加1%
			}
		}, 800, 800);
		
		StartGif();
		StartConfigWiFi(); //开启配网之旅
	}
	
	private void ConfigDvsFail()  //建议重新配置
	{
		StopGif();
		// When the search thread has already set the flag, only the animation stops here and the
		// success path does the rest of the cleanup.
		if(nConfigStatusFlag != 1) //配置失败
		{
			if(timer_searchdvs_req != null)
			{
				timer_searchdvs_req.cancel();
				timer_searchdvs_req = null;
			}
			
			if(timer_configdvs_fail != null)
			{
				timer_configdvs_fail.cancel();
				timer_configdvs_fail = null;
			}
			
			if(timer_process_req != null)
			{
				timer_process_req.cancel();
				timer_process_req = null;
			}
			
			if(timer_playsound_req != null)
			{
				timer_playsound_req.cancel();
				timer_playsound_req = null;
			}
			
			// After the broadcast and beeps stop, the back image becomes clickable and Next
			// appears; nBackKeyFlag 3, set by the handler, also lets the hardware back key finish.
			StopConfigWiFi(); //停止配置
			mImgBack.setClickable(true);
			mBtnNextStep.setVisibility(View.VISIBLE);
			mBtnNextStep.setText(this.getText(R.string.jakeaddClock_Six_Info7));
			mTextTipInfo.setText(this.getText(R.string.jakeaddClock_Six_Info5));
		}
	}

	private void SearchDvsSucess()  //搜索设备成功
	{
		//保存设备到数据库
		if(timer_searchdvs_req != null)
		{
			timer_searchdvs_req.cancel();
			timer_searchdvs_req = null;
		}
		
		if(timer_configdvs_fail != null)
		{
			timer_configdvs_fail.cancel();
			timer_configdvs_fail = null;
		}
		
		if(timer_process_req != null)
		{
			timer_process_req.cancel();
			timer_process_req = null;
		}
		
		if(timer_playsound_req != null)
		{
			timer_playsound_req.cancel();
			timer_playsound_req = null;
		}
		StopGif();
		StopConfigWiFi(); //停止配置
		boolean duplicated = false;
		// The duplicate check is case-insensitive over MainActivity.DeviceList.
		for(DeviceInfo camera : MainActivity.DeviceList)  //获取所有设备，判断重复
		{
			if(mDvsUID.equalsIgnoreCase(camera.UID))
    		{
				duplicated = true;
    		}
		}
		
		if(!duplicated) //设备不存在，添加进数据库 默认设置0
		{
			InsertDvsToDatabase(); //添加设备
		}
		else //设备存在
		{
			Bundle  temp = new Bundle();
			temp.putString("back_param", "EXISTS");
			bundleWillSave = temp;
		}
		
		// The back image stays unclickable, so Next is the way out that returns bundleWillSave.
		mBtnNextStep.setText(this.getText(R.string.jakeaddClock_Six_Info4));
		mImgBack.setClickable(false);
		mBtnNextStep.setVisibility(View.VISIBLE);
		mTextTipInfo.setText("");
	}
	
	private void InsertDvsToDatabase()  //添加设备
	{
		DatabaseManager manager = new DatabaseManager(this);
		// Stores the device with view account admin and the configured password; the returned row
		// id goes into the result as db_id.
		long db_id = manager.addDevice(mDvsNickName, mDvsUID, "" ,"","admin",mDvsPwd, 0, 0);//账户是admin
		// Each new device also gets a setting row with value 0.
		initAddDvsSetting(mDvsUID,0);
		
		Bundle  temp = new Bundle();
		temp.putLong("db_id", db_id);
		temp.putString("dev_nickname", mDvsNickName);
		temp.putString("dev_uid", mDvsUID);
		temp.putString("dev_name", "");
		temp.putString("dev_pwd", "");
		temp.putString("view_acc", "admin");
		temp.putString("view_pwd", mDvsPwd); //管理员密码，即配置时的密码
		// video_quality 3 and channel 0 go to the caller as fixed values.
		temp.putInt("video_quality", 3);
		temp.putInt("camera_channel", 0);
		temp.putString("back_param", "YES");
		bundleWillSave = temp;
	}
	
	private void initAddDvsSetting(String uid,int nSetting) //添加设备的配置信息
    {
    	// If addDvsSetting throws, the catch runs SQLCMD_CREATE_DVSSETTING_MOD and tries the
    	// insert once more; an exception from that retry reaches the caller.
    	try
    	{
    		DatabaseManager manager = new DatabaseManager(this);
        	manager.addDvsSetting(uid, nSetting);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		DatabaseManager manager = new DatabaseManager(this);
    		SQLiteDatabase dbRW = manager.getReadableDatabase();
            dbRW.execSQL(SQLCMD_CREATE_DVSSETTING_MOD);
            manager.addDvsSetting(uid, nSetting);
    	}
    }
	
	private void wifiSetting()
    {
    	// Fills mAuthString and mAuthMode from the scan entry whose SSID equals mSSID; if Wi-Fi is
    	// off or nothing matches, they keep their defaults, null and 0.
    	mWifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
    	
    	if(mWifiManager.isWifiEnabled())
    	{
    		mWifiManager.getConnectionInfo();//得到连接的wifi网络
    		List<ScanResult> ScanResultlist = mWifiManager.getScanResults();
    		
    		boolean WpaPsk;
    		boolean Wpa2Psk;
    		boolean Wpa;
    		boolean Wpa2;
    		boolean Tkip;
    		boolean AES;
    		
    		int len = ScanResultlist.size();
    		for(int i = 0; i < len; i++)
    		{
    			ScanResult AccessPoint= ScanResultlist.get(i);
    			// capabilities is text such as [WPA-PSK-CCMP+TKIP][WPA2-PSK-CCMP+TKIP][ESS]; for
    			// that example WpaPsk, Wpa2Psk, AES and Tkip are all true, giving mode 14.
    			if(AccessPoint.SSID.equals(mSSID)) //找到对应的wifi
    			{
    				WpaPsk = AccessPoint.capabilities.contains("WPA-PSK");
    				Wpa2Psk = AccessPoint.capabilities.contains("WPA2-PSK");
    				Wpa = AccessPoint.capabilities.contains("WPA-EAP");
    				Wpa2 = AccessPoint.capabilities.contains("WPA2-EAP");
    				Tkip = AccessPoint.capabilities.contains("TKIP");
    				AES = AccessPoint.capabilities.contains("CCMP");
    				
    				// WEP is tested before any WPA case, and the chain then runs from the largest
    				// combination down to single ones, so the first hit decides.
    				if(AccessPoint.capabilities.contains("WEP")) //WEP加密
    				{
    					mAuthString = "OPEN-WEP";
						mAuthMode = 1;
						break;
    				}
    				
    				if(WpaPsk && Wpa2Psk && AES && Tkip) //Auto AES TKIP
					{
						mAuthString = "WPA-PSK WPA2-PSK TKIP AES";
						mAuthMode = 14;
						break;
					}
					else if(WpaPsk && Wpa2Psk && Tkip) //Auto TKIP
					{
						mAuthString = "WPA-PSK WPA2-PSK TKIP";
						mAuthMode = 13;
						break;
					}
					else 
					if(WpaPsk && Wpa2Psk && AES) //Auto AES
					{
						mAuthString = "WPA-PSK WPA2-PSK AES";
						mAuthMode = 12;
						break;
					}
					else 
					if(Wpa2Psk && AES && Tkip)//WPA2 TKIP
					{
						mAuthString = "WPA2-PSK TKIP";
						mAuthMode = 11;
						break;
					}
					else 
					if(Wpa2Psk && Tkip)//WPA2 TKIP
					{
						mAuthString = "WPA2-PSK TKIP";
						mAuthMode = 10;
						break;
					}
					else  
					if(Wpa2Psk && AES)//WPA2 AES
					{
						mAuthString = "WPA2-PSK AES";
						mAuthMode = 9;
						break;
					}
					else 
					if(WpaPsk && AES && Tkip) //WPA AES TKIP
					{
						mAuthString = "WPA-PSK TKIP";
						mAuthMode = 8;
						break;
					}
					else 
					if(WpaPsk && Tkip) //WPA TKIP
					{
						mAuthString = "WPA-PSK TKIP";
						mAuthMode = 7;
						break;
					}
					else   
					if(WpaPsk && AES)//WPA AES
					{
						mAuthString = "WPA-PSK AES";
						mAuthMode = 6;
						break;
					}
					else 
					if(Wpa && Wpa2)//WPA/WPA2-EAP
					{
						mAuthString = "WPA-EAP WPA2-EAP";
						mAuthMode = 5;
						break;
					}
					else 
					if(Wpa2)//WPA2-EAP
					{
						mAuthString = "WPA2-EAP";
						mAuthMode = 4;
						break;
					}
					else 
					if(Wpa) 
					{
						mAuthString = "WPA-EAP";
						mAuthMode = 3;
						break;
					}
					else 
					{
						// Only this branch has no break, so a later scan entry with the same SSID
						// can still set another mode.
						mAuthString = "OPEN";
						mAuthMode = 0;
					}
    			}
    		}
    	}
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{ 
		// The superclass is not called and false is returned, so here the back key finishes the
		// screen only in state 3, after a timeout.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && nBackKeyFlag == 3)  
			finish();
		return false; 
	}
	
	private void SetIRCutADCParam(String sip, String dvsPwd)
	{
		// The HTTP host comes from mDvsIP, set by the search thread, and dvsPwd becomes the
		// password in the query.
		String[] sipAddr = new String[]{mDvsIP, dvsPwd};
		new TaskSetIRCutADCParam().execute(sipAddr);
	}
	
	class TaskSetIRCutADCParam extends AsyncTask<String, Integer, String>
	{
		private String mSIP;
		private String mSdvsPwd;
		private int cmd = 0;

		@Override
		protected String doInBackground(String... sIPs) 
		{
			mSIP = sIPs[0];
			mSdvsPwd = sIPs[1];
			
			String resultDat = "";
			// A GET to the device's CGI path with user admin and the configured password, carrying
			// the fixed saradc values shown in the query.
			String msgUrlString = String.format("http://%s/cgi-bin/hi3510/param.cgi?cmd=setircutattr&-usr=admin&-pwd=%s&-saradc_switch_value=1015&-saradc_b2c_switch_value=950", mSIP, mSdvsPwd);
			
			try
			{
				URI path = new URI(msgUrlString);
				HttpClient hClient = new DefaultHttpClient();
				HttpGet hGet = new HttpGet(path);
				HttpResponse request = hClient.execute(hGet);
				// The body is read only on HTTP 200; any exception is printed and an empty string
				// returned, and onPostExecute does nothing with the result.
				if(request.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					resultDat = EntityUtils.toString(request.getEntity(), "utf-8");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			return resultDat;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 初始化声音播放器
	 */
	private static final float BEEP_VOLUME = 1.0f;
	private static final long VIBRATE_DURATION = 50L;
	private static final long VIBRATE_DURATION_A = 100L;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	private void Initbeep()
	{
		/* 允许使用声音来操作提示 */
		playBeep = true;
		AudioManager audioService = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Sound is skipped in any ringer mode other than normal; vibrate stays enabled.
		if(audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
		{
			playBeep = false;
		}

		initBeepSound();
		vibrate = true;

	}
	
	private void initBeepSound() 
	{
		// Creates the player only once; a load failure releases it and leaves mediaPlayer null,
		// which playBeepSoundAndVibrate checks.
		if (playBeep && mediaPlayer == null)
		{
			// Play on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			// Plays on the music stream, which the screen's volume keys also control through
			// setVolumeControlStream.
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			/* 该路径下必须要有声音提示音文件 */
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.jakeadd_config); /*打开声音提示音文件*/
			try 
			{
				mediaPlayer.setDataSource(file.getFileDescriptor(),
										  file.getStartOffset(), file.getLength()); /*设置播放声音文件*/
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} 
			catch (IOException e) 
			{
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	/*当声音播放结束，重置播放声音文件*/
	private final OnCompletionListener beepListener = new OnCompletionListener()
	{
		public void onCompletion(MediaPlayer mediaPlayer)
		{
			// Rewinding after each playback lets the next timer tick start the sound from the
			// beginning.
			mediaPlayer.seekTo(0);
		}
	};
	
	private void playBeepSoundAndVibrate(int status)
	{
		// Status 0 plays the beep, 2 vibrates for 100 ms, and other values do nothing; this class
		// passes only 0.
		if(status == 0)
		{
			if (playBeep && mediaPlayer != null) 
			{
				mediaPlayer.start();
			}
		}
		else if(status == 2)
		{
			if (vibrate) 
			{
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(VIBRATE_DURATION_A);
			}
		}
	}
}
