/*
 * A TextView that predicts the height its text will need and reports it through getThisHeight. On
 * every text or width change, refitText counts the wrapped rows with getRows at the screen width
 * minus 42 dp. It stores line height times rows plus vertical padding in thisHeight, adding a
 * tenth of a line height when there is more than one row. On the first layout, onLayout checks
 * this against the real line count, recomputes thisHeight from that count if they differ, and then
 * calls CheckedHeight. OnChangeHeight is called on every layout.
 */
package com.nhn.android.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nhn.android.Global;
import com.nhn.util.StringUtil;

public class DetailTextView extends TextView {

    private CheckedHeight checkedHeight;
    private OnChangeHeight onChange;
	private TextPaint testPaint ;
	private boolean isCalculate = false;

    public DetailTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Adds 1 px of extra spacing between lines and keeps the line-spacing multiplier at 1.0.
        this.setLineSpacing(1.0f, 1.0f);
    }
    
    public CheckedHeight getCheckedHeight() {
		return checkedHeight;
	}
	public void setCheckedHeight(CheckedHeight checkedHeight) {
		this.checkedHeight = checkedHeight;
	}
    
    public boolean isCalculate() {
		return isCalculate;
	}
	public void setCalculate(boolean isCalculate) {
		this.isCalculate = isCalculate;
	}
	
	public OnChangeHeight getOnChange() {
		return onChange;
	}
	public void setOnChange(OnChangeHeight onChange) {
		this.onChange = onChange;
	}

	 /**
	  * Set once, in onMeasure, while it is not yet positive.
	  */
	 int height;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		if(height<=0){
			height = (this.getLineHeight()*this.getLineCount());
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,int bottom) {
		if(onChange!=null)
			onChange.change(this);
		// Runs only once, because checked is then set to true; since checked is public, a caller
		// can clear it to run the check again.
		if(!checked){
			if(listRow != this.getLineCount()){
				int rows =this.getLineCount();
				int rowHeight = 0;
				if(rows > 1){
					// Example: with a line height of 40, 3 rows and 5 px padding at top and
					// bottom, the height is 120 + 10 + 4 = 134.
					rowHeight = (int) (this.getLineHeight()*0.1);
				}
				int caculate = (this.getLineHeight()*rows) + this.getPaddingTop()+this.getPaddingBottom() + rowHeight;
				this.setThisHeight(caculate);
			}
			if(checkedHeight!=null)
				checkedHeight.onCheckedHeight(this);
			checked = true;
		}
		super.onLayout(changed, left, top, right, bottom);
	}
	
    
    /**
     * Row count predicted by the last refitText, compared with the real count in onLayout.
     */
    int listRow  = 1;
    
    public boolean checked = false;
    
	private int thisHeight = 0;

	public int getThisHeight() {
		return thisHeight;
	}
	public void setThisHeight(int thisHeight) {
		this.thisHeight = thisHeight;
	}
	
	@Override
    protected void onTextChanged(final CharSequence text, final int start,final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        refitText(text.toString(), this.getWidth());
    }
 
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            refitText(this.getText().toString(), w);
        }
    }
    
    public int getRows(int width,String text, float textSize){
		int al = 0;
		// Null, or the exact text "TextView", counts as zero rows.
		if(text == null || (text!=null && text.equals("TextView"))){
			al = 0;
		}else {
		    CharSequence toMeasure = text;
		    int start =0;
		    int end  = toMeasure.length();
		    int next = start;				   
			float[] measuredWidth =new float[]{0};
			
			testPaint.setTextSize(testPaint.getTextSize());
			while (next < end){
				int bPoint = testPaint.breakText(toMeasure, next, end, true, width, measuredWidth);
				if((next+bPoint) > end)
					bPoint = end - next;
				// The unbroken text that follows the chunk, searched for the end of the word that
				// was cut.
				String liveText = text.substring(next+bPoint, end);
				int enterPosition = text.substring(next, next + bPoint).indexOf('\n');
				int spacelive = liveText.indexOf(' ');
				if(spacelive<0)
					spacelive = liveText.length();
				
				// width of the line including the rest of the word that would be cut off
				int measurewidth = (int)testPaint.measureText(text, next, next+bPoint + spacelive);

				int spacePosition;
				if (measurewidth > width) {
						spacePosition = text.substring(next, next +bPoint).lastIndexOf(' ');
				}else{
					spacePosition = -1;
				}
				
				if(enterPosition < 0){
					if(spacePosition <=0){
						al+=1;
						// When breakText fits no character, next jumps to end, so that row is
						// counted once and the loop ends.
						if(bPoint==0)
							next = end;
						next = next+bPoint;
					}else {
						al+=1;
						if(bPoint==0)
							next = end;
						next = next + spacePosition + 1;
					}
				}
				else {
					al+=1;
					if(bPoint==0)
						next = end;
					next = next + enterPosition + 1;				
				}
			}
		}
	    return al;
	}
    
    public void refitText(String text, int textWidth) {
            // The width comes from the screen, not from textWidth.
            int availableWidth = (Global.SCREEN_WIDTH - StringUtil.dip2px(getContext(), 42)) ;       
            testPaint = this.getPaint();
            listRow = this.getRows(availableWidth, text, this.getTextSize());
            int rowHeight = 0;
            if(listRow > 1){
            	rowHeight = (int) (this.getLineHeight()*0.1);
            }
            int caculate = (this.getLineHeight()*listRow) + this.getPaddingTop()+this.getPaddingBottom() + rowHeight;
            this.setThisHeight(caculate);
    }
 
    /**
     * Called once per check in onLayout, after thisHeight has been set to its final value.
     */
    public interface CheckedHeight{
    	public void onCheckedHeight(DetailTextView textview);
    }
    
}
