/*
 * Shows one category's example sentences, its dialogue lines and its subcategories, reading all
 * three from DbManager for the category id passed in the intent. Each sentence or dialogue row
 * holds a hidden DetailLinearLayout; tapping a row opens it and closes whichever row was open in
 * either list, and the detail button opens DetailShow, whose returned index reopens a row here.
 * Play-all and repeat-all walk the rows: autoPlay opens a row by simulating a tap, the row's
 * OnShowToEnd posts a delayed message to mHandler that presses its play button, and the row's
 * FinishPlay calls autoPlay for the next index. Going on from the last sentence moves to the first
 * dialogue, and repeat mode wraps back to the start. onResume reloads favourite state after
 * DetailShow returns and rebuilds every list when the language setting has changed.
 */
package com.nhn.android.phrasebookplus;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.nhn.android.ApplicationManager;
import com.nhn.android.Global;
import com.nhn.android.db.obj.Category;
import com.nhn.android.db.obj.ExamSentence;
import com.nhn.android.dbManager.DbManager;
import com.nhn.android.view.Bottom;
import com.nhn.android.view.DetailLinearLayout;
import com.nhn.android.view.OnSelectChange;
import com.nhn.android.view.OnStartChangeActivity;
import com.nhn.android.view.SetLangView;
import com.nhn.util.ActivityUtil;
import com.nhn.util.HeadsetPlugReceiver;
import com.nhn.util.NationalFlag;
import com.nhn.util.NotificationManagerUtil;
import com.nhn.util.StringUtil;
import com.nhn.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 소분류
 */
public class FrmSmall extends Activity implements OnClickListener, OnSelectChange {

	/**
	 * Message code counted by handlerSen and handlerDlg, and the value of showIndexState when
	 * DetailShow was opened from the sentence list.
	 */
	private static final int SENTENCE_SHOW = 1;
	/**
	 * Marks the dialogue list in showIndexState; it is also set as the view id of every detail
	 * layout in both lists.
	 */
	private static final int DIALOG_SHOW = 2;
	/**
	 * Request code for DetailShow; onActivityResult reads the index it returns in the "SHOW"
	 * extra.
	 */
	public static final int SHOWINDEXREQUEST = 3;

	/**
	 * Index of the row whose detail button last opened DetailShow; a returned index equal to it
	 * leaves the open rows as they are.
	 */
	int cur;
	/**
	 * Category id from the intent. It drives all three database queries, and the values 32, 30 and
	 * 29 add an extra leading row.
	 */
	int mType;
	private LinearLayout lin_bottom;
	private TextView tv_usually;
	private TextView tv_sentence;
	// 类别
	private TextView tv_title;
	// 顯示全部
	private ImageView iv_expanUsed;
	private ImageView iv_expanDlg;

	private ImageView iv_nationalFlag;
	private LinearLayout lin_set_lang;

	/**
	 * Detail layouts that run parallel to eList and dDetail to dList, one per row. Each is rebuilt
	 * with its list in initData.
	 */
	DetailLinearLayout[] detail;
	DetailLinearLayout[] dDetail;
	private LinearLayout lin_sentence;
	private LinearLayout evli_dialogue;
	private LinearLayout li_small;

	// 上次展开item
	DetailLinearLayout oldDetail;
	/**
	 * Last opened dialogue row. Opening a row in either list closes the open row of the other
	 * list, so at most one row is open at a time.
	 */
	DetailLinearLayout oldDlgDetail;

	private TextView tv_tag;
	private ViewAnimator lin_tag1;
	// 更多
	private TextView tv_more;
	Button btn_more;
	private LinearLayout ll_more;
	// 选换语言
	SetLangView setAlert;
	private ScrollView sv_sroll;
	private ScrollView sv_srollSmall;
	private LinearLayout lin_check;

	/**
	 * Scratch buffer for getLocationInWindow and getLocationOnScreen calls; each call overwrites
	 * both entries.
	 */
	int[] arr;

	private ArrayList<ExamSentence> eList;
	private ArrayList<ExamSentence> dList;
	private List<Category> list;

	private boolean isFirstCheck = true;
	/**
	 * Foreign-language setting in force when the lists were built; onResume compares it with the
	 * stored one to decide on a rebuild.
	 */
	private int iBeforeForLang;
	private NotificationManager manager;
	private ArrayList<Category> sType = new ArrayList<Category>();
	private Context context;
	/**
	 * Number of SENTENCE_SHOW messages received since expand or collapse all was pressed for
	 * sentences; totleDlg plays the same role for dialogues.
	 */
	private int totleUsed = 0;
	private int totleDlg = 0;
	/**
	 * Height of the visible list area, measured on the first row opened and then reused by every
	 * later checkItemHeight call.
	 */
	private int scrollViewHeight = 0;
	boolean isNeedRefresh = false;
	/**
	 * Running position across both lists. Sentences are built first, so with 3 sentences and 2
	 * dialogues the positions are 1 to 3 and then 4 to 5. onchange resets it to 0.
	 */
	private int iDetailIndex = 0;
	/**
	 * Re-enables the sentence expand-all button once every sentence detail has reported back,
	 * which prevents a second press while rows are still animating.
	 */
	private Handler handlerSen = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SENTENCE_SHOW:
				// Counts only while the expand-all button was the last control pressed; a row tap
				// sets iv_clickUsed to null. With 5 sentences, the fifth message re-enables the
				// button and resets the counter to 0.
				if (iv_clickUsed == iv_expanUsed) {
					int count = detail.length;
					totleUsed = totleUsed + 1;
					if (totleUsed == count) {
						iv_expanUsed.setClickable(true);
						totleUsed = 0;
					}
				}
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Same counting as handlerSen, but for dialogue rows and the dialogue expand-all button.
	 */
	private Handler handlerDlg = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SENTENCE_SHOW:
				if (iv_clickDlg == iv_expanDlg) {
					int count = dDetail.length;
					totleDlg = totleDlg + 1;
					if (totleDlg == count) {
						iv_expanDlg.setClickable(true);
						totleDlg = 0;
					}
				}
				break;
			default:
				break;
			}

		};
	};
	/**
	 * Set to the matching expand-all button when it is pressed and cleared by a row tap; the
	 * handlers compare against it to decide whether to count.
	 */
	private ImageView iv_clickUsed;
	private ImageView iv_clickDlg;
	/**
	 * 단일/리플레이 플레이어 연결 여부 설정
	 */
	private boolean isAutoPlayMode = false;
	/**
	 * Starting either mode first stops the other, so at most one of the two flags is true.
	 */
	private boolean isAutoRepeatMode = false;

	private ImageView btn_repeat_all_iv;

	private ImageView btn_play_all_iv;

	/**
	 * Routes the play-all and repeat-all buttons; each press toggles its mode on or off.
	 */
	private View.OnClickListener autoPlayListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_play_all_iv:
				playAll();
				break;
			case R.id.btn_repeat_all_iv:
				playRepeatAll();
				break;
			default:
				break;
			}
		}
	};

	private AudioManager mAudioManager;
	/**
	 * On focus loss, records which mode was running and stops it. On a gain while neither mode
	 * runs, it restarts the mode recorded at the most recent loss.
	 */
	private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				if(!isAutoPlayMode && !isAutoRepeatMode){
					if( mLastestPlayMode == AUTO_PLAY_MODE){
						playAll();
					}
					if( mLastestPlayMode == AUTO_PLAY_REPEAT_MODE){
						playRepeatAll();
					}
				}
				break;
			// A permanent loss and a transient loss are handled the same way.
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if (isAutoPlayMode) {
					mLastestPlayMode = AUTO_PLAY_MODE;
					stopPlayAll();
				}
				if (isAutoRepeatMode) {
					stopRepeatAll();
					mLastestPlayMode = AUTO_PLAY_REPEAT_MODE;
				}
				break;
			}
		}
	};

	/**
	 * Values for mLastestPlayMode. Its default of 0 matches neither, so a focus gain before any
	 * loss starts nothing.
	 */
	private static final int AUTO_PLAY_MODE = 14;
	private static final int AUTO_PLAY_REPEAT_MODE = 15;
	private int mLastestPlayMode;
	/**
	 * Row index from the last message mHandler handled; stopPlayAll and stopRepeatAll use it with
	 * currentPlayerType to stop that row.
	 */
	private int currentPlayerIndex;
	/** -1 until the first play message, so a stop before it stops no row. */
	private int currentPlayerType = -1;
	/**
	 * msg.what selects the list (0 for sentences, 1 for dialogues) and msg.obj carries the row
	 * index. Both are stored first so a later stop can reach the row that is about to play. A row
	 * whose play button is disabled is skipped and the walk moves on to the next row.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			currentPlayerIndex = (Integer) msg.obj;
			currentPlayerType = msg.what;

			switch (msg.what) {
			case 0:
				if (detail[currentPlayerIndex].btn_play.isEnabled()) {
					detail[currentPlayerIndex].btn_play.performClick();
					detail[currentPlayerIndex].setSoundEffectsEnabled(false);
				} else {
					// Moving past the last sentence is handled inside autoPlay, which goes on to
					// the first dialogue.
					autoPlay(currentPlayerIndex + 1, 0);
				}
				break;

			case 1:
				if (dDetail[currentPlayerIndex].btn_play.isEnabled()) {
					dDetail[currentPlayerIndex].btn_play.performClick();
					dDetail[currentPlayerIndex].setSoundEffectsEnabled(false);
				} else {
					// A disabled last dialogue ends play-all mode, while repeat mode starts over
					// from the first sentence.
					if (currentPlayerIndex >= dDetail.length - 1) {
						if (isAutoPlayMode) {
							stopPlayAll();
						}
						if (isAutoRepeatMode) {
							autoPlay(0, 0);
						}
					} else {
						autoPlay(currentPlayerIndex + 1, 1);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Every result marks favourites for reloading in onResume. Only DetailShow's result also
	 * reopens a row, at the returned index, which defaults to 0 when the extra is absent.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		isNeedRefresh = true;
		switch (requestCode) {
		case SHOWINDEXREQUEST:
			if (data != null) {
				showIndex = data.getIntExtra("SHOW", 0);
				checkShowSelectSentence();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the returned row without animation in the list chosen by showIndexState, closing the
	 * previously opened row and moving the highlight. Nothing changes when the index equals cur.
	 */
	private void checkShowSelectSentence() {
		if (showIndexState == SENTENCE_SHOW) {
			if (cur == showIndex) {

			} else {
				if (oldDetail != null) {
					oldDetail.setVisibility(View.GONE);
					oldDetail.heigh = 0;
					oldDetail.closeNoAnim();
					oldDetail.setOpen(false);
					// A sentence detail sits directly inside the row that holds item_title,
					// whereas a dialogue detail sits one level deeper, so the dialogue branch
					// climbs two parents.
					LinearLayout lin_context = (LinearLayout) oldDetail.getParent();
					View view = lin_context.findViewById(R.id.item_title);
					view.setBackgroundColor(context.getResources().getColor(R.color.list_title));
				}
				detail[showIndex].setVisibility(View.VISIBLE);
				detail[showIndex].showNoAnim();
				LinearLayout lin_context = (LinearLayout) detail[showIndex].getParent();
				View view = lin_context.findViewById(R.id.item_title);
				view.setBackgroundColor(context.getResources().getColor(R.color.show_detailitem));
				showView = view;
				// A sureHeight of 0 means the open height has not been measured yet, so
				// showCaculate measures it; otherwise the stored value is reused.
				if (detail[showIndex].sureHeight == 0) {
					detail[showIndex].showCaculate(detail[showIndex]);
				} else {
					detail[showIndex].heigh = detail[showIndex].sureHeight;
				}
				int btnHeight;
				int tv_forHeght;
				int[] arr = new int[2];
				detail[showIndex].btn_play.getLocationInWindow(arr);
				btnHeight = arr[1];
				detail[showIndex].tv_forLan.getLocationInWindow(arr);
				tv_forHeght = arr[1];

				// Both values are window Y positions. If srollEndHeight is 900 and the play button
				// sits at 1000, the list scrolls down 100. If getEndHeigh is 300 and tv_forLan is
				// at 500, the amount is 500 − 600 = −100, a scroll up of 100.
				if (btnHeight > detail[showIndex].srollEndHeight) {
					sv_sroll.smoothScrollBy(0, btnHeight - detail[showIndex].srollEndHeight);
				} else if (tv_forHeght < detail[showIndex].srollEndHeight - detail[showIndex].getEndHeigh()) {
					sv_sroll.smoothScrollBy(0, tv_forHeght - (detail[showIndex].srollEndHeight - detail[showIndex].getEndHeigh()));
				}

				detail[showIndex].setOpen(true);
				oldDetail = detail[showIndex];

			}
		} else {
			if (cur == showIndex) {

			} else {
				if (oldDlgDetail != null) {
					oldDlgDetail.setVisibility(View.GONE);
					oldDlgDetail.heigh = 0;
					oldDlgDetail.closeNoAnim();
					oldDlgDetail.setOpen(false);
					LinearLayout lin_context = (LinearLayout) oldDlgDetail.getParent().getParent();
					View view = lin_context.findViewById(R.id.linearLayout1);
					view.setBackgroundColor(context.getResources().getColor(R.color.list_title));
				}
				dDetail[showIndex].setVisibility(View.VISIBLE);
				dDetail[showIndex].showNoAnim();
				LinearLayout lin_context = (LinearLayout) dDetail[showIndex].getParent().getParent();
				View view = lin_context.findViewById(R.id.linearLayout1);
				view.setBackgroundColor(context.getResources().getColor(R.color.show_detailitem));
				showView = view;

				if (dDetail[showIndex].sureHeight == 0) {
					dDetail[showIndex].showCaculate(dDetail[showIndex]);
				} else {
					dDetail[showIndex].heigh = dDetail[showIndex].sureHeight;
				}
				int btnHeight;
				int tv_forHeght;
				int[] arr = new int[2];
				dDetail[showIndex].btn_play.getLocationInWindow(arr);
				btnHeight = arr[1];
				dDetail[showIndex].tv_forLan.getLocationInWindow(arr);
				tv_forHeght = arr[1];

				if (btnHeight > dDetail[showIndex].srollEndHeight) {
					sv_sroll.smoothScrollBy(0, btnHeight - dDetail[showIndex].srollEndHeight);
				} else if (tv_forHeght < dDetail[showIndex].srollEndHeight - dDetail[showIndex].getEndHeigh()) {
					sv_sroll.smoothScrollBy(0, tv_forHeght - (dDetail[showIndex].srollEndHeight - dDetail[showIndex].getEndHeigh()));
				}

				dDetail[showIndex].setOpen(true);
				oldDlgDetail = dDetail[showIndex];

			}
		}
	}

	int showIndex;

	/**
	 * When Util.check returns true the layout is never built. Otherwise context is assigned before
	 * findXmlView because the fonts are loaded with it, and the views are found before initData
	 * fills them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Keeps the screen on while this screen is visible, including during long auto-play runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		boolean isFinish = Util.check(this, FrmMain.setFLanguage);
		if (!isFinish) {
			setContentView(R.layout.samll);
			manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			ApplicationManager.getInstance().addActivity(this);
			context = this;
			findXmlView();
			iBeforeForLang = FrmMain.setFLanguage.getInt("FLanguage", -1);
			initData();
		}
	}

	/**
	 * v is the sentence title, and its parent holds the detail as child 1. An open detail is
	 * closed; a closed one gets its target scroll position, closes the open rows of both lists,
	 * and opens animated, scrolling the list as it grows.
	 */
	private void showEvent(View v) {
		LinearLayout lin_context = (LinearLayout) v.getParent();
		DetailLinearLayout detail = (DetailLinearLayout) lin_context.getChildAt(1);
		if (detail.isOpen()) {
			detail.close();
			detail.setOpen(false);
		} else {
			checkItemHeight(v, detail);

			if (!detail.equals(oldDetail)) {
				if (oldDetail != null) {
					oldDetail.close();
					oldDetail.setOpen(false);
				}
				oldDetail = detail;
			}
			if (oldDlgDetail != null) {
				oldDlgDetail.close();
				oldDlgDetail.setOpen(false);
			}
			detail.setVisibility(View.VISIBLE);
			detail.show(DetailLinearLayout.DETAIL_INFO);
			detail.setOnSrollAuto(new DetailLinearLayout.OnSrollAuto() {

				@Override
				public void scrollAuto(int scrollHeigh) {
					if (sv_sroll != null) {
						sv_sroll.smoothScrollBy(0, scrollHeigh);
					}
				}
			});
			detail.setOpen(true);
			v.getLocationInWindow(arr);
		}
	}

	/**
	 * Computes the window Y where the opened item should end so that it sits centred between the
	 * bottom of tv_tag and the top of the bottom bar. For example, tv_tag ending at 200 and the
	 * bar at 1000 gives an area of 800; a 60 title plus a 340 end height is 400, the top gap is
	 * (800 − 400) / 2 = 200, and srollEndHeight is 200 + 200 + 400 = 800.
	 */
	private void checkItemHeight(View v, DetailLinearLayout detail) {
		// View.findViewById also matches the view itself, so this works both for a sentence title
		// and for a dialogue row that contains the title.
		TextView tv_mTong = (TextView) v.findViewById(R.id.item_title);
		int tilteHeight = tv_mTong.getHeight() + (tv_mTong.getPaddingTop() + tv_mTong.getPaddingBottom());
		int showItemHeight = tilteHeight + detail.getEndHeigh();
		int topHeight = 0;
		tv_tag.getLocationOnScreen(arr);
		topHeight = tv_tag.getHeight() + arr[1];
		lin_bottom.getLocationOnScreen(arr);
		int scrollBottom = arr[1];
		if (scrollViewHeight == 0) {
			scrollViewHeight = scrollBottom - topHeight;
		}
		int lastTopHeight = (scrollViewHeight - showItemHeight) / 2;
		detail.srollEndHeight = topHeight + lastTopHeight + showItemHeight;
	}

	/**
	 * Reads the category id, the subcategory flag (default true) and the title from the intent. It
	 * then builds the optional special row, the sentence list, the dialogue list and the
	 * subcategory list in that order, which is the order iDetailIndex numbers them in.
	 */
	private void initData() {
		arr = new int[2];
		mType = getIntent().getIntExtra("mType", -1);
		hasSmall = getIntent().getBooleanExtra("hasSmall", true);
		String title_name = getIntent().getStringExtra("name");
		tv_title.setText(title_name);
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// These three category ids get an extra first row in the sentence list that opens
		// DateShow, TimeShow or Number. Each click stops all playback before leaving.
		if (mType == 32 || mType == 30 || mType == 29) {
			LinearLayout lin_content = (LinearLayout) vi.inflate(R.layout.small_list_item, null);
			LinearLayout lin_specialType = (LinearLayout) lin_content.getChildAt(0);
			ImageView iv = (ImageView) lin_content.findViewById(R.id.iv_book);
			iv.setImageResource(R.drawable.icon_vocabulary);
			TextView tv_title = (TextView) lin_specialType.findViewById(R.id.name);
			tv_title.setTypeface(NationalFlag.getFont(context));
			tv_title.setTextColor(Color.BLACK);
			tv_title.setTextSize(18);
			String title = title_name + " " + "단어장";
			switch (mType) {
			// 日期
			case 32:
				tv_title.setText(title);
				lin_specialType.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						stopPlayAll();
						stopRepeatAll();
						releasePlay();
						if (oldDetail != null) {
							oldDetail.stopPlay();
						}
						Intent intent = new Intent();
						intent.setClass(context, DateShow.class);
						intent.putExtra("title", title);
						startActivity(intent);
					}
				});
				lin_sentence.addView(lin_content);
				break;
			// 时間
			case 30:
				tv_title.setText(title);
				lin_specialType.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						stopPlayAll();
						stopRepeatAll();
						releasePlay();
						if (oldDetail != null) {
							oldDetail.stopPlay();
						}
						Intent intent = new Intent();
						intent.setClass(context, TimeShow.class);
						intent.putExtra("title", title);
						startActivity(intent);
					}
				});
				lin_sentence.addView(lin_content);
				break;
			case 29:
				tv_title.setText(title);
				lin_specialType.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						stopPlayAll();
						stopRepeatAll();
						releasePlay();
						if (oldDetail != null) {
							oldDetail.stopPlay();
						}
						Intent intent = new Intent();
						intent.setClass(context, Number.class);
						intent.putExtra("title", title);
						startActivity(intent);
					}
				});
				lin_sentence.addView(lin_content);
				break;
			default:
				break;
			}
		}

		// The second argument picks the kind of entry: 1 fills the sentence list and 2 the
		// dialogue list.
		eList = DbManager.getInstence(getApplicationContext()).queryFreq(mType, 1, hasSmall);
		initSenteceList(vi);

		dList = DbManager.getInstence(getApplicationContext()).queryFreq(mType, 2, hasSmall);
		initDialogList(vi);

		sType = (ArrayList<Category>) DbManager.getInstence(getApplicationContext()).querySmallCategory(mType);
		initSmallTypeList(vi);

	}

	/**
	 * Each subcategory row takes the category id as its view id and the category name as its tag.
	 * The click reads them back to open FrmSmallDetail with hasSmall false. Integer.parseInt
	 * throws if an id is not numeric.
	 */
	private void initSmallTypeList(LayoutInflater vi) {

		for (int i = 0; i < sType.size(); i++) {
			LinearLayout convertView = (LinearLayout) vi.inflate(R.layout.small_list_item, null);
			TextView tv_senTitle = (TextView) convertView.findViewById(R.id.name);
			Category c = sType.get(i);
			tv_senTitle.setTypeface(NationalFlag.getFont(context));
			String name = c.getKo();
			tv_senTitle.setText(name);
			tv_senTitle.setTextColor(Color.BLACK);
			tv_senTitle.setTextSize(18);
			LinearLayout content = (LinearLayout) convertView.getChildAt(0);
			content.setId(Integer.parseInt(c.getId()));
			content.setTag(c.getKo());
			// 소분류에 클릭하기
			content.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("mType", v.getId());
					intent.putExtra("hasSmall", false);
					intent.putExtra("name", v.getTag().toString());
					boolean searchPage = getIntent().getBooleanExtra("SEARCH_PAGE", false);
					// The search and speech-recognition flags are passed on so the next screen's
					// bottom bar selects the same page.
					boolean speechRecPage = getIntent().getBooleanExtra("speechRecPage", false);
					if (searchPage) {
						intent.putExtra("SEARCH_PAGE", searchPage);
					}
					if (speechRecPage) {
						intent.putExtra("speechRecPage", speechRecPage);
					}
					intent.setClass(context, FrmSmallDetail.class);
					startActivity(intent);
				}

			});
			li_small.addView(convertView);

		}
	}

	/**
	 * Builds one dialogue row per dList entry, each with a hidden detail placed in its R.id.detail
	 * container. The row click opens or closes the detail, and the detail button opens DetailShow.
	 */
	private void initDialogList(LayoutInflater vi) {
		final int d_count = dList.size();
		dDetail = new DetailLinearLayout[d_count];
		for (int i = 0; i < d_count; i++) {
			LinearLayout convertView = (LinearLayout) vi.inflate(R.layout.dia_listitem, null);
			TextView tv_senTitle = (TextView) convertView.findViewById(R.id.item_title);
			ExamSentence usedExam = dList.get(i);
			ImageView iv_pople = (ImageView) convertView.findViewById(R.id.pople);
			String mLang;
			// For usedType "sa" the row shows the man image and the man's text, falling back to
			// the woman's text when that is null or empty; any other type does the reverse.
			if (usedExam.exam.getUsedType().equals("sa")) {
				iv_pople.setImageResource(R.drawable.dialogue_man);
				mLang = usedExam.exam.getMotherManOrg();
				if (mLang == null || (mLang != null && mLang.equals(""))) {
					mLang = usedExam.exam.getMotherWomenOrg();
				}
			} else {
				iv_pople.setImageResource(R.drawable.dialogue_woman);
				mLang = usedExam.exam.getMotherWomenOrg();
				if (mLang == null || (mLang != null && mLang.equals(""))) {
					mLang = usedExam.exam.getMotherManOrg();
				}
			}
			tv_senTitle.setText(StringUtil.delSpecialChar(mLang));
			final LinearLayout lin_row = (LinearLayout) tv_senTitle.getParent();
			tv_senTitle.setTypeface(NationalFlag.getFont(context));
			tv_senTitle.setTextColor(Color.BLACK);
			tv_senTitle.setTextSize(18);
			LinearLayout lin_senTitle = (LinearLayout) convertView.findViewById(R.id.detail);
			dDetail[i] = new DetailLinearLayout(context, usedExam.exam, i);
			final int tempDialogIndex = i;
			// Once a row has finished opening during either auto mode, a type-1 message 500 ms
			// later presses its play button.
			dDetail[i].setOnShowToEnd(new DetailLinearLayout.OnShowToEnd() {
				@Override
				public void onShowToEnd() {
					if (isAutoPlayMode || isAutoRepeatMode) {
						mHandler.sendMessageDelayed(mHandler.obtainMessage(1, Integer.valueOf(tempDialogIndex)), 500);
					}
				}
			});
			// If exits is false, both modes stop. After the last dialogue, repeat mode wraps to
			// the first sentence, or to the first dialogue when there are no sentences, and
			// play-all mode stops.
			dDetail[i].setFinishPlay(new DetailLinearLayout.FinishPlay() {

				@Override
				public void nextPlay(int index, boolean exits) {
					if (exits && dDetail != null) {
						if (index < dDetail.length - 1) {
							autoPlay(index + 1, 1);
						} else {
							if (isAutoRepeatMode) {
								if (detail.length <= 0) {
									autoPlay(0, 1);
								} else {
									autoPlay(0, 0);
								}
							} else {
								stopPlayAll();
							}
						}
					} else {
						stopPlayAll();
						stopRepeatAll();
					}
				}

			});
			iDetailIndex++;
			dDetail[i].setPosition(iDetailIndex);
			dDetail[i].setId(DIALOG_SHOW);
			lin_senTitle.addView(dDetail[i]);
			// The row's tag carries its running position from iDetailIndex.
			lin_row.setTag(iDetailIndex);
			lin_row.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// showView holds the single highlighted title. Tapping it again clears the
					// highlight, and tapping another row moves the highlight there.
					if (showView == null) {
						showView = v;
						showView.setBackgroundColor(context.getResources().getColor(R.color.show_detailitem));
					} else if (showView.equals(v)) {
						showView.setBackgroundColor(context.getResources().getColor(R.color.list_title));
						showView = null;
					} else {
						showView.setBackgroundColor(context.getResources().getColor(R.color.list_title));
						showView = v;
						showView.setBackgroundColor(context.getResources().getColor(R.color.show_detailitem));
					}
					// Clearing this stops handlerDlg from counting messages caused by a single row
					// tap.
					iv_clickDlg = null;
					LinearLayout lin_row = (LinearLayout) v;
					final LinearLayout li = (LinearLayout) lin_row.getParent();
					LinearLayout lin_detail = (LinearLayout) li.findViewById(R.id.detail);
					final DetailLinearLayout detail = (DetailLinearLayout) lin_detail.getChildAt(0);
					if (detail.isOpen()) {
						detail.close();
						detail.setOpen(false);
					} else {
						checkItemHeight(v, detail);

						if (!detail.equals(oldDlgDetail)) {
							if (oldDlgDetail != null) {
								oldDlgDetail.close();
								oldDlgDetail.setOpen(false);
							}
							oldDlgDetail = detail;
						}
						if (oldDetail != null) {
							oldDetail.close();
							oldDetail.setOpen(false);
						}
						// 對話選單顯示句子
						detail.setVisibility(View.VISIBLE);
						detail.show(DetailLinearLayout.DETAIL_INFO);
						detail.setOnSrollAuto(new DetailLinearLayout.OnSrollAuto() {

							@Override
							public void scrollAuto(int scrollHeigh) {
								if (sv_sroll != null) {
									sv_sroll.smoothScrollBy(0, scrollHeigh);
								}
							}
						});
						detail.setOpen(true);
						arr = new int[2];
						v.getLocationInWindow(arr);
					}
				}
			});
			// 자세한
			final Button btn_showDetail = (Button) convertView.findViewById(R.id.btn_show_detail);
			// The tag holds the list index that is read back as cur.
			btn_showDetail.setTag(i);
			btn_showDetail.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Playback stops before DetailShow takes over. The whole list is handed over
					// through Global.mDatas, and showIndexState and cur are recorded for
					// onActivityResult. SHOW_WOMEN is true when the exam type is "sb".
					stopPlayAll();
					stopRepeatAll();
					releasePlay();
					Intent intent = new Intent(context, DetailShow.class);
					Global.mDatas = dList;
					cur = (Integer) v.getTag();
					intent.putExtra("SHOW_INDEX", cur);
					intent.putExtra("SHOW_WOMEN", dList.get(cur).exam.getType().equals("sb"));
					showIndexState = DIALOG_SHOW;
					isNeedRefresh = true;
					startActivityForResult(intent, SHOWINDEXREQUEST);
				}

			});
			evli_dialogue.addView(convertView);
			dDetail[i].setVisibility(View.GONE);
		}
	}

	/**
	 * Static, so every FrmSmall instance shares this value. It is set just before DetailShow
	 * starts and read when its result arrives.
	 */
	private static int showIndexState = SENTENCE_SHOW;
	/**
	 * Title or row currently highlighted; one view across both lists.
	 */
	View showView;

	/**
	 * From the intent, default true; passed to both queries again when favourites reload.
	 */
	boolean hasSmall;

	/**
	 * Builds one sentence row per eList entry, each with a hidden detail under its R.id.title
	 * container. The title tap toggles the detail through showEvent, and the detail button opens
	 * DetailShow.
	 */
	private void initSenteceList(LayoutInflater vi) {
		int count = eList.size();
		detail = new DetailLinearLayout[count];
		for (int i = 0; i < count; i++) {

			LinearLayout convertView = (LinearLayout) vi.inflate(R.layout.samll_listitem, null);
			TextView tv_senTitle = (TextView) convertView.findViewById(R.id.item_title);
			ExamSentence usedExam = eList.get(i);
			String mLang;
			// Shows the man's text unless it is null, and otherwise the woman's text; unlike the
			// dialogue rows, an empty string is kept as it is.
			if (usedExam.exam.getMotherManOrg() != null) {
				mLang = usedExam.exam.getMotherManOrg();
			} else {
				mLang = usedExam.exam.getMotherWomenOrg();
			}
			tv_senTitle.setText(StringUtil.delSpecialChar(mLang));
			tv_senTitle.setTypeface(NationalFlag.getFont(context));
			tv_senTitle.setTextColor(Color.BLACK);
			tv_senTitle.setTextSize(18);

			LinearLayout lin_senTitle = (LinearLayout) convertView.findViewById(R.id.title);
			detail[i] = new DetailLinearLayout(context, usedExam.exam, i);
			final int tempSentIndex = i;
			detail[i].setOnShowToEnd(new DetailLinearLayout.OnShowToEnd() {

				@Override
				public void onShowToEnd() {
					if (isAutoPlayMode || isAutoRepeatMode) {
						mHandler.sendMessageDelayed(mHandler.obtainMessage(0, Integer.valueOf(tempSentIndex)), 500);
					}
				}
			});
			// After the last sentence, play goes on to the first dialogue if there is one. With no
			// dialogues, repeat mode wraps to sentence 0 and play-all mode stops. If exits is
			// false, both modes stop.
			detail[i].setFinishPlay(new DetailLinearLayout.FinishPlay() {

				@Override
				public void nextPlay(int index, boolean exits) {
					if (exits && detail != null) {
						if (index < detail.length - 1) {
							autoPlay(index + 1, 0);
						} else {
							if (dDetail.length <= 0) {
								if (isAutoRepeatMode) {
									autoPlay(0, 0);
								} else {
									stopPlayAll();
								}
							} else {
								autoPlay(0, 1);
							}
						}
					} else {
						stopPlayAll();
						stopRepeatAll();
					}
				}

			});

			iDetailIndex++;
			detail[i].setPosition(iDetailIndex);
			// Sentence details get the same view id as dialogue details.
			detail[i].setId(DIALOG_SHOW);
			lin_senTitle.addView(detail[i]);
			tv_senTitle.setTag(iDetailIndex);
			// 展开或关闭线路
			tv_senTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing this stops handlerSen from counting messages caused by a single row
					// tap.
					iv_clickUsed = null;
					if (showView == null) {
						showView = v;
						showView.setBackgroundColor(context.getResources().getColor(R.color.show_detailitem));
					} else if (showView.equals(v)) {
						showView.setBackgroundColor(context.getResources().getColor(R.color.list_title));
						showView = null;
					} else {
						showView.setBackgroundColor(context.getResources().getColor(R.color.list_title));
						showView = v;
						showView.setBackgroundColor(context.getResources().getColor(R.color.show_detailitem));
					}
					showEvent(v);
				}
			});
			final Button btn_showDetail = (Button) convertView.findViewById(R.id.btn_show_detail);
			// 자세한
			btn_showDetail.setTag(i);
			btn_showDetail.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same hand-off as the dialogue detail button, with eList shared and
					// SENTENCE_SHOW recorded.
					releasePlay();
					stopPlayAll();
					stopRepeatAll();
					Intent intent = new Intent(context, DetailShow.class);
					Global.mDatas = eList;
					cur = (Integer) v.getTag();
					intent.putExtra("SHOW_INDEX", cur);
					ExamSentence usedExam = eList.get(cur);
					if (usedExam.exam.getType().equals("sb")) {
						intent.putExtra("SHOW_WOMEN", true);
					} else {
						intent.putExtra("SHOW_WOMEN", false);
					}
					showIndexState = SENTENCE_SHOW;
					isNeedRefresh = true;
					startActivityForResult(intent, SHOWINDEXREQUEST);
				}
			});
			lin_sentence.addView(convertView);

			detail[i].setVisibility(View.GONE);
		}
	}

	/**
	 * 모두 재생/정지(一次性)
	 */
	public void releasePlay() {
		// Stops sound on the last opened row of each list without changing either auto-play flag.
		if (oldDlgDetail != null) {
			oldDlgDetail.stopPlay();
		}
		if (oldDetail != null) {
			oldDetail.stopPlay();
		}
	}

	private RelativeLayout play_and_repeat_all_rl;

	/**
	 * Binds the views and their listeners. The bottom bar page is 0 by default, 2 for search and 4
	 * for speech recognition; when both flags are set, speech recognition wins because it is
	 * checked last.
	 */
	private void findXmlView() {
		play_and_repeat_all_rl = (RelativeLayout) findViewById(R.id.play_and_repeat_all_rl);
		btn_repeat_all_iv = (ImageView) findViewById(R.id.btn_repeat_all_iv);
		btn_play_all_iv = (ImageView) findViewById(R.id.btn_play_all_iv);
		btn_play_all_iv.setOnClickListener(autoPlayListener);
		btn_repeat_all_iv.setOnClickListener(autoPlayListener);
		// 顯示國家旗
		iv_nationalFlag = (ImageView) findViewById(R.id.national_flag);
		lin_set_lang = (LinearLayout) findViewById(R.id.lin_set_lang);
		NationalFlag.showNationalFlag(iv_nationalFlag, null);
		tv_title = (TextView) findViewById(R.id.header_title);
		tv_title.setTypeface(NationalFlag.getFontBold(context));
		tv_usually = (TextView) findViewById(R.id.usually);
		tv_sentence = (TextView) findViewById(R.id.small_type);
		tv_usually.setTypeface(NationalFlag.getFontBold(context));
		tv_sentence.setTypeface(NationalFlag.getFontBold(context));
		tv_more = (TextView) findViewById(R.id.tv_more);
		tv_more.setTypeface(NationalFlag.getFontBold(context));
		tv_more.setText(Html.fromHtml("상황별 표현에서 <font color=\"#067bc6\">더보기 </font>"));
		// sentence和dialogue
		TextView tv_sentence_title = (TextView) findViewById(R.id.tv_sentence_title);
		TextView tv_dialog = (TextView) findViewById(R.id.tv_dialog_title);
		tv_sentence_title.setTypeface(NationalFlag.getFontBold(context));
		tv_dialog.setTypeface(NationalFlag.getFontBold(context));
		lin_sentence = (LinearLayout) findViewById(R.id.lin_list);
		evli_dialogue = (LinearLayout) findViewById(R.id.lin_dialog);
		// Same view as tv_sentence, both looked up as R.id.small_type; its bottom edge is the top
		// of the area used by checkItemHeight.
		tv_tag = (TextView) findViewById(R.id.small_type);
		// 顯示全部
		iv_expanUsed = (ImageView) findViewById(R.id.iv_expan_used);
		iv_expanDlg = (ImageView) findViewById(R.id.iv_expan_dlg);

		sv_sroll = (ScrollView) findViewById(R.id.scrollView1);
		sv_sroll.setSmoothScrollingEnabled(true);
		sv_srollSmall = (ScrollView) findViewById(R.id.ScrollView01);
		lin_bottom = (LinearLayout) findViewById(R.id.bottom);
		boolean searchPage = getIntent().getBooleanExtra("SEARCH_PAGE", false);
		boolean speechRecPage = getIntent().getBooleanExtra("speechRecPage", false);
		int page = 0;
		if (searchPage) {
			page = 2;
		}
		if (speechRecPage) {
			page = 4;
		}
		Bottom bottom = Bottom.getInstance(this, page, false);
		bottom.setOnStartChangeActivity(new OnStartChangeActivity() {

			@Override
			public void changeActivity() {
				// Turns off the transition animation when the bottom bar switches screens.
				overridePendingTransition(0, 0);
			}
		});

		lin_bottom.addView(bottom);
		lin_check = (LinearLayout) findViewById(R.id.lin_check);
		li_small = (LinearLayout) findViewById(R.id.lin_small_type);

		lin_tag1 = (ViewAnimator) findViewById(R.id.tag1);

		btn_more = (Button) findViewById(R.id.btn_more);
		ll_more = (LinearLayout) findViewById(R.id.linearLayout11);
		ll_more.setOnClickListener(this);
		tv_usually.setOnClickListener(this);
		tv_sentence.setOnClickListener(this);
		iv_expanUsed.setOnClickListener(this);
		iv_expanDlg.setOnClickListener(this);
		// 切換語系
		lin_set_lang.setOnClickListener(this);
	}

	/**
	 * The language control opens SetLangView with this screen as its OnSelectChange, so picking a
	 * language calls onchange; all playback stops first. The expand-all buttons toggle every row
	 * of their list. The first tab shows the play-all bar, the second tab hides it and stops
	 * playback, and ll_more acts as a tap on the second tab.
	 */
	@Override
	public void onClick(View v) {
		int[] location = new int[2];
		lin_bottom.getLocationInWindow(location);
		if (v == lin_set_lang) {
			setAlert = new SetLangView(context, false);
			setAlert.setSelectChange(this);
			setAlert.showUpWin(context, iv_nationalFlag);
			// 语言切换早暂停
			stopPlayAll();
			stopRepeatAll();
			releasePlay();
		} else if (v == iv_expanUsed) {
			iv_clickUsed = iv_expanUsed;
			if (oldDlgDetail != null) {
				oldDlgDetail.close();
				oldDlgDetail.setOpen(false);
			}
			int count = eList.size();
			if (!isUsedExpanAll) {
				for (int j = 0; j < count; j++) {
					if (detail[j].equals(oldDetail)) {
						oldDetail.setOpen(false);
						oldDetail.stopPlay();
					}
					detail[j].heigh = 0;
					detail[j].setmHandler(handlerSen);
					detail[j].setVisibility(View.VISIBLE);
					detail[j].updateMain(DetailLinearLayout.MAIN_INFO);
				}
				iv_expanUsed.setImageResource(R.drawable.close_all);
				isUsedExpanAll = true;
			} else {
				for (int j = 0; j < count; j++) {
					detail[j].setVisibility(View.VISIBLE);
					detail[j].setmHandler(handlerSen);
					detail[j].close();
				}
				iv_expanUsed.setImageResource(R.drawable.expan_all);
				isUsedExpanAll = false;
			}
			iv_expanUsed.setClickable(false);
		} else if (v == iv_expanDlg) {
			iv_clickDlg = iv_expanDlg;
			if (oldDetail != null) {
				oldDetail.close();
				oldDetail.setOpen(false);
			}
			int count = dList.size();
			if (!isDlgExpanAll) {
				for (int j = 0; j < count; j++) {
					if (dDetail[j].equals(oldDlgDetail)) {
						oldDlgDetail.setOpen(false);
						oldDlgDetail.stopPlay();
					}
					dDetail[j].heigh = 0;
					dDetail[j].setmHandler(handlerDlg);
					dDetail[j].setVisibility(View.VISIBLE);
					dDetail[j].updateMain(DetailLinearLayout.MAIN_INFO);
				}
				iv_expanDlg.setImageResource(R.drawable.close_all);
				isDlgExpanAll = true;
			} else {
				for (int j = 0; j < count; j++) {
					dDetail[j].setmHandler(handlerDlg);
					dDetail[j].setVisibility(View.VISIBLE);
					dDetail[j].close();
				}
				iv_expanDlg.setImageResource(R.drawable.expan_all);
				isDlgExpanAll = false;
			}
			iv_expanDlg.setClickable(false);

		} else if (v == tv_usually) {
			play_and_repeat_all_rl.setVisibility(View.VISIBLE);
			if (lin_tag1.getDisplayedChild() != 0) {
				lin_tag1.setDisplayedChild(0);
			}
			tv_usually.setTextColor(getResources().getColor(R.color.tag_select));
			tv_sentence.setTextColor(getResources().getColor(R.color.tag_normal));
		} else if (v == tv_sentence) {
			stopPlayAll();
			stopRepeatAll();
			play_and_repeat_all_rl.setVisibility(View.GONE);
			if (oldDetail != null) {
				oldDetail.stopPlay();
			}
			if (oldDlgDetail != null) {
				oldDlgDetail.stopPlay();
			}
			if (lin_tag1.getDisplayedChild() != 1) {
				lin_tag1.setDisplayedChild(1);
			}
			tv_sentence.setTextColor(getResources().getColor(R.color.tag_select));
			tv_usually.setTextColor(getResources().getColor(R.color.tag_normal));
		} else if (v == ll_more) {
			tv_sentence.performClick();
		}
	}

	/**
	 * Toggles play-all mode. Starting it stops repeat mode, requests audio focus and begins at
	 * sentence 0, or at dialogue 0 when there are no sentences.
	 */
	private void playAll() {
		if (isAutoPlayMode == false) {
			stopRepeatAll();
			isAutoPlayMode = true;
			btn_play_all_iv.setImageResource(R.drawable.btn_play_all_stop);
			requestAudioFocus();
			if (detail.length <= 0) {
				autoPlay(0, 1);
			} else {
				autoPlay(0, 0);
			}
		} else {
			stopPlayAll();
		}
	}

	/**
	 * Toggles repeat-all mode, mirroring playAll with the roles of the two modes swapped.
	 */
	private void playRepeatAll() {
		if (isAutoRepeatMode == false) {
			stopPlayAll();
			isAutoRepeatMode = true;
			btn_repeat_all_iv.setImageResource(R.drawable.btn_repeat_all_stop);
			requestAudioFocus();
			if (detail.length <= 0) {
				autoPlay(0, 1);
			} else {
				autoPlay(0, 0);
			}
		} else {
			stopRepeatAll();
		}
	}

	/**
	 * Requests lasting focus on the music stream, so audioFocusChangeListener can pause and resume
	 * the auto modes.
	 */
	private void requestAudioFocus() {
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mAudioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	/**
	 * 모두 재생/정지(一次性)
	 */
	public void stopRepeatAndPlay() {
		// Same effect as releasePlay, stopping the sentence row before the dialogue row.
		if (oldDetail != null) {
			oldDetail.stopPlay();
		}
		if (oldDlgDetail != null) {
			oldDlgDetail.stopPlay();
		}
	}

	/**
	 * Does nothing unless repeat mode is on. It stops the row that mHandler last handled, drops
	 * every queued mHandler message, resets the button image and cancels the player notification.
	 */
	public void stopRepeatAll() {
		if (isAutoRepeatMode) {
			if (currentPlayerType == 0 && detail[currentPlayerIndex] != null) {
				detail[currentPlayerIndex].stopPlay();
			}
			if (currentPlayerType == 1 && dDetail[currentPlayerIndex] != null) {
				dDetail[currentPlayerIndex].stopPlay();
			}
			isAutoRepeatMode = false;
			// A play message still queued for the row that just opened is dropped.
			mHandler.removeCallbacksAndMessages(null);
			btn_repeat_all_iv.setImageResource(R.drawable.btn_repeat_all_start);
			NotificationManagerUtil.canclePlayerNotification(manager);
		}
	}

	/**
	 * Same as stopRepeatAll, but for play-all mode and its button.
	 */
	public void stopPlayAll() {
		if (isAutoPlayMode) {
			if (currentPlayerType == 0 && detail[currentPlayerIndex] != null) {
				detail[currentPlayerIndex].stopPlay();
			}
			if (currentPlayerType == 1 && dDetail[currentPlayerIndex] != null) {
				dDetail[currentPlayerIndex].stopPlay();
			}
			isAutoPlayMode = false;
			// A play message still queued for the row that just opened is dropped.
			mHandler.removeCallbacksAndMessages(null);
			btn_play_all_iv.setImageResource(R.drawable.btn_play_all_start);
			NotificationManagerUtil.canclePlayerNotification(manager);
		}

	}

	/**
	 * Moves auto-play to a row: sentenceType 0 is a sentence and 1 is a dialogue. It returns at
	 * once when neither mode is on. An index past the sentences goes to dialogue 0, and one past
	 * the dialogues ends or wraps the run. For a row it taps the title, or the dialogue row, with
	 * sound effects off, and the opening triggers OnShowToEnd to post the play message. With 3
	 * sentences, 2 dialogues and repeat mode, the order is s0, s1, s2, d0, d1, then s0 again.
	 */
	private void autoPlay(final int index, final int sentenceType) {
		if (btn_repeat_all_iv == null || btn_play_all_iv == null || (isAutoPlayMode == false && isAutoRepeatMode == false)) {
			return;
		}
		if (sentenceType == 1 && index >= dDetail.length) {
			// No dialogue to go on to: repeat mode starts over from the first sentence, if there is
			// one; otherwise the mode ends.
			if (isAutoRepeatMode && detail.length > 0) {
				autoPlay(0, 0);
			} else {
				stopPlayAll();
				stopRepeatAll();
			}
			return;
		} else if (sentenceType == 0) {
			if (index >= detail.length) {
				autoPlay(0, 1);
				return;
			} else {
				DetailLinearLayout layout = detail[index];
				View parent = (View) layout.getParent().getParent();
				// When row 0 is already shown, the play message is posted directly instead of
				// tapping its title.
				if (index == 0 && detail[index].isShow) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(0, Integer.valueOf(index)), 500);
				} else {
					TextView tv_senTitle = (TextView) parent.findViewById(R.id.item_title);
					tv_senTitle.setSoundEffectsEnabled(false);
					tv_senTitle.performClick();
					tv_senTitle.setSoundEffectsEnabled(true);
					return;
				}
			}
		} else {
			DetailLinearLayout layout = dDetail[index];
			View parent = (View) layout.getParent().getParent();
			if (index == 0 && dDetail[index].isShow) {
				mHandler.sendMessageDelayed(mHandler.obtainMessage(1, Integer.valueOf(index)), 500);
			} else {
				TextView tv_senTitle = (TextView) parent.findViewById(R.id.item_title);
				LinearLayout lin_row = (LinearLayout) tv_senTitle.getParent();
				lin_row.setSoundEffectsEnabled(false);
				lin_row.performClick();
				lin_row.setSoundEffectsEnabled(true);
				return;
			}
		}
	}

	/**
	 * Set in onPause when another app's package is on top; the next onResume sends the usage calls
	 * if a network is available, then clears it.
	 */
	private Boolean isBackground = false;
	private boolean isUsedExpanAll = false;
	private boolean isDlgExpanAll = false;
	private HeadsetPlugReceiver headsetPlugReceiver;

	/**
	 * While an auto mode keeps playing behind other screens, a player notification is shown;
	 * onStart removes it again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (isAutoPlayMode || isAutoRepeatMode) {
			NotificationManagerUtil.showPlayerNotification(manager, context);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		NotificationManagerUtil.canclePlayerNotification(manager);
	}

	/**
	 * Unregisters the receiver that onResume registers, so each resume and pause works on one
	 * fresh receiver.
	 */
	@Override
	protected void onPause() {
		if (ActivityUtil.getTopActivityPackageName(this).compareTo(getPackageName()) != 0) {
			this.isBackground = true;
			Util.saveEndtime(System.currentTimeMillis(), context);
		}
		unregisterReceiver(headsetPlugReceiver);
		super.onPause();
	}

	/**
	 * Redraws the flag, reloads favourites after a result, rebuilds every list if the language
	 * changed elsewhere, and registers the headset receiver.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		NationalFlag.showNationalFlag(iv_nationalFlag, null);
		if (isNeedRefresh) {
			updateFavoriteState();
			isNeedRefresh = false;
		}
		if (iBeforeForLang != FrmMain.setFLanguage.getInt("FLanguage", -1)) {
			onchange();
			iBeforeForLang = FrmMain.setFLanguage.getInt("FLanguage", -1);
		}
		if (this.isBackground) {
			if (Util.checkNetwork(context) != 0) {
				Util.sendLcsWithDn(System.currentTimeMillis(), context);
				Util.nClickRequest(context, "androidapp.phrase", "exe.cnt");
			}
			this.isBackground = false;
		}
		registerHeadsetPlugReceiver();
	}

	/**
	 * Re-queries both lists and hands each existing row its fresh exam so favourite marks update.
	 * The sentence loop uses the old size, so the new query must return at least that many
	 * sentences; the dialogue loop needs dDetail to hold as many rows as the new dList.
	 */
	private void updateFavoriteState() {
		int count = eList.size();
		eList = DbManager.getInstence(getApplicationContext()).queryFreq(mType, 1, hasSmall);
		dList = DbManager.getInstence(getApplicationContext()).queryFreq(mType, 2, hasSmall);
		for (int j = 0; j < count; j++) {
			detail[j].exam = eList.get(j).exam;
			detail[j].refreshFavorite(detail[j].exam);
		}
		for (int i = 0; i < dList.size(); i++) {
			dDetail[i].exam = dList.get(i).exam;
			dDetail[i].refreshFavorite(dDetail[i].exam);
		}
	}

	/**
	 * Called by SetLangView after a language pick and from onResume. It empties the lists and
	 * their containers, resets the running position, records the new language and rebuilds
	 * everything through initData.
	 */
	@Override
	public void onchange() {
		NationalFlag.showNationalFlag(iv_nationalFlag, null);
		eList.removeAll(eList);
		lin_sentence.removeAllViews();
		evli_dialogue.removeAllViews();
		evli_dialogue.postInvalidate();
		dList.removeAll(dList);
		sType.remove(sType);
		li_small.removeAllViews();
		iDetailIndex = 0;
		iBeforeForLang = FrmMain.setFLanguage.getInt("FLanguage", -1);
		initData();
		this.setAlert = null;
	}

	/**
	 * Drops this screen from ApplicationManager's activity list, which onCreate added it to, and
	 * runs the playback stops in onDestroy.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ApplicationManager.getInstance().activitylist.remove(this);
		onDestroy();
		System.gc();
	}

	/**
	 * Silences the open rows and ends both auto modes before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		stopRepeatAndPlay();
		stopPlayAll();
		stopRepeatAll();
		super.onDestroy();
	}

	/**
	 * Creates a new receiver for headset plug broadcasts on every call; onPause unregisters it.
	 */
	private void registerHeadsetPlugReceiver() {
		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetPlugReceiver, intentFilter);
	}
}
