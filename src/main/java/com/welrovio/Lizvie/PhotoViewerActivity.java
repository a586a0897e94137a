/*
 * Shows the .jpg images in the folder named by the launching intent's "path" extra as swipeable
 * pages, opening at the page given by its "index" extra. onCreate reads those extras, has
 * loadFileList fill mPhotoSet, sizes mImageViews to match, then attaches an adapter that decodes
 * each file when its page is created and removes that view when the page is destroyed. Landscape
 * hides the linearLayoutphotoviewadd layout and goes fullscreen, while portrait restores both. Two
 * back controls close the activity.
 */
package com.welrovio.Lizvie;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewerActivity extends Activity {
	private List<SnapshotInfo> mPhotoSet = new ArrayList<SnapshotInfo>(); 
	private int index;
	BitmapFactory.Options bfo;
	private ViewPager viewPager;

	private ImageView mAddBackImgBtn;
	private String mFileName;
	private LinearLayout mLinerlayout;
	private LinearLayout mBackLive01;
	private String mPath;
	private ImageView[] mImageViews;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_viewer_layout);

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		Bundle bundle = getIntent().getExtras();
		index = bundle.getInt("index");
		mPath = bundle.getString("path");
		bfo = new BitmapFactory.Options();
		// A sample size below 1 is treated as 1, so every image is decoded at full resolution.
		bfo.inSampleSize = 0;

		// Must run before the array and adapter below, since both take their size from mPhotoSet.
		loadFileList();
		
		// Holds each page's view by position so destroyItem can remove the exact view
		// instantiateItem added.
		mImageViews = new ImageView[mPhotoSet.size()];
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(getApplicationContext());
				// Decoding happens on the UI thread each time a page is created; an unreadable
				// file yields a null bitmap and a blank page.
				Bitmap bm = BitmapFactory.decodeFile(mPhotoSet.get(position).filePath, bfo);
				imageView.setImageBitmap(bm);
				mImageViews[position] = imageView;
				container.addView(imageView);

				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(mImageViews[position]);
			}

			@Override
			public int getCount() {

				return mPhotoSet.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {

				// instantiateItem returns the ImageView itself as the page key, so identity
				// comparison pairs page and view.
				return arg0 == arg1;
			}

		});
		viewPager.setCurrentItem(index);

		mLinerlayout = (LinearLayout) findViewById(R.id.linearLayoutphotoviewadd);
		mAddBackImgBtn = (ImageView) findViewById(R.id.btn_backshowphotos);
		mAddBackImgBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();

					}
				});

		mBackLive01 = (LinearLayout) findViewById(R.id.clock_back_photoviewer_linear_01);
		mBackLive01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Configuration cfg = this.getResources().getConfiguration();

		// Any other orientation value leaves the window and layout unchanged.
		if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mLinerlayout.setVisibility(View.GONE);
		}

		else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mLinerlayout.setVisibility(View.VISIBLE);
		}

	}
	
	private void loadFileList(){
		File handleMapFolder = new File(mPath);
		if (!handleMapFolder.exists()) {
			// A missing folder is created, so list() returns an empty array and the pager shows no
			// pages.
			handleMapFolder.mkdirs();
		}
		
		String[] FullFileList = handleMapFolder.list();
		if (FullFileList == null) {
			// list() returns null on an I/O error; mPhotoSet then stays empty.
			return;
		}
		
		// only files with a .jpg extension are shown
		for(String currentFileName :FullFileList){
			System.out.println("file:"+mPath+"/"+currentFileName);
			int dotIndex = currentFileName.lastIndexOf(".");
			// The check is case-sensitive on the last extension: "a.tar.jpg" is kept, while
			// "b.JPG", "c.jpeg" and names without a dot are skipped.
			if(dotIndex >= 0 && currentFileName.substring(dotIndex,currentFileName.length()).equals(".jpg")){
				System.out.println("jpg file:"+mPath+"/"+currentFileName);
				SnapshotInfo snapshotItem = new SnapshotInfo();
				snapshotItem.fileName = currentFileName;
				// Pages follow the order of File.list(), which has no guaranteed order.
				snapshotItem.filePath = mPath+"/"+currentFileName;
				mPhotoSet.add(snapshotItem);
			}
			
		}
	}
}
