/*
 * Shows phrase entries one page at a time, from a list handed over through Global.mDatas, inside a
 * ViewAnimator. Horizontal swipes move through the list and inflate a fresh page for each step. A
 * SlideView popup of flags switches the translation language: work() previews the choice while
 * dragging, and setText() reloads the entry from that language's table on release. Man/woman
 * variants swap the texts and audio, the play and loop boxes drive MediaManager, and the favorites
 * box writes through DbManager. The view fields, checkIndex, childIndex, currentFLan, currentExam
 * and favoriteId are shared state that every step reads and rewrites.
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
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.nhn.android.ApplicationManager;
import com.nhn.android.Global;
import com.nhn.android.anim.AnimManager;
import com.nhn.android.db.obj.Exam;
import com.nhn.android.db.obj.ExamSentence;
import com.nhn.android.dbManager.DbManager;
import com.nhn.android.view.SlideView;
import com.nhn.util.ActivityUtil;
import com.nhn.util.HeadsetPlugReceiver;
import com.nhn.util.MediaManager;
import com.nhn.util.MyTextView;
import com.nhn.util.NationalFlag;
import com.nhn.util.OnPlayCompletion;
import com.nhn.util.StringUtil;
import com.nhn.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DetailShow extends Activity {
	/**
	 * These view fields are rebound by every show() call, so they always refer to the most
	 * recently inflated page.
	 */
	private ScrollView sv;
	private MyTextView tv1,tv2,tv3,tv_pinyin;
	private TextView tv4,tv5;
	private CheckBox cb_favorites,cb_play,cb_looper;
	private ImageView iv,ib ;//ib:enlarge;
	
	private ImageView  iv_manFlag, iv_womenFlag;
	private static final int CWJ_HEAP_SIZE = 6291456;//in byte 6M
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	/**
	 * Taken from Global.mDatas in onCreate and indexed by checkIndex throughout.
	 */
	private ArrayList<ExamSentence> infos;
	/**
	 * currentIndex is the entry the screen opened on and stays fixed; checkIndex is the entry now
	 * shown and moves with each swipe.
	 */
	private int currentIndex,checkIndex;
	private Context context;
	private Exam currentExam;
	private Exam enlargeExam;
	private RelativeLayout parentLay;
	private Drawable parentDrawable;
	/**
	 * Set on ACTION_DOWN and cleared after a completed flip. A flip only happens while it is true.
	 */
	public static boolean isSlide=false;
	private float downX;
	/**
	 * downIndex and upIndex count the pages prepended and appended past the start entry.
	 * childIndex is the ViewAnimator child index. currentFLan is a language code from 1 to 15.
	 * fLanpotion is the native language's popup position, and flagPotion is the selected popup
	 * position.
	 */
	private int downIndex=0,upIndex=0,childIndex=0,currentFLan = 0,fLanpotion , flagPotion;
	/**
	 * tableName is set by work() and read by setText() for the query; audio is the file of the
	 * variant on screen.
	 */
	private String tableName="",audio="";
	private String favoriteId;
	private boolean isLoop;
	private ViewAnimator va;
	private HeadsetPlugReceiver headsetPlugReceiver;
	MediaManager mplayer;
	private String coutryFlag="";
	private SlideView bottomLay;
	/**
	 * isOpen is set true by dispatchTouchEvent and cleared by the ScrollView listener. isFlipping
	 * is false while a page-in animation runs, so swipes during an animation are ignored.
	 */
	private boolean isOpen = false,isFlipping = true;
	private boolean isManShow = true;
	private boolean showManRes = true;
	/**
	 * -1 means no favorite action was taken, 1 means an add was attempted (even one that failed),
	 * and 2 means a delete succeeded. It is sent back in onBackPressed.
	 */
	private int isDel = -1;
	/**
	 * Fires while the finger moves over the flag popup, so only the flag preview changes; the text
	 * reloads in onTouchUp.
	 */
	private SlideView.onTouchViewChangeListener touchChangeListener = new SlideView.onTouchViewChangeListener() {
		
		@Override
		public void onTouchViewChange(View view, int potion) {
			work(potion);
		}
	};
	/**
	 * When true, the title shows the search-detail string instead of "n/size". A swipe clears it
	 * once the list holds more than one entry.
	 */
	private boolean searchPageForward;
	
	/**
	 * Stops audio before redrawing, so the playing file never belongs to the other variant.
	 */
	private OnClickListener changManClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			stopPlay();
			isManShow = true;
			checkShowManOrWomen(currentExam,true);
			iv_womenFlag.setImageResource(R.drawable.women_flag_nor);
			iv_manFlag.setImageResource(R.drawable.man_flag_sel);
		}
	};
	private OnClickListener changWomenClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			stopPlay();
			isManShow = false;
			iv_womenFlag.setImageResource(R.drawable.women_flag_pre);
			iv_manFlag.setImageResource(R.drawable.man_flag_nor);
			checkShowManOrWomen(currentExam,true);
		}
	};
	
	/**
	 * Passed into every StringUtil.getKeyWord call. Any message resets both buttons to idle and
	 * clears the play and loop flags.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			cb_play.setBackgroundResource(R.drawable.btn_play);
			Global.isPlay=false;
			cb_looper.setBackgroundResource(R.drawable.btn_loop);
			isLoop=false;
			
		}
		
	};
	private Typeface oldTypeface;
	/**
	 * The box's checked value is ignored: each change toggles on Global.isPlay or isLoop, so
	 * checking and unchecking act the same way. Nothing happens unless Util.checkSDCard passes.
	 */
	private OnCheckedChangeListener changeListener = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			boolean sdCardState = Util.checkSDCard(context, 0);
		if(sdCardState){
				switch (buttonView.getId()) {
				case R.id.se_cb_play:
					// Starting single play first resets the loop button and clears the queue, so
					// only the current audio file is queued. The completion callback puts both
					// buttons back to idle.
					if (!Global.isPlay) {
						cb_looper.setBackgroundResource(R.drawable.btn_loop);
						cb_play.setBackgroundResource(R.drawable.btn_play_pre_x);
						mplayer.removeList();
						isLoop=false;
						Global.isPlay=true;
						mplayer.addFile(audio);
						mplayer.setLoop(false);
						mplayer.setPlayCompletion(new OnPlayCompletion() {
							
							@Override
							public void finish(boolean exist) {
								cb_play.setBackgroundResource(R.drawable.btn_play);
								cb_looper.setBackgroundResource(R.drawable.btn_loop);
								Global.isPlay=false;
								isLoop=false;
							}
						});
						mplayer.playSound(coutryFlag, false, context);
					} else {
						stopPlay();
						Global.isPlay = false;
					}
					break;
				case R.id.se_cb_looper:
					// Mirrors the play branch with looping on and the play button reset.
					// setBtn_playUp(false) is set only here.
					if (!isLoop) {
						cb_play.setBackgroundResource(R.drawable.btn_play);
						cb_looper.setBackgroundResource(R.drawable.btn_loop_pre_x);
						Global.isPlay=false;
						isLoop=true;
						mplayer.removeList();
						mplayer.addFile(audio);
						mplayer.setLoop(true);
						mplayer.setBtn_playUp(false);
						mplayer.setPlayCompletion(new OnPlayCompletion() {
							
							@Override
							public void finish(boolean exist) {
								cb_play.setBackgroundResource(R.drawable.btn_play);
								cb_looper.setBackgroundResource(R.drawable.btn_loop);
								Global.isPlay=false;
								isLoop=false;
							}
						});
						mplayer.playSound(coutryFlag, true, context);
					} else {
						stopPlay();
						isLoop = false;
					}
					break;

				default:
					break;
				}
		}
		}
	};
	/**
	 * Attached to the in-animation by go() and back(). It blocks flips from onAnimationStart until
	 * onAnimationEnd.
	 */
	private Animation.AnimationListener animationListener = new AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			isFlipping = true;
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationStart(Animation animation) {
			isFlipping = false;
		}
		
	};
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The whole setup runs only when Util.check returns false; otherwise no content view is
		// set.
		boolean isFinish = Util.check(this, FrmMain.setFLanguage);
		if (!isFinish) {
		// The layout differs by API level, and that choice also decides the popup order used by
		// fillPopupView and work.
		if(Util.isGreaterThanHoneycomb()){
			setContentView(R.layout.search_enlarge_root_for13);
		}else{
			setContentView(R.layout.search_enlarge_root_for12);
		}
			ApplicationManager.getInstance().addActivity(this);
			context = DetailShow.this;
			int eFLan = getIntent().getIntExtra("SHOW_FLAN", NationalFlag.showNationalFlag());
			va = (ViewAnimator) findViewById(R.id.ser_va_all);
			MyTextView myCheck=(MyTextView)findViewById(R.id.check_old_typeface);
			oldTypeface=myCheck.getTypeface();
			// The global is nulled right after the hand-off, so a later launch that does not set
			// it again gets null infos.
			infos = Global.mDatas;
			Global.mDatas=null;
			checkIndex = currentIndex = getIntent().getIntExtra("SHOW_INDEX", 0);
			enlargeExam = (Exam)getIntent().getSerializableExtra("SHOW_EXAM");
			searchPageForward = getIntent().getBooleanExtra("SEARCH_PAGE", false);
			if(Util.isGreaterThanHoneycomb()){
				// the newer layout swaps the positions of the 12th and 13th flags
				int fLanpotionTemp = NationalFlag.showNationalFlag()-1;
				// Example: native code 12 gives temp 11, which maps to position 12; native code 13
				// gives temp 12, which maps to position 11.
				switch (fLanpotionTemp) {
				case 11:
					fLanpotion =12;
					
					break;
				case 12:
					fLanpotion =11;
					break;
				default:
					fLanpotion =fLanpotionTemp;
					break;
				}
			
			}else{
				
				// the older layout has no 13th flag, so codes 14 and 15 sit one position earlier
				int fLanpotionTemp = NationalFlag.showNationalFlag()-1;
				// Example: code 14 gives temp 13, which maps to position 12; code 15 gives temp
				// 14, which maps to position 13. Codes up to 13 keep temp unchanged.
				fLanpotion = fLanpotionTemp > 12 ? fLanpotionTemp-1 : fLanpotionTemp;
				
			}
			// The position the caller passes wins; otherwise the native language's popup position
			// is selected.
			flagPotion = getIntent().getIntExtra("SHOW_FLAG", fLanpotion);
			tv5 = (TextView) findViewById(R.id.ser_tv_title);
			ib = (ImageView) findViewById(R.id.ser_iv_enlarge);
			mplayer= MediaManager.getInstance(this);
			currentFLan = eFLan == NationalFlag.showNationalFlag() ? NationalFlag.showNationalFlag() : eFLan;
			bottomLay = (SlideView)findViewById(R.id.ser_sv_all);
			parentLay = (RelativeLayout)findViewById(R.id.ser_lay_parent);
			parentDrawable = this.getResources().getDrawable(R.drawable.bg_detail_a);
			parentLay.setBackgroundDrawable(parentDrawable);
			bottomLay.setPopupWindow(true);
			bottomLay.setApale(true, 255, 51);
			bottomLay.setSelectedPotion(flagPotion);
			fillPopupView();
			bottomLay.setOnTouchViewChangeListener(touchChangeListener);
			// Releasing on a flag commits that position and reloads the sentence in the language
			// work() last set.
			bottomLay.setOnTouchUpListener(new SlideView.onTouchUpListener() {
				
				@Override
				public void onTouchUp(int potion) {
					flagPotion = potion;
					setText();
				}
			});
			ib.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					forward();
				}
			});
			// SHOW_WOMEN overrides SHOW_MAN once and is then cleared in the intent. forward()
			// reuses this intent, so it would otherwise force the woman variant again.
			isManShow = getIntent().getBooleanExtra("SHOW_MAN", true);
			if(getIntent().getBooleanExtra("SHOW_WOMEN", false)){
				isManShow = false;
				getIntent().putExtra("SHOW_WOMEN", false);
			}
			Exam exam = new Exam();
			// If infos is null or the index is out of range, exam stays a blank Exam. A non-null list
			// is then reduced to one entry wrapping it.
			try {
				exam = infos.get(checkIndex).exam;
			} catch (Exception e) {
				if(infos != null){
					infos.clear();
					infos.add(new ExamSentence(exam));
				}
			}
			// show() overwrites favoriteId with the favorite id of the exam it displays.
			if(enlargeExam != null){
				favoriteId = enlargeExam.getFavoriteId();
			}else{
				favoriteId = exam.getFavoriteId();
			}
			// childIndex is still 0 here, so the first page becomes child 0.
			show(childIndex,enlargeExam ==null ? exam : enlargeExam);
			va.setDisplayedChild(childIndex);

			// Checking the play box fires changeListener, which starts playback at once. The
			// setting defaults to on.
			if(getIntent().getBooleanExtra("IS_SR", false)){
				if(FrmMain.setting.getBoolean("isCheckedOn", true))	{
					cb_play.setChecked(true);
				}
			}
		}
		
	}
	
	/**
	 * Copies favoriteId into enlargeExam, when one was passed in, so its favorite state follows
	 * the toggles made here.
	 */
	public void setEnlargeState() {
		if (enlargeExam != null) {
			enlargeExam.setFavoriteId(favoriteId);
		}
	}
	
	@Override
	protected void onDestroy(){
		// Detaches the background drawable's callback so the drawable no longer points back at
		// this activity's layout.
		if(parentDrawable != null)parentDrawable.setCallback(null);
		super.onDestroy();
	}

	/**
	 * Reuses the launching intent, so extras not overwritten here, such as SEARCH_PAGE, are passed
	 * on to Enlarge. onActivityResult only calls super, so the result is not used.
	 */
	private void forward() {
		stopPlay();
		Intent i = getIntent();
		i.setClass(DetailShow.this, Enlarge.class);
		i.putExtra("SHOW_INDEX", checkIndex);
		i.putExtra("SHOW_EXAM", currentExam);
		i.putExtra("SHOW_FLAN", currentFLan);
		i.putExtra("SHOW_MAN", isManShow);
		i.putExtra("SHOW_FLAG", flagPotion);
		startActivityForResult(i, 1);
		overridePendingTransition(R.anim.popup_in, R.anim.popup_alpa_out);
	}

	/**
	 * Inflates a new page, rebinds every view field to it, fills it from exam, and inserts it at
	 * postion. Passing 0 prepends; passing the child count appends.
	 */
	private View show(int postion,final Exam exam) {
		this.currentExam = exam;
		// setText carries this over when the language changes, so it follows the sentence shown.
		favoriteId = exam.getFavoriteId();
		View currentView = LayoutInflater.from(this).inflate(R.layout.search_enlarge, null);
		sv = (ScrollView) currentView.findViewById(R.id.se_sv_all);
		tv1 = (MyTextView) currentView.findViewById(R.id.se_tv_one);		
		tv_pinyin = (MyTextView) currentView.findViewById(R.id.se_tv_pinyin);
		tv2 = (MyTextView) currentView.findViewById(R.id.se_tv_two);
		tv3 = (MyTextView) currentView.findViewById(R.id.se_tv_three);
		tv4 = (TextView) currentView.findViewById(R.id.se_tv_four);		
		cb_favorites = (CheckBox) currentView.findViewById(R.id.se_cb_fa);	
		cb_looper=(CheckBox)currentView.findViewById(R.id.se_cb_looper);
		cb_play=(CheckBox)currentView.findViewById(R.id.se_cb_play);
		
		cb_play.setBackgroundResource(R.drawable.btn_play);
		cb_looper.setBackgroundResource(R.drawable.btn_loop);
		iv_manFlag = (ImageView)currentView.findViewById(R.id.iv_man);
		iv_womenFlag = (ImageView)currentView.findViewById(R.id.iv_woman);
		coutryFlag = DbManager.checkShortLan(coutryFlag);
		
		cb_looper.setOnCheckedChangeListener(changeListener);
		cb_play.setOnCheckedChangeListener(changeListener);
		checkShowManOrWomen(exam,false);
		
		// The box is checked before its listener is attached, so restoring the saved state does
		// not write to the database.
		if(exam.getFavoriteId() != null){
			cb_favorites.setChecked(true);
			setEnlargeState();
		}
		cb_favorites.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				
				if(isChecked){
					// A positive result is the new favorite id. -2 means the favorites limit was
					// reached and shows an alert. -1 unchecks the box silently.
					int result = DbManager.getInstence(getApplicationContext()).addFavorites(exam.getId());
					isDel = 1;
					if(result >0){
						
						cb_favorites.setBackgroundResource(R.drawable.btn_faverite_true);
						exam.setFavoriteId(result+"");
						favoriteId = result + "";
						setEnlargeState();
					}else if(result == -2){
						Util.showMaxRemindAlert(context);
						cb_favorites.setBackgroundResource(R.drawable.btn_favorite_dis);
						// setChecked(false) re-enters this listener's unchecked branch before
						// favoriteId and the exam's id are cleared.
						cb_favorites.setChecked(false);
						favoriteId = null;
						exam.setFavoriteId(null);
						setEnlargeState();
					}else if(result == -1){
						cb_favorites.setBackgroundResource(R.drawable.btn_faverite_true);
						cb_favorites.setChecked(false);
						favoriteId = null;
						exam.setFavoriteId(null);
						setEnlargeState();
					}
					
				}else{
					// State is cleared unless the delete returns -1, so a failed delete leaves the
					// box unchecked while the exam keeps its id.
					int delResult = DbManager.getInstence(getApplicationContext()).delFavorites(exam.getFavoriteId(),0);
					if(delResult != -1){
						cb_favorites.setBackgroundResource(R.drawable.btn_faverite);
						isDel = 2;
						favoriteId = null;
						setEnlargeState();
						exam.setFavoriteId(null);
					}
					
				}
					
			}
		});
	
		iv = (ImageView) currentView.findViewById(R.id.se_iv_flag);
		changeFlag(iv, tv4, currentFLan);

		// Returns false so the ScrollView still scrolls. isOpen is cleared first, so this pass
		// through scroll() never triggers the pinch.
		sv.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isOpen = false;
				scroll(event);
				return false;
			}
		});

		// The title shows "n/size" with a 1-based index, for example checkIndex 4 of 10 shows
		// "5/10".
		if (searchPageForward)
			tv5.setText(getString(R.string.search_detail_title));
		else
			tv5.setText((checkIndex + 1) + "/" + infos.size());
		va.addView(currentView, postion);
	    setFont();
		return currentView;
	}
	private void setFont()
	{
		tv5.setTypeface(NationalFlag.getFontBold(context));
		tv1.setTypeface(NationalFlag.getFont(context));
		tv3.setTypeface(NationalFlag.getFont(context));
		tv4.setTypeface(NationalFlag.getFontBold(context));
	}
	/**
	 * The four getKeyWord calls use row indexes 0 to 3: native text, foreign text, pinyin and
	 * pronunciation. The pinyin row appears only when the text exists and
	 * NationalFlag.getPingYinOff() is true.
	 */
	private void setWomenRes(Exam mExam){
		int[] arr = new int[2];
		cb_play.getLocationOnScreen(arr);
		showManRes = false;
		tv1.setBackgroundColor(Color.parseColor("#00000000"));
		tv2.setBackgroundColor(Color.parseColor("#00000000"));
		tv_pinyin.setBackgroundColor(Color.parseColor("#00000000"));
		tv3.setBackgroundColor(Color.parseColor("#00000000"));
		SpannableStringBuilder spanStringKr = StringUtil.getKeyWord(context, 
   		     mExam.getMotherWomenOrg(), mExam.getId(), NationalFlag.getFlagByIntFlag(currentFLan),0,checkIndex,showManRes,mHandler,currentFLan,cb_play);
		tv1.setText(spanStringKr);
		tv1.setMovementMethod(LinkMovementMethod.getInstance());
		SpannableStringBuilder spanStringFor = StringUtil.getKeyWord(context, 
	   		     mExam.getWomenOrg(), mExam.getId(), NationalFlag.getFlagByIntFlag(currentFLan),1,checkIndex,showManRes,mHandler,currentFLan,cb_play);		
		
		tv2.setText(spanStringFor);
		tv2.setMovementMethod(LinkMovementMethod.getInstance());
		
		if(mExam.getPinyinWomen() != null && NationalFlag.getPingYinOff()) {
			SpannableStringBuilder spanStringPinyin = StringUtil.getKeyWord(context, 
		   		     mExam.getPinyinWomen(), mExam.getId(), NationalFlag.getFlagByIntFlag(currentFLan),2,checkIndex,showManRes,mHandler,currentFLan,cb_play);
			tv_pinyin.setText(spanStringPinyin);			
			tv_pinyin.setMovementMethod(LinkMovementMethod.getInstance());
			tv_pinyin.setVisibility(View.VISIBLE);
		} else {
			tv_pinyin.setVisibility(View.GONE);
		}
		
		SpannableStringBuilder spanStringSpell = StringUtil.getKeyWord(context, 
	   		     mExam.getMotherWomenPron(), mExam.getId(), NationalFlag.getFlagByIntFlag(currentFLan),3,checkIndex,showManRes,mHandler,currentFLan,cb_play);		

		tv3.setText(spanStringSpell);
		tv3.setMovementMethod(LinkMovementMethod.getInstance());
		
         audio=mExam.getWomentAudio();
         
		// An audio value of "0" disables both buttons. A null value leaves them enabled.
		if(audio != null && audio.equals("0")){
			cb_play.setEnabled(false);
			cb_looper.setEnabled(false);
		}else{
			cb_play.setEnabled(true);
			cb_looper.setEnabled(true);
		}
	}
	/**
	 * Does the same as setWomenRes with the man fields, but leaves the row backgrounds as they
	 * are.
	 */
	private void setManRes(Exam mExam){
		showManRes = true;
		SpannableStringBuilder spanStringKr = StringUtil.getKeyWord(context,
				mExam.getMotherManOrg(), mExam.getId(), NationalFlag
						.getFlagByIntFlag(currentFLan), 0, checkIndex,showManRes,mHandler,currentFLan,cb_play);
		tv1.setText(spanStringKr);
		tv1.setMovementMethod(LinkMovementMethod.getInstance());
		
		SpannableStringBuilder spanStringFor = StringUtil.getKeyWord(context,
				mExam.getManOrg(), mExam.getId(), NationalFlag
						.getFlagByIntFlag(currentFLan), 1, checkIndex,showManRes,mHandler,currentFLan,cb_play);
		tv2.setText(spanStringFor);
		tv2.setMovementMethod(LinkMovementMethod.getInstance());
		if(mExam.getPinyinMan() != null && NationalFlag.getPingYinOff()) {
			SpannableStringBuilder spanStringPinyin = StringUtil.getKeyWord(context,
					mExam.getPinyinMan(), mExam.getId(), NationalFlag
							.getFlagByIntFlag(currentFLan), 2, checkIndex,showManRes,mHandler,currentFLan,cb_play);
			tv_pinyin.setText(spanStringPinyin);
			tv_pinyin.setMovementMethod(LinkMovementMethod.getInstance());
			tv_pinyin.setVisibility(View.VISIBLE);
		} else {
			tv_pinyin.setVisibility(View.GONE);
		}
		SpannableStringBuilder spanStringSpell = StringUtil.getKeyWord(context,
				mExam.getMotherManPron(), mExam.getId(), NationalFlag
						.getFlagByIntFlag(currentFLan), 3, checkIndex,showManRes,mHandler,currentFLan,cb_play);
		tv3.setText(spanStringSpell);
		tv3.setMovementMethod(LinkMovementMethod.getInstance());
		audio = mExam.getManAudio();
		if(audio != null && audio.equals("0")){
			cb_play.setEnabled(false);
			cb_looper.setEnabled(false);
			cb_play.invalidate();
			cb_looper.postInvalidate();
		}else{
			cb_play.setEnabled(true);
			cb_looper.setEnabled(true);
		}
	}

	/**
	 * Codes 1 to 15 set a flag drawable and a Korean label. Any other code leaves both views as
	 * they were.
	 */
	public void changeFlag(ImageView iv, TextView tv, int mFLanguage) {
		switch (mFLanguage) {
		case 1:
			iv.setImageResource(R.drawable.btn_flag_s_01);
			tv.setText("영어");
			break;

		case 2:
			iv.setImageResource(R.drawable.btn_flag_s_02);
			tv.setText("일본어");
			break;

		case 3:
			iv.setImageResource(R.drawable.btn_flag_s_03);
			tv.setText("중국어");
			break;

		case 4:
			iv.setImageResource(R.drawable.btn_flag_s_04);
			tv.setText("프랑스어");
			break;

		case 5:
			iv.setImageResource(R.drawable.btn_flag_s_05);
			tv.setText("스페인어");
			break;

		case 6:
			iv.setImageResource(R.drawable.btn_flag_s_06);
			tv.setText("독일어");
			break;

		case 7:
			iv.setImageResource(R.drawable.btn_flag_s_07);
			tv.setText("베트남어");
			break;

		case 8:
			iv.setImageResource(R.drawable.btn_flag_s_08);
			tv.setText("러시아어");
			break;

		case 9:
			iv.setImageResource(R.drawable.btn_flag_s_09);
			tv.setText("이탈리아어");
			break;

		case 10:
			iv.setImageResource(R.drawable.btn_flag_s_10);
			tv.setText("태국어");
			break;

		case 11:
			iv.setImageResource(R.drawable.btn_flag_s_11);
			tv.setText("인도네시아어");
			break;
			
		case 12:
			iv.setImageResource(R.drawable.btn_flag_s_12);
			tv.setText("몽골어");
			break;
		
		case 13:
			iv.setImageResource(R.drawable.btn_flag_s_13);
			tv.setText("아랍어");
			break;
			
		case 14:
			iv.setImageResource(R.drawable.btn_flag_s_14);
			tv.setText("터키어");
			break;	
		case 15:
			iv.setImageResource(R.drawable.btn_flag_s_15);
			tv.setText("포르투갈어");
			break;

		default:
			break;
		}
	}
	// scroll detection
	private boolean isMultiTouch = false;
	private float pinchStartDistance = 0.f;

	/**
	 * Called twice for most events: from dispatchTouchEvent, then from the ScrollView listener.
	 * Clearing isSlide after a flip keeps the second pass from flipping again.
	 */
	private boolean scroll(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			isMultiTouch = true;
			// Stores the squared distance between two fingers. It is only compared with another
			// squared distance, so no square root is needed.
			pinchStartDistance = ((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1)) +
                    (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
			break;			
			
		case MotionEvent.ACTION_DOWN:

			downX = event.getX();
			isMultiTouch = false;

			isSlide = true;
			break;
		case MotionEvent.ACTION_UP:
		{
			
			if (isSlide && !isMultiTouch) {
				if(infos.size()>1)
				{
					searchPageForward=false;
				}
				// The threshold is 100 px. Example: down at 300 and up at 450 gives 350 > 300, so
				// the previous entry is shown; up at 150 gives 150 < 200, so the next.
				if (event.getX() - 100 > downX) {
					if(isFlipping){
						checkIndex--;
						childIndex--;
						// Every flip resets the language to the native one and the popup selection
						// to its position.
						currentFLan = NationalFlag.showNationalFlag();
						flagPotion = fLanpotion;
						// At the first entry the indices are clamped and the method returns before
						// stopPlay or any animation.
						if(checkIndex < 0){
							childIndex = 0;
							checkIndex = 0;
							return true;
						}
						stopPlay();
						back(va,this);
						// The page is new when checkIndex moves below currentIndex - downIndex.
						// Example: start at 5, back to 4 < 5 - 0, so the page is prepended and
						// downIndex becomes 1; a further back to 3 < 5 - 1 prepends again.
						if (currentIndex > checkIndex && checkIndex < currentIndex - downIndex) {
							// isManShow is forced true only when both native variants exist;
							// otherwise the previous choice carries over.
							if(infos.get(checkIndex).exam.getMotherManOrg() != null && infos.get(checkIndex).exam.getMotherWomenOrg() != null)
								isManShow = true;
							show(0, infos.get(checkIndex).exam);
							bottomLay.clearBackground();
							bottomLay.setSelectedPotion(flagPotion);
							downIndex++;
							va.setDisplayedChild(childIndex = 0);
						}else{

							// Reached when going back over entries first reached by forward
							// swipes; a fresh page is inserted at childIndex.
							bottomLay.clearBackground();
							bottomLay.setSelectedPotion(flagPotion);
							if(infos.get(checkIndex).exam.getMotherManOrg() != null && infos.get(checkIndex).exam.getMotherWomenOrg() != null)
								isManShow = true;
							show(childIndex, infos.get(checkIndex).exam);
							va.setDisplayedChild(childIndex);
						}

						isSlide = false;
					}
					
				} else if (event.getX() < downX - 100) {
					if(isFlipping){
						checkIndex++;
						childIndex++;
						currentFLan = NationalFlag.showNationalFlag();
						flagPotion = fLanpotion;
						// go() sets the animations before the bounds check, unlike the back path.
						go(va,this);
						if(checkIndex >= infos.size()){
							checkIndex = infos.size()-1;
							childIndex = va.getChildCount() - 1;
							return true;
						}
						stopPlay();
						// New pages are appended once checkIndex passes currentIndex + upIndex,
						// and upIndex then counts them.
						if (currentIndex < checkIndex && checkIndex > currentIndex + upIndex) {
							if(infos.get(checkIndex).exam.getMotherManOrg() != null && infos.get(checkIndex).exam.getMotherWomenOrg() != null)
								isManShow = true;
							show(va.getChildCount(), infos.get(checkIndex).exam);
							va.setDisplayedChild(childIndex = va.getChildCount() - 1);
							bottomLay.clearBackground();
							bottomLay.setSelectedPotion(flagPotion);
							upIndex++;
						}else{

							bottomLay.clearBackground();
							bottomLay.setSelectedPotion(flagPotion);
							if(infos.get(checkIndex).exam.getMotherManOrg() != null && infos.get(checkIndex).exam.getMotherWomenOrg() != null)
								isManShow = true;
							show(childIndex, infos.get(checkIndex).exam);
							va.setDisplayedChild(childIndex);
						}
						isSlide = false;
					}
					
				}
			}

		}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Only the dispatchTouchEvent pass has isOpen true. isForward blocks repeat launches
			// until onResume clears it.
			if(isOpen){
				float currentDistance = ((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1)) +
		                    (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
				// pinch outwards opens the enlarged view
				if(currentDistance > pinchStartDistance && !isForward){
					isForward = true;
					forward();
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		isOpen = true;
		// Only events above y = 700 px feed the gesture logic, but every event still reaches the
		// normal dispatch.
		if(ev.getY()<700){
			scroll(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Maps a popup position to a language code, table and flag. On the newer layout positions 11
	 * and 12 hold Arabic (13) and Mongolian (12). On the older one, position 11 is Mongolian and
	 * positions 12 and 13 are Turkish (14) and Portuguese (15), matching fillPopupView.
	 */
	private void work(int potion) {
		int reId = R.drawable.btn_flag_s_01;
		switch (potion + 1) {
		case 1:
			reId = R.drawable.btn_flag_s_01;
			tableName = "tbl_en";
			currentFLan = 1;
			break;

		case 2:
			reId = R.drawable.btn_flag_s_02;
			tableName = "tbl_jp";
			currentFLan = 2;
			break;

		case 3:
			reId = R.drawable.btn_flag_s_03;
			tableName = "tbl_cn";
			currentFLan = 3;
			break;

		case 4:
			reId = R.drawable.btn_flag_s_04;
			tableName = "tbl_fr";
			currentFLan = 4;
			break;

		case 5:
			reId = R.drawable.btn_flag_s_05;
			tableName = "tbl_es";
			currentFLan = 5;
			break;

		case 6:
			reId = R.drawable.btn_flag_s_06;
			tableName = "tbl_de";
			currentFLan = 6;
			break;

		case 7:
			reId = R.drawable.btn_flag_s_07;
			tableName = "tbl_vn";
			currentFLan = 7;
			break;

		case 8:
			reId = R.drawable.btn_flag_s_08;
			tableName = "tbl_ru";
			currentFLan = 8;
			break;

		case 9:
			reId = R.drawable.btn_flag_s_09;
			tableName = "tbl_it";
			currentFLan = 9;
			break;

		case 10:
			reId = R.drawable.btn_flag_s_10;
			tableName = "tbl_th";
			currentFLan = 10;
			break;

		case 11:
			reId = R.drawable.btn_flag_s_11;
			tableName = "tbl_id";
			currentFLan = 11;
			break;

		case 12:
			if(Util.isGreaterThanHoneycomb()){
				reId = R.drawable.btn_flag_s_13;
				tableName = "tbl_ae";
				currentFLan = 13;
			}else{
				reId = R.drawable.btn_flag_s_12;
				tableName = "tbl_mn";
				currentFLan = 12;
			}
			break;
			
		case 13:
			if(Util.isGreaterThanHoneycomb()){
				reId = R.drawable.btn_flag_s_12;
				tableName = "tbl_mn";
				currentFLan = 12;
			}else{
				reId = R.drawable.btn_flag_s_14;
				tableName = "tbl_tr";
				currentFLan = 14;
			}
			break;	
			
		case 14:
			if(Util.isGreaterThanHoneycomb()){
				reId = R.drawable.btn_flag_s_14;
				tableName = "tbl_tr";
				currentFLan = 14;
			}else{
				reId = R.drawable.btn_flag_s_15;
				tableName = "tbl_pt";
				currentFLan = 15;
			}
			break;	
		case 15:
			reId = R.drawable.btn_flag_s_15;
			tableName = "tbl_pt";
			currentFLan = 15;
			break;	

		default:
			break;
		}
		// Updates the flag on the page on screen, and then iv on the most recently inflated page.
		View vi = va.getChildAt(va.getDisplayedChild());
		this.changeFlag((ImageView) vi.findViewById(R.id.se_iv_flag), (TextView) vi.findViewById(R.id.se_tv_four), currentFLan);
		iv.setImageResource(reId);
	}

	/**
	 * Resets the scroll position and stops audio before loading the entry. The native language
	 * reuses the infos entry; any other language queries tableName by the entry's id.
	 */
	private void setText() {
		sv.scrollTo(0, 0);
		stopPlay();
		if(currentFLan == NationalFlag.showNationalFlag()){
			Exam mExam = infos.get(checkIndex).exam;
			if(mExam.getMotherManOrg() != null && mExam.getMotherWomenOrg() != null)
			{
				isManShow = true;
			}	
			currentExam = mExam;
			// favoriteId is applied to the exam, so the favorite state stays with the sentence
			// when the language changes.
			mExam.setFavoriteId(favoriteId);
			checkShowManOrWomen(mExam,false);
		}else{
			Exam mExam = DbManager.getInstence(this.getApplicationContext()).queryExamByExamId(tableName, infos.get(checkIndex).exam.getId());			
			currentExam = mExam;
			if(mExam.getMotherManOrg() != null && mExam.getMotherWomenOrg() != null)
			{
				isManShow = true;
			}
			mExam.setFavoriteId(favoriteId);
			checkShowManOrWomen(mExam,false);
		}
	
	}

	/**
	 * Also refreshes coutryFlag, which MediaManager.playSound receives, from the current language.
	 */
	private void checkShowManOrWomen(Exam mExam,boolean isChange){
		coutryFlag = NationalFlag.getFlagByIntFlag(currentFLan);
		// An exam with no id has no sentence in this language. The page shows the native text from
		// infos and the no-sentence string, hides the gender flags, and writes that string into
		// currentExam's man text.
		if (mExam.getId() == null) {
			String text = infos.get(checkIndex).exam.getMotherManOrg();
			tv1.setText(NationalFlag.replace(text));
			tv2.setText(getResources().getString(R.string.no_sentence));
			tv2.setTypeface(NationalFlag.getFontBold(context));
			tv3.setText("");
			tv_pinyin.setText("");
			iv_manFlag.setVisibility(View.GONE);
			iv_womenFlag.setVisibility(View.GONE);
			if(currentExam != null) this.currentExam.setManOrg(getResources().getString(R.string.no_sentence));
		} else {
			int type=currentFLan;
			// Codes 1, 4, 5, 6, 7, 9 and 11 use the bold font for the foreign row; every other
			// code restores the typeface captured in onCreate.
			if( type ==1||type==11||type==9||type==7||type==6 ||type==5||type==4){
				tv2.setTypeface(NationalFlag.getFontBold(context));
			}
			else
			{
				tv2.setTypeface(oldTypeface);
			}
			if(type==13){
				tv2.setIncrement(Util.dipToPixel(10));
			}
			// With both variants, both flags show and isManShow picks one. With only a man text,
			// the flags are hidden. Without a man text, the woman variant is shown.
			if (mExam.getManOrg() != null) {
				if (mExam.getWomenOrg() != null) {
					iv_manFlag.setClickable(true);
					iv_manFlag.setOnClickListener(changManClickListener);
					
					if(!isManShow){
						this.setWomenRes(mExam);
						iv_womenFlag.setImageResource(R.drawable.women_flag_pre);
						iv_manFlag.setImageResource(R.drawable.man_flag_nor);
						
					}else{
						this.setManRes(mExam);
						iv_womenFlag.setImageResource(R.drawable.women_flag_nor);
						iv_manFlag.setImageResource(R.drawable.man_flag_sel);
					
					}
					iv_womenFlag.setOnClickListener(changWomenClickListener);
					iv_womenFlag.setVisibility(View.VISIBLE);
					iv_manFlag.setVisibility(View.VISIBLE);
				} else {
					iv_manFlag.setVisibility(View.GONE);
					iv_womenFlag.setVisibility(View.GONE);
					iv_manFlag.setClickable(false);
					this.setManRes(mExam);
				}
			} else {
				iv_womenFlag.setVisibility(View.GONE);
				iv_manFlag.setClickable(false);
				iv_womenFlag.setImageResource(R.drawable.btn_woman_off);
				iv_manFlag.setVisibility(View.GONE);
				this.setWomenRes(mExam);
			}

		}
	}
	/**
	 * Resets both buttons and flags along with the player, so the UI matches a stopped state
	 * whatever was playing.
	 */
	public void stopPlay(){
		 MediaManager.stopPlay();
		 cb_play.setBackgroundResource(R.drawable.btn_play);
		 Global.isPlay = false;
		 cb_looper.setBackgroundResource(R.drawable.btn_loop);
		 isLoop = false;
		 mplayer.setLoop(false);
	}
	/**
	 * The newer layout inserts popup_language13 before 12, giving 15 entries; the older layout
	 * gives 14. The order must match the positions decoded in work().
	 */
	private void fillPopupView(){
		List<View> views = new ArrayList<View>();
		ImageView iv1 = new ImageView(DetailShow.this);
		iv1.setImageResource(R.drawable.popup_language01);
		views.add(iv1);
		ImageView iv2 = new ImageView(DetailShow.this);
		iv2.setImageResource(R.drawable.popup_language02);
		views.add(iv2);
		ImageView iv3 = new ImageView(DetailShow.this);
		iv3.setImageResource(R.drawable.popup_language03);
		views.add(iv3);
		ImageView iv4 = new ImageView(DetailShow.this);
		iv4.setImageResource(R.drawable.popup_language04);
		views.add(iv4);
		ImageView iv5 = new ImageView(DetailShow.this);
		iv5.setImageResource(R.drawable.popup_language05);
		views.add(iv5);
		ImageView iv6 = new ImageView(DetailShow.this);
		iv6.setImageResource(R.drawable.popup_language06);
		views.add(iv6);
		ImageView iv7 = new ImageView(DetailShow.this);
		iv7.setImageResource(R.drawable.popup_language07);
		views.add(iv7);
		ImageView iv8 = new ImageView(DetailShow.this);
		iv8.setImageResource(R.drawable.popup_language08);
		views.add(iv8);
		ImageView iv9 = new ImageView(DetailShow.this);
		iv9.setImageResource(R.drawable.popup_language09);
		views.add(iv9);
		ImageView iv10 = new ImageView(DetailShow.this);
		iv10.setImageResource(R.drawable.popup_language10);
		views.add(iv10);
		ImageView iv11 = new ImageView(DetailShow.this);
		iv11.setImageResource(R.drawable.popup_language11);
		views.add(iv11);
		
		if(Util.isGreaterThanHoneycomb()){
			ImageView iv13 = new ImageView(DetailShow.this);
			iv13.setImageResource(R.drawable.popup_language13);
			views.add(iv13);
		}
		
		ImageView iv12 = new ImageView(DetailShow.this);
		iv12.setImageResource(R.drawable.popup_language12);
		views.add(iv12);
		
		ImageView iv14 = new ImageView(DetailShow.this);
		iv14.setImageResource(R.drawable.popup_language14);
		views.add(iv14);
		
		ImageView iv15 = new ImageView(DetailShow.this);
		iv15.setImageResource(R.drawable.popup_language15);
		views.add(iv15);
		
		bottomLay.setPopupWindowViews(views);
	}
    @Override
    protected void onPause() {
	    MediaManager.getInstance(context);
		// Setting Global.isPlay true marks the sound as paused here so onResume can start it
		// again.
		if(MediaManager.myPlayer.isPlaying()){
	    	Global.isPlay = true;
	    	MediaManager.getInstance(context);
			MediaManager.myPlayer.pause();
	    }
		// Leaving the app's package records an end time and flags isBackground, and onResume acts
		// on that flag.
		if(ActivityUtil.getTopActivityPackageName(this).compareTo(getPackageName())!=0){
			isBackground = true;
			Util.saveEndtime(System.currentTimeMillis(), context);
		}
		// Pairs with registerHeadsetPlugReceiver in onResume, which creates a new receiver each
		// time.
		unregisterReceiver(headsetPlugReceiver);
        super.onPause();
    }
    @Override
	protected void onStop() {
    	stopPlay();
    	MediaManager.myPlayer.stop();
    	super.onStop();
    }
    private Boolean isBackground=false;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
	@Override
    protected void onResume() {
	    if(Global.isPlay){
	    	// Playback resumes only while Global.isLock is false.
	    	if (!Global.isLock) {
	    		MediaManager.getInstance(context);
				MediaManager.myPlayer.start();
	    		Global.isLock = false;
	    		Global.isPlay=false;
			}
	    }
        if (isBackground) {
			// Sends the usage stats only when Util.checkNetwork returns nonzero. Either way the
			// flag is cleared so it happens once per return.
			if(Util.checkNetwork(context) != 0){
				Util.sendLcsWithDn(System.currentTimeMillis(),context );
				Util.nClickRequest(context, "androidapp.phrase", "exe.cnt");
			}
            isBackground = false;
        }
        isForward = false;
        registerHeadsetPlugReceiver();
    	super.onResume();
    }
	@Override
	public void onBackPressed() {
		// Returns result code 3 with the shown index and the isDel favorite flag, then removes
		// this activity from ApplicationManager's list.
		stopPlay();
		Intent intent = new Intent();
		intent.putExtra("SHOW", checkIndex);
		intent.putExtra("ISDEL", isDel);
		setResult(3, intent);
		ApplicationManager.getInstance().activitylist.remove(this);
		System.gc();
		super.onBackPressed();
	}


	//GESTURE
	private boolean isForward = false;

	/**
	 * Forward flip: the incoming page's animation gets animationListener, so isFlipping tracks it.
	 */
	private void go(ViewAnimator view, Context cont) {
		Animation in = AnimManager.getInstance().right_in_left_out(cont);
		in.setAnimationListener(animationListener);
		view.setInAnimation(in);
		AnimManager.getInstance().left_out_right_in(cont).setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
		view.setOutAnimation(AnimManager.getInstance().left_out_right_in(cont));
	}

	/**
	 * Backward flip, the mirror of go() with the opposite animations.
	 */
	private void back(ViewAnimator view, Context cont) {
		Animation out = AnimManager.getInstance().left_in_right_out(cont);
		out.setAnimationListener(animationListener);
		view.setInAnimation(out);
		view.setOutAnimation(AnimManager.getInstance().right_out_left_in(cont));
		AnimManager.getInstance().right_out_left_in(cont).setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
	}
	
	
	//耳机监听
	/**添加耳机广播接收器,添加Action*/
	private void registerHeadsetPlugReceiver() {
		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetPlugReceiver, filter);
	}

}
