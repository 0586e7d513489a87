/*
 * Gives each child this view's full width and takes the tallest child's height, then lays child i
 * out at x = i * width, so page n starts at scrollX n * width. A touch is intercepted once the
 * move is mostly horizontal and past the touch slop. onTouchEvent drags within the pages and, on
 * release, picks a page from the fling speed or the nearest position. Snaps run on a Scroller
 * stepped by a posted Runnable. mCurScreen is changed, and the listener told, only in
 * changeScreen.
 */
package com.nhn.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: the children are laid side by side, each as wide as this view. A drag moves
 * the pages and a fling or release snaps to the nearest page. ChangPageImpl hears of every page
 * change.
 */
public class ScrollLayout extends ViewGroup {
	/**
	 * Fling speed in pixels per second (set by computeCurrentVelocity(1000)). Above it, a release
	 * moves one page whatever the position.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;
	private boolean mIsBeingDragged;

	/**
	 * Set as soon as a snap starts, not when its animation ends.
	 */
	private int mCurScreen;
	/**
	 * 0 means the last page index is taken from the child count instead.
	 */
	private int pageCount;
	private ChangPageImpl changPageImpl;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// a page chosen before layout (or a new width) is shown here
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	/** Steps a snap animation until the Scroller is done. */
	private final Runnable mSnapStep = new Runnable() {
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postDelayed(this, 16);
			}
		}
	};

	private int lastScreen() {
		// pageCount 3 gives 2; pageCount 0 with 5 children gives 4; with neither it gives -1,
		// which clamp turns into 0.
		return (pageCount > 0 ? pageCount : getChildCount()) - 1;
	}

	private int clamp(int whichScreen) {
		return Math.max(0, Math.min(whichScreen, lastScreen()));
	}

	private void changeScreen(int whichScreen) {
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			if (changPageImpl != null) {
				changPageImpl.showCurPage(whichScreen);
			}
		}
	}

	/** Animates to the page. */
	public void snapToScreen(int whichScreen) {
		whichScreen = clamp(whichScreen);
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// The duration in ms is twice the distance, so a 480 px move takes 960 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			// Removing the step first leaves one stepping loop when a new snap interrupts a
			// running one.
			removeCallbacks(mSnapStep);
			post(mSnapStep);
		}
		changeScreen(whichScreen);
	}

	private void snapToDestination() {
		int width = getWidth();
		// Rounds to the nearest page. With width 480, scrollX 700 gives (700 + 240) / 480 = 1 and
		// scrollX 730 gives 2. Width 0 keeps the current page.
		snapToScreen(width == 0 ? mCurScreen : (getScrollX() + width / 2) / width);
	}

	/** Jumps to the page without animation; before layout it becomes the first page shown. */
	public void setToScreen(int whichScreen) {
		whichScreen = clamp(whichScreen);
		// Stopping the Scroller lets onLayout, which only scrolls when it is finished, apply this
		// page once the width is known.
		mScroller.forceFinished(true);
		scrollTo(whichScreen * getWidth(), 0);
		changeScreen(whichScreen);
	}

	public void setmCurScreen(int whichScreen) {
		setToScreen(whichScreen);
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	public int getmCurScreen() {
		return mCurScreen;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setChangPageImpl(ChangPageImpl changPageImpl) {
		this.changPageImpl = changPageImpl;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			// A touch during a snap is claimed at once, so a moving page can be caught.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mLastMotionX);
			// Vertical moves stay with the children.
			if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mLastMotionY)) {
				mIsBeingDragged = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta, which scrolls toward later pages.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int maxX = Math.max(0, lastScreen() * getWidth());
			scrollTo(Math.max(0, Math.min(getScrollX() + deltaX, maxX)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A positive velocity is a rightward fling and goes back a page; clamp keeps the index
			// in range.
			if (velocityX > SNAP_VELOCITY) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			// A tracker serves one gesture; the next event obtains a new one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mIsBeingDragged = false;
			break;
		}
		return true;
	}
}
