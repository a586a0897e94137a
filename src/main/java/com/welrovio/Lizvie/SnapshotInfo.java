/*
 * Plain holder pairing a snapshot bitmap with the path and name of its file.
 */
package com.welrovio.Lizvie;

import android.graphics.Bitmap;

public class SnapshotInfo {
	Bitmap snapshot;
	String filePath;
	String fileName;
}
