package com.welrovio.Lizvie;

import android.graphics.Bitmap;

/**
 * One stored camera as the screens show it: its database row, its view account, its last
 * snapshot, and the state its camera reports.
 */
public class DeviceInfo {
	public long DBID;
	public String UUID;
	public String UID;
	public String NickName;
	public String View_Account;
	public String View_Password;
	public int EventNotification;
	public int ChannelIndex;
	public boolean Online = false;
	public String Status = "";
	public Bitmap Snapshot;
	/**
	 * The camera's address on the LAN, as a LAN search finds it. The CGI screens call it.
	 */
	public String mAddDvsLanIPStr = "";

	public DeviceInfo(long dbid, String uuid, String nickname, String uid, String viewAcc,
			String viewPwd, int eventNotification, int channel, Bitmap snapshot) {
		DBID = dbid;
		UUID = uuid;
		NickName = nickname;
		UID = uid;
		View_Account = viewAcc;
		View_Password = viewPwd;
		EventNotification = eventNotification;
		ChannelIndex = channel;
		Snapshot = snapshot;
	}
}
