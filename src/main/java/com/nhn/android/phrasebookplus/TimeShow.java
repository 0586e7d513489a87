/*
 * Lists the time entries for the currently chosen language, loaded through DbManager and shown by
 * a WeekAdapter between a decorative header and footer. Tapping the title area opens a language
 * picker; when the choice changes, the flag is redrawn and the list is queried again. onPause and
 * onResume share isBackground: leaving for another app's screen saves an end time, and the next
 * resume sends usage requests once.
 */
package com.nhn.android.phrasebookplus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.android.adapter.WeekAdapter;
import com.nhn.android.db.obj.Num;
import com.nhn.android.dbManager.DbManager;
import com.nhn.android.view.OnSelectChange;
import com.nhn.android.view.SetLangView;
import com.nhn.util.ActivityUtil;
import com.nhn.util.NationalFlag;
import com.nhn.util.Util;

import java.util.List;

/**
 * 시간表 顯示的對口組
 *
 */
public class TimeShow extends Activity 
{
	private ListView lv;
	private LinearLayout ll_title;
	private ImageView img;
	private TextView tv_title;
	private Context context;
	/**
	 * Set only in onPause and cleared in onResume, so each trip away from the app is reported
	 * once.
	 */
	private Boolean isBackground = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timeshow);
		context=this;
		
		// When Util.check returns true, none of the views below are wired up, and only the
		// inflated layout remains.
		boolean isFinish=Util.check(this,FrmMain.setFLanguage);
		if(!isFinish)
		{
		lv=(ListView)findViewById(R.id.ts_lv_one);
		// The header and footer are added before setAdapter below, which older ListView versions
		// require.
		lv.addHeaderView(getImageView(R.drawable.bg_word_01));
		lv.addFooterView(getImageView(R.drawable.bg_word_03));
		ll_title=(LinearLayout)findViewById(R.id.ts_ll_title);
		img=(ImageView)findViewById(R.id.ts_img_flag);
		NationalFlag.showNationalFlag(img, null);
		List<Num> nums=DbManager.getInstence(getApplicationContext()).queryTimeByFlan(NationalFlag.showNationalFlag());
		tv_title = (TextView)findViewById(R.id.ts_tv_title);
		String title=getIntent().getStringExtra("title");
		tv_title.setTypeface(NationalFlag.getFontBold(this));
		tv_title.setText(title);
		lv.setAdapter(new WeekAdapter(this, nums));
		
		ll_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				SetLangView slv=new SetLangView(TimeShow.this, false);
				slv.showUpWin(TimeShow.this, v);
				slv.setSelectChange(new OnSelectChange() {
					
					@Override
					public void onchange() {
						NationalFlag.showNationalFlag(img, null);
						// A new adapter replaces the old one, so the list is rebuilt from a fresh
						// query for the new language.
						lv.setAdapter(new WeekAdapter(TimeShow.this,DbManager.getInstence(getApplicationContext()).queryTimeByFlan(NationalFlag.showNationalFlag())));
					}
				});
			}
		});
		}
	}
	
	/**
	 * Wraps a drawable in a LinearLayout with padding chosen per resource: bg_word_01 gets 7 px on
	 * top, bg_word_03 gets 20 px at the bottom, and any other id gets none.
	 */
	private LinearLayout getImageView(int rid)
	{
		LinearLayout lay=new LinearLayout(this);
		ImageView iv=new ImageView(this);
		switch (rid) 
		{
		case R.drawable.bg_word_01:
			lay.setPadding(0, 7, 0, 0);
			break;
		case R.drawable.bg_word_03:
			lay.setPadding(0, 0, 0, 20);
			break;
		}
		iv.setBackgroundResource(rid);
		lay.addView(iv,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return lay;
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		if (isBackground)
		{
			// Any nonzero result from checkNetwork counts as connected.
			if (Util.checkNetwork(context) != 0)
			{
				Util.sendLcsWithDn(System.currentTimeMillis(), context);
				Util.nClickRequest(context, "androidapp.phrase", "exe.cnt");
			}
			isBackground = false;
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Only a different package on top counts as background, so moving to another screen of
		// this app leaves the flag unset.
		if (ActivityUtil.getTopActivityPackageName(this).compareTo(getPackageName()) != 0)
		{
			isBackground = true;
			Util.saveEndtime(System.currentTimeMillis(), context);
		}
	}
}
