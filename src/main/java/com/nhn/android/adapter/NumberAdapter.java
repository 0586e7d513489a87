/*
 * Binds a list of Num entries to number_item rows showing foreign and mother-language text plus a
 * number label derived from the row position and type.
 */
package com.nhn.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nhn.android.db.obj.Num;
import com.nhn.android.phrasebook.R;

import java.util.List;

public class NumberAdapter extends BaseAdapter {

	private List<Num> mNums;
	private Context cont;
	/**
	 * Selects the label rule in getView: 1000 uses appended zeros, any other value multiplies.
	 */
	private int type;

	public NumberAdapter(List<Num> nums, Context context, int tp) {
		super();
		this.mNums = nums;
		this.cont = context;
		this.type = tp;
	}

	@Override
	public int getCount() {
		return mNums.size();
	}

	@Override
	public Object getItem(int position) {
		return mNums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(cont).inflate(R.layout.number_item, null);
			Item item = new Item();
			item.num = (TextView) view.findViewById(R.id.ni_tv_one);
			item.fLan = (TextView) view.findViewById(R.id.ni_tv_two);
			item.mLan = (TextView) view.findViewById(R.id.ni_tv_three);
			item.paly = (ImageButton) view.findViewById(R.id.ni_imgBtn_four);
			view.setTag(item);
		}
		Item i = (Item) view.getTag();
		i.fLan.setText(mNums.get(position).getfLan());
		i.mLan.setText(mNums.get(position).getmLan());
		// Type 1000 with position 2 gives "1000" + "00" = "100000"; otherwise, type 10 with
		// position 2 gives (2 + 1) * 10 = "30".
		if (type == 1000) {
			i.num.setText(type + zeros(position));
		} else {
			i.num.setText("" + ((position + 1) * type));
		}
		i.paly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		return view;
	}

	/**
	 * Returns value zeros, and an empty string for 0, so row 0 of type 1000 shows "1000".
	 */
	private String zeros(int value) {
		String v = "";
		for (int i = 0; i < value; i++) {
			v += "0";
		}
		return v;

	}

	class Item {
		TextView num;
		TextView fLan;
		TextView mLan;
		ImageButton paly;
	}

}
