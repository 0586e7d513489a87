/*
 * Runs a voice search over phrasebook sentences. A microphone press opens a popup with a 90-bar
 * volume strip, and SpeechRecognise reports to SpeechRecHandler by message code: 2 volume, 5 end
 * of input, 1 error, 3 result XML, 6 no network, 4 toast timeout. A non-empty result switches to
 * the result list, a worker thread loads sentences and category flags from DbManager into shared
 * lists, and SearchHandler builds the adapter on the UI thread, after which TextSpeechHandler may
 * open the first row and press its play button. Tapping a history row replays a stored search
 * without the microphone through the same worker and handler. Screens are ViewAnimator children 0
 * and 1 (FORWARD_ONE, FORWARD_TWO), which back() unwinds before the two-press quit in
 * onBackPressed; the query text, fLan, fLanBase, langType, searchIdList and the exactness flags
 * are shared by every path and must be set before the worker starts.
 */
package com.nhn.android.phrasebookplus;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.nhn.android.ApplicationManager;
import com.nhn.android.Global;
import com.nhn.android.adapter.SpeechRecHistoryItemAdapter;
import com.nhn.android.adapter.SpeechRecSearchContentAdapter;
import com.nhn.android.anim.AnimManager;
import com.nhn.android.db.obj.Exam;
import com.nhn.android.db.obj.ExamSentence;
import com.nhn.android.db.obj.SpeechRecHistory;
import com.nhn.android.dbManager.DbManager;
import com.nhn.android.speechRec.SpeechRecResultObj;
import com.nhn.android.speechRec.SpeechRecognise;
import com.nhn.android.speechRec.XMLContentHandler;
import com.nhn.android.view.Bottom;
import com.nhn.android.view.DetailLinearLayout;
import com.nhn.android.view.DetailTextView;
import com.nhn.android.view.OnStartChangeActivity;
import com.nhn.speex.SpeexPlayer;
import com.nhn.util.ActivityUtil;
import com.nhn.util.ClockDisplayReceiver;
import com.nhn.util.HeadsetPlugReceiver;
import com.nhn.util.MediaManager;
import com.nhn.util.NationalFlag;
import com.nhn.util.StringUtil;
import com.nhn.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Lifecycle order matters: onCreate creates the three handlers before the recognizer that posts to
 * one of them, and resolves views before fonts and listeners use them. The headset receiver is
 * registered in onResume and unregistered in onPause, while the screen-off receiver from onCreate
 * is released in onDestroy.
 */
public class SpeechRecSearchActivity extends Activity {

	/**
	 * Set in onPause when the top task belongs to another package; onResume then sends the usage
	 * requests once and clears it.
	 */
	private Boolean isBackground = false;
	/**
	 * input_real_value is the query used for database flag lookups, highlighting and web
	 * dictionary URLs; input_show_value is the displayed form and the key for history rows. Both
	 * come from the parsed recognition result or from a tapped history row.
	 */
	private String input_real_value = "", input_show_value = "";
	private RelativeLayout speech_rec_main_rl;
	/**
	 * Child indexes 0 and 1, used for every ViewAnimator in this screen.
	 */
	private int FORWARD_ONE = 0, FORWARD_TWO = 1;
	private SpeechRecognise sr;
	private Context c;
	private ImageView speech_rec_voice_form_close_iv, iv_speaker_btn,
			sr_search_main_speaker_btn, sr_search_main_back_btn,
			sr_search_no_result_web_dic_hint_iv;
	private TextView speech_rec_search_title_tv, speech_rec_main_title_tv,
			speech_rec_title_tv, sr_snr_result_tv, sr_search_marks_tv,
			sr_search_main_inputvalue_tv, sr_search_main_inputvalue_end_tv,
			sr_search_no_result_web_dic_head_tv,
			sr_search_no_result_web_dic_hint_tv,
			sr_search_no_result_web_dic_hint_all_tv, search_web_dic_tv1,
			search_web_dic_tv2, search_web_dic_tv3,
			sr_search_no_result_web_dic_hint_trans_tv;
	private ProgressBar speech_rec_voice_form_pb;
	private ViewAnimator speech_rec_main_content_va, va_main,
			speech_rec_noresult_va, speech_rec_history_va;
	private LinearLayout speech_rec_voice_form_ll, speech_rec_voice_form_root,
			speech_rec_voice_form_end_ll, bottom_lay,
			search_more_with_web_dic, search_more_with_web_dic_inner;
	/**
	 * lastPotions is the adapter position to restore after returning from a dialogue or detail
	 * screen, with -1 meaning none; SearchHandler consumes it and resets it to -1. lastShowPotion
	 * records the row whose detail was opened last.
	 */
	public int lastPotions = -1, lastShowPotion = -1;
	/**
	 * Set only in onActivityResult, so that the next adapter SearchHandler builds reopens the row
	 * at lastPotions.
	 */
	private boolean ismOpen = false;
	private PopupWindow popupWindow;
	private ListView speech_rec_lv_history;
	private SpeechRecSearchContentAdapter.OnSChickListener sListener;
	private SpeechRecSearchContentAdapter.OnSFChickListener sfListener;
	private Handler speechRecHandler, searchHandler, textSpeechHandler;
	Toast toast;
	private Bottom bottom;
	private LayoutInflater mLayoutInflater;
	/**
	 * True only while the current result came from the microphone (set in initVoiceForm). It gates
	 * the delayed auto-open and the TTS playback in the worker, and is cleared when a search is
	 * rerun from history, after a child activity returns, or after a language change.
	 */
	private Boolean isInputWithmico;
	/**
	 * Receives the newest volume bar on each level update; at end of input its bars are shrunk
	 * into the summary strip. Each microphone press replaces it with a new list.
	 */
	public ArrayList<ImageView> removedViews;
	/**
	 * fLan is the flag currently in effect and may follow the recognized language; fLanBase
	 * (declared below) is the flag at entry, which is written back to settings whenever the screen
	 * is left or a new recording starts.
	 */
	private int fLan;
	private String langType;
	private SpeechRecSearchContentAdapter adapter;
	private ListView lv_all, lv_current;
	private ClockDisplayReceiver clockDisplay;
	private DetailLinearLayout cLay;
	private ArrayList<ExamSentence> ds;
	private RelativeLayout parentLay;
	/**
	 * Static, so the open detail layout and its row survive across instances; onCreate clears
	 * dll_before so a layout from an older instance is not closed or stopped by this one.
	 */
	public static DetailLinearLayout dll_before;
	public static SpeechRecSearchContentAdapter.SItem sItem_before;

	public boolean isLast = false, isTop = false;
	private View.OnClickListener speakerListener;
	private ArrayList<ExamSentence> examDatas, flagDatas, allDatas;
	private SpeexPlayer spxplay;
	private Boolean isExactMatching;
	private String ttsUrl;
	public List<View> topViews = new ArrayList<View>();
	/**
	 * pageCount is the visible row count captured on the first row click and used to decide
	 * whether a row is in the first half-page. quitState is REMIND_QUIT (0) or QUIT (1): showToast
	 * sets QUIT and closeToast restores REMIND_QUIT three seconds later.
	 */
	private int pageCount = -1, quitState = 0, fLanBase;
	private static final int QUIT = 1, REMIND_QUIT = 0;
	/**
	 * lastHeight stands in for a row summary height that measures 0; bPotion is the previously
	 * clicked position, compared in the scroll correction.
	 */
	public int lastHeight = -1, bPotion = 0;
	private Thread cThread;
	
	/**
	 * Each map holds the keys "id" and "sex". It is filled by the XML parse or rebuilt from a
	 * history row, and reused when onResume or onActivityResult reruns the search.
	 */
	private ArrayList<HashMap<String, String>> searchIdList;
	
	/**
	 * Web dictionary label, URL prefix and click-log codes chosen by initString for the current
	 * flag. All but searchResultNclickAllSrc are null for flags without a case, which hides the
	 * dictionary links.
	 */
	private String searchWebUrl;
	private String searchWebDicType;
	private String searchNclickSrc;
	private String searchNoresultNclickSrc;
	private String searchResultNclickAllSrc;
	
	/**
	 * Copy of fLan taken by initString; it is sent as an extra parameter with the all-dictionary
	 * click log.
	 */
	private int curLang;
	
	/**
	 * Scrolls so the clicked position (arg2) and the one after it are visible, clamped at the last
	 * row. For a count of 10: i = 3 gives j = 4, while i = 9 gives j = 9. The post runs it after
	 * the list's pending layout pass.
	 */
	private Handler scrollhandler = new Handler() {
		public void handleMessage(Message msg) {
			final int i = msg.arg2;
			lv_current.post(new Runnable() {
				public void run() {
					int j = i + 1;
					if (adapter.getCount() - 1 == i) {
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
	 * Guards the two microphone buttons against a second press. It is cleared when a recording
	 * starts and restored by the popup dismiss listener or when a permission request replaces the
	 * popup.
	 */
	private Boolean isMicButtonClickable = true;
	

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.speech_rec_search);		

		// When Util.check reports true, the whole application exits and none of the setup below
		// runs.
		boolean isFinish = Util.check(SpeechRecSearchActivity.this,
				FrmMain.setFLanguage);

		if (isFinish) {
			Global.SDCARD_ENABLE = true;
			ApplicationManager.getInstance().exit();
		} else {

			ApplicationManager.getInstance().addActivity(this);

			// Persists the number of activities tracked by ApplicationManager.
			FrmMain.settingEditor.putInt("COUNT",
					ApplicationManager.getInstance().activitylist.size());
			FrmMain.settingEditor.commit();
			

			c = this;
			// Drops any detail layout left in the static field by an earlier instance.
			dll_before = null;
			fLan = NationalFlag.showNationalFlag();
			fLanBase = fLan;
			langType = NationalFlag.getFlagByIntFlag(fLan);
			ds = new ArrayList<ExamSentence>();

			// 语音识别处理器
			speechRecHandler = new SpeechRecHandler();
			// 搜索处理器
			searchHandler = new SearchHandler();
			// 语音识别后自动TTS处理器
			textSpeechHandler = new TextSpeechHandler();

			// The recognizer is bound to a language code and to speechRecHandler, so it must be
			// recreated whenever langType changes (see onResume).
			sr = new SpeechRecognise(speechRecHandler, langType);

			// Every later setup step dereferences views, so findId must run first.
			findId();

			// All result handling goes through lv_current, which points at the single result list.
			lv_current = lv_all;
			setFont();

			initBottom();

			initListener();
			setListener();

			adjustSmParentHeight();

			// Paired with the unregisterReceiver call in onDestroy.
			registerReceiverForScreenClose();

			// 填充数据
			fillDate();

		}
	}

	protected void onResume() {

		// If the flag was changed on another screen, the current search, if one was made, is rerun
		// in the new language and the recognizer is recreated for it.
		if(fLan != NationalFlag.showNationalFlag()){
			isInputWithmico = false;
			
			fLan = NationalFlag.showNationalFlag();
			fLanBase = fLan;
			langType = NationalFlag.getFlagByIntFlag(fLan);
			
			if (searchIdList != null) {
				forwordToSearchListPage();
				startForwardAndFillDateThread(searchIdList, false);
			}
		
			sr = new SpeechRecognise(speechRecHandler, langType);
		}
		
		// Runs on every resume so the web dictionary labels and URLs match fLan, including after
		// another screen changed the flag.
		initString();
		
		// Resumes the shared media player only if onPause paused it (Global.isPlay) and no lock is
		// held, then clears both flags.
		if (Global.isPlay && !Global.isLock) {
			if (null != MediaManager.myPlayer) {
				MediaManager.myPlayer.start();
				Global.isLock = false;
				Global.isPlay = false;
			}
		}
		
		// NClick request for background action
		if (isBackground == true) {

			// The usage requests are sent only when Util.checkNetwork reports a connection;
			// isBackground is cleared either way.
			if (Util.checkNetwork(c) != 0) {
				Util.sendLcsWithDn(System.currentTimeMillis(), c);
				Util.nClickRequest(c, "androidapp.phrase", "exe.cnt");
			}
			isBackground = false;
		}
		
		// A new receiver is created on each resume because onPause unregisters the previous one.
		registerHeadsetPlugReceiver();

		super.onResume();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A rerun after a child activity must not auto-open or auto-play as a microphone search
		// would.
		isInputWithmico = false;

		if (null != data) {
			// The child screen returns ISDEL 1 or 2; the search is then rerun with ismOpen set, so
			// the row at lastPotions opens again.
			int isDel = data.getIntExtra("ISDEL", -1);
			if (isDel == 1 || isDel == 2) {
				ismOpen = true;
				forwordToSearchListPage();
				startForwardAndFillDateThread(searchIdList, false);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onPause() {
		
		// Stops TTS audio from the last recognition so it does not continue in the background.
		if (spxplay != null) {
			spxplay.stopPlay();
		}
		
		// Marks the shared player so that onResume restarts it.
		if (null != MediaManager.myPlayer && MediaManager.myPlayer.isPlaying()) {
			Global.isPlay = true;
			MediaManager.myPlayer.pause();
		}
		// NClick request for background action
		if (ActivityUtil.getTopActivityPackageName(this).compareTo(
				this.getPackageName()) != 0) {

			// Only a switch to another package counts as going to the background; the end time is
			// saved for the next resume.
			isBackground = true;

			Util.saveEndtime(System.currentTimeMillis(), c);
		}
		
		// Balances the registration made in onResume.
		unregisterReceiver(headsetPlugReceiver);
		
		super.onPause();
	}

	protected void onDestroy() {
		// Balances registerReceiverForScreenClose from onCreate.
		unregisterReceiver(clockDisplay);
		super.onDestroy();
	}

	/**
	 * 键盘按钮捕获事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// HOME saves the entry flag so other screens start in it. BACK first lets back() unwind
		// the in-screen pages.
		switch (keyCode) {
		// 回退主界面事件
		case KeyEvent.KEYCODE_HOME: {
			FrmMain.setFLanguageEditor.putInt("FLanguage", fLanBase);
			FrmMain.setFLanguageEditor.commit();
			break;
		}
		// 返回按钮事件
		case KeyEvent.KEYCODE_BACK:
			// Returning false without calling super.onKeyDown keeps the default back handling from
			// starting. When back() finds nothing to unwind, the key falls through to super and
			// onBackPressed runs.
			if (!back(REMIND_QUIT)) {
				return false;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 点击返回按钮触发事件
	 */
	@Override
	public void onBackPressed() {
		// The first press shows the reminder and sets QUIT. Message 4, sent 3000 ms later,
		// restores REMIND_QUIT, so only a second press inside that window exits the application
		// and finishes.
		if (quitState == REMIND_QUIT) {
			// 提示
			showToast();
		} else {
			if (quitState == QUIT) {
				// 提示结束应用
				ApplicationManager.getInstance().exit();
			}
			super.onBackPressed();
		}

	}
	// 获取控件ID
	private void findId() {
		// 语音识别中及结果UI
		speech_rec_main_content_va = (ViewAnimator) findViewById(R.id.speech_rec_main_content_va);
		// The voice form is inflated outside the activity layout; showVoiceFormUpwin later hosts
		// its root in a PopupWindow.
		mLayoutInflater = (LayoutInflater) c
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		speech_rec_voice_form_root = (LinearLayout) mLayoutInflater.inflate(
				R.layout.speech_rec_voice_form, null, true);
		speech_rec_voice_form_ll = (LinearLayout) speech_rec_voice_form_root
				.findViewById(R.id.speech_rec_voice_form_ll);
		speech_rec_voice_form_end_ll = (LinearLayout) speech_rec_voice_form_root
				.findViewById(R.id.speech_rec_voice_form_end_ll);
		speech_rec_voice_form_pb = (ProgressBar) speech_rec_voice_form_root
				.findViewById(R.id.speech_rec_voice_form_pb);
		speech_rec_title_tv = (TextView) speech_rec_voice_form_root
				.findViewById(R.id.speech_rec_title_tv);
		speech_rec_voice_form_close_iv = (ImageView) speech_rec_voice_form_root
				.findViewById(R.id.speech_rec_voice_form_close_iv);
		speech_rec_search_title_tv = (TextView) findViewById(R.id.speech_rec_search_title_tv);
		speech_rec_main_title_tv = (TextView) findViewById(R.id.speech_rec_main_title_tv);
		sr_snr_result_tv = (TextView) findViewById(R.id.sr_snr_result_tv);
		speech_rec_lv_history = (ListView) findViewById(R.id.speech_rec_lv_history);
		speech_rec_history_va = (ViewAnimator) findViewById(R.id.speech_rec_history_va);
		speech_rec_main_rl = (RelativeLayout) findViewById(R.id.speech_rec_main_rl);		
		sr_search_marks_tv = (TextView) findViewById(R.id.sr_search_marks_tv);
		sr_search_main_inputvalue_tv = (TextView) findViewById(R.id.sr_search_main_inputvalue_tv);
		sr_search_main_inputvalue_end_tv = (TextView) findViewById(R.id.sr_search_main_inputvalue_end_tv);		
		sr_search_no_result_web_dic_head_tv = (TextView) findViewById(R.id.sr_search_no_result_web_dic_head_tv);
		sr_search_no_result_web_dic_hint_tv = (TextView) findViewById(R.id.sr_search_no_result_web_dic_hint_tv);
		sr_search_no_result_web_dic_hint_all_tv = (TextView) findViewById(R.id.sr_search_no_result_web_dic_hint_all_tv);
		sr_search_no_result_web_dic_hint_trans_tv = (TextView) findViewById(R.id.sr_search_no_result_web_dic_hint_trans_tv);
		sr_search_no_result_web_dic_hint_iv = (ImageView) findViewById(R.id.sr_search_no_result_web_dic_hint_iv);
		iv_speaker_btn = (ImageView) findViewById(R.id.iv_speaker_btn);
		va_main = (ViewAnimator) findViewById(R.id.search_va_main);
		speech_rec_noresult_va = (ViewAnimator) findViewById(R.id.speech_rec_noresult_va);
		lv_all = (ListView) findViewById(R.id.sm_lv_all);
		// The web dictionary block is also inflated standalone, because it is attached to the
		// result list as a footer.
		search_more_with_web_dic = (LinearLayout)LayoutInflater.from(c).inflate(R.layout.search_more_with_web_dic, null);
		search_more_with_web_dic_inner = (LinearLayout)search_more_with_web_dic.findViewById(R.id.search_more_with_web_dic_inner);
		search_web_dic_tv1 = (TextView)search_more_with_web_dic.findViewById(R.id.search_web_dic_tv1);
		search_web_dic_tv2 = (TextView)search_more_with_web_dic.findViewById(R.id.search_web_dic_tv2);
		search_web_dic_tv3 = (TextView)search_more_with_web_dic.findViewById(R.id.search_web_dic_tv3);
		bottom_lay = (LinearLayout) findViewById(R.id.search_ll_bottom);
		getResources().getColor(R.color.web_dic_hint);
		sr_search_main_inputvalue_tv = (TextView) findViewById(R.id.sr_search_main_inputvalue_tv);
		sr_search_main_speaker_btn = (ImageView) findViewById(R.id.sr_search_main_speaker_btn);
		sr_search_main_back_btn = (ImageView) findViewById(R.id.sr_search_main_back_btn);
		parentLay = (RelativeLayout) findViewById(R.id.sm_parent);
		
	}

	/**
	 * 设置网页搜索样式
	 */
	private void initString() {
		// Fills the web dictionary fields for the current flag. For example, CN_FOREIGN sets the
		// label on both text views, a URL prefix to which the query is appended, and three
		// click-log codes.
		curLang = fLan;
		switch (curLang) {
		case Global.JP_FOREIGN:
			search_web_dic_tv2.setText("일본어사전");
			sr_search_no_result_web_dic_hint_tv.setText("일본어사전");
			searchWebDicType = "일본어사전";
			searchWebUrl = "https://ja.dict.naver.com/search.nhn?query=";
			searchNoresultNclickSrc = "vrc.jpother";
			searchResultNclickAllSrc = "vrc.jpall";
			searchNclickSrc = "vrc.jpmore";
			break;

		case Global.CN_FOREIGN:
			search_web_dic_tv2.setText("중국어사전");
			sr_search_no_result_web_dic_hint_tv.setText("중국어사전");
			searchWebDicType = "중국어사전";
			searchWebUrl = "https://korean.dict.naver.com/kozhdict/chinese/#/search?range=all&query=";
			searchNoresultNclickSrc = "vrc.cnother";
			searchResultNclickAllSrc = "vrc.cnall";
			searchNclickSrc = "vrc.cnmore";
			break;

		case Global.RU_FOREIGN:
			search_web_dic_tv2.setText("러시아어사전");
			sr_search_no_result_web_dic_hint_tv.setText("러시아어사전");
			searchWebDicType = "러시아어사전";
			searchWebUrl = "https://dict.naver.com/rukodict/#/search?query=";
			searchNclickSrc = "rud.more";
			searchNoresultNclickSrc = "rud.xmore";
			searchResultNclickAllSrc = "rud.xall";
			break;

		case Global.DE_FOREIGN:
			search_web_dic_tv2.setText("독일어사전");
			sr_search_no_result_web_dic_hint_tv.setText("독일어사전");
			searchWebDicType = "독일어사전";
			searchWebUrl = "https://dict.naver.com/dekodict/#/search?range=all&query=";
			searchNclickSrc = "ded.more";
			searchNoresultNclickSrc = "ded.xmore";
			searchResultNclickAllSrc = "ded.xall";
			break;

		case Global.VN_FOREIGN:
			search_web_dic_tv2.setText("베트남어사전");
			sr_search_no_result_web_dic_hint_tv.setText("베트남어사전");
			searchWebDicType = "베트남어사전";
			searchWebUrl = "https://dict.naver.com/vikodict/#/search?query=";
			searchNclickSrc = "vnd.more";
			searchNoresultNclickSrc = "vnd.xmore";
			searchResultNclickAllSrc = "vnd.xall";
			break;

		case Global.EN_FOREIGN:
			search_web_dic_tv2.setText("영어사전");
			sr_search_no_result_web_dic_hint_tv.setText("영어사전");
			searchWebDicType = "영어사전";
			searchWebUrl = "https://endic.naver.com/search.nhn?searchOption=all&query=";
			searchNoresultNclickSrc = "vrc.enother";
			searchResultNclickAllSrc = "vrc.enall";
			searchNclickSrc = "vrc.enmore";
			break;

		case Global.ES_FOREIGN:
			search_web_dic_tv2.setText("스페인어사전");
			sr_search_no_result_web_dic_hint_tv.setText("스페인어사전");
			searchWebDicType = "스페인어사전";
			searchWebUrl = "https://dict.naver.com/eskodict/#/search?range=all&query=";
			searchNclickSrc = "spd.more";
			searchNoresultNclickSrc = "spd.xmore";
			searchResultNclickAllSrc = "spd.xall";
			break;

		case Global.FR_FOREIGN:
			search_web_dic_tv2.setText("프랑스어사전");
			sr_search_no_result_web_dic_hint_tv.setText("프랑스어사전");
			searchWebDicType = "프랑스어사전";
			searchWebUrl = "https://dict.naver.com/frkodict/#/search?query=";
			searchNclickSrc = "frd.more";
			searchNoresultNclickSrc = "frd.xmore";
			searchResultNclickAllSrc = "frd.xall";
			break;
			
		case Global.ID_FOREIGN:
			search_web_dic_tv2.setText("인도네시아어사전");
			sr_search_no_result_web_dic_hint_tv.setText("인도네시아어사전");
			searchWebDicType = "인도네시아어사전";
			searchWebUrl = "https://dict.naver.com/idkodict/#/search?query=";
			searchNclickSrc = "idd.more";
			searchNoresultNclickSrc = "idd.xmore";
			searchResultNclickAllSrc = "idd.xall";
			break;
			
		case Global.TR_FOREIGN:
			search_web_dic_tv2.setText("터키어사전");
			sr_search_no_result_web_dic_hint_tv.setText("터키어사전");
			searchWebDicType = "터키어사전";
			searchWebUrl = "https://dict.naver.com/trkodict/#/search?query=";
			searchNclickSrc = "trd.more";
			searchNoresultNclickSrc = "trd.xmore";
			searchResultNclickAllSrc = "trd.xall";
			break;
			
		case Global.PT_FOREIGN:
			search_web_dic_tv2.setText("포르투갈어사전");
			sr_search_no_result_web_dic_hint_tv.setText("포르투갈어사전");
			searchWebDicType = "포르투갈어사전";
			searchWebUrl = "https://dict.naver.com/ptkodict/#/search?query=";
			searchNclickSrc = "ptd.more";
			searchNoresultNclickSrc = "ptd.xmore";
			searchResultNclickAllSrc = "ptd.xall";
			break;
			
		case Global.MN_FOREIGN:
			search_web_dic_tv2.setText("몽골어사전");
			sr_search_no_result_web_dic_hint_tv.setText("몽골어사전");
			searchWebDicType = "몽골어사전";
			searchWebUrl = "https://dict.naver.com/mnkodict/#/search?query=";
			searchNclickSrc = "mnd.more";
			searchNoresultNclickSrc = "mnd.xmore";
			searchResultNclickAllSrc = "mnd.xall";
			break;
			
		// Without a dictionary, searchWebDicType and searchWebUrl are null; SearchHandler then
		// removes the footer and the no-result page hides its per-language link.
		default:
			searchWebDicType = null;
			searchWebUrl = null;
			searchNclickSrc = null;
			searchNoresultNclickSrc = null;
			searchResultNclickAllSrc = "vrc.noall";
			break;
		}
	}

	/**
	 * 精彩设置字体都不一样，匹配各个字体
	 */
	private void setFont() {
		// Bold for titles and query text, regular for hint and body text, both supplied per
		// language by NationalFlag.
		Typeface naumFont = NationalFlag.getFont(c);
		Typeface naumFontBold = NationalFlag.getFontBold(c);
		speech_rec_search_title_tv.setTypeface(naumFontBold);
		speech_rec_main_title_tv.setTypeface(naumFontBold);
		speech_rec_title_tv.setTypeface(naumFontBold);
		sr_search_marks_tv.setTypeface(naumFontBold);		
		sr_search_main_inputvalue_tv.setTypeface(naumFontBold);
		sr_search_main_inputvalue_end_tv.setTypeface(naumFontBold);		
		sr_snr_result_tv.setTypeface(naumFont);		
		search_web_dic_tv1.setTypeface(naumFont);
		search_web_dic_tv2.setTypeface(naumFont);
		search_web_dic_tv3.setTypeface(naumFont);		
		sr_search_no_result_web_dic_head_tv.setTypeface(naumFont);
		sr_search_no_result_web_dic_hint_tv.setTypeface(naumFont);
		sr_search_no_result_web_dic_hint_all_tv.setTypeface(naumFont);		
		sr_search_no_result_web_dic_hint_trans_tv.setTypeface(naumFont);		
	}

	// 语音识别界面键盘初始化及事件
	private void initBottom() {
		// 语音识别界面是在搜索界面前提下显示的，所有跳转页面类型为4、加载搜索按钮
		bottom = Bottom.getInstance(this, Global.BOTTOM_SPEECH_REC, false);
		// Runs before the bottom bar switches screens: it restores the entry flag in settings,
		// stops audio in the open detail, and sets a fade-out transition.
		bottom.setOnStartChangeActivity(new OnStartChangeActivity() {

			public void changeActivity() {

				FrmMain.setFLanguageEditor.putInt("FLanguage", fLanBase);
				FrmMain.setFLanguageEditor.commit();

				if (dll_before != null) {
					dll_before.stopPlay();
				}

				overridePendingTransition(0, android.R.anim.fade_out);

			}
		});
		bottom_lay.addView(bottom);
	}
	// 初始化事件
	private void initListener() {
		sListener = new SrOnSChickListener();
		sfListener = new SrOnSFChickListener();
		speakerListener = new SpeakerClickListener();
	}

	// 设置关闭按钮以及喇叭图标的点击事件监听
	private void setListener() {
		// One SpeakerClickListener dispatches by view id for these four views.
		speech_rec_voice_form_close_iv.setOnClickListener(speakerListener);
		iv_speaker_btn.setOnClickListener(speakerListener);
		sr_search_main_speaker_btn.setOnClickListener(speakerListener);
		sr_search_main_back_btn.setOnClickListener(speakerListener);
		// Returning false leaves every touch to the list's own scrolling and item handling.
		lv_all.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}

		});
		// A cache color hint of 0 (transparent) keeps the list background visible while scrolling.
		lv_all.setCacheColorHint(0);
		speech_rec_lv_history.setOnItemClickListener(lvOnItemClickListener);		
	}
	// 调整背景大小
	private void adjustSmParentHeight() {
		// The status bar height comes from the platform's internal status_bar_height dimension,
		// looked up by reflection; if any step throws, it stays 0 and the full display height is
		// used.
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		ViewGroup.LayoutParams params = parentLay.getLayoutParams();
		Class<?> c;
		Object obj;
		Field field;
		int x, statusBarHeight = 0;
		try {
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());

			statusBarHeight = getResources().getDimensionPixelSize(x);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// For example, a 1920 px display with a 63 px status bar gives the parent layout a height
		// of 1857 px.
		params.height = dm.heightPixels - statusBarHeight;
		params.width = ViewGroup.LayoutParams.FILL_PARENT;
		parentLay.setLayoutParams(params);
	}

	private void registerReceiverForScreenClose() {
		// Registers ClockDisplayReceiver for screen-off broadcasts.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.SCREEN_OFF");
		clockDisplay = new ClockDisplayReceiver();
		registerReceiver(clockDisplay, filter);
	}
	
	// 显示网页搜索提示，开启网页词典
	private void showWebSearchHint(final ListView lv) {
		// The URL is fixed when the hint is shown, so a click always searches the query of the
		// result being displayed.
		final String searchWebUrlWithKeyWord = searchWebUrl + input_real_value;
		
		// Any existing footer is removed first; the footer is then added with isSelectable false,
		// so it cannot be selected as a list row.
		if (lv.getFooterViewsCount() > 0)
			lv.removeFooterView(search_more_with_web_dic);
			lv.addFooterView(search_more_with_web_dic, null, false);
			search_more_with_web_dic_inner.setVisibility(View.VISIBLE);
			View.OnClickListener vc = new View.OnClickListener() {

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
						// The click log is sent only with a network connection and only when the
						// current language has a code.
						if (Util.checkNetwork(c) != 0 && searchNclickSrc != null) {
							try {
								Util.nClickRequest(c,
										"androidapp.phrase", searchNclickSrc);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
				}
			};
			search_web_dic_tv2.setOnClickListener(vc);
			
			View.OnClickListener vc3 = new View.OnClickListener() {

				public void onClick(View arg0) {
					if (cLay != null) {
						cLay.stopPlay();
					}
					Intent intentForHint = new Intent(c, InAppWebViewPage.class);
					// The second link opens a fixed address, independent of the query or language.
					intentForHint.putExtra("url_address", "https://papago.naver.com/");
					intentForHint.putExtra("source", "search");
					c.startActivity(intentForHint);
					overridePendingTransition(R.anim.bottom_in_top_out,
							R.anim.popup_alpa_out);
					if (Util.checkNetwork(c) != 0 && searchNclickSrc != null) {
						try {
							Util.nClickRequest(c,
									"androidapp.phrase", searchNclickSrc);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			search_web_dic_tv3.setOnClickListener(vc3);
			
	}

	// 显示未找到结果情况下的网页词典搜索
	private void showNoResultWithWebSearchHint() {
		// Keywords longer than 10 characters are cut to 10 and followed by "...".
		String keyWord = input_real_value.trim();
		String tempValue;
		if (keyWord.length() > 10) {
			tempValue = keyWord.substring(0, 10) + "...";
		} else {
			tempValue = keyWord;
		}
		String text = "\"" + tempValue + "\"에 대한 음성인식 결과가 없습니다.";
		SpannableStringBuilder sp = new SpannableStringBuilder(text);
		int end;
		// The red span covers the opening quote, the shown keyword and the closing quote. For
		// "hello" the end is 5 + 2 = 7; a truncated keyword always gives 1 + 10 + 3 + 1 = 15.
		if (keyWord.length() > 10) {
			end = 15;
		} else {
			end = keyWord.length() + 2;
		}
		sp.setSpan(new ForegroundColorSpan(Color.RED), 0, end,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		sr_snr_result_tv.setText(sp);

		// The all-dictionary link uses the full trimmed keyword, not the truncated one, and is
		// wired for every language.
		String searchAllWebUrlWithKeyWord = "https://m.search.naver.com/search.naver?sm=mtb_hty.top&where=m_ldic&query="
			+ keyWord;
		// The per-language link exists only when initString found a dictionary; otherwise the link
		// and its icon are hidden.
		if (searchWebUrl != null) {
			final String searchWebUrlWithKeyWord = searchWebUrl + keyWord;
			View.OnClickListener voc = new View.OnClickListener() {

				public void onClick(View arg0) {
						Intent intentForHint = new Intent(c, InAppWebViewPage.class);
						intentForHint.putExtra("url_address", searchWebUrlWithKeyWord);
						intentForHint.putExtra("source", "search");
						c.startActivity(intentForHint);
						overridePendingTransition(R.anim.bottom_in_top_out,
								R.anim.popup_alpa_out);
						if (Util.checkNetwork(c) != 0 && searchNoresultNclickSrc != null) {
							try {
								Util.nClickRequest(c,
										"androidapp.phrase", searchNoresultNclickSrc);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
				}
			};
			sr_search_no_result_web_dic_hint_tv.setOnClickListener(voc);
		} else {
			sr_search_no_result_web_dic_hint_tv.setVisibility(View.GONE);
			sr_search_no_result_web_dic_hint_iv.setVisibility(View.GONE);
		}

		View.OnClickListener allVoc = new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intentForHint = new Intent(c, InAppWebViewPage.class);
				intentForHint.putExtra("url_address", searchAllWebUrlWithKeyWord);
				intentForHint.putExtra("source", "search");
				c.startActivity(intentForHint);
				overridePendingTransition(R.anim.bottom_in_top_out,
						R.anim.popup_alpa_out);
				// Unlike the other logs, this one also sends curLang.
				if (Util.checkNetwork(c) != 0 && searchResultNclickAllSrc != null) {
					try {
						Util.nClickRequest(c,
								"androidapp.phrase", searchResultNclickAllSrc, Integer.toString(curLang));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		sr_search_no_result_web_dic_hint_all_tv.setOnClickListener(allVoc);
		
		View.OnClickListener transVoc = new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intentForHint = new Intent(c, InAppWebViewPage.class);
				intentForHint.putExtra("url_address", "https://papago.naver.com/");
				intentForHint.putExtra("source", "search");
				c.startActivity(intentForHint);
				overridePendingTransition(R.anim.bottom_in_top_out, R.anim.popup_alpa_out);
			}
		};
		sr_search_no_result_web_dic_hint_trans_tv.setOnClickListener(transVoc);
	}

	// 语音识别历史区域填充数据
	private void fillDate() {
		// When the array has more than one element and its first element is not null, the list is
		// shown; otherwise the empty history child is shown.
		String[] data = DbManager.getInstence(getApplicationContext())
				.getSpechRecHistory();
		// 判断语音识别历史是否有数据
		if (data.length != 1 && data[0] != null) {
			// The last element is overwritten with the clear-all row; its plain text, without the
			// font tag, is what lvOnItemClickListener compares against.
			speech_rec_history_va.setDisplayedChild(FORWARD_TWO);
			data[data.length - 1] = "검색 기록 <font color=\"red\">전체 삭제</font>";
			speech_rec_lv_history.setAdapter(new SpeechRecHistoryItemAdapter(
					SpeechRecSearchActivity.this, data, true));
		} else {
			speech_rec_history_va.setDisplayedChild(FORWARD_ONE);
		}

	}

	// 开启线程处理页面转跳填充数据
	private void startForwardAndFillDateThread(
			final ArrayList<HashMap<String, String>> idList, final Boolean isStartBySpeechRec) {
		// The database work runs off the UI thread. The lists it fills are read by SearchHandler
		// and TextSpeechHandler on the UI thread after the messages it posts.
		new Thread(new Runnable() {

			public void run() {
				allDatas = new ArrayList<ExamSentence>();
				examDatas = new ArrayList<ExamSentence>();
				ArrayList<ExamSentence> tempExamDatas = DbManager.getInstence(
						getApplicationContext()).queryWithIDInExam(idList,
						langType, isStartBySpeechRec);
				// A speech-specific query that finds nothing is retried with the same ids and the
				// flag set to false.
				if (tempExamDatas.size() == 0) {
					tempExamDatas = DbManager.getInstence(
							getApplicationContext()).queryWithIDInExam(idList,
							langType, false);
				}
				// Sentences whose original text for their sex is null or empty are dropped, so
				// every row has text to show.
				for (ExamSentence ess : tempExamDatas) {
					if (ess.exam.isSex().equals("f")) {
						if (ess.exam.getWomenOrg() == null
								|| "".equals(ess.exam.getWomenOrg())) {
							continue;
						}
						examDatas.add(ess);
					} else {
						if (ess.exam.getManOrg() == null
								|| "".equals(ess.exam.getManOrg())) {
							continue;
						}
						examDatas.add(ess);
					}
				}
				flagDatas = DbManager.getInstence(getApplicationContext())
						.queryFlagByValue(input_real_value, new ArrayList<>());
				// Each addAll(0, …) inserts at the front, so flags end up before sentences:
				// examDatas [e1, e2] and flagDatas [f1] give [f1, e1, e2].
				allDatas.addAll(0, examDatas);
				allDatas.addAll(0, flagDatas);
				// SearchHandler builds the adapter from allDatas once this arrives.
				searchHandler.sendEmptyMessage(0);

				// For an exact microphone match, the first row is opened 500 ms later through
				// TextSpeechHandler case 0.
				if (isExactMatching && isInputWithmico) {
					textSpeechHandler.sendEmptyMessageDelayed(0, 500);
				}

				// TTS is played only for microphone searches whose result carried a TTS address.
				if (isInputWithmico && ttsUrl != null) {
					Log.d("ttsUrl", ttsUrl);
					spxplay = new SpeexPlayer(ttsUrl);
					// 音频自动播放开关
					if (examDatas.size() == 1 && isExactMatching == true && isStartBySpeechRec == true
							&& FrmMain.setting.getBoolean("isCheckedOn", true)) {
						// Only with exactly one sentence, an exact match, a speech-started search
						// and the auto-play setting on (default true) does the player receive
						// textSpeechHandler, through which case 1 can press the detail play
						// button.
						spxplay.setHandler(textSpeechHandler);
					}
					spxplay.startPlay();
				}
			}
		}).start();
	}

	// 搜索结果处理器
	private class SearchHandler extends Handler {

		/**
		 * Rebuilds the adapter on each search, so rows opened earlier are closed unless the
		 * restore below applies.
		 */
		public void handleMessage(Message msg) {

			adapter = new SpeechRecSearchContentAdapter(c, allDatas, StringUtil.checkTS(input_real_value));

			// After returning from a child screen, the remembered row is reopened when ismOpen was
			// set by onActivityResult.
			if (lastPotions != -1) {
				adapter.isOpen = ismOpen;
				if (ismOpen) {
					adapter.potion = lastPotions;
				}
			}
			
			// The web dictionary footer appears only when initString found both a label and a URL;
			// otherwise a leftover footer from an earlier language is removed.
			if(searchWebDicType != null && searchWebUrl != null) {
				showWebSearchHint(lv_current);
			} else {
				if (lv_current.getFooterViewsCount() > 0) {
					lv_current.removeFooterView(search_more_with_web_dic);
				}
			}
			
			adapter.setOnClickListener(sListener);
			adapter.setOnSFChickListener(sfListener);
			lv_current.setAdapter(adapter);
			// Places the restored row two positions below the top; lastPotions and ismOpen are
			// then reset so the next search starts closed.
			lv_current.setSelection(lastPotions - 2);
			lastPotions = -1;
			ismOpen = false;
			if(popupWindow != null) {
				popupWindow.dismiss();
			}
			
			// forwordToSearchListPage shows child 1 of this animator while the worker runs; the
			// list returns it to child 0.
			if (speech_rec_main_content_va.getDisplayedChild() == FORWARD_TWO) {
				speech_rec_main_content_va.setDisplayedChild(FORWARD_ONE);
			}
		}
	}

	// Toast关闭处理
	private void closeToast() {
		// Hides the reminder toast at once by calling hide() on its internal mTN object through
		// reflection; this runs from message 4, 3000 ms after showToast.
		try {
			Field field = toast.getClass().getDeclaredField("mTN");
			field.setAccessible(true);
			Object obj = field.get(toast);
			Method method = obj.getClass().getDeclaredMethod("hide",
					(Class[]) null);
			method.invoke(obj, (Object[]) null);

		} catch (Exception e) {

		}
		// quitState returns to 0 whether or not the reflective hide call completes; any exception
		// is swallowed.
		quitState = REMIND_QUIT;
	}

	// 语音识别窗口显示
	private void showVoiceFormUpwin() {
		// 语音识别窗口
		popupWindow = new PopupWindow(speech_rec_voice_form_root,
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		// The popup fills the screen and is focusable; a background drawable is set before it is
		// shown.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(speech_rec_main_rl, Gravity.CENTER, 0, 0);
		// 监听语音识别窗口关闭状态
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			// Every way of closing the popup (close icon, no-network dialog, a result or
			// no-result) passes through here: recognition stops and the live bar strip is restored
			// for the next recording.
			public void onDismiss() {
				// 关闭语音识别
				sr.stop();
				speech_rec_voice_form_ll.setVisibility(View.VISIBLE);
				speech_rec_voice_form_end_ll.setVisibility(View.GONE);
				// A button is re-enabled only when this recording disabled it, so the flag and the
				// button's clickable state are restored together.
				if (sr_search_main_speaker_btn.isClickable() == false
						&& isMicButtonClickable == false) {
					isMicButtonClickable = true;
					sr_search_main_speaker_btn.setClickable(true);
				}
				if (iv_speaker_btn.isClickable() == false
						&& isMicButtonClickable == false) {
					isMicButtonClickable = true;
					iv_speaker_btn.setClickable(true);
				}
				bottom.setBtnsClickable();
			}
		});
		popupWindow.update();
		Log.d("popupwindow", "showVoiceFormUpwin ");
	}

	// 语音识别处理
	private class SpeechRecHandler extends Handler {

		/**
		 * Message codes from the recognizer and from showToast; synchronized, so messages are
		 * handled one at a time.
		 */
		public synchronized void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// 接受语音
				int voiceDecibels = (int) ((Double) msg.obj).doubleValue();
				Log.d(">>>>>>>>>>>>>", Double.toString(((Double) msg.obj)
						.doubleValue()));
				// Child 0 of the strip is not a bar. Dropping child 1 and appending a new bar
				// shifts the 90 bars left by one, keeping the count at 90.
				speech_rec_voice_form_ll.removeViewAt(1);
				ImageView ivtest = (ImageView) LayoutInflater.from(c).inflate(
						R.layout.img_voice_item, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(Util.dipToPixel(1), 0, 0, 0);
				ivtest.setLayoutParams(params);
				// The volume picks one of 20 images: below 50 gives img_dot_01, each whole step
				// from 50 to 67 selects the next image, and 68 or more gives img_dot_20. For
				// example, 55 falls in [55, 56) and gets img_dot_07.
				int startNum = 50;
				// 根据音量大小取图
				if (voiceDecibels < startNum) {
					ivtest.setImageResource(R.drawable.img_dot_01);
					speech_rec_voice_form_ll.addView(ivtest);
				} else if (startNum <= voiceDecibels && voiceDecibels < 51) {
					ivtest.setImageResource(R.drawable.img_dot_02);
					speech_rec_voice_form_ll.addView(ivtest);
				} else if (51 <= voiceDecibels && voiceDecibels < 52) {
					ivtest.setImageResource(R.drawable.img_dot_03);
					speech_rec_voice_form_ll.addView(ivtest);
				} else if (52 <= voiceDecibels && voiceDecibels < 53) {
					ivtest.setImageResource(R.drawable.img_dot_04);
					speech_rec_voice_form_ll.addView(ivtest);
				} else if (53 <= voiceDecibels && voiceDecibels < 54) {
					ivtest.setImageResource(R.drawable.img_dot_05);
					speech_rec_voice_form_ll.addView(ivtest);
				} else if (54 <= voiceDecibels && voiceDecibels < 55) {
					ivtest.setImageResource(R.drawable.img_dot_06);
					speech_rec_voice_form_ll.addView(ivtest);
				} else if (55 <= voiceDecibels && voiceDecibels < 56) {
					ivtest.setImageResource(R.drawable.img_dot_07);
					speech_rec_voice_form_ll.addView(ivtest);
				} else if (56 <= voiceDecibels && voiceDecibels < 57) {
					ivtest.setImageResource(R.drawable.img_dot_08);
					speech_rec_voice_form_ll.addView(ivtest);
				} else if (57 <= voiceDecibels && voiceDecibels < 58) {
					ivtest.setImageResource(R.drawable.img_dot_09);
					speech_rec_voice_form_ll.addView(ivtest);
				} else if (58 <= voiceDecibels && voiceDecibels < 59) {
					ivtest.setImageResource(R.drawable.img_dot_10);
					speech_rec_voice_form_ll.addView(ivtest);
				} else if (59 <= voiceDecibels && voiceDecibels < 60) {
					ivtest.setImageResource(R.drawable.img_dot_11);
					speech_rec_voice_form_ll.addView(ivtest);
				} else if (60 <= voiceDecibels && voiceDecibels < 61) {
					ivtest.setImageResource(R.drawable.img_dot_12);
					speech_rec_voice_form_ll.addView(ivtest);
				} else if (61 <= voiceDecibels && voiceDecibels < 62) {
					ivtest.setImageResource(R.drawable.img_dot_13);
					speech_rec_voice_form_ll.addView(ivtest);
				} else if (62 <= voiceDecibels && voiceDecibels < 63) {
					ivtest.setImageResource(R.drawable.img_dot_14);
					speech_rec_voice_form_ll.addView(ivtest);
				} else if (63 <= voiceDecibels && voiceDecibels < 64) {
					ivtest.setImageResource(R.drawable.img_dot_15);
					speech_rec_voice_form_ll.addView(ivtest);
				} else if (64 <= voiceDecibels && voiceDecibels < 65) {
					ivtest.setImageResource(R.drawable.img_dot_16);
					speech_rec_voice_form_ll.addView(ivtest);
				} else if (65 <= voiceDecibels && voiceDecibels < 66) {
					ivtest.setImageResource(R.drawable.img_dot_17);
					speech_rec_voice_form_ll.addView(ivtest);
				} else if (66 <= voiceDecibels && voiceDecibels < 67) {
					ivtest.setImageResource(R.drawable.img_dot_18);
					speech_rec_voice_form_ll.addView(ivtest);
				} else if (67 <= voiceDecibels && voiceDecibels < 68) {
					ivtest.setImageResource(R.drawable.img_dot_19);
					speech_rec_voice_form_ll.addView(ivtest);
				} else if (68 <= voiceDecibels) {
					ivtest.setImageResource(R.drawable.img_dot_20);
					speech_rec_voice_form_ll.addView(ivtest);
				}
				// After the append the new bar is at index 90, so each update records the newest
				// bar for the summary strip.
				removedViews.add((ImageView) speech_rec_voice_form_ll
						.getChildAt(90));
				break;
			case 5:
				// 结束
				if (speech_rec_voice_form_end_ll.getChildCount() > 1) {
					// End of input: old summary bars after the first child are cleared and the
					// progress indicator is shown while the result is awaited.
					speech_rec_voice_form_end_ll.removeViews(1,
							speech_rec_voice_form_end_ll.getChildCount() - 1);
				}
				speech_rec_voice_form_pb.setVisibility(View.VISIBLE);
				speech_rec_title_tv
						.setBackgroundResource(R.drawable.title_voice_layer02);
				// With more than 150 recorded bars, each bitmap is scaled by 150 / count so the
				// whole recording fits. For example, 300 bars give a scale of 0.5; with 150 or
				// fewer, the live strip stays on screen.
				if (removedViews.size() > 150) {
					float scale = 150.0f / removedViews.size();
					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale);
				
					for (ImageView view : removedViews) {
						Drawable tempDra = view.getDrawable();
						BitmapDrawable db = (BitmapDrawable) tempDra;
						Bitmap bm = db.getBitmap();
						if (bm != null && bm.getWidth() > 0
								&& bm.getHeight() > 0) {
							try {
								Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, bm
										.getWidth(), bm.getHeight(), matrix,
										true);
								ImageView tempView = (ImageView) LayoutInflater
										.from(c).inflate(
												R.layout.img_voice_item, null);
								tempView.setImageBitmap(newbm);
								speech_rec_voice_form_end_ll.addView(tempView);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// The live strip is swapped for the summary strip only in the scaled case.
					speech_rec_voice_form_ll.setVisibility(View.GONE);
					speech_rec_voice_form_end_ll.setVisibility(View.VISIBLE);
				}
				break;
			// 语音识别错误
			case 1:
				// Recognition errors show a dialog only while the popup is still open; a dismissed
				// popup just stops.
				sr.stop();
				if (popupWindow.isShowing()) {
					AlertDialog srErroralert = new AlertDialog.Builder(c)
							.create();
					String speech_rec_error_title = getResources().getString(
							R.string.speech_rec_error_title);
					String speech_rec_error_content = getResources().getString(
							R.string.speech_rec_error_content);
					srErroralert.setTitle(speech_rec_error_title);
					srErroralert.setMessage(speech_rec_error_content);
					srErroralert.setButton("확인",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// 重置再次录音
									removedViews.clear();
									// On confirm, the recorded bars are discarded, the 90 empty
									// bars are rebuilt as in initVoiceForm, and recognition
									// restarts.
									if (speech_rec_voice_form_ll
											.getChildCount() > 1) {
										speech_rec_voice_form_ll.removeViews(1,
												speech_rec_voice_form_ll
														.getChildCount() - 1);
									}
									for (int i = 0; i < 90; i++) {
										ImageView ivtest = (ImageView) LayoutInflater
												.from(c)
												.inflate(R.layout.img_voice_item,
														null);
										LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
												Util.dipToPixel(2), Util
														.dipToPixel(50));
										params.setMargins(Util.dipToPixel(1),
												0, 0, 0);
										ivtest.setLayoutParams(params);
										speech_rec_voice_form_ll
												.addView(ivtest);
									}
									sr.recognize();
								}
							});
					srErroralert.show();
					speech_rec_voice_form_pb.setVisibility(View.GONE);
					speech_rec_title_tv
							.setBackgroundResource(R.drawable.title_voice_layer01);
					speech_rec_voice_form_ll.setVisibility(View.VISIBLE);
					speech_rec_voice_form_end_ll.setVisibility(View.GONE);
				}
				break;
			// 语音识别完成后跳转页面，在线程中处理数据
			case 3:
				// A result: msg.obj is the XML text returned by the recognizer.
				String value = (String) msg.obj;
				
				// Parsing also sets the query fields, exactness, TTS address, langType, fLan and
				// the web dictionary settings.
				searchIdList = parseXmlforResult(value);
				// A null list (parse failure) or an empty list (no match, or an unsupported
				// language) leads to the no-result page.
				if (searchIdList == null || searchIdList.size() <= 0) {
					go(va_main, c);
					popupWindow.dismiss();
					va_main.setDisplayedChild(FORWARD_ONE);
					speech_rec_noresult_va.setDisplayedChild(FORWARD_TWO);
					
					showNoResultWithWebSearchHint();
				} else {
					// Only non-empty results reach the list page and are saved to history.
					forwordToSearchListPage();
					startForwardAndFillDateThread(searchIdList, true);
					// Ids are stored as "id,sex;" pairs, e.g. [{id 12, sex m}, {id 30, sex f}]
					// gives "12,m;30,f;", which lvOnItemClickListener parses back.
					StringBuffer sbuf = new StringBuffer();
					for (HashMap<String, String> idstr : searchIdList) {
						sbuf.append(idstr.get("id") + ",");
						sbuf.append(idstr.get("sex") + ";");
					}
					// History stores exactness as 1 or 0.
					int isexact = 0;
					if (isExactMatching == true) {
						isexact = 1;
					}
					DbManager.getInstence(getApplicationContext())
							.addSpeechRecHistory(input_real_value,
									input_show_value,
									NationalFlag.getFlagByIntFlag(fLan),
									isexact, sbuf.toString());
				}
				break;
				
			// Toast提示
			case 4:
				// Ends the quit window opened by showToast.
				closeToast();
				break;
			case 6:
				// 无网络
				sr.stop();
				// No network: recognition stops and a dialog is shown.
				AlertDialog noNetWorkDialog = new AlertDialog.Builder(c)
						.create();
				String speech_rec_no_network_error_title = getResources()
						.getString(R.string.speech_rec_no_network_error_title);
				String speech_rec_no_network_error_content = getResources()
						.getString(R.string.speech_rec_no_network_error_content);
				noNetWorkDialog.setTitle(speech_rec_no_network_error_title);
				noNetWorkDialog
						.setMessage(speech_rec_no_network_error_content);
				noNetWorkDialog.setButton("확인",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// Dismissing the popup runs its dismiss listener, which re-enables
								// the microphone buttons.
								popupWindow.dismiss();
							}
						});
				noNetWorkDialog.show();
				break;
			}
		}
	}

	// 弹出退出提示框
	private void showToast() {
		// A new toast is built on each press but shown only when no reminder window is open.
		toast = Toast.makeText(c, getResources().getString(R.string.exit_remind), Toast.LENGTH_LONG);
		if (quitState != QUIT) {
			toast.show();
		}
		quitState = QUIT;
		// Message 4 closes the toast and resets quitState after 3000 ms.
		speechRecHandler.sendEmptyMessageDelayed(4, 3000);
	}
	
	// 语音识别启动
	private void initVoiceForm() {
		// From Marshmallow on, a missing record-audio permission is requested (request code 111)
		// and no popup is opened.
		if (Util.isOrGreaterThanMarshmallow() &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) ==
						PackageManager.PERMISSION_DENIED) {
			ActivityCompat.requestPermissions(this, new String[] {
					Manifest.permission.RECORD_AUDIO
			}, 111);
			// The buttons disabled by the press are restored here, because the popup dismiss
			// listener that normally does this never runs.
			if (sr_search_main_speaker_btn.isClickable() == false
					&& isMicButtonClickable == false) {
				isMicButtonClickable = true;
				sr_search_main_speaker_btn.setClickable(true);
			}
			if (iv_speaker_btn.isClickable() == false
					&& isMicButtonClickable == false) {
				isMicButtonClickable = true;
				iv_speaker_btn.setClickable(true);
			}
			bottom.setBtnsClickable();
		} else {
			// Resets the popup to live recording: progress hidden, first title background, live
			// strip visible.
			speech_rec_voice_form_pb.setVisibility(View.GONE);
			speech_rec_title_tv
					.setBackgroundResource(R.drawable.title_voice_layer01);
			speech_rec_voice_form_end_ll.setVisibility(View.GONE);
			speech_rec_voice_form_ll.setVisibility(View.VISIBLE);
			// 设置为语音识别状态
			isInputWithmico = true;
			// A new recording starts in the entry language, so a flag adopted from the previous
			// result is discarded.
			fLan = fLanBase;
			FrmMain.setFLanguageEditor.putInt("FLanguage", fLanBase);
			FrmMain.setFLanguageEditor.commit();
			// 显示语音识别窗口
			showVoiceFormUpwin();
			// Everything after child 0 is removed before the 90 bars are rebuilt.
			if (speech_rec_voice_form_ll.getChildCount() > 1) {
				speech_rec_voice_form_ll.removeViews(1, speech_rec_voice_form_ll.getChildCount() - 1);
			}
			// 加载语音识别图标
			for (int i = 0; i < 90; i++) {
				// Each empty bar is 2 dp wide and 50 dp high with a 1 dp left margin.
				ImageView ivtest = (ImageView) LayoutInflater.from(c).inflate(R.layout.img_voice_item, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dipToPixel(2), Util.dipToPixel(50));
				params.setMargins(Util.dipToPixel(1), 0, 0, 0);
				ivtest.setLayoutParams(params);
				speech_rec_voice_form_ll.addView(ivtest);
			}
			
			// Without a network connection, message 6 is posted instead of starting recognition.
			if (Util.checkNetwork(c) != 0) {
				// 获取解析语音识别数据
				sr.recognize();
			} else {
				speechRecHandler.sendEmptyMessage(6);
			}
		}
	}
	
	/**
	 * 页面跳转以及修改底板背景颜色
	 */
	private void forwordToSearchListPage() {

		// Queries longer than 29 characters are cut to 29 and followed by "..."; a closing quote
		// is appended in both cases, so a 35-character query shows 29 characters, "..." and a
		// quote.
		String s = input_real_value;
		if (input_real_value.length() > 29) {
			s = input_real_value.substring(0, 29) + "...";
		}
		sr_search_main_inputvalue_tv.setText(s + "\"");

		// Switches to the result page, with the content animator on its loading child until
		// SearchHandler runs.
		bottom.setBackgroundResource(R.drawable.gnb_bottom_02);
		speech_rec_main_content_va.setDisplayedChild(FORWARD_TWO);
		if (va_main.getDisplayedChild() == FORWARD_ONE) {
			va_main.setDisplayedChild(FORWARD_TWO);
		}
	}

	// 点击历史列表触发事件
		private AdapterView.OnItemClickListener lvOnItemClickListener = new AdapterView.OnItemClickListener() {
			// The row text, with its quotes removed, becomes both the shown and the real query.
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				// Plain text of the clear-all row written by fillDate.
				String clear = "검색 기록 전체 삭제";
				
				input_show_value = ((TextView) view.findViewById(R.id.sh_tv_history))
						.getText().toString().replace("\"", "");
				input_real_value = ((TextView) view.findViewById(R.id.sh_tv_history))
						.getText().toString().replace("\"", "");
				// The clear-all row asks for confirmation before deleting all history and showing
				// the empty-history child.
				if (input_show_value.equals(clear)) {
						Favorites.dialogShow(c, c.getString(R.string.search_history_del),
							R.string.favorites_ok, R.string.favorites_cancel, new Favorites.OkBtnListener() {
								
								public void Click() {
									DbManager.getInstence(getApplicationContext()).delSpeechRecHistory();
									speech_rec_history_va.setDisplayedChild(FORWARD_ONE);
								}
							});
				} else {
					isInputWithmico = false;
					isExactMatching = false;
					// The stored row for this query supplies the id string and exactness.
					SpeechRecHistory srh = DbManager.getInstence(
							getApplicationContext())
							.getResultFromSpeechRecHistory(input_show_value); 
					// Each ";"-separated pair is split at its first comma; split drops the
					// trailing empty string, so "12,m;30,f;" gives two maps.
					String[] examids = srh.getExamIds().split(";");
					searchIdList = new ArrayList<HashMap<String, String>>();
					for (String examidWithSex : examids) {
						HashMap<String, String> hm = new HashMap<String, String>();
						int index = examidWithSex.indexOf(",");
						hm
								.put("id", examidWithSex.substring(0, index));
						hm.put("sex", examidWithSex.substring(index + 1));
						searchIdList.add(hm);
					}
					if (srh.getIsExactMatching() == 1) {
						isExactMatching = true;
					} else {
						isExactMatching = false;
					}
					
					// The rerun passes false, so the worker uses the non-speech query and never
					// auto-plays.
					forwordToSearchListPage();
					startForwardAndFillDateThread(searchIdList, false);
				}
			}

		};
		
		private class SpeakerClickListener implements View.OnClickListener {

			/**
			 * One handler for the start-page microphone, the popup close icon, the result-page
			 * microphone and the back arrow.
			 */
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_speaker_btn:
					// The guard blocks a second press until the popup is dismissed or a permission
					// request restores the button.
					if (isMicButtonClickable) {
					isMicButtonClickable = false;
					bottom.setBtnsUnClickable();
					iv_speaker_btn.setClickable(false);
					if (Util.checkNetwork(c) != 0) {
						try {
							// The log code depends on whether the no-result panel (child 1) is
							// showing.
							if (speech_rec_noresult_va.getDisplayedChild() == FORWARD_ONE) {
								Util.nClickRequest(c,
										"androidapp.phrase", "vrc.root");
							} else {
								Util.nClickRequest(c,
										"androidapp.phrase", "vrc.noresult");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					// A new bar list for the recording, and the old result rows are cleared.
					removedViews = new ArrayList<ImageView>();
					lv_current.setAdapter(null);
					// 显示语音识别窗口
					initVoiceForm();
					}
					break;
				case R.id.speech_rec_voice_form_close_iv:
					// Dismissing runs the popup's dismiss listener, which stops recognition.
					popupWindow.dismiss();
					break;
				case R.id.sr_search_main_speaker_btn:
					// Same as the start-page microphone, except that audio is stopped and the
					// current list is kept until the new result arrives.
					if(isMicButtonClickable) {
						isMicButtonClickable = false;
						bottom.setBtnsUnClickable();
						sr_search_main_speaker_btn.setClickable(false);
						if (Util.checkNetwork(c) != 0) {
							try {
								Util.nClickRequest(c, "androidapp.phrase", "vrc.result");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						// Stops both detail audio and TTS audio before recording.
						if (cLay != null) {
							cLay.stopPlay();
						}
						if (spxplay != null) {
							spxplay.stopPlay();
					    }
						removedViews = new ArrayList<ImageView>();
						initVoiceForm();
					}
					break;
				case R.id.sr_search_main_back_btn:
					// back()'s result is ignored here, so the arrow never runs the quit reminder.
					back(REMIND_QUIT);
					break;
				}
			}
		}
		
		private class SrOnSChickListener implements
				SpeechRecSearchContentAdapter.OnSChickListener {

			/**
			 * Toggles the detail panel of a sentence row and returns whether it ended up open; the
			 * row's second child is the detail layout, created on first use.
			 */
			public boolean onClick(View view, final Exam exam,
					final SpeechRecSearchContentAdapter.SItem item, boolean isFolder, final int potion) {
				// Captured once, from the first click, as the number of rows visible at that time.
				if (pageCount == -1) {
					pageCount = lv_current.getChildCount();
				}
				LinearLayout lay = (LinearLayout) view;
				cLay = (DetailLinearLayout) lay.getChildAt(1);
				if (cLay == null) {
					cLay = new DetailLinearLayout(c, exam,
							true);
					lay.addView(cLay);
				}
				// A summary that measures 0 falls back to the height recorded at the last open.
				cLay.setiShowChangeHeight((item.lay.getHeight() == 0) ? lastHeight
						: item.lay.getHeight());
				// When a closing panel nears its end, the summary row is shown again with its
				// bottom padding removed.
				cLay.setOnCloseNearToEnd(new DetailLinearLayout.OnCloseNearToEnd() {

					public void OnNearToEnd() {
						item.mTv.setPadding(item.mTv.getPaddingLeft(),
								item.mTv.getPaddingTop(), 0, 0);
						item.lay.setVisibility(View.VISIBLE);
						item.lay.startAnimation(AnimManager.getInstance()
								.alaphe_show(c));
					}
				});
				// The summary is hidden on every click; the callback above brings it back when the
				// panel closes.
				item.lay.setVisibility(View.GONE);
				item.lay.startAnimation(AnimManager.getInstance()
						.alaphe_show_none_zero(c));
				cLay.setIsDefault(false);
				// 设置详情显示的数据，源文、读音、拼音
				cLay.setSetHightLlinText(new DetailLinearLayout.SetHightLlinText() {

					// Fills the panel from the man or woman fields according to the sentence's
					// sex, highlights the query in the original text and pinyin, and sets the
					// matching audio file on the exam.
					public void SetHightLlinText(DetailTextView tv_forLan,
							DetailTextView tv_spell, DetailTextView tv_pinyin) {
						SpannableStringBuilder fLan;
						String fPron;
						SpannableStringBuilder pinYin=null;
						if (exam.isSex().equals("m")) {
							fLan = StringUtil.getJp(c, NationalFlag
									.replace(exam.getManOrg()),
									input_real_value.trim());
							fPron = NationalFlag.replace(exam
									.getMotherManPron());
							if(exam.getPinyinMan() != null) {
								pinYin = StringUtil.getJp(c, StringUtil.delSpecialChar(exam.getPinyinMan()), input_real_value.trim());
							}
							exam.setAudio(exam.getManAudio());
						} else {
							fLan = StringUtil.getJp(c, NationalFlag
									.replace(exam.getWomenOrg()),
									input_real_value.trim());
							fPron = NationalFlag.replace(exam
									.getMotherWomenPron());
							if(exam.getPinyinWomen() != null) {
								pinYin = StringUtil.getJp(c, StringUtil.delSpecialChar(exam.getPinyinWomen()), input_real_value.trim());
							} 
							exam.setAudio(exam.getWomentAudio());
						}
						tv_forLan.setText(fLan);
						tv_spell.setText(fPron);
						if(pinYin!=null) {
							tv_pinyin.setText(pinYin);
						}
					}
				});
				// Opening closes any other open panel first, so at most one panel tracked in
				// dll_before is open.
				if (cLay.isOpen() == false) {
					if (dll_before != null
							&& cLay.equals(dll_before) == false) {
						dll_before.close();
						dll_before.setOpen(false);
					}

					// The bottom padding equals the top padding while the panel is open; the close
					// callback sets it back to 0.
					item.mTv.setPadding(item.mTv.getPaddingLeft(),
							item.mTv.getPaddingTop(), 0, item.mTv
									.getPaddingTop());

					// Scrolling is computed before show() so the previous panel's height is still
					// measurable.
					scrollBottom(lay.getChildAt(0), cLay, item, potion);
					lastHeight = item.lay.getHeight();
					cLay.show(DetailLinearLayout.DETAIL_INFO);
					cLay.setOpen(true);
					dll_before = cLay;
					sItem_before = item;
					lastShowPotion = potion;
				} else {
					cLay.close();
					cLay.setOpen(false);
				}
				// 精彩对话
				cLay.setDialogShowListener(new DetailLinearLayout.DialogShowListener() {

					public void onClick(String cid, String eid) {
						Intent dialogIntent = new Intent(c, Dialogue.class);
						dialogIntent.putExtra("SHOW_CID", cid);
						dialogIntent.putExtra("EXAM_ID", eid);
						dialogIntent.putExtra("START_BY_SPEECH_REC", true);
						// Remembered so SearchHandler can restore this row when the dialogue
						// screen returns.
						lastPotions = potion;
						startActivityForResult(dialogIntent, 1);// 精彩对话 跳转
					}
				});
				// 详情按钮点击事件
				Button btn = (Button) cLay.findViewById(R.id.btn_show_detail);
				btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (dll_before != null) {
							dll_before.stopPlay();
						}
						ds.clear();
						// The detail screen reads a one-sentence list from Global.mDatas at index
						// 0, and the sentence's sex selects the women's version.
						ds.add(new ExamSentence(exam));
						Intent intent = new Intent(c, DetailShow.class);
						Global.mDatas = ds;
						intent.putExtra("SHOW_INDEX", 0);
						lastPotions = potion;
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

			// 会话内容事件触发后，设置list滚动位置
			private void scrollBottom(View lay, DetailLinearLayout v,
					SpeechRecSearchContentAdapter.SItem item, final int potion) {
				// Scrolls the list so the opening panel sits midway above the bottom bar. If
				// another panel is still shown, its extra height is subtracted from the height to
				// show.
				int clickY = getLocation(lay);
				int bottomBarY = getLocation(bottom_lay);
				int beforeLayHeight = 0;
				if (dll_before != null && dll_before.isShow == true) {
					beforeLayHeight = dll_before.getEndHeigh()
							- sItem_before.lay.getHeight();
				}
				int showHeight = v.getEndHeigh() + item.mTv.getHeight()
						- beforeLayHeight;
				// For example, a row at y 400, the bottom bar at y 1000 and a 600 px panel give
				// scrollHeight (1000 - 600) / 2 = 200 and value 400 - 200 = 200, so the list
				// scrolls 200 px over 800 ms.
				int scrollHeight = (bottomBarY - showHeight) / 2;
				int value = (clickY - scrollHeight);
				// 滚动的时候是处于第一页，需要上划
				boolean top = false;
				// A negative value for a row in the first half-page means the row cannot be moved
				// down, so the list scrolls to its top instead.
				if (value < 0 && potion < pageCount / 2) {
					value = 0;
					top = true;
				}

				// 上一个详情仍在显示时，修正滚动距离
				if (dll_before != null && dll_before.isShow == true
						&& dll_before.getParent() != null) {
					// While the previous panel is still shown its closing changes the positions,
					// so the value is corrected by the summary height, and by the previous panel's
					// extra height when that panel is above this row.
					if (value > 0) { // 想下划动了(修正,向上方向开启)
						value -= item.lay.getHeight();

					} else if (value < 0) { // 想上划动了(修正,向下方向开启)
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
				} else {
					// Rows within the last half-page, or lists with three or fewer visible rows,
					// are not scrolled here.
					if (potion < lv_current.getCount()
							- lv_current.getChildCount() / 2
							&& lv_current.getChildCount() > 3) {
						if (Util.checkAndroidSDK()) {
							lv_current.smoothScrollBy(value, 800);
						}
					}

				}

				// 最后一页时，通过进行监听来实现在getCurShowHeight之后进行滚动
				if (potion >= lv_current.getCount()
						- lv_current.getChildCount() / 2
						&& lv_current.getCount() >= lv_current.getChildCount()) {
					// Near the end of the list, scrolling waits until the panel reports its shown
					// height and then goes through scrollhandler.
					if (!v.isShow) {
						v.setCurShowHeight(new DetailLinearLayout.CurShowHeight() {

							public void curShowHeight(int heigh) {

								Message msg = scrollhandler.obtainMessage();
								msg.arg2 = potion;
								msg.sendToTarget();
							}
						});
					}
				}
				// Kept for the direction check on the next click.
				bPotion = potion;
			}

			/**
			 * 获取一次view所在的坐标
			 */
			private int getLocation(View view) {
				// Window-relative Y coordinate of the view.
				int[] layLocation = new int[2];
				view.getLocationInWindow(layLocation);
				// Y 坐标
				return layLocation[1];
			}
		}
		
		private class SrOnSFChickListener implements
				SpeechRecSearchContentAdapter.OnSFChickListener {
			/**
			 * Opens the category page of a flag row: type "1" a large category, "2" a middle
			 * category (FrmSmall when it has subcategories, else FrmSmallDetail), "3" a small
			 * category.
			 */
			public void onClick(Exam exam) {
				MediaManager.stopPlay();
				Intent intent = new Intent();
				String id=exam.getType();
				if("1".equals(id)){
					intent.putExtra("name", exam.getLargeCatory());

					intent.putExtra("mType", Integer.parseInt(exam
							.getLargeCatoryId()));

					intent.putExtra("startType", "speechRec");
					intent.setClass(c, FrmIn.class);
					startActivity(intent);
				}
				if("2".equals(id)){
					int hasSmallFlag = DbManager.getInstence(
							getApplicationContext()).getCountBycId(
							Integer.parseInt(exam.getInCatoryId()));

					intent.putExtra("mType", Integer.parseInt(exam
							.getInCatoryId()));
					intent.putExtra("hasSmall",
							hasSmallFlag > 0);
					intent.putExtra("name", exam.getInCatory());

					intent.putExtra("speechRecPage", true);

					if (hasSmallFlag > 0) {
						intent.setClass(c, FrmSmall.class);
					} else {
						intent.setClass(c, FrmSmallDetail.class);
					}
					startActivity(intent);
				}
				if("3".equals(id)){
					intent.putExtra("mType", Integer.parseInt(exam
							.getSmallCatoryId()));
					intent.putExtra("hasSmall", false);
					intent.putExtra("name", exam.getSmallCatory());
					intent.putExtra("speechRecPage", true);
					intent.setClass(c, FrmSmallDetail.class);
					startActivity(intent);
				}
			}
		}
		
		/*************************************** 语音识别服务器返回语音数据解析 ********************************************/
private ArrayList<HashMap<String, String>> parseXmlforResult(String value) {
			
			// Parses the recognizer XML with XMLContentHandler and copies its values into the
			// shared search fields; any failure returns null, which case 3 treats as no result.
			try {
				// getBytes() uses the platform default charset.
				ByteArrayInputStream stream = new ByteArrayInputStream(value.getBytes());
				//得到SAXParserFactory实例
				SAXParserFactory spf = SAXParserFactory.newInstance();
				//从factory中获取SAXParser实例
				SAXParser saxParser = spf.newSAXParser();
				//实例化Handler
				XMLContentHandler handler = new XMLContentHandler();
				//解析输入流
				saxParser.parse(stream, handler);
				stream.close();
				SpeechRecResultObj srrObj = handler.getSrrObj();
				// These fields are read later by the worker, the history save and the
				// highlighting.
				input_show_value = srrObj.getQueryWord();
				input_real_value = srrObj.getRealqueryWord();
				isExactMatching = srrObj.getIsExact();
				ttsUrl = srrObj.getTtsUrl();
				
				// A language the app does not support sets langType to "mn" and empties the id
				// list, which sends the result to the no-result page.
				if(!isLangSupported(srrObj.getLangType())) {
					langType = "mn";
					srrObj.getIdList().clear();
				} else {
					langType = srrObj.getLangType();
				}
				
				// A recognized language other than the entry one is written to settings, so other
				// screens follow it until the screen is left.
				fLan = NationalFlag.getFag(langType);
				if(fLan != fLanBase) {
					FrmMain.setFLanguageEditor.putInt("FLanguage", fLan);
					FrmMain.setFLanguageEditor.commit();
				}
				// Refreshes the web dictionary settings for the new fLan before any hint is shown.
				initString();
				return srrObj.getIdList();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		// 检查是否是精彩App支援的语言
		private boolean isLangSupported(String langCode) {
			// Linear match against Global.supportedLangCodes; a null code matches nothing and
			// returns false.
			for (int i = 0; i < Global.supportedLangCodes.length; i++) {
				if (Global.supportedLangCodes[i].equals(langCode)) {
					return true;
				}

			}
			return false;
		}

		// 押下返回键执行此方法，没有可返回的页面时返回true
		private boolean back(int type) {
			// Returns true when no in-screen page is left to unwind. Every call first restores the
			// entry flag in settings and stops detail audio.
			boolean ifExist = false;
			fLan = fLanBase;
			FrmMain.setFLanguageEditor.putInt("FLanguage", fLanBase);
			FrmMain.setFLanguageEditor.commit();
			if (dll_before != null) {
				dll_before.stopPlay();
			}
			// From the result page, audio and rows are cleared, the start page is animated back in
			// and history is refreshed.
			if (va_main.getDisplayedChild() == FORWARD_TWO) {
				if (spxplay != null) {
					spxplay.stopPlay();
				}
				sr_search_main_inputvalue_tv.setText("");
				lv_current.setAdapter(null);				
				speech_rec_noresult_va.setDisplayedChild(FORWARD_ONE);
				back(va_main, c);
				va_main.setDisplayedChild(FORWARD_ONE);				
				fillDate();
				if (cThread != null) {
					cThread.interrupt();
				}
				// fLan and langType are reloaded from the saved flag, which was just set to
				// fLanBase.
				fLan = NationalFlag.showNationalFlag();
				langType = NationalFlag.getFlagByIntFlag(fLan);				
			} else if (va_main.getDisplayedChild() == FORWARD_ONE
					&& speech_rec_noresult_va.getDisplayedChild() == FORWARD_TWO) {
				// From the no-result page, the panel slides back and history is refreshed.
				back(speech_rec_noresult_va, c);
				speech_rec_noresult_va.setDisplayedChild(FORWARD_ONE);
				fillDate();
				fLan = NationalFlag.showNationalFlag();
				langType = NationalFlag.getFlagByIntFlag(fLan);
			} else {
				// On the start page nothing is unwound, so the caller falls through to the quit
				// handling.
				ifExist = true;
			}
			return ifExist;
		}

		/**
		 * 页面跳转右流入左流出
		 */
		static void go(ViewAnimator view, Context cont) {
			// Animations must be set before setDisplayedChild for the switch to use them.
			view.setInAnimation(AnimManager.getInstance().right_in_left_out(cont));
			view.setOutAnimation(AnimManager.getInstance().left_out_right_in(cont));
		}

		/**
		 * 页面跳转左流入右流出
		 */
		static void back(ViewAnimator view, Context cont) {
			// The reverse of go(), used when leaving a result or no-result page.
			view.setInAnimation(AnimManager.getInstance().left_in_right_out(cont));
			view.setOutAnimation(AnimManager.getInstance().right_out_left_in(cont));
		}
		
		/**
		 * 页面跳转下流入上流出
		 */
		static void goBottomToTop(ViewAnimator view, Context cont) {
			// Vertical variant of go() with long-duration animations.
			view.setInAnimation(AnimManager.getInstance().bottom_in_top_out_long_time(cont));
			view.setOutAnimation(AnimManager.getInstance().popup_alpha_out_long_time(cont));
		}

		/**
		 * 页面跳转上流入下流出
		 */
		static void goTopToBottom(ViewAnimator view, Context cont) {
			// Vertical reverse with long-duration out and popup-style in.
			view.setOutAnimation(AnimManager.getInstance().bottom_out_top_in_long_time(cont));
			view.setInAnimation(AnimManager.getInstance().popup_in(cont));
		}
		
		/**
		 * Case 0 is the delayed auto-open posted by the worker; case 1 presses the detail play
		 * button and can come through the TTS player.
		 */
		private class TextSpeechHandler extends Handler {

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
					case 0:
						// The first row is clicked only when it is a sentence, not a folder, and a
						// first child view exists; that click opens its detail panel.
						if(!((ExamSentence) adapter.getItem(0)).exam.isFolder() && lv_current.getChildAt(0) != null) {
							
							lv_current.getChildAt(0).performClick();
						}
						break;
					case 1: 
						// The play button is pressed only if an open panel exists and the
						// sentence's sex-specific audio is found locally by checkHasMp3.
						if(cLay != null && cLay.btn_play != null) {
							boolean hasMp3 = false;
							if(cLay.exam.isSex().equals("f")) {
								hasMp3 = checkHasMp3(NationalFlag.getFlagByIntFlag(fLan), cLay.exam.getWomentAudio());
							} else {
								hasMp3 = checkHasMp3(NationalFlag.getFlagByIntFlag(fLan), cLay.exam.getManAudio());
							}
							if(hasMp3) {
								
								cLay.btn_play.performClick();
								
							}
						}
						break;
				}
			}	
		}

		public boolean checkHasMp3(String coutryFlag, String mp3) {
			// Looks for an audio file under the app's data folder on the SD card, e.g. flag "mn"
			// and "a.mp3" give .../.audio/mn/a.mp3.
			String path = Util.getSDCardDir();
			String pathUrl = path + "/Android/data/com.nhn.android.phrasebook/.audio/"
					+ coutryFlag + "/" + mp3;
			File file = new File(pathUrl);

			ZipEntry zipEntry = null;
			ZipFile zipFile;
			boolean ifExist = false;

			// Languages marked by getAudioFlag keep loose files; others keep one zip per language,
			// such as .../.audio/mn.zip with an entry "a.mp3".
			if (NationalFlag.getAudioFlag(coutryFlag)) {
				ifExist = file.exists();
			} else {
				// The archive is opened only to look up the entry and is then closed; any
				// IOException leaves the result false.
				File zip = new File(path + "/Android/data/com.nhn.android.phrasebook/.audio/"
						+ coutryFlag + ".zip");
				if (zip.exists()) {
					try {
						zipFile = new ZipFile(zip);
						zipEntry = zipFile.getEntry(mp3);
						zipFile.close();
						if (zipEntry != null) {
							ifExist = true;
						}
					} catch (IOException e) {
					}
				} else {
					// When the data-folder zip is missing, the older naver_phrasebook folder is
					// checked the same way.
					File oldzip = new File(path + "/naver_phrasebook/.audio/"
							+ coutryFlag + ".zip");
					if (oldzip.exists()) {
						try {
							zipFile = new ZipFile(oldzip);
							zipEntry = zipFile.getEntry(mp3);
							zipFile.close();
							if (zipEntry != null) {
								ifExist = true;
							}
						} catch (IOException e) {
						}
					}
				}
			}
			// False when no file or zip entry was found.
			return ifExist;
		}
		
		/**
		 * Replaced on each resume and unregistered in onPause.
		 */
		private HeadsetPlugReceiver headsetPlugReceiver;

		private void registerHeadsetPlugReceiver() {
			// Listens for headset plug and unplug broadcasts while the screen is in the
			// foreground.
			headsetPlugReceiver = new HeadsetPlugReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			registerReceiver(headsetPlugReceiver, filter);
		}
	    
}
