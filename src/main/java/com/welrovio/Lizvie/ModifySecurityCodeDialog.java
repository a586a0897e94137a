/*
 * An AlertDialog whose body is the modify_security_code layout and whose title is the given text;
 * the protected constructor limits creation to this package and its subclasses.
 */
package com.welrovio.Lizvie;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ModifySecurityCodeDialog extends AlertDialog{

	protected ModifySecurityCodeDialog(Context context,String strTitle) {
		super(context);
		LayoutInflater xLayoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = xLayoutInflater.inflate(R.layout.modify_security_code, null);
		setView(view);
		this.setTitle(strTitle);
	}
}
