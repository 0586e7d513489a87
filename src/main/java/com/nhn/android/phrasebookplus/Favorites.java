/*
 * Shows the user's saved phrase favorites in three lists (all favorites, the category list, and
 * one category's items) and switches between them with two ViewAnimators. Each list load runs
 * queryDataByNewThread on a worker thread and hands the rows to queryHandler, which rebuilds
 * currentAdapter, attaches the listeners and picks the visible child. tempDatas, lv_curent,
 * currentAdapter and editState are shared by nearly every handler, so they must be updated
 * together. Tapping a row expands a DetailLinearLayout under it, and play-all and repeat-all chain
 * through autoPlay, which clicks rows and play buttons in turn. Edit mode adds checkboxes and a
 * delete bar, and leaving the app takes two back presses within three seconds.
 */
package com.nhn.android.phrasebookplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.nhn.android.ApplicationManager;
import com.nhn.android.Global;
import com.nhn.android.adapter.FavoritesAdapter;
import com.nhn.android.db.obj.Exam;
import com.nhn.android.db.obj.ExamSentence;
import com.nhn.android.dbManager.DbManager;
import com.nhn.android.view.Bottom;
import com.nhn.android.view.DetailLinearLayout;
import com.nhn.android.view.DraggingListView;
import com.nhn.android.view.OnDeleteFavorite;
import com.nhn.android.view.OnStartChangeActivity;
import com.nhn.android.view.RelativeView;
import com.nhn.util.ActivityUtil;
import com.nhn.util.ClockDisplayReceiver;
import com.nhn.util.HeadsetPlugReceiver;
import com.nhn.util.MediaManager;
import com.nhn.util.NationalFlag;
import com.nhn.util.NotificationManagerUtil;
import com.nhn.util.StringUtil;
import com.nhn.util.Util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class Favorites extends Activity {
	/**
	 * Detail panel that is currently expanded. close() collapses it, and a row click compares
	 * against it through exam_Id.
	 */
	public DetailLinearLayout before_lay;
	public DetailLinearLayout before_lay_temp;
	/**
	 * Detail panel of the most recently clicked row. The stop methods and autoPlay act on this
	 * panel.
	 */
	public DetailLinearLayout clay;
	private LinearLayout bottom_lay;
	private ViewAnimator va_main;
	private ViewAnimator va_content;
	private DraggingListView lv_all;
	private DraggingListView lv_curent;
	private DraggingListView lv_flag;
	private DraggingListView lv_flag_all;
	private FavoritesAdapter currentAdapter;
	private ArrayList<ExamSentence> tempDatas;
	private LinearLayout bottom_work_lay;
	private Button btn_edit;
	private TextView tv_del;
	private TextView tv_del_one;
	private TextView tv_title;
	private TextView tv_title_one;
	private TextView tv_title_two;
	private CheckBox cb_select_all;
	private TextView c_tv;
	private LinearLayout ll_del;
	private Context c;
	private DisplayMetrics dm;
	public LinearLayout before_view;
	private RelativeLayout play_and_repeat_all_favor_rl;
	/**
	 * Indexes of ViewAnimator children. For va_main, child 0 holds va_content, 1 holds one
	 * category's items, 2 is the empty view, and 3 is shown in onCreate until the first result
	 * arrives. For va_content, child 0 is lv_all and child 1 is lv_flag.
	 */
	private int FORWARD_ONE = 0;
	private int FORWARD_TWO = 1;
	private int FORWARD_THREE = 2;
	private int FORWARD_FOUR = 3;
	/**
	 * Language value from NationalFlag, passed to queryFavorites. It stays -1 until onCreate sets
	 * it.
	 */
	private int fLan = -1;
	public boolean editState = false;
	
	private boolean isAutoPlayMode = false;
	private boolean isAutoRepeatMode = false;
	private ImageView btn_play_all_favor_iv;
	private ImageView btn_repeat_all_favor_iv;
	/**
	 * True after onPause finds another package on top. It keeps autoPlay from scrolling the list,
	 * and onResume clears it after sending its requests.
	 */
	private Boolean isBackground = false;

	private static final int REMIND_QUIT = 0; 
	private static final int QUIT   = 1; 
	
	String ok ="";
	String cancle = "";
	/**
	 * REMIND_QUIT means the next back press only shows a toast. QUIT means the next press exits,
	 * until mHandler resets the state three seconds later.
	 */
	private int quitState = REMIND_QUIT;
	
	Toast toast;
	
	/**
	 * what 0 is posted through the handler given to lv_all in onCreate and reloads all favorites
	 * synchronously into the existing adapter. what 4 is the delayed reset sent by showToast.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ArrayList<ExamSentence> changedDates = DbManager.getInstence(getApplicationContext()).queryFavorites(fLan, null);
				tempDatas = changedDates;
				currentAdapter.setItemList(changedDates);
				currentAdapter.notifyDataSetChanged();
				break;

			case 4:
				closeToast();
			}
		}

	};

	/**
	 * Runs on the UI thread with the rows from queryDataByNewThread. arg1 == -1 marks a
	 * one-category load (type 2). Any other value is type 0 or 1, and msg.what then selects the
	 * adapter mode and the va_content child.
	 */
	Handler queryHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			tempDatas = (ArrayList<ExamSentence>) msg.obj;
			if (msg.arg1 == -1 ) {			
				// An empty category is not shown. The code reloads the category list instead, so
				// the user lands back on the categories.
				if (tempDatas.size() == 0) {
					
					queryDataByNewThread(1,null);
					
					tv_title.setText(c.getString(R.string.favorites_title));
					lv_curent = lv_flag;
					
				} else
				{
					va_main.setDisplayedChild(FORWARD_TWO);
					// Mode 0 renders a category's items the same way as the all-favorites list.
					// lv_curent is already lv_flag_all here, because the category click set it
					// before querying.
					currentAdapter = new FavoritesAdapter(c, tempDatas,0);
					currentAdapter.setFavoritesAdapterItemClickListener(faicListener);
					currentAdapter.setCheckBoxCheckChanageListener(cbccListener);
					currentAdapter.setForwardListener(forwradListener);
					if (editState) {
						// Move buttons are shown only on the all-favorites list (what 0).
						currentAdapter.setAllCheckBoxVisibility(View.VISIBLE);
					} else {
						btn_edit.setVisibility(View.VISIBLE);
					}
					lv_curent.setAdapter(currentAdapter);
				}
			} else {					
				// No rows for all favorites or categories switches va_main to the empty view and
				// hides the edit button.
				if (tempDatas.size() == 0) {					
					visibility();					
					
				} else
				{
					va_main.setDisplayedChild(FORWARD_ONE);
					currentAdapter = new FavoritesAdapter(c, tempDatas,msg.what);
					currentAdapter.setFavoritesAdapterItemClickListener(faicListener);
					currentAdapter.setCheckBoxCheckChanageListener(cbccListener);
					lv_curent.setAdapter(currentAdapter);
					currentAdapter.setForwardListener(forwradListener);
					if (editState) {
						currentAdapter.setAllCheckBoxVisibility(View.VISIBLE);
						// Move buttons appear only when the all-favorites list (what 0) is loaded
						// in edit mode.
						if (msg.what == 0) {
							currentAdapter.setAllMoveBtnVisibility(View.VISIBLE);
						} else {
							currentAdapter.setAllMoveBtnVisibility(View.GONE);
						}
						
					} else {
						btn_edit.setVisibility(View.VISIBLE);
					}								
					// For example, msg.what 1 shows lv_flag inside va_content.
					va_content.setDisplayedChild(msg.what);					
				}
				}		
			// The delay lets the list create its row views, which setChickAble walks to set the
			// category row backgrounds.
			queryHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (lv_curent == lv_flag) {
						
					}
					setChickAble(editState);
				}
			}, 100);
			super.handleMessage(msg);
		}

	};

	/**
	 * Reloads whichever list is current, with the matching query type. For a single category it
	 * reuses the adapter's cid.
	 */
	private FavoritesAdapter.ForwardListener forwradListener = new FavoritesAdapter.ForwardListener() {

		@Override
		public void onForward(int potion) {
			if (lv_curent == lv_all) {
				queryDataByNewThread(0,null);
				
			} else if (lv_curent == lv_flag) {
				queryDataByNewThread(1,null);
				
			} else if (lv_curent == lv_flag_all) {
				queryDataByNewThread(2, currentAdapter.getCid());				
			}
		}
	};

	/**
	 * ids is the comma-separated list of checked ids. The count updates the delete label, and the
	 * select-all box is ticked only when every row of tempDatas is checked.
	 */
	private FavoritesAdapter.CheckBoxCheckChanageListener cbccListener = new FavoritesAdapter.CheckBoxCheckChanageListener() {

		@Override
		public void onChange(String ids) {

			String[] cids = ids.split(",");
			// "".split(",") returns one empty element, so the empty-string test is what detects
			// "nothing checked". For example, "3,7" gives 2 and the label "(2)".
			if (cids.length != 0 && !"".equals(ids)) {
				tv_del.setText("(" + cids.length + ")");
				tv_del.setTextColor(Color.WHITE);
				ll_del.setEnabled(true);
				tv_del_one.setTextColor(Color.WHITE);
				ll_del.setBackgroundResource(R.drawable.btn_delete_bg);
				if (cids.length == tempDatas.size()) {
					cb_select_all.setChecked(true);
				} else {
					cb_select_all.setChecked(false);
				}
			} else {
				tv_del.setText("");
				cb_select_all.setChecked(false);
				ll_del.setEnabled(false);
				tv_del_one.setTextColor(getResources().getColor(R.color.fa_del));
				ll_del.setBackgroundResource(R.drawable.btn_delete_bg_off);
			}

		}
	};
	public boolean isScroll = false;

	private FavoritesAdapter.FavoritesAdapterItemClickListener faicListener = new FavoritesAdapter.FavoritesAdapterItemClickListener() {

		// Y coordinate of the view in the window, used to compare positions of rows and bars in
		// scrollBottom.
		private int getLocation(View view) {
			int[] layLocation = new int[2];
			view.getLocationInWindow(layLocation);
			return layLocation[1];
		}

		// 차일드 아이템 클릭 이벤트
		@Override
		public boolean onClick(final LinearLayout view, String cid, Exam exam, boolean isCategry, int potion, final FavoritesAdapter.Item item) {
			before_lay_temp = null;
			// A category row opens that category's items. If checks exist, the user confirms
			// first, because the adapter built for the new list starts unchecked.
			if (isCategry) {

				if (!currentAdapter.getCheckIndex().equals("")) {
					dialogShow(c, c.getString(R.string.favorites_bottom_forward),R.string.favorites_move,R.string.favorites_move_cancel, new OkBtnListener() {

						@Override
						public void Click() {
							lv_curent = lv_flag_all;
							queryDataByNewThread(2,cid);
							tv_del.setText("");
							// quxiao duoxuan zhuangtai
							cb_select_all.setChecked(false);
							//xiugai leibiaoqian chongshi
							tv_title.setText(exam.getInCatory());
							//xiugai delate anniu chongshi
							ll_del.setBackgroundResource(R.drawable.btn_delete_bg_off);
							tv_del_one.setTextColor(getResources().getColor(R.color.fa_del));
							ll_del.setEnabled(false);
						}
					});

				} else {
					lv_curent = lv_flag_all;
					queryDataByNewThread(2,cid);
					tv_del.setText("");
					//xiugai leibiaoqian chongshi
					tv_title.setText(exam.getInCatory());
					//xiugai delate anniu chongshi
					ll_del.setBackgroundResource(R.drawable.btn_delete_bg_off);
					tv_del_one.setTextColor(getResources().getColor(R.color.fa_del));
					ll_del.setEnabled(false);
				}
			} else {
				// Rows do nothing in edit mode; the method then falls through and returns false.
				if (!editState) {
					// Same exam clicked again while its panel exists. The panel is re-attached if
					// the row view lost it. If it is open (non-zero height), it collapses and the
					// method returns false; otherwise it reopens.
					if (exam_Id != null && exam_Id.equals(exam.getId()) && before_lay != null ) {							
						clay = (DetailLinearLayout) view.getChildAt(1);
						if (clay == null) {
							view.addView(before_lay);
							
						}
						if (before_lay.getHeight() != 0) {
							close();
							return false;
						}
						scrollBottom(view, clay, item, potion);
						before_lay.show(DetailLinearLayout.DETAIL_INFO);
						return true;
					}  

					// A new exam reuses the row's existing panel with the new data, or adds one.
					// The previous panel is closed before the scroll is computed.
					clay = (DetailLinearLayout) view.getChildAt(1);
					if (clay != null) {
						clay.updateDate(exam);
					} else {
						clay = new DetailLinearLayout(c, exam, potion);
						view.addView(clay);
						
					}
					close();
					scrollBottom(view, clay, item, potion);
					
					clay.setMediaStop(true);
					
					clay.show(DetailLinearLayout.DETAIL_INFO);
					before_lay = clay;
					before_view = view;
					exam_Id = exam.getId();
					isScroll = false;
					// In play-all or repeat-all mode, once the panel has fully expanded, its play
					// button is clicked after 500 ms. If that button is disabled, the chain skips
					// to the next row.
					clay.setOnShowToEnd(new DetailLinearLayout.OnShowToEnd() {

						@Override
						public void onShowToEnd() {								
							// 在自动播放或自动循环模式下
							if (isAutoPlayMode || isAutoRepeatMode ) {
								// 触发自动播放
								if(clay.btn_play.isEnabled()){									
									Message msg = autoplayHandler.obtainMessage(1, clay.btn_play);
									autoplayHandler.sendMessageDelayed(msg, 500);
								}else{
									autoPlay(potion+1);	
								}
								
							}
						}
					});
					
					// exits true continues with the next row. False ends both automatic modes.
					clay.setFinishPlay(new DetailLinearLayout.FinishPlay() {
						
						@Override
						public void nextPlay(int index, boolean exits) {
							if(exits){
								autoPlay(index+1);	
							}else{
								stopPlayAll();
								stopRepeatAll();
							}
							
						}
					});

					//更换详细界面
					Button btn_show = (Button) clay.findViewById(R.id.btn_show_detail);
					// Stops all playback and passes the whole list through Global.mDatas to
					// DetailShow, along with the row index. SHOW_WOMEN is true only for exam type
					// "sb". The result comes back in onActivityResult with request code 1.
					btn_show.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(before_lay != null){
								before_lay.stopPlay();
							}
							if(MediaManager.myPlayer != null){
								MediaManager.myPlayer.stop();
							}
							stopPlayAll();
							stopRepeatAll();
							Intent intent = new Intent(c, DetailShow.class);									
							Global.mDatas = tempDatas;
							intent.putExtra("SHOW_INDEX", potion);
							if (exam.getType().equals("sb")) {
								intent.putExtra("SHOW_WOMEN", true);
							} else {
								intent.putExtra("SHOW_WOMEN", false);
							}
							startActivityForResult(intent, 1);
						}
					});

					// Deleting the favorite from the panel reloads the current list.
					clay.setOnDeleteFavorite(new OnDeleteFavorite() {
						
						@Override
						public void deleteFavorite() {
							forwradListener.onForward(potion);
						}
					});
					
					return true;
				}
			}
			return false;
		}

		// 处理scroll
		private void scrollBottom(View lay, final DetailLinearLayout v, final FavoritesAdapter.Item item, final int potion) {
			scHeight = 0;
			int clickY = getLocation(lay);
			int bottomBarY = getLocation(bottom_lay);
			int topBarY = getLocation(tv_title_one) + tv_title_one.getHeight();
			int beforeLayHeight =  0;
			if(before_lay != null && before_lay.isShow){
				beforeLayHeight = before_lay.getEndHeigh();
			}
			int showHeight =  v.getEndHeigh()+item.tv_mLan.getHeight() - beforeLayHeight;
			int scrollHeight = bottomBarY - topBarY;
			int lastHeight = (scrollHeight - showHeight )/2;
			int value = clickY - topBarY - lastHeight;
			// Rows in the upper half of the visible rows are not scrolled downward past the top.
			if(value<0 && potion<lv_curent.getChildCount()/2){
				value = 0;
			}
			// When another panel is open, the distance is moved toward zero by one row height.
			// When that panel sits above the clicked row (bPotion < potion), its height is also
			// subtracted, because it collapses.
			if(before_lay != null && before_lay.isShow){
				if(value > 0){
					value = value - item.lay.getHeight();
				}else if(value <0){
					value = value + item.lay.getHeight();
					if(bPotion <potion){
						value = value - beforeLayHeight;
					}
				}
			}
			// Smooth scrolling is used only when Util.checkAndroidSDK() is true. A distance of 0
			// scrolls to the first row.
			if(value == 0 && Util.checkAndroidSDK()){
				lv_curent.smoothScrollToPosition(0);
			}else if(potion < lv_curent.getCount()-lv_curent.getChildCount()/2 && lv_curent.getChildCount()>3 && Util.checkAndroidSDK()){
				lv_curent.smoothScrollBy(value, 800);
			}			
			// Rows near the end cannot be scrolled far enough until the panel has grown. The panel
			// reports its height through curShowHeight, and scrollhandler then scrolls.
			if (potion >= lv_curent.getCount()-lv_curent.getChildCount()/2 && lv_curent.getCount()>=lv_curent.getChildCount() && !v.isShow) {
				v.setCurShowHeight(new DetailLinearLayout.CurShowHeight() {
					
					@Override
					public void curShowHeight(int heigh) {
						Message msg = scrollhandler.obtainMessage();
						msg.arg2 = potion;
						msg.sendToTarget();
						scHeight = heigh;
					}
				});
			}
			bPotion = potion;
					
		}
		
		// Scrolls so row i and the row after it are visible, clamped to the last index. For
		// example, with 10 rows and i 9, j stays 9.
		private Handler scrollhandler = new Handler() {
			public void handleMessage(Message msg) {
				
				final int i = msg.arg2;
				lv_curent.post(new Runnable() {

					@Override
					public void run() {
						int j = i+1;
						if(currentAdapter.getCount()-1 == i){
							j = currentAdapter.getCount()-1;
						}
						if(Util.checkAndroidSDK()){
							lv_curent.smoothScrollToPosition(i, j);
						}
						
					}
				});
				super.handleMessage(msg);
			}
		};

	};
	
	private int scHeight = 0;
	/**
	 * Index of the last clicked row. scrollBottom uses it to tell whether the open panel is above
	 * the new row.
	 */
	public int bPotion = 0;
	private NotificationManager manager;
	/**
	 * Row index returned by DetailShow under "SHOW".
	 */
	private int resultPotion = -1;

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.favorites_catgery_tv_all:
				
				// c_tv is the highlighted tab, so clicking the tab already selected does nothing.
				// Leaving with checked rows asks for confirmation first.
				if (c_tv != tv_title_one) {
					if (!currentAdapter.getCheckIndex().equals("")) {
						dialogShow(c, c.getString(R.string.favorites_bottom_forward),R.string.favorites_move,R.string.favorites_move_cancel, new OkBtnListener() {

							@Override
							public void Click() {
								forward_child(lv_all, 0, tv_title_one);
							}
						});

					} else {
						forward_child(lv_all, 0, tv_title_one);
					}
				}

				break;

			// Unlike the all tab, the category tab stops panel audio, the shared player and both
			// automatic modes before switching.
			case R.id.favorites_catgery_tv_flag:
				if(before_lay != null){
					before_lay.stopPlay();
				}
				if(MediaManager.myPlayer != null){
					MediaManager.myPlayer.stop();
				}
				stopPlayAll();
				stopRepeatAll();
				if (c_tv != tv_title_two) {
					if (!currentAdapter.getCheckIndex().equals("")) {
						dialogShow(c, c.getString(R.string.favorites_bottom_forward),R.string.favorites_move,R.string.favorites_move_cancel, new OkBtnListener() {

							@Override
							public void Click() {
								forward_child(lv_flag, 1, tv_title_two);
							}
						});

					} else {
						forward_child(lv_flag, 1, tv_title_two);
					}
				}

				break;

			case R.id.favorites_btn_edit:
				if(before_lay != null){
					before_lay.stopPlay();
				}
				if(MediaManager.myPlayer != null){
					MediaManager.myPlayer.stop();
				}
				stopPlayAll();
				stopRepeatAll();
				work_btn_edit();
				break;

			// The delete type depends on the list. On the category list the checked values are
			// deleted as category ids (DEL_CID); on item lists they are deleted as favorite ids
			// (DEL_FID). The reload is asynchronous, but cancleEdit has already cleared editState,
			// so the new adapter shows no checkboxes.
			case R.id.favorites_ll_bottom_del:
				dialogShow(c, c.getString(R.string.favorites_bottom_del_ok),R.string.favorites_ok,R.string.favorites_cancel, new OkBtnListener() {

					@Override
					public void Click() {
						if (lv_curent == lv_flag) {
							DbManager.getInstence(getApplicationContext()).delFavorites(currentAdapter.getCheckIndex(), Global.DEL_CID);
							queryDataByNewThread(1,null);
							
						} else if (lv_curent == lv_all) {
							DbManager.getInstence(getApplicationContext()).delFavorites(currentAdapter.getCheckIndex(), Global.DEL_FID);
							queryDataByNewThread(0,null);
							
						} else if (lv_curent == lv_flag_all) {
							DbManager.getInstence(getApplicationContext()).delFavorites(currentAdapter.getCheckIndex(), Global.DEL_FID);
							queryDataByNewThread(2, currentAdapter.getCid());
							
						}						
						cancleEdit();
					}
				});
				break;


			}
		}
	};

	/**
	 * Play-all and repeat-all exclude each other. Starting one stops the other and begins at row
	 * 0, and clicking an active one stops it.
	 */
	private View.OnClickListener autoPlayListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			
			case R.id.btn_play_all_favor_iv:
				if (!isAutoPlayMode) {					
					// 停止自动循环
					stopRepeatAll();
					isAutoPlayMode = true;
					btn_play_all_favor_iv.setImageResource(R.drawable.btn_play_all_stop);
					// 第一个开始播放
					autoPlay(0);					
				}else {
					stopPlayAll();					
				}
				break;
				
			case R.id.btn_repeat_all_favor_iv:
				if (!isAutoRepeatMode) {
					// 停止播放全部
					stopPlayAll();
					isAutoRepeatMode = true;
					btn_repeat_all_favor_iv.setImageResource(R.drawable.btn_repeat_all_stop);
					// 第一个开始播放
					autoPlay(0);
				}else{
					stopRepeatAll();
				}
				break;
			}
		}

	};
	
	/**
	 * what 0 retries autoPlay with the index in obj. what 1 clicks the play button passed in obj,
	 * then falls through to the default case, which does nothing.
	 */
	private Handler autoplayHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				autoPlay((Integer)msg.obj);
				break;
			case 1:
				ImageView playbtn  = (ImageView)msg.obj;
				playbtn.performClick();
			default:
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When Util.check returns true, every activity is closed through ApplicationManager and no
		// layout is set.
		boolean isFinish = Util.check(this,FrmMain.setFLanguage);
		if (isFinish) {
			Global.SDCARD_ENABLE = true;
			ApplicationManager.getInstance().exit();
		} else {
			setContentView(R.layout.favorites);
			ApplicationManager.getInstance().addActivity(this);
			manager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
			ok = getString(R.string.favorites_edit);
			fLan = NationalFlag.showNationalFlag();
			cancle = getString(R.string.favorites_edit_cancel);

			c = Favorites.this;
			findId();

			// Set before the first query so the type-0 result is attached to lv_all.
			lv_curent = lv_all;

			setFont();

			setOnClick();

			btn_edit.setTag(ok);

			dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			va_main.setDisplayedChild(FORWARD_FOUR);
			
			queryDataByNewThread(0,null);
			
			initBottom();
			
			lv_all.setmHandler(mHandler);
			// The SCREEN_OFF receiver stays registered for the activity's lifetime and is removed
			// in onDestroy.
			IntentFilter filter = new IntentFilter();	
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			clockDisplay = new ClockDisplayReceiver();
			registerReceiver(clockDisplay, filter);
		}

	}

	/**
	 * The query runs on a worker thread; queryHandler takes its result from msg.obj into
	 * tempDatas on the UI thread. Type 0 is all favorites, 1 is the category list, and 2 is one
	 * category's items; only type 2 sets arg1 to -1.
	 */
	private void queryDataByNewThread(final int type,final String cid) {
		
		// Only the database call runs off the UI thread. All view work happens when queryHandler
		// receives the message, with msg.what carrying the type.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = queryHandler.obtainMessage();
				ArrayList<ExamSentence> datas = null;
				switch (type) {
				case 0:
					datas = DbManager.getInstence(getApplicationContext()).queryFavorites(fLan, null);
					break;
				case 1:
					datas = DbManager.getInstence(getApplicationContext()).queryCt();
					break;
				case 2:
					datas = DbManager.getInstence(getApplicationContext()).queryFavoritesByCId(cid);
					msg.arg1 = -1;
					break;
				}
				msg.obj = datas;
				msg.what = type;
				msg.sendToTarget();
				
			}
		}).start();
		
	}

	private void setFont() {
		tv_title.setTypeface(NationalFlag.getFontBold(c));
		tv_title_one.setTypeface(NationalFlag.getFontBold(c));
		tv_title_two.setTypeface(NationalFlag.getFontBold(c));
		cb_select_all.setTypeface(NationalFlag.getFontBold(c));
		tv_del.setTypeface(NationalFlag.getFontBold(c));
		cb_select_all.setTypeface(NationalFlag.getFontBold(c));
		TextView tv = (TextView) ll_del.getChildAt(0);
		tv.setTypeface(NationalFlag.getFontBold(c));

	}

	/**
	 * Empty state. It shows the empty child and the normal bottom bar, resets the title and hides
	 * the edit button.
	 */
	private void visibility() {
		va_main.setDisplayedChild(FORWARD_THREE);
		bottom_lay.setVisibility(View.VISIBLE);
		bottom_work_lay.setVisibility(View.GONE);
		tv_title.setText(c.getString(R.string.favorites_title));
		btn_edit.setVisibility(View.GONE);
	}

	/**
	 * Restores the non-edit layout. The bottom padding of lv_all goes back to 40 dp at the same
	 * time the play/repeat bar becomes visible again.
	 */
	private void cancleEdit() {
		bottom_lay.setVisibility(View.VISIBLE);
		bottom_work_lay.setVisibility(View.GONE);
		currentAdapter.setAllCheckBoxVisibility(View.GONE);
		currentAdapter.setAllMoveBtnVisibility(View.GONE);
		btn_edit.setBackgroundResource(R.drawable.btn_faverite_edit_true);
		btn_edit.setTag(ok);
		btn_edit.setVisibility(View.VISIBLE);
		editState = false;
		play_and_repeat_all_favor_rl.setVisibility(View.VISIBLE);
		lv_all.setPadding(0, 0, 0, Util.dipToPixel(40));
		setChickAble(editState);
	}
	
	/**
	 * Id of the exam whose panel was last opened. Row clicks compare against it, and autoPlay
	 * checks it against row 0.
	 */
	public String exam_Id;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (intent != null) {
			int is_del = intent.getIntExtra("ISDEL", -1);
			resultPotion = intent.getIntExtra("SHOW", 0);
			if (is_del == 2 || is_del == 1) {
				if (lv_curent == lv_all) {
					queryDataByNewThread(0,null);
				}
				if (lv_curent == lv_flag_all) {
					queryDataByNewThread(2, currentAdapter.getCid());
				}

			} else {
				currentAdapter.showPotion = resultPotion;
				currentAdapter.isOpen = true;
				exam_Id = tempDatas.get(resultPotion).exam.getId();
				lv_curent.setAdapter(currentAdapter);
				lv_curent.setSelection(resultPotion);
			}
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void findId() {
		btn_repeat_all_favor_iv = (ImageView)this.findViewById(R.id.btn_repeat_all_favor_iv);
		btn_play_all_favor_iv = (ImageView)this.findViewById(R.id.btn_play_all_favor_iv);
		play_and_repeat_all_favor_rl = (RelativeLayout) this.findViewById(R.id.play_and_repeat_all_favor_rl);
		// The all tab starts as the highlighted tab.
		c_tv = tv_title_one = (TextView) findViewById(R.id.favorites_catgery_tv_all);
		tv_title_two = (TextView) findViewById(R.id.favorites_catgery_tv_flag);
		va_main = (ViewAnimator) findViewById(R.id.favorites_va_main);
		va_content = (ViewAnimator) findViewById(R.id.favorites_va_content);
		lv_all = (DraggingListView) findViewById(R.id.favorites_lv_all);
		lv_flag = (DraggingListView) findViewById(R.id.favorites_lv_categry);
		lv_flag_all = (DraggingListView) findViewById(R.id.favorites_lv_categry_two);
		bottom_lay = (LinearLayout) this.findViewById(R.id.favorites_ll_bottom);
		btn_edit = (Button) this.findViewById(R.id.favorites_btn_edit);
		bottom_work_lay = (LinearLayout) this.findViewById(R.id.favorites_ll_bottom_categry);
		cb_select_all = (CheckBox) this.findViewById(R.id.favorites_cb_bottom_all);
		ll_del = (LinearLayout) this.findViewById(R.id.favorites_ll_bottom_del);
		tv_del = (TextView) this.findViewById(R.id.favorites_tv_bottom_del);
		tv_title = (TextView) this.findViewById(R.id.favorites_tv_title);
		tv_del_one = (TextView) this.findViewById(R.id.favorites_tv_bottom_del_one);
	}

	private void setOnClick() {
		btn_play_all_favor_iv.setOnClickListener(autoPlayListener);
		btn_repeat_all_favor_iv.setOnClickListener(autoPlayListener);
		tv_title_one.setOnClickListener(listener);
		tv_title_two.setOnClickListener(listener);
		btn_edit.setOnClickListener(listener);
		ll_del.setOnClickListener(listener);

		cb_select_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentAdapter.setAllCheckBoxSelected(cb_select_all.isChecked());
				if (cb_select_all.isChecked()) {
					tv_del.setText(("(" + tempDatas.size() + ")"));
					ll_del.setEnabled(true);
					ll_del.setBackgroundResource(R.drawable.btn_delete_bg);
					tv_del_one.setTextColor(Color.WHITE);
				} else {
					tv_del.setText("");
					ll_del.setEnabled(false);
					tv_del_one.setTextColor(getResources().getColor(R.color.fa_del));
					ll_del.setBackgroundResource(R.drawable.btn_delete_bg_off);
				}
			}
		});

	}

	/**
	 * Resets the old tab's text to white, tints the new one, and records it in c_tv.
	 */
	private void forward(TextView tv) {
		c_tv.setTextColor(Color.WHITE);
		tv.setTextColor(0xffcdeff6);
		c_tv = tv;

	}

	/**
	 * Clears the delete bar and select-all state, then switches lv_curent before the asynchronous
	 * load, so queryHandler attaches the new adapter to this list.
	 */
	public void forward_child(DraggingListView lv, int id, TextView tv) {
		tv_del.setText("");
		// quxiao duoxuan zhuangtai
		cb_select_all.setChecked(false);
		ll_del.setEnabled(false);
		tv_del_one.setTextColor(getResources().getColor(R.color.fa_del));
		ll_del.setBackgroundResource(R.drawable.btn_delete_bg_off);
		lv_curent = lv;

		queryDataByNewThread(id,null);
		
		forward(tv);
	}

	// 停止自动循环
	public void stopRepeatAll() {
		if (isAutoRepeatMode) {
			if(clay!=null){
				clay.stopPlay();
			}
			isAutoRepeatMode = false;
			btn_repeat_all_favor_iv.setImageResource(R.drawable.btn_repeat_all_start);
			NotificationManagerUtil.canclePlayerNotification(manager);
		}
	}
	//停止播放全部
	public void stopPlayAll() {
		if (isAutoPlayMode) {			
			if(clay!=null){
				clay.stopPlay();
			}
			isAutoPlayMode = false;
			btn_play_all_favor_iv.setImageResource(R.drawable.btn_play_all_start);
			NotificationManagerUtil.canclePlayerNotification(manager);
		}
	}
	/**
	 * Advances automatic playback to row index by clicking that row, which opens its panel; the
	 * panel's callbacks then play and call back for the next index. Past the last row, repeat mode
	 * returns to row 0 after 500 ms, while play-all stops.
	 */
	private void autoPlay(int index){
		if (currentAdapter == null || (!isAutoPlayMode && !isAutoRepeatMode)) {
			return;
		}
		if (index >= tempDatas.size()) {
			// 循环到结束时
			if (isAutoRepeatMode) {				
				lv_curent.setSelection(0);
				Message msg = autoplayHandler.obtainMessage(0, 0);
				autoplayHandler.sendMessageDelayed(msg, 500);
			} else {				
				stopPlayAll();				
			}
			return;
		}
		
		// Row position among the visible children. For example, with the first visible row at 5
		// and index 8, this is 3.
		int currentVisiblePoistion = index - lv_curent.getFirstVisiblePosition();
		// A row outside the visible range is brought to 100 dp below the top, but not while the
		// app is in the background.
		if ((currentVisiblePoistion < 0 || currentVisiblePoistion >= lv_curent.getChildCount()) && (!isBackground)) { 
			lv_curent.setSelectionFromTop(index,Util.dipToPixel(100));
		}
		if(lv_curent.getChildAt(currentVisiblePoistion)!=null) {
			LinearLayout lay = (LinearLayout) (((RelativeLayout) lv_curent.getChildAt(currentVisiblePoistion)).getChildAt(0));
			RelativeView rlv = (RelativeView) lay.getChildAt(0);
			
			// If row 0's panel is already open, clicking the row would collapse it, so its play
			// button is clicked instead.
			if (clay!=null && index == 0 &&  exam_Id.equals(tempDatas.get(0).exam.getId()) && clay.isShow) {
				Message msg = autoplayHandler.obtainMessage(1, clay.btn_play);
				autoplayHandler.sendMessageDelayed(msg, 500);
			}else{				
				rlv.performClick();
			}
		} else {
			// The row is not on screen, so a fresh row view is built from the adapter and its
			// RelativeView (child of child) is clicked.
			ViewGroup parent = ((ViewGroup)lv_curent.getAdapter().getView(index, null, null));

			RelativeView lay = null;
			if(parent!=null){
				ViewGroup child01 = (ViewGroup) (parent.getChildAt(0));
				if(child01!=null){
					ViewGroup child02 =  (ViewGroup) (child01.getChildAt(0));
					if(child02!= null && child02 instanceof RelativeView){
						lay = (RelativeView)child02;
					}
				}
				
			}
			if (lay != null) {				
				if (clay!=null && index == 0 &&  exam_Id.equals(tempDatas.get(0).exam.getId()) && clay.isShow ) {
					Message msg = autoplayHandler.obtainMessage(1, clay.btn_play);
					autoplayHandler.sendMessageDelayed(msg, 500);
				}else{
					lay.performClick();
				}
			}else{//项未实例化时先定位, 稍后重试
				// No usable view was found, so the list jumps to the row and the step is retried
				// after 500 ms.
				lv_curent.setSelection(index);
				Message msg = autoplayHandler.obtainMessage(0, index);
				autoplayHandler.sendMessageDelayed(msg, 500);
			}
		}
	}
	
	/**
	 * Affects only the category list. Edit mode clears each visible row's background; otherwise
	 * scroller_item_two is restored. Rows must be RelativeLayout > LinearLayout > RelativeView.
	 */
	private void setChickAble(boolean value) {
	  
		if (lv_curent == lv_flag) {
			for (int i = 0; i < lv_flag.getChildCount(); i++) { 
			    RelativeView lay = (RelativeView) ((LinearLayout) ((RelativeLayout) lv_curent.getChildAt(i)).getChildAt(0)).getChildAt(0);
				if (value == false) {
					lay.setBackgroundResource(R.drawable.scroller_item_two);
				} else {
					lay.setBackgroundResource(0);
				}
			}
		}

	}

	private void work_btn_edit() {
		// The tag toggles between the edit and cancel strings, and its new value decides which
		// branch below runs.
		btn_edit.setTag(btn_edit.getTag().toString().equals(ok) ? cancle : ok);
		lv_curent = lv_all;
		
	    // The edited list is chosen from the visible children: a single category, else the
	    // category list when va_content shows child 1, else all favorites.
	    if (va_main.getDisplayedChild() == FORWARD_TWO) {
			lv_curent = lv_flag_all;
		} else if (va_content.getDisplayedChild() == FORWARD_TWO) {
			lv_curent = lv_flag;
		}
		// Entering edit mode swaps the bottom bar for the delete bar, collapses the open panel,
		// shows checkboxes (move buttons only on all favorites), and starts with nothing checked.
		if (btn_edit.getTag().toString().equals(cancle)) {
			btn_edit.setBackgroundResource(R.drawable.btn_faverite_edit);
			btn_edit.setVisibility(View.GONE);
			bottom_lay.setVisibility(View.GONE);
			bottom_work_lay.setVisibility(View.VISIBLE);
			
			close();
			currentAdapter.setAllCheckBoxVisibility(View.VISIBLE);
			
			if (lv_curent == lv_all) {
				currentAdapter.setAllMoveBtnVisibility(View.VISIBLE);
			}
			tv_del.setText("");
			//quxiao duoxuan zhuangtai
			cb_select_all.setChecked(false);
			editState = true;
			ll_del.setEnabled(false);
			tv_del_one.setTextColor(getResources().getColor(R.color.fa_del));
			ll_del.setBackgroundResource(R.drawable.btn_delete_bg_off);
			play_and_repeat_all_favor_rl.setVisibility(View.GONE);
			lv_all.setPadding(0, 0, 0, Util.dipToPixel(5));

		} else {
			btn_edit.setBackgroundResource(R.drawable.btn_faverite_edit_true);
			bottom_lay.setVisibility(View.VISIBLE);
			editState = false;
			currentAdapter.setAllCheckBoxVisibility(View.GONE);
			currentAdapter.setAllMoveBtnVisibility(View.GONE);
			bottom_work_lay.setVisibility(View.GONE);
			play_and_repeat_all_favor_rl.setVisibility(View.VISIBLE);
			lv_all.setPadding(0, 0, 0, Util.dipToPixel(40));
		}
		setChickAble(editState);
	}

	/**
	 * Collapses the open panel and clears the highlight on its row's first child.
	 */
	private void close() {
		if (before_lay != null) {
			before_lay.close();
			if(before_view !=null){
				RelativeView child = (RelativeView) before_view.getChildAt(0);
				if(child != null){
					child.setBackgroundColor(Color.TRANSPARENT);
				}
				
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(before_lay != null){
				before_lay.stopPlay();
			}
			if(MediaManager.myPlayer != null){
				MediaManager.myPlayer.stop();
			}
			stopPlayAll();
			stopRepeatAll();
			if (va_main.getDisplayedChild() == FORWARD_TWO) {
				if (!currentAdapter.getCheckIndex().equals("")) {
					dialogShow(c, c.getString(R.string.favorites_bottom_forward),R.string.favorites_move,R.string.favorites_move_cancel, new OkBtnListener() {

						@Override
						public void Click() {
							tv_title.setText(c.getString(R.string.favorites_title));
							forward_child(lv_flag, 1, tv_title_two);
						}
					});

				} else {
					tv_title.setText(c.getString(R.string.favorites_title));
					forward_child(lv_flag, 1, tv_title_two);
				}
			} else if (va_main.getDisplayedChild() == FORWARD_ONE) {
				if (editState) {
					cancleEdit();
				} else {
					return super.onKeyDown(keyCode, event);
				}
			} else {
				return super.onKeyDown(keyCode, event);
			}
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}

		return false;
	}

	/**
	 * Adds the shared bottom navigation bar. Before another activity opens, all audio is stopped
	 * and a fade-out transition is set.
	 */
	private void initBottom() {
		Bottom bottom = Bottom.getInstance(this,Global.BOTTOM_FAVORITER, false);
		bottom.setOnStartChangeActivity(new OnStartChangeActivity() {

			@Override
			public void changeActivity() {
				if(before_lay != null){
					before_lay.stopPlay();
				}
				if(MediaManager.myPlayer != null){
					MediaManager.myPlayer.stop();
				}
				stopPlayAll();
				stopRepeatAll();
				overridePendingTransition(0, android.R.anim.fade_out);
			}
		});
		bottom.setFavariteClick(new Bottom.FavariteClick() {
			
			@Override
			public void onFavariteClick() {
				// Tapping favorites starts a new Favorites activity unless va_content shows the
				// category list (child 1).
				if(va_content.getDisplayedChild() != FORWARD_ONE){
					Intent intent = new Intent();
					intent.setClass(c, Favorites.class);
					c.startActivity(intent);
				}
			}
		});
		bottom_lay.addView(bottom);

	}

	public static interface OkBtnListener {
		public void Click();
	}

	/**
	 * Shows a text-only confirmation. Cancel just closes it; OK runs listener.
	 */
	public static void dialogShow(Context cont, String value, int btnOk,int btnCancel, final OkBtnListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cont);
		TextView tv = new TextView(cont);

		tv.setWidth(StringUtil.dip2px(cont, 200));
		tv.setHeight(StringUtil.dip2px(cont, 50));
		tv.setGravity(Gravity.CENTER);
		tv.setText(value);
		builder.setView(tv);
		builder.setNegativeButton(cont.getString(btnCancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.setPositiveButton(cont.getString(btnOk), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.Click();

			}
		});

		builder.show();
	}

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
	private void showToast(){
		toast = Toast.makeText(c, getResources().getString(R.string.exit_remind), Toast.LENGTH_LONG);
		if(quitState !=QUIT){
			toast.show();	
		}
				
		quitState = QUIT ;
		// After three seconds mHandler hides the toast and disarms the exit.
		mHandler.sendEmptyMessageDelayed(4, 3000);
	}
	/**
	 * Hides the toast through Toast's private mTN field by reflection; exceptions are swallowed.
	 * quitState is reset to REMIND_QUIT either way.
	 */
	private void closeToast(){
		try {
			Field field = toast.getClass().getDeclaredField("mTN");   
			field.setAccessible(true);      
			Object obj = field.get(toast);   
			Method method = obj.getClass().getDeclaredMethod("hide", (Class[])null);    
			method.invoke(obj, (Object[])null);
		} catch (Exception e) {
		}
		quitState = REMIND_QUIT ;
	}
	private ClockDisplayReceiver clockDisplay;
	private HeadsetPlugReceiver headsetPlugReceiver;
	@Override
	protected void onStop() {
		super.onStop();
		if(isAutoPlayMode || isAutoRepeatMode){
			NotificationManagerUtil.showPlayerNotification(manager, c);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		NotificationManagerUtil.canclePlayerNotification(manager);
	}
	@Override
	protected void onResume() {
		// On return from the background, the end time is followed by two Util requests, but only
		// when Util.checkNetwork is non-zero. The headset receiver is registered on every resume
		// to pair with the unregister in onPause.
		if(isBackground){
			if(Util.checkNetwork(c) != 0){
				Util.sendLcsWithDn(System.currentTimeMillis(), c);
				Util.nClickRequest(c, "androidapp.phrase", "exe.cnt");
			}
			isBackground = false;
		}
		registerHeadsetPlugReceiver();
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(clockDisplay);
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Only leaving for another package counts as background. It then records the end time that
		// the next resume reports.
		if(ActivityUtil.getTopActivityPackageName(this).compareTo(getPackageName())!=0){
			isBackground = true;
			Util.saveEndtime(System.currentTimeMillis(), c);
		}
		unregisterReceiver(headsetPlugReceiver);
	}
	private void registerHeadsetPlugReceiver() {

		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetPlugReceiver, filter);
	}
	
}
