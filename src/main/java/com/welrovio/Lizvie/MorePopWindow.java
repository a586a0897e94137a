/*
 * A full-width drop-down menu of three items. Each calls MainActivity.OpenAbout with the activity
 * given to the constructor and index 0, 1 or 2, then closes the menu. showPopupWindow toggles it,
 * opening it right under the anchor or dismissing it if it is already visible.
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

public class MorePopWindow extends PopupWindow implements View.OnClickListener {

	private View conentView;
	private Context mContext;
	public MorePopWindow(Activity context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.more_popup_dialog, null);

		setContentView(conentView);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);

		update();

		ColorDrawable dw = new ColorDrawable(0);
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.AnimationPreview);

		LinearLayout item1 = (LinearLayout) conentView
				.findViewById(R.id.id_pop_item1);
		LinearLayout item2 = (LinearLayout) conentView
				.findViewById(R.id.id_pop_item2);
		LinearLayout item3 = (LinearLayout) conentView
				.findViewById(R.id.id_pop_item3);

		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		item3.setOnClickListener(this);
	}

	public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            // Zero offsets place the popup directly below the anchor's bottom edge, with its left
            // edge aligned to the anchor's.
            this.showAsDropDown(parent, 0, 0);
        } else {
            this.dismiss();
        }
    }

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Item order maps to the index: item1 to 0, item2 to 1, item3 to 2.
		case  R.id.id_pop_item1:
			MainActivity.OpenAbout(mContext, 0);
			dismiss();
			break;
		case  R.id.id_pop_item2:
			MainActivity.OpenAbout(mContext, 1);
			dismiss();
			break;
		case  R.id.id_pop_item3:
			MainActivity.OpenAbout(mContext, 2);
			dismiss();
			break;
		default:
			break;
		}
	}
}
