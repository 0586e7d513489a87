/*
 * Exercises the Search screen as FrmMain's bottom bar opens it. The areas are suggestions while
 * typing, searches by Enter, result tabs, a result row expanding into a DetailLinearLayout panel,
 * web links when nothing is found, keyword history, category rows, and texts that exist for only
 * one sex. open() installs a language's database, opens Search and focuses its field. type() sets
 * the text and gives the app time to react, search() adds an Enter press, and awaitResult() waits
 * until the content animator leaves its searching child. ids(), red(), text() and row() read the
 * result lists, and sql() edits the installed database through DbManager's own connection to set
 * up a case.
 */
package com.nhn.android.phrasebookplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.nhn.android.Global;
import com.nhn.android.Host;
import com.nhn.android.db.obj.ExamSentence;
import com.nhn.android.dbManager.DbManager;
import com.nhn.android.view.DetailLinearLayout;
import com.nhn.util.MediaManager;
import com.nhn.util.Util;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/** Search as the main screen's bottom bar opens it, the user's finger in its field. */
	private static Search open(int language) throws Exception {
		// The database is installed before FrmMain is built so the main screen finds it.
		Host.installDatabase(language);
		// Mounted storage lets the app write under the SD card directory, where played audio is
		// copied.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity main = Robolectric.buildActivity(FrmMain.class).setup().get();
		// A condition that never holds turns Host.idle into a plain 300 ms wait for queued work.
		Host.idle(() -> false, 300);
		// The bar is the first child of bottomlay, and its second button opens Search.
		ViewGroup bar = (ViewGroup) ((ViewGroup) main.findViewById(R.id.bottomlay)).getChildAt(0);
		bar.getChildAt(1).performClick();
		Search s = (Search) Host.next(main);
		AutoCompleteTextView field = s.findViewById(R.id.search_btn_searchContent);
		field.requestFocus();
		shadowOf(s).setCurrentFocus(field); // Robolectric's getCurrentFocus reports only what the host sets
		return s;
	}

	/** Changes the installed database's content through the app's own connection. */
	private static void sql(Search s, String... statements) {
		// Called first so DbManager.dbHelper is set before its db is used.
		DbManager.getInstence(s);
		for (String statement : statements)
			DbManager.dbHelper.db.execSQL(statement);
	}

	private static void type(Search s, String text) {
		((TextView) s.findViewById(R.id.search_btn_searchContent)).setText(text);
		// The short wait lets the field's listener update suggestions or history.
		Host.idle(() -> false, 100);
	}

	/** Types the keyword, presses Enter and waits for the result page. */
	private static void search(Search s, String text) {
		type(s, text);
		View field = s.findViewById(R.id.search_btn_searchContent);
		// Down and up are both sent, like a real key press.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		awaitResult(s);
	}

	private static void awaitResult(Search s) {
		ViewAnimator content = s.findViewById(R.id.sm_va_content);
		// Child 4 is shown while a search runs; the wait allows 10 s for it to change, then 300 ms
		// more for the lists to fill.
		assertTrue(Host.idle(() -> content.getDisplayedChild() != 4, 10000));
		Host.idle(() -> false, 300);
	}

	/** Ids of a result list's rows: sentence ids, "c" + id for categories. */
	private static String ids(ListView lv) {
		StringBuilder b = new StringBuilder();
		// Footer rows are left out of the count, so only result rows are read.
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			ExamSentence e = (ExamSentence) lv.getAdapter().getItem(i);
			// A folder row is written as "c" plus its category id and a sentence as its id, giving
			// strings such as "c60 9".
			b.append(e.exam.isFolder() ? "c" + e.exam.getCategoryId() : e.exam.getId()).append(' ');
		}
		return b.toString().trim();
	}

	private static View row(ListView lv, int i) {
		// Valid only for rows on screen, since ListView keeps children just for visible positions.
		return lv.getChildAt(i - lv.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The red (keyword) parts of a text. */
	private static String red(View row, int id) {
		Spanned sp = (Spanned) ((TextView) row.findViewById(id)).getText();
		StringBuilder b = new StringBuilder();
		// Each coloured span's text is followed by "|", so two keywords read "How|you|".
		for (ForegroundColorSpan span : sp.getSpans(0, sp.length(), ForegroundColorSpan.class))
			b.append(sp.subSequence(sp.getSpanStart(span), sp.getSpanEnd(span))).append('|');
		return b.toString();
	}

	private static DetailLinearLayout expand(View row) {
		row.performClick();
		Host.idle(() -> false, 500);
		// After the click the panel is the row's second child; 500 ms lets it open.
		return (DetailLinearLayout) ((ViewGroup) row).getChildAt(1);
	}

	@Test
	public void keywordSearchFromSuggestionToSentencePanelAndTabs() throws Exception {
		Search s = open(1);
		Host.installAudio("en");
		type(s, "hel");
		ListView auto = s.findViewById(R.id.search_lv_auto);
		// Child 2 of the main animator is the suggestion list.
		assertEquals(2, ((ViewAnimator) s.findViewById(R.id.search_va_main_two)).getDisplayedChild());
		assertEquals(1, auto.getAdapter().getCount());
		// Tapping a suggestion runs the search itself, so only the result needs waiting for.
		auto.performItemClick(row(auto, 0), 0, 0);
		awaitResult(s);

		ListView all = s.findViewById(R.id.sm_lv_all);
		assertEquals("1", ids(all));
		assertEquals("Hello.", text(row(all, 0), R.id.sci_tv_fLan));
		assertEquals("Hello|", red(row(all, 0), R.id.sci_tv_fLan));
		DetailLinearLayout panel = expand(row(all, 0));
		assertTrue(panel.isOpen());
		panel.findViewById(R.id.play).performClick();
		assertTrue(MediaManager.myPlayer.isPlaying());
		// Playing copies the sentence's clip into the .audio/temp folder.
		assertTrue(new File(Util.getSDCardDir() + "/Android/data/com.nhn.android.phrasebook/.audio/temp/en_0001_m.mp3").exists());
		panel.findViewById(R.id.faverite).performClick();
		assertNotNull(DbManager.getInstence(s).checkF("1"));
		panel.findViewById(R.id.btn_show_detail).performClick();
		Intent detail = shadowOf(s).getNextStartedActivity();
		assertEquals(DetailShow.class.getName(), detail.getComponent().getClassName());
		// The detail screen reads its sentences from Global.mDatas, starting at SHOW_INDEX.
		assertEquals(0, detail.getIntExtra("SHOW_INDEX", -1));
		assertTrue(detail.getBooleanExtra("SEARCH_PAGE", false));
		assertEquals("1", Global.mDatas.get(0).exam.getId());

		// a dialogue line opens its dialogue
		search(s, "nice");
		panel = expand(row(all, 0));
		// The dialogue button shows only for a sentence that belongs to a dialogue.
		assertEquals(View.VISIBLE, panel.findViewById(R.id.dialog).getVisibility());
		panel.findViewById(R.id.dialog).performClick();
		Activity dialogue = Host.next(s);
		assertTrue(dialogue instanceof Dialogue);
		assertEquals("101", dialogue.getIntent().getStringExtra("SHOW_CID"));
		assertEquals("4", dialogue.getIntent().getStringExtra("EXAM_ID"));

		// all = categories, then sentences; one tab each
		search(s, "체크인");
		// The all tab lists categories before sentences: category 60, then sentence 9.
		assertEquals("c60 9", ids(all));
		s.findViewById(R.id.sm_tv_exam).performClick();
		Host.idle(() -> false, 300);
		assertEquals("9", ids(s.findViewById(R.id.sm_lv_explme)));
		s.findViewById(R.id.sm_tv_flag).performClick();
		Host.idle(() -> false, 300);
		ListView categories = s.findViewById(R.id.sm_lv_categry);
		assertEquals("c60", ids(categories));
		assertEquals("체크인|", red(row(categories, 0), R.id.sci_tv_mLan));
	}

	@Test
	public void noResultOffersDictionaryAllDictionaryAndTranslatorPages() throws Exception {
		Search s = open(1);
		search(s, "xyz");
		// Child 3 is the no-result page.
		assertEquals(3, ((ViewAnimator) s.findViewById(R.id.sm_va_content)).getDisplayedChild());
		assertEquals("\"xyz\"에 대한 검색 결과가 없습니다.", text(s.getWindow().getDecorView(), R.id.snr_result_one));
		String[][] links = { { "영어사전", Global.EN_M_DIC_SEARCH_URL + "xyz" },
				{ "전체 사전 검색", Global.All_M_DIC_SEARCH_URL + "xyz" }, { "번역기로 번역하기", Global.TRANS_DIC_URL } };
		int[] ids = { R.id.search_no_result_web_dic_hint_tv, R.id.search_no_result_web_dic_hint_all_tv,
				R.id.search_no_result_web_dic_hint_trans_tv };
		for (int i = 0; i < ids.length; i++) {
			TextView link = s.findViewById(ids[i]);
			assertEquals(links[i][0], link.getText().toString());
			link.performClick();
			// peek leaves the intent in place so Host.next can still start the page.
			Intent intent = shadowOf(s).peekNextStartedActivity();
			assertEquals(links[i][1], intent.getStringExtra("url_address"));
			assertEquals("search", intent.getStringExtra("source"));
			Activity page = Host.next(s);
			assertTrue(page instanceof InAppWebViewPage);
			WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.web_holder)).getChildAt(0);
			assertEquals(links[i][1], shadowOf(web).getLastLoadedUrl());
		}
	}

	@Test
	public void historyListsRecentKeywordsSearchesAgainAndIsCleared() throws Exception {
		Search s = open(1);
		ViewAnimator home = s.findViewById(R.id.search_va_main_two);
		assertEquals(0, home.getDisplayedChild());
		search(s, "hello");
		Thread.sleep(1100); // the history keeps times to the second
		search(s, "i'd");
		type(s, "");
		ListView history = s.findViewById(R.id.search_lv_history);
		assertEquals(1, home.getDisplayedChild());
		// Two keywords plus the clear-all row, newest first.
		assertEquals(3, history.getAdapter().getCount());
		assertEquals("i'd", text(row(history, 0), R.id.sh_tv_history));
		assertEquals("hello", text(row(history, 1), R.id.sh_tv_history));
		assertEquals("검색 기록 전체 삭제", text(row(history, 2), R.id.sh_tv_history));

		// Tapping a history row searches that keyword again.
		history.performItemClick(row(history, 1), 1, 1);
		awaitResult(s);
		assertEquals("1", ids(s.findViewById(R.id.sm_lv_all)));
		type(s, "");
		history.performItemClick(row(history, 2), 2, 2);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(() -> false, 100);
		// With the history cleared the home shows child 0 again.
		assertEquals(0, home.getDisplayedChild());
		assertEquals(1, DbManager.getInstence(s).getHistory("en").length);
	}

	@Test
	public void suggestionsComeFromHangulPinyinHanziAndForeignAlphabet() throws Exception {
		Search s = open(3);
		ListView auto = s.findViewById(R.id.search_lv_auto);
		// Each case is the typed text, the expected word, and its pinyin or null when the pinyin
		// line is hidden.
		String[][] cases = { { "ni", "你好", "nǐ hǎo" }, { "菜", "菜单", "cài dān" }, { "감사", "감사합니다", null } };
		for (String[] c : cases) {
			type(s, c[0]);
			assertEquals(c[0], 1, auto.getAdapter().getCount());
			View item = row(auto, 0);
			assertEquals(c[1], text(item, R.id.si_fLan));
			assertEquals(c[2] != null ? View.VISIBLE : View.GONE, item.findViewById(R.id.si_pinyin).getVisibility());
			if (c[2] != null) {
				assertEquals(c[2], text(item, R.id.si_pinyin));
				// Only the Latin "ni" colours the pinyin; text typed in hanzi or Hangul marks
				// nothing there.
				assertEquals(c[0].equals("ni") ? "nǐ|" : "", red(item, R.id.si_pinyin));
			}
		}
		// The stored language changes without reopening Search, and the next suggestions follow
		// it.
		Host.prefs().edit().putInt("FLanguage", 2).commit();
		type(s, "じゅう"); // the reading finds the written word
		assertEquals("住所", text(row(auto, 0), R.id.si_fLan));
		// With no match the suggestion adapter is empty.
		type(s, "zz");
		assertEquals(0, auto.getAdapter().getCount());
	}

	@Test
	public void oneWordMatchesKeywordStartsAndSeveralWordsRankTheSentenceWithMoreOfThemFirst() throws Exception {
		Search s = open(1);
		ListView all = s.findViewById(R.id.sm_lv_all);
		search(s, "yo");
		String[] found = ids(all).split(" ");
		Arrays.sort(found);
		// Sorted because a single word's result order is not checked.
		assertEquals("[2, 3, 4]", Arrays.toString(found));
		// "ou" occurs only inside words, not at their start, so the no-result page shows.
		search(s, "ou");
		assertEquals(3, ((ViewAnimator) s.findViewById(R.id.sm_va_content)).getDisplayedChild());
		search(s, "  how   you ");
		// Extra spaces are ignored, and sentences matching both words come before those matching
		// one.
		assertEquals("3 8 2 4", ids(all));
		assertEquals("How|you|", red(row(all, 0), R.id.sci_tv_fLan));
		Host.prefs().edit().putInt("FLanguage", 4).commit(); // French: a typed accent is folded as the index is
		search(s, "enchanté");
		assertEquals("3", ids(all));
	}

	@Test
	public void aSentenceFoundInOneSexShowsOnlyWhenThatSexHasAText() throws Exception {
		Search s = open(1);
		// Sentences 2 and 3 are indexed as female; 2 loses its female text, 3 gets one, and 4
		// loses its male text, so only 3 can be shown.
		sql(s, "UPDATE tbl_en_index SET sex='f' WHERE exam_id IN (2,3)",
				"UPDATE tbl_en SET exam_women_org='' WHERE exam_id=2",
				"UPDATE tbl_en SET exam_women_org='How do YOU do, madam?' WHERE exam_id=3",
				"UPDATE tbl_en SET exam_man_org='' WHERE exam_id=4");
		search(s, "you");
		ListView all = s.findViewById(R.id.sm_lv_all);
		assertEquals("3", ids(all));
		assertEquals("How do YOU do, madam?", text(row(all, 0), R.id.sci_tv_fLan));
		assertEquals("YOU|", red(row(all, 0), R.id.sci_tv_fLan));
	}

	@Test
	public void aCategoryRowOpensTheScreenOfItsLevel() throws Exception {
		Search s = open(1);
		ListView all = s.findViewById(R.id.sm_lv_all);
		// Each case is the keyword, expected row id, screen class, mType, and hasSmall or null
		// when it is not sent.
		Object[][] cases = { { "기본", "c1", FrmIn.class, 1, null }, { "인사", "c10", FrmSmall.class, 10, true },
				{ "택시", "c20", FrmSmallDetail.class, 20, false }, { "고마울", "c102", FrmSmallDetail.class, 102, false } };
		for (Object[] c : cases) {
			search(s, (String) c[0]);
			assertEquals(c[1], ids(all));
			row(all, 0).performClick();
			Activity next = Host.next(s);
			assertEquals(c[2], next.getClass());
			assertFalse(next.isFinishing());
			Intent intent = next.getIntent();
			assertEquals(c[3], intent.getIntExtra("mType", -1));
			if (c[4] != null) {
				// The default is the opposite of the expected value, so a missing extra fails.
				assertEquals(c[4], intent.getBooleanExtra("hasSmall", !(Boolean) c[4]));
				assertTrue(intent.getBooleanExtra("SEARCH_PAGE", false));
			}
		}
		// The last case's row is still listed, showing the category name and its path.
		assertEquals("고마울 때", text(row(all, 0), R.id.sci_tv_mLan));
		assertEquals("기본 표현>인사", text(row(all, 0), R.id.sci_tv_pinYin));
	}

	@Test
	public void searchesWithNothingFocusedAndReloadsOnReturnFromTheDetail() throws Exception {
		Search s = open(1);
		shadowOf(s).setCurrentFocus(null); // in touch mode nothing keeps focus once the field clears it
		search(s, "hello");
		ListView all = s.findViewById(R.id.sm_lv_all);
		assertEquals("1", ids(all));
		expand(row(all, 0)).findViewById(R.id.btn_show_detail).performClick();
		Intent detail = shadowOf(s).getNextStartedActivity();
		// the detail screen comes back after the user made the sentence a favourite
		shadowOf(s).receiveResult(detail, 3, new Intent().putExtra("ISDEL", 1));
		// The result makes Search run the search again, so the test waits for a fresh result.
		awaitResult(s);
		assertEquals("1", ids(all));
	}

}
