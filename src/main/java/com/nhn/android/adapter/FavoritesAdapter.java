/*
 * Binds favorite entries to rows of the Favorites screen, either as categories with a count or as
 * single sentences, chosen by the constructor type (0 means sentences). Row clicks go to a
 * FavoritesAdapterItemClickListener whose result sets isOpen, and together with showPotion this
 * decides which row the next getView expands with a DetailLinearLayout panel. Checkbox selection
 * is kept as two delimited strings of ids and positions. The context must be the Favorites
 * activity, whose before_lay, before_view, isScroll and editState fields the adapter reads and
 * writes.
 */
package com.nhn.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.Global;
import com.nhn.android.db.obj.Exam;
import com.nhn.android.db.obj.ExamSentence;
import com.nhn.android.phrasebook.R;
import com.nhn.android.phrasebookplus.DetailShow;
import com.nhn.android.phrasebookplus.Favorites;
import com.nhn.android.view.DetailLinearLayout;
import com.nhn.android.view.OnDeleteFavorite;
import com.nhn.android.view.RelativeView;
import com.nhn.util.MediaManager;
import com.nhn.util.NationalFlag;
import com.nhn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FavoritesAdapter extends BaseAdapter{

	private Context c;
	private ArrayList<ExamSentence> mDatas;
	private boolean isAllChecked = false;
	private int isVisibility =  View.GONE;
	private int isMoveBtnVisible =  View.GONE;
	private ForwardListener forwardListener;
	// Checked ids as "'id'," entries and checked positions as "(pos)," entries
	private String checkedIds = "";
	private String checkedPotions = "";
	private CheckBoxCheckChanageListener cbccListener;
	private FavoritesAdapterItemClickListener faicListener;
	/**
	 * getView appends every checkbox and drag handle it binds, recycled ones included, so the same
	 * view can be listed more than once; the bulk setters below walk these lists.
	 */
	private List<CheckBox> mCbs;
	private List<ImageView> mMoveBtns;
	private View before_view;
	public int showPotion;
	public boolean isOpen = false;
	public boolean isShow = true;
	private boolean isCategry;
	
	public FavoritesAdapter(Context c, ArrayList<ExamSentence> datas, int type){
		this.c = c;
		this.mDatas = datas;
		mCbs = new ArrayList<CheckBox>();
		mMoveBtns = new ArrayList<ImageView>();
		if( type == 0 ){
			isCategry = false;
		}else{
			isCategry = true;
		}
	}
	
	public void deleteItemAtPostion(int position){
		mDatas.remove(position);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public static interface ForwardListener{
		void onForward(int position);
	}
	
	public void setForwardListener( ForwardListener listener){
		this.forwardListener = listener;
	}
	
	/**
	 * Only swaps the list reference; the caller has to call notifyDataSetChanged.
	 */
	public void setItemList(ArrayList<ExamSentence> mDatas){
		this.mDatas = mDatas;
	}

	public class Item{
		public LinearLayout lay;
		public TextView tv_mLan;
		public TextView tv_categry;
		public CheckBox cb;
		public TextView tv_count;
		public ImageView drag_list_item_image;
	}
	
	@Override
	public View getView(final int position,View v, ViewGroup parent) {
		final Exam exam = mDatas.get(position).exam;
		if ( v == null ){
			v = LayoutInflater.from(c).inflate(R.layout.favorites_item,null);
			final Item i = new Item();
			i.tv_mLan = (TextView) v.findViewById(R.id.fi_tv_mLan);
			i.tv_categry = (TextView) v.findViewById(R.id.fi_tv_categry);
			i.lay = (LinearLayout) v.findViewById(R.id.fi_ll_main);
			i.cb = (CheckBox) v.findViewById(R.id.fi_cb_del);
			i.tv_count = (TextView) v.findViewById(R.id.fi_tv_right);
			i.drag_list_item_image = (ImageView) v.findViewById(R.id.drag_list_item_image);
			v.setTag(i);
		}
		// Runs for fresh and recycled rows alike; the code below resets the per-row state, since a
		// recycled view still carries the last row's checkbox, colors and panel.
		final Item item = (Item) v.getTag();
		this.mCbs.add(item.cb);
		mMoveBtns.add(item.drag_list_item_image);
		final Favorites favorites = (Favorites)c;
		// Remove a detail panel left over from a recycled row
		DetailLinearLayout temp = (DetailLinearLayout)item.lay.getChildAt(1);
		// Child 1 of lay exists only when an earlier bind appended a detail panel. If that panel
		// was the activity's open one, the record is cleared and scrolling is turned back on.
		if( temp != null ){
			item.lay.removeView(temp);
			if( temp.equals(favorites.before_lay) ){
				favorites.isScroll = true;
				favorites.before_lay = null;
			}
		}
		
		item.lay.getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
		// Visibility comes from the adapter-wide values set by setAllCheckBoxVisibility and
		// setAllMoveBtnVisibility, so rows bound later match the rows already on screen.
		item.cb.setVisibility(this.isVisibility);
		item.drag_list_item_image.setVisibility(this.isMoveBtnVisible);
		item.cb.setChecked(false);
		// Re-expands the row that the last click recorded as open, unless the activity is in edit
		// mode. The panel is added without animation, and the activity's scrolling stays off while
		// it is shown.
		if( isOpen && position == showPotion && !favorites.editState ){
			// Assumes the row root is a RelativeLayout whose first child is a LinearLayout holding
			// the RelativeView; the click target below uses the same path.
			before_view = (RelativeView) ((LinearLayout)((RelativeLayout)v).getChildAt(0)).getChildAt(0);
			item.lay.getChildAt(0).setBackgroundColor(0xffe4e9ea);
			final DetailLinearLayout detail = new DetailLinearLayout(c,exam);
			detail.setMediaStop(true);
			favorites.isScroll = false;
			detail.showNoAnim();
			item.lay.addView(detail);
			favorites.before_lay = detail;
			favorites.before_view = item.lay;
			detail.setOnDeleteFavorite(new OnDeleteFavorite() {
				@Override
				public void deleteFavorite() {
					// forwardListener must be set before a panel is shown, or this call throws a
					// NullPointerException.
					forwardListener.onForward(position);
				}
			});
			// If audio is already playing, the panel's loop button is shown pressed and isLoop is
			// set to match.
			if( MediaManager.myPlayer.isPlaying() ){
				ImageView loop = (ImageView)detail.findViewById(R.id.loop);
				loop.setImageResource(R.drawable.btn_loop_pre_x);
				detail.isLoop = true;
			}
			
			Button btn_show = (Button)detail.findViewById(R.id.btn_show_detail);
			btn_show.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					detail.stopPlay();
					Intent intent = new Intent(c,DetailShow.class);
					// The whole list goes over through Global.mDatas along with the row index;
					// SHOW_WOMEN is true only for type "sb".
					Global.mDatas = mDatas;
					intent.putExtra("SHOW_INDEX", position);
					if( exam.getType().equals("sb")){
						intent.putExtra("SHOW_WOMEN", true);
					}else{
						intent.putExtra("SHOW_WOMEN", false);
					}
					favorites.startActivityForResult(intent, 1);
				}
			});
		}
		
		// The parentheses keep the substring test exact: "(1)," is not found inside "(11),"; the
		// quotes around ids do the same for removal.
		if( this.checkedPotions.contains("("+position+"),")){
			item.cb.setChecked(true);
		}
		
		item.cb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// By the time of the click the box has already toggled, so isChecked gives the new
				// state. Category mode records the in-category id and sentence mode the favorite
				// id; the listener gets the full id string after each change.
				if( item.cb.isChecked()){
					if( isCategry ){
						checkedIds += "'"+exam.getInCatoryId()+"',";
					}else{
						checkedIds += "'"+exam.getFavoriteId()+"',";
					}
					checkedPotions += "("+position+"),";
				}else{
					if( isCategry ){
						checkedIds = checkedIds.replace("'"+exam.getInCatoryId()+"',", "");
					}else{
						checkedIds = checkedIds.replace("'"+exam.getFavoriteId()+"',", "");
					}
					checkedPotions = checkedPotions.replace("("+position+"),", "");
				}
				if( cbccListener != null ) cbccListener.onChange(checkedIds.toString());
			}
		});
		
		if( isCategry ){
			item.tv_categry.setVisibility(View.VISIBLE);
			item.tv_count.setVisibility(View.VISIBLE);
			item.tv_count.setText(exam.getSize()+"");
			item.tv_mLan.setText(exam.getInCatory());
			item.tv_mLan.setTypeface(NationalFlag.getFontBold(c));
			item.tv_categry.setText(exam.getLargeCatory());
		}else{
			item.tv_mLan.setPadding(0, StringUtil.dip2px(c, 14.0F), 0, StringUtil.dip2px(c, 14.0F));
			item.tv_mLan.setTypeface(NationalFlag.getFont(c));
			String value = exam.getMotherManOrg();
			// The man text is the default; for type "sb", or when that text is null or empty, the
			// women text is used unless it is null.
			if( exam.getType().equals("sb") || (value==null || "".equals(value)) ){
				if( exam.getMotherWomenOrg() == null ){
					value = exam.getMotherManOrg();
				}else{
					value = exam.getMotherWomenOrg();
				}
			}
			item.tv_mLan.setText(NationalFlag.replace(value));
		}

		RelativeView lay = (RelativeView)((LinearLayout)((RelativeLayout)v).getChildAt(0)).getChildAt(0);
		lay.setPreDrawable(new RelativeView.RelativeViewListener() {
			
			@Override
			public void prepare(RelativeView view) {
				// Child 3 of the row, then its child 2, is the count badge; pressed rows show
				// white text on m_count_on, others red on m_count_off.
				final TextView childView = (TextView)((RelativeLayout)view.getChildAt(3)).getChildAt(2);
        		if( view.isPressed() ){
        			childView.setTextColor(Color.WHITE);
        			childView.setBackgroundResource(R.drawable.m_count_on);
        		}else{
        			childView.setTextColor(Color.RED);
        			childView.setBackgroundResource(R.drawable.m_count_off);
        		}
			}
		});
		
		lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks do nothing until an item click listener is set. In sentence mode outside
				// edit mode, the row is highlighted and playback stopped before the listener runs.
				if( faicListener != null ){
					showPotion = position;
					if( !isCategry && !favorites.editState ) {
						v.setBackgroundColor(0xffe4e9ea);
						if( MediaManager.myPlayer != null ) MediaManager.myPlayer.stop();
					}
					// The listener's result decides whether showPotion is expanded on the next
					// bind; the previous row loses its highlight, and this row is re-highlighted
					// only when open.
					isOpen = faicListener.onClick(item.lay, exam.getInCatoryId(),exam,isCategry,position,item);
					if( before_view != null ){
						before_view.setBackgroundColor(0);
						if( isOpen ) {
							v.setBackgroundColor(0xffe4e9ea);
						}
					}
					before_view = v;
				}
			}
		});
		
		return v;
	}
	
	/**
	 * Reads the first item, so an empty list throws IndexOutOfBoundsException.
	 */
	public String getCid(){ return mDatas.get(0).exam.getInCatoryId();}
	
	/**
	 * Sets every collected checkbox and rebuilds both strings from the whole list; for example,
	 * three items give positions "(0),(1),(2),".
	 */
	public void setAllCheckBoxSelected(boolean value){
		for( CheckBox cb : mCbs ){
			cb.setChecked(value);
		}
		this.checkedIds = "";
		this.checkedPotions = "";
		if( value) {
			for( int i=0; i<mDatas.size(); i++ ){
				this.checkedPotions += "("+i+"),";
				if( isCategry ){
					this.checkedIds += "'"+mDatas.get(i).exam.getInCatoryId()+"',";
				}else{
					this.checkedIds += "'"+mDatas.get(i).exam.getFavoriteId()+"',";	
				}
			}
		}
		this.isAllChecked = value;
	}
	
	/**
	 * Counts entries by splitting on commas; split drops the trailing empty piece, so "'5','9',"
	 * gives 2.
	 */
	public int getCheckBoxCheckedCount(){
		return !"".equals(this.checkedIds) ? this.checkedIds.split(",").length : 0;
	}
	
	/**
	 * Showing or hiding the boxes always clears the selection.
	 */
	public void setAllCheckBoxVisibility(int value){
		this.checkedIds = "";
		this.checkedPotions = "";
		for( CheckBox cb : mCbs ){
			cb.setChecked(false);
			cb.setVisibility(value);
		}
		this.isAllChecked = false;
		this.isVisibility = value;
	}
	
	public void setAllMoveBtnVisibility(int value){
		for( ImageView moveBtn : this.mMoveBtns ){
			moveBtn.setVisibility(value);
		}
		this.isMoveBtnVisible = value;
	}
	
	/**
	 * Drops the trailing comma: "'5','9'," becomes "'5','9'".
	 */
	public String getCheckIndex(){
		return this.checkedIds.contains(",") ? this.checkedIds.substring(0, this.checkedIds.lastIndexOf(",")) : this.checkedIds;
	}
	
	public interface CheckBoxCheckChanageListener {
		void onChange( String ids );
	}

	public void setCheckBoxCheckChanageListener( CheckBoxCheckChanageListener listener ){
		this.cbccListener = listener;
	}
	
	public interface FavoritesAdapterItemClickListener {
		boolean onClick(LinearLayout lay, String kind, Exam exam, boolean isCategory, int position, Item item);
	}
	
	public void setFavoritesAdapterItemClickListener(FavoritesAdapterItemClickListener listener){
		this.faicListener = listener;
	}

}
