/*
 * Requests the event list of one camera channel and shows the answer. onCreate registers as a
 * listener before sending IOTYPE_LISTEVENT_REQ, so the answer is not missed. The answer is parsed
 * on the camera's IO thread and passed to the UI thread through mHandler. onDestroy unregisters
 * the listener.
 */
package com.welrovio.Lizvie;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The events recorded on the camera's card, as the camera lists them: the time of each event,
 * newest as the camera sends them.
 */
public class EventListActivity extends Activity implements IRegisterIOTCListener {

	private MyCamera mCamera;
	private int mChannel;
	private TextView mCountView;
	private List<String> mEvents = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_list);

		Bundle bundle = getIntent().getExtras();
		mChannel = bundle.getInt("camera_channel");
		// The screen expects a UID that is present in MainActivity.CameraList.
		mCamera = MainActivity.findCamera(bundle.getString("dev_uid"));

		mCountView = (TextView) findViewById(R.id.txtEventCount);
		mCountView.setText(bundle.getString("dev_nickname"));
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mEvents);
		((ListView) findViewById(R.id.lstEventList)).setAdapter(mAdapter);
		((ImageView) findViewById(R.id.btn_backevent)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		mCamera.registerIOTCListener(this);
		// The payload is the channel as a four-byte big-endian int, which is ByteBuffer's default
		// order.
		mCamera.sendIOCtrl(mChannel, Camera.IOTYPE_LISTEVENT_REQ, ByteBuffer.allocate(4).putInt(mChannel).array());
	}

	@Override
	protected void onDestroy() {
		mCamera.unregisterIOTCListener(this);
		super.onDestroy();
	}

	/** The answer holds channel and count, then each event's time (8 bytes) and type (4 bytes). */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Answers arrive as the request type plus 1. Traffic from other cameras and of other types
		// is ignored.
		if (camera != mCamera || avIOCtrlMsgType != Camera.IOTYPE_LISTEVENT_REQ + 1) {
			return;
		}
		ByteBuffer answer = ByteBuffer.wrap(data);
		// Skips the channel field of the answer.
		answer.getInt();
		int count = answer.getInt();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		final List<String> events = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// Each entry is a big-endian long of epoch milliseconds and an int type. Both are
			// formatted in the device's time zone; for example, type 2 gives "yyyy-MM-dd HH:mm:ss
			// #2".
			events.add(format.format(new Date(answer.getLong())) + "  #" + answer.getInt());
		}
		// The list and adapter are touched only on the UI thread, where the Handler was created.
		mHandler.post(new Runnable() {
			public void run() {
				mEvents.clear();
				mEvents.addAll(events);
				mAdapter.notifyDataSetChanged();
				mCountView.setText(getString(R.string.txt_events, events.size()));
			}
		});
	}
}
