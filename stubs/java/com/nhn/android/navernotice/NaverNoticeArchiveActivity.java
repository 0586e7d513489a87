package com.nhn.android.navernotice;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the maker's notice list screen (notice service SDK, not public): there are no
 * notices, and it says so.
 */
public class NaverNoticeArchiveActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("공지사항이 없습니다.");
		setContentView(tv);
	}
}
