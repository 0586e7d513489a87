package com.nhn.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text can be given a maximum width, within which it wraps.
 */
public class MyView extends TextView {

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setText(String text, int maxWidth) {
		setMaxWidth(maxWidth);
		setText(text);
	}
}
