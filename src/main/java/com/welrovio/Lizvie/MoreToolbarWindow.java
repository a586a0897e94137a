/*
 * A full-width popup of six toolbar items laid over its anchor. Any tap first closes it. The four
 * items whose ids end in 11, 22, 33 and 44 then call MainActivity.OpenToolBar with the activity
 * and index 0 to 3, while taps on the other two only close it. showToolBarPopupWindow toggles
 * between showing and dismissing.
 */
package com.welrovio.Lizvie;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class MoreToolbarWindow extends PopupWindow implements View.OnClickListener {

	private View conentView;
	private Context mContext;
	public MoreToolbarWindow(Activity context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.more_popuptoolbar_diglog, null);

		setContentView(conentView);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);

		update();

		ColorDrawable dw = new ColorDrawable(0);
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.AnimationPreview);

		LinearLayout item1 = (LinearLayout) conentView.findViewById(R.id.id_poptoolbar_item11);
		LinearLayout item2 = (LinearLayout) conentView.findViewById(R.id.id_poptoolbar_item22);
		LinearLayout item3 = (LinearLayout) conentView.findViewById(R.id.id_poptoolbar_item33);
		LinearLayout item4 = (LinearLayout) conentView.findViewById(R.id.id_poptoolbar_item44);
		
		// These two items share the listener but have no case in onClick, so a tap on them only
		// closes the popup.
		LinearLayout item5 = (LinearLayout) conentView.findViewById(R.id.id_poptoolbar_item1);
		LinearLayout item6 = (LinearLayout) conentView.findViewById(R.id.id_poptoolbar_item2);

		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		item3.setOnClickListener(this);
		item4.setOnClickListener(this);
		item5.setOnClickListener(this);
		item6.setOnClickListener(this);
	}

	public void showToolBarPopupWindow(View parent) {
        if (!this.isShowing()) {
            // A yoff of -height lifts the popup so its top aligns with the anchor's top and covers
            // the anchor.
            this.showAsDropDown(parent, 0, -parent.getHeight());
        } else {
            this.dismiss();
        }
    }

	@Override
	public void onClick(View v) {
		// Dismissing before the dispatch closes the popup even for ids that have no case.
		dismiss();
		switch (v.getId()) {
		case  R.id.id_poptoolbar_item11:
			MainActivity.OpenToolBar(mContext, 0);
			break;
		case  R.id.id_poptoolbar_item22:
			MainActivity.OpenToolBar(mContext, 1);
			break;
		case  R.id.id_poptoolbar_item33:
			MainActivity.OpenToolBar(mContext, 2);
			break;
		case  R.id.id_poptoolbar_item44:
			MainActivity.OpenToolBar(mContext, 3);
			break;
		default:
			break;
		}
	}
}
