/*
 * A text span that also serves as a view click listener. Both click paths forward to the
 * MyTextView listener given at construction and pass this span, so the handler can read the value,
 * exam_id, index and pageType set on it.
 */
package com.nhn.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class Clickable extends ClickableSpan implements View.OnClickListener {
	private final MyTextView.OnClickListener mListener;
	private String value;
	private String exam_id;
	private int index;
	private int pageType;

	public int getPageType() {
		return pageType;
	}

	public void setPageType(int pageType) {
		this.pageType = pageType;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getExam_id() {
		return exam_id;
	}

	public void setExam_id(String exam_id) {
		this.exam_id = exam_id;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public Clickable(MyTextView.OnClickListener l) {
		mListener = l;
	}

	public void updateDrawState(TextPaint ds) {
		
		// Keeps the default link drawing except the underline, which is turned off.
		ds.setUnderlineText(false);
	}

	public void onClick(View v) {
		mListener.onClick(v, this);
	}

}
