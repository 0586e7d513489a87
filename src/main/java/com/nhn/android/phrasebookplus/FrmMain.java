/*
 * Serves as the home screen of a phrasebook: it loads categories from the database and shows the
 * top-level ones as a paged 3×3 grid of icons inside a ScrollLayout, with page dots and a bottom
 * tab bar. Tapping an icon takes a screenshot of the window, cuts it into three bitmaps and slides
 * them apart to reveal a list of that category's subcategories; the selected row, the home tab or
 * Back plays the same slide in reverse. The fields isShowing and isShowMidType record which stage
 * is active, and Handler messages finish each stage once its animation ends. On first run it
 * converts stored per-language choices into flags, opens a language picker and offers a desktop
 * shortcut; Back exits only when pressed twice. It also keeps receivers registered for screen-off
 * and headset plug events.
 */
package com.nhn.android.phrasebookplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.ApplicationManager;
import com.nhn.android.Global;
import com.nhn.android.db.obj.Category;
import com.nhn.android.db.obj.ExamSentence;
import com.nhn.android.dbManager.DbManager;
import com.nhn.android.navernotice.NaverNoticeManager;
import com.nhn.android.view.Bottom;
import com.nhn.android.view.ChangPageImpl;
import com.nhn.android.view.OnSelectChange;
import com.nhn.android.view.OnStartChangeActivity;
import com.nhn.android.view.PreDrawableImp;
import com.nhn.android.view.ScrollLayout;
import com.nhn.android.view.SetLangView;
import com.nhn.android.view.SimpleList;
import com.nhn.util.ActivityUtil;
import com.nhn.util.AppVersion;
import com.nhn.util.DeskShortCut;
import com.nhn.util.DialogUtil;
import com.nhn.util.GetResource;
import com.nhn.util.HeadsetPlugReceiver;
import com.nhn.util.NationalFlag;
import com.nhn.util.StringUtil;
import com.nhn.util.Util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FrmMain extends Activity implements View.OnClickListener,
		OnSelectChange {
	/**
	 * 页面指示图片
	 */
	private TextView tv_oldPage, tv_curPage;
	/**
	 * 页面指示图片的容器
	 */
	private LinearLayout lin_sign;
	LinearLayout page1, page2, page3, page4;
	private LinearLayout lin_bottom;
	/**
	 * itemCount is the number of top-level categories; moveUpHeigh, moveDownHeigh and upHeight are
	 * computed in doClick and reused by close so the closing slide exactly mirrors the opening
	 * one.
	 */
	private int itemCount, moveUpHeigh, moveDownHeigh, upHeight;
	ScrollLayout scroll;
	Bitmap upPic, downPic, rowPic;
	private ImageView iv_naver, iv_nationalFlag, iv_Nhn;
	Animation anim_up1, anim_up2, anim_up, anim_down, anim_down1;
	ImageView img_row, img_up, img_down;
	private FrameLayout fr_page3;
	/**
	 * Holds the top-level categories after initData, then is replaced by the subcategory list of
	 * the tapped icon each time initMidType runs; MyAdapter always reads this field.
	 */
	private ArrayList<Category> mStrings = new ArrayList<Category>();
	/**
	 * Holds only the top-level categories, in database order; addDynamicView uses grid slot n to
	 * index entry n.
	 */
	private ArrayList<Category> bStrings = new ArrayList<Category>();
	private ListView listview;
	private ListView listview1;
	/**
	 * True from the moment a subcategory list starts opening until the closing animation ends;
	 * both Back and the home tab call close only when it is set.
	 */
	boolean isShowMidType = false;
	/**
	 * Blocks a second launch from the subcategory list until onResume clears it again.
	 */
	boolean clickMid = false;
	private MyAdapter mAdapter;
	private LinearLayout lin_conSign;
	LinearLayout signPage;
	Bottom bottom;
	private int pageCount;
	private int rowCount;
	private int defaultPage = 0;
	/**
	 * Either REMIND_QUIT or QUIT; set to QUIT by the first Back press and returned to REMIND_QUIT
	 * three seconds later by Handler message 4.
	 */
	private int quitState = 0;
	/**
	 * Set while a slide animation runs; dispatchTouchEvent drops every touch while it is true.
	 */
	private boolean isShowing = false;
	private float downX = 0, downY = 0;
	private int rowItemCount = 3;
	private RelativeLayout speech_rec_guide;
	private boolean isShowSetLang = false;
	private TextView speech_rec_guide_close_tv;
	LinearLayout lin_finalList, lin_context,
			lin_national_flag, lin_page3;
	private AppVersion appVersion;
	List<Category> list;
	TextView tv_check;
	/**
	 * One slot per grid cell across all pages (pageCount × 9), including the empty cells on the
	 * last page, so loops over it also reach cells that have no category.
	 */
	ImageView[] imageItem;
	/**
	 * Mirrors the "Seted" preference: false until a language has been chosen once.
	 */
	boolean flagFor;
	private PopupWindow speechRecGuidePopWin;
	private HeadsetPlugReceiver headsetPlugReceiver;
	/**
	 * 是否第一次启动程序，如果是第一次，则需要进行提示加入快捷方式流程
	 */
	boolean firstStart;
	/**
	 * Both static preferences and their editors point at the same "FrmMain" file; onCreate tests
	 * one of them for null before assigning it.
	 */
	public static SharedPreferences setting;
	public static SharedPreferences setFLanguage;
	public static SharedPreferences.Editor setFLanguageEditor;
	public static SharedPreferences.Editor settingEditor;
	/**
	 * 设置语言的对象
	 */
	SetLangView setAlert;
	private Context context;
	Toast toast;
	private static final int REMIND_QUIT = 0;
	private static final int QUIT = 1;
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	private static final int CWJ_HEAP_SIZE = 6* 1024* 1024 ;
	/**
	 * 手机睡眠广播
	 */
	private ClockDisplayReceiver clockDisplay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static preferences are still null when no earlier onCreate in this process has set
		// them; in that case, if SDCARD_ENABLE is false, the flag is set and the whole application
		// is closed instead of building the screen.
		if (setFLanguage == null && !Global.SDCARD_ENABLE) {
			Global.SDCARD_ENABLE = true;
			ApplicationManager.getInstance().exit();
			return;
		}
		this.setContentView(R.layout.main);
		//监听屏幕亮灭
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		clockDisplay = new ClockDisplayReceiver();
		registerReceiver(clockDisplay, filter);
		context = this;
		setting = getSharedPreferences("FrmMain", Activity.MODE_PRIVATE);
		setFLanguage = getSharedPreferences("FrmMain", Activity.MODE_PRIVATE);
		settingEditor = setting.edit();
		setFLanguageEditor = setFLanguage.edit();
		/** 把对象添加到管理列表里面 */
		ApplicationManager.getInstance().addActivity(FrmMain.this);
		context = FrmMain.this;
		firstStart = setFLanguage.getBoolean("FIRST_START", true);
		// Runs once per install: each per-language int becomes a boolean "XX_OLD" flag through
		// checkAudio, and CHECK_AUDIO is then stored as false so the conversion is not repeated.
		if (setFLanguage.getBoolean("CHECK_AUDIO", true)) {
			int select_en = setFLanguage.getInt("en", 0);
			int select_jp = setFLanguage.getInt("jp", 0);
			int select_cn = setFLanguage.getInt("cn", 0);
			int select_fr = setFLanguage.getInt("fr", 0);
			int select_es = setFLanguage.getInt("es", 0);
			int select_de = setFLanguage.getInt("de", 0);
			int select_vn = setFLanguage.getInt("vn", 0);
			int select_ru = setFLanguage.getInt("ru", 0);
			int select_it = setFLanguage.getInt("it", 0);
			int select_th = setFLanguage.getInt("th", 0);
			int select_id = setFLanguage.getInt("id", 0);
			int select_mn = setFLanguage.getInt("mn", 0);
			int select_ae = setFLanguage.getInt("ae", 0);
			int select_tr = setFLanguage.getInt("tr", 0);
			int select_pt = setFLanguage.getInt("pt", 0);
			checkAudio(select_en, "EN_OLD");
			checkAudio(select_jp, "JP_OLD");
			checkAudio(select_cn, "CN_OLD");
			checkAudio(select_fr, "FR_OLD");
			checkAudio(select_es, "ES_OLD");
			checkAudio(select_de, "DE_OLD");
			checkAudio(select_vn, "VN_OLD");
			checkAudio(select_ru, "RU_OLD");
			checkAudio(select_it, "IT_OLD");
			checkAudio(select_th, "TH_OLD");
			checkAudio(select_id, "ID_OLD");
			checkAudio(select_mn, "MN_OLD");
			checkAudio(select_ae, "AE_OLD");
			checkAudio(select_tr, "TR_OLD");
			checkAudio(select_pt, "PT_OLD");
			setFLanguageEditor.putBoolean("CHECK_AUDIO", false);
			setFLanguageEditor.commit();
		}
		// init must run before the thread below, because the thread walks the list that init loads
		// through initData.
		init();
		if (getIntent().getBooleanExtra("isStartedByFrmLogo", false)) {
			showEvaluateDialog(context);
		}
		// Marks each subcategory (type "2") according to whether the database count returns -1;
		// MyAdapter's click handler later reads this flag to pick FrmSmall or FrmSmallDetail.
		new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < list.size(); i++) {
					Category bean = list.get(i);
					if (bean.getType().equals("2")) {
						int res = DbManager.getInstence(getApplicationContext())
								.caculateCountSma(bean.getId());
						if (res == -1) {
							bean.setHasSmallType(false);
						} else {
							bean.setHasSmallType(true);
						}
					}
				}
			}
		}.start();
		appVersion = new AppVersion();
		// On first start the notice check is skipped here; it runs the next time the app returns
		// from the background.
		if (!firstStart) {
			checkNewNotice();
		}
	}
	/**
	 * 将程序加入桌面快捷方式
	 */
	public void checkShortCut() {
		// The prompt appears only while FIRST_START is unset; dismissing the dialog with either
		// button stores false, so it is offered at most once.
		if (firstStart) {
			// 一次弹出框
			AlertDialog circleSharDialog = new AlertDialog.Builder(FrmMain.this)
					.setIcon(android.R.drawable.stat_sys_warning)
					.setTitle(getString(R.string.add_shortcut_title))
					.setMessage(getString(R.string.add_shortcut_msg))
					.setPositiveButton(getString(R.string.add_shortcut),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									DeskShortCut
											.createDeskShortCut(FrmMain.this
													.getApplicationContext());
								}
							})
					.setNegativeButton(
							getString(R.string.disconnect_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
			// 设置隐藏发生的动作
			circleSharDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							setFLanguageEditor.putBoolean(
									"FIRST_START", false);
							setFLanguageEditor.commit();
						}
					});
			circleSharDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		// 当程序结束时，注消注册的广播接收器
		unregisterReceiver(clockDisplay);
		// 当程序结束需要将所有的图片回收
		if (null != imageItem && imageItem.length > 0) {
			for (int i = 0; i < imageItem.length; i++) {
				imageItem[i].setAlpha(255);
			}
		}
		// The three bitmaps are the screenshot slices from the most recent doClick; each is
		// recycled only if it exists and has not been recycled already.
		if (null != upPic && !upPic.isRecycled()) {
			Log.d("BitmapRecycle", "recycle upPic");
			upPic.recycle();
		}
		if (null != downPic && !downPic.isRecycled()) {
			Log.d("BitmapRecycle", "recycle downPic");
			downPic.recycle();
		}
		if (null != rowPic && !rowPic.isRecycled()) {
			Log.d("BitmapRecycle", "recycle rowPic");
			rowPic.recycle();
		}
		super.onDestroy();
	}

	private void checkAudio(int coutry, String flag) {
		// A stored value of 0 maps to false and any other value maps to true; for example, "fr" =
		// 2 writes FR_OLD = true.
		if (coutry == 0) {
			setFLanguageEditor.putBoolean(flag, false);
		} else {
			setFLanguageEditor.putBoolean(flag, true);
		}
		setFLanguageEditor.commit();
	}

	private void init() {
		iv_naver = (ImageView) findViewById(R.id.imageView1);
		// Sends a click-statistics request only when Util.checkNetwork reports something other
		// than 0, but always opens the logo link.
		iv_naver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 增加统计
				if (Util.checkNetwork(context) != 0) {
					Util.nClickRequest(context,
							"androidapp.phrase",
							"hom.naver");
				}
				Util.clickNaverLogo(context, false);
			}
		});
		iv_nationalFlag = (ImageView) findViewById(R.id.imageView2);
		lin_national_flag = (LinearLayout) findViewById(R.id.lin_national_flag);
		lin_national_flag.setOnClickListener(this);
		// Darkens the flag while a finger is down and restores it on release; returning false lets
		// the same touch still reach the click listener set just above.
		lin_national_flag.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					iv_nationalFlag.setBackgroundColor(Color.BLACK);
					iv_nationalFlag.setAlpha(150);
					break;
				case MotionEvent.ACTION_UP:
					iv_nationalFlag.setAlpha(255);
					break;
				}
				return false;
			}

		});
		flagFor = setting.getBoolean("Seted", false);
		/** 获取屏幕的高度和宽度 */
		int height = getWindowManager().getDefaultDisplay().getHeight();
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// Stores the larger dimension as the height whatever the current orientation; a 800×480
		// landscape reading becomes height 800, width 480.
		if (height > width) {
			Global.SCREEN_HEIGHT = height;
			Global.SCREEN_WIDTH = width;
		} else {
			Global.SCREEN_HEIGHT = width;
			Global.SCREEN_WIDTH = height;
		}
		/** 获取状态栏的高度 */
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		Global.STATE_BAR = frame.top;
		// initData must run before addDynamicView, which relies on itemCount, bStrings and the
		// imageItem array that initData fills.
		initData();
		scroll = (ScrollLayout) findViewById(R.id.scrolllayout);
		iv_naver = (ImageView) findViewById(R.id.imageView1);
		lin_sign = (LinearLayout) findViewById(R.id.signlay);
		lin_conSign = (LinearLayout) findViewById(R.id.con_signlay);
		lin_bottom = (LinearLayout) findViewById(R.id.bottomlay);
		iv_Nhn = (ImageView) findViewById(R.id.imageView4);
		page1 = (LinearLayout) findViewById(R.id.page1);
		page2 = (LinearLayout) findViewById(R.id.page2);
		page3 = (LinearLayout) findViewById(R.id.page3);
		page4 = (LinearLayout) findViewById(R.id.page4);
		fr_page3 = (FrameLayout) findViewById(R.id.frameLayout2);
		lin_context = (LinearLayout) findViewById(R.id.context);
		img_row = (ImageView) findViewById(R.id.row);
		lin_page3 = (LinearLayout) findViewById(R.id.page3_list);
		img_down = (ImageView) findViewById(R.id.img_down);
		img_up = (ImageView) findViewById(R.id.img_up);
		lin_finalList = (LinearLayout) findViewById(R.id.finallist);
		tv_check = (TextView) findViewById(R.id.checkHeig);

		// The speech guide layout is inflated here but shown only by showSpeechRecGuideUpWin; its
		// close label dismisses that popup.
		speech_rec_guide = (RelativeLayout) ((LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.speech_rec_guide, null, true);
		speech_rec_guide_close_tv = (TextView) speech_rec_guide
				.findViewById(R.id.speech_rec_guide_close_tv);
		speech_rec_guide_close_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				speechRecGuidePopWin.dismiss();
			}
		});

		addDynamicView();
	}

	/**
	 * 动态的添加视图
	 */
	private void addDynamicView() {
		listview = new ListView(this);
		listview.setId(3);
		listview.setCacheColorHint(0);
		listview1 = new ListView(this);
		listview1.setId(4);
		listview1.setCacheColorHint(0);

		listview.setDivider(getResources().getDrawable(R.drawable.list_line));
		listview1.setDivider(getResources().getDrawable(R.drawable.list_line));

		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// Each grid cell gets a third of the screen width; at width 480 this gives itemWidth 160,
		// so each icon is 140 high and 100 wide.
		int itemWidth = Global.SCREEN_WIDTH / 3;
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/** 计算页数以及计算每一页中行数 */
		pageCount = (itemCount - 1) / 9 + 1;
		rowCount = (itemCount - 1) / 3 + 1;
		int isItemEnd = 0;
		int isRowEnd = 0;
		// 根据页数创建view，添加到scrollLayout里面 然后 根据标签id，给view中的控件设值
		for (int i = 0; i < pageCount; i++) {
			RelativeLayout rel_pageContext = (RelativeLayout) li.inflate(
					R.layout.main_item, null);
			int item = 0;
			for (int j = 0; j < 3; j++) {
				if (isRowEnd < pageCount * 3) {
					isRowEnd++;
					for (int k = 0; k < 3; k++) {
						if (isItemEnd < itemCount) {
							isItemEnd++;
							int flag = isItemEnd - 1;
							imageItem[flag] = (ImageView) rel_pageContext
									.findViewById(getResId(context, "item"
											+ item++));
							/** 通过findviewById 直接去调用变宽 */
							LinearLayout.LayoutParams im_lp = (LinearLayout.LayoutParams) imageItem[flag]
									.getLayoutParams();
							im_lp.height = itemWidth - 20;
							im_lp.width = itemWidth - 60;
							imageItem[flag].setLayoutParams(im_lp);
							Category category = bStrings.get(isItemEnd - 1);
							int resId = GetResource.getDrawable(context,
									category.getImg());
							imageItem[flag].setImageResource(resId);
							// The tag stores the row within the page (0–2), and the id is set to
							// the category's numeric id, which doClick later passes to initMidType
							// as the parent id.
							imageItem[flag].setTag(j);
							int parentId = Integer.parseInt(category.getId());
							imageItem[flag].setId(parentId);
							imageItem[flag].setOnClickListener(this);
						} else {
							isItemEnd++;
							int flag = isItemEnd - 1;
							imageItem[flag] = (ImageView) rel_pageContext
									.findViewById(getResId(context, "item"
											+ item++));
							/** 通过findviewById 直接去调用变宽 */
							LinearLayout.LayoutParams im_lp = (LinearLayout.LayoutParams) imageItem[flag]
									.getLayoutParams();
							im_lp.height = itemWidth - 20;
							im_lp.width = itemWidth - 60;
							imageItem[flag].setLayoutParams(im_lp);
						}
					}
				}

			}
			scroll.addView(rel_pageContext);
		}
		scroll.setPageCount(pageCount);
		// On each page change, the dot for the new page is highlighted and the one in tv_oldPage
		// is dimmed; nothing changes if the page is unchanged.
		scroll.setChangPageImpl(new ChangPageImpl() {
			@Override
			public void showCurPage(int curPage) {
				tv_curPage = (TextView) lin_sign.getChildAt(curPage);
				if (!tv_oldPage.equals(tv_curPage)) {
					tv_curPage.setBackgroundResource(R.drawable.page_cur);
					tv_oldPage.setBackgroundResource(R.drawable.page_other);
					tv_oldPage = tv_curPage;
				}
			}
		});
		for (int i = 0; i < pageCount; i++) {
			// 动态添加控件
			TextView tv_sign = new TextView(context);
			LinearLayout.LayoutParams lp_page = new LinearLayout.LayoutParams(
					13, 13);
			lp_page.setMargins(5, 0, 5, 5);
			tv_sign.setLayoutParams(lp_page);

			// defaultPage is 0, so the first dot starts highlighted and becomes the first
			// tv_oldPage.
			if (defaultPage == i) {
				tv_oldPage = tv_sign;
				tv_sign.setBackgroundResource(R.drawable.page_cur);
				tv_sign.setTag(i);
			} else {
				tv_sign.setBackgroundResource(R.drawable.page_other);
				tv_sign.setTag(i);
			}
			lin_sign.addView(tv_sign);
		}

		// 初始化底部TAB
		bottom = Bottom.getInstance(context, Global.BOTTOM_HOME, true);
		bottom.setOnStartChangeActivity(new OnStartChangeActivity() {
			@Override
			public void changeActivity() {
				FrmMain.this.overridePendingTransition(0,
						android.R.anim.fade_out);
			}
		});
		// The home tab only collapses an open subcategory list; the grid itself is left unchanged.
		bottom.setHomeClick(new Bottom.HomeClick() {

			@Override
			public void onHomeClick() {
				if (isShowMidType) {
					close();
				}
			}

		});
		lin_bottom.addView(bottom);
	}

	/**
	 * Looks up a view id by its resource name in this package; getIdentifier returns 0 when no
	 * such name exists.
	 */
	public int getResId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id",
				context.getPackageName());
	}

	/**
	 * 读取数据
	 */
	private void initData() {
		list = DbManager.getInstence(getApplicationContext())
				.queryCategory();
		int bCount = 0;
		for (int i = 0; i < list.size(); i++) {
			Category category = list.get(i);
			// Only type "1" categories become grid icons; subcategories stay in list and are
			// picked out later by initMidType.
			if (category.getType().equals("1")) {
				bStrings.add(category);
				mStrings.add(category);
				bCount++;
			}
		}
		mAdapter = new MyAdapter(context);
		itemCount = bCount;// 标签的数量
		pageCount = (itemCount - 1) / 9 + 1;// 标签显示的页数
		int page = pageCount * 9;
		// For 10 categories, pageCount is 2 and the array gets 18 slots.
		imageItem = new ImageView[page];
	}

	@Override
	protected void onPause() {
		// onResume 提前返回时接收器未注册
		if (headsetPlugReceiver != null) {
			unregisterReceiver(headsetPlugReceiver);
			headsetPlugReceiver = null;
		}
		super.onPause();
		String tempName = ActivityUtil
				.getTopActivityPackageName(FrmMain.this);
		// The app counts as backgrounded only when the top activity belongs to another package;
		// moving to another screen of this app does not set the flag.
		if (tempName.compareTo(this.getPackageName()) != 0) {
			isBackground = true;
			Util.saveEndtime(System.currentTimeMillis(),
					context);
		}
	}

	/**
	 * Set by onPause when another app comes to the front; onResume uses it to send a launch
	 * statistic and check notices, then clears it.
	 */
	private Boolean isBackground = false;

	@Override
	protected void onResume() {
		super.onResume();

		// An early return here skips everything below, including registering the headset receiver.
		boolean isFinish = Util.check(this, setFLanguage);
		if (isFinish && !Global.SDCARD_ENABLE) {
			Global.SDCARD_ENABLE = true;
			return;
		}
		NationalFlag.showNationalFlag(iv_nationalFlag, null);
		clickMid = false;
		try {
			flagFor = setting.getBoolean("Seted", false);
		} catch (Exception e) {
			e.printStackTrace();
			ApplicationManager.getInstance().exit();
		}
		// Message 3 is delayed 600 ms, after the screen has been shown; it then either opens the
		// first-run language picker or refreshes the flag.
		mHandler.sendEmptyMessageDelayed(3, 600);
		ExamSentence es = getIntent().getParcelableExtra("URL_EXAM");
		// An example sentence passed in the intent opens DetailShow directly; it is marked as
		// forwarded so this branch skips it on later runs, and a sentence with no data shows a
		// dialog and ends onResume early.
		if (null != es && !es.exam.isUrlForward()) {
			if (es.exam.isHavaData() && null != es.exam.getId()) {
				setFLanguageEditor.putInt("FLanguage",
						NationalFlag.getFag(es.exam.getType()));
				setFLanguageEditor.commit();
				// 如果有数据 就跳转到详细
				Intent intent = new Intent(this, DetailShow.class);
				intent.putExtra("SEARCH_PAGE", true);
				intent.putExtra("SHOW_FLAN",
						NationalFlag.getFag(es.exam.getType()));
				ArrayList<ExamSentence> infos = new ArrayList<ExamSentence>();
				infos.add(es);
				// DetailShow receives its sentences through the static Global.mDatas rather than
				// the intent, as a list of one item at index 0.
				Global.mDatas = infos;

				intent.putExtra("SHOW_INDEX", 0);
				// Only the value "m" selects the male voice; every other value, including null,
				// sets SHOW_WOMEN to true.
				if ("m".equals(es.exam.isSex())) {
					intent.putExtra("SHOW_WOMEN", false);
				} else {
					intent.putExtra("SHOW_WOMEN", true);
				}
				es.exam.setUrlForward(true);
				startActivity(intent);
			} else {
				DialogUtil.showDialogNoSentence(context);
				return;
			}
		}

		// 增加统计
		if (isBackground) {
			if (Util.checkNetwork(context) != 0) {
				Util.sendLcsWithDn(System.currentTimeMillis(), context);
				Util.nClickRequest(context,
						"androidapp.phrase",
						"exe.cnt");
			}
			isBackground = false;
			// 程序从后台到前台时也进行判定
			checkNewNotice();
		}
		registerHeadsetPlugReceiver();

	}

	@Override
	public void onBackPressed() {
		// Back is ignored while an animation runs, closes an open subcategory list, or otherwise
		// follows the first-run and two-press exit rules below.
		if (!isShowing) {
			if (isShowMidType) {
				close();
			} else {
				// Before any language has been chosen, Back stores English as the foreign language
				// and marks setup complete instead of leaving.
				if (flagFor == false) {
					// 一次性设置完成
					setFLanguageEditor.putInt("FLanguage", Global.EN_FOREIGN);
					settingEditor.putBoolean("Seted", true);
					setFLanguageEditor.commit();
					settingEditor.commit();
					return;
				} else if (REMIND_QUIT == quitState) {
					// 显示 再按一次退出程序
					showToast();
					return;
				} else if (QUIT == quitState) {
					ApplicationManager.getInstance().exit();
				}
				// Reached only from the QUIT state, after ApplicationManager.exit has been called.
				super.onBackPressed();// 如果走到这里 就默认退出系统
			}
		}
	}

	private void showToast() {
		toast = Toast.makeText(context, getResources().getString(R.string.exit_remind), Toast.LENGTH_LONG);
		// The toast is shown only on the first press; message 4 returns quitState to REMIND_QUIT
		// after 3000 ms, so the second press must come within that window.
		if (QUIT != quitState) {
			toast.show();
		}
		quitState = QUIT;
		mHandler.sendEmptyMessageDelayed(4, 3000);
	}

	/**
	 * 获取二级标签，但是如果有用户自定义标签的话，则不能放入到这个mStrings，因为这个用户自定义要单独的显示
	 * 
	 * @param type
	 */
	private void initMidType(int type) {
		// Rebuilds the list from scratch: with parent id 5, every category of type "2" whose
		// parentId is "5" is kept, in database order.
		mStrings = null;
		mStrings = new ArrayList<Category>();
		for (int i = 0; i < list.size(); i++) {
			Category category = list.get(i);
			if (category.getType().equals("2")
					&& category.getParentId().equals(type + "")) {
				mStrings.add(category);
			}
		}
		mAdapter.notifyDataSetChanged();
		// The same adapter backs both lists: listview is used during the slide and listview1 once
		// the list is fully open.
		listview.setAdapter(mAdapter);
		listview1.setAdapter(mAdapter);

	}

	@Override
	public void onClick(View v) {
		// Any click other than on the flag area comes from a grid icon, since those are the only
		// other views that use this activity as their listener.
		if (v == lin_national_flag) {
			setAlert = new SetLangView(context, false);
			setAlert.setSelectChange(this);
			FrameLayout frame = (FrameLayout) findViewById(R.id.frm_main);
			setAlert.showUpWin(context, frame);
		} else {
			doClick(v);
		}
	}

	private void doClick(View v) {
		// Opening runs in a fixed order: load subcategories, dim the other icons, capture and
		// slice the screen, then start three slide animations whose end handler swaps in the final
		// list.
		isShowing = true;
		int[] arr = new int[2];
		int statusBarHeight = 0;
		int mType = v.getId();
		initMidType(mType);
		LayoutInflater systemService = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/** 设置明度 */
		for (int i = 0; i < imageItem.length; i++) {
			// Every icon except the tapped one is dimmed to alpha 17, including empty cells;
			// message QUIT restores them through setItemClickAble.
			if (!imageItem[i].equals(v)) {
				imageItem[i].setAlpha(17);
			}
		}
		/** 选中按钮坐上角 X坐标 Y坐标 */
		v.getLocationOnScreen(arr);
		int vLocat = arr[1];
		v.setPressed(false);

		/** 获得状态栏的高度 */
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusBarHeight = frame.top;
		/** 设置2、3级标签区域大小 */
		int height = Global.SCREEN_HEIGHT - v.getHeight() - statusBarHeight
				- StringUtil.dip2px(context, 60);
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, height);
		FrameLayout.LayoutParams listviewLp = new FrameLayout.LayoutParams(
				Global.SCREEN_WIDTH - StringUtil.dip2px(context, 7),
				height);
		/** 设置listview右边带菜单的东西显示 */
		listParams.setMargins(0, 0, StringUtil.dip2px(context, 7), 0);
		listview1.setLayoutParams(listParams);
		iv_Nhn.getLocationOnScreen(arr);
		int bottom = Global.SCREEN_HEIGHT;

		// The decor view's drawing cache is a bitmap of the whole window; it is sliced into three
		// pieces and then released.
		View view = getWindow().getDecorView();
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();

		// upPic covers the area from under the status bar to the bottom of the tapped icon, rowPic
		// covers the tapped icon's band, and downPic covers everything below it.
		upPic = takeScreenShotRect(FrmMain.this, statusBarHeight, 0, vLocat
				+ v.getHeight(), b1, true);
		rowPic = takeScreenShotRect(FrmMain.this, statusBarHeight, vLocat,
				vLocat + v.getHeight(), b1, false);
		downPic = takeScreenShotRect(FrmMain.this, statusBarHeight, vLocat
				+ v.getHeight(), bottom, b1, false);
		view.destroyDrawingCache();
		img_up.setVisibility(View.VISIBLE);
		img_down.setVisibility(View.VISIBLE);
		img_up.setImageBitmap(upPic);
		img_row.setImageBitmap(rowPic);
		img_down.setImageBitmap(downPic);

		// With a 25 px status bar, an icon 140 px high whose top is at y 300 gives upHeight 415
		// and moveUpHeigh -275, so the list slides from 415 to 140, just under the tapped row once
		// that row has moved to the top.
		upHeight = v.getHeight() + vLocat - statusBarHeight;
		tv_check.setHeight(upHeight);
		fr_page3.removeView(listview);
		fr_page3.addView(listview);
		listview.setLayoutParams(listviewLp);
		
		page3.setVisibility(View.VISIBLE);
		moveUpHeigh = -vLocat + statusBarHeight;
		anim_up = new TranslateAnimation(0.0f, 0.0f, 0.0f, moveUpHeigh);
		anim_up.setDuration(animTime);// 动画时间
		anim_up.setFillAfter(true);
		anim_up2 = new TranslateAnimation(0.0f, 0.0f, upHeight, upHeight
				+ moveUpHeigh);
		anim_up2.setDuration(animTime);// 动画时间
		anim_up2.setFillAfter(true);

		// On an 800 px display the lower part moves down by 800 - 300 - 140 = 360 px, which pushes
		// it off the screen.
		moveDownHeigh = getWindowManager().getDefaultDisplay().getHeight()
				- vLocat - v.getHeight();
		anim_down = new TranslateAnimation(0.0f, 0.0f, 0.0f, moveDownHeigh);
		anim_down.setDuration(animTime);// 动画时间
		anim_down.setFillAfter(true);
		page3.setVisibility(View.VISIBLE);
		page4.setVisibility(View.VISIBLE);

		listview.startAnimation(anim_up2);
		img_up.startAnimation(anim_up);
		page4.startAnimation(anim_down);
		isShowMidType = true;
		anim_up.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {

			}
			// 多个动画都同时进行
			public void onAnimationEnd(Animation animation) {
				lin_finalList.removeAllViews();
				lin_finalList.addView(listview1);
				page2.setVisibility(View.VISIBLE);
				page3.setVisibility(View.GONE);
				page4.setVisibility(View.GONE);
				mHandler.sendEmptyMessageDelayed(0, 30);
			}
		});
		page1.setVisibility(View.GONE);
	}

	private void closeToast() {
		try {
			// This reaches the Toast's private "mTN" object by reflection to hide it early. If any
			// step throws, the exception is swallowed; the reminder is re-armed either way.
			Field field = toast.getClass().getDeclaredField("mTN");
			field.setAccessible(true);
			Object obj = field.get(toast);
			Method method = obj.getClass().getDeclaredMethod("hide", (Class[]) null);
			method.invoke(obj, (Object[]) null);
		} catch (Exception e) {
		}
		// Whether or not the reflective hide works, the next Back press starts a new two-press
		// cycle.
		quitState = REMIND_QUIT;
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 arrives after the opening animation: it clears isShowing and lets the
			// tapped row close the list again.
			case REMIND_QUIT:
				fr_page3.removeView(listview);
				isShowing = false;
				img_row.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int what = event.getAction();
						switch (what) {
						case MotionEvent.ACTION_DOWN:
							downX = event.getX();
							downY = event.getY();
							break;
						// A touch closes the list only when the finger moves less than 50 px
						// between down and up, because 2500 is 50 squared.
						case MotionEvent.ACTION_UP:
							if (((event.getX() - downX)
									* (event.getX() - downX) + (event.getY() - downY)
									* (event.getY() - downY)) < 2500.0f)
								close();
							break;
						}
						return true;
					}
				});
				img_row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						img_row.setClickable(false);
						close();
					}
				});
				img_row.setClickable(true);
				break;
			// Message QUIT arrives after the closing animation and puts the grid back: panels
			// hidden, icons opaque and clickable, page1 visible.
			case QUIT:
				/** 点击数字的重新加载 */
				page2.setVisibility(View.GONE);
				fr_page3.removeView(listview);
				img_up.setVisibility(View.GONE);
				img_down.setVisibility(View.GONE);
				page3.setVisibility(View.GONE);
				page4.setVisibility(View.GONE);
				setItemClickAble(true);
				isShowing = false;
				page1.setVisibility(View.VISIBLE);
				break;
			case 3:
				// Runs at most once per activity instance: before a language is chosen it opens
				// the picker in first-run mode and then offers the shortcut; once a language is
				// set it only re-enables the logo and refreshes the flag.
				if (!isShowSetLang) {
					if (!flagFor) {
						setAlert = new SetLangView(context,true);
						setAlert.setSelectChange(FrmMain.this);
						FrameLayout frame = (FrameLayout) findViewById(R.id.frm_main);
						setAlert.showUpWin(context,frame);
						isShowSetLang = true;
						// 将程序添加到桌面快捷方式
						checkShortCut();
					} else {
						iv_naver.setClickable(true);
						NationalFlag.showNationalFlag(iv_nationalFlag, null);
					}

				}
				System.gc();
				break;
			// Sent by showToast three seconds after the first Back press.
			case 4:
				closeToast();
				break;
			}
		}
	};

	private int animTime = 400;

	private void close() {
		// Plays the opening animations in reverse from the offsets saved by doClick, so close
		// works only after doClick has set them.
		isShowing = true;
		anim_up1 = new TranslateAnimation(0.0f, 0.0f, moveUpHeigh, 0.0f);
		anim_up1.setDuration(animTime);// 动画时间
		anim_up1.setFillAfter(true);
		/** 下面的东西 刷下bottom底部 */
		anim_down1 = new TranslateAnimation(0.0f, 0.0f, moveDownHeigh, 0.0f);
		anim_down1.setDuration(animTime);// 动画时间
		anim_down1.setFillAfter(true);
		/** 刷一个list的 高度 h */
		anim_up2 = new TranslateAnimation(0.0f, 0.0f, upHeight + moveUpHeigh,
				upHeight);
		anim_up2.setDuration(animTime);// 动画时间
		anim_up2.setFillAfter(true);

		listview.startAnimation(anim_up2);
		img_up.startAnimation(anim_up1);
		page2.setVisibility(View.INVISIBLE);
		page3.setVisibility(View.VISIBLE);
		page4.setVisibility(View.VISIBLE);
		page4.startAnimation(anim_down1);
		// The lower slice is the last animation started, so its end handler removes the sliding
		// list, clears isShowMidType and sends message QUIT.
		anim_down1.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation arg0) {
				fr_page3.removeView(listview);
				mHandler.sendEmptyMessageDelayed(QUIT, 30);
				isShowMidType = false;
				System.gc();
			}
			public void onAnimationRepeat(Animation arg0) {
			}
			public void onAnimationStart(Animation arg0) {
			}
		});
	}

	/** 截取屏幕指定区域 */
	private Bitmap takeScreenShotRect(Activity activity, int statusBarHeight, int top, int endHeight, Bitmap b1, boolean flag) {
		// With flag set, the y coordinate is shifted down by the status bar height, which matches
		// the upPic call: top 0 and endHeight vLocat + icon height give a slice starting at the
		// status bar with height upHeight.
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		Bitmap b = null;
		try {
			if (flag) {
				b = Bitmap.createBitmap(b1, 0, statusBarHeight + top, width,
						endHeight - top - statusBarHeight);
			} else {
				b = Bitmap.createBitmap(b1, 0, top, width, endHeight - top);
			}
		} catch (Exception e) {
			// If the requested area falls outside the source bitmap, a blank bitmap of width ×
			// endHeight is returned instead of a slice.
			b = Bitmap.createBitmap(width, endHeight, Bitmap.Config.ARGB_8888);
		}
		return b;
	}

	/**
	 * 提示用户评价
	 * 
	 * @param con
	 */
	private void showEvaluateDialog(Context con) {

		int count = setting.getInt("count", 0);

		Long evaluteTime = setting.getLong("evaluateTime", 0L);

		Long passedTime = System.currentTimeMillis() - evaluteTime;

		// The rating dialog appears when the stored launch count equals Global.COUNT_RUN, or when
		// an evaluation time has been stored and more than Global.EVALUATE_LIMIT_TIME has passed
		// since then; a stored time of 0 leaves only the count test.
		if (count == Global.COUNT_RUN
				|| (evaluteTime != 0L && passedTime > Global.EVALUATE_LIMIT_TIME)) {
			DialogUtil.showDialogEvaluate(context);
		}
	}

	/**
	 * 显示语音识别引导的弹出窗口，关闭后检查快捷方式
	 */
	private void showSpeechRecGuideUpWin() {
		Rect recframe = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(recframe);
		int statusBarHeight = recframe.top;
		// Top padding equal to the status bar keeps the full-screen guide's content below the bar.
		speech_rec_guide.setPadding(0, statusBarHeight, 0, 0);
		speechRecGuidePopWin = new PopupWindow(speech_rec_guide,
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, true);
		// A background drawable is set so that the focusable popup can be dismissed by touch
		// outside it and by Back; dismissing it leads on to the shortcut prompt.
		speechRecGuidePopWin.setBackgroundDrawable(new BitmapDrawable());
		FrameLayout frame = (FrameLayout) findViewById(R.id.frm_main);
		speechRecGuidePopWin.showAtLocation(frame, Gravity.CENTER, 0, 0);
		speechRecGuidePopWin.update();
		speechRecGuidePopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				checkShortCut();
			}
		});
	}

	private void checkNewNotice() {
		NaverNoticeManager manager = NaverNoticeManager.getInstance();
		// The notice request is made first and the update popup is shown right after it.
		manager.requestNaverNotice(context);
		manager.showUpdateNoticePopup(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true drops every touch, so nothing on screen responds while a slide animation
		// runs.
		if (isShowing) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 恢复所有item图片的透明度并设置是否可点击
	 */

	public void setItemClickAble(boolean isClick) {
		// Loops over every slot, so every slot must already hold a view; addDynamicView fills each
		// one, even the empty cells.
		for (int i = 0; i < imageItem.length; i++) {
			imageItem[i].setAlpha(255);
			imageItem[i].setClickable(isClick);
		}
	}

	@Override
	public void onchange() {
		// Called by SetLangView after a language is chosen: it re-enables the bottom bar and logo,
		// records that a language is set, and shows the new flag.
		bottom.setHomeAlp(255);
		bottom.setClickAble(true);
		iv_naver.setClickable(true);
		setAlert = null;
		flagFor = true;
		NationalFlag.showNationalFlag(iv_nationalFlag, null);
	}

	public void realseResource() {
	}

	/**
	 * 注册耳机插入和拔出的广播，从而拿到当前手机的耳机插入状态
	 */
	private void registerHeadsetPlugReceiver() {
		// A new receiver is created on every onResume; onPause unregisters it and sets the field
		// to null, so at most one is registered at a time.
		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("android.intent.action.HEADSET_PLUG");
		registerReceiver(headsetPlugReceiver, localIntentFilter);
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Counts whatever list mStrings currently refers to; initMidType calls
			// notifyDataSetChanged after replacing it.
			return mStrings.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHodler holder = null;
			// Row views are inflated once and reused; the holder kept in the tag saves repeated
			// findViewById lookups.
			if (convertView == null) {
				convertView = ((LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.simple_list, null);
				holder = new ViewHodler();
				holder.info = (TextView) convertView.findViewById(R.id.text);
				holder.count = (TextView) convertView.findViewById(R.id.mid_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHodler) convertView.getTag();
			}

			Category category = mStrings.get(position);
			// 给每一个item赋值
			convertView.setId(Integer.parseInt(category.getId()));
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Ignored while an animation runs, and after the first accepted tap clickMid
					// blocks further launches until onResume resets it.
					if (!isShowing) {
						if (!clickMid) {
							Category clickedCategory = mStrings.get(position);
							clickMid = true;
							boolean hasSmall = clickedCategory.isHasSmallType();
							Intent intent = new Intent();
							intent.putExtra("mType", v.getId());
							intent.putExtra("hasSmall", hasSmall);
							intent.putExtra("name", clickedCategory.getKo());
							if (hasSmall) {
								intent.setClass(context, FrmSmall.class);
							} else {
								intent.setClass(context, FrmSmallDetail.class);
							}
							startActivity(intent);
							System.gc();
						}
					}
				}

			});
			// The cast requires the root of simple_list to be a SimpleList.
			SimpleList sim = (SimpleList) convertView;
			// The count badge turns white on the "on" background while the row is pressed, and
			// uses the m_count color on the "off" background otherwise.
			sim.setPreDrawable(new PreDrawableImp() {
				@Override
				public void prepare(SimpleList view) {
					TextView tv_num = (TextView) ((LinearLayout) view.findViewById(R.id.num)).getChildAt(0);
					if (view.isPressed()) {
						tv_num.setTextColor(Color.WHITE);
						tv_num.setBackgroundResource(R.drawable.m_count_on);
					} else {
						tv_num.setTextColor(getResources().getColor(R.color.m_count));
						tv_num.setBackgroundResource(R.drawable.m_count_off);
					}
				}
			});
			String name = category.getKo();
			holder.info.setTypeface(NationalFlag.getFontBold(context));
			holder.info.setText(name);
			// 显示小标签个数
			String midCount = "";
			// The subcategory count text comes from DbManager.getMidCount, starting from an empty
			// string.
			midCount = DbManager.getMidCount(midCount, category);
			holder.count.setText(midCount);
			return convertView;
		}
	}

	/**
	 * Holds the views of one list row so that getView can reuse them without looking them up
	 * again.
	 */
	public final class ViewHodler {
		public TextView info;
		public TextView count;
		public RadioButton rb_btn;
		public ImageView iv_flag;
	}
	
	/**
	 * Sets Global.isLock whenever the screen turns off; it never clears the flag.
	 */
	public class ClockDisplayReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Global.isLock = true;
		}
	}
}
