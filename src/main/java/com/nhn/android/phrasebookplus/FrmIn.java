/*
 * Lists the subcategories of the category whose id arrives as "mType", with the "name" extra as
 * the title. Tapping a row looks that row's category up again in DbManager and forwards its id,
 * folder flag, name, SEARCH_PAGE and a speechRecPage flag. A folder opens FrmSmall; anything else
 * opens FrmSmallDetail. A startType of "speechRec" sets that flag and picks bottom bar variant 4
 * instead of 2. It follows the same background and headset receiver lifecycle as the other
 * screens.
 */
package com.nhn.android.phrasebookplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.android.ApplicationManager;
import com.nhn.android.adapter.FrmInAdapter;
import com.nhn.android.db.obj.ExamSentence;
import com.nhn.android.dbManager.DbManager;
import com.nhn.android.view.Bottom;
import com.nhn.android.view.OnStartChangeActivity;
import com.nhn.util.ActivityUtil;
import com.nhn.util.HeadsetPlugReceiver;
import com.nhn.util.NationalFlag;
import com.nhn.util.Util;

import java.util.ArrayList;

public class FrmIn extends Activity {

	private Context context;
	private ListView lv;
	private TextView tv;
	/**
	 * Only the value "speechRec" changes behaviour: the bottom bar variant and the speechRecPage
	 * extra.
	 */
	private String startType;

	private LinearLayout bottom_lay;
	private HeadsetPlugReceiver headsetPlugReceiver;
	private Boolean isBackground = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_frmin);
		boolean isFinish= Util.check(this, FrmMain.setFLanguage);
		if(!isFinish){
			// Only activities that pass Util.check are added to ApplicationManager.
			ApplicationManager.getInstance().addActivity(this);
			context = this;
			tv = (TextView) findViewById(R.id.sf_title);
			lv = (ListView) findViewById(R.id.sf_lv_list);
			tv.setText(getIntent().getStringExtra("name"));
			tv.setTypeface(NationalFlag.getFontBold(this));
			bottom_lay = (LinearLayout) findViewById(R.id.favorites_ll_bottom);
			
			startType = getIntent().getStringExtra("startType");
			
			// Runs after startType is read, because the bottom bar variant depends on it.
			initBottom();
								
			// Becomes -1 when the extra is missing, and that -1 is passed straight to the query.
			int cId = getIntent().getIntExtra("mType", -1);
			
			// Final so the click listener can index it; the adapter shows this same list, so row
			// positions match.
			final ArrayList<ExamSentence> datas = DbManager.getInstence(getApplicationContext()).getInCategoryByParentId(cId);
			lv.setAdapter(new FrmInAdapter(FrmIn.this, datas));	
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent();
					// A second lookup by the row's category id supplies that category's folder
					// flag and name for the next screen.
					ExamSentence es = DbManager.getInstence(getApplicationContext()).getCategryById(datas.get(position).exam.getCategoryId());

					// The category id is stored as a String. Integer.parseInt throws
					// NumberFormatException if it is not numeric.
					intent.putExtra("mType", Integer.parseInt(datas.get(position).exam.getCategoryId()));
					intent.putExtra("hasSmall", es.exam.isFolder());
					intent.putExtra("name", es.exam.getInCatory());
					intent.putExtra("SEARCH_PAGE", true);
					
					// The null check comes first because startType is null when the extra is
					// absent.
					if (startType != null && startType.equals("speechRec")) {
						intent.putExtra("speechRecPage", true);
					} else {
						intent.putExtra("speechRecPage", false);
					}

					if(es.exam.isFolder()){
						intent.setClass(FrmIn.this, FrmSmall.class);
						startActivity(intent);
					}else{
						intent.setClass(FrmIn.this, FrmSmallDetail.class);
						startActivity(intent);
					}
				}
			});
		}
	}
	private void initBottom(){
		Bottom bottom  = null;
		if (startType != null && startType.equals("speechRec")) {
			bottom = Bottom.getInstance(this, 4, false);
		} else {
			bottom = Bottom.getInstance(this, 2, false);
		}
        bottom.setOnStartChangeActivity(new OnStartChangeActivity(){
			public void changeActivity(){
				// Passing zero for both animations suppresses the transition when the bottom bar
				// switches activities.
				overridePendingTransition(0, 0);
			}
		});

		bottom_lay.addView(bottom);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isBackground){
			if(Util.checkNetwork(context)!= 0){
				Util.sendLcsWithDn(System.currentTimeMillis(), context);
				Util.nClickRequest(context, "androidapp.phrase", "exe.cnt");
			}
		    isBackground = false;
		}
		// Re-registered on each resume; onPause unregisters it, so the two must stay paired.
		registerHeadsetPlugReceiver();
	}




	
	@Override
	protected void onPause() {
		super.onPause();
		String packageName = ActivityUtil.getTopActivityPackageName(this);
		// A non-zero compareTo means the top activity belongs to another package.
		if (packageName.compareTo(this.getPackageName()) != 0) {
			this.isBackground = true;
			Util.saveEndtime(System.currentTimeMillis(), context);
		}
		unregisterReceiver(headsetPlugReceiver);
	}

		
	private void registerHeadsetPlugReceiver() {
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetPlugReceiver, filter);
	}
}
