package com.nhn.android.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nhn.util.Util;

/**
 * List of phone apps by package name: WebAppGridAdapter's rows, but a tap opens the app when it
 * is installed, otherwise its store page.
 */
public class PhoneAppGridAdapter extends WebAppGridAdapter {

	private Context context;

	public PhoneAppGridAdapter(Context c) {
		super(c);
		this.context = c;
	}

	/** The row's appPackage is a package name here. */
	@Override
	public void linkWebApp(String pkg, String nclickSrc) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) { // no app store on the device
			ex.printStackTrace();
		}

		if (Util.checkNetwork(context) != 0) {
			Util.nClickRequest(context, "androidapp.phrase", nclickSrc);
		}
	}
}
