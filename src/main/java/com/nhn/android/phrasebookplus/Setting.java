/*
 * Runs the settings screen: it inflates the layout, looks up every view in findId, routes all row
 * taps through one click listener that switches on the view id, and restyles rows on press through
 * relativeViewListener. Two ViewAnimators hold the main list at child 0 and sub-pages (authors,
 * version, app directory) at higher indexes; the back key returns them to child 0 before the
 * double-back exit check runs. The main-thread Handler takes updates from a worker thread that
 * compares the installed version with a remote config, and takes the delayed message that re-arms
 * the exit prompt. onCreate must call findId before the other setup methods, since they all use
 * the fields it fills.
 */
package com.nhn.android.phrasebookplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.nhn.android.ApplicationManager;
import com.nhn.android.Global;
import com.nhn.android.adapter.AuthorsAdapter;
import com.nhn.android.adapter.PhoneAppGridAdapter;
import com.nhn.android.adapter.WebAppGridAdapter;
import com.nhn.android.anim.AnimManager;
import com.nhn.android.dbManager.DbManager;
import com.nhn.android.navernotice.NaverNoticeArchiveActivity;
import com.nhn.android.view.Bottom;
import com.nhn.android.view.CustomGridView;
import com.nhn.android.view.CustomListView;
import com.nhn.android.view.GridInfo;
import com.nhn.android.view.OnSelectChange;
import com.nhn.android.view.OnStartChangeActivity;
import com.nhn.android.view.RelativeView;
import com.nhn.android.view.RelativeView.RelativeViewListener;
import com.nhn.android.view.SetLangView;
import com.nhn.util.ActivityUtil;
import com.nhn.util.AppVersion;
import com.nhn.util.DialogUtil;
import com.nhn.util.NationalFlag;
import com.nhn.util.Util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class Setting extends Activity {
    private TextView tv_clear;
    private RelativeView btnApp;
    /**
     * Number of favorites, parsed from the database in initData; zero greys out and disables the
     * clear-favorites row.
     */
    private int count = 0;
    /**
     * Child indexes for setDisplayedChild on the animators; index 0 is the main list, which the
     * back key always restores.
     */
    private final int FORWORD_ONE = 0;
    private final int FORWORD_TWO = 1;
    private final int FORWORD_FOUR = 2;
    private final int ALL_APP_PAGE = 3;
    /**
     * Opaque light grey (alpha 0xFF) for the update button while it is disabled; the enabled
     * colour is the darker 0xFF666666 set in the Handler.
     */
    private int disabledColor = 0xFFAAAAAA;
    private RelativeView btn_fLan, btn_clear, btn_version, btn_help, btn_frn_letter, btn_audio_downLoad, setting_btn_buy_pro;
    private Button btn_pinyin, btn_new_version, btn_jp;
    private LinearLayout btnConment, btnLanchNaverApp,licenseDeclareBtn, ll_bottom, ll_peple_all, ll_all_app_show;
    private TextView setting_tv_buy_pro_title,setting_tv_buy_pro_hint,setting_tv_speech_rec_switch_title,setting_tv_speech_rec_switch;
    private TextView tv_title, tv_one_title, tv_two_title, tv_three_title, tv_four_title, webAppTitle, phoneAppTitle, endAppLink, tv_five_title, tv_six_title, tv_author_title, tv_version_two, tv_versionpage_two, tv_url_one,
            tv_url_two, tv_url_three, tv_other, tv_other_one, tv_other_two, tv_url_title, btn_lanch_naver_app, tv_service_report, tv_pople_info,
            setting_tv_frnletter;
    private ViewAnimator va_main, vf_main;
    private CheckBox  setting_btn_setup_cb, cb_pingyin_one, cb_jp;
    private RelativeView btn_author;
    private ListView lv_author;
    /**
     * Opened in InAppWebViewPage by the service-report row; public, unlike the other address
     * constants here.
     */
    public static final String REPORT_URL = "https://m.help.naver.com/support/issue/report.nhn?serviceNo=5599";
    private static final String HELP_URL = "https://m.help.naver.com/support/service/main.nhn?serviceNo=5599";
    private RelativeView btn_url_one, btn_url_two,btn_service_report;
    private ImageView img_fLan;
    /**
     * Set in onPause when another package is on top; onResume then sends the launch statistics
     * once and clears it.
     */
    private Boolean isBackground = false;
    private TextView conmentInfo, tv_flan_one, tv_flan_two;
    private Bottom bottom;
    /**
     * Double-back exit state: the first back press shows a toast and moves to QUIT, a second press
     * within 3000 ms exits, and closeToast moves back to REMIND_QUIT.
     */
    private final static int REMIND_QUIT = 0;
    private final static int QUIT = 1;
    private int quitState = REMIND_QUIT;
    private static final String PRO_APP_URL = "market://details?id=com.nhn.android.phrasebookplus";
    private static final String ALL_APP_URL = "https://m.naver.com/services.html";
    Toast toast;
    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and can touch views for the worker thread started from the version row.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what codes: 7 enables the update button, 8 disables it, 2 sets its text from
            // msg.obj, 4 hides the exit toast and re-arms the exit check.
            switch (msg.what) {
                case 7:
                    btn_new_version.setEnabled(true);
                    btn_new_version.setTextColor(0xFF666666);
                    break;
                case 8:
                    btn_new_version.setEnabled(false);
                    btn_new_version.setTextColor(disabledColor);
                    break;
                case 2:
                    // Always a String here, built by the version-check thread from the update
                    // prompt strings and a version name.
                    String info = (String) msg.obj;
                    btn_new_version.setText(info);
                    break;
                case 4:
                    closeToast();
                    break;
            }
        }
    };
    /**
     * Stores the setup checkbox state under "isCheckedOn" with a synchronous commit; findId reads
     * the same key back with a default of true.
     */
    private OnCheckedChangeListener btnSetupOnCheckedChangListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                FrmMain.settingEditor.putBoolean("isCheckedOn", true).commit();
            } else {
                FrmMain.settingEditor.putBoolean("isCheckedOn", false).commit();
            }
        }
    };
    /**
     * Alias for this activity, set in onCreate and used by the anonymous listeners and the worker
     * thread.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        ApplicationManager.getInstance().addActivity(this);
        context = this;
        // When Util.check returns true, the SD card flag is set and every registered activity is
        // exited, so none of the view setup below runs.
        boolean isFinish = Util.check(this, FrmMain.setFLanguage);
        if (isFinish) {
            Global.SDCARD_ENABLE = true;
            ApplicationManager.getInstance().exit();
        } else {
            // Read before setup; when true the screen opens straight on vf_main child 1 with its
            // own title instead of the main list.
            boolean flaged = getIntent().getBooleanExtra("AUTHOR_PAGE", false);
            // Order matters: findId fills the fields, setChick attaches listeners, initData loads
            // stored values (firing those listeners), setFont styles the views.
            findId();
            setChick();
            initData();
            setFont();
            setFontPeple();
            // Both version labels read string + " " + name, e.g. "Version" and "3.1.0" give
            // "Version 3.1.0"; an unreadable version name leaves a trailing space.
            tv_version_two.setText(getString(R.string.setting_option_other_two) + " " + getAppVersionName());
            tv_versionpage_two.setText(getString(R.string.setting_option_other_two) + " " + getAppVersionName());
            if (flaged) {
                tv_title.setText(R.string.setting_option_other_one);
                vf_main.setDisplayedChild(FORWORD_TWO);
            }
            //免费版显示购买专业版本按钮
            if(getPackageName().equals("com.nhn.android.phrasebook")){
                setting_btn_buy_pro.setVisibility(View.VISIBLE);
            }else{
                setting_btn_buy_pro.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Expects every child of ll_peple_all to be a LinearLayout whose children are all TextViews;
     * any other view type there throws ClassCastException.
     */
    private void setFontPeple() {
        for (int i = 0; i < ll_peple_all.getChildCount(); i++) {
            LinearLayout cLay = (LinearLayout) ll_peple_all.getChildAt(i);
            for (int j = 0; j < cLay.getChildCount(); j++) {
                TextView info = (TextView) cLay.getChildAt(j);
                info.setTypeface(NationalFlag.getFont(context));
            }
        }
    }

	/**
	 * Restores the two checkbox states and the favorites count; runs after setChick, so the
	 * listeners are already attached.
	 */
	private void initData() {

		// When a stored value is true, setChecked changes the box and fires
		// onCheckedChangeListener, which writes the same value back through NationalFlag.
		cb_pingyin_one.setChecked(NationalFlag.getPingYinOff());
        cb_jp.setChecked(NationalFlag.getJPOff());
		// queryCount returns the count as a string; a non-numeric result would throw
		// NumberFormatException here and stop onCreate.
		count = Integer.parseInt(DbManager.getInstence(getApplicationContext()).queryCount("", -1));

		// 判断能否按过收藏夹
		if (count == 0) {
			// With no favorites the row text takes the fa_del colour and the row ignores taps;
			// otherwise it gets the press restyling.
			tv_clear.setTextColor(context.getResources()
					.getColor(R.color.fa_del));
			btn_clear.setEnabled(false);
		} else {
			btn_clear.setPreDrawable(relativeViewListener);
		}
	}

	/**
	 * Every cast must match the view type in R.layout.setting, or a ClassCastException is thrown
	 * on startup.
	 */
	private void findId() {
		btn_audio_downLoad = (RelativeView)findViewById(R.id.setting_btn_audio_download);
		setting_btn_buy_pro = (RelativeView)findViewById(R.id.setting_btn_buy_pro);
		setting_tv_buy_pro_title = (TextView)findViewById(R.id.setting_tv_buy_pro_title);
		setting_tv_buy_pro_hint = (TextView)findViewById(R.id.setting_tv_buy_pro_hint);
		setting_tv_speech_rec_switch_title = (TextView)findViewById(R.id.setting_tv_speech_rec_switch_title);
		setting_tv_speech_rec_switch = (TextView)findViewById(R.id.setting_tv_speech_rec_switch);

		btn_fLan = (RelativeView) findViewById(R.id.setting_btn_fLan);
		tv_flan_one = (TextView) findViewById(R.id.setting_tv_fLan_one);
		tv_flan_two = (TextView) findViewById(R.id.setting_tv_fLan_two);
		img_fLan = (ImageView) findViewById(R.id.setting_img_country);

		cb_pingyin_one = (CheckBox) findViewById(R.id.setting_cb_pingyin_one);
		cb_jp = (CheckBox) findViewById(R.id.setting_cb_jp);

		tv_title = (TextView) findViewById(R.id.setting_tv_title);
		tv_one_title = (TextView) findViewById(R.id.setting_tv_one_title);
		tv_two_title = (TextView) findViewById(R.id.setting_tv_two);
		tv_three_title = (TextView) findViewById(R.id.setting_tv_three);
		tv_four_title = (TextView) findViewById(R.id.setting_tv_four);
		tv_five_title = (TextView) findViewById(R.id.setting_tv_five);
		tv_six_title = (TextView) findViewById(R.id.setting_tv_six);
		btn_pinyin = (Button) findViewById(R.id.setting_btn_pingyin_one);
		btn_jp = (Button) findViewById(R.id.setting_btn_jp);
		btn_clear = (RelativeView) findViewById(R.id.setting_btn_clear_favorites);
		btn_help = (RelativeView) findViewById(R.id.setting_btn_help);
		btn_service_report = (RelativeView) findViewById(R.id.setting_service_report);
		tv_service_report = (TextView) findViewById(R.id.setting_tv_sevice_report);

		// Site
		btn_url_one = (RelativeView) findViewById(R.id.setting_btn_url_one);
		btn_url_two = (RelativeView) findViewById(R.id.setting_btn_url_two);

		btn_version = (RelativeView) findViewById(R.id.setting_btn_version);
		btn_author = (RelativeView) findViewById(R.id.setting_btn_author);
		btnApp = (RelativeView) findViewById(R.id.setting_btn_app);
		btn_frn_letter = (RelativeView) findViewById(R.id.setting_btn_frnletter);
		va_main = (ViewAnimator) findViewById(R.id.setting_va_main);
		lv_author = (ListView) findViewById(R.id.setting_lv_author);
		tv_author_title = (TextView) findViewById(R.id.setting_tv_author);
		tv_version_two = (TextView) findViewById(R.id.setting_tv_version_two);
		vf_main = (ViewAnimator) findViewById(R.id.setting_vf_main);
		tv_versionpage_two = (TextView) findViewById(R.id.setting_versionPage_two);

		tv_url_title = (TextView) findViewById(R.id.setting_tv_four_two);
		tv_url_one = (TextView) findViewById(R.id.setting_tv_url_one);
		tv_url_two = (TextView) findViewById(R.id.setting_tv_url_two);
		tv_url_three = (TextView) findViewById(R.id.setting_tv_help);

		tv_other = (TextView) findViewById(R.id.setting_tv_other);
		tv_other_one = (TextView) findViewById(R.id.setting_tv_version);
		tv_other_two = (TextView) findViewById(R.id.setting_tv_author_two);
		setting_tv_frnletter = (TextView) findViewById(R.id.setting_tv_frnletter);

		tv_clear = (TextView) findViewById(R.id.setting_tv_clear);

		tv_pople_info = (TextView) findViewById(R.id.setting_option_peple_info);
		ll_peple_all = (LinearLayout) findViewById(R.id.setting_option_peple_all);

		// tv_end_app and endAppLink are looked up by the same id, so they are one view; setFont
		// gives it a regular typeface and then bold, and bold is what it keeps.
		tv_end_app = (TextView) findViewById(R.id.tv_end_app);
		tv_end_app_header = (TextView) findViewById(R.id.tv_end_app_header);
		ll_all_app_show = (LinearLayout) findViewById(R.id.ll_all_app_show);

        tv_end_app = (TextView) findViewById(R.id.tv_end_app);
		setting_tv_app = (TextView) findViewById(R.id.setting_tv_app);
		webAppTitle = (TextView) findViewById(R.id.tv_web_app_title);
		phoneAppTitle = (TextView) findViewById(R.id.tv_phone_app_title);// 계열 앱
		endAppLink = (TextView) findViewById(R.id.tv_end_app);// 더 많은 앱 보러가기

		btn_new_version = (Button) findViewById(R.id.btn_new_version);
		btnConment = (LinearLayout) findViewById(R.id.lin_write_commont);
		btnLanchNaverApp = (LinearLayout) findViewById(R.id.lin_lanch_naver_app);
		licenseDeclareBtn = (LinearLayout) findViewById(R.id.license_declare_ll);

		conmentInfo = (TextView) findViewById(R.id.btn_write_commont);
		btn_lanch_naver_app = (TextView) findViewById(R.id.btn_lanch_naver_app);

		// The initial state is set here, before setChick attaches btnSetupOnCheckedChangListener,
		// so loading the value does not write it back.
		setting_btn_setup_cb = (CheckBox) findViewById(R.id.setting_btn_setup_cb);
		setting_btn_setup_cb.setChecked(FrmMain.setting.getBoolean("isCheckedOn", true));

	}

	/**
	 * Headers, buttons and the app-directory titles get the bold typeface; row labels get the
	 * regular one. Each call asks NationalFlag for the typeface again.
	 */
	private void setFont() {

		tv_title.setTypeface(NationalFlag.getFontBold(this));
		tv_one_title.setTypeface(NationalFlag.getFont(this));
		tv_two_title.setTypeface(NationalFlag.getFontBold(this));
		tv_three_title.setTypeface(NationalFlag.getFont(this));
		tv_flan_one.setTypeface(NationalFlag.getFont(this));
  		tv_flan_two.setTypeface(NationalFlag.getFont(this));
		tv_four_title.setTypeface(NationalFlag.getFontBold(this));
		tv_five_title.setTypeface(NationalFlag.getFont(this));
		tv_six_title.setTypeface(NationalFlag.getFont(this));
		tv_author_title.setTypeface(NationalFlag.getFontBold(this));
		tv_version_two.setTypeface(NationalFlag.getFont(this));
		tv_versionpage_two.setTypeface(NationalFlag.getFont(this));

		tv_clear.setTypeface(NationalFlag.getFont(this));
		tv_url_title.setTypeface(NationalFlag.getFontBold(this));
		tv_url_one.setTypeface(NationalFlag.getFont(this));
		tv_url_two.setTypeface(NationalFlag.getFont(this));
		tv_url_three.setTypeface(NationalFlag.getFont(this));
		tv_service_report.setTypeface(NationalFlag.getFont(this));
		tv_other.setTypeface(NationalFlag.getFontBold(this));
		tv_other_one.setTypeface(NationalFlag.getFont(this));
		tv_other_two.setTypeface(NationalFlag.getFont(this));
		setting_tv_frnletter.setTypeface(NationalFlag.getFont(this));
		tv_pople_info.setTypeface(NationalFlag.getFont(this));
		setting_tv_app.setTypeface(NationalFlag.getFont(this));
		tv_end_app.setTypeface(NationalFlag.getFont(this));
        tv_end_app_header.setTypeface(NationalFlag.getFont(this));
		setting_tv_buy_pro_title.setTypeface(NationalFlag.getFont(this));
		setting_tv_buy_pro_hint.setTypeface(NationalFlag.getFont(this));
		setting_tv_speech_rec_switch_title.setTypeface(NationalFlag.getFont(this));
		setting_tv_speech_rec_switch.setTypeface(NationalFlag.getFont(this));

		btn_new_version.setTypeface(NationalFlag.getFontBold(this));
		conmentInfo.setTypeface(NationalFlag.getFontBold(this));
		btn_lanch_naver_app.setTypeface(NationalFlag.getFontBold(this));

		webAppTitle.setTypeface(NationalFlag.getFontBold(this));
		phoneAppTitle.setTypeface(NationalFlag.getFontBold(this));
		endAppLink.setTypeface(NationalFlag.getFontBold(this));
	}

	/**
	 * One shared click listener serves every row and dispatches on the view id; setPreDrawable
	 * registers relativeViewListener so a row recolours its text and arrow while pressed.
	 */
	private void setChick() {
		btn_audio_downLoad.setOnClickListener(listener);
        btn_audio_downLoad.setPreDrawable(relativeViewListener);
        setting_btn_buy_pro.setOnClickListener(listener);
        setting_btn_buy_pro.setPreDrawable(relativeViewListener);
		btn_fLan.setOnClickListener(listener);
		btn_fLan.setPreDrawable(relativeViewListener);
		cb_pingyin_one.setOnCheckedChangeListener(onCheckedChangeListener);
		cb_jp.setOnCheckedChangeListener(onCheckedChangeListener);

		// These two buttons flip their checkboxes in the click listener, which in turn fires
		// onCheckedChangeListener and persists the new value.
		btn_pinyin.setOnClickListener(listener);
		btn_jp.setOnClickListener(listener);


		btn_clear.setOnClickListener(listener);
		btn_help.setOnClickListener(listener);
        btn_help.setPreDrawable(relativeViewListener);
        btn_service_report.setOnClickListener(listener);
        btn_service_report.setPreDrawable(relativeViewListener);

		// Site
		btn_url_one.setOnClickListener(listener);
        btn_url_one.setPreDrawable(relativeViewListener);
		btn_url_two.setOnClickListener(listener);
        btn_url_two.setPreDrawable(relativeViewListener);

		btn_author.setOnClickListener(listener);
        btn_author.setPreDrawable(relativeViewListener);
		btn_frn_letter.setOnClickListener(listener);
        btn_frn_letter.setPreDrawable(relativeViewListener);
		btnApp.setOnClickListener(listener);
        btnApp.setPreDrawable(relativeViewListener);
		btn_version.setOnClickListener(listener);
        btn_version.setPreDrawable(relativeViewListener);

		btn_new_version.setOnClickListener(listener);
		btnConment.setOnClickListener(listener);
		btnLanchNaverApp.setOnClickListener(listener);
		licenseDeclareBtn.setOnClickListener(listener);
		
		// The update button starts disabled and grey; only Handler message 7 from the version
		// check enables it.
		btn_new_version.setEnabled(false);
		btn_new_version.setTextColor(disabledColor);

		setting_btn_setup_cb.setOnCheckedChangeListener(btnSetupOnCheckedChangListener);

		if (count != 0) {
			btn_clear.setPreDrawable(relativeViewListener);
		}
	}

	/**
	 * Sets the forward slide animations; callers run it before setDisplayedChild so the page
	 * change uses them.
	 */
	void go(ViewAnimator view, Context cont) {
		view.setInAnimation(AnimManager.getInstance().right_in_left_out(cont));
		view.setOutAnimation(AnimManager.getInstance().left_out_right_in(cont));
	}

	/**
	 * Restores the main title and sets the reverse animations; both onKeyDown branches call it
	 * before returning the animator to child 0.
	 */
	void back(ViewAnimator view, Context cont) {

		tv_title.setText(R.string.setting_title);

		view.setInAnimation(AnimManager.getInstance().left_in_right_out(cont));
		view.setOutAnimation(AnimManager.getInstance().right_out_left_in(cont));

	}

	/**
	 * While either flipper shows a sub-page, the back key is handled here and the flipper returns
	 * to child 0 without calling super; other keys go to super. The exit reminder in
	 * onBackPressed is therefore only reached from the top page. vf_main is checked before
	 * va_main.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && vf_main != null && vf_main.getDisplayedChild() != 0) {

			if (vf_main.getDisplayedChild() == 3) {
				back(vf_main, this);
				vf_main.setDisplayedChild(0);
			} else {
				back(vf_main, this);
				vf_main.setDisplayedChild(0);
			}

		} else {

			if (keyCode == KeyEvent.KEYCODE_BACK && va_main != null && va_main.getDisplayedChild() != 0) {
				// The version page swapped the bottom bar background in the click listener, so
				// leaving it restores the default image.
				if (va_main.getDisplayedChild() == FORWORD_FOUR) {
					bottom.setBottomBgImg(R.drawable.gnb_bottom_02);// 重新实现一下设置背景图
				}

				back(va_main, this);
				va_main.setDisplayedChild(0);

				// Schedules a redraw 500 ms later, after the page change has started.
				va_main.postInvalidateDelayed(500);
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		// Reached only after a flipper was reset; super is not called, so this press does not
		// reach the exit reminder.
		return false;
	}

	/**
	 * Reads versionName from PackageManager; a null or empty name, or any exception (the value
	 * then stays at its initial ""), gives an empty string.
	 */
	private String getAppVersionName() {
		String versionName = "";

		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);

			versionName = pi.versionName;

			if (versionName == null || versionName.length() <= 0) {
				return "";
			}

		} catch (Exception e) {

		}

		return versionName;
	}

	/**
	 * Maps each checkbox id to its NationalFlag setter; it fires for taps on the box itself, for
	 * the toggle buttons, and for initData's setChecked calls.
	 */
	private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.setting_cb_pingyin_one:// 拼音关闭
				NationalFlag.setPingYinOff(isChecked);
				break;
			case R.id.setting_cb_jp:// 日语平假名
				NationalFlag.setJPOff(isChecked);
				break;
			default:
				break;
			}
		}
	};

    private OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both the update action and the review action open the running app's market page.
            Intent intentMarket = new Intent(Intent.ACTION_VIEW);
            intentMarket.setData(Uri.parse("market://details?id=" + getPackageName()));

            switch (v.getId()) {

                case R.id.btn_new_version:

                    startActivity(intentMarket);
                    // Statistics requests in this listener are only sent when Util.checkNetwork
                    // reports a nonzero state; the navigation itself happens either way.
                    if (Util.checkNetwork(context) != 0) {
                        Util.nClickRequest(context, "androidapp.phrase", "inf.upan");
                    }
                    break;
                case R.id.lin_write_commont:
                    startActivity(intentMarket);
                    if (Util.checkNetwork(context) != 0) {
                        Util.nClickRequest(context, "androidapp.phrase", "inf.review");
                    }
                    break;
                case R.id.lin_lanch_naver_app:

                    if (Util.checkNetwork(context) != 0) {
                        Util.nClickRequest(context, "androidapp.phrase", "inf.naver");
                    }
                    Util.clickNaverLogo(context, false);

                    break;

                case R.id.setting_btn_frnletter:
                    Intent intentForAlptest = new Intent(Setting.this, FrnLetterMainActivity.class);
                    startActivity(intentForAlptest);
                    overridePendingTransition(R.anim.right_in_left_out, R.anim.left_out_right_in);
                    break;
                case R.id.setting_btn_help:
                    // Only sets va_main's animations; the help content is a separate activity
                    // started next.
                    go(va_main, context);
                    Intent settingHelpIntent = new Intent(Setting.this, SettingHelpActivity.class);
                    startActivity(settingHelpIntent);
                    overridePendingTransition(R.anim.right_in_left_out, R.anim.left_out_right_in);
                    break;
                case R.id.setting_btn_version:
                    // The comparison runs on a background thread and reports through mHandler; the
                    // page switch below happens at once whether or not the check has finished.
                    if (Util.checkNetwork(context) != 0) {
                        // 如果网络连接 开启线程处理业务逻辑
                        new Thread() {
                            public void run() {
                                // Starts as the installed version name and is replaced only when
                                // the remote version is newer.
                                String versionName = DialogUtil.getAppVersionName(context);

                                // If readConfigValue throws, the freshly built AppVersion is kept
                                // and its version code is what the comparison below uses.
                                AppVersion webVersion = new AppVersion();
                                try {
                                    webVersion = DialogUtil.readConfigValue(context, webVersion);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // 查看版本号是否可以升级
                                if (webVersion.getVersionCode() > DialogUtil.getAppVersionCode(context)) {
                                    versionName = webVersion.getVersionName();
                                    // 升级
                                    mHandler.sendEmptyMessage(7);
                                } else {
                                    // 不升级
                                    mHandler.sendEmptyMessage(8);
                                }

                                // 获取升级提示
                                String info = context.getString(R.string.newVersionhead) + " " + versionName + " " + context.getString(R.string.newVersionend);
                                // Sent after 7 or 8 from the same thread, so the main thread
                                // applies the enabled state before the text.
                                Message msg = mHandler.obtainMessage(2);
                                msg.obj = info;

                                mHandler.sendMessage(msg);
                            }
                        }.start();
                    } else {
                        // 没有网络
                        DialogUtil.showDialogNoConnection(context);
                        // Offline: a no-connection dialog is shown and the update button is kept
                        // disabled.
                        btn_new_version.setEnabled(false);
                        btn_new_version.setTextColor(disabledColor);
                    }

                    go(va_main, context);
                    tv_title.setText(R.string.setting_option_other_one);
                    va_main.setDisplayedChild(FORWORD_FOUR);
                    // Changes the bottom bar background for the version page; onKeyDown restores
                    // it when leaving FORWORD_FOUR.
                    bottom.setBottomBgImg(R.drawable.gnb_bottom_03);// 重新实现一下设置背景图
                    break;
                case R.id.setting_btn_fLan:

                    // Shows a language picker anchored to the tapped row; after a change the flag
                    // image and label are refreshed the same way onStart does.
                    SetLangView slv = new SetLangView(Setting.this, false);
                    slv.showUpWin(Setting.this, v);
                    slv.setSelectChange(new OnSelectChange() {

                        @Override
                        public void onchange() {
                            NationalFlag.showNationalFlag(img_fLan, null);
                            NationalFlag.showNationalFlag(tv_flan_two);
                        }
                    });
                    break;
                case R.id.setting_btn_clear_favorites:

                    // The callback deletes every favorite through DbManager and updates the row
                    // according to the result.
                    Favorites.dialogShow(context, context.getString(R.string.setting_option_collection_yes), R.string.favorites_ok, R.string.favorites_cancel, new Favorites.OkBtnListener() {

                        @Override
                        public void Click() {
                            // A result of 1 swaps in a do-nothing press renderer so the row stops
                            // restyling, greys its text and disables it; any other result shows
                            // the setting_option_init_result toast.
                            if (DbManager.getInstence(getApplicationContext()).delFavorites() == 1) {

                                btn_clear.setPreDrawable(new RelativeViewListener() {

                                    @Override
                                    public void prepare(RelativeView child) {
                                    }
                                });
                                tv_clear.setTextColor(context.getResources().getColor(R.color.fa_del));
                                btn_clear.setEnabled(false);
                            } else {
                                Toast.makeText(Setting.this, R.string.setting_option_init_result, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;

                case R.id.setting_btn_url_one:
                    // InAppWebViewPage reads the address from "url_address" and the caller from
                    // "source"; the report and author handlers use the same two extras.
                    Intent intent1 = new Intent(Setting.this, InAppWebViewPage.class);
                    intent1.putExtra("url_address", HELP_URL);
                    intent1.putExtra("source", "setting");
                    startActivity(intent1);
                    overridePendingTransition(R.anim.bottom_in_top_out, R.anim.popup_alpa_out);

                    if (Util.checkNetwork(context) != 0) {
                        Util.nClickRequest(context, "androidapp.phrase", "set.help");
                    }
                    break;
                case R.id.setting_service_report:
                    Intent intentForReport = new Intent(Setting.this, InAppWebViewPage.class);
                    intentForReport.putExtra("url_address", REPORT_URL);
                    intentForReport.putExtra("source", "setting");
                    startActivity(intentForReport);
                    overridePendingTransition(R.anim.bottom_in_top_out, R.anim.popup_alpa_out);

                    if (Util.checkNetwork(context) != 0) {
                        Util.nClickRequest(context, "androidapp.phrase", "set.ask");
                    }
                    break;

                case R.id.setting_btn_url_two:
                    // Started without a transition override, unlike the other rows.
                    Intent intent2 = new Intent(context, NaverNoticeArchiveActivity.class);
                    context.startActivity(intent2);

                    if (Util.checkNetwork(context) != 0) {
                        Util.nClickRequest(context, "androidapp.phrase", "set.notice");
                    }
                    break;
                case R.id.setting_btn_author:
                    go(va_main, context);
                    tv_title.setText(R.string.setting_option_other_four);
                    // Shows va_main child 1 with the author list; the string array shown depends
                    // on the API level.
                    va_main.setDisplayedChild(FORWORD_TWO);

                    String[] althorsList;
                    if (Util.isGreaterThanHoneycomb()) {
                        althorsList = context.getResources().getStringArray(R.array.author_ae);
                        // Replaces the static list for the rest of the process with a 15-entry
                        // list; below Honeycomb clicks keep using the 13-entry initial list.
                        AUTHOR_LIST = new String[] { "홍가람 교수", "윤나래 교수", "서다온 교수", "문라온 교수", "길마루 교수", "노바다 교수", "도사랑 교수", "류아름 교수", "마자유 교수", "변차돌 교수", "석카라 교수", "옥타래 교수", "파하늘", "표하람 교수","채한울 교수" };
                    } else {
                        althorsList = context.getResources().getStringArray(R.array.author);
                    }

                    AuthorsAdapter authorsAdapter = new AuthorsAdapter(context, althorsList);
                    lv_author.setAdapter(authorsAdapter);
                    // position indexes AUTHOR_LIST, not the resource array shown, so the two must
                    // list the same entries in the same order.
                    lv_author.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Tapping the one entry named here does nothing; every other entry
                            // opens a web search for its text.
                            if (AUTHOR_LIST[position].equals("채한울 교수")) {
                                return;
                            }
                            Activity ac = (Activity) context;
                            // The list entry text is appended as the query parameter of the search
                            // page address.
                            String searchUrlWithKeyWord = "https://m.search.naver.com/search.naver?sm=mtb_hty.top&where=m&query=" + AUTHOR_LIST[position];
                            Intent intentForHint = new Intent(ac, InAppWebViewPage.class);
                            intentForHint.putExtra("url_address", searchUrlWithKeyWord);
                            intentForHint.putExtra("source", "author");
                            ac.startActivity(intentForHint);
                            ac.overridePendingTransition(R.anim.bottom_in_top_out, R.anim.popup_alpa_out);

                            if (Util.checkNetwork(context) != 0) {
                                Util.nClickRequest(context, "androidapp.phrase", "aut.name");
                            }
                        }
                    });
                    break;
                case R.id.setting_btn_app:

                    // Switches to the app directory page and rebuilds all four grids on every tap,
                    // so no list state is kept between visits.
                    go(va_main, context);
                    tv_title.setText(R.string.appsPageName);
                    va_main.setDisplayedChild(ALL_APP_PAGE);
                    ArrayList<GridInfo> webList = new ArrayList<GridInfo>();
                    // Each GridInfo holds a title, an icon, a target (a web address here) and a
                    // short code string; study entries below pass an empty code.
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_01), R.drawable.btn_dic_01, "https://dict.naver.com/", "mwd.dic"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_02), R.drawable.btn_dic_02, "https://ko.dict.naver.com/", "mwd.kr"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_03), R.drawable.btn_dic_03, "https://endic.naver.com/", "mwd.en"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_04), R.drawable.btn_dic_04, "https://ja.dict.naver.com/", "mwd.jp"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_05), R.drawable.btn_dic_05, "https://korean.dict.naver.com/kozhdict/chinese/#/main", "mwd.ch"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_06), R.drawable.btn_dic_06, "https://hanja.dict.naver.com", "mwd.hanja"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_07), R.drawable.btn_dic_07, "https://open.dict.naver.com/participation/word_list.dict#common/register/all/ko/", "mwd.open"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_09), R.drawable.btn_dic_09, "https://dict.naver.com/nlkodict/#/main", "mwd.nl"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_10), R.drawable.btn_dic_10, "https://dict.naver.com/nekodict/#/main", "mwd.ne"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_11), R.drawable.btn_dic_11, "https://dict.naver.com/dekodict/#/main", "mwd.de"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_12), R.drawable.btn_dic_12, "https://dict.naver.com/lakodict/#/main", "mwd.la"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_13), R.drawable.btn_dic_13, "https://dict.naver.com/rukodict/#/main", "mwd.ru"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_14), R.drawable.btn_dic_14, "https://dict.naver.com/rokodict/#/main", "mwd.ro"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_15), R.drawable.btn_dic_15, "https://dict.naver.com/mnkodict/#/main", "mwd.mn"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_16), R.drawable.btn_dic_16, "https://dict.naver.com/vikodict/#/main", "mwd.vn"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_17), R.drawable.btn_dic_17, "https://dict.naver.com/swkodict/#/main", "mwd.sw"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_18), R.drawable.btn_dic_18, "https://dict.naver.com/svkodict/#/main", "mwd.sv"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_19), R.drawable.btn_dic_19, "https://dict.naver.com/eskodict/#/main", "mwd.sp"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_20), R.drawable.btn_dic_20, "https://dict.naver.com/arkodict/#/main", "mwd.ar"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_21), R.drawable.btn_dic_21, "https://dict.naver.com/sqkodict/#/main", "mwd.al"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_22), R.drawable.btn_dic_22, "https://dict.naver.com/uzkodict/#/main", "mwd.uz"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_23), R.drawable.btn_dic_23, "https://dict.naver.com/ukkodict/#/main", "mwd.ua"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_24), R.drawable.btn_dic_24, "https://dict.naver.com/itkodict/#/main", "mwd.it"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_25), R.drawable.btn_dic_25, "https://dict.naver.com/idkodict/#/main", "mwd.id"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_26), R.drawable.btn_dic_26, "https://dict.naver.com/kakodict/#/main", "mwd.ge"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_27), R.drawable.btn_dic_27, "https://dict.naver.com/cskodict/#/main", "mwd.cs"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_28), R.drawable.btn_dic_28, "https://dict.naver.com/kmkodict/#/main", "mwd.kh"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_29), R.drawable.btn_dic_29, "https://dict.naver.com/thkodict/#/main", "mwd.th"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_30), R.drawable.btn_dic_30, "https://dict.naver.com/trkodict/#/main", "mwd.tr"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_31), R.drawable.btn_dic_31, "https://dict.naver.com/fakodict/#/main", "mwd.fa"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_32), R.drawable.btn_dic_32, "https://dict.naver.com/ptkodict/#/main", "mwd.pt"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_33), R.drawable.btn_dic_33, "https://dict.naver.com/plkodict/#/main", "mwd.pl"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_34), R.drawable.btn_dic_34, "https://dict.naver.com/frkodict/#/main", "mwd.fr"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dict_web_37), R.drawable.btn_dic_37, "https://dict.naver.com/fikodict/finnish/#/main", "mwd.fi"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_35), R.drawable.btn_dic_35, "https://dict.naver.com/hukodict/#/main", "mwd.hu"));
                    webList.add(new GridInfo(context.getString(R.string.btn_dic_web_36), R.drawable.btn_dic_36, "https://dict.naver.com/hikodict/#/main", "mwd.hi"));
                    WebAppGridAdapter adapter = new WebAppGridAdapter((Activity) context);
                    adapter.setList(webList);
                    CustomGridView gv = (CustomGridView) findViewById(R.id.customGridView1);
                    gv.setAdapter(adapter);

                    // 学习
                    ArrayList<GridInfo> webStudyDictList = new ArrayList<GridInfo>();
                    webStudyDictList.add(new GridInfo(context.getString(R.string.btn_dic_web_study_02), R.drawable.btn_dic_study_02, "https://learn.dict.naver.com/m/endic/main.nhn", ""));
                    webStudyDictList.add(new GridInfo(context.getString(R.string.btn_dic_web_study_03), R.drawable.btn_dic_study_03, "https://learn.dict.naver.com/m/jpdic/main.nhn", ""));
                    webStudyDictList.add(new GridInfo(context.getString(R.string.btn_dic_web_study_04), R.drawable.btn_dic_study_04, "https://learn.dict.naver.com/m/cndic/main.nhn", ""));
                    webStudyDictList.add(new GridInfo(context.getString(R.string.btn_dic_web_study_05), R.drawable.btn_dic_study_05, "https://wquiz.dict.naver.com/main.dict", ""));

                    WebAppGridAdapter webStudyAdapter = new WebAppGridAdapter((Activity) context);
                    webStudyAdapter.setList(webStudyDictList);
                    CustomGridView ss = (CustomGridView) findViewById(R.id.web_dic_study_gridview);
                    ss.setAdapter(webStudyAdapter);

                    // 翻译
                    ArrayList<GridInfo> webTransDictList = new ArrayList<GridInfo>();
                    webTransDictList.add(new GridInfo(context.getString(R.string.btn_dic_web_trans_01), R.drawable.btn_dic_trans_01, "https://papago.naver.com/", "mwd.entrans"));
                    // One entry is a web address, the other an intent: URI naming a package, both
                    // handed to the same adapter.
                    webTransDictList.add(new GridInfo(context.getString(R.string.btn_dic_web_trans_04), R.drawable.btn_dic_trans_04, "intent://com.nhn.android.naverdic?launchingPage=webTransMain#Intent;scheme=naverdic;action=android.intent.action.VIEW;category=android.intent.category.BROWSABLE;package=com.nhn.android.naverdic;end", "mwd.apptrans"));

                    WebAppGridAdapter webTransAdapter = new WebAppGridAdapter((Activity) context);
                    webTransAdapter.setList(webTransDictList);
                    CustomGridView ts = (CustomGridView) findViewById(R.id.web_dic_trans_gridview);
                    ts.setAdapter(webTransAdapter);

                    // 手机应用
                    ArrayList<GridInfo> phoneList = new ArrayList<GridInfo>();
                    // The first phone app is always the other edition: the free package lists the
                    // plus package and the plus package lists the free one. Here the target is a
                    // package name.
                    if (getPackageName().equals("com.nhn.android.phrasebook")) {
                        phoneList.add(new GridInfo(context.getString(R.string.btn_dic_app_phrasebook_plus), R.drawable.btn_dic_app_phrasebook_plus, "com.nhn.android.phrasebookplus", "app.plus"));
                    } else {
                        phoneList.add(new GridInfo(context.getString(R.string.btn_dic_app_phrasebook), R.drawable.btn_dic_app_phrasebook, "com.nhn.android.phrasebook", "app.free"));
                    }

                    phoneList.add(new GridInfo(context.getString(R.string.btn_dic_app_03), R.drawable.btn_dic_app_03, "com.nhn.android.naverdic", "app.dicapp"));

                    phoneList.add(new GridInfo(context.getString(R.string.btn_dic_app_04), R.drawable.btn_dic_app_04, "com.naver.android.globaldict", "app.lineenid"));
                    phoneList.add(new GridInfo(context.getString(R.string.btn_dic_app_05), R.drawable.btn_dic_app_05, "com.naver.android.globaldictenth", "app.lineenth"));
                    phoneList.add(new GridInfo(context.getString(R.string.btn_dic_app_06), R.drawable.btn_dic_app_06, "com.naver.android.globaldictcnen", "app.lineencn"));

                    PhoneAppGridAdapter adapterList = new PhoneAppGridAdapter((Activity) context);
                    adapterList.setList(phoneList);

                    CustomListView cv = (CustomListView) findViewById(R.id.customGridViewList);
                    cv.setAdapter(adapterList);

                    // Attaches the "more apps" click listener to ll_all_app_show; repeated taps
                    // just replace it.
                    addLinkForAppsIntro(context, ll_all_app_show);

                    break;
				case R.id.setting_btn_jp:
					// Flipping the box fires onCheckedChangeListener, which stores the new value.
					cb_jp.setChecked(!cb_jp.isChecked());
					break;
				case R.id.setting_btn_pingyin_one:
					cb_pingyin_one.setChecked(!cb_pingyin_one.isChecked());
					break;
                case R.id.license_declare_ll:
                    Intent declareIntent = new Intent(Setting.this, LicenseDeclarePage.class);
                    startActivity(declareIntent);
                    break;
            case R.id.setting_btn_audio_download:
                Intent intentUpdate =  new Intent(Setting.this, UpdateAudio.class);
                startActivity(intentUpdate);
                overridePendingTransition(R.anim.right_in_left_out, R.anim.left_out_right_in);
                break;
            case R.id.setting_btn_buy_pro:
                // When Util.checkAndroidSDK returns false, an alert with a single close button is
                // shown and the break skips the market launch.
                if (!Util.checkAndroidSDK()) {
                    AlertDialog dialog = new AlertDialog.Builder(Setting.this.context).create();
                    dialog.setMessage(context.getResources().getString(R.string.setting_buy_pro_alert));
                    dialog.setButton(context.getResources().getString(R.string.evaluteClose),
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                    dialog.show();
                    break;
                }

                // Opens the market page of the plus package, with the same slide-up transition as
                // the web pages.
                Intent intentproApp = new Intent("android.intent.action.VIEW",Uri.parse(PRO_APP_URL));
                startActivity(intentproApp);
                overridePendingTransition(R.anim.bottom_in_top_out, R.anim.popup_alpa_out);
                if (Util.checkNetwork(context) != 0) {
                    Util.nClickRequest(context, "androidapp.phrase", "set.plus");
                }
                break;
            default:
                break;
			}
		}
	};

	/**
	 * Applied to rows on press changes: pressed rows show white text and a white arrow; released
	 * rows show black text and a grey arrow, except the version label, which returns to blue
	 * 0xFF78B5F2.
	 */
	private RelativeViewListener relativeViewListener = new RelativeViewListener() {

		@Override
		public void prepare(RelativeView child) {

			// Rows without a right arrow return null here, hence the null checks before setting
			// the icon.
			ImageView icon = (ImageView) child.findViewById(R.id.setting_iv_icon_right);

			if (child.isPressed()) {

				for (int i = 0; i < child.getChildCount(); i++) {
					View mv = child.getChildAt(i);
					if (mv instanceof TextView) {
						((TextView) mv).setTextColor(Color.WHITE);
					}
				}
				// The language row's second label sits inside a nested LinearLayout at child index
				// 1, so the direct-child loop above misses it and it is recoloured here.
				if (child.getId() == R.id.setting_btn_fLan) {
					LinearLayout imgTv = ((LinearLayout) child.getChildAt(1));

					TextView flag_two = (TextView) imgTv.getChildAt(1);
					flag_two.setTextColor(Color.WHITE);
				}
				if (icon != null) {
					icon.setImageResource(R.drawable.icon_arrow_white);
				}
			} else {
				for (int i = 0; i < child.getChildCount(); i++) {
					View mv = child.getChildAt(i);
					if (mv instanceof TextView) {
					    TextView tv = (TextView)mv;
					    if(tv.getId() == R.id.setting_tv_version_two){
                            tv.setTextColor(0xFF78B5F2);
                        } else {
                            tv.setTextColor(Color.BLACK);
                        }
					}
				}
				if (child.getId() == R.id.setting_btn_fLan) {
					LinearLayout imgTv = ((LinearLayout) child.getChildAt(1));
					TextView flag_two = (TextView) imgTv.getChildAt(1);
					flag_two.setTextColor(Color.BLACK);
				}
				if (icon != null) {
					icon.setImageResource(R.drawable.icon_arrow_gray);
				}
			}
		}
	};
	/**
	 * Filled in findId like the fields declared at the top.
	 */
	private TextView setting_tv_app;
	private TextView tv_end_app, tv_end_app_header;

    /**
     * The first back press only warns; a press while quitState is QUIT, within 3000 ms, exits
     * every registered activity and then finishes this one.
     */
    @Override
    public void onBackPressed() {
        if (quitState == REMIND_QUIT) {
            showToast();
        } else {
            if (quitState == QUIT) {
                ApplicationManager.getInstance().exit();
            }
            super.onBackPressed();
        }
    }

    /**
     * The toast is built on every call but shown only when quitState is not yet QUIT; each call
     * also schedules Handler message 4 to hide it and re-arm the check after 3000 ms.
     */
    private void showToast() {

        toast = Toast.makeText(context, getResources().getString(R.string.exit_remind), Toast.LENGTH_LONG);

        if (quitState != QUIT) {
            toast.show();
        }
        quitState = QUIT;
        mHandler.sendEmptyMessageDelayed(4, 3000);
    }

    /**
     * The context parameter hides the field; the page opens with source "search", and the
     * transition is applied on this activity.
     */
    private void addLinkForAppsIntro(Context context, LinearLayout ll) {
        OnClickListener llolsn = new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intentForHint = new Intent(context, InAppWebViewPage.class);
                intentForHint.putExtra("url_address", ALL_APP_URL);
                intentForHint.putExtra("source", "search");
                context.startActivity(intentForHint);
                overridePendingTransition(R.anim.bottom_in_top_out, R.anim.popup_alpa_out);
            }
        };

        ll.setOnClickListener(llolsn);
    }

    /**
     * Hides the exit toast through the toast's private "mTN" field and its "hide" method, then
     * rearms the double-back check. If any reflective step throws, the exception is swallowed and
     * the check is rearmed all the same.
     */
    private void closeToast() {

        try {
            Field field = toast.getClass().getDeclaredField("mTN");
            field.setAccessible(true);
            Object obj = field.get(toast);
            Method method = obj.getClass().getDeclaredMethod("hide");
            method.invoke(obj);
        } catch (Exception e) {
        }
        quitState = REMIND_QUIT;
    }

    /**
     * Rebuilds the bottom bar on every start: old children are removed first so the bar is never
     * added twice, then a Bottom for the settings tab is inserted with a fade-out on tab change.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ll_bottom = (LinearLayout) findViewById(R.id.setting_ll_bottom);
        if (ll_bottom.getChildCount() > 0) {
            ll_bottom.removeAllViews();
        }
        bottom = Bottom.getInstance(this, Global.BOTTOM_SETTING, false);
        bottom.setOnStartChangeActivity(new OnStartChangeActivity() {

            @Override
            public void changeActivity() {
                overridePendingTransition(0,android.R.anim.fade_out);
            }
        });
        ll_bottom.addView(bottom);
        // Refreshes the flag image and label here as well, so a language changed on another screen
        // shows when the user returns.
        NationalFlag.showNationalFlag(img_fLan, null);
        NationalFlag.showNationalFlag(tv_flan_two);
    }

    /**
     * Only after a return from another package (see onPause) and with a network available are the
     * launch statistics sent; the flag is cleared either way.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isBackground) {
            if (Util.checkNetwork(context) != 0) {
                Util.sendLcsWithDn(System.currentTimeMillis(), context);
                Util.nClickRequest(context, "androidapp.phrase", "exe.cnt");
            }
            isBackground = false;
        }
    }

    /**
     * Compares the package of the top activity with this one; when they differ the app is treated
     * as backgrounded and the end time is saved for onResume's report.
     */
    @Override
    protected void onPause() {
        super.onPause();
        String cn = ActivityUtil.getTopActivityPackageName(this);
        if (cn.compareTo(getPackageName()) != 0) {
            isBackground = true;
            Util.saveEndtime(System.currentTimeMillis(), context);
        }
    }

    /**
     * Search terms indexed by position in the author list click handler; this 13-entry list
     * applies below Honeycomb, and the author row replaces it on later versions.
     */
    private static String AUTHOR_LIST[] = new String[] { "홍가람 교수", "윤나래 교수", "서다온 교수", "문라온 교수", "길마루 교수", "노바다 교수", "도사랑 교수", "류아름 교수", "마자유 교수", "변차돌 교수", "석카라 교수", "파하늘", "표하람 교수" };

}
