/*
 * Edits a camera's nickname and returns the new name to the caller. onCreate finds the DeviceInfo
 * in MainActivity.DeviceList by the "dev_uuid" and "dev_uid" extras, ignoring case, and fills the
 * text field with the current nickname. The save button calls SetCamNickName, which rejects an
 * empty name with an alert. Otherwise it updates the shared DeviceInfo and the database only when
 * the name differs, then finishes with RESULT_OK and the name under "dev_nickname". The back image
 * finishes without setting a result.
 */
package com.welrovio.Lizvie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

public class jakeadd_modifyname  extends Activity {
    
    
	private EditText mTextViewNameInfo;
	private Button mStartModifyBtn;
	private ImageView mAddBackImgBtn;
	/**
	 * A reference into the shared device list, so a new nickname is visible to every other holder
	 * of the same object; it stays null until a match is found.
	 */
	private DeviceInfo mDevice = null;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jakeadd_modifynicknameview);

		Bundle bundle = this.getIntent().getExtras();
		String strUUID = bundle.getString("dev_uuid");
		String strUID = bundle.getString("dev_uid");
		// A device matching both identifiers is a precondition, because mDevice is dereferenced
		// just below without a check.
		for (DeviceInfo dev : MainActivity.DeviceList) {
			if (strUUID.equalsIgnoreCase(dev.UUID)
					&& strUID.equalsIgnoreCase(dev.UID)) {
				mDevice = dev;
				break;
			}
		}
		
		mTextViewNameInfo = (EditText) findViewById(R.id.editText1name);
		mTextViewNameInfo.setText(mDevice.NickName);

		mStartModifyBtn = (Button) findViewById(R.id.btn_jakeemailname);
		mStartModifyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				SetCamNickName();

			}
		});
		
		mAddBackImgBtn = (ImageView)findViewById(R.id.btn_backdvsmodifname);
		mAddBackImgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				jakeadd_modifyname.this.finish();
			}
		});
		
	}

 
    private void SetCamNickName() {
   	   
   	   String nickname  = mTextViewNameInfo.getText().toString();
   	   
   	   // Empty text shows the warning and leaves the screen open with no result set.
   	   if(nickname.length() == 0) {
   		   MainActivity.showAlert(jakeadd_modifyname.this,
				   jakeadd_modifyname.this.getText(R.string.tips_warning),
				   jakeadd_modifyname.this.getText(R.string.tips_camera_name),
				   jakeadd_modifyname.this.getText(R.string.ok));
				}
   	   	else {   	   
   	   		// Only a changed name is stored, a change of letter case too. The toast and RESULT_OK
   	   		// follow either way.
   	   		if(!nickname.equals(mDevice.NickName)){
   	   		mDevice.NickName= nickname;

   	   		DatabaseManager databaseMan = new DatabaseManager(jakeadd_modifyname.this);
   	   		// Writes every current field of the device by DBID, with the new nickname and two
   	   		// positional fields passed as empty strings.
   	   		databaseMan.updateDeviceInfoByDBID(mDevice.DBID, mDevice.UID, nickname, "", "", mDevice.View_Account, mDevice.View_Password, mDevice.EventNotification, mDevice.ChannelIndex);}
			Toast.makeText(jakeadd_modifyname.this,getText(R.string.tips_edit_camera_ok).toString(),Toast.LENGTH_SHORT).show();	

			Bundle bundle = new Bundle();
			// Both branches leave mDevice.NickName equal to the typed text, so an unchanged name
			// is still returned, with RESULT_OK.
			bundle.putString("dev_nickname", mDevice.NickName);
			Intent mIntent = new Intent();
			mIntent.putExtras(bundle);
			setResult(RESULT_OK, mIntent);	
			finish();
   	   		
   	   	}
   }
    

}
