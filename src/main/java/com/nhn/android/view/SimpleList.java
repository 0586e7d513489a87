/*
 * A FrameLayout that passes itself to the PreDrawableImp set through setPreDrawable just before
 * each onDraw; with none set, it draws as usual.
 */
package com.nhn.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SimpleList extends FrameLayout {
	public PreDrawableImp getPreDrawable() {
		return preDrawable;
	}

	public void setPreDrawable(PreDrawableImp preDrawable) {
		this.preDrawable = preDrawable;
	}

	PreDrawableImp preDrawable;

	public SimpleList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (preDrawable != null)
			preDrawable.prepare(this);
		super.onDraw(canvas);
	}
}
