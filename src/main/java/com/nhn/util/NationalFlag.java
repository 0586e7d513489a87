/*
 * Static helpers that convert a language between its number 1–15, two-letter code, Korean name and
 * flag drawable. The selected language is read from the FrmMain.setFLanguage preferences under
 * "FLanguage", with -1 when it is not set. The same preferences store the pinyin and Japanese
 * display toggles and the per-language "_OLD" audio flags that MediaManager uses to choose its
 * audio source. It also caches two typefaces and strips markup from phrase text.
 */
package com.nhn.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.phrasebook.R;
import com.nhn.android.phrasebookplus.FrmMain;

import java.util.regex.Pattern;

public class NationalFlag {
	private static Typeface tf;
	private static Typeface tf_bold;

	public static void showNationalFlag(ImageView iv, TextView tv) {
		// Nothing happens when the preferences are not loaded or the stored number is outside
		// 1–15.
		if (FrmMain.setFLanguage != null) {
			int fLanguage = FrmMain.setFLanguage.getInt("FLanguage", -1);
			switch (fLanguage) {
			case 1:
				iv.setImageResource(R.drawable.btn_flag_m_01);
				break;
			case 2:
				iv.setImageResource(R.drawable.btn_flag_m_02);
				break;
			case 3:
				iv.setImageResource(R.drawable.btn_flag_m_03);
				break;
			case 4:
				iv.setImageResource(R.drawable.btn_flag_m_04);
				break;
			case 5:
				iv.setImageResource(R.drawable.btn_flag_m_05);
				break;
			case 6:
				iv.setImageResource(R.drawable.btn_flag_m_06);
				break;
			case 7:
				iv.setImageResource(R.drawable.btn_flag_m_07);
				break;
			case 8:
				iv.setImageResource(R.drawable.btn_flag_m_08);
				break;
			case 9:
				iv.setImageResource(R.drawable.btn_flag_m_09);
				break;
			case 10:
				iv.setImageResource(R.drawable.btn_flag_m_10);
				break;
			case 11:
				iv.setImageResource(R.drawable.btn_flag_m_11);
				break;
			case 12:
				iv.setImageResource(R.drawable.btn_flag_m_12);
				break;
			case 13:
				iv.setImageResource(R.drawable.btn_flag_m_13);
				break;
			case 14:
				iv.setImageResource(R.drawable.btn_flag_m_14);
				break;
			case 15:
				iv.setImageResource(R.drawable.btn_flag_m_15);
				break;
			}
		}
	}

	public static void showNationalFlag(TextView tv) {
		// Unlike the two-argument form, this reads the preferences without a null check, so
		// FrmMain.setFLanguage must already be set.
		int fLanguage = FrmMain.setFLanguage.getInt("FLanguage", -1);
		switch (fLanguage) {
		case 1:
			tv.setText("영어");
			break;
		case 2:
			tv.setText("일본어");
			break;
		case 3:
			tv.setText("중국어");
			break;
		case 4:
			tv.setText("프랑스어");
			break;
		case 5:
			tv.setText("스페인어");
			break;
		case 6:
			tv.setText("독일어");
			break;
		case 7:
			tv.setText("베트남어");
			break;
		case 8:
			tv.setText("러시아어");
			break;
		case 9:
			tv.setText("이탈리아어");
			break;
		case 10:
			tv.setText("태국어");
			break;
		case 11:
			tv.setText("인도네시아어");
			break;
		case 12:
			tv.setText("몽골어");
			break;
		case 13:
			tv.setText("아랍어");
			break;
		case 14:
			tv.setText("터키어");
			break;
		case 15:
			tv.setText("포르투갈어");
			break;

		}
	}

	public static int showNationalFlag() {
		// Returns -1 when no language has been chosen.
		return FrmMain.setFLanguage.getInt("FLanguage", -1);
	}

	public static int getFag(String flag) {
		// Inverse of getFlagByIntFlag; for example, "de" gives 6, any unlisted code gives -1, and
		// a null flag throws.
		return flag.equals("en") ? 1 : flag.equals("jp") ? 2 : flag
				.equals("cn") ? 3 : flag.equals("fr") ? 4 : flag.equals("es") ? 5
				: flag.equals("de") ? 6 : flag.equals("vn") ? 7 : flag
						.equals("ru") ? 8 : flag.equals("it") ? 9 : flag
						.equals("th") ? 10 : flag.equals("id") ? 11 : flag
						.equals("mn") ? 12 : flag.equals("ae") ? 13 : flag
						.equals("tr") ? 14 : flag.equals("pt") ? 15 : -1;
	}

	public static String getFlagByIntFlag(int flag) {
		// Numbers outside 1–15 return an empty string.
		String result = "";
		switch (flag) {
		case 1:
			result = "en";
			break;
		case 2:
			result = "jp";
			break;
		case 3:
			result = "cn";
			break;
		case 4:
			result = "fr";
			break;
		case 5:
			result = "es";
			break;
		case 6:
			result = "de";
			break;
		case 7:
			result = "vn";
			break;
		case 8:
			result = "ru";
			break;
		case 9:
			result = "it";
			break;
		case 10:
			result = "th";
			break;
		case 11:
			result = "id";
			break;
		case 12:
			result = "mn";
			break;
		case 13:
			result = "ae";
			break;
		case 14:
			result = "tr";
			break;
		case 15:
			result = "pt";
			break;
		}
		return result;
	}

	public static boolean getPingYinOff() {
		// Defaults to true when the key was never written.
		return FrmMain.setFLanguage.getBoolean("PINGYIN_OFF", true);
	}

	public static void setPingYinOff(boolean value) {
		// commit writes at once, so the next read sees the new value.
		FrmMain.setFLanguageEditor.putBoolean("PINGYIN_OFF", value).commit();
	}

	public static boolean getJPOff() {
		return FrmMain.setFLanguage.getBoolean("JP_OFF", true);
	}

	public static void setJPOff(boolean value) {
		FrmMain.setFLanguageEditor.putBoolean("JP_OFF", value).commit();
	}

	public synchronized static Typeface getFont(Context cont) {
		// Built from the asset on the first call and reused afterward; the context only matters
		// the first time.
		if (tf == null) {
			tf = Typeface.createFromAsset(cont.getAssets(), "nanumgothic.png");
		}
		return tf;
	}

	public synchronized static Typeface getFontBold(Context cont) {
		if (tf_bold == null) {
			tf_bold = Typeface.createFromAsset(cont.getAssets(),
					"nanumgothicbold.png");
		}
		return tf_bold;
	}

	public static String replace(String value) {
		if (value == null) {
			return "";
		} else {
			String result = "";
			// Removes "<" with any digits and pipes after it, and every ">": "<12|hello>" becomes
			// "hello".
			Pattern pa = Pattern.compile("<[0-9]*\\|*|>");
			result = pa.matcher(value).replaceAll("");
			return result;
		}
	}

	public static String getAudioFlagName(String name) {
		// Unlisted codes return an empty key.
		String key = "";
		if (name.equals("cn")) {
			key = "CN_OLD";
		} else if (name.equals("en")) {
			key = "EN_OLD";
		} else if (name.equals("es")) {
			key = "ES_OLD";
		} else if (name.equals("fr")) {
			key = "FR_OLD";
		} else if (name.equals("id")) {
			key = "ID_OLD";
		} else if (name.equals("it")) {
			key = "IT_OLD";
		} else if (name.equals("jp")) {
			key = "JP_OLD";
		} else if (name.equals("de")) {
			key = "DE_OLD";
		} else if (name.equals("mn")) {
			key = "MN_OLD";
		} else if (name.equals("ru")) {
			key = "RU_OLD";
		} else if (name.equals("th")) {
			key = "TH_OLD";
		} else if (name.equals("vn")) {
			key = "VN_OLD";
		} else if (name.equals("ae")) {
			key = "AE_OLD";
		} else if (name.equals("tr")) {
			key = "TR_OLD";
		} else if (name.equals("pt")) {
			key = "PT_OLD";
		}
		return key;
	}

	public static void changeAudioFlag(String name) {
		String audioFlag = getAudioFlagName(name);
		// Once this is set to false, getAudioFlag returns false and MediaManager reads audio from
		// the language zip instead of separate files.
		FrmMain.setFLanguageEditor.putBoolean(audioFlag, false);
		FrmMain.setFLanguageEditor.commit();
	}

	public static boolean getAudioFlag(String name) {
		String audioFlag = getAudioFlagName(name);
		// Defaults to true until changeAudioFlag has run for that language.
		return FrmMain.setFLanguage.getBoolean(audioFlag, true);
	}

	public static String getCoutryName(String nationName) {
		// Also accepts "database" for the phrase-and-word data package; other unlisted codes give
		// an empty string.
		String name = "";
		if (nationName.equals("en")) {
			name = "영어";
		} else if (nationName.equals("jp")) {
			name = "일본어";
		} else if (nationName.equals("cn")) {
			name = "중국어";
		} else if (nationName.equals("fr")) {
			name = "프랑스어";
		} else if (nationName.equals("es")) {
			name = "스페인어";
		} else if (nationName.equals("de")) {
			name = "독일어";
		} else if (nationName.equals("vn")) {
			name = "베트남어";
		} else if (nationName.equals("ru")) {
			name = "러시아어";
		} else if (nationName.equals("it")) {
			name = "이탈리아어";
		} else if (nationName.equals("th")) {
			name = "태국어";
		} else if (nationName.equals("id")) {
			name = "인도네시아어";
		} else if (nationName.equals("mn")) {
			name = "몽골어";
		} else if (nationName.equals("ae")) {
			name = "아랍어";
		} else if (nationName.equals("tr")) {
			name = "터키어";
		} else if (nationName.equals("pt")) {
			name = "포르투갈어";
		} else if (nationName.equals("database")) {
			name = "표현과 핵심단어 데이터";
		}
		return name;
	}
}
