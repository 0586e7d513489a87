/*
 * Shows one category of phrases as two stacked lists, sentences (queryFreq type 1) and dialogue
 * (type 2), where each row owns an expandable DetailLinearLayout panel. A tap on a row title
 * toggles its panel. The previously opened panel, kept in oldDetail or oldDlgDetail, is closed so
 * that clicks leave at most one panel open, and showView carries the title highlight. Play-all and
 * repeat-all chain playback through the rows: autoPlay opens a row by clicking it, the panel's
 * OnShowToEnd posts a delayed message to mHandler, mHandler clicks the panel's play button, and
 * the panel's FinishPlay callback calls autoPlay for the next index, moving from the last sentence
 * on to the first dialogue. The detail button opens DetailShow for a result, and onActivityResult
 * reopens whichever row the user ended on there. onResume reloads favorites, rebuilds everything
 * after a language change and re-registers the headset receiver.
 */
package com.nhn.android.phrasebookplus;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.nhn.android.ApplicationManager;
import com.nhn.android.Global;
import com.nhn.android.db.obj.ExamSentence;
import com.nhn.android.dbManager.DbManager;
import com.nhn.android.view.Bottom;
import com.nhn.android.view.DetailLinearLayout;
import com.nhn.android.view.OnSelectChange;
import com.nhn.android.view.OnStartChangeActivity;
import com.nhn.android.view.SetLangView;
import com.nhn.android.view.ShowFinishImp;
import com.nhn.util.ActivityUtil;
import com.nhn.util.HeadsetPlugReceiver;
import com.nhn.util.NationalFlag;
import com.nhn.util.NotificationManagerUtil;
import com.nhn.util.StringUtil;
import com.nhn.util.Util;

import java.util.ArrayList;

/**
 * Implements OnSelectChange so that the SetLangView popup opened from lin_set_lang can call
 * onchange once a new language is picked.
 */
public class FrmSmallDetail extends Activity implements OnClickListener,
		OnSelectChange {
	private LinearLayout lin_sentence;
	private LinearLayout evli_dialogue;
	private LinearLayout lin_bottom;
	private TextView tv_title;
	private ImageView iv_expanUsed, iv_expanDlg;
	private TextView tv_sentence;
	/**
	 * Scratch buffer for screen coordinates; checkItemHeight replaces it on every call.
	 */
	int[] arr;
	private TextView tv_usually;
	/**
	 * One panel per sentence row, indexed like eList and rebuilt by each initData call.
	 */
	DetailLinearLayout[] detail;
	/**
	 * Sentence panel most recently opened by a click or by onActivityResult; it is closed when
	 * another sentence panel or a dialogue panel opens.
	 */
	DetailLinearLayout oldDetail;
	private ArrayList<ExamSentence> eList;
	private Context context;
	/**
	 * Category id from the "mType" extra, -1 when absent; passed to every queryFreq call and used
	 * to pick the extra header row.
	 */
	int sType;
	boolean hasSmall;
	private ImageView iv_expanDialog;
	/**
	 * Dialogue counterpart of detail, indexed like dList.
	 */
	DetailLinearLayout[] dDetail;
	/**
	 * Dialogue counterpart of oldDetail.
	 */
	DetailLinearLayout oldDlgDetail;
	private ArrayList<ExamSentence> dList;
	private ImageView iv_nationalFlag;
	private LinearLayout lin_set_lang;
	SetLangView setAlert;
	private ScrollView sv_sroll;
	/**
	 * The "FLanguage" preference value as of the last build; onResume compares it with the current
	 * value to detect a language change.
	 */
	private int iBeforeForLang;
	private RelativeLayout play_and_repeat_all_rl;
	private ImageView btn_play_all_iv;
	private ImageView btn_repeat_all_iv;
	/**
	 * A new receiver is created and registered in each onResume and unregistered in the matching
	 * onPause.
	 */
	private HeadsetPlugReceiver headsetPlugReceiver;

	private NotificationManager manager;

	/**
	 * Set in onPause when another package's activity is on top; the next onResume sends the return
	 * statistics and clears it.
	 */
	private Boolean isBackground = false;

	/*
	 * 是用户点击顺序播放的地方，如果没播放完成，告诉用户是哪一个句子或对话
	 */
	private int currentPlayerIndex;
	/*
	 * 是用户点击顺序播放的地方，如果没播放完成，告诉用户是播放句子还是对话，1对话，0句子
	 * (-1 until the first play message, so a stop before it stops no row).
	 */
	private int currentPlayerType = -1;

	// 用户点击播放的标识
	private boolean isAutoPlayMode = false;
	// 用户点击循环播放的标识
	private boolean isAutoRepeatMode = false;
	// 句子全部展开标识
	private boolean isUsedExpanAll = false;
	// 对话全部展开标识
	private boolean isDlgExpanAll = false;
	// 记录可显示区域高度
	private int scrollViewHeight = 0;
	/**
	 * Counts handlerSen completion messages after an expand/collapse-all; reaching detail.length
	 * makes iv_expanUsed clickable again.
	 */
	private int totleUsed = 0;
	/**
	 * Dialogue counterpart of totleUsed, checked against dDetail.length.
	 */
	private int totleDlg = 0;

	/**
	 * Request code for DetailShow; onActivityResult handles only this code.
	 */
	public static final int SHOWINDEXREQUEST = 3;
	private static final int SENTENCE_SHOW = 1;
	private static final int DIALOG_SHOW = 2;

	/**
	 * Static, so it records which list the last DetailShow launch came from and tells
	 * checkShowSelectSentence whether showIndex refers to detail or dDetail.
	 */
	private static int showIndexState = SENTENCE_SHOW;

	/**
	 * Index of the row whose detail button was tapped, taken from the button tag; a returned
	 * showIndex equal to it means nothing needs to change.
	 */
	int cur;
	/**
	 * Row index returned by DetailShow in the "SHOW" extra.
	 */
	int showIndex;
	/**
	 * The title (sentence) or row (dialogue) view that currently carries the show_detailitem
	 * highlight, or null when none does.
	 */
	View showView;
	/**
	 * Set whenever DetailShow is launched or returns, so onResume reloads favorite flags that may
	 * have been changed there.
	 */
	boolean isNeedRefresh = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Raised for every result, canceled ones included, because favorites may have been toggled
		// even without a returned index.
		isNeedRefresh = true;
		switch (requestCode) {
		case SHOWINDEXREQUEST:
			// A null data intent means DetailShow finished without setting a result, so the open
			// row stays as it is.
			if (data != null) {
				showIndex = data.getIntExtra("SHOW", 0);
				checkShowSelectSentence();
			}
			break;
		}
	}

	/*
	 * 检查显示句子或对话
	 */
	private void checkShowSelectSentence() {
		// Sentence panels sit directly under the title's parent, whereas dialogue panels sit one
		// level deeper and highlight linearLayout1. The two branches therefore mirror each other
		// but walk different parent chains.
		if (showIndexState == SENTENCE_SHOW) {
			if (cur != showIndex) {
				if (oldDetail != null) {
					oldDetail.setVisibility(android.view.View.GONE);
					oldDetail.heigh = 0;
					oldDetail.closeNoAnim();
					oldDetail.setOpen(false);

					View view = ((LinearLayout) oldDetail.getParent())
							.findViewById(R.id.item_title);
					view.setBackgroundColor(context.getResources().getColor(
							R.color.list_title));
				}

				// Opening and closing here use the NoAnim variants because the page is coming back
				// into view, not reacting to a tap.
				detail[showIndex].setVisibility(android.view.View.VISIBLE);
				detail[showIndex].showNoAnim();

				View view = ((LinearLayout) detail[showIndex].getParent())
						.findViewById(R.id.item_title);
				view.setBackgroundColor(context.getResources().getColor(
						R.color.show_detailitem));
				showView = view;
				// A sureHeight of 0 means the panel has never been measured, so showCaculate works
				// it out; otherwise the stored height is reused as heigh.
				if (detail[showIndex].sureHeight == 0) {
					detail[showIndex].showCaculate(detail[showIndex]);
				} else {
					detail[showIndex].heigh = detail[showIndex].sureHeight;
				}

				// Both positions are window coordinates, read into one two-slot buffer: first the
				// play button's y, then the tv_forLan y.
				int[] arr = new int[2];
				detail[showIndex].btn_play.getLocationInWindow(arr);
				int btnHeight = arr[1];
				detail[showIndex].tv_forLan.getLocationInWindow(arr);
				final int tv_forHeght = arr[1];

				// If the play button lies below the panel's srollEndHeight, the view scrolls down
				// by the gap, e.g. button 900 and end 800 give 100. Otherwise, if tv_forLan lies
				// above srollEndHeight minus getEndHeigh, it scrolls by the negative gap, e.g. 150
				// against 800-500 gives -150 (up).
				if (btnHeight > detail[showIndex].srollEndHeight) {
					sv_sroll.smoothScrollBy(
							0,
							btnHeight
									- detail[showIndex].srollEndHeight);
				} else if (tv_forHeght < (detail[showIndex].srollEndHeight - detail[showIndex]
						.getEndHeigh())) {
					sv_sroll.smoothScrollBy(
							0,
							tv_forHeght
									- (detail[showIndex].srollEndHeight - detail[showIndex]
											.getEndHeigh()));
				}

				detail[showIndex].setOpen(true);

				oldDetail = detail[showIndex];
			}
		} else {
			if (cur != showIndex) {
				if (oldDlgDetail != null) {
					oldDlgDetail.setVisibility(android.view.View.GONE);
					oldDlgDetail.heigh = 0;
					oldDlgDetail.closeNoAnim();
					oldDlgDetail.setOpen(false);
					// The highlight for a dialogue row is linearLayout1 under the panel's
					// grandparent, not item_title.
					View view = ((LinearLayout) oldDlgDetail.getParent()
							.getParent()).findViewById(R.id.linearLayout1);
					view.setBackgroundColor(context.getResources().getColor(
							R.color.list_title));
				}
				dDetail[showIndex].setVisibility(android.view.View.VISIBLE);
				dDetail[showIndex].showNoAnim();
				View view = ((LinearLayout) dDetail[showIndex].getParent()
						.getParent()).findViewById(R.id.linearLayout1);
				view.setBackgroundColor(context.getResources().getColor(
						R.color.show_detailitem));
				showView = view;
				if (dDetail[showIndex].sureHeight == 0) {
					dDetail[showIndex].showCaculate(dDetail[showIndex]);
				} else {
					dDetail[showIndex].heigh = dDetail[showIndex].sureHeight;
				}

				int[] arr = new int[2];
				dDetail[showIndex].btn_play.getLocationInWindow(arr);
				int btnHeight = arr[1];
				dDetail[showIndex].tv_forLan.getLocationInWindow(arr);
				final int tv_forHeght = arr[1];

				// Same scroll rule as the sentence branch, applied to the dialogue panel.
				if (btnHeight > dDetail[showIndex].srollEndHeight) {
					sv_sroll.smoothScrollBy(
							0,
							btnHeight
									- dDetail[showIndex].srollEndHeight);
				} else if (tv_forHeght < (dDetail[showIndex].srollEndHeight - dDetail[showIndex]
						.getEndHeigh())) {
					sv_sroll.smoothScrollBy(
							0,
							tv_forHeght
									- (dDetail[showIndex].srollEndHeight - dDetail[showIndex]
											.getEndHeigh()));
				}

				dDetail[showIndex].setOpen(true);
				oldDlgDetail = dDetail[showIndex];
			}
		}

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// When Util.check returns true, no layout, views or data are set up in this activity.
		boolean isFinish = Util.check(this, FrmMain.setFLanguage);
		if (!isFinish) {
			setContentView(R.layout.samll_detail);
			manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			ApplicationManager.getInstance().addActivity(this);
			context = this;
			findXmlView();
			// Recorded before initData so that onResume compares against the language the lists
			// were built with.
			iBeforeForLang = FrmMain.setFLanguage.getInt("FLanguage", -1);

			initData();
		}
	}

	private void initData() {

		// Called from onCreate and again from onchange after both containers are emptied, so every
		// array, panel and listener is recreated on each call.
		sType = getIntent().getIntExtra("mType", -1);
		hasSmall = getIntent().getBooleanExtra("hasSmall", false);
		String title_name = getIntent().getStringExtra("name");
		tv_title.setText(title_name);// 表标题
		// Type 1 loads the sentences; the dialogue list below uses type 2 with the same sType and
		// hasSmall.
		eList = DbManager.getInstence(getApplicationContext()).queryFreq(sType,
				1, hasSmall);

		LayoutInflater vi = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		int count = eList.size();
		detail = new DetailLinearLayout[count];

		// Only for sType 29, 30 and 32 is an extra header row added above the sentences, opening
		// Number, TimeShow or DateShow in that order.
		if (sType == 29 || sType == 32 || sType == 30) {

			LinearLayout lin_content = (LinearLayout) vi.inflate(
					R.layout.small_list_item, null);
			LinearLayout lin_specialType = (LinearLayout) lin_content
					.getChildAt(0);
			ImageView iv_book = (ImageView) lin_content
					.findViewById(R.id.iv_book);
			iv_book.setImageResource(R.drawable.icon_vocabulary);
			// This local shadows the header field tv_title, so only the inflated row's name view
			// receives the suffixed title.
			final TextView tv_title = (TextView) lin_specialType
					.findViewById(R.id.name);
			tv_title.setTypeface(NationalFlag.getFont(context));
			tv_title.setTextColor(Color.BLACK);
			tv_title.setTextSize(18);
			final String title = title_name + " 단어장";

			switch (sType) {
			case 29:
				tv_title.setText(title);
				lin_specialType.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both modes and any open panel are stopped before leaving, so no playback
						// continues behind the new screen.
						stopPlayAll();
						stopRepeatAll();
						releasePlay();
						Intent intent = new Intent();
						intent.setClass(context, Number.class);
						intent.putExtra("title", title);
						startActivity(intent);
					}
				});
				lin_sentence.addView(lin_content);
				break;
			case 30:
				tv_title.setText(title);
				lin_specialType.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						stopPlayAll();
						stopRepeatAll();
						releasePlay();
						Intent intent = new Intent();
						intent.setClass(context, TimeShow.class);
						intent.putExtra("title", title);
						startActivity(intent);
					}
				});
				lin_sentence.addView(lin_content);
				break;
			case 32:
				tv_title.setText(title);
				lin_specialType.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						stopPlayAll();
						stopRepeatAll();
						releasePlay();
						Intent intent = new Intent();
						intent.setClass(context, DateShow.class);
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

		for (int i = 0; i < count; i++) {
			LinearLayout convertView = (LinearLayout) vi.inflate(
					R.layout.samll_listitem, null);
			TextView tv_senTitle = (TextView) convertView
					.findViewById(R.id.item_title);
			ExamSentence usedExam = eList.get(i);
			// The men's text is used unless it is null; an empty string is still taken here,
			// unlike in the dialogue rows.
			String mLang = null;
			if (usedExam.exam.getMotherManOrg() != null) {
				mLang = usedExam.exam.getMotherManOrg();
			} else {
				mLang = usedExam.exam.getMotherWomenOrg();
			}
			tv_senTitle.setTypeface(NationalFlag.getFont(context));
			tv_senTitle.setText(StringUtil.delSpecialChar(mLang));
			tv_senTitle.setTextColor(Color.BLACK);
			tv_senTitle.setTextSize(18);
			LinearLayout lin_senTitle = (LinearLayout) convertView
					.findViewById(R.id.title);

			// The panel keeps its own index i, which it later hands back through
			// FinishPlay.nextPlay.
			detail[i] = new DetailLinearLayout(context, usedExam.exam, i);
			final int tempSentIndex = i;
			// 制定播放完成后是否自动播放下一条以及根据版面切换播放
			detail[i].setOnShowToEnd(new DetailLinearLayout.OnShowToEnd() {
				@Override
				public void onShowToEnd() {
					// Only in a playback mode does a finished opening lead to playback; a plain
					// tap just opens the panel.
					if (isAutoPlayMode || isAutoRepeatMode) {
						// 0.5秒延时后播放
						mHandler.sendMessageDelayed(
								mHandler.obtainMessage(
										0,
										tempSentIndex), 500);
					}

				}
			});
			// When exits is false, both modes end. Otherwise the next sentence plays. After the
			// last sentence, play moves to dialogue 0, or with no dialogue it wraps to sentence 0
			// (repeat) or stops (play-all). E.g. with 3 sentences and 2 dialogues, index 2 leads
			// to autoPlay(0, 1).
			detail[i].setFinishPlay(new DetailLinearLayout.FinishPlay() {
				@Override
				public void nextPlay(final int index, boolean exits) {
					// 如果是最后一个，且是部分包含句子，我们要查看是否选择包含对话。如果有对话，则切换到对话播放。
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
						// A false exits flag or a missing detail array ends both modes, whichever
						// one was on.
						stopPlayAll();
						stopRepeatAll();
					}
				}
			});

			detail[i].setId(2);
			lin_senTitle.addView(detail[i]);
			tv_senTitle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing the marker makes handlerSen ignore later completion messages, so a
					// single tap does not count toward re-enabling expand-all.
					iv_clickUsed = null;
					// Relies on the panel being the second child of the title's parent layout.
					LinearLayout lin_context = (LinearLayout) v.getParent();
					final DetailLinearLayout detail = (DetailLinearLayout) lin_context
							.getChildAt(1);

					// Three cases: with no highlight this title gets it; a second tap on the same
					// title removes it; a tap on another title moves it.
					if (showView == null) {
						showView = v;
						showView.setBackgroundColor(context.getResources()
								.getColor(R.color.show_detailitem));
					} else if (showView.equals(v)) {
						showView.setBackgroundColor(context.getResources()
								.getColor(R.color.list_title));
						showView = null;
					} else {
						showView.setBackgroundColor(context.getResources()
								.getColor(R.color.list_title));
						showView = v;
						showView.setBackgroundColor(context.getResources()
								.getColor(R.color.show_detailitem));
					}

					// Opening runs checkItemHeight first so that the panel's auto-scroll uses a
					// fresh srollEndHeight. It also closes the previous sentence panel and any
					// open dialogue panel.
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
						detail.setVisibility(android.view.View.VISIBLE);
						detail.show(DetailLinearLayout.DETAIL_INFO);
						// The panel reports how far to scroll, and the ScrollView applies it
						// smoothly.
						detail.setOnSrollAuto(new DetailLinearLayout.OnSrollAuto() {
							@Override
							public void scrollAuto(int scrollHeigh) {
								sv_sroll.smoothScrollBy(0, scrollHeigh);
							}
						});
						detail.setOpen(true);
						detail.setShowFinishImp(new ShowFinishImp() {
							@Override
							public void srollToTop() {
								// 暂无实现

							}
						});
					}

				}
			});
			Button btn_showDetail = (Button) convertView
					.findViewById(R.id.btn_show_detail);
			// The tag carries the row index into the shared listener below.
			btn_showDetail.setTag(i);
			btn_showDetail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					stopPlayAll();
					stopRepeatAll();
					releasePlay();
					Intent intent = new Intent(context, DetailShow.class);
					// DetailShow reads the list through the static Global.mDatas instead of the
					// intent.
					Global.mDatas = eList;
					cur = (Integer) v.getTag();
					intent.putExtra("SHOW_INDEX", cur);
					// Set so that onActivityResult maps the returned index into detail rather than
					// dDetail.
					showIndexState = SENTENCE_SHOW;
					isNeedRefresh = true;
					startActivityForResult(intent, SHOWINDEXREQUEST);
				}
			});
			lin_sentence.addView(convertView);
			detail[i].setVisibility(android.view.View.GONE);

		}

		/** 对话 **/
		dList = DbManager.getInstence(getApplicationContext()).queryFreq(sType,
				2, hasSmall);
		// Built the same way as the sentences, but the rows go into evli_dialogue.
		int d_count = dList.size();
		dDetail = new DetailLinearLayout[d_count];

		for (int i = 0; i < d_count; i++) {
			LinearLayout convertView = (LinearLayout) vi.inflate(
					R.layout.dia_listitem, null);
			TextView tv_senTitle = (TextView) convertView
					.findViewById(R.id.item_title);
			ExamSentence usedExam = dList.get(i);
			ImageView iv_pople = (ImageView) convertView
					.findViewById(R.id.pople);

			// Type "sa" starts with the man icon and any other type with the woman icon.
			if (usedExam.exam.getType().equals("sa")) {
				iv_pople.setImageResource(R.drawable.dialogue_man);
			} else {
				iv_pople.setImageResource(R.drawable.dialogue_woman);
			}

			// Each speaker's own text is tried first and the other speaker's text is used when it
			// is null or empty. The icon switches to match, except that the man icon is not set
			// when FLanguage is 13.
			String mLang = null;
			if (usedExam.exam.getType().equals("sa")) {
				mLang = usedExam.exam.getMotherManOrg();
				if (mLang == null || (mLang != null && mLang.equals(""))) {
					mLang = usedExam.exam.getMotherWomenOrg();
					iv_pople.setImageResource(R.drawable.dialogue_woman);
				}
			} else {
				mLang = usedExam.exam.getMotherWomenOrg();
				if (mLang == null || (mLang != null && mLang.equals(""))) {
					mLang = usedExam.exam.getMotherManOrg();
					if (FrmMain.setFLanguage.getInt("FLanguage", -1) != 13) {
						iv_pople.setImageResource(R.drawable.dialogue_man);
					}

				}
			}

			tv_senTitle.setTypeface(NationalFlag.getFont(context));
			tv_senTitle.setText(StringUtil.delSpecialChar(mLang));
			// The row holding the title is the click target for dialogue items, and autoPlay
			// clicks this same view.
			final LinearLayout lin_row = (LinearLayout) tv_senTitle
					.getParent();
			tv_senTitle.setTextColor(Color.BLACK);
			tv_senTitle.setTextSize(18);
			LinearLayout lin_senTitle = (LinearLayout) convertView
					.findViewById(R.id.detail);
			dDetail[i] = new DetailLinearLayout(context, usedExam.exam, i);
			final int tempDialogIndex = i;
			// 制定播放完成后是否自动播放下一条以及根据版面切换播放
			dDetail[i].setOnShowToEnd(new DetailLinearLayout.OnShowToEnd() {
				@Override
				public void onShowToEnd() {
					// Same as the sentence rows but with message what 1, so mHandler routes the
					// index into dDetail.
					if (isAutoPlayMode || isAutoRepeatMode) {
						// 0.5秒延时后播放
						mHandler.sendMessageDelayed(
								mHandler.obtainMessage(
										1,
										tempDialogIndex), 500);
					}
				}
			});
			dDetail[i].setFinishPlay(new DetailLinearLayout.FinishPlay() {
				@Override
				public void nextPlay(int index, boolean exits) {
					// After the last dialogue, repeat-all returns to sentence 0, or to dialogue 0
					// when there are no sentences, while play-all stops; otherwise the next
					// dialogue plays.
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

			dDetail[i].setId(2);
			lin_senTitle.addView(dDetail[i]);
			lin_row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (showView == null) {
						showView = v;
						showView.setBackgroundColor(context.getResources()
								.getColor(R.color.show_detailitem));
					} else if (showView.equals(v)) {
						showView.setBackgroundColor(context.getResources()
								.getColor(R.color.list_title));
						showView = null;
					} else {
						showView.setBackgroundColor(context.getResources()
								.getColor(R.color.list_title));
						showView = v;
						showView.setBackgroundColor(context.getResources()
								.getColor(R.color.show_detailitem));
					}

					// Dialogue counterpart of clearing iv_clickUsed, so that handlerDlg stops
					// counting.
					iv_clickDlg = null;
					// v is the row, so its parent's parent holds the detail container, whose first
					// child is the panel.
					final LinearLayout lin_row = (LinearLayout) v.getParent();
					final LinearLayout lin_detail = (LinearLayout) ((LinearLayout) lin_row
							.getParent()).findViewById(R.id.detail);
					final DetailLinearLayout detail = (DetailLinearLayout) lin_detail
							.getChildAt(0);

					if (detail.isOpen()) {
						detail.close();
						detail.setOpen(false);
					} else {
						// checkItemHeight can take the row because item_title is found beneath it.
						checkItemHeight(v, detail);

						if (!detail.equals(oldDlgDetail)) {
							if (oldDlgDetail != null) {
								oldDlgDetail.close();
								oldDlgDetail.setOpen(false);
							}
							oldDlgDetail = detail;
						}

						// Opening a dialogue closes any open sentence panel, keeping at most one
						// panel open across both lists.
						if (oldDetail != null) {
							oldDetail.close();
							oldDetail.setOpen(false);
						}
						detail.setVisibility(android.view.View.VISIBLE);
						detail.show(DetailLinearLayout.DETAIL_INFO);
						detail.setOnSrollAuto(new DetailLinearLayout.OnSrollAuto() {
							@Override
							public void scrollAuto(int scrollHeigh) {
								sv_sroll.smoothScrollBy(0, scrollHeigh);
							}
						});
						detail.setOpen(true);
						detail.setShowFinishImp(new ShowFinishImp() {
							@Override
							public void srollToTop() {

							}
						});
					}
				}
			});

			Button btn_showDetail = (Button) convertView
					.findViewById(R.id.btn_show_detail);
			btn_showDetail.setTag(i);
			btn_showDetail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					stopPlayAll();
					stopRepeatAll();
					releasePlay();
					Intent intent = new Intent(context, DetailShow.class);
					// Shares the dialogue list with DetailShow through the static Global.mDatas.
					Global.mDatas = dList;
					cur = (Integer) v.getTag();
					intent.putExtra("SHOW_INDEX", cur);

					cur = (Integer) v.getTag();
					intent.putExtra("SHOW_INDEX", cur);
					ExamSentence examSentence = dList.get(cur);
					// Dialogue type "sb" makes DetailShow start with the women's version.
					if (examSentence.exam.getType().equals("sb")) {
						intent.putExtra("SHOW_WOMEN", true);
					} else {
						intent.putExtra("SHOW_WOMEN", false);
					}

					isNeedRefresh = true;
					// Tells onActivityResult that the returned index belongs to dDetail.
					showIndexState = DIALOG_SHOW;
					startActivityForResult(intent, SHOWINDEXREQUEST);
				}
			});

			evli_dialogue.addView(convertView);
			dDetail[i].setVisibility(android.view.View.GONE);
		}
	}

	/**
	 * Works out the screen y that the panel's bottom should reach so that title plus panel sit
	 * centered between the header and the bottom bar. E.g. header bottom 200 and bar top 1000 give
	 * a height of 800; title 100 plus panel 300 gives 400; (800-400)/2 = 200; srollEndHeight =
	 * 200+200+400 = 800.
	 */
	private void checkItemHeight(View v, DetailLinearLayout detail) {
		TextView tv_mTong = (TextView) v.findViewById(R.id.item_title);
		int tilteHeight = tv_mTong.getHeight() + tv_mTong.getPaddingTop()
				+ tv_mTong.getPaddingBottom();
		arr = new int[2];
		int showItemHeight = tilteHeight + detail.getEndHeigh();
		int topHeight;
		int lastTopHeight;
		tv_title.getLocationOnScreen(arr);
		topHeight = arr[1] + tv_title.getHeight();

		int scrollBottom;
		lin_bottom.getLocationOnScreen(arr);
		scrollBottom = arr[1];

		// The visible height is measured on the first call only and reused afterward, even after a
		// language rebuild.
		if (scrollViewHeight == 0) {

			scrollViewHeight = scrollBottom - topHeight;
		}

		lastTopHeight = (scrollViewHeight - showItemHeight) / 2;
		detail.srollEndHeight = topHeight + lastTopHeight + showItemHeight;
	}

	/*
	 * 释放播放
	 */
	public void releasePlay() {
		// Stops only the two remembered open panels; the play-all and repeat-all flags are left as
		// they are.
		if (oldDlgDetail != null) {
			oldDlgDetail.stopPlay();
		}
		if (oldDetail != null) {
			oldDetail.stopPlay();
		}
	}

	private void findXmlView() {
		play_and_repeat_all_rl = (RelativeLayout) findViewById(R.id.play_and_repeat_all_rl);
		btn_repeat_all_iv = (ImageView) findViewById(R.id.btn_repeat_all_iv);
		btn_play_all_iv = (ImageView) findViewById(R.id.btn_play_all_iv);
		btn_play_all_iv.setOnClickListener(autoPlayListener);
		btn_repeat_all_iv.setOnClickListener(autoPlayListener);
		iv_nationalFlag = (ImageView) findViewById(R.id.national_flag);
		NationalFlag.showNationalFlag(iv_nationalFlag, null);

		lin_set_lang = (LinearLayout) findViewById(R.id.lin_set_lang);
		tv_title = (TextView) findViewById(R.id.header_title);
		tv_title.setTypeface(NationalFlag.getFontBold(context));
		lin_sentence = (LinearLayout) findViewById(R.id.lin_list);
		evli_dialogue = (LinearLayout) findViewById(R.id.lin_dialog);
		iv_expanUsed = (ImageView) findViewById(R.id.iv_expan_used);
		iv_expanDlg = (ImageView) findViewById(R.id.iv_expan_dlg);
		sv_sroll = (ScrollView) findViewById(R.id.scrollView1);

		TextView tv_sentence = (TextView) findViewById(R.id.tv_sentence_title);
		TextView tv_dialog = (TextView) findViewById(R.id.tv_dialog_title);
		tv_sentence.setTypeface(NationalFlag.getFontBold(context));
		tv_dialog.setTypeface(NationalFlag.getFontBold(context));

		lin_bottom = (LinearLayout) findViewById(R.id.bottom);

		// Chooses which bottom tab Bottom shows: 2 for the search page, 4 for speech recognition
		// (which wins if both extras are true), else 0.
		boolean searchPage = this.getIntent().getBooleanExtra("SEARCH_PAGE",
				false);
		boolean speechRecPage = this.getIntent().getBooleanExtra(
				"speechRecPage", false);
		int page = 0;
		if (searchPage) {
			page = 2;
		}
		if (speechRecPage) {
			page = 4;
		}
		Bottom bottom = Bottom.getInstance(this, page, false);
		// Switching tabs from the bottom bar turns off the transition animation.
		bottom.setOnStartChangeActivity(new OnStartChangeActivity() {

			@Override
			public void changeActivity() {
				overridePendingTransition(0, 0);

			}
		});
		lin_bottom.addView(bottom);
		iv_expanUsed.setOnClickListener(this);
		iv_expanDlg.setOnClickListener(this);
		lin_set_lang.setOnClickListener(this);

	}

	/**
	 * Stops playback of the currently open sentence and dialog items.
	 */
	public void stopRepeatAndPlay() {
		if (oldDetail != null) {
			oldDetail.stopPlay();
		}
		if (oldDlgDetail != null) {
			oldDlgDetail.stopPlay();
		}
	}

	/**
	 * Stops repeat-all playback. The notification is cancelled if
	 * isAutoRepeatMode is true
	 */
	public void stopRepeatAll() {
		// Stops the row that mHandler last reported. With currentPlayerType -1 nothing is stopped,
		// but the mode, icon, queued messages and notification are still reset.
		if (this.isAutoRepeatMode) {
			if (this.currentPlayerType == 0
					&& this.detail[this.currentPlayerIndex] != null) {
				this.detail[this.currentPlayerIndex].stopPlay();
			}
			if (this.currentPlayerType == 1
					&& this.dDetail[this.currentPlayerIndex] != null) {
				this.dDetail[this.currentPlayerIndex].stopPlay();
			}

			this.isAutoRepeatMode = false;
			// A play message still queued for the row that just opened is dropped.
			mHandler.removeCallbacksAndMessages(null);
			this.btn_repeat_all_iv
					.setImageResource(R.drawable.btn_repeat_all_start);
			NotificationManagerUtil.canclePlayerNotification(manager);
		}
	}

	/**
	 * Stops play-all playback. The notification is cancelled if
	 * isAutoPlayMode is true
	 */
	public void stopPlayAll() {
		// Same steps as stopRepeatAll, for play-all.
		if (this.isAutoPlayMode) {
			if (this.currentPlayerType == 0
					&& this.detail[this.currentPlayerIndex] != null) {
				this.detail[this.currentPlayerIndex].stopPlay();
			}
			if (this.currentPlayerType == 1
					&& this.dDetail[this.currentPlayerIndex] != null) {
				this.dDetail[this.currentPlayerIndex].stopPlay();
			}

			this.isAutoPlayMode = false;
			// A play message still queued for the row that just opened is dropped.
			mHandler.removeCallbacksAndMessages(null);
			this.btn_play_all_iv
					.setImageResource(R.drawable.btn_play_all_start);
			NotificationManagerUtil.canclePlayerNotification(manager);
		}
	}

	/*
	 * auto run play list
	 */

	private void autoPlay(int index, int sentenceType) {
		// Does nothing unless a mode is on, so a click that ends a mode also halts the chain.
		if (this.btn_repeat_all_iv == null || this.btn_play_all_iv == null
				|| (!this.isAutoPlayMode && !this.isAutoRepeatMode)) {
			return;
		}

		if (sentenceType == 0) {
			// An index past the last sentence continues with the first dialogue (the mHandler skip
			// path moves on from the final sentence this way). With no dialogue, repeat-all wraps
			// to sentence 0 and play-all stops, as the rows' nextPlay does.
			if (index >= detail.length && dDetail.length <= 0) {
				if (isAutoRepeatMode)
					autoPlay(0, 0);
				else
					stopPlayAll();
			} else if (index >= detail.length) {
				autoPlay(0, 1);
			} else {
				// Opening the row is what starts playback: the click opens the panel, whose
				// OnShowToEnd posts the play message. The click sound is switched off only around
				// the synthetic click.
				View itemView = (View) detail[index].getParent().getParent();
				// If the first panel already reports isShow, it is not clicked; the play message
				// is posted directly instead.
				if (index == 0 && detail[index].isShow == true) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(0,
									Integer.valueOf(index)), 500);
				} else {
					TextView tv_senTitle = (TextView) itemView
							.findViewById(R.id.item_title);
					tv_senTitle.setSoundEffectsEnabled(false);
					tv_senTitle.performClick();
					tv_senTitle.setSoundEffectsEnabled(true);
				}
			}

		} else if (index >= dDetail.length) {
			// No sentence and no dialogue: there is nothing to play, so the mode ends.
			stopPlayAll();
			stopRepeatAll();
		} else {
			// Dialogue rows are opened through the row layout rather than the title, matching the
			// listener set in initData.
			View itemView = (View) dDetail[index].getParent().getParent();
			if (index == 0 && dDetail[index].isShow == true) {
				mHandler.sendMessageDelayed(
						mHandler.obtainMessage(1,
								Integer.valueOf(index)), 500);
			} else {
				TextView tv_senTitle = (TextView) itemView
						.findViewById(R.id.item_title);
				LinearLayout lin_row = (LinearLayout) tv_senTitle.getParent();
				lin_row.setSoundEffectsEnabled(false);
				lin_row.performClick();
				lin_row.setSoundEffectsEnabled(true);
			}
		}
	}

	private OnClickListener autoPlayListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// auto play
			case R.id.btn_play_all_iv:
				// Starting one mode first stops the other, so at most one of the two flags is on.
				// Playback begins at sentence 0, or at dialogue 0 when there are no sentences.
				// With both lists empty, autoPlay(0, 1) ends both modes at once.
				if (!FrmSmallDetail.this.isAutoPlayMode) {
					stopRepeatAll();
					FrmSmallDetail.this.isAutoPlayMode = true;
					FrmSmallDetail.this.btn_play_all_iv
							.setImageResource(R.drawable.btn_play_all_stop);

					if (detail.length <= 0) {
						autoPlay(0, 1);
					} else {
						autoPlay(0, 0);
					}

				} else {
					stopPlayAll();
				}
				break;

			// repeat all play
			case R.id.btn_repeat_all_iv:
				if (!FrmSmallDetail.this.isAutoRepeatMode) {
					stopPlayAll();

					FrmSmallDetail.this.isAutoRepeatMode = true;
					FrmSmallDetail.this.btn_repeat_all_iv
							.setImageResource(R.drawable.btn_repeat_all_stop);
					if (detail.length <= 0) {
						autoPlay(0, 1);
					} else {
						autoPlay(0, 0);
					}

				} else {
					stopRepeatAll();

				}
				break;

			default:
				break;
			}
		}
	};

	private android.os.Handler mHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Index and type are stored before acting so that the stop methods know which panel is
			// playing.
			FrmSmallDetail.this.currentPlayerIndex = (Integer) msg.obj;
			FrmSmallDetail.this.currentPlayerType = msg.what;
			switch (msg.what) {
			// 句子处理
			case 0:
				// A disabled play button is skipped rather than clicked. E.g. a disabled sentence
				// 4 of 5 leads to autoPlay(5, 0), which moves on to dialogue 0 or wraps.
				if (FrmSmallDetail.this.detail[currentPlayerIndex].btn_play
						.isEnabled()) {
					FrmSmallDetail.this.detail[currentPlayerIndex].btn_play
							.performClick();
					FrmSmallDetail.this.detail[currentPlayerIndex]
							.setSoundEffectsEnabled(false);
				}else{
					FrmSmallDetail.this.autoPlay(currentPlayerIndex+1, 0);
				}

				break;
			// 对话处理
			case 1:
				if (FrmSmallDetail.this.dDetail[currentPlayerIndex].btn_play
						.isEnabled()) {
					FrmSmallDetail.this.dDetail[currentPlayerIndex].btn_play
							.performClick();
					FrmSmallDetail.this.dDetail[currentPlayerIndex]
							.setSoundEffectsEnabled(false);
				} else {// 对话播放完成后处理是否重复播放还是停止播放
					// A disabled last dialogue ends play-all. Under repeat, autoPlay(0, 0)
					// restarts, and with no sentences it passes straight on to dialogue 0.
					if (currentPlayerIndex >= dDetail.length - 1) {// 是否是最后一个
						if (FrmSmallDetail.this.isAutoPlayMode) {
							stopPlayAll();
						}
						if (FrmSmallDetail.this.isAutoRepeatMode) {
							autoPlay(0, 0);
						}
					} else { // 如果不是最后一个继续播放
						autoPlay(currentPlayerIndex + 1, 1);
					}

				}
				break;
			}
		}
	};

	/**
	 * Holds the expand button while an expand/collapse-all is in progress and null after a single
	 * row tap; the completion handlers count only while it is set.
	 */
	private ImageView iv_clickUsed;
	private ImageView iv_clickDlg;

	@Override
	public void onClick(View v) {
		int[] location = new int[2];
		lin_bottom.getLocationInWindow(location);
		// Opening the language popup also halts all playback.
		if (v == lin_set_lang) {
			setAlert = new SetLangView(context, false);
			setAlert.setSelectChange(this);
			setAlert.showUpWin(context, iv_nationalFlag);
			stopPlayAll();
			stopRepeatAll();
			releasePlay();
		} else if (v == iv_expanUsed) {
			iv_clickUsed = iv_expanUsed;
			int count = eList.size();
			// Expand-all gives each panel the handlerSen callback and resets heigh before
			// updateMain. The button stays unclickable until handlerSen has counted one completion
			// message per panel.
			if (!isUsedExpanAll) {
				for (int j = 0; j < count; j++) {
					// The open panel's flag is cleared, because expand-all skips the single-open
					// bookkeeping done by title clicks.
					if (detail[j].equals(oldDetail)) {
						oldDetail.setOpen(false);
					}
					detail[j].heigh = 0;
					detail[j].setmHandler(handlerSen);
					detail[j].setVisibility(android.view.View.VISIBLE);
					detail[j].updateMain(DetailLinearLayout.MAIN_INFO);
				}
				iv_expanUsed.setImageResource(R.drawable.close_all);
				isUsedExpanAll = true;
			} else {
				for (int j = 0; j < count; j++) {
					detail[j].setmHandler(handlerSen);
					detail[j].setVisibility(android.view.View.VISIBLE);
					detail[j].close();
				}
				iv_expanUsed.setImageResource(R.drawable.expan_all);
				isUsedExpanAll = false;
			}
			iv_expanUsed.setClickable(false);

		} else if (v == iv_expanDlg) {
			iv_clickDlg = iv_expanDlg;
			int count = dList.size();
			// Same expand/collapse steps for dialogue, counted by handlerDlg.
			if (!isDlgExpanAll) {
				for (int j = 0; j < count; j++) {
					if (dDetail[j].equals(oldDlgDetail)) {
						oldDlgDetail.setOpen(false);
					}
					dDetail[j].heigh = 0;
					dDetail[j].setmHandler(handlerDlg);
					dDetail[j].setVisibility(android.view.View.VISIBLE);
					dDetail[j].updateMain(DetailLinearLayout.MAIN_INFO);
				}

				iv_expanDlg.setImageResource(R.drawable.close_all);
				isDlgExpanAll = true;
			} else {
				for (int j = 0; j < count; j++) {
					dDetail[j].setmHandler(handlerDlg);
					dDetail[j].setVisibility(android.view.View.VISIBLE);
					dDetail[j].close();
				}
				iv_expanDlg.setImageResource(R.drawable.expan_all);
				isDlgExpanAll = false;
			}
			iv_expanDlg.setClickable(false);
		}
	}

	/*********** 监听句子是否完成 **************/
	private Handler handlerSen = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// Counts only while iv_clickUsed still holds the expand button. E.g. with 6
				// sentences the sixth message re-enables it and resets the count to 0.
				if (iv_clickUsed == iv_expanUsed) {
					int count = detail.length;
					totleUsed++;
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

	/*********** 监听对话是否完成 **************/
	private Handler handlerDlg = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// Dialogue counterpart, compared against dDetail.length.
				if (iv_clickDlg == iv_expanDlg) {
					int count = dDetail.length;
					totleDlg++;
					if (totleDlg == count) {
						iv_expanDlg.setClickable(true);
						totleDlg = 0;
					}
				}
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onStop() {
		super.onStop();
		// While a mode is still running as the activity leaves the screen, a player notification
		// is posted; onStart removes it again.
		if (isAutoPlayMode || isAutoRepeatMode) {
			NotificationManagerUtil.showPlayerNotification(manager, context);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		NotificationManagerUtil.canclePlayerNotification(manager);
	}

	@Override
	protected void onPause() {

		// Only leaving for another package counts as going to the background, which saves the end
		// time; switching within the app does not.
		if (ActivityUtil.getTopActivityPackageName(this).compareTo(
				this.getPackageName()) != 0) {

			isBackground = true;
			Util.saveEndtime(System.currentTimeMillis(), context);
		}
		// Pairs with the registration in onResume, so each resume has exactly one registered
		// receiver.
		unregisterReceiver(headsetPlugReceiver);// 注销耳机插拔监听
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Show select language image
		NationalFlag.showNationalFlag(iv_nationalFlag, null);

		// Favorites are refreshed before the language check; a language change then rebuilds the
		// lists anyway.
		if (isNeedRefresh) {
			updateFavoriteState();
			isNeedRefresh = false;
		}

		if (iBeforeForLang != FrmMain.setFLanguage.getInt("FLanguage", -1)) {
			onchange();
			iBeforeForLang = FrmMain.setFLanguage.getInt("FLanguage", -1);
		}

		// Return statistics are sent only when Util.checkNetwork reports nonzero, but the flag is
		// cleared either way.
		if (isBackground) {
			if (Util.checkNetwork(context) != 0) {
				Util.sendLcsWithDn(System.currentTimeMillis(), context);
				Util.nClickRequest(context, "androidapp.phrase", "exe.cnt");
			}

			isBackground = false;
		}

		// 注册耳机插拔监听
		registerHeadsetPlugReceiver();
		super.onResume();

	}

	/**
	 * Update Favorite State
	 */
	private void updateFavoriteState() {
		// The count comes from the list as it was before the requery, so the loop covers the
		// existing panels. New exam objects are pushed into them without rebuilding any views,
		// which relies on the requery returning the same rows in the same order.
		int count = eList.size();
		eList = DbManager.getInstence(getApplicationContext()).queryFreq(sType,
				1, hasSmall);
		dList = DbManager.getInstence(getApplicationContext()).queryFreq(sType,
				2, hasSmall);
		for (int j = 0; j < count; j++) {
			detail[j].exam = eList.get(j).exam;
			detail[j].refreshFavorite(detail[j].exam);
		}

		for (int i = 0; i < dList.size(); i++) {
			dDetail[i].exam = dList.get(i).exam;
			dDetail[i].refreshFavorite(dDetail[i].exam);
		}
	}

	@Override
	public void onchange() {
		NationalFlag.showNationalFlag(iv_nationalFlag, null);
		// Both lists and containers are emptied before initData refills them, since initData only
		// appends rows.
		eList.removeAll(eList);
		lin_sentence.removeAllViews();

		evli_dialogue.removeAllViews();
		dList.removeAll(dList);
		// 记录，方便语言重用
		iBeforeForLang = FrmMain.setFLanguage.getInt("FLanguage", -1);
		initData();

		setAlert = null;

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Removes this activity from ApplicationManager's list, then runs the same stop logic as
		// onDestroy and requests garbage collection.
		ApplicationManager.getInstance().activitylist.remove(this);
		onDestroy();
		System.gc();
	}

	private void registerHeadsetPlugReceiver() {
		// A fresh receiver object is used for every registration.
		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetPlugReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Halts any open panel and both modes, which also clears queued play messages and the
		// player notification.
		stopRepeatAndPlay();
		stopPlayAll();
		stopRepeatAll();
		super.onDestroy();

	}

}
