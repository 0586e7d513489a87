/*
 * TextView that records where a touch lands and, on long press, shows a small copy popup above
 * itself near that x position. Tapping the popup opens DialogUtil's copy dialog for this text and
 * closes the popup. setIncrement can add extra pixels to the measured height.
 */
package com.nhn.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nhn.android.phrasebook.R;

public class MyTextView extends TextView {
	/**
	 * Extra height in pixels added in onMeasure; 0 keeps the normal size.
	 */
	private int increment=0;
	private int pointX = 0;
	private int pointY = 0;
	public MyTextView(Context context) {
		super(context);
	}

	/**
	 * Only this attribute constructor, used when inflating from XML, installs the long-press
	 * popup.
	 */
	public MyTextView(final Context ct, AttributeSet attrs) {
		super(ct, attrs);
		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(final View v) {

				final TextView tv = (TextView) v;
				TextView copyBtnTv = new TextView(ct);
				copyBtnTv.setBackgroundResource(R.drawable.copy_text_bg);
				copyBtnTv.setText("복사하기");
				final PopupWindow pw = new PopupWindow(copyBtnTv,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, false);
				pw.setBackgroundDrawable(new BitmapDrawable());
				// x is pointX minus Util.dipToPixel(30), and y is minus (view height plus
				// Util.dipToPixel(20)), which puts the popup above the view instead of below it.
				pw.showAsDropDown(v, pointX-Util.dipToPixel(30),
						-(v.getHeight() + Util.dipToPixel(20)));
				pw.setFocusable(true);
				pw.update();

				copyBtnTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogUtil.showDialogCopyText(ct, tv);
						pw.dismiss();

					}
				});

				// Returning true consumes the long press, so no click fires after it.
				return true;
			}
		});
	}

	public int getPointX() {
		return pointX;
	}

	public void setPointX(int pointX) {
		this.pointX = pointX;
	}

	public int getPointY() {
		return pointY;
	}

	public void setPointY(int pointY) {
		this.pointY = pointY;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Saved on touch-down so a following long press can place the popup at this x.
			pointX = (int) event.getX();
			pointY = (int) event.getY();
			// Transparent highlight and link colors hide the selection tint while pressed.
			super.setHighlightColor(Color.parseColor("#00000000"));
			super.setLinkTextColor(Color.parseColor("#00000000"));
			break;
		
		
		}
		return super.onTouchEvent(event);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// For example, a measured height of 40 px and an increment of 10 give 50 px.
		if(increment!=0){
	         setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight()+increment);
	     }
	}
	public void setIncrement(int increment){
	    this.increment = increment;
	}
	public interface OnClickListener {
		public void onClick(View widget, Clickable clickable);
	}
}
