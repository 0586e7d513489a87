/*
 * Shows the settings help screen: four guide images, each sized against the screen's pixel width,
 * above a shared bottom bar. The fourth image has two variants, and which one loads depends on the
 * platform version check. The activity joins the shared activity list in onCreate and leaves it on
 * back press and on destroy.
 */
package com.nhn.android.phrasebookplus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.ApplicationManager;
import com.nhn.android.Global;
import com.nhn.android.view.Bottom;
import com.nhn.android.view.OnStartChangeActivity;
import com.nhn.util.NationalFlag;
import com.nhn.util.Util;

public class SettingHelpActivity extends Activity
{
	private Context context;
	private TextView setting_help_tv_title;
	private LinearLayout setting_help_ll_bottom;
	private ImageView setting_iv_help_01,setting_iv_help_02,setting_iv_help_03,setting_iv_help_04
	,setting_iv_help_05;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_help);
		context=this;
		// Registers this screen in the shared activity list; onDestroy removes it again, so
		// the two calls stay paired.
		ApplicationManager.getInstance().addActivity(this);
    	
		
		
		setting_help_tv_title=(TextView)findViewById(R.id.setting_help_tv_title);
		setting_help_ll_bottom=(LinearLayout)findViewById(R.id.setting_help_ll_bottom);
		
		setting_help_tv_title.setTypeface(NationalFlag.getFontBold(this));
		setting_iv_help_01=(ImageView)findViewById(R.id.setting_iv_help_01);
		setting_iv_help_02=(ImageView)findViewById(R.id.setting_iv_help_02);
		setting_iv_help_03=(ImageView)findViewById(R.id.setting_iv_help_03);
		setting_iv_help_04=(ImageView)findViewById(R.id.setting_iv_help_04);
		setting_iv_help_05=(ImageView)findViewById(R.id.setting_iv_help_05);
		// The display's full pixel width is the width argument for every guide image, so each
		// bitmap is requested for exactly one screen width.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		
		int iv_help_width=metric.widthPixels;
		
		
		setting_iv_help_01.setImageBitmap(Util.getBitMapWithLowMemory(context,R.drawable.img_guide_01,iv_help_width));
		setting_iv_help_02.setImageBitmap(Util.getBitMapWithLowMemory(context,R.drawable.img_guide_02,iv_help_width));
		setting_iv_help_03.setImageBitmap(Util.getBitMapWithLowMemory(context,R.drawable.img_guide_03,iv_help_width));
		// Only the fourth guide has a second resource; the first three load the same image on
		// every platform version.
		if(Util.isGreaterThanHoneycomb())
		{
			setting_iv_help_04.setImageBitmap(Util.getBitMapWithLowMemory(context,R.drawable.img_guide_04_ae,iv_help_width));
		}
		else
		{
			setting_iv_help_04.setImageBitmap(Util.getBitMapWithLowMemory(context,R.drawable.img_guide_04,iv_help_width));
		}
		
		// The bar is built in settings mode for this screen, and its view is added into
		// setting_help_ll_bottom below.
		Bottom bottom= Bottom.getInstance(this, Global.BOTTOM_SETTING, false);
		bottom.setOnStartChangeActivity(new OnStartChangeActivity() {
			
			@SuppressWarnings({ "deprecation", "unused" })
			@Override
			public void changeActivity() {
				// Passing zero for both transitions turns off the window animation when the bottom
				// bar switches to another activity.
				overridePendingTransition(0, 0);
				
			}
		});
		setting_help_ll_bottom.addView(bottom);
	}
	
	@Override
    public void onBackPressed()
    {
    	super.onBackPressed();
    	// Removal here comes after super.onBackPressed, and onDestroy removes this activity again.
    	ApplicationManager.getInstance().activitylist.remove(this);
    }

	@Override
	protected void onDestroy()
	{
		// Removal comes before super.onDestroy, so the list drops this activity before the
		// framework tears it down.
		ApplicationManager.getInstance().activitylist.remove(this);
		super.onDestroy();
	}
}
