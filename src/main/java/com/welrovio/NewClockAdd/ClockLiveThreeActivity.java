/*
 * Collects a device nickname and UID as the step before ClockLiveFourActivity. The UID field can
 * be edited only when the launching intent passes the placeholder NOUID; otherwise the UID is
 * filled in and locked. Task_next checks the nickname, the UID length of 20, and
 * MainActivity.DeviceList for an online device with the same UID. If all pass, it starts
 * ClockLiveFourActivity under request code 300913, along with a fixed viewing password. A
 * RESULT_OK from that chain is relayed as this activity's own result.
 */
package com.welrovio.NewClockAdd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrovio.Lizvie.DeviceInfo;
import com.welrovio.Lizvie.MainActivity;
import com.welrovio.Lizvie.R;

public class ClockLiveThreeActivity extends Activity {


	private LinearLayout mClcokLinearBack_03;



	private ImageView mImgBack;
 
	private Button mBtnNextStep ;

	private EditText mTextDvsUID; 

	private EditText medtName; 

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clocklivethreeactivity);
		
		// initView must run first, because the UID field it looks up is used just below.
		initView();

	   Bundle bundle = this.getIntent().getExtras();

       // The intent must carry extras with clock_uid; the comparison below ignores case, so nouid
       // also unlocks the field.
       String mDevUID = bundle.getString("clock_uid");
       
       if (mDevUID.equalsIgnoreCase("NOUID") ) {

      	 // Makes the field editable and gives it focus so the user can type the UID.
      	 mTextDvsUID.setEnabled(true);
      	 mTextDvsUID.setFocusable(true);
      	 mTextDvsUID.clearFocus();
      	 mTextDvsUID.requestFocus();
    
         
       } else {
       	     
           // A UID supplied by the caller is shown but cannot be edited.
           mTextDvsUID.setEnabled(false);
           mTextDvsUID.setText(mDevUID);
           
       	
       }
	}

	private void initView(){
		
			
		mClcokLinearBack_03=(LinearLayout)this.findViewById(R.id.clock_back_linear_03);

		mClcokLinearBack_03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				ClockLiveThreeActivity.this.finish();
				
			}  		
		});

		mImgBack=(ImageView)this.findViewById(R.id.clockbtnbackthree);

		mImgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ClockLiveThreeActivity.this.finish();
				
			}   		
		});

		mBtnNextStep=(Button)this.findViewById(R.id.btnthree);

		mBtnNextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				ClockLiveThreeActivity.this.Task_next();

			}   		
		});
		
		mTextDvsUID=(EditText)this.findViewById(R.id.clock_uidtextview);
		
		medtName=(EditText)this.findViewById(R.id.threeinputdvsname);
		
	}
	
	private  void Task_next(){
		
		// When no view has focus, getCurrentFocus returns null; the catch then turns the keyboard
		// hiding into a no-op instead of stopping validation.
		try{InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);	
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							        InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Exception e){}	
		String dev_nickname, dev_uid, view_pwd;

		dev_nickname = medtName.getText().toString();

		// Only the UID is trimmed; the nickname is sent as typed, including any surrounding
		// spaces.
		dev_uid = mTextDvsUID.getText().toString().trim();

		// The viewing password is a fixed literal rather than user input, and the same literal is
		// sent on as clock_pwd.
		view_pwd = "admin";

		// The first failing check shows an alert and stops: empty nickname, then empty UID, then a
		// length other than 20. For example, a 19-character UID passes the second check and fails
		// the third.
		if (dev_nickname.length() == 0) {
			MainActivity.showAlert(ClockLiveThreeActivity.this, getText(R.string.tips_warning),
					getText(R.string.tips_camera_name), getText(R.string.ok));
		}else if (dev_uid.length() == 0) {
			MainActivity.showAlert(ClockLiveThreeActivity.this, getText(R.string.tips_warning),
					getText(R.string.tips_dev_uid), getText(R.string.ok));

		}else if(dev_uid.length() != 20){
			MainActivity.showAlert(ClockLiveThreeActivity.this, getText(R.string.tips_warning),
					getText(R.string.tips_dev_uid_character), getText(R.string.ok));

		}		
		
		else if (view_pwd.length() != 0) {

			boolean DevExist = false;

			// The loop stops at the first UID match, ignoring case. A matching device that is
			// offline leaves DevExist false, so it can be added again; only an online duplicate
			// blocks.
			for (DeviceInfo camera : MainActivity.DeviceList) {
				if (dev_uid.equalsIgnoreCase(camera.UID)) {
	
					if (camera.Online)
						DevExist = true;
					else
						DevExist = false;
					break;

				}
			}

			if (DevExist) {
				MainActivity
				 .showAlert(
						 ClockLiveThreeActivity.this,
						 getText(R.string.tips_warning),
						 getText(R.string.tips_add_camera_duplicated),
						 getText(R.string.ok));

		}
		else {
	
			 Bundle bundle = new Bundle();
	            
			 bundle.putString("clock_nickname", dev_nickname);
			 bundle.putString("clock_uid", dev_uid);
			 bundle.putString("clock_pwd", "admin");
			 
                Intent it=new Intent();              
                it.putExtras(bundle);             
                it.setClass(this, ClockLiveFourActivity.class);     
            	// Must match case 300913 in onActivityResult, or the chain's success is not
            	// relayed.
            	startActivityForResult(it,300913);

        	 
         }
		} else {
			MainActivity.showAlert(ClockLiveThreeActivity.this,
					getText(R.string.tips_warning),
					getText(R.string.tips_dev_security_code),
					getText(R.string.ok));
		}
		
		}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		
		switch (requestCode) {
		case 300913: 
			
			if (resultCode == RESULT_OK) {

				Intent it=new Intent();             
				// The extras from ClockLiveFourActivity, which relays those of
				// ClockLiveFiveActivity, are passed up unchanged. A non-OK result leaves this
				// screen open so the user can edit the inputs and retry.
				it.putExtras(data.getExtras());
				ClockLiveThreeActivity.this.setResult(RESULT_OK, it);
                finish();
			}
			break;	
			
		}
	}
	

}
