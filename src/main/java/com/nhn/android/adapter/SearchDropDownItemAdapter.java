/*
 * Binds search-suggestion rows, each showing the foreign sentence and, for some query kinds, its
 * pinyin. Each occurrence of the accent-stripped query is coloured red. The kind of query comes
 * from DbManager.checkCN.
 */
package com.nhn.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nhn.android.db.obj.ExamSentence;
import com.nhn.android.dbManager.DbManager;
import com.nhn.android.phrasebook.R;
import com.nhn.util.NationalFlag;
import com.nhn.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchDropDownItemAdapter extends BaseAdapter{

	private Context cont;
	private List<ExamSentence> datas;
	/**
	 * Query after StringUtil.trans; its length sets how many characters each red span covers.
	 */
	private String va;
	
	public SearchDropDownItemAdapter(Context c,List<ExamSentence> es,String value) {
		cont= c;
		datas = es;
		va = StringUtil.trans(value);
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
	public View getView(int position, View view, ViewGroup parent) {
		
		if(view==null){
			view = LayoutInflater.from(cont).inflate(R.layout.search_item, null);
		
			Item item = new Item();
			item.fTv = (TextView) view.findViewById(R.id.si_fLan);
			item.pinyin = (TextView) view.findViewById(R.id.si_pinyin);
			view.setTag(item);	
		}
		Item i = (Item) view.getTag();
		
		// 폰트 설정
		i.fTv.setTypeface(NationalFlag.getFont(cont));
		i.pinyin.setTypeface(NationalFlag.getFont(cont));
		
		view.setBackgroundResource(R.drawable.scroller_item_two);
		String text = "";
		// Kinds 0 and 1 show pinyin above the sentence, with the query marked in both. Kinds 2 and
		// 3 show the sentence only. Any other value leaves the text empty.
		int temp = DbManager.checkCN(va);
		switch(temp){
			case 0:
			case 1:
				
				// 병음과 문장을 함께 표시
				String pin = datas.get(position).exam.getPinyinMan();
				SpannableStringBuilder psp = new SpannableStringBuilder(pin);
				// Positions are found in the transformed, upper-cased copy but applied to the
				// original text. They line up only while StringUtil.trans keeps the length
				// unchanged.
				ArrayList<Integer> allpinyinIndex=getAllIndexofKeyword(StringUtil.trans(pin).toUpperCase(), va.toUpperCase());
				if(allpinyinIndex.size()>0){
					Iterator<Integer> pinyinItr = allpinyinIndex.iterator();
		            while(pinyinItr.hasNext()) {
		            	int pStart = pinyinItr.next();
		            	// With EXCLUSIVE_INCLUSIVE, text inserted at a span's end extends the red
		            	// colour.
		            	psp.setSpan(new ForegroundColorSpan(Color.RED), pStart, pStart+va.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		            }
				}
				i.pinyin.setText(psp);
				i.pinyin.setVisibility(View.VISIBLE);
				text = datas.get(position).exam.getManOrg();
				
				i.fTv.setPadding(0, StringUtil.dip2px(cont, 11.33f), 0, StringUtil.dip2px(cont, 8));
				i.pinyin.setPadding(0, 0, 0, StringUtil.dip2px(cont, 11.33f));
				
				break;
			case 2:
			case 3:
				// 문장만 표시
				text = datas.get(position).exam.getManOrg();
				break;
			default:
				break;
		}
		
		text = StringUtil.JpReplace(text);
		
		SpannableStringBuilder sp = new SpannableStringBuilder(text);
		
		// 키워드 위치 모두 가져오기
		ArrayList<Integer> allIndex=getAllIndexofKeyword(StringUtil.trans(text).toUpperCase(), va.toUpperCase());
		
		if(allIndex.size()>0){
			Iterator<Integer> itr = allIndex.iterator();
            while(itr.hasNext()) {
               int index = itr.next();
               sp.setSpan(new ForegroundColorSpan(Color.RED), index, index+va.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
		}
		i.fTv.setText(sp);
		i.fTv.setVisibility(View.VISIBLE);
		// Keeps the unformatted sentence on the holder, separate from the displayed text, which
		// was altered by JpReplace.
		i.value = datas.get(position).exam.getManOrg();
		return view;
	}
	
	public class Item{
		public String value;
		TextView fTv,pinyin;
	}
	 /**
	  * Returns the start indexes of non-overlapping matches, scanning left to right. "ABAB" with
	  * "AB" gives [0,2]; "AAA" with "AA" gives only [0], because the search resumes after each
	  * match.
	  */
	 private ArrayList<Integer> getAllIndexofKeyword(String str, String keyword) { 
         int from = 0; 
         int index; 
         ArrayList<Integer> allIndex = new ArrayList<Integer>(); 
         // An empty keyword returns no matches; otherwise indexOf would keep matching at the same
         // index and the loop would never advance.
         if(keyword.length() == 0) {
                 return allIndex;
         }
         while(from < str.length()) { 
                 index = str.indexOf(keyword, from);
                 if(index > -1) { 
                         from = index + keyword.length();
                         allIndex.add(index);
                 } else { 
                         break;
                 } 
         } 
         return allIndex; 
	 }
}
