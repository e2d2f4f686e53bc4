/*
 * Interface that screens implement to split view lookup, listener wiring and data setup.
 */
package com.ralrorix.framework.activity;

/**
 * Setup contract of the screens: getViews, then setListeners, then init.
 */
public interface InitData {

	void getViews();

	void setListeners();

	void init();
}
