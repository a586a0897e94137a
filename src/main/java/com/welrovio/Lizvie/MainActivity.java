/*
 * The static DeviceList and CameraList hold the same cameras at the same positions and are shared
 * with other screens through findDevice and findCamera. onCreate reloads both from the database.
 * addCamera, used at start and when an add flow returns, creates each camera, registers this
 * activity and connects it. Camera callbacks arrive on worker threads. postState turns them into
 * MSG_STATE messages so handler updates the DeviceInfo and redraws the list on the UI thread.
 * onDestroy unregisters and disconnects every camera.
 */
package com.welrovio.Lizvie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.st_LanSearchInfo;
import com.welrovio.NewAddFun.JakeAdd_AboutActivity;
import com.welrovio.NewAddFun.jakdadd_GetFirstImage;
import com.welrovio.NewAddFun.jakeAdd_FeedbackActivity;
import com.welrovio.NewAddFun.jakeAdd_FunMoActivity;
import com.welrovio.NewClockAdd.ClockLiveAddDvsactivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera list. Each stored camera is connected and logged in at start, its first frame
 * becomes its snapshot, and its row shows the state its camera reports. A row opens the live
 * view, its button the camera's settings; the two popups open the other screens.
 */
public class MainActivity extends Activity implements IRegisterIOTCListener {

	/**
	 * Positions match because addCamera appends to both lists together. List row positions index
	 * DeviceList directly.
	 */
	public static List<DeviceInfo> DeviceList = new ArrayList<DeviceInfo>();
	public static List<MyCamera> CameraList = new ArrayList<MyCamera>();

	/**
	 * Public so code outside this class can post a snapshot. Its bundle carries dev_uid and the
	 * encoded image bytes under "snapshot".
	 */
	public static final int MSG_FIRST_IMAGE = 919;
	private static final int MSG_STATE = 920;

	private ListView mCameraListView;
	private DeviceListAdapter mAdapter;
	private MorePopWindow mMorePopWindow;
	private MoreToolbarWindow mMoreToolbarWindow;

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// Messages for a UID that is not in the list are dropped.
			DeviceInfo device = findDevice(bundle.getString("dev_uid"));
			if (device == null) {
				return;
			}
			switch (msg.what) {
			case MSG_FIRST_IMAGE:
				byte[] snapshot = bundle.getByteArray("snapshot");
				// Bytes that fail to decode leave the previous snapshot in place.
				Bitmap bmp = BitmapFactory.decodeByteArray(snapshot, 0, snapshot.length);
				if (bmp != null) {
					device.Snapshot = bmp;
				}
				break;
			case MSG_STATE:
				int state = bundle.getInt("state");
				// Only CONNECTED counts as online. Any state other than the three named ones shows
				// the failed text, for example CONNECT_FAILED.
				device.Online = state == Camera.CONNECTION_STATE_CONNECTED;
				device.Status = getString(state == Camera.CONNECTION_STATE_CONNECTING ? R.string.status_connecting
						: state == Camera.CONNECTION_STATE_CONNECTED ? R.string.status_online
						: state == Camera.CONNECTION_STATE_WRONG_PASSWORD ? R.string.status_wrong_password
						: R.string.status_failed);
				break;
			}
			mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		mCameraListView = (ListView) findViewById(R.id.lstCameraList);
		mAdapter = new DeviceListAdapter(this);
		mCameraListView.setAdapter(mAdapter);
		mCameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes DeviceList directly, which works because the adapter shows
				// DeviceList in order.
				openDeviceScreen(jakeadd_liveviewActivity.class, DeviceList.get(position));
			}
		});

		mMorePopWindow = new MorePopWindow(this);
		mMoreToolbarWindow = new MoreToolbarWindow(this);
		final ImageView btnMore = (ImageView) findViewById(R.id.btn_more);
		btnMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMorePopWindow.showPopupWindow(btnMore);
			}
		});
		final ImageView btnToolbar = (ImageView) findViewById(R.id.btn_toolbar);
		btnToolbar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMoreToolbarWindow.showToolBarPopupWindow(btnToolbar);
			}
		});

		// The lists are static and outlive the activity, so they are cleared before reloading to
		// avoid duplicate entries.
		DeviceList.clear();
		CameraList.clear();
		for (DeviceInfo device : new DatabaseManager(this).queryAllDevices()) {
			addCamera(device);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// names and passwords changed on other screens show again
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		for (MyCamera camera : CameraList) {
			camera.unregisterIOTCListener(this);
			camera.disconnect();
		}
		super.onDestroy();
	}

	/** Shows the camera, connects it, fetches its first image and looks up its LAN address. */
	private void addCamera(final DeviceInfo device) {
		// The camera gets the DeviceInfo's per-run UUID along with its UID and view account.
		MyCamera camera = new MyCamera(device.UUID, device.UID, device.View_Account, device.View_Password);
		DeviceList.add(device);
		CameraList.add(camera);
		camera.registerIOTCListener(this);
		// The camera is registered before connecting so its first state reports reach this
		// listener.
		camera.connectAndStart(device.ChannelIndex);
		new jakdadd_GetFirstImage().StartGetFirstImage(camera, this);
		mAdapter.notifyDataSetChanged();

		// The LAN search blocks, so it runs on its own thread. Found UIDs are compared ignoring
		// case after trimming, and a match stores the found IP as text.
		new Thread(new Runnable() {
			public void run() {
				st_LanSearchInfo[] found = Camera.SearchLANInfo();
				// A null search result counts as no cameras found.
				for (st_LanSearchInfo info : found == null ? new st_LanSearchInfo[0] : found) {
					if (new String(info.UID).trim().equalsIgnoreCase(device.UID)) {
						device.mAddDvsLanIPStr = new String(info.IP).trim();
					}
				}
			}
		}).start();
	}

	private void openDeviceScreen(Class<?> screen, DeviceInfo device) {
		Intent intent = new Intent(this, screen);
		intent.putExtra("dev_uid", device.UID);
		intent.putExtra("dev_uuid", device.UUID);
		startActivity(intent);
	}

	/**
	 * Compares UIDs ignoring case and returns the first match, or null if none matches.
	 */
	static DeviceInfo findDevice(String uid) {
		for (DeviceInfo device : DeviceList) {
			if (device.UID.equalsIgnoreCase(uid)) {
				return device;
			}
		}
		return null;
	}

	static MyCamera findCamera(String uid) {
		for (MyCamera camera : CameraList) {
			if (camera.getUID().equalsIgnoreCase(uid)) {
				return camera;
			}
		}
		return null;
	}

	/** A camera that an add flow stored comes back here in the result's extras. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null || data.getExtras() == null) {
			return;
		}
		Bundle extras = data.getExtras();
		String uid = extras.getString("dev_uid");
		// A result marked back_param EXISTS, or a UID already listed, adds nothing.
		if (uid == null || "EXISTS".equals(extras.getString("back_param")) || isExistDevice(uid)) {
			return;
		}
		// The camera starts with no snapshot and notifications off. Its row id is the db_id the
		// add flow sent back.
		addCamera(new DeviceInfo(extras.getLong("db_id"), java.util.UUID.randomUUID().toString(),
				extras.getString("dev_nickname"), uid, extras.getString("view_acc"),
				extras.getString("view_pwd"), 0, extras.getInt("camera_channel"), null));
	}

	public static void showAlert(Context context, CharSequence title, CharSequence message, CharSequence btnTitle) {
		new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(title)
				.setMessage(message).setPositiveButton(btnTitle, null).show();
	}

	public static boolean isExistDevice(String uid) {
		return findDevice(uid) != null;
	}

	/** The "more" popup: 0 adds a camera, 1 opens the functions, 2 the about screen. */
	public static void OpenAbout(Context context, int nType) {
		Activity activity = (Activity) context;
		switch (nType) {
		case 0:
			// The popup uses nType itself as the request code and the toolbar uses 10 + nType.
			// onActivityResult ignores the code and reads only the extras.
			activity.startActivityForResult(new Intent(activity, ClockLiveAddDvsactivity.class).putExtra("add_type", "NO"), nType);
			break;
		case 1:
			activity.startActivityForResult(new Intent(activity, jakeAdd_FunMoActivity.class), nType);
			break;
		case 2:
			activity.startActivity(new Intent(activity, JakeAdd_AboutActivity.class));
			break;
		}
	}

	/** The toolbar: 0 starts the Wi-Fi wizard, 1 the help, 2 the feedback, 3 adds a camera. */
	public static void OpenToolBar(Context context, int nType) {
		Activity activity = (Activity) context;
		switch (nType) {
		case 0:
			// Only the wizard and add entries are started for a result, so only these can return a
			// camera to onActivityResult.
			activity.startActivityForResult(new Intent(activity, ClockLiveAddDvsactivity.class).putExtra("add_type", "YES"), 10 + nType);
			break;
		case 1:
			activity.startActivity(new Intent(activity, SetupWizardActivtiy.class));
			break;
		case 2:
			activity.startActivity(new Intent(activity, jakeAdd_FeedbackActivity.class));
			break;
		case 3:
			activity.startActivityForResult(new Intent(activity, ClockLiveAddDvsactivity.class).putExtra("add_type", "NO"), 10 + nType);
			break;
		}
	}

	/**
	 * Carries the UID rather than the Camera object, so the handler finds the row by lookup on the
	 * UI thread.
	 */
	private void postState(Camera camera, int state) {
		Message msg = handler.obtainMessage(MSG_STATE);
		Bundle bundle = new Bundle();
		bundle.putString("dev_uid", camera.mDevUID);
		bundle.putInt("state", state);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// a connected session is shown once its channel has logged in
		if (resultCode != Camera.CONNECTION_STATE_CONNECTED) {
			postState(camera, resultCode);
		}
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		// A channel's login result is what marks the row online, or shows a wrong password or a
		// failure.
		postState(camera, resultCode);
	}

	private class DeviceListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		DeviceListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return DeviceList.size();
		}

		public Object getItem(int position) {
			return DeviceList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so every field below is set on each call and a reused view
				// shows nothing of its old camera.
				convertView = mInflater.inflate(R.layout.device_list_item, null);
			}
			final DeviceInfo device = DeviceList.get(position);
			ImageView snapshot = (ImageView) convertView.findViewById(R.id.img_snapshot);
			if (device.Snapshot != null) {
				snapshot.setImageBitmap(device.Snapshot);
			} else {
				snapshot.setImageResource(R.drawable.camera_icon);
			}
			((TextView) convertView.findViewById(R.id.txt_nickname)).setText(device.NickName);
			((TextView) convertView.findViewById(R.id.txt_uid)).setText(device.UID);
			((TextView) convertView.findViewById(R.id.txt_status)).setText(device.Status);
			Button setting = (Button) convertView.findViewById(R.id.btn_setting);
			// A focusable button inside a row would take the row's clicks, so focus is turned off
			// to keep row clicks working.
			setting.setFocusable(false);
			// The listener is replaced on each bind, so a recycled row's button opens the camera
			// the row now shows.
			setting.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openDeviceScreen(jakeadd_DvsSettingactivity.class, device);
				}
			});
			return convertView;
		}
	}
}
