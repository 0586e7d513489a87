/*
 * Binds search results to list rows for the Search activity. A sentence row shows native text,
 * foreign text and pinyin; a folder row shows a category label and its parent path. Tapping a
 * folder row passes its Exam to the folder listener. Tapping a sentence row stores its position in
 * potion, and the item listener's answer goes into isOpen; when that position is bound again with
 * isOpen set, a DetailLinearLayout is attached under the row. That panel and its holder are also
 * kept in Search.dll_before and Search.sItem_before, and are cleared there when a recycled row
 * drops them.
 */
package com.nhn.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.Global;
import com.nhn.android.anim.AnimManager;
import com.nhn.android.db.obj.Exam;
import com.nhn.android.db.obj.ExamSentence;
import com.nhn.android.phrasebook.R;
import com.nhn.android.phrasebookplus.DetailShow;
import com.nhn.android.phrasebookplus.Dialogue;
import com.nhn.android.phrasebookplus.FrmMain;
import com.nhn.android.phrasebookplus.Search;
import com.nhn.android.view.DetailLinearLayout;
import com.nhn.util.MediaManager;
import com.nhn.util.NationalFlag;
import com.nhn.util.StringUtil;
import com.nhn.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 *	검색 adapter
 */
public class SearchContentAdapter extends BaseAdapter {
	private Context c;
	/**
	 * Backing list read on every bind and click; row clicks look entries up by the position
	 * captured when the row was bound.
	 */
	private List<ExamSentence> datas;
	/**
	 * Search words, each passed separately to StringUtil.repleaAll for every text shown.
	 */
	private String[] input_value; 
	/**
	 * Position of the last clicked sentence row, -1 until a click; together with isOpen it picks
	 * the row that gets the detail panel.
	 */
	public int potion = -1;
	/**
	 * Size of the list at construction; rows at or past this index are shown blank and cannot be
	 * clicked, even if the list grows later.
	 */
	private int count = 0;
	/**
	 * Reused one-element list handed to DetailShow through Global.mDatas.
	 */
	private ArrayList<ExamSentence> ds;
	private OnSChickListener mListener;
	private OnSFChickListener mSListener;		// 폴더형 일때..
	/**
	 * Return value of the item listener for the last sentence click; only read for the row at
	 * potion.
	 */
	public boolean isOpen;
	
	// 선택 표시된 이전 뷰
	private View before_view;
	
	/**
	 * The list and query must be non-null: the size and split are read here.
	 */
	public SearchContentAdapter(Context cont , List<ExamSentence> es ,String value) {
		c = cont;
		datas = es;
		count = es.size();
		
		// Splits on runs of whitespace, so "a  b" gives ["a","b"]; leading whitespace leaves an
		// empty first word, as " a" gives ["","a"].
		input_value = value.split("\\s+");
		
		ds = new ArrayList<ExamSentence>();
	}
	
	public interface OnSChickListener{
		// 리스트 항목 클릭했을때
		public boolean onClick(View view,Exam ex,SItem sitem,boolean type,int pos);
	}
	
	public interface OnSFChickListener{
		// 폴더 클릭했을 때
		public void onClick(Exam ex);
	}
	
	/**
	 * A null listener is ignored, so a set listener can't be cleared; both listeners are called
	 * without a null check and must be set before rows are clicked.
	 */
	public void setOnClickListener(OnSChickListener listener){
		if(listener!=null){
			mListener=listener;
		}
	}
	
	public void setOnSFChickListener(OnSFChickListener listener){
		if(listener!=null){
			mSListener=listener;
		}
	}
	
	@Override
	public int getCount() {
		
		return datas.size();
	}
	
	@Override
	public Object getItem(int position) {
		
		return datas.get(position);
	}
	@Override
	public long getItemId(int position) {
	
		return position;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		if(view==null){
			// The holder is built only for a new row; recycled rows reuse the SItem stored in the
			// tag.
			view = LayoutInflater.from(c).inflate(R.layout.search_content_item_two, null);
			
			SItem item = new SItem();
			item.mTv  = (TextView) view.findViewById(R.id.sci_tv_mLan);
			item.fTv  = (TextView) view.findViewById(R.id.sci_tv_fLan);
			item.pinyin = (TextView) view.findViewById(R.id.sci_tv_pinYin);
			item.iv = (ImageView) view.findViewById(R.id.sci_img_right);
			item.lay = (LinearLayout) view.findViewById(R.id.sci_lay_visibility);
			view.setTag(item);
		}
		final LinearLayout clay = (LinearLayout) view;
		// Child 1 of a recycled row is a detail panel attached for an earlier position; it is
		// removed before rebinding, and the shared static references are cleared if they pointed
		// at it.
		if(clay.getChildCount() > 1){
			if(Search.dll_before != null && clay.getChildAt(1).equals(Search.dll_before) ){
				Search.dll_before = null;
				Search.sItem_before = null;
			}
			clay.removeViewAt(1);
		}
		final SItem it = (SItem) view.getTag();
		final Search search = (Search) c;
		
		// 상단과 하단 체크.
		if(position == 0){
			// The flags are only set here, never reset, so they record that the first or last row
			// was bound at least once.
			search.isTop = true;
		}
		if(position == getCount()-1){
			search.isLast = true;
		}
		
		// 이전 뷰와 현재뷰가 다를 경우..
		// 즉 clay.getChildAt(1)과 같은 경우에만 동작하도록 한다.
		if(clay.getChildAt(1) != null && position != potion){
			if(Search.dll_before != null && clay.getChildAt(1).equals(Search.dll_before)){
				Search.dll_before = null;
				Search.sItem_before = null;
			}
			clay.removeViewAt(1);
			
		}
		
		it.pinyin.setText("");
		it.lay.setVisibility(View.VISIBLE);
		// Each bind restarts the fade animation on the content area; the open-row branch below
		// replaces it with a hide animation.
		it.lay.startAnimation(AnimManager.getInstance().alaphe_show_zero(c));
		if(position > count-1){
			it.fTv.setText("");
			it.mTv.setText("");
			it.pinyin.setText("");
			it.iv.setVisibility(View.GONE);
			view.setOnClickListener(null);
		}else{
			it.mTv.setTypeface(NationalFlag.getFont(c));
			String mLan = datas.get(position).exam.getMotherManOrg();
			String fLan = datas.get(position).exam.getManOrg();
			String pinyin = datas.get(position).exam.getPinyinMan();
			
			// 여자일 경우..
			if(datas.get(position).exam.isSex().equals("f")){
				mLan = datas.get(position).exam.getMotherWomenOrg();
				fLan = datas.get(position).exam.getWomenOrg();
				pinyin = datas.get(position).exam.getPinyinWomen();
			} 
			
			int fType = FrmMain.setFLanguage.getInt("FLanguage", -1);
			
			// 지정된 언어는 굵은 폰트로...나머지는 가짜 굵게...
			if(fType == 1 || fType == 11 || fType == 9 || fType == 7 || fType ==6 || fType ==5 || fType ==4){
				it.fTv.setTypeface(NationalFlag.getFontBold(c));
			} else{
				TextPaint tp = it.fTv.getPaint();
				tp.setFakeBoldText(true);
			}
			
			if(datas.get(position).exam.isFolder()){
				it.mTv.setBackgroundColor(Color.TRANSPARENT);
				view.setBackgroundResource(R.drawable.scroller_item_two);
				
				String type = datas.get(position).exam.getType();
				// Folder labels depend on depth. Type "3", for example, shows the small category
				// with pinyin "large>in" as the breadcrumb. Type "1" shows the large category with
				// no breadcrumb; any other type keeps the sentence text.
				if(type.equals("2")){				// 중분류-=
					mLan = datas.get(position).exam.getInCatory();
					pinyin = datas.get(position).exam.getLargeCatory();
				}else if(type.equals("3")){			// 소
					mLan = datas.get(position).exam.getSmallCatory();
					pinyin = datas.get(position).exam.getLargeCatory()+">"+datas.get(position).exam.getInCatory();
				}else if(type.equals("1")){			// 대
					mLan = datas.get(position).exam.getLargeCatory();
					pinyin = "";
				}
				
				it.fTv.setVisibility(View.GONE);
				it.mTv.setTypeface(NationalFlag.getFontBold(c));
				it.pinyin.setVisibility(View.VISIBLE);
				it.iv.setVisibility(View.VISIBLE);
			}else{
				it.mTv.setBackgroundColor(0xfffafafa);
				it.iv.setVisibility(View.GONE);
				it.fTv.setVisibility(View.VISIBLE);
				// For sentences, pinyin is shown only when showNationalFlag() is 3 and
				// getPingYinOff() is true; otherwise the foreign text gets a top padding of 4dp
				// instead.
				if(NationalFlag.showNationalFlag() == 3 && NationalFlag.getPingYinOff()){
					it.pinyin.setVisibility(View.VISIBLE);
				} else {
					it.pinyin.setVisibility(View.GONE);
					it.fTv.setPadding(0, StringUtil.dip2px(c, 4), 0, it.mTv.getPaddingTop());
				}
			}
			
			// 상세 레이아웃 오픈..
			if(isOpen && potion == position){
				// 선택된 뷰 배경 표시
				before_view = it.mTv;
				before_view.setBackgroundColor(0xffe4e9ea);
				
				// 상세 레이아웃 붙이기
				it.lay.setVisibility(View.GONE);
				it.lay.startAnimation(AnimManager.getInstance().alaphe_show_none_zero(c));
				final DetailLinearLayout dLay = new DetailLinearLayout(c,datas.get(position).exam,true);
				Search.dll_before = dLay;
				Search.sItem_before = it;
				dLay.setOpen(isOpen);
				clay.addView(dLay);
				dLay.showNoAnim();
				// If playback is already running when the panel is rebuilt, the loop button is
				// shown as active so it matches the player.
				if(MediaManager.myPlayer.isPlaying()){
					ImageView loop = (ImageView) dLay.findViewById(R.id.loop);
					loop.setImageResource(R.drawable.btn_loop_pre_x);
					dLay.isLoop = true;
				}
				// Gives the panel the height last recorded by Search.
				dLay.setiShowChangeHeight(search.lastHeight);		// 높이값 set...
				dLay.setOnCloseNearToEnd(new DetailLinearLayout.OnCloseNearToEnd() {
					
					@Override
					public void OnNearToEnd() {
						// When the panel nears the end of closing, the bottom padding goes back to
						// 0 and the content area fades back in.
						it.mTv.setPadding(it.mTv.getPaddingLeft(), it.mTv.getPaddingTop(),0, 0);
						it.lay.setVisibility(View.VISIBLE);
						it.lay.startAnimation(AnimManager.getInstance().alaphe_show(c));
					}
				});
				
				it.mTv.setPadding(it.mTv.getPaddingLeft(), it.mTv.getPaddingTop(),0, it.mTv.getPaddingTop());
				
				// 회화 클릭했을때....
				dLay.setDialogShowListener(new DetailLinearLayout.DialogShowListener() {
					
					@Override
					public void onClick(String cid, String eid) {
						Intent dialogIntent = new Intent(c,Dialogue.class);
						dialogIntent.putExtra("SHOW_CID", cid);
						dialogIntent.putExtra("EXAM_ID", eid);
						// The row position is saved on Search before starting the dialogue screen,
						// with request code 1.
						search.lastPotions = potion;
						search.startActivityForResult(dialogIntent,1);
					}
				});
				// 상세 보기 버튼
				Button btn_show = (Button) dLay.findViewById(R.id.btn_show_detail);
				btn_show.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The shared list is emptied first, so DetailShow gets only this entry, at
						// index 0.
						ds.clear();
						ds.add(datas.get(position));
						if(dLay != null){
							dLay.stopPlay();
						}
						Intent intent = new Intent(c, DetailShow.class);
						Global.mDatas = ds;
						
						// 상세페이지를 인텐트로 넘길때.. 여부 확인해넘겨준다.
						if("m".equals(datas.get(position).exam.isSex())){
							intent.putExtra("SHOW_WOMEN", false);
						} else{
							intent.putExtra("SHOW_WOMEN", true);
						}
						intent.putExtra("SEARCH_PAGE", true);
						intent.putExtra("SHOW_INDEX", 0);
						search.lastPotions = position;
						search.startActivityForResult(intent,1);
					}
				});
			} else{
				// 다시 원래대로.. 복구
				it.mTv.setPadding(it.mTv.getPaddingLeft(), it.mTv.getPaddingTop(),0, 0);
			}
			
			// 병음 처리
			span(it.pinyin, pinyin, datas.get(position).exam.isFolder());
			
			// 모국어
			span(it.mTv, mLan, datas.get(position).exam.isFolder());
			
			// 외국어
			if(NationalFlag.showNationalFlag() == 2){
				// every input word is marked on the same text, as getJp marks one
				SpannableStringBuilder fsp = StringUtil.getJpWord(c, fLan != null ? NationalFlag.replace(fLan):"");
				for(int i=0; i< input_value.length; i++){
					StringUtil.repleaAll(fsp, trans(fsp.toString()).toUpperCase(), trans(StringUtil.getJpWord(c, input_value[i]).toString()).toUpperCase());
				}
				it.fTv.setText(fsp);
			}else
				span(it.fTv,fLan,datas.get(position).exam.isFolder());
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TextView tv = (TextView) v.findViewById(R.id.sci_tv_mLan);
					if(datas.get(position).exam.isFolder()){					// 폴더
						// Folder rows skip the selection logic and don't change potion or isOpen.
						mSListener.onClick(datas.get(position).exam);
						
					}else{														// 리스트...
						
						potion = position;
						if(MediaManager.myPlayer!=null)
							MediaManager.myPlayer.stop();
						// The listener decides whether the row is now open; its answer drives the
						// highlight below and the next getView of this position.
						isOpen = mListener.onClick(v,datas.get(position).exam,it,datas.get(position).exam.isFolder(),potion);
						// The old highlighted view is reset to the plain colour. The clicked text
						// is highlighted only if no view was highlighted yet or the listener
						// reported the row open.
						if(before_view != null){
							before_view.setBackgroundColor(0xfffafafa);
							if(!isOpen){
								before_view.setBackgroundColor(0xfffafafa);
							}else
								tv.setBackgroundColor(0xffe4e9ea);
						} else
							tv.setBackgroundColor(0xffe4e9ea);
						before_view = tv;
					}
				}
			});
			// 언어 타입 13일 때 여백과 줄바꿈 추가
			if(fType == 13){
				// Type 13 gets a negative bottom padding and a trailing newline, added after the
				// foreign text is set.
				it.fTv.setPadding(0, StringUtil.dip2px(c, 4), 0, -Util.dipToPixel(8));
				it.fTv.append("\n");
			}
		}
		return view;
	}
	
	/**
	 * View holder stored in each row's tag, so it is looked up once per inflated row.
	 */
	public class SItem{
		public LinearLayout lay;
		public TextView mTv;
		public TextView fTv;
		public TextView pinyin;
		public ImageView iv;
	}
	
	/**
	 * Null or empty text leaves the TextView unchanged. For folder entries (type true),
	 * NationalFlag.replace is skipped. The whole text and each search word are accent-stripped and
	 * upper-cased before each repleaAll call.
	 */
	private void span(TextView tv,String value,boolean type){
		
		if(value != null && !"".equals(value)){
			// 폴더가 아닐때만 NationalFlag.replace 적용
			if(!type)
				value = NationalFlag.replace(value);
			
			SpannableStringBuilder fsp = new SpannableStringBuilder(value);
			for(int i = 0; i < input_value.length; i++){
				StringUtil.repleaAll(fsp, trans(value).toUpperCase(), trans(input_value[i]).toUpperCase());
			}
			
			tv.setText(fsp);	
		}
	}
	/**
	 * Replaces accented pinyin vowels one character for one, so "nǐ hǎo" becomes "ni hao" and
	 * string lengths stay the same.
	 */
	private String trans(String str){
		return str.replaceAll("[ā|á|ǎ|à]", "a").replaceAll("[ē||é||ě||è]", "e").
				replaceAll("[ī||í||ǐ||ì]", "i").replaceAll("[ō||ó||ǒ||ò]", "o").
				replaceAll("[ū||ú||ǔ||ù||ü||ǖ||ǘ||ǚ||ǜ]", "u");
	}
}
