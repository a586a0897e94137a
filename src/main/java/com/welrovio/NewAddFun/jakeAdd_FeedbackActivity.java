/*
 * Collects an email and a feedback text and saves them as a PersonTwo record through Bmob's save.
 * The send button checks that both fields are filled; if either is empty it only shows a toast.
 * InsertFeedbackInfo shows a loading HUD until the save callback dismisses it, then shows a
 * dialog. The success dialog's button finishes the screen with RESULT_OK. The failure dialog only
 * closes itself. The back image and the back layout finish the screen without setting a result.
 */
package com.welrovio.NewAddFun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.bmob.v3.listener.SaveListener;

import com.welrovio.Lizvie.R;

import info.qualetro.simplehud.SimpleHUD;

public class jakeAdd_FeedbackActivity extends Activity {

	private Button mbtnFeedback;
	private EditText mEmailInfo;
	private EditText mFeedBackInfo;
	private ImageView mAddBackImgBtn;
	private LinearLayout mBackLive01;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jakeadd_feedbackactivity);
        
        mbtnFeedback = (Button)findViewById(R.id.btnFeedback);
        mEmailInfo = (EditText)findViewById(R.id.editText1EmailInfo);
        mFeedBackInfo = (EditText)findViewById(R.id.editTextinfo);
        
        mbtnFeedback .setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				String FeedInfo1 = mEmailInfo.getText().toString();
				String FeedInfo2 = mFeedBackInfo.getText().toString();
				
				// The check is on length only, so text made only of spaces passes.
				if(FeedInfo1.length()==0||FeedInfo2.length()==0)
				{
					Toast.makeText(jakeAdd_FeedbackActivity.this, 
							getText(R.string.tips_feed_info_null).toString(), 
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Reads the fields again inside InsertFeedbackInfo instead of taking these two
					// strings.
					InsertFeedbackInfo();
				}
			}
		});
        
        mAddBackImgBtn = (ImageView)findViewById(R.id.btn_backfeed);
        mAddBackImgBtn .setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				jakeAdd_FeedbackActivity.this.finish();
			}
		});
        
        mBackLive01 = (LinearLayout)findViewById(R.id.clock_back_feed_linear_01);
        mBackLive01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				jakeAdd_FeedbackActivity.this.finish();
			}
		});
    }
	
	private void InsertFeedbackInfo()
	{
		// The HUD stays up until one of the save callbacks below calls DismissDialog.
		SimpleHUD.StartLoadingMessage(jakeAdd_FeedbackActivity.this,
				getString(R.string.msg_doing), false);
		
		PersonTwo p2 = new PersonTwo();
		// The email goes into the name field and the feedback text into the address field of the
		// record.
		p2.setName(mEmailInfo.getText().toString());
		p2.setAddress(mFeedBackInfo.getText().toString());
		p2.save(this, new SaveListener() {
			
			@Override
			public void onSuccess() {
				// Both callbacks dismiss the HUD before building their dialog, so the two never
				// overlap.
				SimpleHUD.DismissDialog();
				AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(
						jakeAdd_FeedbackActivity.this);
				dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
				dlgBuilder.setTitle(getText(R.string.jake_add_Info1));
				dlgBuilder.setMessage(getText(R.string.jake_add_Info5));
				// The shared listener below ends the screen once the user presses ok.
				dlgBuilder.setPositiveButton("ok", onDialogClickListener).show();
			}
						
			@Override
			public void onFailure(int errorcode, String arg1) {
				SimpleHUD.DismissDialog();
				AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(
						jakeAdd_FeedbackActivity.this);
				dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
				dlgBuilder.setTitle(getText(R.string.tips_warning));
				// The numeric error code from Bmob is formatted into the message resource.
				dlgBuilder.setMessage(getString(R.string.jake_add_Info6, errorcode));
				// the screen stays open, with what was typed, for another try
				dlgBuilder.setPositiveButton("ok", null).show();
			}
		});
	}
	
    /**
     * The result Intent carries no extras, so the caller only learns that feedback was sent.
     */
    private DialogInterface.OnClickListener onDialogClickListener = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which) {
			System.out.println("onDialogClickListener");
			
			Intent intent = new Intent();
			
			jakeAdd_FeedbackActivity.this.setResult(RESULT_OK, intent);
			jakeAdd_FeedbackActivity.this.finish();
			
		}
	};	
}
