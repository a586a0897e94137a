/*
 * Shows the photos and videos stored in one device's local folder as two thumbnail grids, and
 * switches between them by a photo/video mode. onCreate reads the device UID and folder path from
 * the intent extras and looks up the matching camera and device entries. It then starts a
 * background thread that scans the folder, decodes thumbnails and appends them to two shared
 * lists. That thread posts messages to a UI-thread handler, which refreshes the visible grid as
 * entries arrive and hides the progress bar when the scan ends. lockObject guards both lists
 * between the scanning thread and the adapters.
 */
package com.welrovio.Lizvie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welrovio.NewClockAdd.ClockLiveSegmentview;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocalRecordActivity extends Activity {
	
	private ImageView mAddBackImgBtn;
	private GridView imageGrid;
	private GridView videoGrid;
	private ProgressBar lly_progress;
	private ImageAdapter imageAdapter;
	private ImageAdapter videoAdapter;
	/**
	 * Filled only by the listing thread under lockObject, and read by the adapters and the click
	 * listener on the UI thread.
	 */
	private List<SnapshotInfo> mPhotoSet = new ArrayList<SnapshotInfo>();
	private List<SnapshotInfo> mVideoSet = new ArrayList<SnapshotInfo>();

	private ClockLiveSegmentview mSegmentBtn;
	private LinearLayout mBackLive01;
	private final int SelectType_Photo = 0x01;
	private final int SelectType_Video = 0x02;
	/**
	 * Both adapters and the click listener read this mode, so after a change SetSearchTypeView
	 * must run to swap the grids and refresh their counts.
	 */
	private int mCurrentSelected = SelectType_Photo;
	private String mPath;
	private MyCamera mCamera;
	private DeviceInfo mDevice;
	private String mDevUID;
	private static final int MSG_BindData = 0x01;
	private static final int MSG_Refresh = 0x02;
	private Object lockObject = new Object();
	
	/**
	 * Created on the UI thread along with the activity, so messages sent from ListFileThread are
	 * handled there, where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent only after listFile returns, so the progress bar stays until the whole folder
			// is scanned.
			case MSG_BindData: {
				lly_progress.setVisibility(View.GONE);
				break;
			}
			case MSG_Refresh: {
				// Notifying under the lock keeps the listing thread from adding while the grid
				// re-reads its count.
				synchronized (lockObject) {
					if (mCurrentSelected == SelectType_Photo)
						imageAdapter.notifyDataSetChanged();
					else
						videoAdapter.notifyDataSetChanged();
				}
				break;
			}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_record);
		Bundle bundle = this.getIntent().getExtras();
		// A missing extras bundle throws here, and a missing UID throws in the lookups below when
		// those lists are non-empty.
		mDevUID = bundle.getString("dev_uid");
		mPath = bundle.getString("path");
		System.out.println("path:" + mPath);

		// The first case-insensitive UID match wins; with no match mCamera and mDevice stay null,
		// and OpenSegment's event-list branch needs mDevice.
		for (MyCamera camera : MainActivity.CameraList) {
			if (mDevUID.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				break;
			}
		}
		for (DeviceInfo dev : MainActivity.DeviceList) {
			if (mDevUID.equalsIgnoreCase(dev.UID)) {
				mDevice = dev;
				break;
			}
		}
		mSegmentBtn = (ClockLiveSegmentview) findViewById(R.id.localrecordsegment);
		mSegmentBtn = new ClockLiveSegmentview(LocalRecordActivity.this);
		imageGrid = (GridView) findViewById(R.id.PhoneImageGrid);
		videoGrid = (GridView) findViewById(R.id.videoGrid);
		lly_progress = (ProgressBar) findViewById(R.id.lly_progress);
		// Each grid gets its own ImageAdapter, but both adapters show whichever list
		// mCurrentSelected names.
		imageAdapter = new ImageAdapter(getApplicationContext());
		imageGrid.setAdapter(imageAdapter);
		imageGrid
				.setOnItemClickListener(gridOnItemClickListener);
		videoAdapter = new ImageAdapter(getApplicationContext());
		videoGrid.setAdapter(videoAdapter);
		videoGrid
				.setOnItemClickListener(gridOnItemClickListener);

		// Without a valid SD card no scan runs, so both lists stay empty and MSG_BindData, the
		// only thing that hides lly_progress, is never sent.
		if (Util.isSDCardValid()) {
			ListFileThread t = new ListFileThread();
			t.start();
		} else {
			Toast.makeText(LocalRecordActivity.this,
					getText(R.string.tips_no_sdcard), Toast.LENGTH_SHORT)
					.show();
		}
		mAddBackImgBtn = (ImageView) findViewById(R.id.btn_backlocalsd);
		mAddBackImgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		mBackLive01 = (LinearLayout) findViewById(R.id.clock_back_localrecord_linear_01);
		mBackLive01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		// Applies the starting photo mode: the photo grid is shown and the video grid hidden.
		SetSearchTypeView();
	}
	
	private AdapterView.OnItemClickListener gridOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// position indexes the list of the current mode, which is the list behind the visible
			// grid.
			if (mCurrentSelected == SelectType_Photo) {
				Intent intent = new Intent(getApplicationContext(),
						PhotoViewerActivity.class);
				// PhotoViewerActivity receives the file path, its index in the photo list and the
				// folder path.
				intent.putExtra("filename", mPhotoSet.get(position).filePath);
				intent.putExtra("index", position);
				intent.putExtra("path",mPath);
				startActivity(intent);
			} else {

				String videoPathString = mVideoSet.get(position).filePath;
				// The plain file path is parsed as a URI and typed video/mp4, even for .avi files,
				// and an installed player opens it.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(videoPathString), "video/mp4");
				intent.putExtra("filename", videoPathString);
				startActivity(intent);
			}
		}

	};
	
	private class ListFileThread extends Thread {
		@Override
		public void run() {
			listFile();
			// listFile posts its own refreshes, so this message only hides the progress bar.
			handler.sendEmptyMessage(MSG_BindData);
		}
	}
	/**
	 * Scans mPath once and creates the folder if it is absent. Names ending in .avi or .mp4 become
	 * video entries when larger than 100000 bytes, and every other name becomes a photo entry.
	 * After each third file (n = 0, 3, 6, ...) it posts a refresh and sleeps 200 ms, so the grid
	 * fills gradually: seven files give refreshes after the 1st, 4th and 7th file, plus the final
	 * one.
	 */
	private void listFile() {
		File folder = new File(mPath);
		if (folder.exists() == false) {
			folder.mkdirs();
		}
		String[] allFiles = folder.list();
		if (allFiles == null) {
			// a folder that could not be made or read lists as empty
			allFiles = new String[0];
		}
		int n = 0;
		for (String file : allFiles) {
			// 取文件路径
			System.out.println("file:"+mPath + "/" + file);
			// Each file is added under the lock, so the adapters never see a list in the middle of
			// an add.
			synchronized (lockObject) {

				if (file.endsWith(".avi")
					|| file.endsWith(".mp4")) {
					System.out.println("mp4 file:"+mPath + "/" + file);
					SnapshotInfo info = new SnapshotInfo();
					info.fileName = file;
					info.filePath = mPath + "/" + file;
					File dF = new File(info.filePath);
					// available() on a freshly opened stream serves as the size; a file that can't
					// be opened keeps 0 and is dropped by the size check.
					int fileSize = 0;
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(dF);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					try {
						if (fis != null) {
							fileSize = fis.available();
							fis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Videos of 100000 bytes or less get no entry at all.
					if (fileSize > 100000) {
						// When the device's <uid>.jpg exists under Lizvie on external storage,
						// that one picture becomes the thumbnail of every video; otherwise a frame
						// is taken from the video itself.
						String Path = Environment
								.getExternalStorageDirectory().getAbsolutePath()
								+ "/Lizvie/"
								+ mDevUID
								+ "/"
								+ mDevUID
								+ ".jpg";
						BitmapFactory.Options bfo = new BitmapFactory.Options();
						bfo.inSampleSize = 0;
						File f = new File(Path);
						Bitmap bitmap = null;
						if (f.exists()) {
							bitmap = BitmapFactory.decodeFile(Path, bfo);
						} else {
							bitmap = ThumbnailUtils.createVideoThumbnail(
									info.filePath,
									Thumbnails.MICRO_KIND);
						}

						// Scaled and cropped to 60x40 pixels for the grid cell.
						info.snapshot = ThumbnailUtils.extractThumbnail(bitmap,
								60, 40);
						mVideoSet.add(info);
					}

				} else {
					System.out.println("jpg file:"+mPath + "/" + file);
					SnapshotInfo info = new SnapshotInfo();
					info.fileName = file;
					info.filePath = mPath + "/" + file;
					BitmapFactory.Options bfo = new BitmapFactory.Options();
					// Photos decode at a quarter of each side, a sixteenth of the pixels: 1280x720
					// becomes 320x180.
					bfo.inSampleSize = 4;
					info.snapshot = BitmapFactory.decodeFile(info.filePath, bfo);

					mPhotoSet.add(info);
				}
			}
			if ((n % 3) == 0) {
				try {
					handler.sendEmptyMessage(MSG_Refresh);
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			n++;
		}
		// This final refresh shows the entries added after the last every-third refresh.
		handler.sendEmptyMessage(MSG_Refresh);
	}
	/**
	 * Switches the activity behind context to photo mode for nType 0 or video mode for 1. Any
	 * other value selects photo mode and also opens EventListActivity. context must be a
	 * LocalRecordActivity, or the cast throws ClassCastException.
	 */
	public static void OpenSegment(Context context,int nType)
	{
		if(nType == 0)
		{
			((LocalRecordActivity) context).mCurrentSelected = ((LocalRecordActivity) context).SelectType_Photo;
			((LocalRecordActivity) context).SetSearchTypeView();		
		}
		else if (nType == 1) 
		{
			((LocalRecordActivity) context).mCurrentSelected = ((LocalRecordActivity) context).SelectType_Video;
			((LocalRecordActivity) context).SetSearchTypeView();	
		}		
		else
		{
			((LocalRecordActivity) context).mCurrentSelected = ((LocalRecordActivity) context).SelectType_Photo;
			((LocalRecordActivity) context).SetSearchTypeView();
			// This branch reads mDevice, so it needs a device whose UID matched in onCreate; the
			// extras carry its ids, viewer credentials, nickname and channel.
			Bundle listevent = new Bundle();
			Intent listevent_intent = new Intent();
			listevent.putLong("db_id", ((LocalRecordActivity) context).mDevice.DBID);
			listevent.putString("dev_uuid", ((LocalRecordActivity) context).mDevice.UUID);
			listevent.putString("dev_uid", ((LocalRecordActivity) context).mDevice.UID);
			listevent.putString("view_acc", ((LocalRecordActivity) context).mDevice.View_Account);
			listevent.putString("view_pwd", ((LocalRecordActivity) context).mDevice.View_Password);
			listevent.putString("dev_nickname", ((LocalRecordActivity) context).mDevice.NickName);
			listevent.putInt("camera_channel",((LocalRecordActivity) context).mDevice.ChannelIndex);
			listevent_intent.putExtras(listevent);
			listevent_intent.setClass(((LocalRecordActivity) context),
					EventListActivity.class);
			((LocalRecordActivity) context)
					.startActivity(listevent_intent);
		}
	}
	/**
	 * Toggles which grid is visible and notifies its adapter, so it shows what was listed meanwhile.
	 */
	private void SetSearchTypeView() {
		

		switch (mCurrentSelected) {
		case SelectType_Photo: {
			imageGrid.setVisibility(View.VISIBLE);
			videoGrid.setVisibility(View.GONE);
			synchronized (lockObject) {
				imageAdapter.notifyDataSetChanged();
			}
			break;
		}
		case SelectType_Video: {
			imageGrid.setVisibility(View.GONE);
			videoGrid.setVisibility(View.VISIBLE);
			synchronized (lockObject) {
				videoAdapter.notifyDataSetChanged();
			}
			break;
		}
		}
	}

	@Override
    protected void onResume() {
        super.onResume();
    }

	/**
	 * Back runs quit first, which sets RESULT_OK, and the key then still goes to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			quit();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hands an empty intent with RESULT_OK back to the caller.
	 */
	private void quit() {
		System.gc();
		Intent intent = new Intent();
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	/**
	 * One class serves both grids: its count and rows follow mCurrentSelected, not the instance it
	 * is.
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private ViewHoder hoder;
		private Bitmap bitmap = null;

		public ImageAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			synchronized (lockObject) {
				// Read under the lock so the count matches the list the listing thread is
				// appending to.
				return (mCurrentSelected == SelectType_Photo) ? mPhotoSet.size()
						: mVideoSet.size();
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the SnapshotInfo; callers index the lists directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are inflated once and their views cached in a ViewHoder tag, which recycled
			// rows reuse to skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.local_record_grid,
						null);
				hoder = new ViewHoder();
				hoder.iv_bmp = (ImageView) convertView
						.findViewById(R.id.iv_bmp);
				hoder.tv_fileName = (TextView) convertView
						.findViewById(R.id.tv_fileName);

				convertView.setTag(hoder);

			} else {
				hoder = (ViewHoder) convertView.getTag();
			}
			// the listing thread adds under the same lock
			synchronized (lockObject) {
				try {
					// Non-image files reach the photo list too, and their decode may give a null
					// snapshot, which shows the camera icon, as a new row does.
					if (mCurrentSelected == SelectType_Photo) {
						bitmap = mPhotoSet.get(position).snapshot;
						if (bitmap != null)
							hoder.iv_bmp.setImageBitmap(mPhotoSet.get(position).snapshot);
						else
							hoder.iv_bmp.setImageResource(R.drawable.camera_icon);
						hoder.tv_fileName.setText(mPhotoSet.get(position).fileName);
					} else {
						bitmap = mVideoSet.get(position).snapshot;
						if (bitmap != null)
							hoder.iv_bmp.setImageBitmap(bitmap);
						else
							hoder.iv_bmp.setImageResource(R.drawable.camera_icon);
						hoder.tv_fileName.setText(mVideoSet.get(position).fileName);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}

		class ViewHoder {
			ImageView iv_bmp;
			TextView tv_fileName;
		}
	}
	
}
