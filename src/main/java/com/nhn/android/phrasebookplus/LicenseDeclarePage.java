/*
 * Shows a fixed open-source notice. The header gets the bold font and the setting_license_declare
 * title, and the body gets the regular font and the LICENSE_TEXT constant.
 */
package com.nhn.android.phrasebookplus;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.nhn.util.NationalFlag;

/**
 * Shows the notice of the open-source software the app uses.
 */
public class LicenseDeclarePage extends Activity
{
	private static final String LICENSE_TEXT =
			"이 앱은 다음 오픈소스 소프트웨어를 사용합니다.\n\n"
			+ "Gson\nCopyright Google Inc.\nApache License 2.0\n\n"
			+ "Apache HttpClient\nCopyright The Apache Software Foundation\nApache License 2.0\n\n"
			+ "Android Support Library\nCopyright The Android Open Source Project\nApache License 2.0\n\n"
			+ "javasound-speex (JSpeex)\nCopyright Wimba S.A., Xiph.Org Foundation\nBSD 스타일 라이선스\n\n"
			+ "Apache License 2.0 전문: http://www.apache.org/licenses/LICENSE-2.0";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.license_declare_layer);

		TextView header = (TextView) findViewById(R.id.license_declare_header);
		header.setTypeface(NationalFlag.getFontBold(this));
		header.setText(R.string.setting_license_declare);
		TextView tv = (TextView) findViewById(R.id.license_declare_tv);
		tv.setTypeface(NationalFlag.getFont(this));
		tv.setText(LICENSE_TEXT);
	}
}
