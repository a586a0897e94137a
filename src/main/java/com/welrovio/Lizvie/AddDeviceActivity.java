/*
 * Form screen that checks the typed camera details, stores them as a new device row with view
 * account "admin", and finishes with RESULT_OK. The result carries the same fields as extras. The
 * back button finishes without setting a result.
 */
package com.welrovio.Lizvie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Adds a camera by hand: its UID (given in the "dev_uid" extra when it was searched or scanned),
 * a name and the view password. The camera is stored and returned to the caller in the extras
 * the add flows forward.
 */
public class AddDeviceActivity extends Activity {

	private EditText edtUID;
	private EditText edtNickName;
	private EditText edtSecurityCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device);

		edtUID = (EditText) findViewById(R.id.edtUID);
		edtNickName = (EditText) findViewById(R.id.edtNickName);
		edtSecurityCode = (EditText) findViewById(R.id.edtSecurityCode);
		// The default name is computed from the list size when the screen opens. Cameras added
		// meanwhile do not change it.
		edtNickName.setText(getDefaultName(this));

		Bundle bundle = getIntent().getExtras();
		// This only prefills the field; the user may still edit the UID.
		if (bundle != null && bundle.getString("dev_uid") != null) {
			edtUID.setText(bundle.getString("dev_uid"));
		}

		((Button) findViewById(R.id.btnOK)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveDevice();
			}
		});
		((ImageView) findViewById(R.id.btn_backadd)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** "Camera" followed by the number the next stored camera gets, such as "Camera 3". */
	public static String getDefaultName(Context context) {
		return "Camera " + (MainActivity.DeviceList.size() + 1);
	}

	private void saveDevice() {
		String uid = edtUID.getText().toString().trim();
		String nickname = edtNickName.getText().toString().trim();
		String viewPwd = edtSecurityCode.getText().toString().trim();

		// Checks run in this order and only the first failure is shown: empty name, empty UID, UID
		// not exactly 20 characters, empty password, then a UID already in the list, compared
		// ignoring case.
		CharSequence missing = null;
		if (nickname.length() == 0) {
			missing = getText(R.string.tips_camera_name);
		} else if (uid.length() == 0) {
			missing = getText(R.string.tips_dev_uid);
		} else if (uid.length() != 20) {
			missing = getText(R.string.tips_dev_uid_character);
		} else if (viewPwd.length() == 0) {
			missing = getText(R.string.tips_dev_security_code);
		} else if (MainActivity.isExistDevice(uid)) {
			missing = getText(R.string.msg_camera_exist);
		}
		if (missing != null) {
			MainActivity.showAlert(this, getText(R.string.tips_warning), missing, getText(R.string.ok));
			return;
		}

		// insert returns the new row id, or -1 if the row could not be written, and this value is
		// passed on as db_id. Device name and password are stored empty, and notification and
		// channel are stored as 0.
		long dbId = new DatabaseManager(this).addDevice(nickname, uid, "", "", "admin", viewPwd, 0, 0);

		Bundle extras = new Bundle();
		extras.putLong("db_id", dbId);
		extras.putString("dev_nickname", nickname);
		extras.putString("dev_uid", uid);
		extras.putString("dev_name", "");
		extras.putString("dev_pwd", "");
		extras.putString("view_acc", "admin");
		extras.putString("view_pwd", viewPwd);
		extras.putInt("video_quality", 0);
		extras.putInt("camera_channel", 0);
		Intent intent = new Intent();
		intent.putExtras(extras);
		setResult(RESULT_OK, intent);
		finish();
	}
}
