/*
 * Feeds author-credit strings into a list view, one row per string, and reuses inflated rows
 * through a ViewHolder kept in the view tag. Each row shows the string after StringUtil.JpReplace,
 * with the text after the first "-" drawn in a bold font and a hint color; the icon is hidden for
 * exactly one entry string.
 */
package com.nhn.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.phrasebook.R;
import com.nhn.util.NationalFlag;
import com.nhn.util.StringUtil;

public class AuthorsAdapter extends BaseAdapter{
	
	private Context cont;
	private String[] dates;
	private Typeface naumfont;
	private int nameColor;
	
	public AuthorsAdapter(Context context, String[] date){
		this.cont = context;
		this.dates = date;
		// The color and bold font are looked up once here, so getView does not reload them for
		// each row.
		this.nameColor = context.getResources().getColor(R.color.web_dic_hint);
		this.naumfont = NationalFlag.getFontBold(cont);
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
		ViewHolder holder;
		if( view == null ){
			view = LayoutInflater.from(cont).inflate(R.layout.setting_author_item, null);
			holder = new ViewHolder();
			holder.text = (TextView) view.findViewById(R.id.setting_ah_tv);
			holder.icon = (ImageView) view.findViewById(R.id.setting_ah_iv);
			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();
		}
		holder.text.setTypeface(NationalFlag.getFont(cont));
		holder.text.setGravity(Gravity.LEFT);
		
		String da = StringUtil.JpReplace(dates[position]);
		
		// The match uses the raw string, not the replaced text, and must be exact.
		if( dates[position].equals("포르투갈어 - 채한울 교수") ){
			holder.icon.setVisibility(View.GONE);
		}else{
			holder.icon.setVisibility(View.VISIBLE);
		}
		
		// Styles the author name that follows the "- " separator
		BackgroundColorSpan bcs = new BackgroundColorSpan(0x000000){
			
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setTypeface(naumfont);
				ds.setColor(nameColor);
			}
		};
		
		SpannableStringBuilder sp = new SpannableStringBuilder(da);
		
		// The span starts two chars past the first '-' to skip "- ": for "A - B" the '-' is at 2,
		// so the span covers index 4 to the end.
		sp.setSpan(bcs, da.indexOf("-")+2, da.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		holder.text.setText(sp);
		
		return view;
	}

	static class ViewHolder{
		TextView text;
		ImageView icon;
	}
}
