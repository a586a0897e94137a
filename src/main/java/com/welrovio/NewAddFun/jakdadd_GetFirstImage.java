/*
 * Grabs one frame from a camera and stores it as that device's snapshot. StartGetFirstImage finds
 * the device by UID in MainActivity.DeviceList, registers this object as the camera's listener and
 * starts the show on the device's channel. The first frame from that same camera stops the show,
 * unregisters, and saves the channel and the image through DatabaseManager. It then posts
 * MSG_FIRST_IMAGE to MainActivity's handler. The other listener and view callbacks are empty.
 */
package com.welrovio.NewAddFun;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ViewSwitcher;

import com.welrovio.Lizvie.DatabaseManager;
import com.welrovio.Lizvie.DeviceInfo;
import com.welrovio.Lizvie.MainActivity;
import com.welrovio.Lizvie.MyCamera;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

public class jakdadd_GetFirstImage implements ViewSwitcher.ViewFactory, IRegisterIOTCListener, 
MediaScannerConnection.MediaScannerConnectionClient, View.OnClickListener{

	private MyCamera mCamera = null;
	private DeviceInfo mDevice = null;
	private String mDevUID = "";
	private Context mpThis = null;
	
	public static void main(String[] args) {

		 }
		
	public void StartGetFirstImage(MyCamera tempCamera, Context pThis)
	{
		this.mCamera = tempCamera;
		this.mDevUID = mCamera.mDevUID;
		this.mpThis = pThis;
		
		// The UID match ignores case, and the first matching device wins.
		for (DeviceInfo dev : MainActivity.DeviceList) {
			if (mDevUID.equalsIgnoreCase(dev.UID)) {
				this.mDevice = dev;
				break;
			}
		}
		
		this.mCamera.registerIOTCListener(this);
		this.mCamera.startShow(this.mDevice.ChannelIndex);
	}
	
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		
		
		
	}

	public void receiveSessionInfo(Camera camera, int resultCode) {
		
	}

	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		
	}

	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount){
		
	}

	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		if(this.mCamera == camera)
		{
		this.mCamera.stopShow(this.mDevice.ChannelIndex);
		this.mCamera.unregisterIOTCListener(this);
		this.mCamera = null;
		
		byte[] snapshot = DatabaseManager.getByteArrayFromBitmap(bmp);	
		
		DatabaseManager dbMgr = new DatabaseManager(this.mpThis);		
		// The channel is written even when the bitmap conversion gives no bytes.
		dbMgr.updateDeviceChannelByUID(this.mDevUID, this.mDevice.ChannelIndex);		
		if(snapshot!=null){
			Log.v("MARKMARK", "WEIMIN");
			dbMgr.updateDeviceSnapshotByUID(this.mDevUID, snapshot);			
			
			// The cast requires that the Context passed to StartGetFirstImage is a MainActivity.
			MainActivity tempthisActivity = (MainActivity)this.mpThis;
	        Bundle bundle = new Bundle();
	        // MainActivity's handler reads the keys avChannel, dev_uid and snapshot from this
	        // bundle.
	        bundle.putInt("avChannel", avChannel);
	        bundle.putString("dev_uid", this.mDevUID);
	        bundle.putByteArray("snapshot", snapshot);
	        
	        Message msg = tempthisActivity.handler.obtainMessage(); 
	        msg.what = MainActivity.MSG_FIRST_IMAGE;
	        msg.setData(bundle);
	        tempthisActivity.handler.sendMessage(msg);
		}
			
		}		
	}

	public View makeView() {
		return null;
	}

	public void onClick(View v) {
		
	}

	public void onMediaScannerConnected() {
		
	}

	public void onScanCompleted(String path, Uri uri) {
		
	}

}
