/*
 * A TextView that sizes its own height to fit its text. refitText counts rows with getRows and
 * stores line height × rows plus padding. The text-change and width-change hooks apply that height
 * plus any extra from addTextViewMoreheigher. getRows wraps against Global.SCREEN_WIDTH minus 117
 * dp rather than the view's own width.
 */
package com.nhn.android.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nhn.android.Global;
import com.nhn.util.StringUtil;

/**
 * 
 *
 * 手动换行和自动换行全部计算在内
 */
public class TextViewHeight extends TextView {
	private int thisHeight = 0;
	/**
	 * Extra pixels added to the computed height. The change takes effect at the next text or width
	 * change.
	 */
	private int moreHeigher = 0;

	public TextViewHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Adds 1 px between lines at normal spacing. The scrolling movement method lets text
		// scroll when it overflows.
		setLineSpacing(1.0f, 1.0f);
		setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	public int getThisHeight() {
		return thisHeight;
	}

	public void setThisHeight(int thisHeight) {
		this.thisHeight = thisHeight;
	}

	/**
	 * Recomputes the view height so that all rows of the new text fit.
	 */
	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		refitText(text.toString(), getWidth(), getHeight());
		setHeight(thisHeight + moreHeigher);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only width changes trigger a recount, so a height-only change, such as the one setHeight
		// causes, is skipped.
		if (w != oldw) {
			refitText(getText().toString(), w, h);
			setHeight(thisHeight + moreHeigher);
		}
	}
	
	/**
	 * Paint read by getRows. It is set only in refitText, so refitText must run before getRows.
	 */
	private TextPaint testPaint;

	/**
	 * Counts rows one at a time. breakText gives how many characters fit; the row then ends after
	 * a newline in that span, or before a word that would cross the edge, or else at the span's
	 * end. If 10 characters fit, "hello world again" splits after "hello " and "world ", giving 3
	 * rows.
	 */
	public int getRows(int iInitWidth, String sLongContet, float sfCurPaintTxtSize) {
		int iAlReturnRow = 0;
        if (sLongContet == null) {
            iAlReturnRow = 0;
        } else {
            TextPaint localTextPaint = null;
            localTextPaint = testPaint;

            CharSequence charSequence = sLongContet;

            int iSequenceLen = charSequence.length();
            int iMeasuredLength = 0;
            int iSubTxmLen;
            String txmSubString;

            int iTotalMeasuredLen = 0;
            String subLivedString;

            float[] fPintMeasuredCount = new float[1];
            fPintMeasuredCount[0] = 0;
            
            localTextPaint.setTextSize(localTextPaint.getTextSize());
            
            while (iTotalMeasuredLen < iSequenceLen) {
                iMeasuredLength = localTextPaint.breakText(charSequence, iTotalMeasuredLen,
                        iSequenceLen, true,
                        Global.SCREEN_WIDTH - StringUtil.dip2px(getContext(), 117), fPintMeasuredCount);

                subLivedString = sLongContet.substring(iTotalMeasuredLen + iMeasuredLength, iSequenceLen);
                iSubTxmLen = iMeasuredLength;
                txmSubString = sLongContet.substring(iTotalMeasuredLen, iTotalMeasuredLen + iMeasuredLength);
                
				int enterPosition = txmSubString.indexOf('\n');
                int curSubLiveStrSpaceIndex = subLivedString.indexOf(' ');
                
                if (curSubLiveStrSpaceIndex <= 0) {
                	curSubLiveStrSpaceIndex = subLivedString.length();
                }

                int iAllLineSequenceLen = iTotalMeasuredLen + iSubTxmLen + curSubLiveStrSpaceIndex;
                
                int iCurInputSequenceLen = (int) localTextPaint.measureText(sLongContet, iTotalMeasuredLen, iAllLineSequenceLen);
                int replaceCutLineCharPosition = -1;
                if (iCurInputSequenceLen > Global.SCREEN_WIDTH - StringUtil.dip2px(getContext(), 117)) {
                    replaceCutLineCharPosition = txmSubString.lastIndexOf(' ');
                }

                // A newline or space at position 0 of the span is ignored. When nothing fits, the
                // count jumps to the end so the loop stops.
                if (enterPosition <= 0) {
					if(replaceCutLineCharPosition <= 0){
						iAlReturnRow++;
						iTotalMeasuredLen += iMeasuredLength == 0 ? iSequenceLen : iMeasuredLength;
					} else {
						iAlReturnRow++;
						iTotalMeasuredLen += iMeasuredLength == 0 ? iSequenceLen : replaceCutLineCharPosition + 1;
					}				
                } else {
                	iAlReturnRow++;
					iTotalMeasuredLen += iMeasuredLength == 0 ? iSequenceLen : enterPosition + 1;
                }
            }
        }
		return iAlReturnRow;
	}

	/**
	 * Computes the height needed to show all rows of the text and stores it
	 * as this view's height.
	 * 
	 * @param text
	 * @param textWidth
	 * @param textHeight
	 */
	public void refitText(String text, int textWidth, int textHeight) {
		int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
		testPaint = getPaint();
		int listRow = getRows(availableWidth, text, getTextSize());
		
		int rowHeight = 0;
		if(listRow > 1){
			rowHeight = (int) (getLineHeight() * 0.1);
		}
		// Adds 10% of a line height once when there are several rows. For example, line height 40,
		// 3 rows and padding of 8 and 8 give 120 + 16 + 4 = 140.
		int caculate = getLineHeight() * listRow + this.getPaddingTop() + this.getPaddingBottom() + rowHeight;
		setThisHeight(caculate);
	}
	
	public void addTextViewMoreheigher(int moreheigher){
		this.moreHeigher = moreheigher;
	}
}
