package com.nhn.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.phrasebook.R;
import com.nhn.android.view.GridInfo;
import com.nhn.util.NationalFlag;
import com.nhn.util.Util;

import java.util.List;

/**
 * List of phone apps by package name. A tap opens the app when it is installed, otherwise its
 * store page.
 */
public class PhoneAppGridAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<GridInfo> list;

	public PhoneAppGridAdapter(Context c) {
		this.context = c;
	}

	/**
	 * Must be called before the adapter is used, since both the list and the inflater are set only
	 * here.
	 */
	public void setList(List<GridInfo> list) {
		this.list = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		GridHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.phone_grid_item, null);
			holder = new GridHolder();
			holder.appImage = (ImageView) convertView.findViewById(R.id.itemImage);
			holder.appName = (TextView) convertView.findViewById(R.id.itemText);
			holder.appName.setTypeface(NationalFlag.getFontBold(context));
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}

		final GridInfo info = list.get(index);

		if (info != null) {
			holder.appName.setText(info.getName());
			holder.appImage.setImageResource(info.getResImage());
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					linkPhoneApp(info.getAppPackage(), info.getNclickSrc());
				}
			});
		}

		return convertView;
	}

	private class GridHolder {
		ImageView appImage;
		TextView appName;
	}

	private void linkPhoneApp(String pkg, String nclickSrc) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
		}
		context.startActivity(intent);

		if (Util.checkNetwork(context) != 0) {
			Util.nClickRequest(context, "androidapp.phrase", nclickSrc);
		}
	}
}
