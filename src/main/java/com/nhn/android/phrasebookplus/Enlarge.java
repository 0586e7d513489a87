/*
 * Shows one example sentence full screen in large text. It reads an Exam, a language code and a
 * man/woman flag from the launching intent, picks which text to show and styles it for that
 * language. The view closes either when the return image is tapped or when a two-finger pinch ends
 * with the fingers closer together than when it began. While in the foreground it listens for
 * headset plug broadcasts. When it pauses with another package on top it records an end time, and
 * the next resume sends network reports.
 */
package com.nhn.android.phrasebookplus;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nhn.android.db.obj.Exam;
import com.nhn.android.view.AutoView;
import com.nhn.util.ActivityUtil;
import com.nhn.util.HeadsetPlugReceiver;
import com.nhn.util.NationalFlag;
import com.nhn.util.StringUtil;
import com.nhn.util.Util;

public class Enlarge extends Activity implements View.OnTouchListener	{
	private Activity con;
	private HeadsetPlugReceiver headsetPlugReceiver;
	private AutoView tv1;
	/**
	 * Set in onPause only when another package is on top; onResume reports once and clears it.
	 */
	private Boolean isBackground = false;
	private boolean isMultiTouch = false;
	/**
	 * Squared pointer distance saved at ACTION_POINTER_DOWN. Comparing squared distances keeps the
	 * order of real distances without needing a square root.
	 */
	private float pinchStartDistance = 0.0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When Util.check returns true, no view is bound or configured for the rest of onCreate.
		boolean isFinish= Util.check(this, FrmMain.setFLanguage);
		if(!isFinish){
			// Window features must be requested before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
			setContentView(R.layout.search_enlarge_child);
			System.gc();
			con = this;
			tv1 = (AutoView) findViewById(R.id.sec_tv_cotnent);
				
			// Falls back to NationalFlag.showNationalFlag() when the extra is absent.
			int fLan = getIntent().getIntExtra("SHOW_FLAN", NationalFlag.showNationalFlag());
			
			// language codes: 1 en, 2 jp, 3 cn, 4 fr, 5 es, 6 de, 7 vn, 9 it, 11 id
			switch(fLan){
			// Codes that are not listed, such as 8 or 10, get neither the bold typeface nor
			// setBold.
			case 1: case 4: case 5:
			case 6: case 7: case 9:
			case 11:
				tv1.setTypeFace(NationalFlag.getFontBold(this));
				break;
			case 2: case 3:
				tv1.setBold(true);
				break;
			}
			
			tv1.setLangCode(fLan);
					
			ImageView img = (ImageView) findViewById(R.id.sec_iv_return);
			Exam exam = (Exam) getIntent().getSerializableExtra("SHOW_EXAM");
			boolean isMan = getIntent().getBooleanExtra("SHOW_MAN", true);
			
			String text = "";
			String man = exam.getManOrg();
			String women = exam.getWomenOrg();
			// With both texts non-empty, SHOW_MAN (default true) chooses one; otherwise the first
			// non-empty text is used, and text stays "" if neither is.
			if(man != null && !man.equals("") && women != null && !women.equals("")){
				// Example: man "A", women "B" and SHOW_MAN false gives "B"; SHOW_MAN true or
				// missing gives "A".
				text = NationalFlag.replace(!isMan? exam.getWomenOrg(): exam.getManOrg());
			}else if(man != null && !man.equals("")){
				text = NationalFlag.replace(man);
			}else if(women != null && !women.equals("")){
				text = NationalFlag.replace(women);
			}
			
			tv1.setText(StringUtil.JpReplace(text));
			tv1.setTextSize(50);
			tv1.setTextColor(0xff333333);
			tv1.setOnTouchListener(this);
			tv1.setFocusableInTouchMode(true);
			img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					con.onBackPressed();
				}
			});
		}
	}
	public boolean onTouch(View v, MotionEvent event) {
		// Masking drops the pointer-index bits, so POINTER_DOWN and POINTER_UP match whichever
		// finger moves.
		int action = event.getAction()&MotionEvent.ACTION_MASK;
		float currentDistance = 0;
		switch(action){
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			isMultiTouch = true;
			// squared distance between the two pointers when the pinch starts
			pinchStartDistance = (event.getX(0) - event.getX(1))*(event.getX(0) - event.getX(1))+(event.getY(0) - event.getY(1))*(event.getY(0) - event.getY(1));
			break;
		case MotionEvent.ACTION_MOVE:
			if(isMultiTouch){
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Uses the first two pointers at the moment one lifts. Example: a start of 2500 and an
			// end at (0,0),(15,20) gives 625 < 2500, so the view closes. Spreading the fingers
			// leaves it open.
			currentDistance = (event.getX(0) - event.getX(1))*(event.getX(0) - event.getX(1))+(event.getY(0) - event.getY(1))*(event.getY(0) - event.getY(1));
			// pinching in closes the enlarged view
			if(currentDistance < pinchStartDistance)	{
				con.onBackPressed();
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		// Always consuming the event keeps the MOVE and UP events of the gesture flowing to this
		// listener.
		return true;
	}

	public void onBackPressed() {
		super.onBackPressed();
		// The exit animation is set after the default back handling and before finish().
		overridePendingTransition(R.anim.popup_alpa_in, R.anim.popup_out);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isBackground){
			if(Util.checkNetwork(con)!= 0){
				Util.sendLcsWithDn(System.currentTimeMillis(), con);
				Util.nClickRequest(con, "androidapp.phrase", "exe.cnt");
			}
		    isBackground = false;
		}
		// A new receiver is created on every resume and paired with unregisterReceiver in onPause.
		registerHeadsetPlugReceiver();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		String packageName = ActivityUtil.getTopActivityPackageName(this);
		if (packageName.compareTo(this.getPackageName()) != 0) {
			this.isBackground = true;
			Util.saveEndtime(System.currentTimeMillis(), con);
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
