/*
 * Lets the user choose how the camera's UID is found and hands the UID to the next setup step. The
 * scan button opens the code scanner, and its result is checked against the stored devices. A new
 * UID, or the NOUID marker from the other button, opens ClockLiveThreeActivity with a request
 * code, so that step's answer comes back to onActivityResult.
 */
package com.welrovio.NewClockAdd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrovio.Lizvie.MainActivity;
import com.welrovio.Lizvie.R;
import com.zxing.activity.CaptureActivity;

/**
 * Second step of the Wi-Fi setup flow: the UID comes from scanning the camera's code, or is typed
 * on the next step (NOUID). A scanned UID that is already stored returns back_param NO; the next
 * step's successful result goes up unchanged.
 */
public class ClockLiveTwoActivity extends Activity {

	private static final int REQUEST_SCAN = 1;
	private static final int REQUEST_NEXT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clocklivetwoactivity);

		OnClickListener back = new OnClickListener() {
			public void onClick(View v) {
				ClockLiveTwoActivity.this.finish();
			}
		};
		((LinearLayout) findViewById(R.id.clock_back_linear_02)).setOnClickListener(back);
		((ImageView) findViewById(R.id.clockbtnbacktwo)).setOnClickListener(back);

		((Button) findViewById(R.id.btntwoscan)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(ClockLiveTwoActivity.this, CaptureActivity.class), REQUEST_SCAN);
			}
		});
		((Button) findViewById(R.id.btntwonouid)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Task_next("NOUID");
			}
		});
		((Button) findViewById(R.id.btntwohelp)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ClockLiveTwoActivity.this, ClockLiveNofounduidActivity.class));
			}
		});
	}

	private void Task_next(String uid) {
		Intent intent = new Intent(this, ClockLiveThreeActivity.class);
		intent.putExtra("clock_uid", uid);
		startActivityForResult(intent, REQUEST_NEXT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan or step, or a result without extras, leaves this screen open with no
		// result set.
		if (resultCode != RESULT_OK || data == null || data.getExtras() == null) {
			return;
		}
		if (requestCode == REQUEST_SCAN) {
			String uid = data.getExtras().getString("result");
			if (uid == null) {
				return;
			}
			// The UID is trimmed so that stray whitespace in the scanned code cannot make a stored
			// UID look new.
			uid = uid.trim();
			if (MainActivity.isExistDevice(uid)) {
				Intent intent = new Intent();
				// Finishing with NO tells the caller the camera is already stored, without opening
				// the next step.
				intent.putExtra("back_param", "NO");
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Task_next(uid);
			}
		} else if (requestCode == REQUEST_NEXT) {
			Intent intent = new Intent();
			// Every extra is copied, so the caller sees exactly what ClockLiveThreeActivity
			// returned.
			intent.putExtras(data.getExtras());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
