/*
 * Pages through the letters of a foreign alphabet, one per screen of a ScrollLayout. The pages are
 * built from Global.frnLetterList and start at the "curScreen" extra. The arrow buttons on each
 * page step one screen. Tapping the title opens a SetLangView, whose onchange callback rebuilds
 * the layout, loads the new language's letters into Global.frnLetterList and rebuilds the pages.
 * Back returns the current position, remapped for code 2, plus an isRightTab flag to the caller
 * through setResult.
 */
package com.nhn.android.phrasebookplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.nhn.android.Global;
import com.nhn.android.db.obj.ForeignLetterBean;
import com.nhn.android.dbManager.DbManager;
import com.nhn.android.view.OnSelectChange;
import com.nhn.android.view.ScrollLayout;
import com.nhn.android.view.SetLangView;
import com.nhn.util.ActivityUtil;
import com.nhn.util.NationalFlag;
import com.nhn.util.Util;

import java.util.ArrayList;

public class FrnLetterDetailActivity extends Activity implements View.OnClickListener,
		OnSelectChange {

	private Context context;
	/**
	 * Used by onchange to query the letter list for a newly chosen language.
	 */
	DbManager dm;
	private LinearLayout lin_set_lang;
	private ImageView iv_nationalFlag;
	private SetLangView setAlert;
	private ScrollLayout sv;
	private TextView frn_letter_info_tv_title, frn_letter_cn_noletter1,
			frn_letter_cn_noletter2;
	private ViewAnimator frg_alpha_detail_va;

	private Boolean isBackground = false;

	Typeface mFace, mFacebold;
	/**
	 * Read from the "FLanguage" preference, or -1 if it is unset. It selects the sizes, fonts and
	 * text layout below and the query in onchange.
	 */
	private int curLang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frn_letter_detail);
		context = this;
		dm = DbManager.getInstence(context);
		initView();
		initData();

		Intent itent = getIntent();
		// getInt returns 0 when the key is missing. The jump happens after initData so the pages
		// already exist.
		final int screen = itent.getExtras().getInt("curScreen");
		sv.setToScreen(screen);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isBackground) {
			if (Util.checkNetwork(context) != 0) {
				Util.sendLcsWithDn(System.currentTimeMillis(), context);
				Util.nClickRequest(context, "androidapp.phrase", "exe.cnt");
			}
			isBackground = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		String packageName = ActivityUtil.getTopActivityPackageName(this);
		if (packageName.compareTo(this.getPackageName()) != 0) {
			this.isBackground = true;
			Util.saveEndtime(System.currentTimeMillis(), context);
		}
	}

	/**
	 * onchange calls this again after setContentView to rebind every field to the new views.
	 */
	private void initView() {
		sv = (ScrollLayout) findViewById(R.id.frn_letter_detail_scrolllayout);
		iv_nationalFlag = (ImageView) findViewById(R.id.flag_view);

		NationalFlag.showNationalFlag(iv_nationalFlag, null);
		lin_set_lang = (LinearLayout) findViewById(R.id.frn_letter_info_ll_title);
		lin_set_lang.setOnClickListener(this);

		frg_alpha_detail_va = (ViewAnimator) findViewById(R.id.frn_letter_detail_va);
		frn_letter_info_tv_title = (TextView) findViewById(R.id.frn_letter_info_tv_title);
		frn_letter_cn_noletter1 = (TextView) findViewById(R.id.frn_letter_detail_noletter_tv1);
		frn_letter_cn_noletter2 = (TextView) findViewById(R.id.frn_letter_detail_noletter_tv2);

		mFacebold = NationalFlag.getFontBold(context); // 볼드체
		mFace = NationalFlag.getFont(context); // 일반폰트

		frn_letter_info_tv_title.setTypeface(mFacebold);
		frn_letter_cn_noletter1.setTypeface(mFace);
		frn_letter_cn_noletter2.setTypeface(mFace);
	}

	private void initData() {
		
		curLang = FrmMain.setFLanguage.getInt("FLanguage", -1);
		ArrayList<ForeignLetterBean> al = Global.frnLetterList;
		// Captured once so the first and last entries can hide their arrows.
		int lstItemSize = al.size();
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < lstItemSize; i++) {
			final RelativeLayout rl = (RelativeLayout) li.inflate(
					R.layout.frn_letter_detail_item, null);
			final RelativeLayout arrowLeft = (RelativeLayout) rl
					.findViewById(R.id.btn_arrow_left);
			final RelativeLayout arrowRight = (RelativeLayout) rl
					.findViewById(R.id.btn_arrow_right);
			TextView tv1 = (TextView) rl.findViewById(R.id.frn_letter_item1);
			TextView tv3 = (TextView) rl.findViewById(R.id.frn_letter_item3);
			
			// One shared listener moves relative to the current screen, not to the index i.
			arrowLeft.setOnClickListener(frndtlListener);
			arrowRight.setOnClickListener(frndtlListener);
			
			// Thai letters use fake bold instead of the bold typeface
			if(curLang==10){
				tv1.getPaint().setFakeBoldText(true);
				// Code 10 gets fake bold and size 118.67, with no bold typeface.
				tv1.setTextSize(118.67f);
			}
			else{
				if(curLang==2){
					// Code 2 gets 200 × 0.8 = 160; every code except 10 gets the bold typeface.
					tv1.setTextSize(200f*0.8f);
				}
				tv1.setTypeface(mFacebold);
			}
			tv3.setTypeface(mFacebold);
			
			if (al.get(i).getSubLetter() != null) { // 서브 문자
				TextView tv2 = (TextView) rl.findViewById(R.id.frn_letter_item2);
				tv2.setTypeface(mFacebold);
				tv2.setText(al.get(i).getSubLetter());
				if(curLang == 13){ // Arab
					tv2.append("\n");
					tv2.setPadding(tv2.getPaddingLeft(), tv2.getPaddingTop(), tv2.getPaddingRight(), -Util.dipToPixel(20)); // resize
				}
				tv2.setVisibility(View.VISIBLE);
			}

			tv1.setText(al.get(i).getLetter()); // 문자

			// The symbol and its Kr text are joined for every code except 10 and 12. For those
			// two, they are joined only when a symbol exists; otherwise only the Kr text is shown,
			// with each ideographic space followed by a space removed.
			if ((curLang != 10 && curLang != 12)
			|| al.get(i).getPronunSymbol() != null) {
				tv3.setText(al.get(i).getPronunSymbol()
						+ al.get(i).getPronunSymbolKr()); // 소리
			} else {
				tv3.setText(al.get(i).getPronunSymbolKr().replace("\u3000 ", ""));
			}
			// With a single entry both arrows are hidden.
			if (i == 0) {
				arrowLeft.setVisibility(View.GONE);
			}
			if (i == lstItemSize-1) {
				arrowRight.setVisibility(View.GONE);
			}
			
			if (curLang == 13) { // Arab
				tv1.append("\n");
				tv1.setPadding(tv1.getPaddingLeft(), tv1.getPaddingTop(), tv1.getPaddingRight(), -Util.dipToPixel(80)); // resize
			}
			// Entries whose letter is "0" get no page, so screen indices can differ from list
			// indices.
			if(!al.get(i).getLetter().equals("0"))
				sv.addView(rl);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == lin_set_lang) {
			setAlert = new SetLangView(context, false);
			setAlert.setSelectChange(FrnLetterDetailActivity.this);
			setAlert.showUpWin(context, iv_nationalFlag);
		}
	}

	/**
	 * The order matters: the new layout is set, then initView rebinds the fields, then the list is
	 * reloaded, then initData adds pages to the new ScrollLayout.
	 */
	public void onchange() {
		NationalFlag.showNationalFlag(iv_nationalFlag, null);
		setContentView(R.layout.frn_letter_detail);
		curLang = FrmMain.setFLanguage.getInt("FLanguage", -1);
		initView();
		switch (curLang) {
		case 1:
			Global.frnLetterList = dm.queryForeignLetter("en", "0");
			break;
		case 2:
			Global.frnLetterList = dm.queryForeignLetter("jp", "1");
			// Type "1" letters come first and type "2" letters are appended after them; code 10
			// does the same.
			Global.frnLetterList.addAll(dm.queryForeignLetter("jp", "2"));
			break;
		case 3:
			// Code 3 loads no list. It shows animator child 1, and initData rebuilds from the list
			// already in Global.
			frg_alpha_detail_va.setDisplayedChild(1);
			break;
		case 4:
			Global.frnLetterList = dm.queryForeignLetter("fr", "0");
			break;
		case 5:
			Global.frnLetterList = dm.queryForeignLetter("es", "0");
			break;
		case 6:
			Global.frnLetterList = dm.queryForeignLetter("de", "0");
			break;
		case 7:
			Global.frnLetterList = dm.queryForeignLetter("vn", "0");
			break;
		case 8:
			Global.frnLetterList = dm.queryForeignLetter("ru", "0");
			break;
		case 9:
			Global.frnLetterList = dm.queryForeignLetter("it", "0");
			break;
		case 10:
			Global.frnLetterList = dm.queryForeignLetter("th", "1");
			Global.frnLetterList.addAll(dm.queryForeignLetter("th", "2"));
			break;
		case 11:
			Global.frnLetterList = dm.queryForeignLetter("id", "0");
			break;
		case 12:
			Global.frnLetterList = dm.queryForeignLetter("mn", "0");
			break;
		case 13:
			Global.frnLetterList = dm.queryForeignLetter("ae", "0");
			break;
		case 14:
			Global.frnLetterList = dm.queryForeignLetter("tr", "0");
			break;
		case 15:
			Global.frnLetterList = dm.queryForeignLetter("pt", "0");
			break;
		default:
			// An unknown code returns before initData, leaving the fresh layout without pages.
			return;
		}
		initData();
		setAlert = null;
	}
	
	public void onBackPressed() {
		Intent it = new Intent();
		int curptn = sv.getCurScreen();
		// map the detail screen back to the list position
		if(curLang == 2) { // Jp
			// Example remaps: 36→37, 40→42, 44→49, 45→54. All other screens, and all other
			// languages, keep the index unchanged.
			if(curptn == 36){
				curptn = 37;
			}
			else if(curptn > 36 && curptn < 44) {
				curptn = curptn+2;
			}
			else if(curptn == 44){
				curptn = 49;
			}
			else if(curptn == 45){
				curptn = 54;
			}
		}
		
		// isRightTab is sent only for codes 2 and 10 when the list's first entry has type "2".
		if((curLang == 2 || curLang == 10)
				&& Global.frnLetterList.get(0).getType().equals("2")){
			it.putExtra("isRightTab", true);
		}

		it.putExtra("curposition", curptn);
		setResult(RESULT_OK, it);
		finish();
		// The transition is overridden right after finish() so the exit uses these animations.
		overridePendingTransition(R.anim.left_in_right_out, R.anim.right_out_left_in);
	}

	View.OnClickListener frndtlListener = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_arrow_left:
				// Each arrow moves one screen from the ScrollLayout's current screen.
				sv.setToScreen(sv.getCurScreen() - 1);
				break;
			case R.id.btn_arrow_right:
				sv.setToScreen(sv.getCurScreen() + 1);
				break;
			}
		}
	};
}
