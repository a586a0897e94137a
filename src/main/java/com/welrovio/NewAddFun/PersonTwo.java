package com.welrovio.NewAddFun;

import cn.bmob.v3.BmobObject;

/**
 * A feedback as it is saved: the sender's e-mail address and the text.
 */
public class PersonTwo extends BmobObject {
	private String name;
	private String address;

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
