/*
 * Runs the phrase search screen, where one text box drives three panels: saved history while the
 * box is empty, a database drop-down while typing, and a results page after Enter or a pick. A
 * search runs on a background thread that fills the all, sentence and category lists, then
 * messages a main-thread handler that builds the adapter for whichever tab is current. The fields
 * tv_current and lv_current, input_value, the three result lists and the static dll_before and
 * sItem_before pair are shared by the listeners. Tapping a result expands its detail in place, and
 * scrollBottom scrolls the list so the expanded row is centred.
 */
package com.nhn.android.phrasebookplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.nhn.android.ApplicationManager;
import com.nhn.android.Global;
import com.nhn.android.adapter.SearchContentAdapter;
import com.nhn.android.adapter.SearchContentAdapter.OnSChickListener;
import com.nhn.android.adapter.SearchContentAdapter.OnSFChickListener;
import com.nhn.android.adapter.SearchContentAdapter.SItem;
import com.nhn.android.adapter.SearchDropDownItemAdapter;
import com.nhn.android.adapter.SearchDropDownItemAdapter.Item;
import com.nhn.android.adapter.SearchHistoryItemAdapter;
import com.nhn.android.anim.AnimManager;
import com.nhn.android.db.obj.Exam;
import com.nhn.android.db.obj.ExamSentence;
import com.nhn.android.dbManager.DbManager;
import com.nhn.android.phrasebookplus.Favorites.OkBtnListener;
import com.nhn.android.view.Bottom;
import com.nhn.android.view.DetailLinearLayout;
import com.nhn.android.view.DetailLinearLayout.CurShowHeight;
import com.nhn.android.view.DetailLinearLayout.DialogShowListener;
import com.nhn.android.view.DetailLinearLayout.OnCloseNearToEnd;
import com.nhn.android.view.DetailLinearLayout.SetHightLlinText;
import com.nhn.android.view.DetailTextView;
import com.nhn.android.view.OnStartChangeActivity;
import com.nhn.util.ActivityUtil;
import com.nhn.util.ClockDisplayReceiver;
import com.nhn.util.HeadsetPlugReceiver;
import com.nhn.util.MediaManager;
import com.nhn.util.NationalFlag;
import com.nhn.util.StringUtil;
import com.nhn.util.Util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Search extends Activity {

	private AutoCompleteTextView auto_content;
	private ListView lv_history, lv_all, lv_exam, lv_flag, lv_auto,
			lv_current;
	private ViewAnimator va_main, va_content, va_main_two;
	private ArrayList<ExamSentence> allDatas, examDatas, flagDatas;
	private Context c;
	private TextView tv_all, tv_exam, tv_flag, tv_current;
	private Button btn_cancle;
	public static DetailLinearLayout dll_before;
	// 记录上次点击的 SItem，便于收起详细视图
	public static SearchContentAdapter.SItem sItem_before;
	private DetailLinearLayout cLay;
	private LinearLayout bottom_lay, search_more_with_web_dic,
			search_more_with_web_dic_inner;
	private TextView search_web_dic_tv1, search_web_dic_tv2,
			search_web_dic_tv3;
	private LinearLayout noResult_lay;
	private TextView tv_no_result_one, tv_no_result_two, tv_result_show,
			tv_result_show_two, tv_result_show_three;
	private ClockDisplayReceiver clockDisplay;
	private HeadsetPlugReceiver headsetPlugReceiver;

	private Boolean isBackground = false;
	private RelativeLayout parentLay;
	private int curLang;
	private SearchContentAdapter adapter; // 所有结果 adapter
	/**
	 * Background thread of the latest search; back(int) interrupts it when leaving the results
	 * page.
	 */
	private Thread cThread;
	/**
	 * Trimmed, transformed search text set by the watcher; it is also used to highlight matches in
	 * results and details.
	 */
	private String input_value = "";
	/**
	 * Child indexes shared by va_main, va_main_two and va_content; in va_content 0 to 2 are the
	 * all, sentence and category lists, 3 is the no-result panel and 4 is shown while a search
	 * runs.
	 */
	private int FORWARD_ONE = 0, FORWARD_TWO = 1, FORWARD_THREE = 2,
			FORWARD_FOUR = 3, FORWARD_FIVE = 4;
	/**
	 * False while a search thread runs; setDisplay then only records the chosen list and leaves
	 * the loading child showing.
	 */
	private boolean isSearchOver = false;
	private InputMethodManager imm;
	/**
	 * lastPotions is the item position to reopen after returning from Dialogue or DetailShow, -1
	 * when none; lastShowPotion is the position last expanded.
	 */
	public int lastPotions = -1, lastShowPotion = -1;
	private Handler handler;
	/**
	 * Set by onActivityResult so the next search keeps the current tab and reopens the item at
	 * lastPotions.
	 */
	private boolean ismOpen = false;
	public boolean isLast = false, isTop = false;
	private int pageCount = -1; // default is not init
	public List<View> topViews = new ArrayList<View>();

	private int fLan; // 用来判断返回时是否需要刷新界面

	/**
	 * Two-step exit state: REMIND_QUIT until the first back press, QUIT for the next 3 seconds.
	 */
	private int quitState = 0;
	Toast toast;// 退出
	private static final int REMIND_QUIT = 0;
	private static final int QUIT = 1;
	/**
	 * Message 4 is sent 3000 ms after the exit reminder and resets the exit state through
	 * closeToast.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				closeToast();
				break;
			}
		}
	};
	
	/**
	 * Per-language web dictionary settings filled by initString; a null dictionary type or URL
	 * hides the "more" footer and the dictionary hint.
	 */
	private String searchWebDicType;
	private String searchWebUrl;
	private String searchNclickSrc;
	private String searchNoresultNclickSrc;
	private String searchResultNclickAllSrc;
	
	private ImageView search_no_result_web_dic_hint_iv;
	private TextView search_no_result_web_dic_hint_tv;
	private TextView search_no_result_web_dic_hint_all_tv;
	private TextView search_no_result_web_dic_hint_trans_tv;
	private TextView search_no_result_web_dic_head_tv;
	private int web_dic_hint_color;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		// When Util.check reports true the screen is not set up at all: the flag is set and all
		// tracked activities exit.
		boolean isFinish = Util
				.check(Search.this, FrmMain.setFLanguage);
		if (isFinish) {
			Global.SDCARD_ENABLE = true;
			ApplicationManager.getInstance().exit();
		} else {
			ApplicationManager.getInstance().addActivity(this);
			// Stores how many activities are currently tracked, counted after this one is added.
			FrmMain.settingEditor.putInt("COUNT",
					ApplicationManager.getInstance().activitylist.size());
			FrmMain.settingEditor.commit();
			// c must be set before findId, which inflates the footer layout with it; setFont,
			// setListener and initString need the views findId looks up.
			c = Search.this;
			findId();
			setFont();
			setListener();
			fillDate();
			// The field is static, so it may still hold a detail view from an earlier instance of
			// this screen.
			dll_before = null;
			initBottom();
			initString();

			// 隐藏取消按钮
			btnV(View.GONE, 10);
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			clockDisplay = new ClockDisplayReceiver();
			registerReceiver(clockDisplay, filter);
			tv_current = tv_all;
			// Results start on the "all" tab; findId already points tv_current at tv_all.
			lv_current = lv_all;

			// Remembered so onResume can tell if the foreign language changed while away.
			fLan = NationalFlag.showNationalFlag();

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			ViewGroup.LayoutParams params = parentLay.getLayoutParams();
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The status bar height is read through the platform's internal dimension resource by
			// reflection; on failure it stays 0 and the root takes the full display height.
			int statusBarHeight = 0;
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(obj).toString());
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Example: a 1920-pixel-high display with a 72-pixel status bar gives the root layout
			// a height of 1848.
			params.height = dm.heightPixels - statusBarHeight;
			params.width = ViewGroup.LayoutParams.FILL_PARENT;

			parentLay.setLayoutParams(params);

			// Reused one-item list that hands a single sentence to DetailShow through
			// Global.mDatas.
			ds = new ArrayList<ExamSentence>();

			// 包含例句、词条的返回信息
			handler = new Handler() {
				// Runs on the main thread after the search thread posts its message, so the lists
				// it reads are complete. Only the tab matching tv_current gets a new adapter; the
				// other tabs are built later by setDisplay.
				public void handleMessage(Message msg) {
					isSearchOver = true;
					if (tv_current.equals(tv_all)) {
						adapter = new SearchContentAdapter(c, allDatas,
								StringUtil.checkTS(input_value));
						va_content.setDisplayedChild(FORWARD_ONE);
					}
					if (tv_current.equals(tv_exam)) {
						adapter = new SearchContentAdapter(c, examDatas,
								StringUtil.checkTS(input_value));
						va_content.setDisplayedChild(FORWARD_TWO);
					}
					if (tv_current.equals(tv_flag)) {
						adapter = new SearchContentAdapter(c, flagDatas,
								StringUtil.checkTS(input_value));
						va_content.setDisplayedChild(FORWARD_THREE);
					}
					if (adapter != null && adapter.getCount() != 0) {
						// When returning with ismOpen set, the adapter reopens the item at
						// lastPotions, and setSelection places the list two rows above it; both
						// markers are then cleared.
						if (lastPotions != -1) {
							adapter.isOpen = ismOpen;
							if (ismOpen) {
								adapter.potion = lastPotions;
							}
						}
						// The footer with the web dictionary links is added only for languages
						// that initString gives a dictionary.
						if ( searchWebDicType != null && searchWebUrl != null) {
							showWebSearchHint(lv_current);
						}
						adapter.setOnClickListener(sListener);
						adapter.setOnSFChickListener(sfListener);
						lv_current.setAdapter(adapter);
						lv_current.setSelection(lastPotions - 2);
						lastPotions = -1;
						ismOpen = false;
					} else {
						noResult();
					}
					super.handleMessage(msg);
				}
			};
		}
	}

	/**
	 * 隐藏软键盘
	 */
	private void hiddenInput() {
		// Focus is cleared first so the box does not reopen the keyboard.
		auto_content.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(auto_content.getWindowToken(), 0);
	}

	@Override
	protected void onResume() {
		// A language change while away reruns the current search; an empty input_value makes
		// forwardAndFillDate do nothing but adjust the box.
		if (fLan != NationalFlag.showNationalFlag()) {
			forwardAndFillDate(input_value);
		}

		// Called on every resume because the chosen language can change on another screen.
		initString();
		// Resumes audio that onPause paused, unless Global.isLock is set, then clears both flags.
		if (Global.isPlay && !Global.isLock) {
			MediaManager.getInstance(Search.this);
			MediaManager.myPlayer.start();
			Global.isLock = false;
			Global.isPlay = false;
		}
		// After the app was in the background, usage statistics are sent once on return, and only
		// when a network is reported.
		if (isBackground) {
			if (Util.checkNetwork(c) != 0) {
				Util.sendLcsWithDn(System.currentTimeMillis(),
						c);
				Util.nClickRequest(c,
						"androidapp.phrase", "exe.cnt");
			}
			isBackground = false;
		}
		//所有界面注册监听
		registerHeadsetPlugReceiver();

		super.onResume();

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(clockDisplay);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// getInstance is called before each use of the static MediaManager.myPlayer.
		MediaManager.getInstance(Search.this);
		if (MediaManager.myPlayer.isPlaying()) {
			Global.isPlay = true;
			MediaManager.getInstance(Search.this);
			MediaManager.myPlayer.pause();
		}
		// The app counts as backgrounded only when the top activity belongs to another package;
		// the end time is stored for the statistics sent in onResume.
		if (ActivityUtil.getTopActivityPackageName(this).compareTo(
				getPackageName()) != 0) {
			isBackground = true;
			Util.saveEndtime(System.currentTimeMillis(),
					c);
		}
		unregisterReceiver(headsetPlugReceiver);
		super.onPause();
	}

	/**
	 * Handles a tap on a result's title row and returns whether its detail is now open. The detail
	 * view is the row's second child, created on first tap and reused after that.
	 */
	private OnSChickListener sListener = new OnSChickListener() {
		@Override
		public boolean onClick(View view, final Exam exam, final SItem item,
				boolean isFolder, final int potion) {
			// The number of visible rows is captured once, on the first tap, and later guides
			// scrollBottom's top-of-list check.
			if (pageCount == -1) {
				pageCount = lv_current.getChildCount();
			}
			final LinearLayout lay = (LinearLayout) view;
			cLay = (DetailLinearLayout) lay.getChildAt(1);
			if (cLay == null) {
				cLay = new DetailLinearLayout(c, exam, true);

				lay.addView(cLay);

			}

			// When the title row is already hidden its height reads 0. The height recorded in
			// lastHeight at the last open is used instead.
			cLay.setiShowChangeHeight(item.lay.getHeight() == 0 ? lastHeight
					: item.lay.getHeight());
			cLay.setOnCloseNearToEnd(new OnCloseNearToEnd() {

				@Override
				public void OnNearToEnd() {
					item.mTv.setPadding(item.mTv.getPaddingLeft(),
							item.mTv.getPaddingTop(), 0, 0);
					item.lay.setVisibility(View.VISIBLE);
					item.lay.startAnimation(AnimManager.getInstance()
							.alaphe_show(c));
				}
			});
			// The title row is hidden while the detail shows. OnNearToEnd restores it and the
			// bottom padding set when the detail opens.
			item.lay.setVisibility(View.GONE);
			item.lay.startAnimation(AnimManager.getInstance()
					.alaphe_show_none_zero(c));

			cLay.setIsDefault(false);
			cLay.setSetHightLlinText(new SetHightLlinText() {

				@Override
				public void SetHightLlinText(DetailTextView tv_forLan,
						DetailTextView tv_spell, DetailTextView tv_pinyin) {
					// 在搜索页中需要高亮显示关键字
					SpannableStringBuilder fLan;
					String fPron;
					SpannableStringBuilder pinYin = null;
					// A sentence marked "m" shows the male original, pronunciation, pinyin and
					// audio; any other mark uses the female ones. Matches of the trimmed input are
					// highlighted in the original and pinyin.
					if (exam.isSex().equals("m")) {
						fLan = StringUtil.getJp(Search.this.c,
								NationalFlag.replace(exam.getManOrg()),
								input_value.trim());
						fPron = NationalFlag.replace(exam.getMotherManPron());
						if (exam.getPinyinMan() != null) {
							pinYin = StringUtil.getJp(
									Search.this.c,
									StringUtil.delSpecialChar(exam
											.getPinyinMan()), input_value.trim());
						}
						exam.setAudio(exam.getManAudio());
					} else {
						fLan = StringUtil.getJp(Search.this.c,
								NationalFlag.replace(exam.getWomenOrg()),
								input_value.trim());
						fPron = NationalFlag.replace(exam.getMotherWomenPron());
						if (exam.getPinyinWomen() != null) {
							pinYin = StringUtil.getJp(
									Search.this.c,
									StringUtil.delSpecialChar(exam
											.getPinyinWomen()), input_value.trim());
						}
						exam.setAudio(exam.getWomentAudio());
					}
					tv_forLan.setText(fLan);
					tv_spell.setText(fPron);
					if(pinYin != null){
						tv_pinyin.setText(pinYin);
					}

				}
			});
			// Opening closes the detail opened before, unless there is none or it is this same
			// one, so at most one detail is expanded.
			if (!cLay.isOpen()) {
				if (dll_before == null || cLay.equals(dll_before)) {
				} else {
					dll_before.close();// 将上次打开的父View直接关闭，隐藏详细信息
					dll_before.setOpen(false);
				}
				// The bottom padding is made equal to the top padding while the detail is open.
				// OnNearToEnd resets it to 0.
				item.mTv.setPadding(item.mTv.getPaddingLeft(),
						item.mTv.getPaddingTop(), 0, item.mTv.getPaddingTop());
				// The scroll is computed before show() and before lastHeight is read, while the
				// title row still has its height.
				scrollBottom(lay.getChildAt(0), cLay, item, potion); // 滚动条自动滑动
				lastHeight = item.lay.getHeight();
				cLay.show(DetailLinearLayout.DETAIL_INFO); // 显示详细信息
				cLay.setOpen(true);
				// Records this detail, its item and position so the next open can close it and
				// scrollBottom can allow for its height.
				dll_before = cLay;
				sItem_before = item;
				lastShowPotion = potion;
			} else {
				cLay.close();
				cLay.setOpen(false);
			}

			cLay.setDialogShowListener(new DialogShowListener() {

				@Override
				public void onClick(String cid, String eid) {
					Intent dialogIntent = new Intent(c, Dialogue.class);
					dialogIntent.putExtra("SHOW_CID", cid);
					dialogIntent.putExtra("EXAM_ID", eid);
					// Recording the position lets onActivityResult reopen this item if the
					// dialogue reports a change.
					lastPotions = potion; // 当前锁定Item
					startActivityForResult(dialogIntent, 1);
				}
			});

			Button btn = (Button) cLay.findViewById(R.id.btn_show_detail);

			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Audio of the open detail is stopped before leaving for DetailShow.
					if (dll_before != null) {
						dll_before.stopPlay();
					}
					ds.clear();
					ds.add(new ExamSentence(exam));

					Intent intent = new Intent(c, DetailShow.class);
					Global.mDatas = ds;
					intent.putExtra("SHOW_INDEX", 0);
					lastPotions = potion;
					// DetailShow gets SHOW_WOMEN true for any sex mark other than "m", matching
					// the choice made for the highlighted text above.
					if ("m".equals(exam.isSex())) {
						intent.putExtra("SHOW_WOMEN", false);
					} else {
						intent.putExtra("SHOW_WOMEN", true);
					}
					intent.putExtra("SEARCH_PAGE", true);
					startActivityForResult(intent, 1);
				}
			});

			return cLay.isOpen();
		}
	};
	/**
	 * Title row height recorded at the last open; -1 until an item has been opened.
	 */
	public int lastHeight = -1;

	/**
	 * Position of the item opened last; scrollBottom compares it with the new position to tell if
	 * the previous detail lay above.
	 */
	public int bPotion = 0;

	/**
	 * 滚动列表自动聚焦功能
	 * 
	 * @param v
	 *            当前点击Item的标题View
	 * @param currentLayout
	 *            当前展开的详细信息布局
	 * @param item
	 *            当前触发点击事件的Item
	 * @param potion
	 *            当前触发点击事件的Item的位置
	 */
	private void scrollBottom(View v, DetailLinearLayout currentLayout,
			SItem item, final int potion) {
		// 当前点击项y坐标
		int clickY = getLocation(v);
		// 底部栏坐标
		int bottomY = getLocation(bottom_lay);
		// 顶部栏坐标
		int topY = getLocation(tv_exam) + tv_exam.getHeight();
		// When a previous detail is still showing, its extra height beyond its title row will
		// disappear as it closes, so it is subtracted from the height the new item needs.
		int beforeLayHeight = 0;
		if (dll_before != null && dll_before.isShow) {
			beforeLayHeight = dll_before.getEndHeigh()
					- sItem_before.lay.getHeight();
		}
		// 当前页面需要展示Item高度
		int y = currentLayout.getEndHeigh() + item.mTv.getHeight()
				- beforeLayHeight;
		// 可用区域高度
		int canUsedHeight = bottomY - topY;
		// This local shadows the lastHeight field; it is the margin left above the item when the
		// item is centred in the free area. Example: tab bar bottom at 200, bottom bar at 1700,
		// need 700: margin (1500-700)/2 = 400, a click at y 900 gives value 900-200-400 = 300, so
		// the list scrolls 300 pixels down.
		int lastHeight = (canUsedHeight - y) / 2;
		int value = clickY - topY - lastHeight;
		// 是否是列表的顶部
		boolean top = false;
		// A negative offset in the upper half of the first page means the item cannot be centred,
		// so the list simply goes to the top.
		if (value < 0 && potion < pageCount / 2) {
			value = 0;
			top = true;
		}

		// With a previous detail still attached, the offset is moved by one title row toward zero;
		// for an upward scroll to an item below the previous one, the collapsing detail's height
		// is also taken off.
		if (dll_before != null && dll_before.isShow
				&& dll_before.getParent() != null) {
			if (value > 0) {
				value -= item.lay.getHeight();
			} else if (value < 0) {
				value += item.lay.getHeight();
				if (bPotion < potion) {
					value -= beforeLayHeight;
				}
			}
		}
		if (value == 0 && top) {
			if (Util.checkAndroidSDK()) {
				lv_current.smoothScrollToPosition(0);
			}
		} else if (potion < lv_current.getCount() - lv_current.getChildCount()
				/ 2 && lv_current.getChildCount() > 3) {
			if (Util.checkAndroidSDK()) {
				lv_current.smoothScrollBy(value, 800);
			}

		}

		// For items near the end of the list the scroll waits until the detail reports its shown
		// height, then scrollhandler scrolls it into view.
		if (potion >= lv_current.getCount() - lv_current.getChildCount() / 2
				&& lv_current.getCount() >= lv_current.getChildCount()
				&& !currentLayout.isShow) {
			currentLayout.setCurShowHeight(new CurShowHeight() {

				@Override
				public void curShowHeight(int heigh) {
					Message msg = scrollhandler.obtainMessage();
					msg.arg2 = potion;
					msg.sendToTarget();
				}
			});
		}
		bPotion = potion;
	}

	private Handler scrollhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg2 carries the item position. The scroll is posted so it runs after the list lays
			// out. Example: with 10 items, position 5 scrolls to keep rows 5 and 6 in view, and
			// position 9, the last, uses 9 for both.
			final int i = msg.arg2;
			lv_current.post(new Runnable() {
				@Override
				public void run() {
					int j = (i + 1);
					if ((adapter.getCount() - 1) == i) {
						j = adapter.getCount() - 1;
					}
					if (Util.checkAndroidSDK()) {
						lv_current.smoothScrollToPosition(i, j);
					}
				}
			});

			super.handleMessage(msg);
		}
	};

	/**
	 * Returns only the vertical window coordinate of the view's top-left corner.
	 */
	private int getLocation(View view) {
		int[] layLocation = new int[2];
		view.getLocationInWindow(layLocation);
		return layLocation[1];
	}

	@SuppressWarnings("deprecation")
	private void setFont() {
		// The same typeface is applied to every text view of the screen, including the footer and
		// no-result hints.
		Typeface naumFont = NationalFlag.getFont(c);
		auto_content.setTypeface(naumFont);
		tv_all.setTypeface(naumFont);
		tv_exam.setTypeface(naumFont);
		tv_flag.setTypeface(naumFont);
		tv_result_show.setTypeface(naumFont);
		tv_result_show_two.setTypeface(naumFont);
		tv_result_show_three.setTypeface(naumFont);
		tv_no_result_one.setTypeface(naumFont);
		tv_no_result_two.setTypeface(naumFont);
		search_web_dic_tv1.setTypeface(naumFont);
		search_web_dic_tv2.setTypeface(naumFont);
		search_web_dic_tv3.setTypeface(naumFont);
		search_no_result_web_dic_head_tv.setTypeface(naumFont);
		search_no_result_web_dic_hint_tv.setTypeface(naumFont);
		search_no_result_web_dic_hint_all_tv.setTypeface(naumFont);
		search_no_result_web_dic_hint_trans_tv.setTypeface(naumFont);
	}

	private void findId() {
		auto_content = (AutoCompleteTextView) findViewById(R.id.search_btn_searchContent);
		lv_history = (ListView) findViewById(R.id.search_lv_history);
		va_main = (ViewAnimator) findViewById(R.id.search_va_main);
		va_content = (ViewAnimator) findViewById(R.id.sm_va_content);
		lv_all = (ListView) findViewById(R.id.sm_lv_all);
		// The footer is inflated on its own, not taken from the screen layout, so its children are
		// looked up inside it; showWebSearchHint attaches it to a list.
		search_more_with_web_dic = (LinearLayout) LayoutInflater.from(c).inflate(R.layout.search_more_with_web_dic, null);
		search_more_with_web_dic_inner = (LinearLayout) search_more_with_web_dic.findViewById(R.id.search_more_with_web_dic_inner);
		search_web_dic_tv1 = (TextView) search_more_with_web_dic.findViewById(R.id.search_web_dic_tv1);
		search_web_dic_tv2 = (TextView) search_more_with_web_dic.findViewById(R.id.search_web_dic_tv2);
		search_web_dic_tv3 = (TextView) search_more_with_web_dic.findViewById(R.id.search_web_dic_tv3);
		
		lv_flag = (ListView) findViewById(R.id.sm_lv_categry);
		lv_exam = (ListView) findViewById(R.id.sm_lv_explme);
		tv_current = tv_all = (TextView) findViewById(R.id.sm_tv_all);
		tv_flag = (TextView) findViewById(R.id.sm_tv_flag);
		tv_exam = (TextView) findViewById(R.id.sm_tv_exam);

		bottom_lay = (LinearLayout) findViewById(R.id.search_ll_bottom);
		btn_cancle = (Button) findViewById(R.id.search_btn_cancle);

		tv_result_show = (TextView) findViewById(R.id.snr_result_one);
		tv_result_show_two = (TextView) findViewById(R.id.snr_result_tv_two);
		tv_result_show_three = (TextView) findViewById(R.id.snr_result_tv_three);
		lv_auto = (ListView) findViewById(R.id.search_lv_auto);
		va_main_two = (ViewAnimator) findViewById(R.id.search_va_main_two);
		parentLay = (RelativeLayout) findViewById(R.id.sm_parent);
		noResult_lay = (LinearLayout) findViewById(R.id.search_lay_no_result);
		tv_no_result_one = (TextView) findViewById(R.id.hnr_result_one);
		tv_no_result_one = (TextView) findViewById(R.id.hnr_result_one);
		tv_no_result_two = (TextView) findViewById(R.id.hnr_result_two);

		search_no_result_web_dic_head_tv = (TextView) findViewById(R.id.search_no_result_web_dic_head_tv);
		search_no_result_web_dic_hint_tv = (TextView) findViewById(R.id.search_no_result_web_dic_hint_tv);
		search_no_result_web_dic_hint_all_tv = (TextView) findViewById(R.id.search_no_result_web_dic_hint_all_tv);
		search_no_result_web_dic_hint_trans_tv = (TextView) findViewById(R.id.search_no_result_web_dic_hint_trans_tv);
		search_no_result_web_dic_hint_iv = (ImageView) findViewById(R.id.search_no_result_web_dic_hint_iv);
		// Colour for the web dictionary hint, read from resources.
		web_dic_hint_color = getResources().getColor(R.color.web_dic_hint);
	}

	private void setListener() {
		auto_content.addTextChangedListener(watcher);
		auto_content.setOnTouchListener(onTouchListener);
		auto_content.setOnKeyListener(keyListener);

		tv_all.setOnClickListener(onClickListener);
		tv_flag.setOnClickListener(onClickListener);
		tv_exam.setOnClickListener(onClickListener);
		lv_history.setOnItemClickListener(lvOnItemClickListener);
		lv_auto.setOnItemClickListener(autoItemListener);
		btn_cancle.setOnClickListener(onClickListener);
		// Touching any list or the no-result panel hides the keyboard; the listener returns false
		// so the touch still reaches the view.
		lv_auto.setOnTouchListener(inputSoftListener);
		lv_history.setOnTouchListener(inputSoftListener);
		lv_all.setOnTouchListener(inputSoftListener);
		lv_flag.setOnTouchListener(inputSoftListener);
		lv_exam.setOnTouchListener(inputSoftListener);
		noResult_lay.setOnTouchListener(inputSoftListener);

		// A cache colour hint of 0 makes the lists' scrolling cache transparent.
		lv_all.setCacheColorHint(0);
		lv_exam.setCacheColorHint(0);
		lv_flag.setCacheColorHint(0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an ISDEL extra of 1 or 2 reruns the search; with ismOpen set, the current tab is
		// kept and the item at lastPotions is reopened.
		if (data != null) {
			int isDel = data.getIntExtra("ISDEL", -1);
			if (isDel == 1 || isDel == 2) {
				ismOpen = true;
				forwardAndFillDate(input_value);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private View.OnTouchListener inputSoftListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
				hiddenInput();
			return false;
		}
	};

	private void noResult() {

		// The message quotes the box text, cut to 10 characters plus "..." when longer. The red
		// span covers the quotes and the shown text: "hello" gives 7 characters, and any cut value
		// gives 1+10+3+1 = 15.
		String tempAutoValue = auto_content.getText().toString().trim();

		String tempValue;
		if (tempAutoValue.length() > 10) {
			tempValue = tempAutoValue.substring(0, 10) + "...";
		} else {
			tempValue = tempAutoValue;
		}

		// The message text depends on the tab: categories, sentences, or the default for all
		// results.
		String showValue = c.getString(R.string.search_search_result_no_two);
		if (lv_current == lv_flag) {
			showValue = c.getString(R.string.search_search_result_no_category);
		} else if (lv_current == lv_exam) {
			showValue = c.getString(R.string.search_search_result_no_sentence);
		}
		String text = "\"" + tempValue + "\"" + showValue;
		SpannableStringBuilder sp = new SpannableStringBuilder(text);
		int i = tempAutoValue.length() > 10 ? 15 : tempAutoValue.length() + 2;
		sp.setSpan(new ForegroundColorSpan(Color.RED), 0, i,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_result_show.setText(sp);
		tv_result_show.setVisibility(View.VISIBLE);
		showNoResultWebSearchHint(sp);
		
		va_content.setDisplayedChild(FORWARD_FOUR);
	}

	/**
	 * Switches tabs. Before the search ends, only lv_current is recorded and the handler fills it
	 * later; afterwards an empty or null list shows the no-result panel. The adapter here is a
	 * local, so the adapter field keeps the one built by the handler.
	 */
	private void setDisplay(ArrayList<ExamSentence> datas, int index, ListView lv) {
		lv_current = lv;
		if (isSearchOver) {
			if (datas == null || datas.size() == 0) {
				noResult();
			} else {
				va_content.setDisplayedChild(index);
				SearchContentAdapter adapter = new SearchContentAdapter(c,
						datas, input_value);
				adapter.setOnClickListener(sListener);
				adapter.setOnSFChickListener(sfListener);
				if ( searchWebDicType != null && searchWebUrl != null) {
					showWebSearchHint(lv_current);
				}
				lv_current.setAdapter(adapter);
			}
		}
	}

	private void showWebSearchHint(ListView lv) {
		// The raw box text is appended to the dictionary URL to build the link.
		final String searchWebUrlWithKeyWord = searchWebUrl + auto_content.getText().toString();
		
		// The footer is removed before it is added, so a list never gets it twice when results are
		// shown again.
		if (lv.getFooterViewsCount() > 0) {
			lv.removeFooterView(search_more_with_web_dic);
		}
		lv.addFooterView(search_more_with_web_dic, null, false);
		
		search_more_with_web_dic_inner.setVisibility(View.VISIBLE);
		// Opens the language's web dictionary for the keyword after stopping any detail audio; a
		// click statistic is sent only when a network is reported.
		OnClickListener  vc = new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (cLay != null) {
                    cLay.stopPlay();
                }
                Intent intentForHint = new Intent(c, InAppWebViewPage.class);
                intentForHint.putExtra("url_address", searchWebUrlWithKeyWord);
                intentForHint.putExtra("source", "search");
                c.startActivity(intentForHint);
                overridePendingTransition(R.anim.bottom_in_top_out,
                        R.anim.popup_alpa_out);

                if (Util.checkNetwork(Search.this.c) != 0) {
                    Util.nClickRequest(c, 
                            "androidapp.phrase", searchNclickSrc);
            }
			}
		};
		search_web_dic_tv2.setOnClickListener(vc);
		
		// Same as above but opens the translator site, with no keyword.
		OnClickListener vc3 = new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (cLay != null) {
                    cLay.stopPlay();
                }
                Intent intentForHint = new Intent(c, InAppWebViewPage.class);
                intentForHint.putExtra("url_address", PAPAGO_WEBSITE_URL);
                intentForHint.putExtra("source", "search");
                c.startActivity(intentForHint);
                overridePendingTransition(R.anim.bottom_in_top_out,
                        R.anim.popup_alpa_out);

                if (Util.checkNetwork(Search.this.c) != 0) {
                    Util.nClickRequest(c, 
                            "androidapp.phrase", searchNclickSrc);
            }
			}
		};
		search_web_dic_tv3.setOnClickListener(vc3);
	}
	
	private void showNoResultWebSearchHint(SpannableStringBuilder sp) {
		
	    String keyWord = auto_content.getText().toString();
		// The all-dictionary search link is built for every language; the language-specific hint
		// is bound only when initString set a URL, and otherwise its text and icon are hidden.
		final String searchAllWebUrlWithKeyWord = WEB_SEARCH_ALL_URL + keyWord;
		if ( searchWebUrl != null) {
			final String searchWebUrlWithKeyWord = searchWebUrl + keyWord;
			
			OnClickListener  voc = new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intentForHint = new Intent(c, InAppWebViewPage.class);
                    intentForHint.putExtra("url_address", searchWebUrlWithKeyWord);
                    intentForHint.putExtra("source", "search");
                    c.startActivity(intentForHint);
                    overridePendingTransition(R.anim.bottom_in_top_out,
                            R.anim.popup_alpa_out);
                    
                    if (Util.checkNetwork(Search.this.c) != 0) {
                        Util.nClickRequest(c, 
                                "androidapp.phrase", searchNoresultNclickSrc);
                    }
                }
			};
			search_no_result_web_dic_hint_tv.setOnClickListener(voc);
			
			
		} else {
			search_no_result_web_dic_hint_tv.setVisibility(View.GONE);
			search_no_result_web_dic_hint_iv.setVisibility(View.GONE);
		}
		OnClickListener allVoc = new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intentForHint = new Intent(c, InAppWebViewPage.class);
                intentForHint.putExtra("url_address", searchAllWebUrlWithKeyWord);
                intentForHint.putExtra("source", "search");
                c.startActivity(intentForHint);
                overridePendingTransition(R.anim.bottom_in_top_out,
                        R.anim.popup_alpa_out);
                // The all-search statistic also carries the current language number; any exception
                // from the request is printed and ignored.
                if (Util.checkNetwork(Search.this.c) != 0) {
                    try {
                        Util.nClickRequest(c, "androidapp.phrase", searchResultNclickAllSrc,
                                Integer.toString(curLang));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
		};
		search_no_result_web_dic_hint_all_tv.setOnClickListener(allVoc);
		
		OnClickListener transVoc = new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	Intent intentForHint = new Intent(c, InAppWebViewPage.class);
            	intentForHint.putExtra("url_address", PAPAGO_WEBSITE_URL);
            	intentForHint.putExtra("source", "search");
            	c.startActivity(intentForHint);
            	overridePendingTransition(R.anim.bottom_in_top_out,
						R.anim.popup_alpa_out);
			}
		};
		search_no_result_web_dic_hint_trans_tv.setOnClickListener(transVoc);
	}
	
	/**
	 * Handles a tap on a category result. Type "1" opens the large category, "3" the small one,
	 * and "2" opens the small-category list when the database counts small categories under it, or
	 * the detail page when it counts none. The ids are parsed with Integer.parseInt.
	 */
	private OnSFChickListener sfListener = new OnSFChickListener() {
		@Override
		public void onClick(Exam exam) {
			MediaManager.stopPlay();
			String id = exam.getType();
			Intent intent = new Intent();
			if ("1".equals(id)) {// 点击是大类
				intent.putExtra("name", exam.getLargeCatory());
				intent.putExtra("mType",
						Integer.parseInt(exam.getLargeCatoryId()));
				intent.setClass(c, FrmIn.class);
				startActivity(intent);
			}
			if ("2".equals(id)) {// 点击是中类
				int hasSmallFlag = DbManager.getInstence(
						getApplicationContext()).getCountBycId(
						Integer.parseInt(exam.getInCatoryId()));
				intent.putExtra("mType", Integer.parseInt(exam.getInCatoryId()));
				intent.putExtra("hasSmall", hasSmallFlag > 0);
				intent.putExtra("name", exam.getInCatory());
				intent.putExtra("SEARCH_PAGE", true);
				if (hasSmallFlag > 0) {// 有小类时跳转到小类页面
					intent.setClass(c, FrmSmall.class);
				} else {
					intent.setClass(c, FrmSmallDetail.class);
				}
				startActivity(intent);
			}
			if ("3".equals(id)) {// 点击是单词类
				intent.putExtra("mType",
						Integer.parseInt(exam.getSmallCatoryId()));
				intent.putExtra("hasSmall", false);
				intent.putExtra("name", exam.getSmallCatory());
				intent.putExtra("SEARCH_PAGE", true);
				intent.setClass(c, FrmSmallDetail.class);
				startActivity(intent);
			}
		}
	};

	private ArrayList<ExamSentence> ds;

	private TextWatcher watcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any edit while the results page shows slides back to the first page, with the caret
			// kept at the end.
			if (va_main.getDisplayedChild() == FORWARD_TWO)// 从总条目回到搜索首页

			{
				back(va_main, c);
				va_main.setDisplayedChild(FORWARD_ONE);
				auto_content.setSelection(auto_content.getText().length());
			}
			// The drop-down panel is shown on every edit.
			if (va_main_two.getDisplayedChild() != FORWARD_THREE) {
				va_main_two.setDisplayedChild(FORWARD_THREE);
			}
			// The delete icon at the right is shown only while the box has text.
			Drawable da = null;
			if (s.length() > 0) {
				da = c.getResources().getDrawable(R.drawable.btn_search_delete_nor);
			}
			auto_content
					.setCompoundDrawablesWithIntrinsicBounds(
							c.getResources().getDrawable(R.drawable.icon_magnifier),
							null, da, null);
			
			input_value = StringUtil.trans(s.toString().trim());

			// An empty box shows the saved history instead of the drop-down.
			if ("".equals(input_value)) {

				fillDate();

			} else {
				if (input_value.substring(0, 1).equals("'")
						&& input_value.length() == 0) {
					input_value = input_value.replace("'", "");
				}
				List<ExamSentence> autoDatas = new ArrayList<ExamSentence>();
				// Drop-down rows are database matches for the current foreign language; the
				// adapter also gets the trimmed value.
				if (input_value.length() != 0) {
					autoDatas = DbManager.getInstence(getApplicationContext())
							.getAll(NationalFlag.getFlagByIntFlag(NationalFlag
									.showNationalFlag()),
									input_value.trim());
				}
				lv_auto.setAdapter(new SearchDropDownItemAdapter(c, autoDatas,
						input_value.trim()));
			}

		}

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
	};

	private void forwardAndFillDate(final String value) {
		auto_content.clearFocus();
		// The right margin of 55 dp makes room for the cancel button shown with it.
		btnV(View.VISIBLE, StringUtil.dip2px(c, 55));
		auto_content.setSelection(auto_content.getText().length());
		if (!"".equals(value)) {
			
			// A blank value never starts a search.
			imm.hideSoftInputFromWindow(auto_content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏输入键盘
			// From the first, fourth or fifth main child the page slides to the results page;
			// va_content shows the loading child until the handler replaces it.
			if (va_main.getDisplayedChild() == FORWARD_ONE
					|| va_main.getDisplayedChild() == FORWARD_THREE
					|| va_main.getDisplayedChild() == FORWARD_FOUR) {

				go(va_main, c);

				va_main.setDisplayedChild(FORWARD_TWO);// 进入总文字条目页面

			}
			va_content.setDisplayedChild(FORWARD_FIVE);
			// Unless a reopen is pending, each new search goes back to the "all" tab and
			// highlights it.
			if (!ismOpen) {
				if (tv_current != null) {
					tv_current.setTextColor(Color.WHITE);
				}
				tv_all.setTextColor(0xFFCDEFF6);
				tv_current = tv_all;
				lv_current = lv_all;

			}
			isSearchOver = false;
			// Results are built off the main thread and handed to the handler by message; the
			// three lists are assigned here and read only once that message arrives.
			cThread = new Thread(new Runnable() {
				@Override
				public void run() {
					allDatas = new ArrayList<ExamSentence>();
					examDatas = new ArrayList<ExamSentence>();// 每次重新创建，避免重复搜索时数据累积
					final ArrayList<ExamSentence> tempExamDatas = searchResult(value);

					// A sentence is kept only when the original for its sex mark ("f" uses the
					// female original, any other mark the male one) is non-null and non-empty.
					for (ExamSentence ess : tempExamDatas) {
						if (ess.exam.isSex().equals("f")) {
							if (ess.exam.getWomenOrg() != null
									&& !"".equals(ess.exam.getWomenOrg())) {
								examDatas.add(ess);
							}
						} else {
							if (ess.exam.getManOrg() != null
									&& !"".equals(ess.exam.getManOrg())) {
								examDatas.add(ess);
							}
						}
					}
					flagDatas = DbManager
							.getInstence(getApplicationContext())
							.queryFlagByValue(value,
									new ArrayList<>());
					// 对allDatas进行赋值
					allDatas.addAll(0, examDatas);
					allDatas.addAll(0, flagDatas);
					// History is saved only when something was found.
					if (allDatas.size() > 0 && input_value != null
							&& !"".equals(input_value)) {
						DbManager.getInstence(getApplicationContext())
								.addHistory(input_value);
					}
					Message msg = handler.obtainMessage();
					handler.sendMessage(msg);
				}
			});
			cThread.start();
		}

	}

	/**
	 * A touch within 58 pixels of the right edge of a non-empty box is a tap on the delete icon.
	 */
	private AutoCompleteTextView.OnTouchListener onTouchListener = new AutoCompleteTextView.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			btnV(View.VISIBLE, StringUtil.dip2px(c, 55));
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				int curX = (int) event.getX();
				//如果点击的地方为删除按钮 点击背景色变成按下状态
				if (curX > (v.getWidth() - 58) && !TextUtils.isEmpty(auto_content.getText())) {
					auto_content.setCompoundDrawablesWithIntrinsicBounds(
							c.getResources().getDrawable(R.drawable.icon_magnifier),
							null, c.getResources().getDrawable(R.drawable.btn_search_delete_pre),
							null);
					return true;
				} else {
					// A press outside the delete zone on the results page stops audio and slides
					// back to the first page.
					if (va_main.getDisplayedChild() == FORWARD_TWO) {
						MediaManager.stopPlay();
						back(va_main, c);
						va_main.setDisplayedChild(FORWARD_ONE);
						auto_content.setSelection(auto_content.getText()
								.length());
					}

				}
			}
				break;
			case MotionEvent.ACTION_UP: {
				int curX = (int) event.getX();
				//如果点击的地方删除按钮 背景色变为正常状态
				if (curX > (v.getWidth() - 58) && !TextUtils.isEmpty(auto_content.getText())) {
					// Clearing the text runs the watcher, which shows the saved history.
					auto_content.setText("");
					auto_content.setFocusable(true);
					auto_content.setFocusableInTouchMode(true);
					auto_content.requestFocus();
					auto_content.requestFocusFromTouch();
					if (dll_before != null) {
						dll_before.stopPlay();
					}
				}
			}
				break;
			default:
				break;
			}

			return false;
		}
	};

	private boolean isEnter = true;

	/**
	 * ENTER is reported for both key down and key up; the flag lets the first event start one
	 * search and the next reset it, so one press searches once.
	 */
	private OnKeyListener keyListener = new OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				if (isEnter) {
					String tempValue = StringUtil.checkTS(input_value);
					forwardAndFillDate(tempValue);
					isEnter = false;
					return true;
				}
				break;
			}
			isEnter = true;
			return false;
		}
	};

	/**
	 * Tabs and the cancel button share this listener. The tapped view is highlighted and becomes
	 * tv_current, the cancel button included.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View view) {
			if (tv_current != null) {
				tv_current.setTextColor(Color.WHITE);
			}
			((TextView) view).setTextColor(0xFFCDEFF6);

			switch (view.getId()) {
			case R.id.sm_tv_all:
				if (dll_before != null) {
					dll_before.stopPlay();
				}
				if (MediaManager.myPlayer != null) {
					MediaManager.myPlayer.stop();
				}
				// Each tab stops detail and player audio before switching; the dictionary footer
				// row is hidden only on the category tab.
				setDisplay(allDatas, FORWARD_ONE, lv_all);
				search_more_with_web_dic_inner.setVisibility(View.VISIBLE);
				break;
			case R.id.sm_tv_exam:
				if (dll_before != null) {
					dll_before.stopPlay();
				}
				if (MediaManager.myPlayer != null) {
					MediaManager.myPlayer.stop();
				}
				setDisplay(examDatas, FORWARD_TWO, lv_exam);
				search_more_with_web_dic_inner.setVisibility(View.VISIBLE);
				break;
			case R.id.sm_tv_flag:
				if (dll_before != null) {
					dll_before.stopPlay();
				}
				if (MediaManager.myPlayer != null) {
					MediaManager.myPlayer.stop();
				}
				setDisplay(flagDatas, FORWARD_THREE, lv_flag);
				search_more_with_web_dic_inner.setVisibility(View.GONE);
				break;
			case R.id.search_btn_cancle:
				auto_content.clearFocus();
				hiddenInput();
				back(0);
				break;
			}

			tv_current = (TextView) view;
		}
	};

	/**
	 * 设置取消按钮的可见性及输入框右边距
	 */
	private void btnV(int visibility, int value) {
		// Called with GONE and a 10-pixel margin when leaving results, and with VISIBLE and 55 dp
		// when the box is used; the box is always 30 dp high and fills the width.
		btn_cancle.setVisibility(visibility);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) auto_content.getLayoutParams();
		params.height = StringUtil.dip2px(c, 30);
		params.rightMargin = value;
		params.width = RelativeLayout.LayoutParams.FILL_PARENT;
		auto_content.setLayoutParams(params);
	}

	private ArrayList<ExamSentence> searchResult(String value) {
		ArrayList<ExamSentence> examList = new ArrayList<ExamSentence>();
		// Text is split on whitespace; several words use the multi-word query, one word the single
		// query, both with 0 and 30 as arguments. Example: "good morning" gives ["good",
		// "morning"].
		String values[] = value.split("\\s+");
		if (values.length > 1) {
			// 模糊查询examSentence表
			examList.addAll(DbManager.getInstence(getApplicationContext())
					.queryMultiByInExam(values, 0, 30));
		} else {
			examList.addAll(DbManager.getInstence(getApplicationContext())
					.queryByInExam(value, 0, 30));
		}
		return examList;

	}

	private void fillDate() {
		String[] data = DbManager.getInstence(getApplicationContext())
				.getHistory(
						NationalFlag.getFlagByIntFlag(NationalFlag
								.showNationalFlag()));
		// The last slot of the history array is overwritten with the clear-all row, so a
		// one-element array or a null first entry means no saved history and the empty panel is
		// shown.
		if(data.length==1||data[0]==null){
			va_main_two.setDisplayedChild(FORWARD_ONE);
		}
		else{//有历史记录时
			va_main_two.setDisplayedChild(FORWARD_TWO);
			// The visible text of this row must equal the clear literal its tap compares, or the
			// clear-all tap is treated as a search.
			String delAllHistory =  "검색 기록 <font color=\"red\">전체 삭제</font>";
			data[data.length-1]=delAllHistory;
			lv_history.setAdapter(new SearchHistoryItemAdapter(this,
					data, true));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is passed to the default handling only when back(0) reports nothing left to
		// undo; otherwise it is consumed.
		case KeyEvent.KEYCODE_BACK:
			auto_content.clearFocus();
			if (back(0)) {
				return super.onKeyDown(keyCode, event);
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * Returns true only when neither the results page nor the drop-down panel is showing. From
	 * results it slides back, interrupts the search thread, clears the box and shows the history.
	 */
	private boolean back(int type) {
		if (dll_before != null) {
			dll_before.stopPlay();
		}
		btnV(View.GONE, 10);
		if (va_main.getDisplayedChild() == FORWARD_TWO) {
			back(va_main, c);
			va_main.setDisplayedChild(FORWARD_ONE);
			cThread.interrupt();
			auto_content.setText("");
			fillDate();
		} else if (va_main_two.getDisplayedChild() == FORWARD_THREE) {
			auto_content.setText("");
			fillDate();
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Only sets the slide animations; the caller changes the displayed child afterwards.
	 */
	static void go(ViewAnimator view, Context cont) {
		view.setInAnimation(AnimManager.getInstance().right_in_left_out(cont));
		view.setOutAnimation(AnimManager.getInstance().left_out_right_in(cont));
	}

	static void back(ViewAnimator view, Context cont) {
		view.setInAnimation(AnimManager.getInstance().left_in_right_out(cont));
		view.setOutAnimation(AnimManager.getInstance().right_out_left_in(cont));
	}

	private void initBottom() {
		// Switching screens from the bottom bar stops detail audio and fades this screen out.
		Bottom bottom = Bottom.getInstance(this, Global.BOTTOM_SEARCH, false);
		bottom.setOnStartChangeActivity(new OnStartChangeActivity() {
			@Override
			public void changeActivity() {
				if (dll_before != null) {
					dll_before.stopPlay();
				}
				Search.this.overridePendingTransition(0, android.R.anim.fade_out);
			}
		});
		bottom_lay.addView(bottom);

	}

	private OnItemClickListener autoItemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
								long arg3) {
			TextView tv_Lan = (TextView) view
					.findViewById(R.id.si_fLan);
			// setText runs the watcher, which sets input_value from the shown text; for Japanese,
			// input_value is set back to the row's stored value after the search starts.
			auto_content.setText(tv_Lan.getText().toString());
			Item item = (Item) view.getTag();

			forwardAndFillDate(item.value);
			if (NationalFlag.showNationalFlag() == Global.JP_FOREIGN) {
				input_value = item.value;
			}
		}
	};

	private OnItemClickListener lvOnItemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
				long arg3) {
			final String value = ((TextView) view
					.findViewById(R.id.sh_tv_history)).getText().toString();
			final String clear = "검색 기록 전체 삭제";
			// The clear-all row asks for confirmation, deletes all history and then shows the
			// empty panel.
			if (clear.equals(value)) {
				Favorites.dialogShow(c,
						c.getString(R.string.search_history_del),
						R.string.favorites_ok, R.string.favorites_cancel,
						new OkBtnListener() {
							@Override
							public void Click() {
								DbManager.getInstence(getApplicationContext())
										.delHistory();
								va_main_two.setDisplayedChild(FORWARD_ONE);
							}
						});
			} else {
				auto_content.setText(value);
				// A threshold of 100 keeps the drop-down from appearing for the text set here; the
				// search uses the value stored in the tag of the row's tag.
				auto_content.setThreshold(100);// 设置为自动输入时不自动弹出下拉提示
				final String fValue = (String) ((TextView) view.getTag())
						.getTag();

				forwardAndFillDate(fValue);
				if (NationalFlag.showNationalFlag() == Global.JP_FOREIGN) {
					input_value = fValue;
				}
			}
		}
	};
	/**
	 * Base addresses for the translator site and for the all-dictionary search, to which the
	 * keyword is appended.
	 */
	private static final String PAPAGO_WEBSITE_URL = "https://papago.naver.com/";
	private static final String WEB_SEARCH_ALL_URL = "https://m.search.naver.com/search.naver?sm=mtb_hty.top&where=m_ldic&query=";
	
	private void initString() {
		// Each supported language sets the dictionary label, the dictionary search URL and three
		// click statistic codes; any other value nulls all but the all-search code, which hides
		// the dictionary links.
		curLang = FrmMain.setFLanguage.getInt("FLanguage", -1);
		switch (curLang) {
		case Global.EN_FOREIGN:
			search_web_dic_tv2.setText("영어사전");
			
			search_no_result_web_dic_hint_tv.setText("영어사전");
			
			searchWebDicType = "영어사전";
			
			searchWebUrl = "https://endic.naver.com/search.nhn?searchOption=all&query=";
			searchNclickSrc = "end.more";
			searchNoresultNclickSrc = "end.xmore";
			searchResultNclickAllSrc = "end.xall";
			break;
		case Global.JP_FOREIGN:
			search_web_dic_tv2.setText("일본어사전");
			search_no_result_web_dic_hint_tv.setText("일본어사전");
			searchWebDicType = "일본어사전";
			
			searchWebUrl = "https://ja.dict.naver.com/search.nhn?query=";
			searchNclickSrc = "jpd.more";
			searchNoresultNclickSrc = "jpd.xmore";
			searchResultNclickAllSrc = "jpd.xall";
			break;
		case Global.CN_FOREIGN:
			search_web_dic_tv2.setText("중국어사전");
			
			search_no_result_web_dic_hint_tv.setText("중국어사전");
			searchWebDicType = "중국어사전";
			
			searchWebUrl = "https://korean.dict.naver.com/kozhdict/chinese/#/search?range=all&query=";
			searchNclickSrc = "chd.more";
			searchNoresultNclickSrc = "chd.xmore";
			searchResultNclickAllSrc = "chd.xall";
			break;
		case Global.FR_FOREIGN:
			search_web_dic_tv2.setText("프랑스어사전");
			
			search_no_result_web_dic_hint_tv.setText("프랑스어사전");
			searchWebDicType = "프랑스어사전";
			
			searchWebUrl = "https://dict.naver.com/frkodict/#/search?query=";
			searchNclickSrc = "frd.more";
			searchNoresultNclickSrc = "frd.xmore";
			searchResultNclickAllSrc = "frd.xall";
			break;
		case Global.ES_FOREIGN:
			search_web_dic_tv2.setText("스페인어사전");
			
			search_no_result_web_dic_hint_tv.setText("스페인어사전");
			searchWebDicType = "스페인어사전";
			
			searchWebUrl = "https://dict.naver.com/eskodict/#/search?range=all&query=";
			searchNclickSrc = "spd.more";
			searchNoresultNclickSrc = "spd.xmore";
			searchResultNclickAllSrc = "spd.xall";
			break;
		case Global.DE_FOREIGN:
			search_web_dic_tv2.setText("독일어사전");
			
			search_no_result_web_dic_hint_tv.setText("독일어사전");
			searchWebDicType = "독일어사전";
			
			searchWebUrl = "https://dict.naver.com/dekodict/#/search?range=all&query=";
			searchNclickSrc = "ded.more";
			searchNoresultNclickSrc = "ded.xmore";
			searchResultNclickAllSrc = "ded.xall";
			break;
		case Global.VN_FOREIGN:
			search_web_dic_tv2.setText("베트남어사전");
			
			search_no_result_web_dic_hint_tv.setText("베트남어사전");
			searchWebDicType = "베트남어사전";
			
			searchWebUrl = "https://dict.naver.com/vikodict/#/search?query=";
			searchNclickSrc = "vnd.more";
			searchNoresultNclickSrc = "vnd.xmore";
			searchResultNclickAllSrc = "vnd.xall";
			break;
		case Global.RU_FOREIGN:
			search_web_dic_tv2.setText("러시아어사전");
			
			search_no_result_web_dic_hint_tv.setText("러시아어사전");
			searchWebDicType = "러시아어사전";
			
			searchWebUrl = "https://dict.naver.com/rukodict/#/search?query=";
			searchNclickSrc = "rud.more";
			searchNoresultNclickSrc = "rud.xmore";
			searchResultNclickAllSrc = "rud.xall";
			break;
		case Global.IT_FOREIGN:
			search_web_dic_tv2.setText("이탈리아어사전");
			
			search_no_result_web_dic_hint_tv.setText("이탈리아어사전");
			searchWebDicType = "이탈리아어사전";
			
			searchWebUrl = "https://dict.naver.com/itkodict/italian/#/search?query=";
			searchNclickSrc = "itd.more";
			searchNoresultNclickSrc = "itd.xmore";
			searchResultNclickAllSrc = "itd.xall";
			break;
		case Global.TH_FOREIGN:
			search_web_dic_tv2.setText("태국어사전");
			
			search_no_result_web_dic_hint_tv.setText("태국어사전");
			searchWebDicType = "태국어사전";
			
			searchWebUrl = "https://dict.naver.com/thkodict/thai/#/search?query=";
			searchNclickSrc = "thd.more";
			searchNoresultNclickSrc = "thd.xmore";
			searchResultNclickAllSrc = "thd.xall";
			break;
		case Global.ID_FOREIGN:
			search_web_dic_tv2.setText("인도네시아어사전");
			
			search_no_result_web_dic_hint_tv.setText("인도네시아어사전");
			searchWebDicType = "인도네시아어사전";
			
			searchWebUrl = "https://dict.naver.com/idkodict/#/search?query=";
			searchNclickSrc = "idd.more";
			searchNoresultNclickSrc = "idd.xmore";
			searchResultNclickAllSrc = "idd.xall";
			break;
		case Global.MN_FOREIGN:
			search_web_dic_tv2.setText("몽골어사전");
			
			search_no_result_web_dic_hint_tv.setText("몽골어사전");
			searchWebDicType = "몽골어사전";
			
			searchWebUrl = "https://dict.naver.com/mnkodict/#/search?query=";
			searchNclickSrc = "mnd.more";
			searchNoresultNclickSrc = "mnd.xmore";
			searchResultNclickAllSrc = "mnd.xall";
			break;
		case Global.AE_FOREIGN:
			search_web_dic_tv2.setText("아랍어사전");
			
			search_no_result_web_dic_hint_tv.setText("아랍어사전");
			searchWebDicType = "아랍어사전";
			
			searchWebUrl = "https://dict.naver.com/arkodict/arabic/#/search?query=";
			searchNclickSrc = "aed.more";
			searchNoresultNclickSrc = "aed.xmore";
			searchResultNclickAllSrc = "aed.xall";
			break;
		case Global.TR_FOREIGN:
			search_web_dic_tv2.setText("터키어사전");
			
			search_no_result_web_dic_hint_tv.setText("터키어사전");
			searchWebDicType = "터키어사전";
			
			searchWebUrl = "https://dict.naver.com/trkodict/#/search?query=";
			searchNclickSrc = "trd.more";
			searchNoresultNclickSrc = "trd.xmore";
			searchResultNclickAllSrc = "trd.xall";
			break;
		case Global.PT_FOREIGN:
			search_web_dic_tv2.setText("포르투갈어사전");
			
			search_no_result_web_dic_hint_tv.setText("포르투갈어사전");
			searchWebDicType = "포르투갈어사전";
			
			searchWebUrl = "https://dict.naver.com/ptkodict/#/search?query=";
			searchNclickSrc = "ptd.more";
			searchNoresultNclickSrc = "ptd.xmore";
			searchResultNclickAllSrc = "ptd.xall";
			break;
		default:
			searchWebDicType = null;
			searchWebUrl = null;
			searchNclickSrc = null;
			searchNoresultNclickSrc = null;
			searchResultNclickAllSrc = "exd.xall";
			break;
		}
	}

	// 退出
	@Override
	public void onBackPressed() {
		// The first back press shows the reminder and arms QUIT; another press within 3 seconds
		// exits every tracked activity. Example: pressing at 0 s and 2 s exits, while pressing
		// again at 4 s only shows the reminder again.
		if (quitState == REMIND_QUIT) {
			showToast();
		} else {
			if (quitState == QUIT) {
				ApplicationManager.getInstance().exit();
			}
			super.onBackPressed();
		}
	}

	// 显示Toast
	private void showToast() {
		toast = Toast.makeText(c, getResources()
				.getString(R.string.exit_remind), Toast.LENGTH_LONG);
		// The reminder is shown only when the state is not QUIT; message 4 resets the state after
		// 3000 ms.
		if (quitState != QUIT) {
			toast.show();
		}
		quitState = QUIT;
		mHandler.sendEmptyMessageDelayed(4, 3000);
	}

	// 关闭Toast
	private void closeToast() {
		// The toast is hidden by reflection. If that throws, the toast runs its course; the
		// reminder is re-armed either way.
		try {
			Field field = toast.getClass().getDeclaredField("mTN");
			field.setAccessible(true);
			Object obj = field.get(toast);
			Method method = obj.getClass().getDeclaredMethod("hide",
					(Class[]) null);
			method.invoke(obj, (Object[]) null);
		} catch (Exception e) {
		}
		quitState = REMIND_QUIT;

	}

	/**
	 * 为每个Activity动态注册监听
	 */
	private void registerHeadsetPlugReceiver() {
		// A new receiver is created on each call so that the one onPause unregisters is the one
		// registered here.
		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetPlugReceiver, intentFilter);
	}
}
