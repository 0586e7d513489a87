package com.nhn.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.nhn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws value wrapped to the view width minus 20 dp and shrinks the font one pixel at a time until
 * the lines fit. The first draw records each line's baseline in values, and later draws reuse
 * those positions until the text or the configuration changes.
 */
public class AutoView extends View {

	private Context context;
	private Paint mPaint = new Paint();
	private ArrayList<String> texts;
	private String value = "";
	private int mSize;
	private float baseline;
	private List<Float> values;
	private int fontSize = 35;
	private boolean isDraw = true;
	private int splitLineCount = 0;
	private int langCode;

	public AutoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public AutoView(Context context) {
		this(context, null);
		this.context = context;
	}

	public AutoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		init();
	}

	private void init() {
		values = new ArrayList<Float>();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(getRawSize(TypedValue.COMPLEX_UNIT_DIP, (float) fontSize));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		String txt = value;
		// autoSplit also increments the field splitLineCount once per line it produces.
		texts = this.autoSplit(txt, mPaint, getWidth() - StringUtil.dip2px(context, 20));
		// shrink the text until every line fits into the view
		while (texts.size() > getLine()) {
			fontSize--;
			mPaint.setTextSize(mPaint.getTextSize() - 1);
			texts = this.autoSplit(txt, mPaint, getWidth() - StringUtil.dip2px(context, 20));
		}

		Paint.FontMetrics fms = mPaint.getFontMetrics();
		baseline = fms.descent - fms.ascent;
		// sLine is the number of unused lines plus one. It pushes a short text down. With
		// getLine() 5 and 3 lines, sLine is 3, so the first baseline is 1.5 line heights plus
		// fm.bottom.
		int sLine = getLine() - texts.size() + 1;

		// After the first draw, the cached first baseline is used so the text does not move when
		// redrawn.
		baseline = values.size() > 0 ? values.get(0) : sLine * baseline / 2 + mPaint.getFontMetrics().bottom;
		int j = 0;
		for (String text : texts) {
			if (text != null) {
				// isDraw is true only for the first draw after creation, setText or a configuration
				// change.
				// That draw records the baselines and later draws replay them by index.
				if (isDraw) {
					values.add(baseline);
				} else {
					baseline = values.get(j);
				}
				// When the language code is 13, text is right-aligned 16 dp from the screen's
				// right edge. This uses the screen width, not the view width.
				if (getLangCode() == 13) {
					mPaint.setTextAlign(Paint.Align.RIGHT);
					int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
					canvas.drawText(text, screenWidth - getRawSize(TypedValue.COMPLEX_UNIT_DIP, 16), baseline, mPaint);
				} else {
					canvas.drawText(text, getRawSize(TypedValue.COMPLEX_UNIT_DIP, 16), baseline, mPaint);
				}
				Paint.FontMetrics fm = mPaint.getFontMetrics();
				baseline += fm.descent - fm.ascent + fm.leading;
				j++;
			}
		}
		// From here on, baselines come from values instead of being recomputed.
		isDraw = false;
		super.onDraw(canvas);
	}

	/**
	 * Counts whole lines that fit in the view height, keeping one line height spare. With height
	 * 300 and line height 50 it returns (300-50)/50 = 5. It overwrites the baseline field, which
	 * onDraw reassigns afterwards.
	 */
	private int getLine() {
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		baseline = fm.descent - fm.ascent;
		int line = (int) ((getHeight() - (baseline + fm.leading)) / (baseline + fm.leading));
		return line;
	}

	public void setText(String text) {
		value = text;
		// New text lays its lines out again, as after a configuration change.
		isDraw = true;
		values.clear();
		this.invalidate();
	}

	public void setTextSize(int size) {
		this.mSize = size;
		mPaint.setTextSize(getRawSize(TypedValue.COMPLEX_UNIT_DIP, (float) mSize));
		this.invalidate();
	}

	public void setBold(boolean value) {
		mPaint.setFakeBoldText(value);
		mPaint.setTypeface(null);
		this.invalidate();
	}

	public void setTypeFace(Typeface type) {
		mPaint.setTypeface(type);
		this.invalidate();
	}

	public void setTextColor(int color) {
		mPaint.setColor(color);
	}

	/**
	 * Splits content into lines no wider than width. A line ends at a newline, or at the last
	 * space when the next word would otherwise be cut.
	 */
	private ArrayList<String> autoSplit(String content, Paint p, float width) {
		content.length();
		ArrayList<String> al = new ArrayList<String>();
		content = content.replaceAll("\t", " ");
		CharSequence toMeasure = content;
		int start = 0;
		int end = toMeasure.length();
		int next = start;
		float[] measuredWidth = new float[] { 0 };
		p.setTextSize(p.getTextSize());
		while (next < end) {
			int bPoint = p.breakText(toMeasure, next, end, true, width, measuredWidth);
			// A line holds at least one character, even where none fits the width, and ends within
			// the text (as in DetailTextView, breakText can report more than start..end holds).
			if (bPoint == 0)
				bPoint = 1;
			if (next + bPoint > end)
				bPoint = end - next;
			int enterPosition = content.substring(next, next + bPoint).indexOf('\n');
			String liveText = content.substring(next + bPoint, end);
			int spacelive = liveText.indexOf(' ');
			// If the remainder has no space, or starts with one, the whole remainder is measured
			// as the trailing word.
			if (spacelive <= 0)
				spacelive = liveText.length();

			// width of the line including the rest of the word that would be cut off
			int measurewidth = (int) p.measureText(content, next, next + bPoint + spacelive);

			int spacePosition;
			// An earlier space is searched only when the cut would split a word. Otherwise the
			// line ends exactly at bPoint.
			if (measurewidth > width) {
				spacePosition = content.substring(next, next + bPoint).lastIndexOf(' ');
			} else {
				spacePosition = -1;
			}
			if (enterPosition < 0) {
				if (spacePosition <= 0) {
					al.add(content.substring(next, next + bPoint));
					splitLineCount++;
					next += bPoint;
				} else {
					al.add(content.substring(next, next + spacePosition + 1));
					splitLineCount++;
					next += spacePosition + 1;
				}
			} else {
				al.add(content.substring(next, next + enterPosition));
				splitLineCount++;
				next += enterPosition + 1;
			}
		}
		return al;
	}

	/**
	 * Converts a size in the given unit to pixels. It uses system resources when no context is
	 * available.
	 */
	public float getRawSize(int unit, float size) {
		Context c = getContext();
		Resources r;
		if (c == null) {
			r = Resources.getSystem();
		} else {
			r = c.getResources();
		}
		return TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
	}

	/**
	 * Clears the cached baselines so the next draw lays the text out again for the new
	 * configuration.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		isDraw = true;
		if (values != null)
			values.clear();
		splitLineCount = 0;
		super.onConfigurationChanged(newConfig);
	}

	public int getLangCode() {
		return langCode;
	}

	public void setLangCode(int langCode) {
		this.langCode = langCode;
	}


}
