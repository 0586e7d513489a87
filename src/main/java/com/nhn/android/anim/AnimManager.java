/*
 * Supplies view animations for page, slide, popup, rotate and fade transitions. Resource-based
 * ones come from AnimationUtils.loadAnimation, and each instance-method call builds a new
 * Animation, while the fade and vertical-slide ones are built in code. The two page animations are
 * static, loaded once and then shared by all callers, and all three static methods are
 * synchronized on the class. getInstance lazily makes one AnimManager, which holds no state of its
 * own, to reach the instance methods.
 */
package com.nhn.android.anim;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.nhn.android.phrasebook.R;

public class AnimManager
{
	private static AnimManager animManager = null;
	/**
	 * Once loaded it is reused for the life of the process, so every caller gets the same
	 * Animation object and shares its running state.
	 */
	private static Animation curPageAnim = null;
	private static Animation otherPageAnim = null;
	
	/**
	 * Synchronized so two threads calling at once cannot both see null and create two instances.
	 */
	public synchronized static AnimManager getInstance()
	{
		if(animManager==null)
		{
			animManager = new AnimManager();
		}
		return animManager;
	}
	
	/**
	 * Only the Context from the first call loads the resource; later calls return the cached
	 * object and ignore their Context.
	 */
	public synchronized static Animation getCurPageAnim(Context context)
	{
		if(curPageAnim==null)
		{
			curPageAnim = AnimationUtils.loadAnimation(context, R.anim.cur_page);
		}
		return curPageAnim;
	}
	
	public synchronized static Animation getOtherPageAnim(Context context)
	{
		if(otherPageAnim==null)
		{
			otherPageAnim = AnimationUtils.loadAnimation(context, R.anim.other_page);
		}
		return otherPageAnim;
	}
	
	/**
	 * right in left out animation
	 */
	public Animation right_in_left_out(Context cont)
	{
		return AnimationUtils.loadAnimation(cont, R.anim.right_in_left_out);
	}
	
	/**
	 * left out right in animation
	 */
	public Animation left_out_right_in(Context cont)
	{
		return AnimationUtils.loadAnimation(cont, R.anim.left_out_right_in);
	}
	
	/**
	 * bottom in top out animation
	 */
	public Animation bottom_in_top_out(Context cont)
	{
		return AnimationUtils.loadAnimation(cont, R.anim.bottom_in_top_out);
	}
	
	public Animation bottom_in_top_out_long_time(Context cont)
	{
		return AnimationUtils.loadAnimation(cont, R.anim.bottom_in_top_out_long_time);
	}
	
	public Animation bottom_out_top_in_long_time(Context cont)
	{
		return AnimationUtils.loadAnimation(cont, R.anim.bottom_out_top_in_long_time);
	}
	/**
	 * top out bottom in animation
	 */
	public Animation top_out_bottom_in(Context cont)
	{
		return AnimationUtils.loadAnimation(cont, R.anim.top_out_bottom_in);
	}
	
	/**
	 * top in bottom out animation
	 */
	public Animation top_in_bottom_out(Context cont)
	{
		return AnimationUtils.loadAnimation(cont, R.anim.top_in_bottom_out);
	}
	
	/**
	 * bottom out top in animation
	 */
	public Animation bottom_out_top_in(Context cont)
	{
		return AnimationUtils.loadAnimation(cont, R.anim.bottom_out_top_in);
	}
	
	/**
	 * left in right out
	 */
	public Animation left_in_right_out(Context cont)
	{
		return AnimationUtils.loadAnimation(cont, R.anim.left_in_right_out);
	}
	
	/**
	 * right out left in
	 */
	public Animation right_out_left_in(Context cont)
	{
		return AnimationUtils.loadAnimation(cont, R.anim.right_out_left_in);
	}
	

	/**
	 * top in one
	 */
	public Animation top_in_one(Context cont)
	{
		return AnimationUtils.loadAnimation(cont, R.anim.top_in_one);
	}
	
	/**
	 * top out one
	 */
	public Animation top_out_one(Context cont)
	{
		return AnimationUtils.loadAnimation(cont, R.anim.top_out_one);
	}
	
	/**
	 * top in two: vertical move from fromY to toY
	 * @param cont
	 * @param fromY
	 * @param toY
	 */
	public Animation top_in_two(Context cont, int fromY, int toY)
	{		
		// ABSOLUTE values are pixel offsets from the view's own position, and x stays 0, so the
		// move is only vertical: fromY -200 and toY 0 slide the view down 200 pixels into place
		// over 500 ms.
		TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE , 0, Animation.ABSOLUTE, fromY, Animation.ABSOLUTE, toY);  
		// Keeps the view drawn at toY after the animation ends instead of jumping back to fromY.
		anim.setFillAfter(true);
		anim.setDuration(500L);	
        return anim;
	}
	
	/**
	 * alaphe show none
	 */
	public Animation alaphe_show_none(Context cont)
	{
		AlphaAnimation anim = new AlphaAnimation(1.0f,0.0f);
        anim.setFillAfter(true);
        anim.setDuration(500L); 
        return anim;
	}
	
	/**
	 * alaphe show none, without duration
	 */
	public Animation alaphe_show_none_zero(Context cont)
	{
		AlphaAnimation anim = new AlphaAnimation(1.0f,0.0f);
        anim.setFillAfter(true);
        // Zero duration applies the fade at once, and with fill-after the view is hidden with no
        // visible transition.
        anim.setDuration(0); 
        return anim;
	}
	
	/**
	 * alaphe show
	 */
	public Animation alaphe_show(Context cont)
	{
		// Starts at 0.3 opacity rather than 0, so this fade-in begins partly visible, unlike
		// alaphe_show_zero which starts from 0.
		AlphaAnimation anim = new AlphaAnimation(0.3f,1.0f);
        anim.setFillAfter(true);
        anim.setDuration(500L); 
        return anim;
	}
	
	/**
	 * alaphe show, without duration
	 */
	public Animation alaphe_show_zero(Context cont)
	{
		AlphaAnimation anim = new AlphaAnimation(0.0f,1.0f);
        anim.setFillAfter(true);
        anim.setDuration(0); 
        return anim;
	}
	
	/**
	 * popup in
	 */
	public Animation popup_in(Context cont)
	{
		
		return AnimationUtils.loadAnimation(cont, R.anim.popup_in);
	}
	
	/**
	 * popup out
	 */
	public Animation popup_out(Context cont)
	{
		return AnimationUtils.loadAnimation(cont, R.anim.popup_out);
	}
	
	/**
	 * popup alpha out long time
	 */
	public Animation popup_alpha_out_long_time(Context cont)
	{
		return AnimationUtils.loadAnimation(cont, R.anim.popup_alpa_out_long_time);
	}
	
	
	public Animation rotate_left_to_right(Context cont)
	{
		return AnimationUtils.loadAnimation(cont, R.anim.rotate_left_to_right);
	}
	
	
}
