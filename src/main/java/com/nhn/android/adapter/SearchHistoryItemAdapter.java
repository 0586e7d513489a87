/*
 * Shows search-history strings as list rows. One fixed HTML entry is shown centred and bold as a
 * red-worded command; other entries are shown as plain text after StringUtil.JpReplace.
 */
package com.nhn.android.adapter;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nhn.android.phrasebook.R;
import com.nhn.util.NationalFlag;
import com.nhn.util.StringUtil;

public class SearchHistoryItemAdapter extends BaseAdapter{
	private Context cont;
	private String[] dates;
	private boolean isB;
	
	public SearchHistoryItemAdapter(Context context,String[] date,boolean isBackGround) {
		cont = context;
		dates =date;
		isB=isBackGround;
	}
		

	@Override
	public int getCount() {
		
		return dates.length;
	}
	
	@Override
	public Object getItem(int position) {
		
		return dates[position];
	}
	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		if(view==null){
			view = LayoutInflater.from(cont).inflate(R.layout.search_history_item, null);
			
			TextView tv = (TextView) view.findViewById(R.id.sh_tv_history);
			// The row's tag holds its TextView, so recycled rows skip findViewById.
			view.setTag(tv);
		}
		
		// 검색기록 폰트에 따라 변경
		TextView t = (TextView) view.getTag();
		t.setTypeface(NationalFlag.getFont(cont));
		// Gravity and typeface are set again on every bind, since a recycled row may have been the
		// centred bold entry.
		t.setGravity(Gravity.LEFT);
		
		String da = StringUtil.JpReplace(dates[position]);
		
		if(isB)
			t.setBackgroundResource(R.drawable.scroller_item_two);
		
		// 붉은글자..
		String temp = "검색 기록 <font color=\"red\">전체 삭제</font>";
		// Only an exact match of this markup is treated as the command row. Its text is parsed
		// from the array's last entry with Html.fromHtml, so the font tag becomes red text.
		if (temp.equals(dates[position])){
			
			t.setGravity(Gravity.CENTER);
			
			t.setTypeface(NationalFlag.getFontBold(cont));
			t.setText(Html.fromHtml(dates[dates.length-1]));
		}
		else{
			t.setText(da);
			// Stores the raw entry on the TextView's own tag; the row's tag still holds the
			// TextView.
			t.setTag(dates[position]);
		}
			
		return view;
	}

}
