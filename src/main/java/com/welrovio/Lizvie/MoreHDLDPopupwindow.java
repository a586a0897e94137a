/*
 * A full-width drop-down popup with two text items that reopen the landscape live view through
 * jakeadd_liveviewActivity.OpenLandLive and then close: code 100 for the HD item and 101 for the
 * LD item. showLandViewPopupWindow toggles it, so a call while it is showing dismisses it instead.
 */
package com.welrovio.Lizvie;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class MoreHDLDPopupwindow extends PopupWindow implements View.OnClickListener {

	private View conentView;
	private Context mContext;
	public MoreHDLDPopupwindow(Activity context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.morehdldpopwindowactivity, null);

		setContentView(conentView);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);

		update();

		// A transparent background; with focusable and outside-touchable set, taps outside the
		// popup dismiss it.
		ColorDrawable dw = new ColorDrawable(0);
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.AnimationPreview);

		TextView item1 = (TextView) conentView
				.findViewById(R.id.clocktoolbarhd);
		TextView item2 = (TextView) conentView
				.findViewById(R.id.clocktoolbarld);

		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
	}

	public void showLandViewPopupWindow(View parent) {
        if (!this.isShowing()) {
            // A yoff of -height + 70 puts the popup's top 70 px below the anchor's top: a 120 px
            // anchor gives yoff -50, overlapping its lower part.
            this.showAsDropDown(parent, 0, (-parent.getHeight()) + 70);
        } else {
            this.dismiss();
        }
    }

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case  R.id.clocktoolbarhd:
			// mContext is the Activity given to the constructor.
			jakeadd_liveviewActivity.OpenLandLive(mContext, 100);
			dismiss();
			break;
		case  R.id.clocktoolbarld:
			jakeadd_liveviewActivity.OpenLandLive(mContext, 101);
			dismiss();
			break;
						
		default:
			break;
		}
	}
}
