/*
 * A bottom navigation bar of four equal-width image buttons: home, search, favorites and setting.
 * getInstance builds a bar, picks its background from type and main, and records main in the
 * static isAtMain, which every bar's home button then reads. The type given at construction
 * decides which button is drawn fully opaque and which buttons call back instead of navigating. A
 * click stops media playback, then either calls the HomeClick or FavariteClick callback or starts
 * the matching activity and calls ApplicationManager.exitSdCard, and afterwards notifies
 * OnStartChangeActivity.
 */
package com.nhn.android.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nhn.android.ApplicationManager;
import com.nhn.android.phrasebook.R;
import com.nhn.android.phrasebookplus.Favorites;
import com.nhn.android.phrasebookplus.FrmMain;
import com.nhn.android.phrasebookplus.Search;
import com.nhn.android.phrasebookplus.Setting;
import com.nhn.util.MediaManager;
import com.nhn.util.StringUtil;

public class Bottom extends LinearLayout{
    private ImageView btn_home = null;
    private ImageView btn_search = null;
    private ImageView btn_favoriter = null;
    private ImageView btn_setting = null;
    private Context mcontext ;
    /**
     * Static, so it is shared by all bars and holds the main flag of the latest getInstance call.
     */
    private static boolean isAtMain ;
    private ClickListener clickListener;
    private int margin = 20;
    private int h_w = 90;
    /**
     * Screen the bar belongs to: 0 home, 1 favorites, 2 search, 3 setting, as used by init and
     * ClickListener; the AttributeSet constructor leaves it 0.
     */
    private int type;
    /**
     * Last bar built by getInstance; setBottomBgImg works on it.
     */
    private static Bottom bottom = null;
    
    private HomeClick homeClick;
    private FavariteClick favariteClick;
    private OnStartChangeActivity onStartChangeActivity;

	public OnStartChangeActivity getOnStartChangeActivity() {
		return onStartChangeActivity;
	}
	public void setOnStartChangeActivity(
			OnStartChangeActivity onStartChangeActivity) {
		this.onStartChangeActivity = onStartChangeActivity;
	}
	public Bottom(Context context,int type){
        super(context);
        this.mcontext = context;
        this.type = type;
        clickListener = new ClickListener();
        // Full width, fixed at 60 dp high.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, StringUtil.dip2px(context, 60)));
        this.init();
    }
    public Bottom(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	mcontext = context;
    	clickListener = new ClickListener();
    	setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	this.init();
    }
    
    public HomeClick getHomeClick() {
		return homeClick;
	}
	public void setHomeClick(HomeClick homeClick) {
		this.homeClick = homeClick;
	}
	public FavariteClick getFavariteClick() {
		return favariteClick;
	}
	public void setFavariteClick(FavariteClick favariteClick) {
		this.favariteClick = favariteClick;
	}
    public synchronized static Bottom getInstance(Context context, int type, boolean main){
    	
        // A new bar is built on every call and replaces the static one.
        bottom = new Bottom(context,type);
        // The gnb_bottom_01 background is used only for type 0 with main true; every other
        // combination gets gnb_bottom_02.
        if(type == 0)
        {
        	if(main){
        		bottom.setBackgroundResource(R.drawable.gnb_bottom_01);  	
        	}else bottom.setBackgroundResource(R.drawable.gnb_bottom_02);
        }else bottom.setBackgroundResource(R.drawable.gnb_bottom_02);
        isAtMain = main;
        return bottom;
    }
    
    /**
     * ImageView.setAlpha(int) takes 0 (transparent) to 255 (opaque); init uses 100 for dimmed
     * buttons and 255 for the current one.
     */
    public void setHomeAlp(int alpaha){
    	this.btn_home.setAlpha(alpaha);
    }
    
    public void setClickAble(boolean flag){
    	this.btn_home.setClickable(flag);
    	this.btn_search.setClickable(flag);
    	this.btn_favoriter.setClickable(flag);
    	this.btn_setting.setClickable(flag);
    }
    
    private ImageView createButton(int iWidth, int iHeight, int bac_id) {
        ImageView btn = new ImageView(mcontext);
        btn.setOnClickListener(clickListener);
        btn.setImageResource(bac_id);
        LinearLayout.LayoutParams params;
        // A weight of 1.0 on every button splits the bar's width into four equal parts; each
        // button sits 18 dp below the top edge.
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
        params.setMargins(0, StringUtil.dip2px(mcontext, 18), 0, 0);
        btn.setLayoutParams(params);
        return btn;
    }
    
    private void init() {
        btn_home = createButton(h_w, h_w,R.drawable.btn_gnb_01);
        btn_search = createButton(h_w,h_w,R.drawable.btn_gnb_02);
        btn_favoriter = createButton(h_w,h_w,R.drawable.btn_gnb_03);
        btn_setting = createButton(h_w,h_w,R.drawable.btn_gnb_04);
        // All buttons start dimmed at 100 of 255, so the switch below only has to raise the
        // current one.
        btn_home.setAlpha(100);
        btn_search.setAlpha(100);
        btn_favoriter.setAlpha(100);
        btn_setting.setAlpha(100);
        btn_home.setClickable(true);
        btn_search.setClickable(true);
        btn_favoriter.setClickable(true);
        btn_setting.setClickable(true);
        
        // highlight the button of the current screen
        switch(type){
        case 0: btn_home.setAlpha(255);
                      break;
        case 1: btn_favoriter.setAlpha(255);
                      break;
        case 2: btn_search.setAlpha(255);
                      break;
        case 3:btn_setting.setAlpha(255);
	          break;
          default:
        }
        
        this.addView(btn_home);
        this.addView(btn_search);
        this.addView(btn_favoriter);
        this.addView(btn_setting);
    }
    public void setBtnsUnClickable(){
    	btn_home.setClickable(false);
    	btn_search.setClickable(false);
    	btn_favoriter.setClickable(false);
    	btn_setting.setClickable(false);
    }
    public void setBtnsClickable(){
    	btn_home.setClickable(true);
    	btn_search.setClickable(true);
    	btn_favoriter.setClickable(true);
    	btn_setting.setClickable(true);
    }
    
    public void setBottomBgImg(int resId){
    	// Changes the static bar, which is the one most recently made by getInstance and not
    	// necessarily this instance.
    	Bottom.bottom.setBackgroundResource(resId);
    }
    
    class ClickListener implements OnClickListener{
        @Override
        public void onClick(View v) {
        	// Playback is stopped on every click, before any navigation or callback.
        	MediaManager.getInstance(mcontext);
        	MediaManager.stopPlay();
            if(v == btn_home)
            {
            	// Home on the main home screen stays on that screen and only calls homeClick when
            	// it is set; in every other case FrmMain is started with FIRST_RUN false.
            	if(type ==0  && isAtMain){
            		if(homeClick!=null)
            			homeClick.onHomeClick();
            	}else {
            		Intent intent = new Intent();
            		intent.putExtra("FIRST_RUN", false);
                    intent.setClass(mcontext,FrmMain.class);
                    mcontext.startActivity(intent);
                    ApplicationManager.getInstance().exitSdCard();
                    
                 }
            }
            else if(v == btn_search)
            {
            	Intent intent = new Intent();
                intent.setClass(mcontext,Search.class);
                mcontext.startActivity(intent);
                ApplicationManager.getInstance().exitSdCard();
            }
            else if(v == btn_favoriter)
            {
            	// On the favorites screen, favorites only calls favariteClick when it is set;
            	// search and setting always start their activity, even from their own screen.
            	if(type ==1 ){
            		if(favariteClick!=null)
            			favariteClick.onFavariteClick();
            	}else{
            		Intent intent = new Intent();
                    intent.setClass(mcontext,Favorites.class);
                    mcontext.startActivity(intent);
                    ApplicationManager.getInstance().exitSdCard();
            	}
            }
            else if(v == btn_setting)
            {
            	Intent intent = new Intent();
                intent.setClass(mcontext,Setting.class);
                mcontext.startActivity(intent);
                ApplicationManager.getInstance().exitSdCard();
            }   
            // Runs after every click, including the clicks that only call back.
            if(onStartChangeActivity!=null)
            	onStartChangeActivity.changeActivity();
            
            System.gc();
        }
    }
    /**
     * Set through setHomeClick; called when home is pressed while the bar is type 0 and isAtMain
     * is true.
     */
    public interface HomeClick{
    	public void onHomeClick();
    }
    /**
     * Set through setFavariteClick; called when favorites is pressed on a type 1 bar.
     */
    public interface FavariteClick{
    	public void onFavariteClick();
    }
}
