/*
 * Builds one wizard page from a layout, a text and an image given through the setters. All three
 * setters must run before the fragment's view is created, because onCreateView reads the fields
 * only at that point.
 */
package com.welrovio.Lizvie;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the help wizard: its step layout with the step's text and picture.
 */
public class SetupWizardFragment extends Fragment {
	private int mLayoutResid;
	private String mViewText;
	private int mImageResid;

	public void setLayoutResid(int layoutResid) {
		mLayoutResid = layoutResid;
	}

	public void setViewText(String text) {
		mViewText = text;
	}

	public void setImage(int imageResid) {
		mImageResid = imageResid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must hold views with the ids wizard_text and wizard_image. attachToRoot is
		// false so that the fragment manager adds the view to the container itself.
		View view = inflater.inflate(mLayoutResid, container, false);
		((TextView) view.findViewById(R.id.wizard_text)).setText(mViewText);
		((ImageView) view.findViewById(R.id.wizard_image)).setImageResource(mImageResid);
		return view;
	}
}
