/*
 * Displays a fixed layout whose back bar, back image and button each close the activity, handing
 * control back to the screen beneath with no result data. Its structure matches
 * ClockLiveNofounduidActivity; only the layout and view ids differ.
 */
package com.welrovio.NewClockAdd;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrovio.Lizvie.R;

public class ClockLiveResetActivity extends Activity {

	private LinearLayout mClcokLinearBack_reset;

	private ImageView mImgBack;
	private Button mBtnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clockliveresetactivity);
		
		// initView depends on the content view set just above; calling it earlier would make every
		// lookup return null and the listener calls throw.
		initView();
	}

	private void initView() {

		mClcokLinearBack_reset = (LinearLayout) this.findViewById(R.id.clock_back_linear_reset);

		mClcokLinearBack_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				ClockLiveResetActivity.this.finish();

			}
		});
		mImgBack = (ImageView) this.findViewById(R.id.clockbtnbackrest);

		mImgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ClockLiveResetActivity.this.finish();
			}
		});
		// Pressing this button returns to the caller just like back.
		mBtnBack = (Button) this
				.findViewById(R.id.btnresetback);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ClockLiveResetActivity.this.finish();

			}
		});

	}



}
