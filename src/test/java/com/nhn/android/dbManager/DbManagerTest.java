/*
 * Each test installs the database file and settings through Host.installDatabase with language
 * flag 1, takes the DbManager instance and asserts the ids, texts and counts its queries give from
 * that file's rows. Some tests switch the FLanguage setting partway through, and later queries in
 * the same test then return another language's texts. Others write favourites, search history or
 * voice history and read them back through the matching getters. The expected values come from the
 * served file's rows, so changing that file means updating these lists.
 */
package com.nhn.android.dbManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nhn.android.Host;
import com.nhn.android.db.obj.Category;
import com.nhn.android.db.obj.ExamSentence;
import com.nhn.android.db.obj.History;
import com.nhn.android.db.obj.SpeechRecHistory;
import com.nhn.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The queries and rules of the phrasebook database that the browse, search, favourites, history,
 * word-book and letters jobs rest on, against the database file the content stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {
	/**
	 * Taken after installation; the missing-file test replaces it with a manager built after the
	 * file is deleted.
	 */
	private DbManager db;

	@Before
	public void install() throws Exception {
		// installDatabase calls Host.reset first, which nulls DbManager.dbManager and dbHelper, so
		// getInstence builds a fresh manager on the newly copied file rather than handing back one
		// from an earlier test.
		Host.installDatabase(1);
		db = DbManager.getInstence(Host.app());
	}

	private static void language(int flag) {
		// Only the FLanguage preference is written; later queries in the same test return that
		// language's texts.
		Host.prefs().edit().putInt("FLanguage", flag).commit();
	}

	private static List<String> ids(List<ExamSentence> list) {
		// Keeps list order, so assertions on these ids also check the order the query returned.
		return list.stream().map(e -> e.exam.getId()).collect(Collectors.toList());
	}

	/** Favourites get millisecond times: a short pause keeps their order apart. */
	private int favour(String examId) throws InterruptedException {
		Thread.sleep(5);
		return db.addFavorites(examId);
	}

	// browse

	@Test
	public void browseTreeGivesCategoriesInOrderAndWhetherTheyHaveChildren() {
		List<Category> cats = db.queryCategory();
		// Only rows of type "1" are large categories here, and they come back as ids 1 to 5 in
		// that order.
		assertEquals(Arrays.asList("1", "2", "3", "4", "5"), cats.stream().filter(c -> "1".equals(c.getType()))
				.map(Category::getId).collect(Collectors.toList()));
		// queryCategory returns no rows of type "3".
		assertTrue(cats.stream().noneMatch(c -> "3".equals(c.getType())));
		Category greet = cats.stream().filter(c -> "10".equals(c.getId())).findFirst().get();
		assertEquals("인사", greet.getKo());
		// getMidCount gives its count as text: "4" for category 10, the same number the home tile
		// shows in BrowseTest.
		assertEquals("4", DbManager.getMidCount("", greet));
		// caculateCountSma gives 1 for category 10, which has the small categories 101 and 102,
		// and -1 for 20, which has none; the missing-file test shows -1 also when there is no
		// data.
		assertEquals(1, db.caculateCountSma("10"));
		assertEquals(-1, db.caculateCountSma("20"));
		assertEquals(Arrays.asList("101", "102"),
				db.querySmallCategory(10).stream().map(Category::getId).collect(Collectors.toList()));

		// the middle list of a large category leaves out the large category itself (its own parent)
		List<ExamSentence> mids = db.getInCategoryByParentId(1);
		// Category 1's middle list is 10, 29, 30 and 32; the first row's size of 4 is the sentence
		// count of category 10.
		assertEquals(Arrays.asList("10", "29", "30", "32"),
				mids.stream().map(e -> e.exam.getCategoryId()).collect(Collectors.toList()));
		assertEquals(4, mids.get(0).exam.getSize());
		// getCountBycId(10) is 2, matching the two small categories querySmallCategory(10)
		// returns.
		assertEquals(2, db.getCountBycId(10));
		// isFolder is true for a middle category that has small ones and false for one without; a
		// small category's getInCatoryId gives its parent, 10 for 101.
		assertTrue(db.getCategryById("10").exam.isFolder());
		assertFalse(db.getCategryById("20").exam.isFolder());
		assertEquals("10", db.getCategryById("101").exam.getInCatoryId());
	}

	@Test
	public void sentenceListsSplitBasicAndDialogueLines() {
		// a middle category with small ones takes its lists from tbl_used_freq
		assertEquals(Arrays.asList("1", "2"), ids(db.queryFreq(10, 1, true)));
		// The second argument picks the list: 1 gives basic sentences, 2 dialogue lines, whose
		// usedType "sa" and "sb" marks the two speakers.
		ArrayList<ExamSentence> dialogue = db.queryFreq(10, 2, true);
		assertEquals(Arrays.asList("3", "4"), ids(dialogue));
		assertEquals("sa", dialogue.get(0).exam.getUsedType());
		assertEquals("sb", dialogue.get(1).exam.getUsedType());
		// a small category or a middle one without children: the sentences' own category
		assertEquals(Arrays.asList("1"), ids(db.queryFreq(101, 1, false)));
		// The taxi lines carry the foreign and Korean texts with their <n|word> slots unchanged,
		// the man's audio entry name, and a null favourite id while the sentence is not favoured.
		ArrayList<ExamSentence> taxi = db.queryFreq(20, 2, false);
		assertEquals(Arrays.asList("5", "6"), ids(taxi));
		assertEquals("Please take me to this <1|address>.", taxi.get(0).exam.getManOrg());
		assertEquals("이 <1|주소>로 가 주세요.", taxi.get(0).exam.getMotherManOrg());
		assertEquals("en_0005_m.mp3", taxi.get(0).exam.getManAudio());
		assertNull(taxi.get(0).exam.getFavoriteId());
		// Sentence 60's first row has "0" as its audio name, which BrowseTest's check-in case
		// treats as a sentence without audio.
		assertEquals("0", db.queryFreq(60, 1, false).get(0).exam.getManAudio());
	}

	@Test
	public void sentenceQueriesCarryPinyinAndFavouriteState() {
		// With language 3 the rows carry pinyin. addFavorites returns the new favourite's id,
		// which must match the id found again through the shared link below.
		language(3);
		assertTrue(db.addFavorites("5") > 0);
		ExamSentence taxi = db.queryFreq(20, 2, false).get(0);
		assertEquals("qǐng dào zhè ge <1|dì zhǐ>.", taxi.exam.getPinyinMan());
		assertNotNull(taxi.exam.getFavoriteId());

		// queryDialogueByCid marks each line as favoured or not on its own, and gives the second
		// speaker's line the type "sb".
		ArrayList<ExamSentence> lines = db.queryDialogueByCid("20");
		assertEquals(Arrays.asList("5", "6"), ids(lines));
		assertTrue(lines.get(0).exam.isFavorite());
		assertFalse(lines.get(1).exam.isFavorite());
		assertEquals("sb", lines.get(1).exam.getType());
		assertEquals("hǎo de, wǒ zhī dào le.", lines.get(1).exam.getPinyinMan());
		// queryDialog adds the Korean texts and the woman's pronunciation and pinyin to each line.
		ArrayList<ExamSentence> cn = db.queryDialog("20");
		assertEquals(Arrays.asList("5", "6"), ids(cn));
		assertEquals("이 <1|주소>로 가 주세요.", cn.get(0).exam.getMotherManOrg());
		assertEquals("하오 더, 워 즈 다오 러.", cn.get(1).exam.getMotherWomenPron());
		assertEquals("hǎo de, wǒ zhī dào le.", cn.get(1).exam.getPinyinWomen());

		// the detail card shows the sentence in another language; a shared link opens it by id
		assertEquals("この<1|{住所|じゅうしょ}>までお{願|ねが}いします。", db.queryExamByExamId("tbl_jp", "5").getManOrg());
		assertEquals("고노 <1|주쇼>마데 오네가이시마스.", db.queryExamByExamId("tbl_jp", "5").getMotherManPron());
		// getExamByExamId takes the language code as an argument instead of reading FLanguage, and
		// still reports the favourite id set above.
		ExamSentence linked = db.getExamByExamId("5", "cn");
		assertEquals("请到这个<1|地址>。", linked.exam.getManOrg());
		assertEquals("qǐng dào zhè ge <1|dì zhǐ>.", linked.exam.getPinyinMan());
		assertEquals(taxi.exam.getFavoriteId(), linked.exam.getFavoriteId());
		// An unknown id gives back an ExamSentence whose exam has a null id, not a null result.
		assertNull(db.getExamByExamId("99", "cn").exam.getId());
	}

	@Test
	public void aMissingDatabaseFileLeavesTheCategoryListsEmpty() {
		// Clearing both statics makes getInstence build a new manager after the file is gone,
		// instead of returning the one created in install.
		DbManager.dbManager = null;
		DbManager.dbHelper = null;
		// The assertion fails the test if the file is not where installDatabase put it.
		assertTrue(new File(Util.getSDCardDir() + "/Android/data/com.nhn.android.phrasebook/files/MUL_LANG_ENCRYPTED").delete());
		db = DbManager.getInstence(Host.app());
		assertTrue(db.queryCategory().isEmpty());
		assertTrue(db.querySmallCategory(10).isEmpty());
		assertEquals(-1, db.caculateCountSma("10"));
		// queryCount returns its count as text, "0" when no database file is present.
		assertEquals("0", db.queryCount("", -1));
	}

	// search

	@Test
	public void keywordSearchFindsSentencesAndCategories() {
		assertTrue(db.addFavorites("7") > 0);
		// The favourite flag is set per row: 7 was favoured just above, 5 was not.
		ArrayList<ExamSentence> please = db.queryByInExam("plea", 0, 30);
		assertEquals(Arrays.asList("7", "5"), ids(please));
		assertTrue(please.get(0).exam.isFavorite());
		assertFalse(please.get(1).exam.isFavorite());
		assertEquals(Arrays.asList("9"), ids(db.queryByInExam("i'd", 0, 30)));
		// The Korean match's order is not asserted; its ids are sorted before the comparison.
		assertEquals(Arrays.asList("5", "7"), ids(db.queryByInExam("주세요", 0, 30)).stream().sorted().collect(Collectors.toList()));
		// more words matched rank first
		assertEquals(Arrays.asList("8", "3"), ids(db.queryMultiByInExam(new String[] { "how", "much" }, 0, 30)));

		// queryFlagByValue searches category names and is given an empty list here; a term
		// matching small categories returns each with its middle and large category names.
		ArrayList<ExamSentence> cats = db.queryFlagByValue("때", new ArrayList<ExamSentence>());
		assertEquals(Arrays.asList("101", "102"), cats.stream().map(e -> e.exam.getSmallCatoryId()).collect(Collectors.toList()));
		assertEquals("인사", cats.get(0).exam.getInCatory());
		assertEquals("기본 표현", cats.get(0).exam.getLargeCatory());
		// A term matching a middle category returns that category's id as the middle id together
		// with its large category's id.
		ExamSentence mid = db.queryFlagByValue("택시", new ArrayList<ExamSentence>()).get(0);
		assertEquals("20", mid.exam.getInCatoryId());
		assertEquals("2", mid.exam.getLargeCatoryId());
		// The apostrophe in "it's" reaches the query without an error and the result is an empty
		// list.
		assertTrue(db.queryFlagByValue("it's", new ArrayList<ExamSentence>()).isEmpty());
	}

	@Test
	public void voiceResultsAreLookedUpByIdAndSex() {
		ArrayList<HashMap<String, String>> spoken = new ArrayList<HashMap<String, String>>();
		// Each voice result is a map with "id" and "sex" keys.
		spoken.add(new HashMap<String, String>(Map.of("id", "4", "sex", "f")));
		language(4);
		// from the voice search only the spoken sex; otherwise every sex the index holds
		ArrayList<ExamSentence> fr = db.queryWithIDInExam(spoken, "fr", true);
		// With true only the spoken "f" row of sentence 4 comes back; with false both of its rows
		// do.
		assertEquals(1, fr.size());
		assertEquals("f", fr.get(0).exam.isSex());
		assertEquals(2, db.queryWithIDInExam(spoken, "fr", false).size());
		// For the "th" index sentence 4 has only an "f" row, so even with false a single row is
		// returned.
		language(10);
		assertEquals(Arrays.asList("f"), db.queryWithIDInExam(spoken, "th", false).stream()
				.map(e -> e.exam.isSex()).collect(Collectors.toList()));
	}

	// favourites

	@Test
	public void favouritesAreFiledUnderTheirMiddleCategoryNewestFirst() throws Exception {
		// favour returns the new row's id; the second favourite gets first + 1, and favouring "1"
		// again returns -1 without adding a row, so queryCount stays "2".
		int first = favour("1");
		assertTrue(first > 0);
		assertEquals(first + 1, favour("5"));
		assertEquals(-1, favour("1"));
		assertEquals("2", db.queryCount("", -1));

		// queryFavorites(1, null) lists newest first and gives each row its middle category id and
		// both languages' texts.
		ArrayList<ExamSentence> all = db.queryFavorites(1, null);
		assertEquals(Arrays.asList("5", "1"), ids(all));
		assertEquals("20", all.get(0).exam.getInCatoryId());
		assertEquals("10", all.get(1).exam.getInCatoryId());
		assertEquals("Hello.", all.get(1).exam.getManOrg());
		assertEquals("안녕하세요.", all.get(1).exam.getMotherManOrg());
		assertEquals(Arrays.asList("1"), ids(db.queryFavoritesByCId("10")));
		// checkF gives the favourite id as text for a favoured sentence and null for one that is
		// not favoured.
		assertEquals(String.valueOf(first), db.checkF("1"));
		assertNull(db.checkF("2"));

		// queryCt groups favourites into one folder per middle category, ordered by its id, with
		// the names of the middle and large category and the number of favourites (one in 10).
		ArrayList<ExamSentence> folders = db.queryCt();
		assertEquals(Arrays.asList("10", "20"), folders.stream().map(e -> e.exam.getInCatoryId()).collect(Collectors.toList()));
		assertEquals("택시", folders.get(1).exam.getInCatory());
		assertEquals("교통", folders.get(1).exam.getLargeCatory());
		assertEquals(1, folders.get(0).exam.getSize());
	}

	// history

	private void seedHistory(int id, String keyword, int second) {
		// second becomes the stamp's minutes and seconds, e.g. 100 gives 01:40, so a larger second
		// makes a newer row.
		History h = new History();
		h.setId(id);
		h.setKeyword(keyword);
		h.setLang("en");
		h.setData(String.format("2020-01-01 00:%02d:%02d", second / 60, second % 60));
		db.addHistory(h);
	}

	@Test
	public void searchHistoryKeepsOneRowPerKeywordNewestFirst() {
		seedHistory(1, "hello", 1);
		seedHistory(2, "menu", 2);
		// getHistory lists the language's keywords newest first and ends with one null element.
		assertArrayEquals(new String[] { "menu", "hello", null }, db.getHistory("en"));
		// a keyword searched again only moves to the top
		assertEquals(0, db.addHistory("hello"));
		assertArrayEquals(new String[] { "hello", "menu", null }, db.getHistory("en"));
		assertEquals(1, db.addHistory("it's"));
		assertEquals(0, db.addHistory("it's"));
		assertEquals(3, db.getAllHistory().size());
		// The keyword added without a language is stored with lang "en".
		assertTrue(db.getAllHistory().stream().anyMatch(h -> "it's".equals(h.getKeyword()) && "en".equals(h.getLang())));
		// delHistory returns 1 and leaves getHistory with only its trailing null.
		assertEquals(1, db.delHistory());
		assertArrayEquals(new String[] { null }, db.getHistory("en"));
	}

	@Test
	public void searchHistoryDropsTheOldestBeyondOneHundred() {
		// Seeds 100 rows at seconds 1 to 100, which makes word1 the oldest.
		for (int i = 1; i <= 100; i++)
			seedHistory(i, "word" + i, i);
		// The 101st keyword is still added (1), and word1 is the row dropped: the size stays 100
		// and word2 is now last.
		assertEquals(1, db.addHistory("new"));
		ArrayList<History> all = db.getAllHistory();
		assertEquals(100, all.size());
		assertEquals("new", all.get(0).getKeyword());
		assertEquals("word2", all.get(99).getKeyword());
	}

	@Test
	public void voiceHistoryKeepsTenAndGivesBackTheMatchedSentences() {
		for (int i = 0; i < 10; i++)
			assertEquals(1, db.addSpeechRecHistory("word" + i, "shown" + i, "en", 0, i + ",m;"));
		assertEquals(0, db.addSpeechRecHistory("word5", "shown5", "en", 0, "5,m;"));
		assertEquals(1, db.addSpeechRecHistory("it's", "it's", "en", 1, "9,m;2,f;"));
		// After one more keyword the array has 11 elements, holding "it's" but no longer the
		// oldest, word0.
		List<String> kept = Arrays.asList(db.getSpechRecHistory());
		assertEquals(11, kept.size());
		assertTrue(kept.contains("it's"));
		assertFalse(kept.contains("word0"));
		// The matched ids and the exact-match flag come back as stored.
		SpeechRecHistory found = db.getResultFromSpeechRecHistory("it's");
		assertEquals("9,m;2,f;", found.getExamIds());
		assertEquals(1, found.getIsExactMatching());
		// delSpeechRecHistory returns 1 and leaves the keyword array holding a single null.
		assertEquals(1, db.delSpeechRecHistory());
		assertArrayEquals(new String[] { null }, db.getSpechRecHistory());
	}

	// word books and letters

}
