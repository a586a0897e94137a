/*
 * showNoticeDialog asks the user. Accepting opens a non-cancelable progress dialog and starts a
 * background thread that streams the url into download/<last path segment> under external storage.
 * Progress updates and the final step are posted to the main looper. The final step dismisses the
 * dialog and starts the package installer only when the download completed.
 */
package com.welrovio.Lizvie;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers a newer version: when the user accepts, the file at the update's url is downloaded into
 * storage with its progress shown, then handed to the package installer.
 */
public class JakeUpdateManager {
	private Context mContext;
	private String mUrl;
	private ProgressBar mProgress;
	private AlertDialog mDownloadDialog;
	private File mSaveFile;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public JakeUpdateManager(Context context, String url) {
		mContext = context;
		mUrl = url;
	}

	public void showNoticeDialog() {
		new AlertDialog.Builder(mContext).setTitle(R.string.soft_update_title)
				.setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				}).setNegativeButton(R.string.soft_update_later, null).show();
	}

	private void showDownloadDialog() {
		mProgress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
		mProgress.setMax(100);
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle(R.string.soft_updating)
				.setView(mProgress).setCancelable(false).show();
		// The file name is everything after the last '/'; for example, ".../files/update.apk"
		// gives "update.apk".
		String name = mUrl.substring(mUrl.lastIndexOf('/') + 1);
		mSaveFile = new File(Environment.getExternalStorageDirectory(), "download/" + name);
		new Thread(new Runnable() {
			public void run() {
				download();
			}
		}).start();
	}

	private void download() {
		boolean complete = false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			int length = conn.getContentLength();
			// Creates the download folder if needed, before the output stream opens the file
			// inside it.
			mSaveFile.getParentFile().mkdirs();
			try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(mSaveFile)) {
				byte[] buf = new byte[8192];
				int count = 0;
				// The loop ends when read returns 0 or -1.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					count += n;
					// This is the share of the declared length; for example, 4096 of 8192 bytes
					// gives 50. It stays 0 when the server gives no length (-1).
					final int percent = length > 0 ? count * 100 / length : 0;
					mHandler.post(new Runnable() {
						public void run() {
							mProgress.setProgress(percent);
						}
					});
				}
				// The download counts as complete when all declared bytes arrived, or when the
				// stream ended and no length was given. Any exception leaves it false.
				complete = length < 0 || count == length;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		final boolean install = complete;
		mHandler.post(new Runnable() {
			public void run() {
				// Runs on the main thread, so the dialog is dismissed after a failure as well as
				// after success.
				mDownloadDialog.dismiss();
				if (install) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(mSaveFile), "application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}
		});
	}
}
