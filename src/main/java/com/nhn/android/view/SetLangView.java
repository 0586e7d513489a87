/*
 * Full-screen language picker. init inflates a grid of flag buttons from one of two layouts,
 * chosen by SDK level, and spreads them over two ScrollLayout pages with indicator dots. Tapping a
 * button saves its language number under "FLanguage", sets "Seted" to true and calls the
 * OnSelectChange callback. showUpWin puts this view in a focusable popup. If that popup closes
 * while "Seted" is still false, its dismiss handler saves language 1 and offers an audio download.
 * Every handler writes through FrmMain's static preference objects, so those must be set up before
 * the picker is used.
 */
package com.nhn.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nhn.android.Global;
import com.nhn.android.navernotice.NaverNoticeManager;
import com.nhn.android.phrasebook.R;
import com.nhn.android.phrasebookplus.FrmMain;
import com.nhn.android.phrasebookplus.UpdateAudio;
import com.nhn.util.NationalFlag;
import com.nhn.util.Util;

public class SetLangView extends LinearLayout {
	/**
	 * Used both as the ScrollLayout page count and as the number of indicator dots built in init.
	 */
	private int pageCount = 2;
	private OnSelectChange selectChange;
	/**
	 * Row of page dots. showCurPage finds a dot by its child index, so dot i must be child i.
	 */
	LinearLayout lin_page;
	private TextView tv_curPage;
	private TextView tv_oldPage;
	/**
	 * Flag buttons, filled from the ids item0, item1 and so on: 15 with the Honeycomb-and-later
	 * layout, 14 otherwise.
	 */
	ImageView[] iv_item;
	private PopupWindow popupWindow;

	/**
	 * This constructor does not run init, so a view inflated from XML stays empty.
	 */
	public SetLangView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public OnSelectChange getSelectChange() {
		return selectChange;
	}

	public void setSelectChange(OnSelectChange selectChange) {
		this.selectChange = selectChange;
	}

	/**
	 * Resolves an id from its resource name at run time, so init can fetch "item0", "item1" and so
	 * on in a loop. A name with no match gives 0.
	 */
	public int getId(Context con, String Name) {
		return con.getResources().getIdentifier(Name, "id",
				getContext().getPackageName());
	}

	/**
	 * The dismiss listener set here carries the first-run defaults, so the picker has to be shown
	 * through this method for them to apply.
	 */
	public void showUpWin(final Context context, final View view) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupWindow = new PopupWindow(this, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		// Gives the popup a background, which older platform versions need before the back key
		// will dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		popupWindow.update();
		// Only on first run, and only when Util.checkAndroidSDK() is false, the os_remind text is
		// shown in a one-button dialog whose button just closes it.
		if (!FrmMain.setting.getBoolean("Seted", false) && !Util.checkAndroidSDK()) {
			new AlertDialog.Builder(context).setMessage(context.getString(R.string.os_remind)).setPositiveButton(
					context.getString(R.string.sure), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
		}
		// Runs after a flag tap, the close button or any other dismissal. Nothing happens unless a
		// selection callback is set.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (selectChange != null) {
					// First run only: saves language 1 and sets "Seted", so this branch runs once,
					// then shows a full-screen prompt to download audio.
					if (!FrmMain.setting.getBoolean("Seted", false)) {
						FrmMain.setFLanguageEditor.putInt("FLanguage", 1);
						FrmMain.settingEditor.putBoolean("Seted", true);
						FrmMain.setFLanguageEditor.commit();
						FrmMain.settingEditor.commit();
						LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View remindInstallView = inflater.inflate(R.layout.remind_download_audio, null);
						TextView tv_remindDownload = (TextView)remindInstallView.findViewById(R.id.download_remind);
						tv_remindDownload.setTypeface(NationalFlag.getFontBold(context));
						final ImageView iv_after = (ImageView) remindInstallView.findViewById(R.id.iv_after);
						final ImageView iv_now = (ImageView) remindInstallView.findViewById(R.id.iv_now);
						final PopupWindow remindInstall = new PopupWindow(remindInstallView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
						iv_after.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								remindInstall.dismiss();
							}
						});
						iv_now.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// "Now" opens UpdateAudio and then closes the prompt; "after" only
								// closes it.
								Intent intentUpdate = new Intent(context, UpdateAudio.class);
								context.startActivity(intentUpdate);
								remindInstall.dismiss();
							}
						});
						remindInstall.setBackgroundDrawable(new BitmapDrawable());
						remindInstall.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
						remindInstall.update();
					}
					// The callback and the notice request run on every dismissal that has a
					// callback set, not only on first run.
					selectChange.onchange();
					showNoticeAlert(context);
				}

			}
		});
	}

	public SetLangView(Context context, boolean check) {
		super(context);
		init(context, check);
	}

	private void init(final Context context, final boolean check) {
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout lin_context;
		// The tag mapping and the highlight switch below both branch on the length of the array
		// chosen here.
		if (Util.isGreaterThanHoneycomb()) {
			iv_item = new ImageView[15];
			lin_context = (LinearLayout) li.inflate(R.layout.set_for_lang_for13,
					null);
		} else {
			iv_item = new ImageView[14];
			lin_context = (LinearLayout) li.inflate(R.layout.set_for_lang_for12,
					null);
		}
		final TextView tv_title = (TextView) lin_context.findViewById(R.id.lang_title);
		tv_title.setTypeface(NationalFlag.getFontBold(context));
			LayoutParams lp_con = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			SetLangView.this.setLayoutParams(lp_con);
			lin_context.setLayoutParams(lp_con);
			LinearLayout lin_layout = (LinearLayout) lin_context.findViewById(R.id.Layoutcon);
			LayoutParams lp = (LayoutParams) lin_layout.getLayoutParams();
			// Moves the content below the status bar, using 38 px when Global.STATE_BAR is 0.
			lp.setMargins(0, Global.STATE_BAR == 0 ? 38 : Global.STATE_BAR, 0, 0);
			lin_layout.setLayoutParams(lp);
			final ScrollLayout sroll = (ScrollLayout) lin_context.findViewById(R.id.ScrollLayoutTest);
			ImageView iv_close = (ImageView) lin_context.findViewById(R.id.iv_close);
			iv_close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					// With check set, closing saves language 1, empties this view and notifies the
					// callback even though no flag was tapped.
					if (check) {
						FrmMain.setFLanguageEditor.putInt("FLanguage", 1);
						FrmMain.settingEditor.putBoolean("Seted", true);
						FrmMain.setFLanguageEditor.commit();
						FrmMain.settingEditor.commit();
						SetLangView.this.removeAllViews();
						SetLangView.this.refreshDrawableState();
						if (selectChange != null) {
							selectChange.onchange();
						}
					}
				}
			});
			lin_page = (LinearLayout) lin_context.findViewById(R.id.sign);
			int fLanguage = FrmMain.setFLanguage.getInt("FLanguage", 1);
			for (int i = 0; i < iv_item.length; i++) {
				int id = getId(context, "item" + i);
				iv_item[i] = (ImageView) lin_context.findViewById(id);
				// Tags hold the zero-based language slot. In the 14-button layout, buttons 12 and
				// 13 get tags 13 and 14 and skip slot 12, so they save languages 14 and 15.
				if(iv_item.length == 14){
					if(i>=12){
						iv_item[i].setTag(i+1);
					}else{
						iv_item[i].setTag(i);
					}
				}else{
					iv_item[i].setTag(i);
				}
				iv_item[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Languages are numbered from 1: tag 0 saves 1 and tag 14 saves 15.
						int type = (Integer) v.getTag() + 1;
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						FrmMain.setFLanguageEditor.putInt("FLanguage", type);
						FrmMain.setFLanguageEditor.commit();
						FrmMain.settingEditor.putBoolean("Seted", true);
						FrmMain.settingEditor.commit();
						if (selectChange != null) {
							
							selectChange.onchange();
						}
						SetLangView.this.removeAllViews();
						SetLangView.this.refreshDrawableState();
					}
				});
			}
			// Shows the saved language's button as selected. In the 14-button layout, languages 14
			// and 15 sit at indexes 12 and 13, matching the tags above; values outside 1 to 15
			// highlight nothing.
			switch (fLanguage) {
			case 1:
				iv_item[0].setImageResource(R.drawable.btn_language_01_sel);
				break;
			case 2:
				iv_item[1].setImageResource(R.drawable.btn_language_02_sel);
				break;
			case 3:
				iv_item[2].setImageResource(R.drawable.btn_language_03_sel);
				break;
			case 4:
				iv_item[3].setImageResource(R.drawable.btn_language_04_sel);
				break;
			case 5:
				iv_item[4].setImageResource(R.drawable.btn_language_05_sel);
				break;
			case 6:
				iv_item[5].setImageResource(R.drawable.btn_language_06_sel);
				break;
			case 7:
				iv_item[6].setImageResource(R.drawable.btn_language_07_sel);
				break;
			case 8:
				iv_item[7].setImageResource(R.drawable.btn_language_08_sel);
				break;
			case 9:
				iv_item[8].setImageResource(R.drawable.btn_language_09_sel);
				break;
			case 10:
				iv_item[9].setImageResource(R.drawable.btn_language_10_sel);
				break;
			case 11:
				iv_item[10].setImageResource(R.drawable.btn_language_11_sel);
				break;
			case 12:
				if(iv_item.length > 14){
					iv_item[11].setImageResource(R.drawable.btn_language_12_sel_for13);
				}else{
					iv_item[11].setImageResource(R.drawable.btn_language_12_sel_for12);
				}
				break;
			case 13:
				iv_item[12].setImageResource(R.drawable.btn_language_13_sel);
				break;
			case 14:
				if(iv_item.length > 14){
					iv_item[13].setImageResource(R.drawable.btn_language_14_sel);
				}else{
					iv_item[12].setImageResource(R.drawable.btn_language_14_sel);
				}
				break;
			case 15:
				if(iv_item.length > 14){
					iv_item[14].setImageResource(R.drawable.btn_language_15_sel);
				}else{
					iv_item[13].setImageResource(R.drawable.btn_language_15_sel);
				}
				break;
			default:
				break;
			}
			sroll.setPageCount(pageCount);
			// A saved language above 9 opens the picker on its second page, index 1.
			if (fLanguage > 9) {
				sroll.setmCurScreen(1);
			}
			// Moves the active background between dots. It reads tv_oldPage, which the loop below
			// sets to the starting page's dot.
			sroll.setChangPageImpl(new ChangPageImpl() {
				@Override
				public void showCurPage(int curPage) {
					tv_curPage = (TextView) lin_page.getChildAt(curPage);
					if (!tv_oldPage.equals(tv_curPage)) {
						tv_curPage.setBackgroundResource(R.drawable.page_cur);
						tv_oldPage.setBackgroundResource(R.drawable.page_other);
						tv_oldPage = tv_curPage;
					}
				}
			});
			// Builds one 13×13 px dot per page with 5 px margins. Each tag holds its page index,
			// so tapping a dot snaps to that page.
			for (int i = 0; i < pageCount; i++) {
				final TextView tv_sign = new TextView(context);
				LayoutParams lp_page = new LayoutParams(13, 13);
				lp_page.setMargins(5, 5, 5, 5);
				tv_sign.setLayoutParams(lp_page);
				if (sroll.getmCurScreen() == i) {
					tv_oldPage = tv_sign;
					tv_sign.setBackgroundResource(R.drawable.page_cur);
					tv_sign.setTag(i);
				} else {
					tv_sign.setBackgroundResource(R.drawable.page_other);
					tv_sign.setTag(i);
				}
				tv_sign.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int page = (Integer) v.getTag();
						sroll.snapToScreen(page);
					}
				});
				lin_page.addView(tv_sign);
			}
			addView(lin_context);
	}
	
	/**
	 * Asks the NaverNoticeManager singleton to request its notice for this context.
	 */
	private void showNoticeAlert(Context context){
		NaverNoticeManager naverNoticeManager = NaverNoticeManager.getInstance();
		naverNoticeManager.requestNaverNotice(context);
	}
}
