/*
 * Shows every sentence of one dialogue, chosen by the SHOW_CID extra, as a row, highlights the
 * sentence named by EXAM_ID and scrolls to it. addView rebuilds all rows from DbManager and picks
 * each row's text by speaker. It attaches an expandable DetailLinearLayout, keeping one panel open
 * through before_detail and before_view, then posts a delayed message that runs scroll. The detail
 * button opens DetailShow for a result; the returned index becomes resultPotion, and the rows are
 * rebuilt with that one open. onResume and onPause pair media resume and pause and register and
 * unregister the headset receiver.
 */
package com.nhn.android.phrasebookplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nhn.android.ApplicationManager;
import com.nhn.android.Global;
import com.nhn.android.anim.AnimManager;
import com.nhn.android.db.obj.ExamSentence;
import com.nhn.android.dbManager.DbManager;
import com.nhn.android.view.Bottom;
import com.nhn.android.view.DetailLinearLayout;
import com.nhn.android.view.OnSelectChange;
import com.nhn.android.view.OnStartChangeActivity;
import com.nhn.android.view.SetLangView;
import com.nhn.util.ActivityUtil;
import com.nhn.util.HeadsetPlugReceiver;
import com.nhn.util.MediaManager;
import com.nhn.util.NationalFlag;
import com.nhn.util.StringUtil;
import com.nhn.util.Util;

import java.util.ArrayList;

public class Dialogue extends Activity {

    private ImageView title_img;
    private TextView title_tv;

    private LinearLayout lay_all;
    private LinearLayout flag_lay;
    private LinearLayout bottom_lay;
    private ScrollView sv;

    /**
     * Target for scroll(): the highlighted row's whole view on a normal build, or the top area of
     * the returned row after DetailShow.
     */
    private View cView;
    private View before_view;
    private String cid;
    private String eid;
    private Boolean isStartBySpeechRec;
    private ArrayList<ExamSentence> datas;
    /**
     * Panel of the row opened last; it is closed when another row opens, and its playback is
     * stopped before leaving.
     */
    private DetailLinearLayout before_detail;
    private int displayHeight;
    private HeadsetPlugReceiver headsetPlugReceiver;
    /**
     * Set in onPause when another package's activity is on top; onResume then sends its statistics
     * calls and clears the flag.
     */
    private Boolean isBackground = false;
    /**
     * Filled with each row's mlay in row order during the first build only. The recorded heights
     * stand in as the expand height once a row's own mlay measures 0.
     */
    private ArrayList<View> heights;
    private int mHeight = 0;

    private Context c;
    /**
     * Each message triggers one scroll; addView sends it 100 ms after rebuilding so that rows have
     * screen positions.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            scroll();
        }
    };

    private OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialogue_ll_flag:
                    // After the language popup reports a change, all rows are rebuilt and the
                    // title flag is refreshed.
                    SetLangView slv = new SetLangView(c, false);
                    slv.showUpWin(c, v);
                    slv.setSelectChange(new OnSelectChange() {

                        @Override
                        public void onchange() {
                            addView(eid);
                            NationalFlag.showNationalFlag(title_img, null);
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * -1 until DetailShow returns. After that it holds the row to reopen without animation, and it
     * switches scroll from centring to a fixed offset.
     */
    private int resultPotion = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialogue);
        // When Util.check returns true, setup is skipped completely, and no views or extras are
        // read.
        boolean isFinish = Util.check(this, FrmMain.setFLanguage);
        if (!isFinish) {
            ApplicationManager.getInstance().addActivity(this);
            cid = getIntent().getStringExtra("SHOW_CID");
            eid = getIntent().getStringExtra("EXAM_ID");
            isStartBySpeechRec = getIntent().getBooleanExtra("START_BY_SPEECH_REC", false);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            displayHeight = dm.heightPixels;
            // c must be set before setFont and addView, which read it.
            c = this;
            findId();
            setFont();
            addView(eid);
            setCText();
            setClick();
            initBottom();
            NationalFlag.showNationalFlag(title_img, null);
        }
    }

    private void setFont() {//设置字体
        title_tv.setTypeface(NationalFlag.getFontBold(c));
    }

    protected void onResume() {
        // Restarts a player that onPause paused, unless Global.isLock is set; clearing isPlay
        // makes it restart only once.
        if (Global.isPlay && !Global.isLock) {
            MediaManager.getInstance(this);
            MediaManager.myPlayer.start();
            Global.isPlay = false;
            Global.isLock = false;
        }
        if (isBackground) {
            // Statistics are sent only when Util.checkNetwork returns nonzero.
            if (Util.checkNetwork(c) != 0) {
                Util.sendLcsWithDn(System.currentTimeMillis(), c);
                Util.nClickRequest(c, BuildConfig.NSC_CODE, "exe.cnt");
            }
            isBackground = false;
        }
        registerHeadsetPlugReceiver();
        super.onResume();
    }

    @Override
    protected void onPause() {
        MediaManager.getInstance(this);
        // Records running playback so that onResume can restart it.
        if (MediaManager.myPlayer.isPlaying()) {
            Global.isPlay = true;
            MediaManager.getInstance(this);
            MediaManager.myPlayer.pause();
        }
        // Only another package on top counts as going to the background; moving between this app's
        // own screens saves no end time.
        if (ActivityUtil.getTopActivityPackageName(this).compareTo(getPackageName()) != 0) {
            isBackground = true;
            Util.saveEndtime(System.currentTimeMillis(), c);
        }
        // Removes the receiver that this resume registered; every onResume creates a new one, so
        // the two calls must stay paired.
        unregisterReceiver(headsetPlugReceiver);
        super.onPause();
    }

    private void setCText() {//设置标题栏语言
        title_tv.setText(c.getString(R.string.dialogue_title));
    }

    /**
     * 自动slide
     */
    private void scroll() {
        int[] location = new int[2];
        cView.getLocationOnScreen(location);
        int y = location[1];
        // With no returned row, the eid row is centred. For example, a row at screen y 1500 on a
        // 1920 px display with scrollY 0 scrolls to 540.
        if (resultPotion == -1) {
            y = sv.getScrollY() + y - displayHeight / 2;
        } else {
            // Puts the returned row 150 px below the screen top; for example, a row at screen y
            // 900 with scrollY 300 scrolls to 1050.
            y = sv.getScrollY() + y - 150;
        }
        sv.scrollTo(0, y);
    }

    private void findId() {
        lay_all = (LinearLayout) findViewById(R.id.dialogue_all);
        bottom_lay = (LinearLayout) findViewById(R.id.dialog_ll_bottom);
        flag_lay = (LinearLayout) findViewById(R.id.dialogue_ll_flag);
        sv = (ScrollView) findViewById(R.id.dialogue_sv);
        title_img = (ImageView) findViewById(R.id.dialogue_img_flag);
        title_tv = (TextView) findViewById(R.id.dialogue_tv_title);
    }

    private void setClick() {
        flag_lay.setOnClickListener(listener);
    }

    /**
     * Rebuilds every row from the database on each call, which is why a language change and a
     * DetailShow return both redraw from scratch.
     */
    private void addView(String eid) {
        if (heights == null) {
            heights = new ArrayList<View>();
        }
        lay_all.removeAllViews();
        datas = DbManager.getInstence(getApplicationContext()).queryDialogueByCid(cid);
        for (int i = 0; i < datas.size(); i++) {
            final ExamSentence es = datas.get(i);
            // Final copy of the index for the listeners below.
            final int rowIndex = i;
            View view = LayoutInflater.from(this).inflate(R.layout.dialogue_item, null);

            ImageView icon = (ImageView) view.findViewById(R.id.dialogue_icon);
            final TextView fLan = (TextView) view.findViewById(R.id.dialogue_tv_fLan);
            final TextView mLan = (TextView) view.findViewById(R.id.dialogue_tv_mLan);
            final TextView pinyin = (TextView) view.findViewById(R.id.dialogue_tv_pinyin);
            final TextView pron = (TextView) view.findViewById(R.id.dialogue_tv_pron);
            final LinearLayout mlay = (LinearLayout) view.findViewById(R.id.di_ll_lay);
            mLan.setTypeface(NationalFlag.getFont(this));
            pron.setTypeface(NationalFlag.getFont(this));
            // Codes 1, 4, 5, 6, 7, 9 and 11 use the bold font, codes 2 and 3 use fake bold, and
            // any other code keeps the default.
            switch (NationalFlag.showNationalFlag()) {
                case 1:
                case 4:
                case 5:
                case 6:
                case 7:
                case 9:
                case 11:
                    fLan.setTypeface(NationalFlag.getFontBold(c));
                    break;
                case 2:
                case 3:
                    TextPaint tp = fLan.getPaint();
                    tp.setFakeBoldText(true);// 粗体显示
                    break;
                default:
                    break;
            }
            String fLanStr;
            String mLanStr;
            String pronStr;
            String pinyinStr;
            // Rows of type "sa" prefer the man fields and use the man icon; other rows prefer the
            // woman fields. Each field falls back separately when null, so one row can mix both.
            if (es.exam.getType().equals("sa")) {
                icon.setImageResource(R.drawable.dialogue_man);
                if (es.exam.getManOrg() == null) {
                    fLanStr = es.exam.getWomenOrg();
                } else {
                    fLanStr = es.exam.getManOrg();
                }
                if (es.exam.getMotherManOrg() == null) {
                    mLanStr = es.exam.getMotherWomenOrg();
                } else {
                    mLanStr = es.exam.getMotherManOrg();
                }
                if (es.exam.getMotherManPron() == null) {
                    pronStr = es.exam.getMotherWomenPron();
                } else {
                    pronStr = es.exam.getMotherManPron();
                }
                if (es.exam.getPinyinMan() == null) {
                    pinyinStr = es.exam.getPinyinWomen();
                } else {
                    pinyinStr = es.exam.getPinyinMan();
                }
            } else {
                icon.setImageResource(R.drawable.dialogue_woman);
                if (es.exam.getWomenOrg() == null) {
                    fLanStr = es.exam.getManOrg();
                } else {
                    fLanStr = es.exam.getWomenOrg();
                }
                if (es.exam.getMotherWomenOrg() == null) {
                    mLanStr = es.exam.getMotherManOrg();
                } else {
                    mLanStr = es.exam.getMotherWomenOrg();
                }
                if (es.exam.getMotherWomenPron() == null) {
                    pronStr = es.exam.getMotherManPron();
                } else {
                    pronStr = es.exam.getMotherWomenPron();
                }
                if (es.exam.getPinyinWomen() == null) {
                    pinyinStr = es.exam.getPinyinMan();
                } else {
                    pinyinStr = es.exam.getPinyinWomen();
                }
            }
            if (eid.equals(es.exam.getId())) {
                mLan.setTextColor(0xff62affc);
            }

            fLan.setText(StringUtil.getJpWord(c, NationalFlag.replace(fLanStr)));
            mLan.setText(NationalFlag.replace(mLanStr));
            pron.setText(NationalFlag.replace(pronStr));
            // Pinyin is shown only under flag code 3 and when the string is not empty.
            if (!"".equals(pinyinStr) && NationalFlag.showNationalFlag() == 3) {
                pinyin.setVisibility(View.VISIBLE);
                pinyin.setText(NationalFlag.replace(pinyinStr));
            }

            final DetailLinearLayout detailLay = new DetailLinearLayout(c, es.exam);
            // The id is the row index.
            detailLay.setId(i);
            final LinearLayout topLay = (LinearLayout) ((LinearLayout) view).getChildAt(0);
            final DetailLinearLayout.OnCloseNearToEnd end = new DetailLinearLayout.OnCloseNearToEnd() {
                @Override
                public void OnNearToEnd() {
                    mLan.setPadding(0, mLan.getPaddingTop(), 0, 0);
                    mlay.setVisibility(View.VISIBLE);
                    mlay.startAnimation(AnimManager.getInstance().alaphe_show(c));
                }
            };
            // Restores the returned row: it is highlighted, opened without animation, its mlay
            // hidden, and it becomes the open row and the scroll target. Its height comes from the
            // first build's views.
            if (resultPotion != -1 && i == resultPotion) {
                topLay.setBackgroundColor(0xffe4e9ea);
                detailLay.showNoAnim();
                mlay.setVisibility(View.GONE);
                mlay.startAnimation(AnimManager.getInstance().alaphe_show_none_zero(c));
                before_detail = detailLay;
                before_detail.setiShowChangeHeight(heights.get(rowIndex).getHeight());
                before_detail.setOnCloseNearToEnd(end);
                mLan.setPadding(0, 0, 0, StringUtil.dip2px(c, 11.33f));
                cView = topLay;
                before_view = topLay;
            } else if (heights.size() < datas.size()) {
                heights.add(mlay);
            }

            // On a normal build, the eid row's whole view is the scroll target.
            if (eid.equals(es.exam.getId()) && resultPotion == -1) {
                cView = view;
            }
            Button btn_show = (Button) detailLay.findViewById(R.id.btn_show_detail);
            btn_show.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (before_detail != null) {
                        before_detail.stopPlay();
                    }
                    Intent intent = new Intent(c, DetailShow.class);
                    // Global.mDatas hands the whole list to DetailShow, and SHOW_INDEX tells it
                    // which row to show; the result arrives in onActivityResult.
                    Global.mDatas = datas;
                    intent.putExtra("SHOW_INDEX", rowIndex);
                    startActivityForResult(intent, 1);
                }
            });
            // The returned row stays as showNoAnim left it.
            if (i != resultPotion) {
                detailLay.closeNoAnim();
            }

            // Tapping a row closes any other open panel and opens this one. Tapping the open row
            // again closes it if its panel has height and reopens it otherwise.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mlay is hidden, with height 0, while open, so the first build's height is
                    // used; for example, a hidden mlay with a recorded 80 px height gives 80.
                    detailLay.setiShowChangeHeight(mlay.getHeight() == 0 ? heights.get(rowIndex).getHeight() : mlay.getHeight());
                    detailLay.setOnCloseNearToEnd(end);
                    if (before_view != null) {
                        before_view.setBackgroundColor(0);
                    }
                    if (before_detail != null && before_detail != detailLay) {
                        before_detail.close();
                    }
                    topLay.setBackgroundColor(0xffe4e9ea);
                    if (before_detail == detailLay) {
                        if (detailLay.getHeight() > 0) {
                            topLay.setBackgroundResource(0);
                            detailLay.close();
                        } else {
                            topLay.setBackgroundColor(0xffe4e9ea);
                            detailLay.show(DetailLinearLayout.DETAIL_INFO);
                        }
                    } else {
                        detailLay.show(DetailLinearLayout.DETAIL_INFO);
                    }
                    // Lets the panel scroll the list by the amount it asks for while it expands.
                    detailLay.setOnSrollAuto(new DetailLinearLayout.OnSrollAuto() {
                        @Override
                        public void scrollAuto(int scrollHeigh) {
                            sv.scrollBy(0, scrollHeigh);
                        }
                    });
                    // Runs on close as well; the end callback later restores padding and fades
                    // mlay back in.
                    mLan.setPadding(0, 0, 0, StringUtil.dip2px(c, 11.33f));
                    mlay.setVisibility(View.GONE);
                    mlay.startAnimation(AnimManager.getInstance().alaphe_show_none_zero(c));

                    // Recorded so that the next tap can close or toggle this row.
                    before_detail = detailLay;
                    before_view = topLay;
                }
            });
            LinearLayout lay = (LinearLayout) ((LinearLayout) view).getChildAt(0);
            lay.addView(detailLay);
            lay_all.addView(view);
        }
        handler.sendMessageDelayed(handler.obtainMessage(), 100);
    }

    /**
     * Sets the same visibility on the foreign text and the pronunciation, and on pinyin only under
     * flag code 3.
     */
    public void setShowState(TextView fLan, TextView pinyin, TextView pron, int state) {
        fLan.setVisibility(state);
        if (NationalFlag.showNationalFlag() == 3) {
            pinyin.setVisibility(state);
        }
        pron.setVisibility(state);
    }

    @Override
    public void onBackPressed() {
        if (before_detail != null) {
            before_detail.stopPlay();
        }
        Intent intent = new Intent();
        // Returns result code 1 with ISDEL set to 1 before finishing.
        intent.putExtra("ISDEL", 1);
        setResult(1, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result, as when DetailShow returns none, changes nothing; a missing SHOW extra
        // gives row 0.
        if (data != null) {
            resultPotion = data.getIntExtra("SHOW", 0);
            addView(eid);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initBottom() {
        Bottom bottom;
        // Bottom bar variant 4 when started by speech recognition, otherwise variant 2.
        if (isStartBySpeechRec) {
            bottom = Bottom.getInstance(this, 4, false);
        } else {
            bottom = Bottom.getInstance(this, 2, false);
        }
        bottom.setOnStartChangeActivity(new OnStartChangeActivity() {

            @Override
            public void changeActivity() {
                if (before_detail != null) {
                    before_detail.stopPlay();
                }
                // Switching screens from the bottom bar plays no transition animation.
                overridePendingTransition(0, 0);
            }
        });
        bottom_lay.addView(bottom);
    }

    private void registerHeadsetPlugReceiver() {

        // A new receiver on every call; onPause unregisters it.
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetPlugReceiver, filter);
    }
}
