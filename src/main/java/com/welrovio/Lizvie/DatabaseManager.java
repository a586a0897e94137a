/*
 * An SQLiteOpenHelper over a version-1 database with a device table and an AP-SSID table. Every
 * public method opens the database, does one query or write, and closes it again, so callers never
 * hold a handle. Full updates match rows by _id. Channel and snapshot updates match rows by
 * dev_uid.
 */
package com.welrovio.Lizvie;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local store of cameras, their snapshots, the SSIDs of cameras added in AP mode and the
 * per-camera settings table that ClockLiveFiveActivity creates when it is missing.
 */
public class DatabaseManager extends SQLiteOpenHelper {
	public static final String TABLE_DEVICE = "device";
	public static final String TABLE_AP_SSID = "apCameraSSID";
	private static final String DB_NAME = "IOTCamViewer.db";
	private static final int DB_VERSION = 1;

	public DatabaseManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet. While DB_VERSION stays 1, existing
		// installs never run it again.
		db.execSQL("CREATE TABLE " + TABLE_DEVICE + "(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "dev_nickname NVARCHAR(30) NULL, dev_uid VARCHAR(20) NULL, dev_name VARCHAR(30) NULL, "
				+ "dev_pwd VARCHAR(30) NULL, view_acc VARCHAR(30) NULL, view_pwd VARCHAR(30) NULL, "
				+ "event_notification INTEGER, camera_channel INTEGER, snapshot BLOB);");
		db.execSQL("CREATE TABLE " + TABLE_AP_SSID + "(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ "dev_uid VARCHAR(20) NULL, ap_ssid NVARCHAR(64) NULL);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long addDevice(String nickname, String uid, String name, String pwd, String viewAcc,
			String viewPwd, int eventNotification, int channel) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = deviceValues(uid, nickname, name, pwd, viewAcc, viewPwd, eventNotification, channel);
		long id = db.insert(TABLE_DEVICE, null, values);
		db.close();
		return id;
	}

	public void updateDeviceInfoByDBID(long dbid, String uid, String nickname, String name,
			String pwd, String viewAcc, String viewPwd, int eventNotification, int channel) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = deviceValues(uid, nickname, name, pwd, viewAcc, viewPwd, eventNotification, channel);
		// Rewrites every device column except snapshot, which keeps its stored value.
		db.update(TABLE_DEVICE, values, "_id = ?", new String[] {String.valueOf(dbid)});
		db.close();
	}

	public void updateDeviceChannelByUID(String uid, int channel) {
		ContentValues values = new ContentValues();
		values.put("camera_channel", channel);
		updateByUID(uid, values);
	}

	public void updateDeviceSnapshotByUID(String uid, byte[] snapshot) {
		ContentValues values = new ContentValues();
		values.put("snapshot", snapshot);
		updateByUID(uid, values);
	}

	/** Every stored camera, oldest first, with its snapshot decoded. */
	public List<DeviceInfo> queryAllDevices() {
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(TABLE_DEVICE, new String[] {"_id", "dev_nickname", "dev_uid", "view_acc",
				"view_pwd", "event_notification", "camera_channel", "snapshot"}, null, null, null, null, "_id");
		// The getter indexes below follow the projection order, so changing the projection means
		// renumbering them.
		while (c.moveToNext()) {
			byte[] snapshot = c.getBlob(7);
			// A blob that fails to decode gives a null Bitmap, just like a missing snapshot.
			Bitmap bmp = snapshot == null ? null : BitmapFactory.decodeByteArray(snapshot, 0, snapshot.length);
			// A new random UUID is made on every query, so it names the in-memory entry for this
			// run only, not the row. dev_name and dev_pwd are not read.
			list.add(new DeviceInfo(c.getLong(0), java.util.UUID.randomUUID().toString(), c.getString(1),
					c.getString(2), c.getString(3), c.getString(4), c.getInt(5), c.getInt(6), bmp));
		}
		c.close();
		db.close();
		return list;
	}

	/** Throws when uidDvsSettingTAB does not exist yet, which its caller answers by creating it. */
	public void addDvsSetting(String uid, int setting) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("dev_uid", uid);
		values.put("dev_setting", setting);
		// insertOrThrow raises an SQLException on failure instead of returning -1, so a missing
		// table reaches the caller.
		db.insertOrThrow("uidDvsSettingTAB", null, values);
		db.close();
	}

	public void addApCameraSSID(String uid, String ssid) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("dev_uid", uid);
		values.put("ap_ssid", ssid);
		db.insert(TABLE_AP_SSID, null, values);
		db.close();
	}

	/** The SSID of each camera added in AP mode, by UID. */
	public Map<String, String> queryApCameraSSID() {
		Map<String, String> map = new HashMap<String, String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(TABLE_AP_SSID, new String[] {"dev_uid", "ap_ssid"}, null, null, null, null, null);
		while (c.moveToNext()) {
			// When a UID has several rows, put keeps whichever SSID the cursor returns last.
			map.put(c.getString(0), c.getString(1));
		}
		c.close();
		db.close();
		return map;
	}

	public static byte[] getByteArrayFromBitmap(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private void updateByUID(String uid, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		// This matches dev_uid with SQLite's default case-sensitive comparison, unlike the
		// case-insensitive lookups in MainActivity. A UID stored in another case updates nothing.
		db.update(TABLE_DEVICE, values, "dev_uid = ?", new String[] {uid});
		db.close();
	}

	private static ContentValues deviceValues(String uid, String nickname, String name, String pwd,
			String viewAcc, String viewPwd, int eventNotification, int channel) {
		ContentValues values = new ContentValues();
		values.put("dev_nickname", nickname);
		values.put("dev_uid", uid);
		values.put("dev_name", name);
		values.put("dev_pwd", pwd);
		values.put("view_acc", viewAcc);
		values.put("view_pwd", viewPwd);
		values.put("event_notification", eventNotification);
		values.put("camera_channel", channel);
		return values;
	}
}
