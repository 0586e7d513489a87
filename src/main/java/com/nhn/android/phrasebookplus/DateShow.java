/*
 * Shows a date phrasebook screen with three tabs held in a ViewAnimator: a month and day picker,
 * and two lists filled from DbManager rows of types 2 and 3. On the picker tab, a strip of month
 * cells (ids 1–12) and a strip of day cells (ids 1–36) drive two panels. fillDate fills those
 * panels from the month (type 0) and day (type 1) rows for the current language flag, and each
 * panel has its own play and loop buttons. beforeMonthView and beforeDayView hold the highlighted
 * cells, and clear must run after any code that still reads the old selection. Playback state is
 * shared by both panels, so starting one first stops the other; selection changes, tab changes and
 * language changes also stop playback.
 */
package com.nhn.android.phrasebookplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.nhn.android.adapter.WeekAdapter;
import com.nhn.android.anim.AnimManager;
import com.nhn.android.db.obj.Num;
import com.nhn.android.dbManager.DbManager;
import com.nhn.android.view.MyView;
import com.nhn.android.view.OnSelectChange;
import com.nhn.android.view.SetLangView;
import com.nhn.android.view.SlideView;
import com.nhn.android.view.SlideView.onTouchViewChangeListener;
import com.nhn.util.ActivityUtil;
import com.nhn.util.HeadsetPlugReceiver;
import com.nhn.util.MediaManager;
import com.nhn.util.NationalFlag;
import com.nhn.util.OnPlayCompletion;
import com.nhn.util.StringUtil;
import com.nhn.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateShow extends Activity {
	/**
	 * Today's month as a 0-based index, since Date.getMonth gives 0–11; months.get uses it
	 * directly and month cell ids are this index plus one.
	 */
	private int checkedMonthIndex = new Date().getMonth();
	/**
	 * Today's day of month shifted to 0-based, so the 1st is index 0, matching days.get and day
	 * cell id minus one.
	 */
	private int checkedDayIndex = new Date().getDate() - 1;
	/**
	 * Index of the ViewAnimator child now shown; mListener calls setDisplayedChild only when the
	 * chosen tab differs from it.
	 */
	private int cIndex = 0;
	private MediaManager manager;
	private SlideView sv_month, sv_day;
	private TextView tv_title,tv_other, tv_week, tv_date, tv_before;
	private LinearLayout ll_month, ll_day, lin_mouth, lin_day, ll_flag;
	private ImageView iv_flag;
	private List<Num> months, days;
	private ViewAnimator va_title;
	private ListView lv_two, lv_three;
	/**
	 * Month and day indexes now shown in the panels. They start at today and change with touches,
	 * clamping and the flag popup, while the checked* fields stay at today.
	 */
	private int currentCheckedMonthIndex = checkedMonthIndex;
	private int currentCheckedDayIndex = checkedDayIndex;
	/**
	 * Shared by both panels: isPlay means a single play is running, isLoop a loop. Both panels'
	 * listeners read them, which is why each listener stops the other panel first.
	 */
	private boolean isLoop = false, isPlay = false;
	private View beforeMonthView, beforeDayView;
	private ImageView iv_playMouth, iv_loopMouth, iv_playDay, iv_loopDay;
	private static final int NO_PLAY = 0, MOUTH_PLAY = 1, DAY_PLAY = 2;
	/**
	 * Records which panel owns the current sound; stopPlayMouth and stopPlayDay halt MediaManager
	 * only when their own panel owns it.
	 */
	private int playState = NO_PLAY;
	private Context context;
	/**
	 * Set in onPause when another package's activity is on top, then read and cleared in onResume.
	 */
	private Boolean isBackground = false;
	/**
	 * Replaced with a fresh receiver on each onResume and unregistered in onPause.
	 */
	private HeadsetPlugReceiver headsetPlugReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When Util.check returns true the layout is never loaded and nothing in this block runs;
		// onResume and onPause still register and unregister the headset receiver.
		boolean isFinish = Util.check(this, FrmMain.setFLanguage);
		if (!isFinish) {
			setContentView(R.layout.datashow);
			this.context = this;
			tv_title = (TextView) findViewById(R.id.ds_tv_title); // 주제

			String title = getIntent().getStringExtra("title");// 获取上一个界面传递过来的标题

			tv_title.setText(title); // 主題の設置
			va_title = (ViewAnimator) findViewById(R.id.ds_va_content);
			ll_month = (LinearLayout) findViewById(R.id.dso_in_month);// 月
			ll_day = (LinearLayout) findViewById(R.id.dso_in_day);// 日
			sv_month = (SlideView) findViewById(R.id.dso_sv_all);// 月SV

			ll_flag = (LinearLayout) findViewById(R.id.ds_ll_flag); // flag
			iv_flag = (ImageView) findViewById(R.id.ds_img_flag);
			NationalFlag.showNationalFlag(iv_flag, null);
			tv_date = (TextView) findViewById(R.id.ds_tv_date);
			tv_week = (TextView) findViewById(R.id.ds_tv_week);
			tv_other = (TextView) findViewById(R.id.ds_tv_other);
			lv_two = (ListView) findViewById(R.id.ds_lv_two);

			// Header and footer are added here, before changeData sets any adapter, because older
			// ListView versions reject addHeaderView after setAdapter.
			lv_two.addHeaderView(getImageView(R.drawable.bg_word_01));// 添加头部View
			lv_two.addFooterView(getImageView(R.drawable.bg_word_03));// 添加足部View

			lv_three = (ListView) findViewById(R.id.ds_lv_three);

			lv_three.addHeaderView(getImageView(R.drawable.bg_word_01));// 视图 头部
			lv_three.addFooterView(getImageView(R.drawable.bg_word_03));// 视图 脚步

			sv_day = (SlideView) findViewById(R.id.dso_sv_day);
			lin_mouth = (LinearLayout) findViewById(R.id.dso_in_month);
			lin_day = (LinearLayout) findViewById(R.id.dso_in_day);

			iv_playMouth = (ImageView) lin_mouth.findViewById(R.id.dsoi_iv_play);
			iv_loopMouth = (ImageView) lin_mouth.findViewById(R.id.dsoi_iv_loop);

			iv_playDay = (ImageView) lin_day.findViewById(R.id.dsoi_iv_play);
			iv_loopDay = (ImageView) lin_day.findViewById(R.id.dsoi_iv_loop);
			// The date tab starts as the selected tab, so clicking it first does not reset the
			// picker.
			tv_before = tv_date;

			tv_date.setOnClickListener(mListener);
			tv_week.setOnClickListener(mListener);
			tv_other.setOnClickListener(mListener);
			// initMonth and initDay must run before initView and the listeners, because they set
			// beforeMonthView and beforeDayView, which changeData and clear read.
			initMonth();
			initDay();
			setFont();

			sv_month.setLeftOffSet(40);

			sv_day.setLeftOffSet(40);

			ll_flag.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					SetLangView slv = new SetLangView(DateShow.this, false);
					slv.showUpWin(DateShow.this, v);// 上方弹出
					stopPlay();// 停止播放

					slv.setSelectChange(new OnSelectChange() {
						@Override// 更换国旗
						public void onchange() {
							NationalFlag.showNationalFlag(iv_flag, null);
							// Reloads only the tab that is showing; the other tabs query again
							// when their tab is clicked, so they pick up the new language then.
							switch (va_title.getDisplayedChild()) {
							case 0:// 日月
								// initDate must run before fillDate so the panels read rows for
								// the newly chosen language.
								initDate();
								fillDate(ll_month, months.get(currentCheckedMonthIndex), 1);// 装入月
								// The day index is capped at 30, the 31st row, before indexing
								// days.
								fillDate(ll_day, days.get(currentCheckedDayIndex > 30 ? 30 : currentCheckedDayIndex), 0);// 装入日
								break;
							case 1:// 周所有
								changeData(lv_two, 2);
								break;
							case 2:// 周其他
								changeData(lv_three, 3);
								break;
							}
						}
					});
				}
			});

			sv_month.setOnTouchViewChangeListener(new onTouchViewChangeListener() {
				// 月滚动侦听器
				@Override
				public void onTouchViewChange(View view, int position) {
					// position becomes the month index; month cell ids run one higher, so position
					// 0 is month 1.
					currentCheckedMonthIndex = position;
					fillDate(ll_month, months.get(currentCheckedMonthIndex), 1);
					// changeData compares the new month's length with the old one taken from
					// beforeMonthView's id, so clear, which replaces beforeMonthView, has to come
					// after it. For example, moving from month 3 (31 days) to month 4 (30) hides
					// day 31 and moves a selected 31 to 30.
					changeData(getDays(currentCheckedMonthIndex + 1), getDays(beforeMonthView.getId()));
					clear(view, 0);
				}
			});
			initView();
		}
	}

	private void setFont() {
		tv_title.setTypeface(NationalFlag.getFontBold(this));
		tv_date.setTypeface(NationalFlag.getFontBold(this));
		tv_other.setTypeface(NationalFlag.getFontBold(this));
		tv_week.setTypeface(NationalFlag.getFontBold(this));
	}

	/**
	 * Reloads the month (type 0) and day (type 1) rows for the current language flag. fillDate
	 * callers index these lists by the 0-based month and day.
	 */
	private void initDate() {
		months = DbManager.getInstence(getApplicationContext()).queryDateByFLan(NationalFlag.showNationalFlag(), 0);
		days = DbManager.getInstence(getApplicationContext()).queryDateByFLan(NationalFlag.showNationalFlag(), 1);
	}

	/**
	 * Wraps a drawable in a padded LinearLayout for a list header or footer: bg_word_01 gets 7 px
	 * of top padding, bg_word_03 gets 20 px of bottom padding, and any other id gets none.
	 */
	private LinearLayout getImageView(int rid) {
		LinearLayout lay = new LinearLayout(this);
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
		lay.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return lay;
	}

	// 改变数据
	private void changeData(int cDays, int bDays) {
		// Cells from 25 on sit in the day strip's last line, so subtracting 24 turns a day count
		// into a count of last-line cells; child k of that line is day 25 + k.
		int currentDays = cDays - 24;
		int i = bDays - 24;

		// If the selected day is past the new month's end, the selection moves to its last day.
		// For cDays 30, currentDays is 6 and child 5 is day 30.
		if (beforeDayView.getId() > cDays) {
			clear(sv_day.getLastLineLay().getChildAt(currentDays - 1), 1);
			fillDate(ll_day, days.get(cDays - 1), 0);// 数据填充
			currentCheckedDayIndex = cDays - 1;
		}

		// Hides or shows only the cells between the two month lengths. From 31 to 28 days, i runs
		// from 7 down to 5 and hides children 6, 5 and 4 (days 31 to 29); from 28 to 31, children
		// 4 to 6 are shown. Equal lengths change nothing.
		if (currentDays < i) {// 隐藏多余的日期
			for (; i > currentDays; i--) {
				View rv = sv_day.getLastLineLay().getChildAt(i - 1);
				rv.setVisibility(View.INVISIBLE);
				rv.setAnimation(AnimManager.getInstance().popup_out(this));// 淡出
			}
		} else if (currentDays > i) {// 填充
			for (; i < currentDays; i++) {
				View rv = sv_day.getLastLineLay().getChildAt(i);
				rv.setVisibility(View.VISIBLE);
				rv.setAnimation(AnimManager.getInstance().popup_in(this));// 淡入
			}
		}
	}

	/**
	 * Returns the day count of a 1-based month of the current year, or 0 for any value outside
	 * 1–12.
	 */
	private int getDays(int month) {
		// Date.getYear returns years since 1900, and the leap test below runs on that value.
		int year = new Date().getYear();
		int yearState = (year % 4 == 0 && year != 0) || year % 400 == 0 ? 1 : 0;
		int dayCount = 0;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			dayCount = 31;
			break;
		case 2:
			dayCount = (yearState == 1) ? 29 : 28;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			dayCount = 30;
			break;
		}

		return dayCount;
	}

	/**
	 * Builds 36 day cells with ids 1 to 36, hides those past the current month's length and
	 * highlights today's cell.
	 */
	private void initDay() {
		if (sv_day.getChildCount() > 0)
			sv_day.removeAllViews();
		List<View> views = new ArrayList<View>();
		sv_day.setSomeLine(true, 3, 12);
		for (int i = 1; i <= 36; i++) {
			TextView rb = new TextView(this);
			rb.setBackgroundResource(R.drawable.icon_date_sel3);
			rb.setText("" + i);
			rb.setTextColor(-1);// 白色字
			rb.setGravity(Gravity.CENTER);
			rb.setId(i);
			LayoutParams param = new LayoutParams(33, LayoutParams.WRAP_CONTENT, 1f);
			param.topMargin = 8;
			// Cells from 25 on get a bottom margin; these are the last-line cells that changeData
			// shows and hides.
			if (i > 24)
				param.bottomMargin = 12;
			// Only today's month decides visibility here; later month changes go through
			// changeData.
			if (i > getDays(checkedMonthIndex + 1)) {
				rb.setVisibility(View.INVISIBLE);// 消失
			}
			rb.setLayoutParams(param);
			if (i == checkedDayIndex + 1) {// 选中效果
				rb.setBackgroundResource(R.drawable.icon_date_sel);
				// beforeDayView is set in this loop for any day from 1 to 31, and changeData below
				// reads its id.
				beforeDayView = rb;
			}
			views.add(rb);
		}

		sv_day.addSomeView(views);// 添加view

		sv_day.setOnTouchViewChangeListener(viewChangeListener);// 设置监听

		// Both lengths are equal and today's day fits the month, so this call neither hides, shows
		// nor moves anything.
		changeData(getDays(checkedMonthIndex + 1), getDays(checkedMonthIndex + 1));

	}

	/**
	 * Adds twelve equal-weight month cells with ids 1 to 12 and records today's cell as
	 * beforeMonthView; the month listener reads its id as the old month.
	 */
	private void initMonth() {
		if (sv_month.getChildCount() > 0)
			sv_month.removeAllViews();
		sv_month.setWeightSum(12f);
		for (int i = 1; i <= 12; i++) {
			TextView rb = new TextView(this);
			rb.setText("");
			rb.setGravity(Gravity.CENTER);
			rb.setId(i);
			rb.setText("" + i);
			rb.setTextColor(-1);
			if (i == checkedMonthIndex + 1) {
				rb.setBackgroundResource(R.drawable.icon_date_sel);
				beforeMonthView = rb;
			}
			LayoutParams params = new LayoutParams(33, LayoutParams.FILL_PARENT, 1f);// 设置布局参数
			rb.setLayoutParams(params);
			sv_month.addView(rb);
		}
	}

	/**
	 * Full reset: halts MediaManager and returns both panels' buttons and the shared flags to
	 * idle. playState is left unchanged.
	 */
	private void stopPlay() {
		MediaManager.stopPlay();
		iv_loopMouth.setImageResource(R.drawable.btn_loop);
		iv_playMouth.setImageResource(R.drawable.btn_play);

		iv_loopDay.setImageResource(R.drawable.btn_loop);
		iv_playDay.setImageResource(R.drawable.btn_play);
		isPlay = isLoop = false;
	}

	/**
	 * Fills a month or day panel with one row and rebinds its play and loop buttons. Each call
	 * replaces the listeners, and they capture num, so the buttons play the row last filled into
	 * that panel. A type of 0 marks the day panel.
	 */
	private void fillDate(View view, final Num num, final int type) {
		TextView tv = (TextView) view.findViewById(R.id.dsoi_tv_num);
		final MyView tv2 = (MyView) view.findViewById(R.id.dsoi_tv_fLan);// 翻译文字
		final MyView tv3 = (MyView) view.findViewById(R.id.dsoi_tv_pron);// 发音
		final TextView jp = (TextView) view.findViewById(R.id.dsoi_tv_jp_one);

		final TextView jp2 = (TextView) view.findViewById(R.id.dsoi_tv_jp_two);
		final ImageView iv_play = (ImageView) view.findViewById(R.id.dsoi_iv_play);
		final ImageView iv_loop = (ImageView) view.findViewById(R.id.dsoi_iv_loop);
		TextView tv_lable = (TextView) view.findViewById(R.id.dso_tv_date_title);

		tv.setTypeface(NationalFlag.getFontBold(this));
		tv_lable.setTypeface(NationalFlag.getFont(this));
		if (NationalFlag.showNationalFlag() == 1) {
			tv2.setTypeface(NationalFlag.getFontBold(this));
		} else {
			tv2.setTypeface(Typeface.DEFAULT_BOLD);
		}

		tv3.setTypeface(NationalFlag.getFont(this));
		if (type == 0) {
			// Only the day panel relabels; the month panel keeps its layout's label.
			tv_lable.setText("일");
		}
		manager = MediaManager.getInstance(this);
		iv_play.setOnClickListener(new OnClickListener() {// 播放单击事件
			@Override
			public void onClick(View v) {
				// 如果之前的播放
				if (v.equals(iv_playMouth)) {
					if (playState == DAY_PLAY)
						stopPlayDay();
				} else {
					if (playState == MOUTH_PLAY)
						stopPlayMouth();
				}

				// Nothing happens unless Util.checkSDCard passes.
				if (Util.checkSDCard(DateShow.this, 0)) {

					// The first click starts a single play of this row; a click while isPlay is
					// true stops it instead.
					if (!isPlay) {
						iv_loop.setImageResource(R.drawable.btn_loop);
						iv_play.setImageResource(R.drawable.btn_play_pre_x);
						isPlay = true;
						isLoop = false;
						manager.removeList();
						manager.addFile(num.getPath());
						manager.setLoop(false);

						String coutryFlag = "";
						// checkShortLan derives a language code from an empty start value, and
						// playSound receives it with loop off.
						coutryFlag = DbManager.checkShortLan(coutryFlag);
						manager.playSound(coutryFlag, false, context);

						if (v.equals(iv_playMouth)) {
							playState = MOUTH_PLAY;
						} else {
							playState = DAY_PLAY;
						}
						// When exist is false, stopPlay resets everything; when it is true, only
						// this panel's play button and state return to idle.
						manager.setPlayCompletion(new OnPlayCompletion() {
							@Override
							public void finish(boolean exist) {
								if (!exist) {
									stopPlay();
								} else {
									iv_play.setImageResource(R.drawable.btn_play);
									isPlay = false;
									playState = NO_PLAY;
								}

							}
						});
					} else {
						MediaManager.stopPlay();
						iv_play.setImageResource(R.drawable.btn_play);
						iv_loop.setImageResource(R.drawable.btn_loop);
						playState = NO_PLAY;

						isPlay = false;
					}

				}
			}

		});
		iv_loop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.equals(iv_loopMouth)) {
					if (playState == DAY_PLAY) {
						stopPlayDay();
					}
				} else {
					if (playState == MOUTH_PLAY) {
						stopPlayMouth();
					}
				}

				// Loop toggles like play, but it turns on loop mode in the manager and registers
				// the completion callback before playSound starts.
				if (!isLoop) {
					if (Util.checkSDCard(DateShow.this, 0)) {
						if (v.equals(iv_loopMouth))
							playState = MOUTH_PLAY;
						else
							playState = DAY_PLAY;

						// Switching to loop clears the single-play flag and icon first.
						iv_play.setImageResource(R.drawable.btn_play);
						isPlay = false;

						isLoop = true;
						manager.setLoop(isLoop);
						manager.removeList();
						manager.addFile(num.getPath());
						iv_loop.setImageResource(R.drawable.btn_loop_pre_x);
						manager.setPlayCompletion(new OnPlayCompletion() {
							@Override
							public void finish(boolean exist) {
								if (!exist) {
									stopPlay();
								} else {
									iv_play.setImageResource(R.drawable.btn_play);
									isPlay = false;
									isLoop = false;
									playState = NO_PLAY;
								}
							}
						});

						String coutryFlag = "";
						coutryFlag = DbManager.checkShortLan(coutryFlag);
						manager.playSound(coutryFlag, true, context);
					}
				} else {
					// A click while looping stops the sound and returns this panel to idle.
					playState = NO_PLAY;

					MediaManager.stopPlay();
					iv_play.setImageResource(R.drawable.btn_play);
					iv_loop.setImageResource(R.drawable.btn_loop);
					isLoop = false;
				}

			}

		});
		TextView tv4 = (TextView) view.findViewById(R.id.dsoi_tv_pingyin);

		// The pinyin line shows only for a non-empty value when getPingYinOff() returns true;
		// otherwise GONE removes it from the layout.
		if (num.getPinyin() != null && !"".equals(num.getPinyin()) && NationalFlag.getPingYinOff()) {
			tv4.setText(num.getPinyin().trim());

			tv4.setVisibility(View.VISIBLE);
		} else {
			tv4.setVisibility(View.GONE);
		}

		// Drops the last character of getmLan before trimming, so the value must be at least one
		// character long or substring throws.
		tv.setText(num.getmLan().substring(0, num.getmLan().length() - 1).trim());// 韩语

		String text = "";
		text = num.getfLan().trim();// 得到翻译

		// For flag 2, JpReplace runs only when getJPOff() is false.
		if (!NationalFlag.getJPOff() && NationalFlag.showNationalFlag() == 2)
			text = StringUtil.JpReplace(text);

		SpannableStringBuilder forText = StringUtil.getJpWord(this, text);
		String sForText = forText.toString();

		// When the translation differs from what tv2 shows, textChange stops this panel's
		// playback, because the buttons now point at a new row.
		if (!sForText.equals(tv2.getText().toString())) {
			textChange(view);
		}

		// Screen width in pixels; half of it is passed to MyView.setText along with the
		// translation and the pronunciation.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Flag 2 shows the two plain TextViews with the spannable text and hides the MyViews;
		// other flags do the reverse, at fixed sizes 22 and 16.
		if (NationalFlag.showNationalFlag() == 2) {
			tv2.setVisibility(View.GONE);
			tv3.setVisibility(View.GONE);
			jp.setVisibility(View.VISIBLE);
			jp2.setVisibility(View.VISIBLE);

			jp.setTypeface(NationalFlag.getFontBold(context));
			jp2.setTypeface(NationalFlag.getFont(context));

			jp2.setText(num.getPron().trim());
			jp.setText(forText);
		} else {
			jp.setVisibility(View.GONE);
			jp2.setVisibility(View.GONE);

			tv2.setTextSize(22);

			tv2.setText(text, dm.widthPixels / 2);// 翻译
			tv3.setTextColor(0xff999999);
			tv3.setTextSize(16);
			tv3.setText(num.getPron().trim(), dm.widthPixels / 2); // 发音

			tv2.setVisibility(View.VISIBLE);
			tv3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stops MediaManager only when the month panel owns playback, but always resets its buttons
	 * and the shared flags.
	 */
	private void stopPlayMouth() {
		if (playState == MOUTH_PLAY) {
			MediaManager.stopPlay();
		}
		iv_loopMouth.setImageResource(R.drawable.btn_loop);
		iv_playMouth.setImageResource(R.drawable.btn_play);
		isPlay = false;
		isLoop = false;
	}

	/**
	 * Same as stopPlayMouth, for the day panel.
	 */
	private void stopPlayDay() {
		if (playState == DAY_PLAY) {
			MediaManager.stopPlay();
		}
		iv_loopDay.setImageResource(R.drawable.btn_loop);
		iv_playDay.setImageResource(R.drawable.btn_play);
		isPlay = false;
		isLoop = false;
	}

	/**
	 * Tab handler: resets the previous tab's text to white, tints the clicked tab, reloads the
	 * chosen tab's content, then switches the ViewAnimator.
	 */
	private OnClickListener mListener = new OnClickListener() {
		public void onClick(View v) {
			// 点击时切换主题状态
			if (tv_before != null) {
				tv_before.setTextColor(-1);
			}
			((TextView) v).setTextColor(0xFFCDEFF6);
			int tabIndex = 0;

			switch (v.getId()) {
			case R.id.ds_tv_date:
				// Returning to the date tab resets the picker to today. The day strip is resized
				// from the selected month to today's month, both highlights move to today's cells,
				// and initView reloads rows and refills both panels.
				if (tv_before != tv_date) {
					if (manager != null)
						MediaManager.stopPlay();
					// Must run before clear replaces beforeMonthView, whose id gives the old
					// month's length.
					changeData(getDays(checkedMonthIndex + 1), getDays(beforeMonthView.getId()));
					currentCheckedDayIndex = checkedDayIndex;
					View rv = sv_day.getView(currentCheckedDayIndex);
					clear(rv, 1);
					currentCheckedMonthIndex = checkedMonthIndex;
					rv = sv_month.getChildAt(currentCheckedMonthIndex);
					clear(rv, 0);
					initView();
				}
				break;
			case R.id.ds_tv_week:
				stopPlay();
				// Each visit queries the rows again, so a language change made on another tab
				// shows up here.
				changeData(lv_two, 2);// 周
				tabIndex = 1;
				break;
			case R.id.ds_tv_other:
				stopPlay();

				changeData(lv_three, 3);// 其他
				tabIndex = 2;

				break;

			}

			// tabIndex is the ViewAnimator child to show: 0 for date, 1 for week, 2 for other.
			if (cIndex != tabIndex) {
				cIndex = tabIndex;
				va_title.setDisplayedChild(cIndex);
			}

			tv_before = (TextView) v;

		}
	};
	private onTouchViewChangeListener viewChangeListener = new onTouchViewChangeListener() {
		// 日滚动侦听器
		public void onTouchViewChange(View view, int position) {
			// Hidden cells past the month's end neither refill the panel nor move the selection.
			if (view.getVisibility() != View.INVISIBLE) {
				// position indexes days directly and becomes the selected day index.
				currentCheckedDayIndex = position;
				clear(view, 1);
				fillDate(ll_day, days.get(position), 0);// 充满自定义view
			}
		}
	};

	/**
	 * Moves a highlight: type 1 is the day strip, any other value the month strip. The old cell's
	 * background becomes transparent, v becomes the remembered cell, and a non-null v gets the
	 * selected background and stops all playback.
	 */
	private void clear(View v, int type) {
		if (type == 1) {
			if (beforeDayView != null) {
				beforeDayView.setBackgroundColor(0);
			}
			beforeDayView = v;
		} else {
			if (beforeMonthView != null) {
				beforeMonthView.setBackgroundColor(0);
			}
			beforeMonthView = v;
		}
		if (v != null) {
			v.setBackgroundResource(R.drawable.icon_date_sel);
			stopPlay();
		}
	}

	/**
	 * Reloads rows for the current language and fills both panels with today's month and day, not
	 * with the current indexes.
	 */
	private void initView() {
		initDate();
		fillDate(ll_month, months.get(checkedMonthIndex), 1);
		fillDate(ll_day, days.get(checkedDayIndex), 0);
	}

	/**
	 * Sets the animator's transitions for a forward move; back sets the opposite pair.
	 */
	public void go(ViewAnimator view, Context cont) {
		view.setOutAnimation(AnimManager.getInstance().top_out_bottom_in(cont));
		view.setInAnimation(AnimManager.getInstance().bottom_in_top_out(cont));
	}

	public void back(ViewAnimator view, Context cont) {
		view.setInAnimation(AnimManager.getInstance().top_in_bottom_out(cont));
		view.setOutAnimation(AnimManager.getInstance().bottom_out_top_in(cont));
	}

	/**
	 * Loads rows of the given type (2 for week, 3 for other) for the current language and sets a
	 * new WeekAdapter on each call.
	 */
	private void changeData(ListView lv, int type) {
		List<Num> nums = DbManager.getInstence(getApplicationContext()).queryDateByFLan(NationalFlag.showNationalFlag(), type);
		lv.setAdapter(new WeekAdapter(this, nums));

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops playback and then falls through to the default handling, so the activity
		// still closes as usual.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			MediaManager.getInstance(this);
			MediaManager.stopPlay();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	


	/**
	 * Stops only the panel that was refilled: ll_month goes to stopPlayMouth, and any other view
	 * goes to stopPlayDay.
	 */
	void textChange(View view) {
		if (view.equals(ll_month)) {
			stopPlayMouth();
		} else {
			stopPlayDay();
		}
	}

	// 后台监控
	@Override
	protected void onResume() {
		super.onResume();
		// Only a return from another app triggers the two Util reporting calls, and only when
		// checkNetwork returns nonzero; the flag is cleared either way.
		if (isBackground) {
			if (Util.checkNetwork(context) != 0) {
				Util.sendLcsWithDn(System.currentTimeMillis(), context);
				Util.nClickRequest(context, "androidapp.phrase", "exe.cnt");
			}
			isBackground = false;
		}

		// A new receiver is registered on every resume, and onPause unregisters it, so the two
		// calls must stay paired.
		registerHeadsetPlugReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		String packageName = ActivityUtil.getTopActivityPackageName(this);

		// compareTo returns 0 only for the same package, so the flag is set only when another app
		// is in front, not when moving between this app's screens.
		if (packageName.compareTo(getPackageName()) != 0) {
			isBackground = true;
			Util.saveEndtime(System.currentTimeMillis(), context);
		}
		// Unregisters the receiver from the matching onResume; the next onResume registers a new
		// one.
		unregisterReceiver(headsetPlugReceiver);
	}

	private void registerHeadsetPlugReceiver() {
		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetPlugReceiver, filter);
	}
}
