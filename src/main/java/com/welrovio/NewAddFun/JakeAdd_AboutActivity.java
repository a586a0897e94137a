/*
 * Shows an about screen whose text view reads a version label followed by the installed package's
 * versionName. Both the back image and the back layout close the screen the same way.
 */
package com.welrovio.NewAddFun;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovio.Lizvie.R;

public class JakeAdd_AboutActivity extends Activity{

	private ImageView mAddBackImgBtn;
	private TextView versionTextView;
	private LinearLayout mBackLive01;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jakeadd_aboutactivity);
        
        versionTextView = (TextView)findViewById(R.id.textView3Version);
        try {
       	 PackageManager pm = getPackageManager();
       	 // Looks up this app's own package with no extra flags. If the lookup fails, the catch
       	 // below shows the label with nothing after it.
       	 PackageInfo pi = pm.getPackageInfo( getPackageName(), 0 );
       	 // The label's text and versionName are joined directly, with no separator added here.
       	 versionTextView.setText(getText(R.string.jake_add_version)+pi.versionName );

        } catch (PackageManager.NameNotFoundException e) {
       	 // Concatenating with "" turns the CharSequence into a String, so the label alone is
       	 // shown.
       	 versionTextView.setText( getText(R.string.jake_add_version)+"");
        }
        
        mAddBackImgBtn = (ImageView)findViewById(R.id.btn_backabout);
        mAddBackImgBtn .setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				JakeAdd_AboutActivity.this.finish();
			}
		});
        
        mBackLive01 = (LinearLayout)findViewById(R.id.clock_back_about_linear_01);
        mBackLive01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				JakeAdd_AboutActivity.this.finish();
			}
		});
    }
}
