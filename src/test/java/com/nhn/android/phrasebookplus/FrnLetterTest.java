/*
 * Checks the foreign letter table FrnLetterMainActivity and its detail pages for several
 * languages, reached both from the settings screen and from a stored language. table() stores the
 * language through FrmMain's preference editor before building the table, and cell() scrolls the
 * GridView until a row is laid out and returns one cell. row() joins a row's letters, and marked()
 * tells whether a cell shows the pressed background used to mark the letter last seen. visit()
 * opens a cell's detail page, pages right with the arrows, presses back and feeds the result to
 * the table by pausing, stopping, delivering and resuming it, as the system does when the table is
 * covered.
 */
package com.nhn.android.phrasebookplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.nhn.android.Host;
import com.nhn.android.view.ScrollLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The foreign letter table and its letter-by-letter pages. */
@RunWith(RobolectricTestRunner.class)
public class FrnLetterTest {
	/**
	 * CELL and LETTER are parallel by column: the cell container and the letter TextView inside
	 * it.
	 */
	private static final int[] CELL = { R.id.frn_letter_item_ll_1, R.id.frn_letter_item_ll_2, R.id.frn_letter_item_ll_3,
			R.id.frn_letter_item_ll_4, R.id.frn_letter_item_ll_5 };
	private static final int[] LETTER = { R.id.frn_letter_main_tv1, R.id.frn_letter_main_tv2, R.id.frn_letter_main_tv3,
			R.id.frn_letter_main_tv4, R.id.frn_letter_main_tv5 };

	@Before
	public void setUp() throws Exception {
		Host.installDatabase(1);
		// Letters come from the installed database, so the tests run without a network.
		Host.network(-1);
	}

	private static ActivityController<FrnLetterMainActivity> table(int language) {
		// The table reads FLanguage when it is built, so the value is committed before
		// buildActivity.
		FrmMain.setFLanguageEditor.putInt("FLanguage", language).commit();
		return Robolectric.buildActivity(FrnLetterMainActivity.class).setup();
	}

	private static View cell(Activity table, int row, int column) {
		GridView gv = table.findViewById(R.id.frn_letter_gv);
		// Lets the grid lay out its children before positions are read.
		shadowOf(Looper.getMainLooper()).idle();
		// A GridView only holds views for visible rows, so a row outside that window is scrolled
		// in first.
		if (row < gv.getFirstVisiblePosition() || row >= gv.getFirstVisiblePosition() + gv.getChildCount()) {
			gv.setSelection(row); // scroll the row into view
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The adapter position becomes a child index by subtracting the first visible position:
		// row 7 with position 5 first is child 2.
		return gv.getChildAt(row - gv.getFirstVisiblePosition()).findViewById(CELL[column]);
	}

	/** The letters of one table row as shown, blanks as "". */
	private static String row(Activity table, int row, int columns) {
		StringBuilder s = new StringBuilder();
		for (int c = 0; c < columns; c++)
			s.append(c > 0 ? "," : "").append(((TextView) cell(table, row, c).findViewById(LETTER[c])).getText());
		return s.toString();
	}

	private static boolean marked(View cell) {
		// No background means the cell is not marked.
		return cell.getBackground() != null
				&& shadowOf(cell.getBackground()).getCreatedFromResId() == R.drawable.frn_letter_info_bg_press;
	}

	private static String page(ScrollLayout sv) {
		// getCurScreen gives the page shown; its first letter field names the letter.
		return ((TextView) sv.getChildAt(sv.getCurScreen()).findViewById(R.id.frn_letter_item1)).getText().toString();
	}

	/** Opens the letter in the given cell, pages by the arrows, goes back; returns the table again. */
	private static Intent visit(ActivityController<FrnLetterMainActivity> table, int row, int column, String first,
			int right) throws Exception {
		cell(table.get(), row, column).performClick();
		Intent open = shadowOf(table.get()).getNextStartedActivity();
		FrnLetterDetailActivity detail = Robolectric.buildActivity(FrnLetterDetailActivity.class, open).setup().get();
		ScrollLayout sv = detail.findViewById(R.id.frn_letter_detail_scrolllayout);
		assertEquals(first, page(sv));
		// Each right arrow moves one letter, so from B two taps reach D.
		for (int i = 0; i < right; i++)
			sv.getChildAt(sv.getCurScreen()).findViewById(R.id.btn_arrow_right).performClick();
		detail.onBackPressed();
		Intent result = shadowOf(detail).getResultIntent();
		// The table must be paused and stopped before receiveResult and then restarted, so the
		// result arrives as it would on return from the detail page.
		table.pause().stop();
		shadowOf(table.get()).receiveResult(open, shadowOf(detail).getResultCode(), result);
		table.restart().resume();
		return result;
	}

	@Test
	public void lettersFromSettingPageByPageAndBack() throws Exception {
		Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		s.findViewById(R.id.setting_btn_frnletter).performClick();
		ActivityController<FrnLetterMainActivity> table = Robolectric.buildActivity(FrnLetterMainActivity.class,
				shadowOf(s).getNextStartedActivity()).setup();
		assertEquals("A,B,C", row(table.get(), 0, 3));
		assertEquals("D,E,", row(table.get(), 1, 3));
		assertEquals("[ei]에이", ((TextView) cell(table.get(), 0, 0).findViewById(R.id.frn_letter_pron_tv1)).getText().toString());

		Intent back = visit(table, 0, 1, "B", 2);
		// From B two pages right reaches D, position 3 counting A as 0.
		assertEquals(3, back.getIntExtra("curposition", -1));
		// D sits at row 1, column 0, which is marked; B, the letter first opened, is not.
		assertTrue(marked(cell(table.get(), 1, 0)));
		assertFalse(marked(cell(table.get(), 0, 1)));
	}

	@Test
	public void letterTablesByLanguage() throws Exception {
		// Japanese: hiragana and katakana, five to a row, blank cells left empty
		ActivityController<FrnLetterMainActivity> jp = table(2);
		Activity t = jp.get();
		assertEquals(View.VISIBLE, t.findViewById(R.id.frn_letter_selector_ll).getVisibility());
		assertEquals("あ,い,う,え,お", row(t, 0, 5));
		// Columns 1 and 3 of this row are blank.
		assertEquals("や,,ゆ,,よ", row(t, 7, 5));
		// a letter after the blank cells opens its own page and is marked on return
		visit(jp, 7, 4, "よ", 0);
		assertTrue(marked(cell(t, 7, 4)));
		// The second selector switches the table to katakana.
		t.findViewById(R.id.frn_letter_selector_tv2).performClick();
		assertEquals("ア,イ,ウ,エ,オ", row(t, 0, 5));
		// the katakana page says so on return, and the table stays on katakana
		Intent back = visit(jp, 0, 1, "イ", 0);
		// isRightTab in the result tells the table to stay on the second tab.
		assertTrue(back.getBooleanExtra("isRightTab", false));
		assertEquals("ア,イ,ウ,エ,オ", row(t, 0, 5));
		assertTrue(marked(cell(t, 0, 1)));

		// Thai (picked there, still on the right tab): vowels and consonants, the Korean reading alone
		t.findViewById(R.id.frn_letter_ll_title).performClick();
		// The title opens the language picker and SettingTest.pick chooses entry 10; the second
		// tab still selected now shows vowels.
		SettingTest.pick(10);
		assertEquals("모음", ((TextView) t.findViewById(R.id.frn_letter_selector_tv2)).getText().toString());
		assertEquals("ะ,า,ิ", row(t, 0, 3));
		t.findViewById(R.id.frn_letter_selector_tv1).performClick();
		assertEquals("ก,ข,ค", row(t, 0, 3));
		assertEquals("꺼 까이", ((TextView) cell(t, 0, 0).findViewById(R.id.frn_letter_pron_tv1)).getText().toString());

		// one table for the others, none for Chinese
		t = table(6).get();
		assertEquals(View.GONE, t.findViewById(R.id.frn_letter_selector_ll).getVisibility());
		assertEquals("A,Ä,ß", row(t, 0, 3));
		t = table(3).get();
		// Child 1 of the animator is what shows for language 3 instead of a grid.
		assertEquals(1, ((ViewAnimator) t.findViewById(R.id.frn_letter_va)).getDisplayedChild());
	}
}
