/*
 * Shows a grid of app entries, each a GridInfo with a name, image, link and tracking source, and
 * opens the link when an entry is tapped. setList must run before the grid draws, as it supplies
 * both the list and the inflater getView uses. linkWebApp sends intent: links to an installed app
 * or to its market page, and any other link to the in-app web page. queryIntentActivity and
 * goMarket serve only the intent path.
 */
package com.nhn.android.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.phrasebook.R;
import com.nhn.android.phrasebookplus.InAppWebViewPage;
import com.nhn.android.view.GridInfo;
import com.nhn.util.NationalFlag;
import com.nhn.util.Util;

import java.net.URISyntaxException;
import java.util.List;

public class WebAppGridAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<GridInfo> list;

	public WebAppGridAdapter(Context c) {
		this.context = c;
	}

	/**
	 * Also fetches the inflater, so getCount and getView depend on this call having been made.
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
			convertView = mInflater.inflate(R.layout.web_grid_item, null);
			holder = new GridHolder();
			holder.appImage = (ImageView) convertView.findViewById(R.id.itemImage);
			holder.appName = (TextView) convertView.findViewById(R.id.itemText);
			holder.appName.setTypeface(NationalFlag.getFontBold(context));
			convertView.setTag(holder); 
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		
		final GridInfo info = list.get(index);
		
		// A null entry keeps the recycled view's old text, image and click listener.
		if (info != null) {
			holder.appName.setText(info.getName());
			holder.appImage.setImageResource(info.getResImage());
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					linkWebApp(info.getAppPackage(), info.getNclickSrc());
				}
			});
		}
		
		return convertView;
	}

	private class GridHolder {
		ImageView appImage;
		TextView appName;
	}

	/**
	 * For an intent: URI, the parsed intent needs a non-empty package; it is started if some
	 * activity resolves it, otherwise the package's market page opens, and a malformed URI is only
	 * logged. Any other URL opens InAppWebViewPage with the url and source "apps"; the context
	 * must be an Activity for the transition, and a click-tracking request is sent only when
	 * checkNetwork returns non-zero.
	 */
	public void linkWebApp(String url, String nclickSrc) {
		if (url.startsWith("intent:")) {
			try {
				Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				
				String pkg = intent.getPackage();
				if (null == pkg) {
					return;
				}

				if (pkg.length() == 0) {
					return;
				}

				IntentQueryResult queryResult = queryIntentActivity(intent);
				switch (queryResult) {
				case NO_MATCHING_ACTIVITY: // 인텐트를 처리할 액티비티가 없습니다.
					goMarket(pkg);
					break;
				case OTHER_ACTIVITY: // open app
					context.startActivity(intent);
					break;
				default:
					return;
				}

			} catch (URISyntaxException ex) {
				ex.printStackTrace();
			}
		} else {
			Intent intentForHint = new Intent(context, InAppWebViewPage.class);
			intentForHint.putExtra("url_address", url);
			intentForHint.putExtra("source", "apps");
			context.startActivity(intentForHint);
			((Activity) context).overridePendingTransition(R.anim.bottom_in_top_out, R.anim.popup_alpa_out);
			
			if (Util.checkNetwork(context) != 0) {
				Util.nClickRequest(context, "androidapp.phrase", nclickSrc);
			}
		}
	}

	/**
	 * 인텐트를 처리할 수 있는 액티비티가 있는지 검사합니다.
	 * 
	 * @param intent
	 * @return NO_MATCHING_ACTIVITY - 인텐트를 처리할 수 있는 액티비티가 없습니다.
	 *         OTHER_ACTIVITY - 조회 조건에 해당하는 엑티비티가 있습니다.
	 */
	private IntentQueryResult queryIntentActivity(Intent intent) {

		// MATCH_DEFAULT_ONLY limits the check to activities accepting the default category, the
		// ones startActivity can pick for an implicit intent.
		final List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list != null && !list.isEmpty()) {
			return IntentQueryResult.OTHER_ACTIVITY;
		}
		return IntentQueryResult.NO_MATCHING_ACTIVITY;
	}

	enum IntentQueryResult {
		NO_MATCHING_ACTIVITY, // 조회 대상 액티비티가 없습니다. (설치해야 합니다.)
		OTHER_ACTIVITY
	}

	private void goMarket(String pkg) {
		String marketUrl = "market://details?id=" + pkg;
		Intent intentMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
		try {
			context.startActivity(intentMarket);
		} catch (ActivityNotFoundException ex) { // no app store on the device
			ex.printStackTrace();
		}
	}
}
