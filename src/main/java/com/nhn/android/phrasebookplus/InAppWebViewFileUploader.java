/*
 * Lets a WebView pick a file: uploadFile opens a chooser for any openable content under request
 * code 128 and keeps the callback, and onResult later passes the chosen Uri to it. The context
 * must be an Activity, and that activity has to forward its onActivityResult to onResult.
 */
package com.nhn.android.phrasebookplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

public class InAppWebViewFileUploader {
	public interface FileChooserListener {
		void uploadFile(ValueCallback<Uri> uploadMsg);
	}
	
	Context mContext = null;
	ValueCallback<Uri> mUploadMsg = null;

	private static final int FILECHOOSER_RESULT_CODE = 128;

	public InAppWebViewFileUploader(Context context) {
		mContext = context;
	}

	public void uploadFile(ValueCallback<Uri> uploadMsg) {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		((Activity)mContext).startActivityForResult(
				Intent.createChooser(i, "Select File"),
				FILECHOOSER_RESULT_CODE);
		mUploadMsg = uploadMsg;
	}

	public void onResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILECHOOSER_RESULT_CODE) {
			if (null == mUploadMsg)
				return;
			// A cancelled pick or a missing intent delivers null; the callback is then dropped, so
			// it is answered once.
			Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
					: intent.getData();
			mUploadMsg.onReceiveValue(result);
			mUploadMsg = null;

		}
	}

}
