/*
 * Shows the letters of the currently chosen foreign language as a grid, reading them from
 * DbManager into Global.frnLetterList and splitting them into rows of 3 or 5. initData picks the
 * language from the saved "FLanguage" setting, queries its letters and sets up the two-tab
 * selector for languages 2 and 10. initGrid then turns the shared list into row maps for
 * FrnLetterMainAdapter. This pair is rerun by onStart, by a language change from SetLangView, by
 * tab taps and by results from a started activity; language 3 shows the animator's second child
 * instead of the grid.
 */
package com.nhn.android.phrasebookplus;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.nhn.android.ApplicationManager;
import com.nhn.android.Global;
import com.nhn.android.adapter.FrnLetterMainAdapter;
import com.nhn.android.db.obj.ForeignLetterBean;
import com.nhn.android.dbManager.DbManager;
import com.nhn.android.view.Bottom;
import com.nhn.android.view.OnSelectChange;
import com.nhn.android.view.OnStartChangeActivity;
import com.nhn.android.view.SetLangView;
import com.nhn.util.ActivityUtil;
import com.nhn.util.NationalFlag;
import com.nhn.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class FrnLetterMainActivity extends Activity implements View.OnClickListener, OnSelectChange {
	/**
	 * Set in onPause when another package's activity is on top, and cleared by the next onResume
	 * after it reports a launch.
	 */
	private Boolean isBackground = false;
	private DbManager dm;
	private GridView gv;
	private Activity context;
	private LinearLayout ll_bottom;
	private LinearLayout lin_set_lang;
	private LinearLayout frn_selector_ll;
	private TextView frn_letter_info_tv_title;
	private TextView frn_letter_noletter_tv1;
	private TextView frn_letter_noletter_tv2;
	private TextView frn_selector_tv1;
	private TextView frn_selector_tv2;
	private ImageView iv_nationalFlag;
	private ViewAnimator fng_info_main_va;
	private Resources res;
	private SetLangView setAlert;
	/**
	 * Cell position handed to the adapter; it stays -1 until an activity result sets it, and tab
	 * taps and language changes reset it to -1.
	 */
	private int curposition = -1;
	/**
	 * Letters per grid row, chosen by initData: 5 for language 2, otherwise 3.
	 */
	private int columns;
	/**
	 * Language code read by initData; a missing setting reads as -1.
	 */
	private int curLang;
	/**
	 * Makes initData load subset "2" instead of "1" for the tabbed languages; only
	 * onActivityResult changes it, so a tab tap is not kept across a later onStart.
	 */
	private Boolean isRightTab = false;

	Typeface mface;
	Typeface mfacebold;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with ApplicationManager; onBackPressed removes it from the same list.
		ApplicationManager.getInstance().addActivity(this);
		setContentView(R.layout.frn_letter_main);
		context = this;
		res = this.getResources();
		// 클래스 초기화
		dm = DbManager.getInstence(context);

		// initView must run before initBottom, because the bottom bar is added to ll_bottom, which
		// initView looks up.
		initView();
		initBottom();
	}

	@Override
	protected void onStart() {
		super.onStart();
		NationalFlag.showNationalFlag(iv_nationalFlag, null);
		initData();
		// Language 3 has no grid, and its branch in initData leaves Global.frnLetterList
		// unchanged, so the grid is built only for the other languages.
		if (curLang != 3) {
			initGrid(columns);
		}
	}

	private void initView() {
		gv = (GridView) findViewById(R.id.frn_letter_gv);
		ll_bottom = (LinearLayout) findViewById(R.id.frn_letter_ll_bottom);
		lin_set_lang = (LinearLayout) findViewById(R.id.frn_letter_ll_title);
		frn_selector_ll = (LinearLayout) findViewById(R.id.frn_letter_selector_ll);
		frn_letter_info_tv_title = (TextView) findViewById(R.id.frn_letter_info_tv_title);
		frn_selector_tv1 = (TextView) findViewById(R.id.frn_letter_selector_tv1);
		frn_selector_tv2 = (TextView) findViewById(R.id.frn_letter_selector_tv2);
		frn_letter_noletter_tv1 = (TextView) findViewById(R.id.frn_letter_noletter_tv1);
		frn_letter_noletter_tv2 = (TextView) findViewById(R.id.frn_letter_noletter_tv2);
		
		mface = NationalFlag.getFont(this);
		mfacebold = NationalFlag.getFontBold(this);
		frn_letter_info_tv_title.setTypeface(mfacebold);
		frn_selector_tv1.setTypeface(mface);
		frn_selector_tv2.setTypeface(mface);
		frn_letter_noletter_tv1.setTypeface(mface);
		frn_letter_noletter_tv2.setTypeface(mface);
		
		iv_nationalFlag = (ImageView) findViewById(R.id.flag_view);
		fng_info_main_va = (ViewAnimator) findViewById(R.id.frn_letter_va);
		NationalFlag.showNationalFlag(iv_nationalFlag, null);

		lin_set_lang.setOnClickListener(this);
	}

	private void initData() {
		curLang = FrmMain.setFLanguage.getInt("FLanguage", -1);
		// Each call first hides the selector, shows animator child 0 and resets columns to 3, so a
		// language without tabs undoes what a tabbed one set before.
		frn_selector_ll.setVisibility(View.GONE);
		fng_info_main_va.setDisplayedChild(0);
		columns = 3;
		switch (curLang) {
		case 1: // 영어
			Global.frnLetterList = dm.queryForeignLetter("en", "0");
			break;
		case 2: // 일본어
			// 히라가나,가타가나 선택
			frn_selector_ll.setVisibility(View.VISIBLE);
			frn_selector_tv1.setText("히라가나");
			frn_selector_tv2.setText("가타가나");
			// The tab listener is attached again on every call, replacing the earlier one; the
			// branch below gives the shown tab the pressed color and makes it unclickable, so only
			// the other tab responds.
			initTabClickListener(frn_selector_tv1, frn_selector_tv2, "jp");
			if (isRightTab) {
				Global.frnLetterList = dm.queryForeignLetter("jp", "2");
				frn_selector_tv2.setTextColor(res.getColor(R.color.frn_letter_btn_press));
				frn_selector_tv1.setTextColor(res.getColor(R.color.frn_letter_btn));
				frn_selector_tv2.setClickable(false);
				frn_selector_tv1.setClickable(true);
			} else {
				Global.frnLetterList = dm.queryForeignLetter("jp", "1");
				frn_selector_tv1.setTextColor(res.getColor(R.color.frn_letter_btn_press));
				frn_selector_tv2.setTextColor(res.getColor(R.color.frn_letter_btn));
				frn_selector_tv1.setClickable(false);
				frn_selector_tv2.setClickable(true);
			}
			columns = 5;
			break;
		case 3: // 중국어
			fng_info_main_va.setDisplayedChild(1);
			break;
		case 4: // 프랑스어
			Global.frnLetterList = dm.queryForeignLetter("fr", "0");
			break;
		case 5: // 스페인어
			Global.frnLetterList = dm.queryForeignLetter("es", "0");
			break;
		case 6: // 독일어
			Global.frnLetterList = dm.queryForeignLetter("de", "0");
			break;
		case 7: // 베트남어
			Global.frnLetterList = dm.queryForeignLetter("vn", "0");
			break;
		case 8: // 러시아어
			Global.frnLetterList = dm.queryForeignLetter("ru", "0");
			break;
		case 9: // 이탈리아어
			Global.frnLetterList = dm.queryForeignLetter("it", "0");
			break;
		case 10: // 태국어
			// 자음,모음 선택
			frn_selector_ll.setVisibility(View.VISIBLE);
			frn_selector_tv1.setText("자음");
			frn_selector_tv2.setText("모음");
			initTabClickListener(frn_selector_tv1, frn_selector_tv2, "th");
			if (isRightTab) {
				Global.frnLetterList = dm.queryForeignLetter("th", "2");
				frn_selector_tv2.setTextColor(res.getColor(R.color.frn_letter_btn_press));
				frn_selector_tv1.setTextColor(res.getColor(R.color.frn_letter_btn));
				frn_selector_tv2.setClickable(false);
				frn_selector_tv1.setClickable(true);
			} else {
				Global.frnLetterList = dm.queryForeignLetter("th", "1");
				frn_selector_tv1.setTextColor(res.getColor(R.color.frn_letter_btn_press));
				frn_selector_tv2.setTextColor(res.getColor(R.color.frn_letter_btn));
				frn_selector_tv1.setClickable(false);
				frn_selector_tv2.setClickable(true);
			}
			break;
		case 11: // 인도네시아어
			Global.frnLetterList = dm.queryForeignLetter("id", "0");
			break;
		case 12: // 몽골어
			Global.frnLetterList = dm.queryForeignLetter("mn", "0");
			break;
		case 13: // 아랍에미레이트
			Global.frnLetterList = dm.queryForeignLetter("ae", "0");
			break;
		case 14: // 터키
			Global.frnLetterList = dm.queryForeignLetter("tr", "0");
			break;
		case 15: // 포르투칼어 
			Global.frnLetterList = dm.queryForeignLetter("pt", "0");
			break;
		default:
			// Codes outside 1 to 15, including the -1 default, clear the list.
			Global.frnLetterList = null;
			break;
		}
	}

	/**
	 * Splits the shared list into row maps keyed "1" to columns, padding the last row with blank
	 * beans so each map holds exactly columns entries. For example, 26 letters with 3 columns give
	 * 8 full rows (26 / 3) and 2 leftovers (26 % 3), so the ninth map holds letters 25 and 26
	 * under "1" and "2" and a blank under "3". A new adapter is created on each call with the
	 * current curLang and curposition.
	 */
	private void initGrid(int columns) {
		ArrayList<HashMap<String, ForeignLetterBean>> dataList = new ArrayList<HashMap<String, ForeignLetterBean>>();

		int fngAlphaRows = Global.frnLetterList.size() / columns;
		int fngAlphaExtra = Global.frnLetterList.size() % columns;

		int i = 0;
		for (i = 0; i < fngAlphaRows; i++) {
			HashMap<String, ForeignLetterBean> hm = new HashMap<String, ForeignLetterBean>();
			for (int j = 0; j < columns; j++) {
				// Row i, column j maps to list index i * columns + j; the keys start at 1.
				hm.put(Integer.toString(j + 1), Global.frnLetterList.get(i * columns + j));
			}
			dataList.add(hm);
		}

		if (fngAlphaExtra > 0) {
			HashMap<String, ForeignLetterBean> hmExtra = new HashMap<String, ForeignLetterBean>();
			for (i = 0; i < columns; i++) {
				if (i < fngAlphaExtra) {
					hmExtra.put(Integer.toString(i + 1), Global.frnLetterList.get(fngAlphaRows * columns + i));
				} else {
					// A bean with empty strings fills each cell past the last letter.
					ForeignLetterBean fb = new ForeignLetterBean();
					fb.setLetter("");
					fb.setSubLetter("");
					fb.setPronunSymbol("");
					fb.setPronunSymbolKr("");
					hmExtra.put(Integer.toString(i + 1), fb);
				}
			}
			dataList.add(hmExtra);
		}

		FrnLetterMainAdapter adapter = new FrnLetterMainAdapter(context, dataList, curLang, curposition, columns);
		gv.setAdapter(adapter);
	}

	private void initBottom() {
		Bottom bottom = Bottom.getInstance(this, 3, false);
		bottom.setOnStartChangeActivity(new OnStartChangeActivity() {
			@Override
			public void changeActivity() {
				// Passing 0 and 0 turns off the transition animation when the bottom bar switches
				// activity.
				FrnLetterMainActivity.this.overridePendingTransition(0, 0);
			}
		});
		ll_bottom.addView(bottom);
	}

	/**
	 * Builds one listener for both tabs. Tapping the left tab loads subset "1" of lang and tapping
	 * the right tab loads subset "2"; either tap moves the pressed color and clickability, clears
	 * curposition and rebuilds the grid with the current columns.
	 */
	private void initTabClickListener(final TextView tvLeft, final TextView tvRight, final String lang) {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.frn_letter_selector_tv1:
					Global.frnLetterList = dm.queryForeignLetter(lang, "1");
					tvLeft.setTextColor(res.getColor(R.color.frn_letter_btn_press));
					tvRight.setTextColor(res.getColor(R.color.frn_letter_btn));
					tvLeft.setClickable(false);
					tvRight.setClickable(true);
					curposition = -1;
					break;
				case R.id.frn_letter_selector_tv2:
					Global.frnLetterList = dm.queryForeignLetter(lang, "2");
					tvLeft.setTextColor(res.getColor(R.color.frn_letter_btn));
					tvRight.setTextColor(res.getColor(R.color.frn_letter_btn_press));
					tvLeft.setClickable(true);
					tvRight.setClickable(false);
					curposition = -1;
					break;
				}
				initGrid(columns);
			}
		};
		tvLeft.setOnClickListener(listener);
		tvRight.setOnClickListener(listener);
	}

	@Override
	public void onClick(View v) {
		// Only the title bar is registered with this listener; it opens the language popup
		// anchored at the flag, and this activity receives onchange.
		if (v == lin_set_lang) {
			setAlert = new SetLangView(context, false);
			setAlert.setSelectChange(this);
			setAlert.showUpWin(context, iv_nationalFlag);
		}
	}

	@Override
	public void onchange() {
		// Runs after a language is picked: it refreshes the flag, reloads the data and, unless the
		// language is 3, clears curposition and rebuilds the grid. isRightTab is kept, so a tabbed
		// language opens on the tab last set by a result.
		NationalFlag.showNationalFlag(iv_nationalFlag, null);
		initData();
		if (curLang != 3) {
			curposition = -1;
			initGrid(columns);
		}
		setAlert = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			// Only a RESULT_OK reply updates the selection and the tab; a missing "curposition"
			// extra becomes 0. The reply comes after onStart, so the table is rebuilt here as
			// onStart builds it.
			curposition = data.getIntExtra("curposition", 0);
			isRightTab = data.getBooleanExtra("isRightTab", false);
			initData();
			if (curLang != 3) {
				initGrid(columns);
			}
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 배경일때는 ~
		if (isBackground) {
		    // Reports only when checkNetwork returns nonzero; the flag is cleared either way, so
		    // each background spell is reported at most once.
		    if(Util.checkNetwork(context)!=0){
	             Util.sendLcsWithDn(System.currentTimeMillis(),context);
	             Util.nClickRequest(context, "androidapp.phrase", "exe.cnt");
		    }
			isBackground = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 실행중 TopActivity의 packageName이 현재 패키지명과 다를때 background 상태로 판단
            if (ActivityUtil.getTopActivityPackageName(this).compareTo(this.getPackageName()) != 0) {
            isBackground = true;
            Util.saveEndtime(System.currentTimeMillis(),context);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Undoes the addActivity call from onCreate.
		ApplicationManager.getInstance().activitylist.remove(this);
	}
}
