/*
 * A plain holder for one settings-menu row: an icon resource id, which is 0 until set, and a
 * display name.
 */
package com.ralrorix.module.settings;

/**
 * One row of the settings menu: icon and name.
 */
public class Setting {

	private int resId;
	private String name;

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
