/*
 * Displays one FAQ's title and text, taken from the Serializable Faq extra that the caller puts
 * under EXTRA_FAQ in the launching Intent. When the extra is missing, the fields keep their layout
 * text and only a log line is written.
 */
package com.ralrorix.module.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.utils.LogUtil;

public class FaqDetailActivity extends CommonActivity implements InitData {

	/**
	 * The key a launcher must use for the Faq extra; init reads it.
	 */
	public static final String EXTRA_FAQ = "extra_faq";
	private TextView faqTitle;
	private TextView faqText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_detail_layout);
		getViews();
		setListeners();
		init();
	}

	@Override
	public void getViews() {
		faqTitle = (TextView) findViewById(R.id.faq_detail_layout_title_textview);
		faqText = (TextView) findViewById(R.id.faq_detail_layout_text_textview);
	}

	@Override
	public void setListeners() {

	}

	@Override
	public void init() {
		initTitlebar(getString(R.string.faq_detail));
		// The cast requires the extra to be a Faq; any other type stored under this key throws
		// ClassCastException.
		Faq faq = (Faq) getIntent().getSerializableExtra(EXTRA_FAQ);
		if (faq != null) {
			faqTitle.setText(faq.getTitle());
			faqText.setText(faq.getText());
		} else {
			LogUtil.log("fansbook", "null");
		}
	}

}
