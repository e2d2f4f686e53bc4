/*
 * Builds on the views it finds by id in the given activity, so the layout must already hold the
 * panel, pager, indicator and the three smiley buttons when the constructor runs. showPage loads
 * one page's codes and image ids and puts a fresh grid into the pager; SmileyAdapter and
 * onItemClick both read those arrays, so they always agree with the page last shown. Every tap
 * goes through onClick, which swaps pages, deletes before the cursor, or calls setPanelVisible to
 * swap the panel and the keyboard.
 */
package com.ralrorix.module.chatting.smiley;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorix.chuangyipz.R;

/**
 * Smiley input for a chat screen: the input button toggles the smiley panel (layout input_layout,
 * included by the screen) against the soft keyboard, a grid cell inserts its smiley code into the
 * edit text, and smielyString shows the codes of a text as images.
 */
public class InputHelper implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Overwritten by every constructor call, so getInstance returns the helper built last, or null
	 * before any has been built.
	 */
	private static InputHelper instance;

	private Activity mActivity;
	private ImageView mInputButton;
	private EditText mEditText;
	private View mMethodPanel;
	private ViewGroup mPager;
	private TextView mIndicator;

	/**
	 * The codes and drawable ids of the page on show, matched by index and always replaced
	 * together in showPage.
	 */
	private String[] mPageTexts;
	private int[] mPageImages;

	public InputHelper(Activity activity, int inputButtonId, int editTextId) {
		instance = this;
		mActivity = activity;
		mInputButton = (ImageView) activity.findViewById(inputButtonId);
		mEditText = (EditText) activity.findViewById(editTextId);
		mMethodPanel = activity.findViewById(R.id.layout_methodpanel);
		mPager = (ViewGroup) activity.findViewById(R.id.pager);
		mIndicator = (TextView) activity.findViewById(R.id.indicator);

		mInputButton.setOnClickListener(this);
		mEditText.setOnClickListener(this);
		activity.findViewById(R.id.smiley_btn_default).setOnClickListener(this);
		activity.findViewById(R.id.smiley_btn_other).setOnClickListener(this);
		activity.findViewById(R.id.smiley_btn_del).setOnClickListener(this);

		// Fills the pager straight away, so mPageTexts and mPageImages are set before any grid tap
		// can reach onItemClick.
		showPage(R.array.default_smiley_texts, R.array.default_smiley_img, R.string.chat_btn_default);
	}

	public static InputHelper getInstance() {
		return instance;
	}

	/**
	 * Hides the smiley panel; returns true only when it was showing.
	 */
	public boolean hideMethod() {
		if (mMethodPanel.getVisibility() == View.VISIBLE) {
			setPanelVisible(false);
			return true;
		}
		return false;
	}

	/**
	 * Replaces every smiley code of R.array.all_smiley_texts in text by its image.
	 */
	public CharSequence smielyString(String text) {
		SpannableString result = new SpannableString(text);
		Resources res = mActivity.getResources();
		String[] codes = res.getStringArray(R.array.all_smiley_texts);
		TypedArray images = res.obtainTypedArray(R.array.all_smiley_img);
		// 24 dp in pixels; for example, 72 px at density 3.0.
		int size = (int) (24 * res.getDisplayMetrics().density);
		for (int i = 0; i < codes.length; i++) {
			// After each match the search resumes just past it, so every occurrence is replaced;
			// with code "ab" in "xabab", spans cover 1–3 and 3–5.
			int from = text.indexOf(codes[i]);
			while (from >= 0) {
				// Each match gets its own Drawable and bounds. The image is picked by the code's
				// index i, so all_smiley_texts and all_smiley_img must list their entries in the
				// same order.
				Drawable drawable = mActivity.getDrawable(images.getResourceId(i, 0));
				drawable.setBounds(0, 0, size, size);
				result.setSpan(new ImageSpan(drawable), from, from + codes[i].length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				from = text.indexOf(codes[i], from + codes[i].length());
			}
		}
		// Recycled only after the loop, because getResourceId reads the array inside it.
		images.recycle();
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.smiley_btn_default:
			showPage(R.array.default_smiley_texts, R.array.default_smiley_img, R.string.chat_btn_default);
			break;
		case R.id.smiley_btn_other:
			showPage(R.array.other_smiley_texts, R.array.other_smiley_img, R.string.chat_btn_other);
			break;
		case R.id.smiley_btn_del:
			deleteBeforeCursor();
			break;
		default:
			// The toggle button opens the panel only when the panel is hidden; every other view
			// that reaches the default case closes it.
			if (v == mInputButton && mMethodPanel.getVisibility() != View.VISIBLE) {
				setPanelVisible(true);
			} else {
				// the input button while the panel shows, or a tap into the edit text
				setPanelVisible(false);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getSelectionStart is -1 when there is no cursor, so it is clamped to 0 and the smiley
		// then goes at the start.
		int start = Math.max(mEditText.getSelectionStart(), 0);
		// The code goes in already carrying its image span, so the field shows the picture while
		// its text still holds the code.
		mEditText.getText().insert(start, smielyString(mPageTexts[position]));
	}

	/**
	 * Shows the panel with the keyboard hidden, or hides it and brings the keyboard back.
	 */
	private void setPanelVisible(boolean visible) {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		mMethodPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
		mInputButton.setImageResource(visible ? R.drawable.chat_keboard_button : R.drawable.chat_biaoq_button);
		if (visible) {
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		} else {
			// The edit text takes focus before the keyboard is asked to open for it.
			mEditText.requestFocus();
			imm.showSoftInput(mEditText, 0);
		}
	}

	/**
	 * Removes a whole smiley code when the text before the cursor ends with one, else one char.
	 */
	private void deleteBeforeCursor() {
		Editable editable = mEditText.getText();
		// Measured from the selection start; at 0 or with no cursor (-1), nothing is deleted.
		int end = mEditText.getSelectionStart();
		if (end <= 0) {
			return;
		}
		String before = editable.subSequence(0, end).toString();
		int length = 1;
		// The first code in array order that ends the text wins; with "xab" and code "ab", two
		// characters go, otherwise only one.
		for (String code : mActivity.getResources().getStringArray(R.array.all_smiley_texts)) {
			if (before.endsWith(code)) {
				length = code.length();
				break;
			}
		}
		editable.delete(end - length, end);
	}

	private void showPage(int textsId, int imagesId, int titleId) {
		Resources res = mActivity.getResources();
		mPageTexts = res.getStringArray(textsId);
		TypedArray images = res.obtainTypedArray(imagesId);
		mPageImages = new int[images.length()];
		for (int i = 0; i < mPageImages.length; i++) {
			mPageImages[i] = images.getResourceId(i, 0);
		}
		images.recycle();

		// The old grid is dropped and a new one is inflated, so a page switch never reuses the
		// previous adapter.
		mPager.removeAllViews();
		GridView grid = (GridView) mActivity.getLayoutInflater().inflate(R.layout.gridview, mPager, false);
		mPager.addView(grid);
		grid.setAdapter(new SmileyAdapter());
		grid.setOnItemClickListener(this);
		mIndicator.setText(titleId);
	}

	/**
	 * Cells come from the current page arrays: the count is taken from the image ids and items
	 * from the codes, and each cell is a plain ImageView that is reused when the grid hands one
	 * back.
	 */
	private class SmileyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPageImages.length;
		}

		@Override
		public Object getItem(int position) {
			return mPageTexts[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = convertView == null ? new ImageView(mActivity) : (ImageView) convertView;
			imageView.setImageResource(mPageImages[position]);
			return imageView;
		}
	}
}
