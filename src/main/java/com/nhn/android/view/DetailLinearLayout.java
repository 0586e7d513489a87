/*
 * An expandable list-item view for one phrase entry: foreign text, spelling, optional pinyin, and
 * play, loop and favorite buttons. updateDate fills the texts and picks the audio from the entry's
 * man or woman variants, and caculateShowHeight derives endHeigh, the fully open height, from the
 * measured text heights. Opening and closing are stepwise: show, close and updateMain each move
 * heigh by speed, apply it as the layout height, and re-post themselves through MyHandler until a
 * bound is passed, then notify listeners or send finish to mHandler. Playback goes through the
 * shared MediaManager, and stopPlay resets both button images and the isPlay/isLoop flags
 * together.
 */
package com.nhn.android.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nhn.android.db.obj.Exam;
import com.nhn.android.dbManager.DbManager;
import com.nhn.android.phrasebook.R;
import com.nhn.android.phrasebookplus.Favorites;
import com.nhn.android.phrasebookplus.FrmMain;
import com.nhn.android.phrasebookplus.FrmSmall;
import com.nhn.android.phrasebookplus.FrmSmallDetail;
import com.nhn.util.MediaManager;
import com.nhn.util.NationalFlag;
import com.nhn.util.OnPlayCompletion;
import com.nhn.util.StringUtil;
import com.nhn.util.Util;

/**
 * Also acts as the click listener for its own three buttons; onClick tells them apart by
 * reference.
 */
public class DetailLinearLayout extends LinearLayout implements View.OnClickListener {
	MediaManager mplayer;
	public DetailTextView tv_forLan, tv_spell, tv_pinyin;
	public ImageView btn_play, btn_loop, btn_favorite;
	ImageView iv_manAndWomen, iv_dialog, iv_more;
	LinearLayout lin_btn_row;
	/**
	 * Message codes for MyHandler: a message with what equal to MAIN_INFO runs updateMain, and any
	 * other code runs update, which dispatches on mode.
	 */
	public static final int MAIN_INFO = 1;
	public static final int DETAIL_INFO = 2;
	private OnShowToEnd onShowToEnd;
	SetHightLlinText setHightLlinText;
	private OnCloseNearToEnd onCloseNearToEnd;
	private MyHandler handler;
	private int position;
	private boolean isPlay;
	public boolean isLoop;
	OnDeleteFavorite onDeleteFavorite;
	ShowFinishImp showFinishImp;
	private CurShowHeight curShowHeight;
	private boolean mediaStop = false;
	Context context;
	public Exam exam;
	/**
	 * Current animated height in pixels; show and updateMain add speed each step, close subtracts
	 * it, and show clamps a negative value to 0 before growing.
	 */
	public int heigh = 0;
	public boolean isShow = false;
	/**
	 * True while closing and false while opening; move() uses it to choose close() or
	 * show(openType) for the next step.
	 */
	public boolean mode = false;
	/**
	 * The what code sent to mHandler when a close reaches zero or updateMain passes its target.
	 */
	private int finish = 1;
	/**
	 * Pixels added or removed per animation step; init replaces the default with 15dp converted to
	 * pixels.
	 */
	private int speed = 15;
	/**
	 * Measured play button height plus 10px, set in updateDate and used as the button-row share of
	 * endHeigh.
	 */
	public int btnHeight;

	private boolean isDialog = false;

	/**
	 * Early-collapse threshold used by close: when nonzero and heigh falls to or below it, the
	 * view snaps shut through onCloseNearToEnd.
	 */
	private int iShowChangeHeight = 0;

	private FinishPlay finishPlay;

	private DialogShowListener dsListener;

	boolean isOpen = false;
	boolean isSomeOpen = false;
	/**
	 * Target height for show(); updateDate sets a first value and caculateShowHeight replaces it
	 * whenever a text view reports its height.
	 */
	private int endHeigh; // open to show maxheght
	// foreign lan height
	private int textForHeight = 0;
	// pingyin height
	private int textPinyinHeight = 0;
	// spell height
	private int textSpellHeight = 0;
	// first open show height
	private int endSomeHeigh;

	/**
	 * Padding part of the open height; init sets it to 36dp for language code 3 and 25dp
	 * otherwise, before updateDate reads it.
	 */
	public int yHeight = 35;
	/**
	 * Window y bounds for auto-scroll in show(); srollStartHeight is recomputed each step as
	 * srollEndHeight minus endHeigh.
	 */
	public int srollEndHeight = 680; // after scroll view lines show in the bottom

	public int srollStartHeight = 167; // after scroll view lines show in the top

	// we sure the height,privent detailTextView to change
	public int sureHeight = 0;

	// voice path
	String audio = "";

	/**
	 * When null, show() does no auto-scrolling at all.
	 */
	OnSrollAuto onSrollAuto;

	/**
	 * Makes show() call setHightLlinText only on the first opening of this instance.
	 */
	private boolean isShowHightLine = true;

	public boolean isOpen() {
		return isOpen;
	}

	public void setIsDialog(boolean v) {
		this.isDialog = v;
	}
	
	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public boolean isSomeOpen() {
		return isSomeOpen;
	}

	public void setSomeOpen(boolean isSomeOpen) {
		this.isSomeOpen = isSomeOpen;
	}

	/**
	 * Inflation constructor: it does not call init, so the child view fields stay unset and
	 * methods that use them need one of the Exam constructors instead.
	 */
	public DetailLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

	}

	public DetailLinearLayout(Context context, Exam exam) {
		super(context);
		this.context = context;
		this.exam = exam;

		init();

	}

	/**
	 * The index is what FinishPlay.nextPlay receives when a single play of this entry completes.
	 */
	public DetailLinearLayout(Context context, Exam exam, int index) {
		super(context);
		this.context = context;
		this.exam = exam;
		this.index = index;

		init();

	}

	/**
	 * isDialog must be set before init, because updateDate reads it to decide whether the dialog
	 * icon is shown.
	 */
	public DetailLinearLayout(Context context, Exam exam, boolean isDialog) {
		super(context);
		this.context = context;
		this.exam = exam;
		this.isDialog = isDialog;

		init();

	}

	public OnShowToEnd getOnShowToEnd() {
		return onShowToEnd;
	}

	public void setOnShowToEnd(OnShowToEnd onShowToEnd) {
		this.onShowToEnd = onShowToEnd;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public OnCloseNearToEnd getOnCloseNearToEnd() {
		return onCloseNearToEnd;
	}

	public void setOnCloseNearToEnd(OnCloseNearToEnd onCloseNearToEnd) {
		this.onCloseNearToEnd = onCloseNearToEnd;
	}

	public int getiShowChangeHeight() {
		return iShowChangeHeight;
	}

	public void setiShowChangeHeight(int iShowChangeHeight) {
		this.iShowChangeHeight = iShowChangeHeight;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	/**
	 * External handler that receives the finish message from close() and updateMain(); when null,
	 * the end of those animations goes unreported.
	 */
	private Handler mHandler;

	public void setMediaStop(boolean v) {
		this.mediaStop = v;
	}

	public interface OnShowToEnd {
		void onShowToEnd();
	}

	public interface OnCloseNearToEnd {
		void OnNearToEnd();
	}

	public interface SetHightLlinText {
		void SetHightLlinText(DetailTextView tv_forLan,
							  DetailTextView tv_spell, DetailTextView tv_pinyin);
	}

	/**
	 * Called from the play-completion callback with this view's index and the player's success
	 * flag, so a list can move on to the next item.
	 */
	public interface FinishPlay {
		void nextPlay(int index, final boolean flag);
	}

	public FinishPlay getFinishPlay() {
		return finishPlay;
	}

	public void setFinishPlay(FinishPlay finishPlay) {
		this.finishPlay = finishPlay;
	}

	/**
	 * Receives heigh after each opening step that is still below endHeigh.
	 */
	public interface CurShowHeight {
		void curShowHeight(final int showheight);
	}

	public CurShowHeight getCurShowHeight() {
		return curShowHeight;
	}

	public void setCurShowHeight(CurShowHeight curShowHeight) {
		this.curShowHeight = curShowHeight;
	}

	public SetHightLlinText getSetHightLlinText() {
		return setHightLlinText;
	}

	public void setSetHightLlinText(SetHightLlinText setHightLlinText) {
		this.setHightLlinText = setHightLlinText;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public int getmHeight() {
		return heigh;
	}

	public OnDeleteFavorite getOnDeleteFavorite() {
		return onDeleteFavorite;
	}

	public void setOnDeleteFavorite(OnDeleteFavorite onDeleteFavorite) {
		this.onDeleteFavorite = onDeleteFavorite;
	}

	public ShowFinishImp getShowFinishImp() {
		return showFinishImp;
	}

	public void setShowFinishImp(ShowFinishImp showFinishImp) {
		this.showFinishImp = showFinishImp;
	}

	private int index;

	private boolean isDefault = true;

	public OnSrollAuto getOnSrollAuto() {
		return onSrollAuto;
	}

	public void setOnSrollAuto(OnSrollAuto onSrollAuto) {
		this.onSrollAuto = onSrollAuto;
	}

	/**
	 * Receives a pixel delta: positive when the button row would pass below srollEndHeight,
	 * negative when the foreign text sits above srollStartHeight.
	 */
	public interface OnSrollAuto {
		public void scrollAuto(int scroll);
	}

	public void setDialogShowListener(DialogShowListener l) {
		dsListener = l;
	}

	public interface DialogShowListener {
		public void onClick(String categoryId, String exampleId);
	}

	/**
	 * Holds the parsed favorite id; onClick overwrites it with the result code from addFavorites.
	 */
	private int favoriteId;

	/**
	 * Binds an entry to the already-inflated child views, so init must have found them first; the
	 * click listener below captures the parameter, not the field.
	 */
	public void updateDate(final Exam exam) {
		String forLan = "";
		String spell = "";
		String pinyin = "";

		// The dialog icon appears only when the type is non-null, is not "me", and this view was
		// built for dialogs; tapping it stops playback first.
		if (exam.getType() != null && !exam.getType().equals("me") && isDialog) {
			iv_dialog.setImageResource(R.drawable.dialog_img);
			iv_dialog.setVisibility(View.VISIBLE);
			iv_dialog.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					stopPlay();
					if (dsListener != null) {
						dsListener.onClick(exam.getCategoryId(), exam.getId());
					}

				}
			});
		} else {
			iv_dialog.setVisibility(View.INVISIBLE);
		}

		btn_play.setOnClickListener(this);
		btn_loop.setOnClickListener(this);
		btn_favorite.setOnClickListener(this);

		// The stored id is a string, so a non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		if (exam.getFavoriteId() != null)
		{
			favoriteId = Integer.parseInt(exam.getFavoriteId());
			btn_favorite.setImageResource(R.drawable.btn_faverite_true);
		}

		// "sa": prefer the man's version, "sb": prefer the woman's version
		if (exam.getType() != null && exam.getType().equals("sa")) {
			if (exam.getManOrg() == null) {
				forLan = exam.getWomenOrg();
			} else {
				forLan = exam.getManOrg();
			}

			if (exam.getMotherManPron() == null) {
				spell = exam.getMotherWomenPron();
			} else {
				spell = exam.getMotherManPron();
			}

			if (exam.getPinyinMan() == null) {
				pinyin = exam.getPinyinWomen();
			} else {
				pinyin = exam.getPinyinMan();
			}

			// Audio follows the same rule as the texts: the man's file unless it is null, then the
			// woman's.
			this.audio = exam.getManAudio() == null ? exam.getWomentAudio()
					: exam.getManAudio();

		} else if (exam.getType() != null && exam.getType().equals("sb")) {

			forLan = exam.getWomenOrg();
			spell = exam.getMotherWomenPron();
			pinyin = exam.getPinyinWomen();

			this.audio = exam.getWomentAudio();

			if (exam.getWomenOrg() == null) {
				forLan = exam.getManOrg();
			} else {
				forLan = exam.getWomenOrg();
			}

			if (exam.getMotherWomenPron() == null) {
				spell = exam.getMotherManPron();
			} else {
				spell = exam.getMotherWomenPron();
			}

			if (exam.getPinyinWomen() == null) {
				pinyin = exam.getPinyinMan();
			} else {
				pinyin = exam.getPinyinWomen();
			}

			this.audio = exam.getWomentAudio() == null ? exam.getManAudio()
					: exam.getWomentAudio();
		} else {
			// Without "sa" or "sb" the whole variant is chosen by whether man text exists, so man
			// and woman fields are never mixed in this branch.
			if (exam.getManOrg() != null) {
				forLan = exam.getManOrg();
				spell = exam.getMotherManPron();
				pinyin = exam.getPinyinMan();
				this.audio = exam.getManAudio();
			} else {
				forLan = exam.getWomenOrg();
				spell = exam.getMotherWomenPron();
				pinyin = exam.getPinyinWomen();
				this.audio = exam.getWomentAudio();
			}

		}
		// "0" means there is no audio for this entry
		if (audio != null && audio.equals("0")) {
			btn_play.setEnabled(false);
			btn_loop.setEnabled(false);
		} else {
			btn_play.setEnabled(true);
			btn_loop.setEnabled(true);
		}

		// Only the listed language codes get the bold font; for the others the typeface set on
		// tv_forLan is left as it was.
		int cuLan = FrmMain.setFLanguage.getInt("FLanguage", -1);
		if (cuLan == 1 || cuLan == 11
				|| cuLan == 9 || cuLan == 7
				|| cuLan == 6 || cuLan == 5
				|| cuLan == 4) {
			tv_forLan.setTypeface(NationalFlag.getFontBold(context));
		}

		tv_forLan.checked = false;
		tv_pinyin.checked = false;
		tv_spell.checked = false;
		tv_forLan.setTextColor(Color.BLACK);
		tv_forLan.setTextSize(25.33f);

		forLan = StringUtil.delSpecialChar(forLan);
		// For flag mode 2, getJPOff decides between a plain replaced string and a spannable built
		// by StringUtil.getJpWord.
		if (NationalFlag.showNationalFlag() == 2) {
			if (!NationalFlag.getJPOff()) {
				forLan = StringUtil.JpReplace(forLan);
				tv_forLan.setText(forLan);
			} else {
				SpannableStringBuilder spannableStringBuilder = StringUtil
						.getJpWord(context, forLan);
				tv_forLan.setText(spannableStringBuilder);
			}
		} else {
			tv_forLan.setText(forLan);
		}

		tv_spell.setTypeface(NationalFlag.getFont(context));
		spell = StringUtil.delSpecialChar(spell);
		tv_spell.setText(spell);

		int currLan = FrmMain.setFLanguage.getInt("FLanguage", -1);
		// Pinyin is shown only for language code 3 with getPingYinOff true; otherwise it is GONE,
		// which makes caculateShowHeight leave its height out.
		if (currLan == 3 && NationalFlag.getPingYinOff()) {
			tv_pinyin.setVisibility(View.VISIBLE);
			pinyin = StringUtil.delSpecialChar(pinyin);
			tv_pinyin.setText(pinyin);
		} else {
			tv_pinyin.setVisibility(View.GONE);
		}

		// The man/woman icon signals that both text variants exist for this entry.
		if (exam.getManOrg() != null && exam.getWomenOrg() != null) {
			this.iv_manAndWomen.setVisibility(View.VISIBLE);
		} else {
			this.iv_manAndWomen.setVisibility(View.GONE);
		}

		handler = new MyHandler();

		// Example: a play button measured at 60px gives btnHeight 70; with yHeight 50px this first
		// endHeigh is 120, until the text views report their heights.
		btn_play.measure(0, LayoutParams.WRAP_CONTENT);
		int vHeight = btn_play.getMeasuredHeight() + 10;
		btnHeight = vHeight;
		endHeigh = vHeight + yHeight;// end show height
		endSomeHeigh = yHeight;

		mplayer = MediaManager.getInstance(context);

		// recalculate the open height whenever a text view reports its height
		tv_forLan.setCheckedHeight(new DetailTextView.CheckedHeight() {

			@Override
			public void onCheckedHeight(DetailTextView view) {
				caculateShowHeight();
			}

		});

		tv_pinyin.setCheckedHeight(new DetailTextView.CheckedHeight() {

			@Override
			public void onCheckedHeight(DetailTextView view) {
				caculateShowHeight();
			}

		});

		tv_spell.setCheckedHeight(new DetailTextView.CheckedHeight() {

			@Override
			public void onCheckedHeight(DetailTextView view) {
				caculateShowHeight();
			}

		});
		// Computes once now with whatever heights the text views hold; the callbacks above redo it
		// after they measure.
		caculateShowHeight();
	}

	/**
	 * Sums the visible text heights, the button row and a language-dependent gap into endHeigh.
	 * Example: text 80 + spell 40 + btnHeight 70 + 15dp at density 2 (30px) gives 220.
	 */
	private void caculateShowHeight() {
		if (tv_pinyin.getVisibility() == View.VISIBLE) {
			endHeigh = tv_forLan.getThisHeight() + tv_pinyin.getThisHeight()
					+ tv_spell.getThisHeight() + btnHeight
					+ StringUtil.dip2px(getContext(), 26);// end show height
		} else {
			// Language codes 2, 8, 10 and 12 use a 20dp gap; code 13 also pushes 10dp onto
			// tv_forLan's own height; all others use 15dp.
			int cuLan = FrmMain.setFLanguage.getInt("FLanguage", -1);
			if (cuLan == 2 || cuLan == 8
					|| cuLan == 10 || cuLan == 12) {
				endHeigh = tv_forLan.getThisHeight() + tv_spell.getThisHeight()
						+ btnHeight + StringUtil.dip2px(getContext(), 20);
			} else if (cuLan == 13) {
				// The gap goes on the text view only, so each recalculation adds it once.
				int forHeight = tv_forLan.getThisHeight()
						+ Util.dipToPixel(10);
				tv_forLan.setHeight(forHeight);
				endHeigh = forHeight + tv_spell.getThisHeight()
						+ btnHeight + StringUtil.dip2px(getContext(), 15);// end
																			// show
																			// height
			} else {
				endHeigh = tv_forLan.getThisHeight() + tv_spell.getThisHeight()
						+ btnHeight + StringUtil.dip2px(getContext(), 15);// end
																			// show
																			// height
			}

		}

		// center the "more" icon vertically
		int cuHeight = (endHeigh - StringUtil.dip2px(getContext(), 22)) / 2;
		// Example: endHeigh 220 with 22dp at density 2 (44px) gives a top margin of (220 - 44) / 2
		// = 88px.
		LinearLayout.LayoutParams iv_moreLp = (LinearLayout.LayoutParams) iv_more
				.getLayoutParams();
		iv_moreLp.setMargins(0, cuHeight, 0, 0);
		iv_more.setLayoutParams(iv_moreLp);

	}

	public int getEndHeigh() {
		return endHeigh;
	}

	public void setEndHeigh(int endHeigh) {
		this.endHeigh = endHeigh;
	}

	/**
	 * Sets yHeight and speed before inflating, because updateDate, called at the end, reads
	 * yHeight to form endHeigh.
	 */
	private void init() {
		int currLan = FrmMain.setFLanguage.getInt("FLanguage", -1);
		if (currLan == 3) {
			yHeight = StringUtil.dip2px(context, 36);
		} else {
			yHeight = StringUtil.dip2px(context, 25);
		}

		speed = Util.dipToPixel(15);
		isLoop = false;
		isPlay = false;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.setLayoutParams(lp);

		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null root drops the XML root's layout params, which is why lp is
		// applied to convertView explicitly.
		View convertView = mLayoutInflater.inflate(R.layout.detail_layout, null);
		convertView.setLayoutParams(lp);
		this.addView(convertView);

		tv_forLan = (DetailTextView) convertView.findViewById(R.id.forlan);
		tv_spell = (DetailTextView) convertView.findViewById(R.id.spell);
		tv_pinyin = (DetailTextView) convertView.findViewById(R.id.pinyin);
		btn_play = (ImageView) convertView.findViewById(R.id.play);
		btn_loop = (ImageView) convertView.findViewById(R.id.loop);
		btn_favorite = (ImageView) convertView.findViewById(R.id.faverite);
		iv_manAndWomen = (ImageView) convertView.findViewById(R.id.manwoman);
		iv_dialog = (ImageView) convertView.findViewById(R.id.dialog);
		iv_more = (ImageView) convertView.findViewById(R.id.iv_more);
		lin_btn_row = (LinearLayout) convertView.findViewById(R.id.btn_row);

		// Must come after every findViewById above, since updateDate writes to all these views.
		updateDate(exam);
	}


	/**
	 * Registers change listeners that store each text's height as line height times line count
	 * plus vertical padding; updateMain compares heigh against these values. Example: 40px lines,
	 * 2 lines, 5px top and bottom padding gives 90.
	 */
	public void caculateHeight() {
		int currLan = FrmMain.setFLanguage.getInt("FLanguage", -1);
		if (currLan == 3) {
			tv_pinyin.setOnChange(new OnChangeHeight() {

				@Override
				public void change(DetailTextView detail) {
					textPinyinHeight = tv_pinyin.getLineHeight()
							* tv_pinyin.getLineCount()
							+ tv_pinyin.getPaddingTop()
							+ tv_pinyin.getPaddingBottom();

				}

			});

		} else {
			// Outside language code 3 the pinyin listener is not registered, so textPinyinHeight
			// keeps its previous value, 0 unless set before.
			tv_pinyin.setVisibility(View.GONE);
		}

		tv_forLan.setOnChange(new OnChangeHeight() {

			@Override
			public void change(DetailTextView detail) {
				textForHeight = tv_forLan.getLineHeight()
						* tv_forLan.getLineCount() + tv_forLan.getPaddingTop()
						+ tv_forLan.getPaddingBottom();
			}

		});

		tv_spell.setOnChange(new OnChangeHeight() {

			@Override
			public void change(DetailTextView detail) {
				textSpellHeight = tv_spell.getLineHeight()
						* tv_spell.getLineCount() + tv_spell.getPaddingTop()
						+ tv_spell.getPaddingBottom();

			}

		});

	}

	/**
	 * Step entry for MyHandler messages other than MAIN_INFO.
	 */
	public void update() {
		move();
	}

	/**
	 * Partial-open step: white background, someOpen set, and growth until heigh passes
	 * endSomeHeigh plus the three text heights. Example: 50 + 40 + 80 + 0 = 170; once heigh
	 * exceeds 170 the layout keeps the last height applied and mHandler gets finish.
	 */
	public void updateMain(int infoType) {
		int showHeight = endHeigh;
		heigh += speed;
		int closeHeight = showHeight - btnHeight;

		caculateHeight();

		// Any sound playing through the shared player is stopped on every step of this mode.
		if (MediaManager.myPlayer.isPlaying()) {
			this.stopPlay();

		}
		if (firstCaculateSome) {
			firstCaculateSome = false;

		}

		setSomeOpen(true);
		setBackgroundColor(this.getResources().getColor(R.color.withe));
		if (heigh <= this.endSomeHeigh + textSpellHeight + textForHeight
				+ textPinyinHeight) {

			ViewGroup.LayoutParams param = getLayoutParams();
			param.height = heigh;
			setLayoutParams(param);
			// Re-posts MAIN_INFO so the next step also runs updateMain.
			handler.sleep(infoType, 0);
		} else {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(finish);
			}
		}

	}

	protected void move() {

		// Called from update, so each queued step continues in whichever direction mode last
		// recorded.
		if (mode) {
			this.close();
		} else {
			this.show(openType);
		}

	}

	/**
	 * Passed to show() by move(); since show re-posts with this code, MAIN_INFO sends the
	 * following steps to updateMain instead of show.
	 */
	public int openType;

	public boolean firstCaculate = true;

	public boolean firstCaculateSome = true;

	/**
	 * One opening step: grow heigh by speed, apply it, auto-scroll and report the height, then
	 * re-post; the final step snaps to endHeigh.
	 */
	public void show(int infoType) {
		mode = false;
		if (setHightLlinText != null && isShowHightLine) {
			setHightLlinText.SetHightLlinText(tv_forLan, tv_spell, tv_pinyin);
			isShowHightLine = false;
		}
		// Registers fresh height listeners on every step.
		caculateHeight();

		setSomeOpen(false);
		setBackgroundColor(this.getResources().getColor(R.color.list_detail_bg));
		if (heigh < 0) {
			heigh = 0;
		}
		heigh += speed;// 展开的速度
		if (heigh <= endHeigh)// 当窗口的高度等于我们指定的展开的高度的时候，就不要再增大窗口的高度了
		{

			if (heigh >= 0) {
				ViewGroup.LayoutParams param = getLayoutParams();

				param.height = heigh;
				setLayoutParams(param);
			}

			// window positions of the play button and the foreign text
			int[] location = new int[2];
			this.btn_play.getLocationInWindow(location);
			// This local btnTop is a window y coordinate, not the btnHeight field.
			int btnTop = location[1];
			this.tv_forLan.getLocationInWindow(location);
			int tv_forTop = location[1];

			// scroll the list so the opening item stays visible
			if (onSrollAuto != null) {

				// Example: srollEndHeight 680 and endHeigh 220 give srollStartHeight 460. A button
				// bottom plus 10dp at 700 scrolls by 20; otherwise a text top at 400 scrolls by
				// -60.
				this.srollStartHeight = this.srollEndHeight - this.endHeigh;

				if (btnTop + this.btn_play.getHeight()
						+ StringUtil.dip2px(this.getContext(), 10) >= this.srollEndHeight) {

					onSrollAuto.scrollAuto(btnTop + this.btn_play.getHeight()
							+ StringUtil.dip2px(this.getContext(), 10)
							- this.srollEndHeight);

				} else if (tv_forTop < srollStartHeight) {
					onSrollAuto.scrollAuto(tv_forTop - srollStartHeight);
				}

			}

			if (curShowHeight != null) {
				curShowHeight.curShowHeight(heigh);
			}
			// Zero delay still goes through the message queue, so the layout change above is
			// processed before the next step runs.
			handler.sleep(infoType, 0);

		} else
		{

			// Snaps to endHeigh exactly, since the last increment may overshoot, and stores it in
			// sureHeight for showNoAnim.
			ViewGroup.LayoutParams param = getLayoutParams();

			param.height = endHeigh;
			setLayoutParams(param);

			if (onShowToEnd != null) {
				onShowToEnd.onShowToEnd();
			}

			this.sureHeight = endHeigh;

			isShow = true;
		}
	}

	/**
	 * Opens at once to sureHeight when a previous opening or showCaculate recorded it; otherwise
	 * showCaculate sets it after the spelling is measured.
	 */
	public void showNoAnim() {
		mode = false;
		this.setVisibility(View.VISIBLE);
		setSomeOpen(false);
		setBackgroundColor(this.getResources().getColor(R.color.list_detail_bg));

		this.tv_forLan.setTextSize(25.33f);
		if (sureHeight > 0) {
			ViewGroup.LayoutParams param = getLayoutParams();

			param.height = sureHeight;
			setLayoutParams(param);
		}

		showCaculate(this);

		isShow = true;

	}

	/**
	 * close
	 */
	public void close() {
		// One closing step: shrink by speed and stop playback; close ends either by early collapse
		// or by passing zero.
		mode = true;

		heigh -= speed;// 收起的速度
		stopPlay();
		if (heigh >= 0)
		{
			setSomeOpen(false);

			ViewGroup.LayoutParams param = getLayoutParams();

			param.height = heigh;
			setLayoutParams(param);
			isShow = true;
			// Example: threshold 100 with heigh 90 calls OnNearToEnd and sets height 0 without
			// sending finish to mHandler. With no listener set, no further step is posted and the
			// height stays at 90.
			if (iShowChangeHeight != 0 && iShowChangeHeight >= heigh) {
				if (onCloseNearToEnd != null) {
					onCloseNearToEnd.OnNearToEnd();
					heigh = 0;
					ViewGroup.LayoutParams params = getLayoutParams();
					params.height = 0;
					setLayoutParams(params);
					isShow = false;
				}
			} else {
				// Code 0 is not MAIN_INFO, so the next message runs update, and with mode true
				// that is close again.
				handler.sleep(0, 0);
			}

		} else
		{
			// Passing below zero clamps the height to 0 and reports finish to mHandler.
			ViewGroup.LayoutParams param = getLayoutParams();
			param.height = 0;
			setLayoutParams(param);
			isShow = false;
			if (mHandler != null) {
				mHandler.sendEmptyMessage(finish);
			}

		}
	}

	/**
	 * Instant collapse: stops playback and sets height 0 without touching heigh or mode.
	 */
	public void closeNoAnim() {

		stopPlay();
		setSomeOpen(false);
		ViewGroup.LayoutParams param = getLayoutParams();
		param.height = 0;
		setLayoutParams(param);
		isShow = false;
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that called updateDate.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MAIN_INFO) {
				updateMain(MAIN_INFO);
			} else {
				update();
			}
		};

		/**
		 * Drops any pending message of the same code first, so at most one step per code is
		 * queued.
		 */
		public void sleep(int type, long delayMillis) {
			removeMessages(type);
			Message message = obtainMessage(type);
			sendMessageDelayed(message, delayMillis);
		}

	}

	/**
	 * Stops the global player and returns both buttons and flags to idle; callers rely on this
	 * pairing to keep images in step with isPlay and isLoop.
	 */
	public void stopPlay() {
		MediaManager.stopPlay();
		this.btn_play.setImageResource(R.drawable.btn_play);
		isPlay = false;
		this.btn_loop.setImageResource(R.drawable.btn_loop);
		isLoop = false;
		mplayer.setLoop(this.isLoop);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_play) {

			boolean cardexist = false;
			// Nothing happens in this view when checkSDCard reports no card.
			cardexist = Util.checkSDCard(context, 0);

			if (cardexist) {

				if (!isPlay) {
					btn_loop.setImageResource(R.drawable.btn_loop);
					btn_play.setImageResource(R.drawable.btn_play_pre_x);

					// Clearing the list before adding means the player queue holds only this
					// entry's audio.
					mplayer.removeList();
					isLoop = false;

					isPlay = true;
					mplayer.addFile(audio);
					mplayer.setLoop(this.isLoop);
					// On completion the play icon resets and finishPlay gets this view's index and
					// the player's success flag.
					mplayer.setPlayCompletion(new OnPlayCompletion() {

						@Override
						public void finish(boolean isPlaySuccess) {
							btn_play.setImageResource(R.drawable.btn_play);
							isPlay = false;
							if (finishPlay != null) {
								finishPlay.nextPlay(index, isPlaySuccess);
							}
						}

					});

					mplayer.setBtn_playUp(false);
					String country = "";
					country = DbManager.checkShortLan(country);
					mplayer.playSound(country, false, context);
				} else {// in the player you must stop
					// Stopping also halts list-wide play and repeat when the host is one of the
					// three list screens.
					this.stopPlay();
					// stop all the list maybe be playing
					if (context instanceof FrmSmall) {
						FrmSmall flist = (FrmSmall) context;
						flist.stopPlayAll();
						flist.stopRepeatAll();
					}

					if (context instanceof FrmSmallDetail) {
						FrmSmallDetail flist = (FrmSmallDetail) context;
						flist.stopPlayAll();
						flist.stopRepeatAll();
					}

					if (context instanceof Favorites) {
						Favorites flist = (Favorites) context;
						flist.stopPlayAll();
						flist.stopRepeatAll();
					}
					isPlay = false;
				}

			}

		} else if (v == btn_loop) {

			boolean cardexist = false;
			cardexist = Util.checkSDCard(context, 0);
			if (cardexist) {

				// Starting a loop first stops list-wide playback on the host screen, then clears
				// the play state so only the loop icon shows active.
				if (!isLoop) {

					// stop all the list maybe be playing
					if (context instanceof FrmSmall) {
						FrmSmall flist = (FrmSmall) context;
						flist.stopPlayAll();
						flist.stopRepeatAll();
					}

					if (context instanceof FrmSmallDetail) {
						FrmSmallDetail flist = (FrmSmallDetail) context;
						flist.stopPlayAll();
						flist.stopRepeatAll();
					}

					if (context instanceof Favorites) {
						Favorites flist = (Favorites) context;
						flist.stopPlayAll();
						flist.stopRepeatAll();
					}

					btn_play.setImageResource(R.drawable.btn_play);
					btn_loop.setImageResource(R.drawable.btn_loop_pre_x);
					isPlay = false;
					isLoop = true;
					mplayer.setLoop(this.isLoop);
					mplayer.setBtn_playUp(false);
					mplayer.removeList();
					mplayer.addFile(audio);
					String country = "";
					// The loop completion resets only the loop state and does not call finishPlay,
					// unlike single play.
					mplayer.setPlayCompletion(new OnPlayCompletion() {

						@Override
						public void finish(boolean isPlaySuccess) {
							btn_loop.setImageResource(R.drawable.btn_loop);
							isLoop = false;
						}

					});
					country = DbManager.checkShortLan(country);
					mplayer.playSound(country, true, context);
				} else {// in the player

					this.stopPlay();
					isLoop = false;

				}

			}

		} else if (v == btn_favorite) {

			// Result codes from addFavorites: a positive value is stored as the new id; -1 shows
			// the filled icon without storing one, so the next tap tries adding again; -2 shows
			// the limit alert; 0 changes nothing.
			if (exam.getFavoriteId() == null) {// no favoid
				favoriteId = DbManager.getInstence(
						context.getApplicationContext()).addFavorites(
						exam.getId());
				if (favoriteId > 0) {
					exam.setFavoriteId("" + favoriteId);
					btn_favorite.setImageResource(R.drawable.btn_faverite_true);

				} else if (favoriteId == -1) {

					btn_favorite.setImageResource(R.drawable.btn_faverite_true);

				} else if (favoriteId == -2) {// too much
					Util.showMaxRemindAlert(context);
				} else if (favoriteId == 0) {

				}

			} else
			{
				// mediaStop lets the host ask for playback to stop before removing a favorite.
				if (this.mediaStop == true) {
					stopPlay();
				}
				if (context instanceof Favorites) {
					Favorites flist = (Favorites) context;
					flist.stopPlayAll();
					flist.stopRepeatAll();
				}

				// Deletes by the stored id string, then clears it on the entry and tells
				// onDeleteFavorite, so a favorites list can remove this row.
				DbManager.getInstence(context.getApplicationContext())
						.delFavorites("" + exam.getFavoriteId(), 0);
				exam.setFavoriteId(null);
				btn_favorite.setImageResource(R.drawable.btn_faverite);

				// the detail delete
				if (onDeleteFavorite != null) {
					onDeleteFavorite.deleteFavorite();
				}

			}

		}
	}

	/**
	 * Replaces the bound entry and sets the favorite icon from its id; no other view is rebound.
	 */
	public void refreshFavorite(Exam exam) {
		this.exam = exam;
		if (exam.getFavoriteId() == null)
		{
			btn_favorite.setImageResource(R.drawable.btn_faverite);
			this.exam.setFavoriteId(null);

		} else
		{
			btn_favorite.setImageResource(R.drawable.btn_faverite_true);
			this.exam.setFavoriteId(exam.getFavoriteId());
		}
	}

	/**
	 * Registers the same height listeners as caculateHeight; additionally, the first spelling
	 * measurement fixes sureHeight and heigh and applies it through checkhandler.
	 */
	public void showCaculate(final DetailLinearLayout detail) {
		final int currLan = FrmMain.setFLanguage.getInt("FLanguage", -1);
		int cuLan = FrmMain.setFLanguage.getInt("FLanguage", -1);

		if (cuLan == 3) {

			tv_pinyin.setOnChange(new OnChangeHeight() {

				@Override
				public void change(DetailTextView detail) {
					textPinyinHeight = tv_pinyin.getLineHeight()
							* tv_pinyin.getLineCount()
							+ tv_pinyin.getPaddingTop()
							+ tv_pinyin.getPaddingBottom();

				}

			});

		} else {
			tv_pinyin.setVisibility(View.GONE);
		}

		tv_forLan.setOnChange(new OnChangeHeight() {

			@Override
			public void change(DetailTextView detail) {
				textForHeight = tv_forLan.getLineHeight()
						* tv_forLan.getLineCount() + tv_forLan.getPaddingTop()
						+ tv_forLan.getPaddingBottom();

			}

		});

		tv_spell.setOnChange(new OnChangeHeight() {

			@Override
			public void change(DetailTextView detail) {
				textSpellHeight = tv_spell.getLineHeight()
						* tv_spell.getLineCount() + tv_spell.getPaddingTop()
						+ tv_spell.getPaddingBottom();

				// fix the open height once, on the first measurement
				if (firstShowCaculate) {

					// Language code 13 adds 10dp on top of endHeigh, in line with the extra gap
					// caculateShowHeight gives tv_forLan for that code.
					if (currLan == 13) {
						sureHeight = endHeigh + Util.dipToPixel(10);
					} else {
						sureHeight = endHeigh;
					}
					heigh = sureHeight;

					// The height is applied in a later message through checkhandler instead of
					// inside the measurement callback.
					checkhandler.sendEmptyMessage(0);
					firstShowCaculate = false;
				}

			}

		});
	}

	/**
	 * Cleared after the first spelling measurement and never set back, so sureHeight is fixed once
	 * per instance.
	 */
	private boolean firstShowCaculate = true;

	// applies sureHeight to the layout
	private Handler checkhandler = new Handler() {
		// Ignores the message content; a handler created at field initialization runs on the
		// thread that constructed this view.
		@Override
		public void handleMessage(Message msg) {
			ViewGroup.LayoutParams param = getLayoutParams();
			param.height = sureHeight;
			setLayoutParams(param);

		};
	};
}
