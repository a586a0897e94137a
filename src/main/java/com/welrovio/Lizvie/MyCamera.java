package com.welrovio.Lizvie;

import com.tutk.IOTC.Camera;

/**
 * A stored camera: the library's Camera with the UUID and view account it is stored with.
 */
public class MyCamera extends Camera {
	private String mUUID;
	private String mAcc;
	private String mPwd;

	public MyCamera(String uuid, String uid, String acc, String pwd) {
		mUUID = uuid;
		mDevUID = uid;
		mAcc = acc;
		mPwd = pwd;
	}

	/** Connects to the camera and logs in to its channel with the stored view account. */
	public void connectAndStart(int channel) {
		connect(mDevUID);
		start(channel, mAcc, mPwd);
	}

	public String getUID() {
		return mDevUID;
	}

	public String getUUID() {
		return mUUID;
	}
}
