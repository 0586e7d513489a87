/*
 * Turns a finger's position over a strip or grid of cells into the index of the cell below it.
 * Cells are kept in allViews, which addSomeView fills in grid mode, or which is filled from the
 * children on the first touch. On touch down or move, show works out the index. When the index
 * changes, show can pop up a matching view, move the white highlight, notify
 * onTouchViewChangeListener and dim every ImageView but the touched one. On touch up, the popup
 * can close and onTouchUpListener gets the column.
 */
package com.nhn.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.nhn.android.phrasebook.R;
import com.nhn.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SlideView extends LinearLayout {
	private List<View> allViews;
	private Context cont;
	private List<View> popupWindwoViews;
	private boolean isPopupWindow = false;
	private PopupWindow pw;
	private boolean isApale = false;
	private int currentApale = 255;
	private int beforeApale;

	private onTouchViewChangeListener viewChangeListener;
	private onTouchUpListener touchUpListener;
	private boolean mClose = true;
	/**
	 * Caches each index's popup x offset from getX. Each entry is computed once and never
	 * refreshed.
	 */
	private Map<Integer, Integer> xValue;
	/**
	 * Holds the previous event's index. It is -1 between gestures, so the first touch always
	 * counts as a change.
	 */
	private int beforePotion = -1;
	/**
	 * Stays -1 until setSelectedPotion runs; show moves the white highlight only after that.
	 */
	private int selectedPotion = -1;

	private int rCount = 1;
	private int cCount = 1;
	private boolean someLine = false;
	private LinearLayout lastLay;
	private int leftOffSet = 0;

	public SlideView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Clamps the index into 0 to the last cell (in grid mode too). If allViews is still empty, it
	 * is first filled from the current children.
	 */
	public void setSelectedPotion(int pition) {
		pition = pition < 0 ? 0 : pition;
		if (allViews == null || allViews.size() == 0)
			addView();
		pition = pition > allViews.size() - 1 ? allViews.size() - 1 : pition;
		if (allViews != null && allViews.size() > 0)
			((ImageView) allViews.get(pition)).setBackgroundColor(Color.WHITE);
		selectedPotion = pition;
	}

	/**
	 * Needs an earlier setSelectedPotion call, because a selectedPotion of -1 makes this lookup
	 * fail.
	 */
	public void clearBackground() {
		allViews.get(selectedPotion).setBackgroundColor(Color.TRANSPARENT);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Row and column counts change only when grid mode is on. Set them before addSomeView, which
	 * reads them.
	 */
	public void setSomeLine(boolean isSomeLine, int rowCount, int columnCount) {
		someLine = isSomeLine;
		if (isSomeLine) {
			rCount = rowCount;
			cCount = columnCount;
		}
	}

	public View getView(int potion) {
		return allViews.size() > 0 ? allViews.get(potion) : null;
	}

	public void setLeftOffSet(int offset) {
		leftOffSet = offset;
	}

	/**
	 * Lays views out row by row, cCount per row. For example, 7 views in 3 columns and 3 rows give
	 * rows 0–2, 3–5 and 6. Views past rCount × cCount are dropped.
	 */
	public void addSomeView(List<View> views) {
		setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < rCount; i++) {
			LinearLayout lay = new LinearLayout(cont);
			lay.setWeightSum(cCount);
			for (int k = 0; k < cCount; k++) {
				if ((cCount * i + k) < views.size()) {
					lay.addView(views.get(cCount * i + k));
					allViews.add(views.get(cCount * i + k));
				}
			}
			if (i == rCount - 1)
				lastLay = lay;
			addView(lay, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public LinearLayout getLastLineLay() {
		return lastLay;
	}

	public void setPopupWindow(boolean isOpen) {
		isPopupWindow = isOpen;
	}

	public void setPopupWindowViews(List<View> views) {
		popupWindwoViews = views;
	}

	/**
	 * A null listener is ignored, so a listener set here cannot be cleared this way.
	 */
	public void setOnTouchUpListener(onTouchUpListener listener) {
		if (listener != null) {
			touchUpListener = listener;
		}
	}

	public void setOnTouchViewChangeListener(onTouchViewChangeListener listener) {
		if (listener != null) {
			viewChangeListener = listener;
		}
	}

	/**
	 * cApale is the touched cell's alpha and bApale the rest. Turning dimming off keeps the old
	 * values, and currentApale still restores alpha on touch up.
	 */
	public void setApale(boolean isOpen, int cApale, int bApale) {
		isApale = isOpen;
		if (isOpen) {
			currentApale = cApale;
			beforeApale = bApale;
		}
	}

	private void initView(Context context) {
		cont = context;
		allViews = new ArrayList<View>();
		xValue = new HashMap<Integer, Integer>();
	}

	/**
	 * Flattens the children into allViews. In grid mode, every child must be a LinearLayout row.
	 */
	private void addView() {
		if (someLine) {
			LinearLayout lay;
			for (int i = 0; i < getChildCount(); i++) {
				lay = (LinearLayout) getChildAt(i);
				for (int k = 0; k < lay.getChildCount(); k++) {
					allViews.add(lay.getChildAt(k));
				}
			}
		} else {
			for (int i = 0; i < getChildCount(); i++) {
				allViews.add(getChildAt(i));
			}
		}
	}

	public void setTouchUpClosePopupWindow(boolean isClose) {
		mClose = isClose;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			show(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			show(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			if (mClose) {
				closePopupWindow();
				defaultApale();
			}
			if (touchUpListener != null) {
				touchUpListener.onTouchUp((int) event.getX() / allViews.get(0).getWidth());
			}
			beforePotion = -1;
			break;
		}
		return true;
	}

	private void closePopupWindow() {
		if (pw != null)
			pw.dismiss();
	}

	/**
	 * Replaces any open popup with a non-focusable one. The y position is the grandparent's
	 * on-screen top plus 6 px, so this view needs both a parent and a grandparent.
	 */
	private void popupWindow(View view, int x) {
		if(pw != null){
			pw.dismiss();
		}
		pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setAnimationStyle(R.style.DialogAnimation);
		int[] location = new int[2];
		View parentView = (View) ((View)this.getParent()).getParent();
		parentView.getLocationOnScreen(location);		
		pw.showAtLocation(this, Gravity.BOTTOM , leftOffSet + x, location[1] + 6);
		pw.update();
	}

	private void defaultApale() {
		for (int i = 0; i < allViews.size(); i++) {
			if (allViews.get(i) instanceof ImageView) {
				((ImageView) allViews.get(i)).setAlpha(currentApale);
			}
		}
	}

	/**
	 * Offset from the strip's middle, measured with cell 1's width, so at least two cells are
	 * needed. With 4 cells of 100 px, cp is 2, and indexes 0 to 3 give -150, -50, 50 and 150.
	 */
	private int getX(int potion) {
		int x = 0;
		int cp = allViews.size() / 2;
		int mViewWidth = allViews.get(1).getWidth();
		if (potion + 1 > cp) {
			x = (potion - cp + 1) * mViewWidth - mViewWidth / 2;
		} else if (potion < cp) {
			x = -(cp - potion) * mViewWidth + mViewWidth / 2;
		}
		if (!xValue.keySet().contains(potion))
			xValue.put(potion, x);
		return x;
	}

	private void show(float x, float y) {
		if (allViews.size() == 0) {
			addView();
		}
		// Column is x divided by cell 1's width, clamped to the list.
		int width = allViews.get(1).getWidth();
		int potion = (int) (x / width);
		potion = potion >= allViews.size() ? allViews.size() - 1 : potion;
		potion = potion < 0 ? 0 : potion;
		// Grid mode adds the row. With 4 columns, 2 rows, 100 px cells and a height of 200, a
		// touch at x 250, y 150 gives column 2 in row 1, so index 6. A y exactly on a row boundary
		// matches no row and keeps the bare column.
		if (someLine) {
			int height = getHeight();
			int rHeight = height / rCount;
			int currentLine = (int) (y / height) + 1;
			for (int k = 1; k <= rCount; k++) {
				if (currentLine == k && potion >= (cCount * k)) {
					potion--;
				}
			}
			for (int i = 0; i < rCount; i++) {
				if (y > i * rHeight && y < (i + 1) * rHeight) {
					potion += cCount * i;
					potion = potion >= allViews.size() ? allViews.size() - 1 : potion;
					potion = potion < 0 ? 0 : potion;
				}
			}

		}

		// popupWindwoViews needs one entry per index. On Honeycomb and later, the popup is shifted
		// left by half a cell.
		if (isPopupWindow && potion != beforePotion) {
				View sView = popupWindwoViews.get(potion);
				Integer value = xValue.get(potion);
				if(Util.isGreaterThanHoneycomb()){
					setLeftOffSet(-width/2);
				}
				popupWindow(sView, value == null ? getX(potion) : xValue.get(potion));
		}
		if (viewChangeListener != null && potion != beforePotion) {
			// Once a selection exists, the old cell turns transparent and the new one white.
			if(selectedPotion!=-1){
				((ImageView) allViews.get(selectedPotion)).setBackgroundColor(Color.TRANSPARENT);
				setSelectedPotion(potion);
				selectedPotion = potion;
			}
			viewChangeListener.onTouchViewChange(allViews.get(potion), potion);
		}
		beforePotion = potion;
		if (isApale) {
			for (int i = 0; i < allViews.size(); i++) {
				if (allViews.get(i) instanceof ImageView) {
					int apale = i == potion ? currentApale : beforeApale;
					((ImageView) allViews.get(i)).setAlpha(apale);
				}
			}
		}
	}

	public interface onTouchViewChangeListener {
		public void onTouchViewChange(View view, int potion);
	}

	/**
	 * Receives the column index that onTouchEvent computes on finger up.
	 */
	public interface onTouchUpListener {
		public void onTouchUp(int potion);
	}
}
