/*
 * Shows category rows with a name and an entry count from a list of ExamSentence items, reusing
 * inflated rows through an Item tag. The inflated root must be a RelativeView, whose prepare
 * callback restyles the count badge by press state.
 */
package com.nhn.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nhn.android.db.obj.ExamSentence;
import com.nhn.android.phrasebook.R;
import com.nhn.android.view.RelativeView;
import com.nhn.util.NationalFlag;

import java.util.ArrayList;

public class FrmInAdapter extends BaseAdapter {

	private Context c;
	private ArrayList<ExamSentence> ds;

	public FrmInAdapter( Context c, ArrayList<ExamSentence> datas ){
		this.c = c;
		ds = datas;
	}
	
	@Override
	public int getCount() {
		return ds.size();
	}

	@Override
	public Object getItem(int position) {
		return ds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Item {
		TextView tv_title;
		TextView tv_count;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			// Only a fresh inflation creates an Item; recycled views keep the one in their tag.
			final Item item = new Item();
			view = LayoutInflater.from(c).inflate(R.layout.search_frmin_item, null);
			item.tv_title = (TextView) view.findViewById(R.id.sfi_tv_content);
			item.tv_count = (TextView)view.findViewById(R.id.sfi_tv_count);
			view.setTag(item);
		}
        // Background and text are set on every bind so that recycled rows show the current item.
        view.setBackgroundResource(R.drawable.scroller_item_two);
		final Item it = (Item)view.getTag();
		it.tv_title.setTypeface(NationalFlag.getFont(c));
		it.tv_title.setText(ds.get(position).exam.getInCatory());
		it.tv_count.setText((ds.get(position).exam.getSize()+""));
		
		RelativeView rv = (RelativeView)view;
		// Each bind replaces the callback, which captures this row's Item; pressed rows get white
		// text on m_count_on, others red on m_count_off.
		rv.setPreDrawable(new RelativeView.RelativeViewListener() {
			
			@Override
			public void prepare(RelativeView view) {
        		if( view.isPressed() ){
        			it.tv_count.setTextColor(Color.WHITE);
        			it.tv_count.setBackgroundResource(R.drawable.m_count_on);
        		}else{
        			it.tv_count.setTextColor(Color.RED);
        			it.tv_count.setBackgroundResource(R.drawable.m_count_off);
        		}
			}
		});
		
		return view;
	}

}
