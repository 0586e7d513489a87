/*
 * Renders speech-search results as list rows, each an ExamSentence shown as a sentence with its
 * translation and pinyin or, for folder entries, as a category name with its path. Query words are
 * highlighted through span and trans. Only one row at a time is expanded: potion and isOpen name
 * it, and getView appends a DetailLinearLayout to that row while recording it in
 * SpeechRecSearchActivity's static dll_before and sItem_before. Row taps go to the
 * OnSChickListener, which returns whether the row is now open; folder taps go to the
 * OnSFChickListener. The context must be a SpeechRecSearchActivity, since getView casts it.
 */
package com.nhn.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.Global;
import com.nhn.android.anim.AnimManager;
import com.nhn.android.db.obj.Exam;
import com.nhn.android.db.obj.ExamSentence;
import com.nhn.android.phrasebook.R;
import com.nhn.android.phrasebookplus.DetailShow;
import com.nhn.android.phrasebookplus.Dialogue;
import com.nhn.android.phrasebookplus.FrmMain;
import com.nhn.android.phrasebookplus.SpeechRecSearchActivity;
import com.nhn.android.view.DetailLinearLayout;
import com.nhn.util.MediaManager;
import com.nhn.util.NationalFlag;
import com.nhn.util.StringUtil;
import com.nhn.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SpeechRecSearchContentAdapter extends BaseAdapter {

	private Context context;
	private List<ExamSentence> datas;
	/**
	 * Index of the row chosen for expansion, or -1 when none; getView expands it only while isOpen
	 * is also true.
	 */
	public int potion = -1;
	/**
	 * Main-language TextView last highlighted, so a later tap can reset its background.
	 */
	private View before_view;
	public boolean isOpen;
	/**
	 * List size taken once in the constructor; getView blanks any row at or past it.
	 */
	private int count = 0;
	/**
	 * Query split on runs of whitespace, e.g. "ni  hao" gives {"ni","hao"}; these words are marked
	 * one by one when the whole query does not match.
	 */
	private String[] input_value;
	/**
	 * Reused one-element list handed to DetailShow through Global.mDatas.
	 */
	private ArrayList<ExamSentence> selectedSentences;
	private String inputValue;

	public SpeechRecSearchContentAdapter(Context cont, List<ExamSentence> es, String value) {
		this.context = cont;
		this.datas = es;
		count = es.size();
		this.input_value = value.split("\\s+");
		this.selectedSentences = new ArrayList<ExamSentence>();
		inputValue = value;
	}

	/**
	 * Receives taps on sentence rows; the returned value becomes isOpen, so true means the tapped
	 * row should now be expanded.
	 */
	public interface OnSChickListener {
		boolean onClick(View v, Exam exam, SItem it, boolean isFolder,
				int potions);
	}

	private OnSChickListener mListener;

	public void setOnClickListener(OnSChickListener listener) {
		if (listener != null) {
			mListener = listener;
		}
	}

	public interface OnSFChickListener {
		void onClick(Exam exam);
	}

	private OnSFChickListener mSListener;

	public void setOnSFChickListener(OnSFChickListener listener) {
		if (listener != null) {
			mSListener = listener;
		}
	}

	/**
	 * View holder stored as each row's tag; lay is the part hidden while the detail panel is
	 * shown.
	 */
	public class SItem {
		public TextView mTv;
		public TextView fTv;
		public TextView pinyin;
		public ImageView iv;
		public LinearLayout lay;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.search_content_item_two, null);
			SItem item = new SItem();
			item.mTv = (TextView) view.findViewById(R.id.sci_tv_mLan);
			item.fTv = (TextView) view.findViewById(R.id.sci_tv_fLan);
			item.pinyin = (TextView) view.findViewById(R.id.sci_tv_pinYin);
			item.iv = (ImageView) view.findViewById(R.id.sci_img_right);
			item.lay = (LinearLayout) view.findViewById(R.id.sci_lay_visibility);
			view.setTag(item);
		}
		// A row's first child is its item layout, and a second child is a DetailLinearLayout added
		// below it. A recycled row loses that panel here, and the activity's static references are
		// cleared if they pointed to it, so they do not keep a detached panel.
		LinearLayout clay = (LinearLayout) view;
		if (clay.getChildCount() > 1) {
			if (SpeechRecSearchActivity.dll_before != null) {
				if (clay.getChildAt(1).equals(SpeechRecSearchActivity.dll_before)) {
					SpeechRecSearchActivity.dll_before = null;
					SpeechRecSearchActivity.sItem_before = null;
				}
			}
			clay.removeViewAt(1);
		}

		final SItem it = (SItem) view.getTag();
		final SpeechRecSearchActivity search = (SpeechRecSearchActivity) context;

		// Tells the activity that the first or last row has been drawn.
		if (position == 0) {
			search.isTop = true;
		}
		if (position == getCount() - 1) {
			search.isLast = true;
		}

		if (clay.getChildAt(1) != null) {
			if (position != potion) {
				if (SpeechRecSearchActivity.dll_before != null) {
					if (clay.getChildAt(1).equals(SpeechRecSearchActivity.dll_before)) {
						SpeechRecSearchActivity.dll_before = null;
						SpeechRecSearchActivity.sItem_before = null;
					}
				}
				clay.removeViewAt(1);
			}
		}
		it.pinyin.setText("");
		it.lay.setVisibility(View.VISIBLE);
		it.lay.startAnimation(AnimManager.getInstance().alaphe_show_zero(context));

		// Rows past the size captured at construction are drawn blank and take no taps.
		if (position > (count - 1)) {
			it.fTv.setText("");
			it.mTv.setText("");
			it.pinyin.setText("");
			it.iv.setVisibility(View.GONE);
			view.setOnClickListener(null);
		} else {
			it.mTv.setTypeface(NationalFlag.getFont(context));

			String mLan = datas.get(position).exam.getMotherManOrg();
			String fLan = datas.get(position).exam.getManOrg();
			String pinyin = datas.get(position).exam.getPinyinMan();

			// Entries marked "f" use the women's texts and pinyin instead of the men's.
			if (datas.get(position).exam.isSex().equals("f")) {
				mLan = datas.get(position).exam.getMotherWomenOrg();
				fLan = datas.get(position).exam.getWomenOrg();
				pinyin = datas.get(position).exam.getPinyinWomen();
			}

			// The stored foreign-language setting picks a bold font for the listed values and fake
			// bold for any other value, including -1 when unset.
			final int fType = FrmMain.setFLanguage.getInt("FLanguage", -1);
			if (fType == 1 || fType == 11 || fType == 9 || fType == 7
					|| fType == 6 || fType == 5 || fType == 4) {
				it.fTv.setTypeface(NationalFlag.getFontBold(context));
			} else {
				TextPaint tp = it.fTv.getPaint();
				tp.setFakeBoldText(true);
			}

			// Folder rows show a category name in mTv and its parent path in the pinyin line, with
			// no foreign text. Type "3" shows the small category with large + ">" + in-category
			// below it, type "2" the in-category under its large one, and type "1" only the large
			// category.
			if (datas.get(position).exam.isFolder()) {
				it.mTv.setBackgroundColor(Color.TRANSPARENT);
				view.setBackgroundResource(R.drawable.scroller_item_two);
				String type = datas.get(position).exam.getType();
				if (type.equals("2")) {
					mLan = datas.get(position).exam.getInCatory();
					pinyin = datas.get(position).exam.getLargeCatory();
				} else if (type.equals("3")) {
					mLan = datas.get(position).exam.getSmallCatory();
					pinyin = datas.get(position).exam.getLargeCatory() + ">"
							+ datas.get(position).exam.getInCatory();
				} else if (type.equals("1")) {
					mLan = datas.get(position).exam.getLargeCatory();
					pinyin = "";
				}
				it.fTv.setVisibility(View.GONE);
				it.mTv.setTypeface(NationalFlag.getFontBold(context));
				it.pinyin.setVisibility(View.VISIBLE);
				it.iv.setVisibility(View.VISIBLE);
			} else {
				it.mTv.setBackgroundColor(0xfffafafa);
				it.iv.setVisibility(View.GONE);
				it.fTv.setVisibility(View.VISIBLE);

				if (NationalFlag.showNationalFlag() == 3
						&& NationalFlag.getPingYinOff()) {
					it.pinyin.setVisibility(View.VISIBLE);
				} else {
					it.pinyin.setVisibility(View.GONE);
					it.fTv.setPadding(0, StringUtil.dip2px(context, 4), 0,
							it.mTv.getPaddingTop());
				}
			}
			// Expanded row: highlight it, hide its lay, attach a new DetailLinearLayout as the
			// second child and register it with the activity. The panel starts in loop state when
			// the shared player is already playing, and takes the activity's lastHeight.
			if (isOpen && potion == position) {
				before_view = it.mTv;

				before_view.setBackgroundColor(0xffe4e9ea);
				it.lay.setVisibility(View.GONE);
				it.lay.startAnimation(AnimManager.getInstance().alaphe_show_none_zero(context));
				final DetailLinearLayout dLay = new DetailLinearLayout(context,
						datas.get(position).exam, true);
				SpeechRecSearchActivity.dll_before = dLay;
				SpeechRecSearchActivity.sItem_before = it;
				
				dLay.setOpen(isOpen);
				clay.addView(dLay);
				dLay.showNoAnim();

				if (MediaManager.myPlayer.isPlaying()) {
					ImageView loop = (ImageView) dLay.findViewById(R.id.loop);
					loop.setImageResource(R.drawable.btn_loop_pre_x);
					dLay.isLoop = true;
				}

				dLay.setiShowChangeHeight(search.lastHeight);
				// When the panel is closing, the bottom padding is removed and lay fades back in.
				dLay.setOnCloseNearToEnd(new DetailLinearLayout.OnCloseNearToEnd() {

					@Override
					public void OnNearToEnd() {
						it.mTv.setPadding(it.mTv.getPaddingLeft(),
								it.mTv.getPaddingTop(), 0, 0);
						it.lay.setVisibility(View.VISIBLE);
						it.lay.startAnimation(AnimManager.getInstance().alaphe_show(context));
					}
				});
				it.mTv.setPadding(it.mTv.getPaddingLeft(), it.mTv
						.getPaddingTop(), 0, it.mTv.getPaddingTop());
				// Opening a dialogue records potion in the activity before starting Dialogue for a
				// result.
				dLay.setDialogShowListener(new DetailLinearLayout.DialogShowListener() {

					@Override
					public void onClick(String cid, String eid) {
						Intent dialogIntent = new Intent(context,
								Dialogue.class);

						dialogIntent.putExtra("SHOW_CID", cid);
						dialogIntent.putExtra("EXAM_ID", eid);

						search.lastPotions = potion;
						search.startActivityForResult(dialogIntent, 1);

					}
				});

				Button btn_show = (Button) dLay
						.findViewById(R.id.btn_show_detail);
				// The detail button passes this single sentence to DetailShow through
				// Global.mDatas; SHOW_WOMEN is false only for entries marked "m".
				btn_show.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectedSentences.clear();
						selectedSentences.add(datas.get(position));
						if (dLay != null) {
							dLay.stopPlay();
						}

						Intent intent = new Intent(context, DetailShow.class);
						Global.mDatas = selectedSentences;

						if ("m".equals(datas.get(position).exam.isSex())) {
							intent.putExtra("SHOW_WOMEN", false);
						} else {
							intent.putExtra("SHOW_WOMEN", true);
						}

						intent.putExtra("SEARCH_PAGE", true);
						intent.putExtra("SHOW_INDEX", 0);
						search.lastPotions = position;
						search.startActivityForResult(intent, 1);
					}
				});
			} else {
				// Collapsed rows drop the bottom padding the expanded state adds.
				it.mTv.setPadding(it.mTv.getPaddingLeft(),
						it.mTv.getPaddingTop(), 0, 0);
			}
			span(it.pinyin, pinyin, datas.get(position).exam.isFolder());
			span(it.mTv, mLan, datas.get(position).exam.isFolder());
			// In mode 2 the foreign text is marked as StringUtil.getJp marks it, for every input
			// word, rather than by span. A null fLan becomes "".
			if (NationalFlag.showNationalFlag() == 2) {
				SpannableStringBuilder fsp = StringUtil.getJpWord(context, fLan == null ? ""
						: NationalFlag.replace(fLan));
				for (int i = 0; i < input_value.length; i++) {
					StringUtil.repleaAll(fsp, trans(fsp.toString()).toUpperCase(),
							trans(StringUtil.getJpWord(context, input_value[i]).toString()).toUpperCase());
				}
				it.fTv.setText(fsp);
			} else {
				span(it.fTv, fLan, datas.get(position).exam.isFolder());
			}
			// Folder taps go to the folder listener. Sentence taps record the row, stop the shared
			// player and let mListener decide whether it is open; the tapped text is highlighted
			// when open, the previous one is reset to the normal colour, and the tapped text
			// becomes before_view.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView tv = (TextView) v
							.findViewById(R.id.sci_tv_mLan);

					if (datas.get(position).exam.isFolder()) {
						mSListener.onClick(datas.get(position).exam);

					} else {
						potion = position;
						if (MediaManager.myPlayer != null) {
							MediaManager.myPlayer.stop();
						}

						isOpen = mListener.onClick(v, datas.get(position).exam,
										it,
										datas.get(position).exam.isFolder(),
										potion);
						if (before_view != null) {
							before_view.setBackgroundColor(0xfffafafa);
							if (!isOpen) {
								before_view.setBackgroundColor(0xfffafafa);
							} else {
								tv.setBackgroundColor(0xffe4e9ea);
							}
						} else {
							tv.setBackgroundColor(0xffe4e9ea);
						}
						before_view = tv;
					}
				}
			});

			// For this language value the foreign line gets extra top padding, a negative bottom
			// padding and a trailing newline.
			if (fType == 13) {
				it.fTv.setPadding(0, StringUtil.dip2px(context, 4), 0,
						-Util.dipToPixel(8));
				it.fTv.append("\n");
			}
		}
		return view;
	}

	/**
	 * Sets value on tv with query matches marked; a null or empty value leaves tv as it was.
	 * Non-folder values pass through NationalFlag.replace first.
	 */
	private void span(TextView tv, String value, boolean type) {
		if (value != null && !"".equals(value)) {
			if (!type) {
				value = NationalFlag.replace(value);
			}
			SpannableStringBuilder fsp = new SpannableStringBuilder(value);
			
			// Ignoring whitespace and punctuation, a full match is coloured as a whole; otherwise each input word is highlighted.
			String inputValueWithoutSpace = inputValue.replaceAll("\\s+", "")
					.replaceAll("\\.", "").replaceAll("\\,", "")
					.replaceAll("\\?", "").replaceAll("\\!", "");
			// The value's last character is dropped before comparing. For input "ni hao" and value
			// "ni hao?", both reduce to "nihao", so characters 0 to 5 of value are coloured red.
			String valueWithoutSpace = value.substring(0, value.length()-1).replaceAll("\\s+", "")
					.replaceAll("\\.", "").replaceAll("\\,", "")
					.replaceAll("\\?", "").replaceAll("\\!", "");
			
			if (inputValueWithoutSpace.equals(valueWithoutSpace)) {
				fsp.setSpan(new ForegroundColorSpan(Color.RED), 0,
						value.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			} else {
				
				// Each query word goes to StringUtil.repleaAll together with the whole value, both
				// passed through trans and upper-cased.
				for (int i = 0; i < input_value.length; i++) {

					StringUtil.repleaAll(fsp, trans(value).toUpperCase(),
							trans(input_value[i]).toUpperCase());
				}
			}
			tv.setText(fsp);
		}
	}

	/**
	 * Replaces tone-marked vowels such as ǎ or ǚ with plain letters, e.g. "nǐ hǎo" becomes "ni
	 * hao".
	 */
	private String trans(String input) {
		return input.replaceAll("[ā|á|ǎ|à]", "a")
				.replaceAll("[ē||é||ě||è]", "e")
				.replaceAll("[ī||í||ǐ||ì]", "i")
				.replaceAll("[ō||ó||ǒ||ò]", "o")
				.replaceAll("[ū||ú||ǔ||ù||ü||ǖ||ǘ||ǚ||ǜ]", "u");
	}
}
