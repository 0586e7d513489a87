/*
 * Shows number words for the selected foreign language in four lists (ones, tens, hundreds,
 * thousands) inside a ViewAnimator, switched by four tabs. Each list gets a WeekAdapter over
 * DbManager.queryNumByFLan, using the current flag's language and a type of "1", "10", "100" or
 * "1000". Tapping the title opens SetLangView; after a language change the flag is refreshed and
 * only the list on screen reloads.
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
import android.widget.ViewAnimator;

import com.nhn.android.adapter.WeekAdapter;
import com.nhn.android.dbManager.DbManager;
import com.nhn.android.view.OnSelectChange;
import com.nhn.android.view.SetLangView;
import com.nhn.util.MediaManager;
import com.nhn.util.NationalFlag;

public class Number extends Activity {
	private LinearLayout ll_title;
	private LinearLayout layout;
	private TextView tv_title;
	private TextView tv_one;
	private TextView tv_two;
	private TextView tv_three;
	private TextView tv_four;
	private ViewAnimator va_all;
	private ListView lv_g;
	private ListView lv_s;
	private ListView lv_b;
	private ListView lv_q;
	private ImageView iv_flag;

	private Context cont;
	/**
	 * Index of the shown tab and animator child; it starts at 0 to match the highlight that
	 * onCreate gives tv_one.
	 */
	private int cIndex = 0;
	private float downX;

	/**
	 * tabIndex is the tab's index. It must match the ViewAnimator child order: one, ten, hundred,
	 * thousand.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int tabIndex = 0;
			// Stops any playing audio and reloads the tapped tab's list even when that tab is
			// already shown, so a list still holding an older language is refreshed on tap.
			switch (v.getId()) {
			case R.id.num_tv_one:
				MediaManager.stopPlay();
				setAdapter(lv_g, "1");
				tabIndex = 0;
				break;
			case R.id.num_tv_two:
				MediaManager.stopPlay();
				setAdapter(lv_s, "10");
				tabIndex = 1;
				break;
			case R.id.num_tv_three:
				MediaManager.stopPlay();
				setAdapter(lv_b, "100");
				tabIndex = 2;
				break;
			case R.id.num_tv_four:
				MediaManager.stopPlay();
				setAdapter(lv_q, "1000");
				tabIndex = 3;
				break;
			}
			// Only a different tab moves the highlight: the tapped view gets icon_no_sel, and the
			// old tab is cleared through child cIndex * 2 of num_ll_lay. This treats the even
			// children as tabs, so leaving tab 2 clears child 4.
			if (cIndex != tabIndex) {
				v.setBackgroundResource(R.drawable.icon_no_sel);
				layout.getChildAt(cIndex * 2).setBackgroundColor(0);
				cIndex = tabIndex;
				va_all.setDisplayedChild(cIndex);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.number);

		tv_title = (TextView) findViewById(R.id.number_tv_title);

		String title = getIntent().getStringExtra("title");

		tv_title.setText(title);
		cont = this;

		tv_title.setTypeface(NationalFlag.getFontBold(this));

		lv_g = (ListView) findViewById(R.id.num_lv_one);
		lv_s = (ListView) findViewById(R.id.num_lv_two);
		lv_b = (ListView) findViewById(R.id.num_lv_three);
		lv_q = (ListView) findViewById(R.id.num_lv_four);
		ll_title = (LinearLayout) findViewById(R.id.number_ll_title);

		// Headers and footers are added before setAdapter runs at the end of onCreate, because
		// older ListView versions accept header views only before an adapter is set.
		lv_g.addHeaderView(getImageView(R.drawable.bg_word_01));
		lv_g.addFooterView(getImageView(R.drawable.bg_word_03));

		lv_s.addFooterView(getImageView(R.drawable.bg_word_03));
		lv_s.addHeaderView(getImageView(R.drawable.bg_word_01));

		lv_b.addFooterView(getImageView(R.drawable.bg_word_03));
		lv_b.addHeaderView(getImageView(R.drawable.bg_word_01));

		lv_q.addFooterView(getImageView(R.drawable.bg_word_03));
		lv_q.addHeaderView(getImageView(R.drawable.bg_word_01));

		va_all = (ViewAnimator) findViewById(R.id.num_va_all);

		tv_one = (TextView) findViewById(R.id.num_tv_one);
		tv_one.setBackgroundResource(R.drawable.icon_no_sel);
		tv_two = (TextView) findViewById(R.id.num_tv_two);
		tv_three = (TextView) findViewById(R.id.num_tv_three);
		tv_four = (TextView) findViewById(R.id.num_tv_four);
		layout = (LinearLayout) findViewById(R.id.num_ll_lay);
        iv_flag= (ImageView)findViewById(R.id.number_img_flag);
        // setFont uses all four tab views, so it must come after their lookups.
        setFont();
        NationalFlag.showNationalFlag(iv_flag, null);
		tv_one.setOnClickListener(mListener);
		tv_two.setOnClickListener(mListener);
		tv_three.setOnClickListener(mListener);
		tv_four.setOnClickListener(mListener);
		
		ll_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SetLangView slv = new SetLangView(cont, false);
				slv.showUpWin(Number.this.cont, v);
				slv.setSelectChange(new OnSelectChange() {

					@Override
					public void onchange() {
						NationalFlag.showNationalFlag(iv_flag, null);
						// Only the list on screen reloads here; the others are refreshed when
						// their tab is tapped.
						switch (va_all.getDisplayedChild()) {
							case 0:
								setAdapter(lv_g,"1");
								break;
							case 1:
								setAdapter(lv_s,"10");
								break;
							case 2:
								setAdapter(lv_b,"100");
								break;	
							case 3:
								setAdapter(lv_q,"1000");
								break;											
						}
					}
				});
			}
		});
		
		// All four lists are filled up front, so the first switch to any tab already shows data.
		setAdapter(lv_g, "1");
		setAdapter(lv_s, "10");
		setAdapter(lv_b, "100");
		setAdapter(lv_q, "1000");
	}

	private void setFont() {
		tv_title.setTypeface(NationalFlag.getFontBold(cont));
		tv_one.setTypeface(NationalFlag.getFontBold(cont));
		tv_two.setTypeface(NationalFlag.getFontBold(cont));
		tv_three.setTypeface(NationalFlag.getFontBold(cont));
		tv_four.setTypeface(NationalFlag.getFontBold(cont));
	}

	/**
	 * Reads the selected flag through NationalFlag, converts it with getFlagByIntFlag and queries
	 * numbers of the given type, wrapping the result in a new WeekAdapter on each call.
	 */
	private void setAdapter(ListView lv, String type) {
		lv.setAdapter(new WeekAdapter(this, DbManager.getInstence(
				getApplicationContext())
				.queryNumByFLan(
						NationalFlag.getFlagByIntFlag(NationalFlag
								.showNationalFlag()), type)));
	}

	/**
	 * Wraps the drawable in a LinearLayout, padding 7 px at the top for the header image and 20 px
	 * at the bottom for the footer; any other id gets no padding.
	 */
	private LinearLayout getImageView(int rid) {
		final LinearLayout lay = new LinearLayout(cont);
		ImageView iv = new ImageView(this);
		switch (rid) {
		case R.drawable.bg_word_01:
			lay.setPadding(0, 7, 0, 0);
			break;
		case R.drawable.bg_word_03:
			lay.setPadding(0, 0, 0, 20);
			break;
		}
		iv.setBackgroundResource(rid);
		lay.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return lay;
	}
}
