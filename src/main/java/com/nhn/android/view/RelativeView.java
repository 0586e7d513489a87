/*
 * Runs caller code on each draw pass: a listener stored through setPreDrawable gets this view
 * before the layout's own onDraw. While no listener is set, drawing is unchanged.
 */
package com.nhn.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * <code>onDraw</code> 시점에 {@link RelativeViewListener} 를 호출해 주는 viewgroup
 */
public class RelativeView extends RelativeLayout {
	/**
	 * Package-private, so classes in this package can also assign it without the setter.
	 */
	RelativeViewListener preDrawable;

	public RelativeViewListener getrelativeViewListener() {
		return preDrawable;
	}

	public void setPreDrawable(RelativeViewListener preDrawable) {
		this.preDrawable = preDrawable;
	}

	public RelativeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public interface RelativeViewListener
	{
		public void prepare(RelativeView relativeLay);//RelativeView가 draw될 타이밍
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(preDrawable !=null)
			preDrawable.prepare(this);
		super.onDraw(canvas);
	}

}
