/*
 * Lets the user switch a camera's e-mail alarm on or off and enter the mailbox it sends alarms
 * from, by sending HTTP requests to the camera's CGI interface on its LAN address. On creation the
 * activity finds the device and camera that match the two ids in the intent, then starts two
 * background reads: one for the alarm switches and one for the stored SMTP account. Each request
 * runs in its own AsyncTask, which returns the response body or "F" and posts it to one shared
 * Handler. The handler's message code decides how the screen is updated. Saving an account leads
 * to a prompt to send a test mail, and a successful test closes the screen after two seconds.
 */
package com.welrovio.Lizvie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.tutk.IOTC.Camera;

import info.qualetro.simplehud.SimpleHUD;

import java.net.URI;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Holds the views, the values last read from the camera and the shared handler. Every request goes
 * to mSLanIP and authenticates with the device's View_Password.
 */
public class Jake_EmailMotiniActivity extends Activity {
	
	private ImageView mAddBackImgBtn;
	private Button mStartSettingBtn;
	private EditText mEmailAddress;
	private EditText mEmailPwd;
	/**
	 * Toggling it enables or disables the inputs. Unless mShowingCameraAlarm is set, it also
	 * writes the new switch state to the camera.
	 */
	private CheckBox mCheckBox;
	/**
	 * Set while the handler changes the check box itself. The change listener then only updates
	 * the views and does not send the state back to the camera.
	 */
	private boolean mShowingCameraAlarm = false;

	/**
	 * LAN address of the device, copied from mDevice in onCreate and used as the host in every
	 * request URL.
	 */
	private String mSLanIP;
	
	// 设置时区时间
	// %s1_设备IP $n2_时间 $n3_时区 $s4_设备登陆密码
	private String WM_SETTIMEZERO_ADD = "http://%s/cgi-bin/hi3510/param.cgi?"
			+ "cmd=setservertime&-time=%s-timerzone=%s&-dstmode=off&"
			+ "-usr=admin&-pwd=%s";
	
	// 重启系统
	// %s1_设备IP %s2_设备登陆密码
	private String WM_RESETSYSTEM_ADD = "http://%s/cgi-bin/hi3510/sysreset.cgi?"
			+ "&-usr=admin&-pwd=%s";
	
	// 获取Smtp属性
	// %s1_设备IP %s2_设备登陆密码
	private String WM_GETSMTPATTR_ADD = "http://%s/cgi-bin/hi3510/param.cgi?"
			+ "cmd=getsmtpattr&-usr=admin&-pwd=%s";
	
	// 设置Smtp属性
	//%s1_设备IP %s2_设备发邮件服务器 %s3_设备发邮件地址 %s4_设备接受邮件地址 %s5_邮件主题 %s6_邮件内容 
	//%s7_发邮件帐号 %s8_发邮件密码 %s9_发邮件端口 %s10_SSL状态 %s11_设备登陆密码
	private String WM_SETSMTPATTR_ADD = "http://%s/cgi-bin/hi3510/param.cgi?"
			+"cmd=setsmtpattr&-ma_server=%s&-ma_from=%s&-ma_to=%s&-ma_subject=%s"
			+"&-ma_text=%s&-ma_logintype=1&-ma_username=%s&-ma_password=%s"
			+"&-ma_port=%s&-ma_ssl=%s&-usr=admin&-pwd=%s";
			
	// 测试发送邮件
	// %s1_设备IP %s2_设备登陆密码
	private String WM_TESTSMTP_ADD = "http://%s/cgi-bin/hi3510/param.cgi?"
			+ "cmd=testsmtp&-usr=admin&-pwd=%s";
	
	// %s1_设备IP %s2_设备登陆密码
	private String WM_GETALAMPARAM_ADD = "http://%s/cgi-bin/hi3510/param.cgi?"
			+ "cmd=getmdalarm&-aname=email"
			+ "&cmd=getmdalarm&-aname=emailsnap"
			+ "&-usr=admin&-pwd=%s";
	
	// %s1_设备IP %s2_是否开启报警 %s3_是否开启报警 %s4_设备登陆密码
	private String WM_SETALAMPARAM_ADD = "http://%s/cgi-bin/hi3510/param.cgi?"
			+ "cmd=setmdalarm&-aname=email&-switch=%s"
			+ "&cmd=setmdalarm&-aname=emailsnap&-switch=%s"
			+ "&-usr=admin&-pwd=%s";

	/**
	 * Account name and password as last read from the camera. StartSettingBtnClick compares the
	 * input with them so unchanged values are not saved again. Both stay empty if the read returns
	 * "F".
	 */
	private String mEmailUserString = "";
	private String mEmailPassString = "";

	/**
	 * Both camera fields point to the same MyCamera entry whose UUID and UID match the intent
	 * extras. mDevice is the matching DeviceInfo.
	 */
	private MyCamera mTempCamera = null;
	private Camera mCamera = null;
	private DeviceInfo mDevice = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jake_emailmontiactivity);
		// 获得传递过来的值
		Bundle bundle = this.getIntent().getExtras();
		// Both ids are compared case-insensitively against the shared lists below, and the first
		// match in each list is taken.
		String DevUUID = bundle.getString("dev_uuid");
		String DevUID = bundle.getString("dev_uid");
		// 获取设备DeviceInfo
		for (DeviceInfo device : MainActivity.DeviceList) {
			if (DevUUID.equalsIgnoreCase(device.UUID)
					&& DevUID.equalsIgnoreCase(device.UID)) {
				this.mDevice = device;
				break;
			}
		}
		for (MyCamera camera : MainActivity.CameraList) {
			if (DevUUID.equalsIgnoreCase(camera.getUUID())
					&& DevUID.equalsIgnoreCase(camera.getUID())) {
				this.mTempCamera = camera;
				this.mCamera = camera;
				break;
			}
		}
		// mDevice must have been found by the loop above, because its LAN address and password are
		// read here and in every request.
		mSLanIP = mDevice.mAddDvsLanIPStr;
		mStartSettingBtn = (Button) findViewById(R.id.btn_jakeemail);
		mEmailAddress = (EditText) findViewById(R.id.editText1_jakeemail);
		mEmailPwd = (EditText) findViewById(R.id.editText2_jakeemail);
		mCheckBox = (CheckBox) findViewById(R.id.checkBox1_jakeemail);
		mStartSettingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StartSettingBtnClick();
			}
		});
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mStartSettingBtn.setEnabled(true);
					mEmailAddress.setEnabled(true);
					mEmailPwd.setEnabled(true);

					// When mShowingCameraAlarm is true, the change came from the handler mirroring
					// the camera, so no request is sent.
					if (!mShowingCameraAlarm)
						setAlamAttr(mSLanIP, mDevice.View_Password, "on");
				} else {
					mStartSettingBtn.setEnabled(false);
					mEmailAddress.setEnabled(false);
					mEmailPwd.setEnabled(false);

					if (!mShowingCameraAlarm)
						setAlamAttr(mSLanIP, mDevice.View_Password, "off");
				}
			}
		});

		// 顶部返回
		mAddBackImgBtn = (ImageView) findViewById(R.id.btn_backemail);
		mAddBackImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Both reads start here. Their results reach the handler as code 2 for the alarm switches
		// and code 0 for the account.
		this.getEmailAlertInfo();
		SimpleHUD.showLoadingMessage_jakeadd(Jake_EmailMotiniActivity.this,
				getString(R.string.msg_doing), false);
	}

	// 获得Email信息
	public void getEmailAlertInfo() {
		// 获取报警参数
		getAlamAttr(mSLanIP, mDevice.View_Password);
		// 获取邮件信息
		GetSmtpattr(mSLanIP, mDevice.View_Password);
	}

	/**
	 * Checks the input in three steps before anything is sent. Both fields must be non-empty, at
	 * least one must differ from the values read from the camera, and the address must pass
	 * ChechkEmailFormat. Each failing step shows its own toast and stops.
	 */
	private void StartSettingBtnClick() {
		String EmailAddressSTR = mEmailAddress.getText().toString();
		String EmailPasswordSTR = mEmailPwd.getText().toString();
		if (EmailAddressSTR.equals("") || EmailPasswordSTR.equals("")) {
			Toast.makeText(this,
					getString(R.string.add_jake_smartconfig10_add),
					Toast.LENGTH_SHORT).show();
		} else {
			// 帐号和密码未修改
			if (EmailAddressSTR.equals(mEmailUserString)
					&& EmailPasswordSTR.equals(mEmailPassString)) {
				Toast.makeText(this,
						getString(R.string.add_jake_smartconfig11_add),
						Toast.LENGTH_SHORT).show();
			} else {
				if (ChechkEmailFormat(EmailAddressSTR)) {
					// 设置Smtp属性
					setSmtpInfoAttr(mSLanIP, mDevice.View_Password,
							EmailAddressSTR, EmailPasswordSTR);
				} else {
					Toast.makeText(this,
							getString(R.string.add_jake_smartconfig12_add),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	
	private boolean ChechkEmailFormat(String email)
	{
	   boolean tag = true;
	   final String pattern1 = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
	   final Pattern pattern = Pattern.compile(pattern1);
	   final Matcher mat = pattern.matcher(email);
	   if (!mat.matches())
	   {
	    tag = false;
	   }
	   return tag;
	}
		

	/**
	 * Runs on the main thread and receives each request's result in msg.obj, which is either the
	 * response body or "F". msg.what tells which request finished: 0 read account, 1 test mail, 2
	 * read alarm switches, 3 write alarm switches, 4 write account.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String devInfo = (String) msg.obj;
			switch (msg.what) {
			case 0:
				if (!devInfo.equals("F")) {
					// 获得邮件返回信息, 取出带引号的 ma_username 和 ma_password 的值
					String userEmailString, passEmailString;
					int pNumber;
					pNumber = devInfo.indexOf("ma_username=") + 13;
					int pNumberitem = devInfo.substring(pNumber)
							.indexOf(";");
					userEmailString = devInfo.substring(pNumber, pNumber
							+ pNumberitem - 1);
					// Same extraction for the password; the ';' is searched from the start of the
					// password value.
					pNumber = devInfo.indexOf("ma_password=") + 13;
					pNumberitem = devInfo.substring(pNumber)
							.indexOf(";");
					passEmailString = devInfo.substring(pNumber, pNumber
							+ pNumberitem - 1);
					mEmailAddress.setText(userEmailString);
					mEmailPwd.setText(passEmailString);

					// Kept so that StartSettingBtnClick can tell whether the user changed
					// anything.
					mEmailUserString = userEmailString;
					mEmailPassString = passEmailString;
				}

				break;
			case 1:
				// The test result is judged only by this marker in the body. Any other text,
				// including "F", counts as failure.
				if (devInfo.contains("[Succeed]")) {
					// 延迟两秒关闭此界面
					handler_jakeadd.postDelayed(runnable, 2000);
					SimpleHUD.showSuccessMessage(Jake_EmailMotiniActivity.this,
							getString(R.string.jake_add_Info1));
				} else {
					SimpleHUD.DismissDialog();
					Toast.makeText(Jake_EmailMotiniActivity.this,
							getString(R.string.add_jake_emailset8_add),
							Toast.LENGTH_SHORT).show();
				}
				break;

			case 2:
				if (!devInfo.equals("F")) {
					// shows the camera's state without sending it back
					mShowingCameraAlarm = true;
					// The box ends unchecked only when both the email and the emailsnap switch are
					// off; if either is on, it is checked.
					if (devInfo.contains("md_email_switch=\"off\"")
							&& devInfo.contains("md_emailsnap_switch=\"off\"")) {
						mStartSettingBtn.setEnabled(false);
						mEmailAddress.setEnabled(false);
						mEmailPwd.setEnabled(false);

						mCheckBox.setChecked(false);
					} else {
						mStartSettingBtn.setEnabled(true);
						mEmailAddress.setEnabled(true);
						mEmailPwd.setEnabled(true);

						mCheckBox.setChecked(true);
					}
					mShowingCameraAlarm = false;
				}
				break;
			case 3:
				// Only a failed write is handled here; on success the box already shows the state
				// that was sent. Flipping it back under the flag restores the previous state
				// without sending another request.
				if (devInfo.equals("F")) {
					// the camera did not store the switch: the box goes back
					mShowingCameraAlarm = true;
					mCheckBox.setChecked(!mCheckBox.isChecked());
					mShowingCameraAlarm = false;
					Toast.makeText(Jake_EmailMotiniActivity.this,
							getString(R.string.add_jake_emailset8_add),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				// A saved account leads to a choice. The user can send a test mail, whose result
				// comes back as code 1, or leave the screen.
				if (!devInfo.equals("F")) {
					AlertDialog alertDialog = new AlertDialog.Builder(
							Jake_EmailMotiniActivity.this)
							.setTitle(getString(R.string.add_jake_emailset7_add))
							.setMessage(
									getString(R.string.add_jake_emailset5_add))
							.setPositiveButton(
									getString(R.string.add_jake_emailset6_add),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											SimpleHUD.StartLoadingMessage(
													Jake_EmailMotiniActivity.this,
													getString(R.string.msg_doing),
													false);
											testSendEmail(mSLanIP,
													mDevice.View_Password);
										}
									})
							.setNegativeButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											finish();
										}
									}).create();
					alertDialog.show();
				} else {
					Toast.makeText(Jake_EmailMotiniActivity.this,
							getString(R.string.add_jake_emailset8_add),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	/**
	 * Used by case 1 to post runnable with a two-second delay, so the success message stays
	 * visible before the activity finishes.
	 */
	Handler handler_jakeadd = new Handler();
	Runnable runnable = new Runnable() {
		public void run() {
			try {
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Each helper packs its arguments in the order the matching task reads them from params. It
	 * starts a new task each time, since an AsyncTask instance can be executed only once.
	 */
	private void GetSmtpattr(String sip, String dvsPwd) {
		String[] param = { sip, dvsPwd };
		new TaskGetSmtpattr().execute(param);
	}

	private void testSendEmail(String sip, String dvsPwd) {
		String[] param = { sip, dvsPwd };
		new TasktestSendEmail().execute(param);
	}

	private void getAlamAttr(String sip, String dvsPwd) {
		String[] param = { sip, dvsPwd };
		new TaskgetAlamAttr().execute(param);
	}

	/**
	 * The status fills both alarm switch slots of the URL, so email and emailsnap are always
	 * switched together.
	 */
	private void setAlamAttr(String sip, String dvsPwd, String status) {
		String[] param = { sip, dvsPwd, status };
		new TasksetAlamAttr().execute(param);
	}

	private void setSmtpInfoAttr(String sip, String dvsPwd, String emailUser,
			String emailPwd) {
		String[] param = { sip, dvsPwd, emailUser, emailPwd };
		new TasksetSmtpInfoAttr().execute(param);
	}

	// 获得邮件服务端信息
	class TaskGetSmtpattr extends AsyncTask<String, Integer, String> {
		private String mSIP;
		private String mSdvsPwd;

		@Override
		protected String doInBackground(String... params) {
			// The result stays "F" when the status is not 200, or when building the URI or running
			// the request throws. Otherwise it is the body decoded as UTF-8.
			String resultDat = "F";
			mSIP = params[0];
			mSdvsPwd = params[1];
			String msgUrlString = String.format(WM_GETSMTPATTR_ADD, mSIP,
					mSdvsPwd);
			try {
				URI path = new URI(msgUrlString);
				HttpClient hClient = new DefaultHttpClient();
				HttpGet hGet = new HttpGet(path);
				HttpResponse request = hClient.execute(hGet);
				if (request.getStatusLine().getStatusCode() == 200) {
					resultDat = EntityUtils.toString(request.getEntity(),
							"utf-8");
				} else {
					resultDat = "F";
				}
				hClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultDat;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread. The message is queued to mHandler and handled
			// after this callback returns.
			Message msg = mHandler.obtainMessage();
			msg.what = 0;
			msg.obj = result;
			msg.sendToTarget();
		}
	}

	// 获取报警属性
	class TaskgetAlamAttr extends AsyncTask<String, Integer, String> {
		private String mSIP;
		private String mSdvsPwd;

		@Override
		protected String doInBackground(String... params) {
			// Same request pattern as TaskGetSmtpattr, using the alarm query. Case 2 scans its
			// body for the two switch values.
			String resultDat = "F";
			mSIP = params[0];
			mSdvsPwd = params[1];
			String msgUrlString = String.format(WM_GETALAMPARAM_ADD, mSIP,
					mSdvsPwd);
			try {
				URI path = new URI(msgUrlString);
				HttpClient hClient = new DefaultHttpClient();
				HttpGet hGet = new HttpGet(path);
				HttpResponse request = hClient.execute(hGet);
				if (request.getStatusLine().getStatusCode() == 200) {
					resultDat = EntityUtils.toString(request.getEntity(),
							"utf-8");
				} else {
					resultDat = "F";
				}
				hClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultDat;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message msg = mHandler.obtainMessage();
			msg.what = 2;
			msg.obj = result;
			msg.sendToTarget();
		}
	}

	// 设置报警属性
	class TasksetAlamAttr extends AsyncTask<String, Integer, String> {

		private String mSIP;
		private String mSdvsPwd;
		private String mStatus;

		@Override
		protected String doInBackground(String... params) {
			String resultDat = "F";
			mSIP = params[0];
			mSdvsPwd = params[1];
			mStatus = params[2];
			// The single status value fills both switch parameters.
			String msgUrlString = String.format(WM_SETALAMPARAM_ADD, mSIP,
					mStatus, mStatus, mSdvsPwd);
			try {
				URI path = new URI(msgUrlString);
				HttpClient hClient = new DefaultHttpClient();
				HttpGet hGet = new HttpGet(path);
				HttpResponse request = hClient.execute(hGet);
				if (request.getStatusLine().getStatusCode() == 200) {
					resultDat = EntityUtils.toString(request.getEntity(),
							"utf-8");
				} else {
					resultDat = "F";
				}
				hClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultDat;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message msg = mHandler.obtainMessage();
			msg.what = 3;
			msg.obj = result;
			msg.sendToTarget();
		}
	}

	// 测试发送邮件
	class TasktestSendEmail extends AsyncTask<String, Integer, String> {

		private String mSIP;
		private String mSdvsPwd;

		@Override
		protected String doInBackground(String... params) {
			String resultDat = "F";
			mSIP = params[0];
			mSdvsPwd = params[1];

			// Asks the camera to send a test mail with the stored account. Code 1 reports the
			// outcome.
			String msgUrlString = String.format(WM_TESTSMTP_ADD, mSIP,
					mSdvsPwd);
			try {
				URI path = new URI(msgUrlString);
				HttpClient hClient = new DefaultHttpClient();
				HttpGet hGet = new HttpGet(path);
				HttpResponse request = hClient.execute(hGet);
				if (request.getStatusLine().getStatusCode() == 200) {
					resultDat = EntityUtils.toString(request.getEntity(),
							"utf-8");
				} else {
					resultDat = "F";
				}
				hClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultDat;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			msg.obj = result;
			msg.sendToTarget();
		}
	}

	// 设置邮件服务端信息
	class TasksetSmtpInfoAttr extends AsyncTask<String, Integer, String> {

		private String mSIP;
		private String mSdvsPwd;

		private String emailUser;
		private String emailPwd;

		/**
		 * Subject and body are read from string resources when the task is created. ma_server,
		 * ma_port and ma_ssl are only initial values, because doInBackground replaces all three
		 * before use.
		 */
		private String ma_subject = getText(R.string.add_jake_emailparam1_add).toString();
		private String ma_text = getText(R.string.add_jake_emailparam2_add).toString();
		private String ma_server = "smtp.163.com";
		private String ma_port = "25";
		private String ma_ssl = "0";

		@Override
		protected String doInBackground(String... params) {
			String resultDat = "F";
			mSIP = params[0];
			mSdvsPwd = params[1];

			emailUser = params[2];
			emailPwd = params[3];

			// 由邮箱域名得到发邮件服务器 smtp.<域名>
			String ma_emailUserName;
			int pmcNumber = emailUser.indexOf("@") + 1;
			ma_emailUserName = emailUser.substring(pmcNumber);
			ma_server = String.format("smtp.%s", ma_emailUserName);
			// 验证是否hotmail
			// 在设备那边设置hotmail的时候，要写smtp.live.com和587
			if (ma_server.equals("smtp.hotmail.com"))
				ma_server = "smtp.live.com";

			// Both lookups take the final server name, so the rewrite above decides the port and
			// security mode. A server not in the tables gets port 25 and mode 0.
			ma_port = GetSmtpPortBySendEmail(ma_server);
			ma_ssl = GetSmtpSSLBySendEmail(ma_server);

			try {
				// The encoded address fills the sender, recipient and login slots, so alarms are
				// sent from and to the same mailbox.
				String user = URLEncoder.encode(emailUser, "UTF-8");
				String msgUrlString = String.format(WM_SETSMTPATTR_ADD, mSIP,
						ma_server, user, user, ma_subject, ma_text,
						user, URLEncoder.encode(emailPwd, "UTF-8"), ma_port, ma_ssl, mSdvsPwd);
				URI path = new URI(msgUrlString);
				HttpClient hClient = new DefaultHttpClient();
				HttpGet hGet = new HttpGet(path);
				HttpResponse request = hClient.execute(hGet);
				if (request.getStatusLine().getStatusCode() == 200) {
					resultDat = EntityUtils.toString(request.getEntity(),
							"utf-8");
				} else {
					resultDat = "F";
				}
				hClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultDat;
		}

		// 按发邮件服务器取端口, 其他服务器用 25
		private String GetSmtpPortBySendEmail(String sendemail) {
			// Matches are exact and case-sensitive, and the final else branch means the result is
			// never null.
			String smtpPort = null;
			if (sendemail.equals("smtp.yahoo.com"))
				smtpPort = "465";
			else if (sendemail.equals("smtp.163.com"))
				smtpPort = "25";
			else if (sendemail.equals("smtp.126.com"))
				smtpPort = "25";
			else if (sendemail.equals("smtp.sina.com"))
				smtpPort = "25";
			else if (sendemail.equals("smtp.sohu.com"))
				smtpPort = "25";
			else if (sendemail.equals("smtp.tom.com"))
				smtpPort = "25";
			else if (sendemail.equals("smtp.hotmail.com")
					|| sendemail.equals("smtp.live.com"))
				smtpPort = "587";
			else if (sendemail.equals("smtp.21cn.com"))
				smtpPort = "25";
			else if (sendemail.equals("smtp.yeah.net"))
				smtpPort = "25";
			else if (sendemail.equals("smtp.aol.com"))
				smtpPort = "25";
			else if (sendemail.equals("smtp.gmail.com"))
				smtpPort = "587";
			else if (sendemail.equals("smtp.qq.com"))
				smtpPort = "465";
			else
				smtpPort = "25";
			return smtpPort;
		}

		// 按发邮件服务器取加密方式: 0 无, 1 SSL, 3 TLS
		private String GetSmtpSSLBySendEmail(String sendemail) {
			// As in the port lookup, matching is exact and case-sensitive, and unknown servers
			// fall back to "0".
			String smtpSSL = null;
			if (sendemail.equals("smtp.yahoo.com"))
				smtpSSL = "1";
			else if (sendemail.equals("smtp.163.com"))
				smtpSSL = "0";
			else if (sendemail.equals("smtp.126.com"))
				smtpSSL = "0";
			else if (sendemail.equals("smtp.sina.com"))
				smtpSSL = "0";
			else if (sendemail.equals("smtp.sohu.com"))
				smtpSSL = "0";
			else if (sendemail.equals("smtp.tom.com"))
				smtpSSL = "0";
			else if (sendemail.equals("smtp.hotmail.com")
					|| sendemail.equals("smtp.live.com"))
				smtpSSL = "3";
			else if (sendemail.equals("smtp.21cn.com"))
				smtpSSL = "0";
			else if (sendemail.equals("smtp.yeah.net"))
				smtpSSL = "0";
			else if (sendemail.equals("smtp.aol.com"))
				smtpSSL = "3";
			else if (sendemail.equals("smtp.gmail.com"))
				smtpSSL = "1";
			else if (sendemail.equals("smtp.qq.com"))
				smtpSSL = "1";
			else
				smtpSSL = "0";

			return smtpSSL;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Message msg = mHandler.obtainMessage();
			// With code 4, the handler offers a test mail only when the write returned a body.
			msg.what = 4;
			msg.obj = result;
			msg.sendToTarget();
		}
	}
}
