/*
 * A full-width drop-down popup holding one image button, which calls
 * jakeadd_liveviewActivity.OpenLandLive with code 0 and then closes the popup.
 * showLandViewPopupWindow shows it or, when it is already showing, dismisses it.
 */
package com.welrovio.Lizvie;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

public class MoreLandviewBarWindow extends PopupWindow implements View.OnClickListener {

	private View conentView;
	private Context mContext;
	public MoreLandviewBarWindow(Activity context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.moreclocklandviewactivity, null);

		setContentView(conentView);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);

		update();

		// A transparent (ARGB 0) background, so only the layout's own drawing shows.
		ColorDrawable dw = new ColorDrawable(0);
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.AnimationPreview);

		ImageView item1 = (ImageView) conentView
				.findViewById(R.id.btn_pop_item1132);

		item1.setOnClickListener(this);
	}

	public void showLandViewPopupWindow(View parent) {
        if (!this.isShowing()) {
            // The top lands 60 px below the anchor's top: a 100 px anchor gives yoff -40.
            this.showAsDropDown(parent, 0, (-parent.getHeight()) + 60);
        } else {
            this.dismiss();
        }
    }

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case  R.id.btn_pop_item1132:
			jakeadd_liveviewActivity.OpenLandLive(mContext, 0);
			dismiss();
			break;
			
		default:
			break;
		}
	}

}
