/*
 * Shows a fixed layout with three controls: a back bar, a back image and a button. Each one just
 * finishes the activity and returns to the screen that started it. No result is set, so a caller
 * waiting on one receives RESULT_CANCELED.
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

public class ClockLiveNofounduidActivity extends Activity {

	private LinearLayout mClcokLinearBack_reset;

	private ImageView mImgBack;
	private Button mBtnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clocklivenofounduidacitvity);
		
		initView();
	}

	/**
	 * Must run after setContentView in onCreate, because every findViewById lookup here depends on
	 * the layout already being set.
	 */
	private void initView() {

		mClcokLinearBack_reset = (LinearLayout) this.findViewById(R.id.clock_back_linear_reset_nofound);

		mClcokLinearBack_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				ClockLiveNofounduidActivity.this.finish();

			}
		});
		mImgBack = (ImageView) this.findViewById(R.id.clockbtnbackrest_nofound);

		mImgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ClockLiveNofounduidActivity.this.finish();
			}
		});
		// Like the other two controls, this button only closes the screen.
		mBtnBack = (Button) this
				.findViewById(R.id.btnresetback_nofound);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ClockLiveNofounduidActivity.this.finish();

			}
		});

	}



}
