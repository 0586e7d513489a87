package com.nhn.android.navernotice;

import android.content.Context;

/**
 * Stand-in for the maker's notice service SDK (not public). The service cannot be reached, so
 * there are never any notices: the new-notice count is 0 and no popup is shown.
 */
public class NaverNoticeManager {
	public interface NewNoticeCountRequestHandler {
		void onNewNoticeCount(int newNoticeCount);
	}

	private static NaverNoticeManager instance;

	public static synchronized NaverNoticeManager getInstance() {
		if (instance == null) {
			instance = new NaverNoticeManager();
		}
		return instance;
	}

	public void init(int serviceType, String appCode, String userAgent, String referer) {
	}

	public void checkNewNoticeCount(Context context, NewNoticeCountRequestHandler handler) {
		handler.onNewNoticeCount(0);
	}

	/** No notices: nothing to show. */
	public void requestNaverNotice(Context context) {
	}

	/** No update notice: nothing to show. */
	public void showUpdateNoticePopup(Context context) {
	}
}
