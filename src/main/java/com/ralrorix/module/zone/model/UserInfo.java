/*
 * Plain mutable holder that list code fills through its setters; nothing is checked or derived
 * here.
 */
package com.ralrorix.module.zone.model;

/**
 * One row of the zone info lists: an icon (drawable id) or a label, and a text.
 */
public class UserInfo {

	/**
	 * Stays 0, the int default, until setResId is called.
	 */
	private int resId;
	private String label;
	private String text;

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
