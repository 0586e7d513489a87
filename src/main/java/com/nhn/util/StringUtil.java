package com.nhn.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nhn.android.Global;
import com.nhn.android.db.obj.MajorWord;
import com.nhn.android.dbManager.DbManager;
import com.nhn.android.phrasebook.R;

/**
 * Text helpers. Stored texts carry two kinds of markup: a key word is written "<N|word>" (N is its
 * number), and a Japanese reading is written "{漢字|かんじ}" (base text, then its reading).
 */
public class StringUtil {
	private static final Pattern KEY_WORD = Pattern.compile("<[0-9]*\\|+([^<>]*)>");
	private static final Pattern READING = Pattern.compile("\\{([^{}|]*)\\|([^{}]*)\\}");

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Free bytes on the external storage, where the audio packs are downloaded to.
	 */
	public static long getAvailableExternalMemorySize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * "kr" for a Hangul character; anything else is taken to be the current foreign language.
	 */
	public static String getFLan(char c) {
		if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HANGUL) {
			return "kr";
		}
		return NationalFlag.getFlagByIntFlag(NationalFlag.showNationalFlag());
	}

	/**
	 * Each bracket is a character class, so every listed character becomes one plain letter and the
	 * length is unchanged: "nǐ hǎo" becomes "ni hao".
	 */
	public static String trans(String str) {
		return str.replaceAll("[ā|á|ǎ|à]", "a").replaceAll("[ē||é||ě||è]", "e").
				replaceAll("[ī||í||ǐ||ì]", "i").replaceAll("[ō||ó||ǒ||ò]", "o").
				replaceAll("[ū||ú||ǔ||ù||ü||ǖ||ǘ||ǚ||ǜ]", "u");
	}

	/**
	 * Colours every non-overlapping occurrence of key in text red on sb; text and sb must have the
	 * same length. An empty key changes nothing.
	 */
	public static void repleaAll(SpannableStringBuilder sb, String text, String key) {
		if (key.length() == 0) {
			return;
		}
		int index = text.indexOf(key);
		while (index > -1) {
			sb.setSpan(new ForegroundColorSpan(Color.RED), index, index + key.length(),
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			index = text.indexOf(key, index + key.length());
		}
	}

	/**
	 * The search query with its ends trimmed and each run of white space made one space.
	 */
	public static String checkTS(String value) {
		return value.trim().replaceAll("\\s+", " ");
	}

	/**
	 * Strips the key-word markup, as NationalFlag.replace does.
	 */
	public static String delSpecialChar(String value) {
		return NationalFlag.replace(value);
	}

	/**
	 * Drops the Japanese readings: "{漢字|かんじ}" becomes "漢字". Other text is returned as is.
	 */
	public static String JpReplace(String text) {
		return text == null ? "" : READING.matcher(text).replaceAll("$1");
	}

	/**
	 * Shows each Japanese reading after its base text, small, raised and in the jp_sup colour.
	 */
	public static SpannableStringBuilder getJpWord(Context c, String text) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		if (text == null) {
			return sb;
		}
		int color = c.getResources().getColor(R.color.jp_sup);
		Matcher m = READING.matcher(text);
		int last = 0;
		while (m.find()) {
			sb.append(text, last, m.start()).append(m.group(1));
			int start = sb.length();
			sb.append(m.group(2));
			for (Object span : new Object[] { new SuperscriptSpan(), new RelativeSizeSpan(0.5f),
					new ForegroundColorSpan(color) }) {
				sb.setSpan(span, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			last = m.end();
		}
		return sb.append(text, last, text.length());
	}

	/**
	 * getJpWord with the keyword in red, matched like repleaAll (tone marks and case ignored).
	 */
	public static SpannableStringBuilder getJp(Context c, String text, String keyword) {
		SpannableStringBuilder sb = getJpWord(c, text);
		repleaAll(sb, trans(sb.toString()).toUpperCase(),
				trans(getJpWord(c, keyword).toString()).toUpperCase());
		return sb;
	}

	/**
	 * One line of the detail screen (line 0 native, 1 foreign, 2 pinyin, 3 pronunciation). Each
	 * "<N|word>" becomes a tappable key word. A tap stops playback, tells h (which resets the play
	 * and loop buttons) and shows the sentence's key word (man or woman form) at the touch point.
	 */
	public static SpannableStringBuilder getKeyWord(final Context c, String text, String examId,
			final String langCode, int line, int index, final boolean isMan, final Handler h,
			final int fLanCode, CheckBox playBtn) {
		MyTextView.OnClickListener listener = new MyTextView.OnClickListener() {
			public void onClick(View widget, Clickable clickable) {
				MediaManager.stopPlay();
				h.sendEmptyMessage(0);
				String word = clickable.getValue();
				MajorWord majorWord = DbManager.getInstence(c).queryMajorWord(clickable.getExam_id(), langCode);
				if (majorWord != null) {
					StringBuilder lines = new StringBuilder();
					for (String part : isMan ? new String[] { majorWord.getWordManForeign(), majorWord.getWordManPinyin(),
							majorWord.getWordManPronKr(), majorWord.getWordManKr() } : new String[] { majorWord.getWordWomenForeign(),
							majorWord.getWordWomenPinyin(), majorWord.getWordWomenPronKr(), majorWord.getWordWomenKr() }) {
						if (part != null && part.length() > 0) {
							lines.append(lines.length() > 0 ? "\n" : "").append(part);
						}
					}
					word = lines.toString();
				}
				TextView tv = new TextView(c);
				tv.setBackgroundResource(R.drawable.copy_text_bg);
				tv.setText(readings(c, word, fLanCode));
				PopupWindow pw = new PopupWindow(tv, ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
				pw.setBackgroundDrawable(new BitmapDrawable());
				MyTextView v = (MyTextView) widget;
				pw.showAsDropDown(v, v.getPointX(), v.getPointY() - v.getHeight());
			}
		};
		SpannableStringBuilder sb = readings(c, text, fLanCode);
		int fg = c.getResources().getColor(R.color.key_word);
		int bg = c.getResources().getColor(R.color.key_word_bg);
		Matcher m;
		while ((m = KEY_WORD.matcher(sb)).find()) {
			int start = m.start();
			int end = start + m.group(1).length();
			sb.delete(m.end(1), m.end());
			sb.delete(start, m.start(1));
			Clickable cl = new Clickable(listener);
			cl.setValue(sb.subSequence(start, end).toString());
			cl.setExam_id(examId);
			cl.setIndex(index);
			cl.setPageType(line);
			sb.setSpan(cl, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(new ForegroundColorSpan(fg), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(new BackgroundColorSpan(bg), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sb;
	}

	/**
	 * Japanese text shows its readings unless they are switched off in the settings.
	 */
	private static SpannableStringBuilder readings(Context c, String text, int fLanCode) {
		if (fLanCode == Global.JP_FOREIGN && !NationalFlag.getJPOff()) {
			text = JpReplace(text);
		}
		return getJpWord(c, text);
	}
}
