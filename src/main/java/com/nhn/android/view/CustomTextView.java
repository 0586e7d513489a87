/*
 * A scrollable TextView that starts at text size 60 and shrinks its text whenever the text or the
 * width changes. refitText wraps the text into lines with staticLayout, using the view's own
 * paint. It then lowers the size one pixel at a time until line height times line count fits
 * within a screen dimension minus 50 dp. getRows counts the lines the same way without keeping
 * them.
 */
package com.nhn.android.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.nhn.android.Global;
import com.nhn.util.StringUtil;

import java.util.ArrayList;

public class CustomTextView extends TextView {
 
    // Initial text size for this text view
    private static float DEFAULT_MAX_TEXT_SIZE = 60;
	/**
	 * Pixel size being tried; it carries over between refits and is only ever lowered.
	 */
	private float trySize;
	private float minTextSize;
	
	/**
	 * The view's own paint, assigned in refitText only when the width is positive; staticLayout
	 * and getRows need that assignment first.
	 */
	private TextPaint testPaint ;
    
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTextSize(DEFAULT_MAX_TEXT_SIZE);
        this.trySize = this.getTextSize();
        this.setMovementMethod(ScrollingMovementMethod.getInstance());
    }
    
    
    @Override
    protected void onTextChanged(final CharSequence text, final int start,final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        // During construction the width is still 0, so refitText does nothing until the view has
        // been sized.
        refitText(text.toString(), this.getWidth(),this.getHeight());
        
    }
 
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only a width change re-wraps the text; a change in height alone does nothing.
        if (w != oldw) {
            refitText(this.getText().toString(), w, h);
        }
    }
    /**
     * Break rule for each line: take the characters breakText fits in width; if they hold a
     * newline, end before it and skip it; otherwise break after the last space; otherwise cut the
     * chunk as it is. Example: "ab cd" with room for 4 characters gives "ab ", then "cd".
     */
    public ArrayList<String> staticLayout(int width,String text, float textSize){
    		 ArrayList<String> al = new ArrayList<String>();
			
		    // Tabs are measured and wrapped as single spaces.
		    text = text.replaceAll("\t", " ");
		    CharSequence toMeasure = text;
		    int start =0;
		    int end  = toMeasure.length();
		    int next = start;				   
			float[] measuredWidth =new float[]{0};
			testPaint.setTextSize(testPaint.getTextSize());
			
			while (next < end){
				int bPoint = testPaint.breakText(toMeasure, next, end, true, width, measuredWidth);
				// A line holds at least one character, even where none fits the width.
				if(bPoint == 0)
					bPoint = 1;
				int enterPosition = text.substring(next, next + bPoint).indexOf('\n');
							
				int spacePosition = text.substring(next, next + bPoint).lastIndexOf(' ');
				if(enterPosition <0){
					// A space at index 0 counts as no space, so the whole chunk becomes the line.
					if(spacePosition <=0){
						al.add(text.substring(next, next + bPoint));
						next = next+bPoint;
					}else {
						al.add(text.substring(next, next + spacePosition + 1));
						next = next + spacePosition + 1;
					}
				}
				else {
					al.add(text.substring(next, next + enterPosition));
					next = next + enterPosition + 1;
					
				}
				
			}
		    return al;
    }
    /**
     * Same break rule as staticLayout, but only counts the lines.
     */
    public int getRows(int width,String text, float textSize){
		int al = 0;
		
	    text = text.replaceAll("\t", " ");
	    CharSequence toMeasure = text;
	    int start =0;
	    int end  = toMeasure.length();
	    int next = start;				   
		float[] measuredWidth =new float[]{0};
		testPaint.setTextSize(testPaint.getTextSize());
		
		while (next < end){
			int bPoint = testPaint.breakText(toMeasure, next, end, true, width, measuredWidth);
			if(bPoint == 0)
				bPoint = 1;
			int enterPosition = text.substring(next, next + bPoint).indexOf('\n');
						
			int spacePosition = text.substring(next, next + bPoint).lastIndexOf(' ');
			if(enterPosition <0){
				if(spacePosition <=0){
					al+=1;
					next = next+bPoint;
				}else {
					al+=1;
					next = next + spacePosition + 1;
				}
			}
			else {
				al+=1;
				next = next + enterPosition + 1;
				
			}
			
		}
	    return al;
}
    /**
     * Resize the text size with specified width and height
     * @param text
     * @param textWidth
     * @param textHeight
     */
    private void refitText(String text, int textWidth,int textHeight) {
        if (textWidth > 0) {
            int availableWidth = textWidth - this.getPaddingLeft()
                    - this.getPaddingRight();
            testPaint = this.getPaint();
           
            // Reduce the text size until it fits the TextView
            ArrayList<String> listRow = this.staticLayout(availableWidth, text, this.getTextSize());
            int endHeight = 0;
            // A view wider than tall is fitted against the screen width, otherwise against the
            // screen height, minus 50 dp in both cases.
            if(textWidth > textHeight){
            	endHeight = Global.SCREEN_WIDTH -StringUtil.dip2px(getContext(), 50);
            }else endHeight = Global.SCREEN_HEIGHT -StringUtil.dip2px(getContext(), 50);
            // Example: line height 80 px with 10 rows needs 800 px; against a limit of 750, the
            // size drops by one pixel and the text is wrapped again.
            while ((this.getLineHeight() * listRow.size() ) > endHeight) {
                trySize--;
                // The loop also stops once trySize reaches minTextSize, even if the text still
                // does not fit.
                if (trySize <= minTextSize) {
                    trySize = minTextSize;
                    break;
                }
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
                // testPaint must follow the new size, because staticLayout measures with it.
                testPaint.setTextSize(this.getTextSize());
                listRow = this.staticLayout(availableWidth, text, this.getTextSize());
            }
        }
 
    }
}
