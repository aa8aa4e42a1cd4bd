/*
 * Holds one form field; a null or empty value becomes "", while the name is kept as given.
 */
package com.ralnozo.sjtvim.business;

import android.text.TextUtils;

public class NameValuePair {
	private String name = "";
	private String value = "";
	
	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = TextUtils.isEmpty(value) ? "" : value;
	}

	public String getName() {
		return name;
	}
	
	public String getValue() {
		return value;
	}
}
