/*
 * Binds rows of a letter grid in which each list element is one row and maps the keys "1" to "5"
 * to letter beans. getView fills three cells per row, or five when mCurLang is 2, with letter,
 * pronunciation and, for codes 7 and 13, a sub-letter. It highlights the cell whose flat index
 * matches curposition and records that cell in curSelectedRow/curSelectedClumn. A cell with a
 * letter gets a listener from setClickListener, which clears the recorded highlight, highlights
 * the clicked cell and opens the detail activity with the letter index. The context must be an
 * Activity holding a GridView with id frn_letter_gv.
 */
package com.nhn.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.db.obj.ForeignLetterBean;
import com.nhn.android.phrasebook.R;
import com.nhn.android.phrasebookplus.FrnLetterDetailActivity;
import com.nhn.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("all")
public class FrnLetterMainAdapter extends BaseAdapter {

	/**
	 * The constructor casts the given Context to Activity, so any other context type fails there;
	 * this reference inflates rows and starts the detail screen.
	 */
	private Activity mContext;
	/**
	 * getView always reads keys "1" to "3" of a row's map, and "4" and "5" when mCurLang is 2; a
	 * missing key ends in a NullPointerException.
	 */
	private ArrayList<HashMap<String, ForeignLetterBean>> mDataList;

	private Typeface mFace;
	private Typeface mFaceBold;

	/**
	 * Fixed code that selects layout variants in getView: 2 gives five cells, 7 and 13 add
	 * sub-letters, 10 enlarges letters, 10 and 12 change pronunciation text, and 13 adds a line.
	 */
	private int mCurLang;
	/**
	 * Row of the cell that getView last highlighted; while it is still -1, onClick has no old
	 * highlight to clear. Nothing in this class sets it back to -1.
	 */
	private int curSelectedRow = -1;
	/**
	 * Column, 0 to 4, of that highlighted cell.
	 */
	private int curSelectedClumn;
	/**
	 * Flat index of the selected letter from the caller; -1 turns highlighting off. Clicks never
	 * change it.
	 */
	private int curposition;
	/**
	 * Cells per row, used to turn a row and column into a flat letter index.
	 */
	private int columns;

	public FrnLetterMainAdapter(Context context, ArrayList<HashMap<String, ForeignLetterBean>> dataList, int curLang, int curposition, int columns) {
		mContext = (Activity) context;
		mDataList = dataList;
		// Both typefaces are loaded once per adapter and shared by every row.
		mFace = Typeface.createFromAsset(context.getAssets(), "nanumgothic.png");
		mFaceBold = Typeface.createFromAsset(context.getAssets(), "nanumgothicbold.png");
		mCurLang = curLang;
		this.curposition = curposition;
		this.columns = columns;

	}

	public int getCount() {
		return mDataList.size();
	}

	public Object getItem(int position) {
		return mDataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the cell views of one inflated row; the sub-letter fields and the fourth and fifth
	 * cell fields stay null unless the matching mCurLang branch filled them.
	 */
	static class ViewHolder {
		TextView frn_letter_main_tv1;
		TextView frn_letter_main_tv2;
		TextView frn_letter_main_tv3;
		TextView frn_letter_main_tv4;
		TextView frn_letter_main_tv5;
		TextView frn_letter_subjoin_tv1;
		TextView frn_letter_subjoin_tv2;
		TextView frn_letter_subjoin_tv3;
		TextView frn_letter_subjoin_tv4;
		TextView frn_letter_subjoin_tv5;
		LinearLayout frn_letter_item_ll_1;
		LinearLayout frn_letter_item_ll_2;
		LinearLayout frn_letter_item_ll_3;
		LinearLayout frn_letter_item_ll_4;
		LinearLayout frn_letter_item_ll_5;
		LinearLayout frn_letter_item_ll_upper_4;
		LinearLayout frn_letter_item_ll_upper_5;
		TextView frn_letter_pron_tv1;
		TextView frn_letter_pron_tv2;
		TextView frn_letter_pron_tv3;
		TextView frn_letter_pron_tv4;
		TextView frn_letter_pron_tv5;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

			holder = new ViewHolder();

			// The view lookups and typeface setup below run only when a row is first inflated;
			// recycled rows keep them, which holds because mCurLang never changes.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.frn_letter_main_item, null);

			holder.frn_letter_main_tv1 = (TextView) convertView.findViewById(R.id.frn_letter_main_tv1);
			holder.frn_letter_pron_tv1 = (TextView) convertView.findViewById(R.id.frn_letter_pron_tv1);
			holder.frn_letter_item_ll_1 = (LinearLayout) convertView.findViewById(R.id.frn_letter_item_ll_1);
			// Code 10 enlarges the main letter instead of using the bold face.
			if (mCurLang == 10)
				holder.frn_letter_main_tv1.setTextSize(32);
			else
				holder.frn_letter_main_tv1.setTypeface(mFaceBold);

			holder.frn_letter_pron_tv1.setTypeface(mFace);

			// Sub-letter views are found and shown only for codes 7 and 13, and they are bound
			// later only under the same condition.
			if (mCurLang == 7 || mCurLang == 13) {
				holder.frn_letter_subjoin_tv1 = (TextView) convertView.findViewById(R.id.frn_letter_subjoin_tv1);
				holder.frn_letter_subjoin_tv1.setTypeface(mFace);
				holder.frn_letter_subjoin_tv1.setVisibility(View.VISIBLE);
			}

			holder.frn_letter_main_tv2 = (TextView) convertView.findViewById(R.id.frn_letter_main_tv2);
			holder.frn_letter_pron_tv2 = (TextView) convertView.findViewById(R.id.frn_letter_pron_tv2);
			holder.frn_letter_item_ll_2 = (LinearLayout) convertView.findViewById(R.id.frn_letter_item_ll_2);
			if (mCurLang == 10)
				holder.frn_letter_main_tv2.setTextSize(32);
			else
				holder.frn_letter_main_tv2.setTypeface(mFaceBold);
			holder.frn_letter_pron_tv2.setTypeface(mFace);

			if (mCurLang == 7 || mCurLang == 13) {
				holder.frn_letter_subjoin_tv2 = (TextView) convertView.findViewById(R.id.frn_letter_subjoin_tv2);
				holder.frn_letter_subjoin_tv2.setTypeface(mFace);
				holder.frn_letter_subjoin_tv2.setVisibility(View.VISIBLE);
			}

			holder.frn_letter_main_tv3 = (TextView) convertView.findViewById(R.id.frn_letter_main_tv3);
			holder.frn_letter_pron_tv3 = (TextView) convertView.findViewById(R.id.frn_letter_pron_tv3);
			holder.frn_letter_item_ll_3 = (LinearLayout) convertView.findViewById(R.id.frn_letter_item_ll_3);
			if (mCurLang == 10)
				holder.frn_letter_main_tv3.setTextSize(32);
			else
				holder.frn_letter_main_tv3.setTypeface(mFaceBold);
			holder.frn_letter_pron_tv3.setTypeface(mFace);

			if (mCurLang == 7 || mCurLang == 13) {
				holder.frn_letter_subjoin_tv3 = (TextView) convertView.findViewById(R.id.frn_letter_subjoin_tv3);
				holder.frn_letter_subjoin_tv3.setTypeface(mFace);
				holder.frn_letter_subjoin_tv3.setVisibility(View.VISIBLE);
			}

			// Code 2 replaces the bold face set above with the regular face on cells 1 to 3, then
			// reveals cells 4 and 5.
			if (mCurLang == 2) {

				holder.frn_letter_main_tv1.setTypeface(mFace);
				holder.frn_letter_main_tv2.setTypeface(mFace);
				holder.frn_letter_main_tv3.setTypeface(mFace);

				holder.frn_letter_main_tv4 = (TextView) convertView.findViewById(R.id.frn_letter_main_tv4);
				holder.frn_letter_pron_tv4 = (TextView) convertView.findViewById(R.id.frn_letter_pron_tv4);
				holder.frn_letter_item_ll_4 = (LinearLayout) convertView.findViewById(R.id.frn_letter_item_ll_4);
				holder.frn_letter_item_ll_upper_4 = (LinearLayout) convertView.findViewById(R.id.frn_letter_item_ll_upper_4);
				holder.frn_letter_item_ll_upper_4.setVisibility(View.VISIBLE);
				holder.frn_letter_main_tv4.setTypeface(mFace);

				holder.frn_letter_pron_tv4.setTypeface(mFace);

				holder.frn_letter_main_tv5 = (TextView) convertView.findViewById(R.id.frn_letter_main_tv5);
				holder.frn_letter_pron_tv5 = (TextView) convertView.findViewById(R.id.frn_letter_pron_tv5);
				holder.frn_letter_item_ll_5 = (LinearLayout) convertView.findViewById(R.id.frn_letter_item_ll_5);
				holder.frn_letter_item_ll_upper_5 = (LinearLayout) convertView.findViewById(R.id.frn_letter_item_ll_upper_5);
				holder.frn_letter_item_ll_upper_5.setVisibility(View.VISIBLE);
				holder.frn_letter_main_tv5.setTypeface(mFace);
				holder.frn_letter_pron_tv5.setTypeface(mFace);
			}

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Map for this row; its entries feed every cell bound below.
		final HashMap<String, ForeignLetterBean> hs = mDataList.get(position);

		holder.frn_letter_main_tv1.setText(hs.get("1").getLetter());
		holder.frn_letter_main_tv2.setText(hs.get("2").getLetter());
		holder.frn_letter_main_tv3.setText(hs.get("3").getLetter());
		// A null pronunciation symbol turns into the text null when concatenated; the block for
		// codes 10 and 12 rewrites such cells.
		holder.frn_letter_pron_tv1.setText(hs.get("1").getPronunSymbol() + hs.get("1").getPronunSymbolKr());
		holder.frn_letter_pron_tv2.setText(hs.get("2").getPronunSymbol() + hs.get("2").getPronunSymbolKr());
		holder.frn_letter_pron_tv3.setText(hs.get("3").getPronunSymbol() + hs.get("3").getPronunSymbolKr());

		// An empty or "0" letter marks a blank cell. Its listener is removed so a recycled row
		// does not keep a listener from another row.
		if (!hs.get("1").getLetter().equals("") && !hs.get("1").getLetter().equals("0")) {
			setClickListener(holder.frn_letter_item_ll_1, position, columns, mContext);
		} else {
			holder.frn_letter_item_ll_1.setOnClickListener(null);
		}

		if (!hs.get("2").getLetter().equals("") && !hs.get("2").getLetter().equals("0")) {
			setClickListener(holder.frn_letter_item_ll_2, position, columns, mContext);
		} else {
			holder.frn_letter_item_ll_2.setOnClickListener(null);
		}

		if (!hs.get("3").getLetter().equals("") && !hs.get("3").getLetter().equals("0")) {
			setClickListener(holder.frn_letter_item_ll_3, position, columns, mContext);
		} else {
			holder.frn_letter_item_ll_3.setOnClickListener(null);
		}

		// Highlight the cell matching the currently selected letter
		if (curposition != -1
				&& (columns * (position) + 0) == curposition
				) {
			// Example: with columns 3 and curposition 6, only row 2 matches here (3 * 2 + 0).
			// Recording the row and column lets a later click clear this highlight.
			holder.frn_letter_item_ll_1.setBackgroundResource(R.drawable.frn_letter_info_bg_press);
			curSelectedRow = position;
			curSelectedClumn = 0;
		} else {
			// Clearing the background is needed because a recycled row may still carry a highlight
			// from the row it showed before.
			holder.frn_letter_item_ll_1.setBackgroundResource(0);
		}

		if (curposition != -1 && columns * (position) + 1 == curposition
				) {
			holder.frn_letter_item_ll_2.setBackgroundResource(R.drawable.frn_letter_info_bg_press);
			curSelectedRow = position;
			curSelectedClumn = 1;
		} else {
			holder.frn_letter_item_ll_2.setBackgroundResource(0);
		}

		if (curposition != -1 && columns * (position) + 2 == curposition
				) {
			holder.frn_letter_item_ll_3.setBackgroundResource(R.drawable.frn_letter_info_bg_press);
			curSelectedRow = position;
			curSelectedClumn = 2;
		} else {
			holder.frn_letter_item_ll_3.setBackgroundResource(0);
		}

		if (mCurLang == 7 || mCurLang == 13) {
			holder.frn_letter_subjoin_tv1.setText(hs.get("1").getSubLetter());
			holder.frn_letter_subjoin_tv2.setText(hs.get("2").getSubLetter());
			holder.frn_letter_subjoin_tv3.setText(hs.get("3").getSubLetter());
		}

		if (mCurLang == 2)
		{
			// For code 2, a "0" letter in cells 1 to 3 is shown blank; the checks above already
			// removed their listeners.
			if (holder.frn_letter_main_tv1.getText().equals("0")) {
				holder.frn_letter_main_tv1.setText("");
				holder.frn_letter_pron_tv1.setText("");
			}
			if (holder.frn_letter_main_tv2.getText().equals("0")) {
				holder.frn_letter_main_tv2.setText("");
				holder.frn_letter_pron_tv2.setText("");
			}
			if (holder.frn_letter_main_tv3.getText().equals("0")) {
				holder.frn_letter_main_tv3.setText("");
				holder.frn_letter_pron_tv3.setText("");
			}

			// Cells 4 and 5 treat only "0" as blank, while cells 1 to 3 also treat an empty letter
			// as blank.
			if (!hs.get("4").getLetter().equals("0")) {
				holder.frn_letter_main_tv4.setText(hs.get("4").getLetter());
				holder.frn_letter_pron_tv4.setText(hs.get("4").getPronunSymbol() + hs.get("4").getPronunSymbolKr());
				setClickListener(holder.frn_letter_item_ll_4, position, columns, mContext);
			} else {
				holder.frn_letter_main_tv4.setText("");
				holder.frn_letter_pron_tv4.setText("");
				holder.frn_letter_item_ll_4.setOnClickListener(null);
			}

			if (!hs.get("5").getLetter().equals("0")) {
				holder.frn_letter_main_tv5.setText(hs.get("5").getLetter());
				holder.frn_letter_pron_tv5.setText(hs.get("5").getPronunSymbol() + hs.get("5").getPronunSymbolKr());
				setClickListener(holder.frn_letter_item_ll_5, position, columns, mContext);
			} else {
				holder.frn_letter_main_tv5.setText("");
				holder.frn_letter_pron_tv5.setText("");
				holder.frn_letter_item_ll_5.setOnClickListener(null);
			}

			// Same flat-index test as for cells 1 to 3, using offsets 3 and 4; with columns 5 and
			// curposition 13, cell 4 of row 2 is highlighted.
			if (curposition != -1 && columns * (position) + 3 == curposition
					) {
				holder.frn_letter_item_ll_4.setBackgroundResource(R.drawable.frn_letter_info_bg_press);
				curSelectedRow = position;
				curSelectedClumn = 3;
			} else {
				holder.frn_letter_item_ll_4.setBackgroundResource(0);
			}

			if (curposition != -1 && columns * (position) + 4 == curposition
					) {
				holder.frn_letter_item_ll_5.setBackgroundResource(R.drawable.frn_letter_info_bg_press);
				curSelectedRow = position;
				curSelectedClumn = 4;
			} else {
				holder.frn_letter_item_ll_5.setBackgroundResource(0);
			}

		}

		// For codes 10 and 12, a cell whose pronunciation symbol is null shows only
		// getPronunSymbolKr, with each ideographic space plus space removed.
		if (mCurLang == 10 || mCurLang == 12) {
			for (int i = 1; i <= 3; i++) {
				if (hs.get(Integer.toString(i)).getPronunSymbol() == null) {
					switch (i) {
					case 1:
						holder.frn_letter_pron_tv1.setText(hs.get("1").getPronunSymbolKr().replace("\u3000 ", ""));
						break;
					case 2:
						holder.frn_letter_pron_tv2.setText(hs.get("2").getPronunSymbolKr().replace("\u3000 ", ""));
						break;
					case 3:
						holder.frn_letter_pron_tv3.setText(hs.get("3").getPronunSymbolKr().replace("\u3000 ", ""));
						break;
					}
				}
			}
		}
		
		// The setText calls above replaced the text, so each bind appends exactly one newline.
		if(mCurLang == 13){
			holder.frn_letter_main_tv1.append("\n");
			holder.frn_letter_main_tv2.append("\n");
			holder.frn_letter_main_tv3.append("\n");
			
			// Negative bottom padding pulls the appended blank line back up
			holder.frn_letter_main_tv1.setPadding(0, 0, 0, -Util.dipToPixel(25));
			holder.frn_letter_main_tv2.setPadding(0, 0, 0, -Util.dipToPixel(25));
			holder.frn_letter_main_tv3.setPadding(0, 0, 0, -Util.dipToPixel(25));
			
			holder.frn_letter_subjoin_tv1.append("\n");
			holder.frn_letter_subjoin_tv2.append("\n");
			holder.frn_letter_subjoin_tv3.append("\n");

			// Sub-letters get a smaller negative bottom padding than the main letters.
			holder.frn_letter_subjoin_tv1.setPadding(0, 0, 0, -Util.dipToPixel(2));
			holder.frn_letter_subjoin_tv2.setPadding(0, 0, 0, -Util.dipToPixel(2));
			holder.frn_letter_subjoin_tv3.setPadding(0, 0, 0, -Util.dipToPixel(2));
		}

		return convertView;
	}

	/**
	 * Sets a listener on ll that computes the clicked letter index, clears the highlight recorded
	 * by getView, highlights ll and opens FrnLetterDetailActivity. position and columns are
	 * captured when the row is bound.
	 */
	public void setClickListener(LinearLayout ll, final int position, final int columns, final Activity context) {

		View.OnClickListener listener = new View.OnClickListener() {

			public void onClick(View ll) {
				int alphapos = 0;

				// The clicked view's id gives the column; with columns 5 and position 2, a click
				// on frn_letter_item_ll_4 gives 2 * 5 + 3 = 13.
				switch (ll.getId()) {
				case R.id.frn_letter_item_ll_1:
					alphapos = position * columns + 0;
					break;
				case R.id.frn_letter_item_ll_2:
					alphapos = position * columns + 1;
					break;
				case R.id.frn_letter_item_ll_3:
					alphapos = position * columns + 2;
					break;
				case R.id.frn_letter_item_ll_4:
					alphapos = position * columns + 3;
					break;
				case R.id.frn_letter_item_ll_5:
					alphapos = position * columns + 4;
					break;

				default:
					break;
				}

				// Convert the grid cell index to the letter index, skipping the blank cells
				if (mCurLang == 2) {
					// Traced values: 37 becomes 36, 39 to 45 each drop by 2 (40 becomes 38), 49
					// becomes 44, and any other index, such as 38 or 46, is unchanged.
					if (alphapos == 37)
						alphapos = 36;
					else if (38 < alphapos && alphapos < 46)
						alphapos = alphapos - 2;
					else if (alphapos == 49)
						alphapos = 44;
				}

				if (curSelectedRow != -1) {

					GridView gvtemp = ((GridView) context.findViewById(R.id.frn_letter_gv));

					// GridView children cover only visible rows, so the row is found by
					// subtracting the first visible position; an off-screen row gives null and
					// nothing is cleared here.
					LinearLayout lltemp = (LinearLayout) gvtemp.getChildAt(curSelectedRow - gvtemp.getFirstVisiblePosition());

					// The new layout is the target when curSelectedClumn matches no case, so the
					// background reset below changes no row on screen.
					LinearLayout frn_letter_item_ll_temp = new LinearLayout(context);

					if (lltemp != null) {
						switch (curSelectedClumn) {
						case 0:
							frn_letter_item_ll_temp = (LinearLayout) lltemp.getChildAt(curSelectedClumn)
									.findViewById(R.id.frn_letter_item_ll_1);
							break;
						case 1:
							frn_letter_item_ll_temp = (LinearLayout) lltemp.getChildAt(curSelectedClumn)
									.findViewById(R.id.frn_letter_item_ll_2);
							break;
						case 2:
							frn_letter_item_ll_temp = (LinearLayout) lltemp.getChildAt(curSelectedClumn)
									.findViewById(R.id.frn_letter_item_ll_3);
							break;
						case 3:
							frn_letter_item_ll_temp = (LinearLayout) lltemp.getChildAt(curSelectedClumn)
									.findViewById(R.id.frn_letter_item_ll_4);
							break;
						case 4:
							frn_letter_item_ll_temp = (LinearLayout) lltemp.getChildAt(curSelectedClumn)
									.findViewById(R.id.frn_letter_item_ll_5);
							break;

						}

						frn_letter_item_ll_temp.setBackgroundResource(0);
					}

				}

				// curSelectedRow and curSelectedClumn are not updated here; they keep pointing at
				// the cell getView last highlighted.
				ll.setBackgroundResource(R.drawable.frn_letter_info_bg_press);

				Intent lt = new Intent(context, FrnLetterDetailActivity.class);
				// The detail screen receives the computed letter index under "curScreen".
				lt.putExtra("curScreen", alphapos);

				context.startActivityForResult(lt, 0);

				context.overridePendingTransition(R.anim.right_in_left_out, R.anim.left_out_right_in);

			}
		};
		ll.setOnClickListener(listener);
	}
}
