/*
 * Builds the browsing screens with Robolectric on the installed database and drives them through
 * their views: tile and list clicks, the language popup, row panels and their buttons, play-all
 * and repeat-all. The static helpers walk the view tree to find views, open a row's panel and wait
 * for it through Host.idle, tap through the window's root, read the audio entry last handed to the
 * player from the temp folder, and run SQL straight on the database file to reshape the data
 * partway through a test. AudioTest imports several of these helpers.
 */
package com.nhn.android.phrasebookplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.nhn.android.Host;
import com.nhn.android.view.DetailLinearLayout;
import com.nhn.android.view.DetailTextView;
import com.nhn.android.view.SetLangView;
import com.nhn.util.MediaManager;
import com.nhn.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Browsing phrases by situation from the home screen, the inline sentence panel and the language flag. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/** Views of a class under root, in layout order. */
	static <T extends View> List<T> views(View root, Class<T> type) {
		// Depth-first with the root before its children, so index 0 is the outermost match.
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/** The row titles (Korean) of a sentence list screen, sentences first, then dialogue lines. */
	static List<TextView> titles(Activity a) {
		// Rows are picked by the item_title id; their order is the depth-first order of views.
		List<TextView> titles = new ArrayList<TextView>();
		for (TextView t : views(a.getWindow().getDecorView(), TextView.class))
			if (t.getId() == R.id.item_title)
				titles.add(t);
		return titles;
	}

	static List<String> texts(List<? extends TextView> views) {
		List<String> texts = new ArrayList<String>();
		for (TextView v : views)
			texts.add(v.getText().toString());
		return texts;
	}

	/** The sentence panel of a row. */
	static DetailLinearLayout panel(TextView title) {
		View row = title;
		// The first ancestor that contains a panel is taken as the row, so the panel found there
		// is the title's own.
		while (views(row, DetailLinearLayout.class).isEmpty())
			row = (View) row.getParent();
		return views(row, DetailLinearLayout.class).get(0);
	}

	/** Taps a row title as a user does (dialogue rows take the tap on the title's row) and returns its opened panel. */
	static DetailLinearLayout open(TextView title) {
		(title.hasOnClickListeners() ? title : (View) title.getParent()).performClick();
		DetailLinearLayout panel = panel(title);
		// The test fails if the panel's isShow flag is not set within five seconds.
		assertTrue(Host.idle(() -> panel.isShow, 5000));
		return panel;
	}

	/** Taps a view where the user sees it: the whole view shows, and the touch goes in at the window's root. */
	static void tap(View v) {
		// With immediate set to true the parents scroll so the whole view can show; the 100 ms
		// idle lets layout settle before the visible rect is read.
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		Host.idle(() -> false, 100);
		Rect shown = new Rect();
		assertTrue(v.getGlobalVisibleRect(shown));
		// A visible height equal to the view's height means the view is not clipped at the top or
		// bottom.
		assertEquals(v.getHeight(), shown.height());
		// The touch goes in at the root at the visible centre, so whatever covers or clips the
		// view decides who gets it, as it would on a device.
		DetailShowTest.touch(v.getRootView(), MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY());
		DetailShowTest.touch(v.getRootView(), MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY());
		Host.idle(() -> false, 100);
	}

	/** The newest window (popup) root that holds a view of the type. */
	static <T extends View> T window(Class<T> type) {
		// The window roots are listed oldest first, so scanning from the end finds the newest
		// popup holding the type; null if none does.
		List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = roots.size() - 1; i >= 0; i--)
			if (!views(roots.get(i), type).isEmpty())
				return views(roots.get(i), type).get(0);
		return null;
	}

	/** What ActivityManager reports as the top of the task (the app reads it in onPause). */
	static void top(ComponentName top) {
		// Replaces the single task Host.reset set, which reported FrmMain on top.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		shadowOf(Host.app().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
	}

	/** The intent FrmMain and FrmIn start a middle category with. */
	static Intent middle(int id, boolean hasSmall, String name) {
		// hasSmall picks FrmSmall for a middle category with small ones and FrmSmallDetail
		// otherwise; both get the same three extras.
		return new Intent(Host.app(), hasSmall ? FrmSmall.class : FrmSmallDetail.class).putExtra("mType", id)
				.putExtra("hasSmall", hasSmall).putExtra("name", name);
	}

	@Test
	public void homeTileOpensMiddleCategoriesThenSentencesAndSmallCategories() throws Exception {
		Host.installDatabase(1);
		FrmMain main = Robolectric.buildActivity(FrmMain.class).setup().get();
		main.findViewById(1).performClick(); // tile 기본 표현
		ViewGroup finalList = (ViewGroup) main.findViewById(R.id.finallist);
		// The middle list shows up in finallist after the click, not at once, so the test waits
		// for its first child.
		assertTrue(Host.idle(() -> finalList.getChildCount() > 0, 5000));
		ListView middle = (ListView) finalList.getChildAt(0);
		List<String> rows = new ArrayList<String>();
		for (View row : views(middle, com.nhn.android.view.SimpleList.class))
			rows.add(((TextView) row.findViewById(R.id.text)).getText() + " " + ((TextView) row.findViewById(R.id.mid_count)).getText());
		// Each row is the name and its count: 4 sentences under 인사 and none under the other three.
		assertEquals(List.of("인사 4", "숫자 0", "시간 0", "날짜 0"), rows);
		// Category 10's small-type flag in main.list is awaited on its own, apart from the rows
		// checked above.
		assertTrue(Host.idle(() -> main.list.stream().anyMatch(c -> c.getId().equals("10") && c.isHasSmallType()), 5000));

		middle.getChildAt(0).performClick();
		// Host.next builds the activity FrmMain asked to start, with the intent it passed.
		Activity small = Host.next(main);
		assertTrue(small instanceof FrmSmall);
		assertEquals("인사", ((TextView) small.findViewById(R.id.header_title)).getText().toString());
		assertEquals(List.of("안녕하세요.", "감사합니다.", "처음 뵙겠습니다.", "만나서 반갑습니다."), texts(titles(small)));
		DetailLinearLayout panel = open(titles(small).get(0));
		assertEquals("Hello.", panel.tv_forLan.getText().toString());
		assertEquals("헬로.", panel.tv_spell.getText().toString());
		assertEquals(View.GONE, panel.tv_pinyin.getVisibility());

		small.findViewById(R.id.small_type).performClick(); // tab of small categories
		// The small_type tab switches the tag1 animator to child 1; the view with id 101 is then
		// the small category button.
		assertEquals(1, ((ViewAnimator) small.findViewById(R.id.tag1)).getDisplayedChild());
		small.findViewById(101).performClick();
		Activity detail = Host.next(small);
		assertTrue(detail instanceof FrmSmallDetail);
		assertEquals("만났을 때", ((TextView) detail.findViewById(R.id.header_title)).getText().toString());
		// 만났을 때 lists three of 인사's four sentences; 감사합니다 is not in it.
		assertEquals(List.of("안녕하세요.", "처음 뵙겠습니다.", "만나서 반갑습니다."), texts(titles(detail)));
	}

	@Test
	public void largeCategoryFromSearchListsItsMiddleCategoriesAndOpensEach() throws Exception {
		Host.installDatabase(1);
		// FrmIn gets the large category's id in mType and its name in "name".
		Intent fromSearch = new Intent(Host.app(), FrmIn.class).putExtra("name", "기본 표현").putExtra("mType", 1);
		FrmIn in = Robolectric.buildActivity(FrmIn.class, fromSearch).setup().get();
		ListView list = (ListView) in.findViewById(R.id.sf_lv_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.sfi_tv_content)).getText() + " "
					+ ((TextView) list.getChildAt(i).findViewById(R.id.sfi_tv_count)).getText());
		assertEquals(List.of("인사 4", "숫자 0", "시간 0", "날짜 0"), rows);

		// The first row starts FrmSmall with mType 10; the second, 숫자, has no small categories and
		// so opens FrmSmallDetail.
		shadowOf(list).performItemClick(0);
		Intent greeting = shadowOf(in).getNextStartedActivity();
		assertEquals(FrmSmall.class.getName(), greeting.getComponent().getClassName());
		assertEquals(10, greeting.getIntExtra("mType", -1));
		shadowOf(list).performItemClick(1);
		Activity numbers = Host.next(in);
		assertTrue(numbers instanceof FrmSmallDetail);
		assertEquals("숫자", ((TextView) numbers.findViewById(R.id.header_title)).getText().toString());
		// The name view shows the category name followed by 단어장.
		assertEquals("숫자 단어장", ((TextView) numbers.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void headerFlagRebuildsTheScreenInTheChosenLanguage() throws Exception {
		Host.installDatabase(1);
		Activity small = Robolectric.buildActivity(FrmSmall.class, middle(10, true, "인사")).setup().get();
		small.findViewById(R.id.lin_set_lang).performClick();
		// The flag opens a popup window, and window() finds its SetLangView.
		window(SetLangView.class).findViewById(R.id.item2).performClick(); // 중국어
		// The choice is stored as FLanguage 3; the row titles stay Korean and only the panel's
		// foreign text changes.
		assertEquals(3, Host.prefs().getInt("FLanguage", -1));
		assertEquals(List.of("안녕하세요.", "감사합니다.", "처음 뵙겠습니다.", "만나서 반갑습니다."), texts(titles(small)));
		DetailLinearLayout panel = open(titles(small).get(0));
		assertEquals("你好。", panel.tv_forLan.getText().toString());
		assertEquals("니 하오.", panel.tv_spell.getText().toString());
		assertEquals(View.VISIBLE, panel.tv_pinyin.getVisibility());
		assertEquals("nǐ hǎo.", panel.tv_pinyin.getText().toString());
	}

	/**
	 * A path relative to Util.getSDCardDir().
	 */
	static final String AUDIO = "/Android/data/com.nhn.android.phrasebook/.audio/";

	/** The audio entry the player was last given (MediaManager decrypts it into .audio/temp/). */
	static String played() {
		File[] files = new File(Util.getSDCardDir() + AUDIO + "temp").listFiles();
		// The name is taken from the first file listed, so it reads right while temp holds a
		// single entry; null when the folder is missing or empty.
		return files == null || files.length == 0 ? null : files[0].getName();
	}

	/** Runs SQL on the installed database file (a query's count, or a statement when count is false). */
	static long sql(String sql, boolean count) {
		// Opens its own read-write connection to the installed file and closes it when the try
		// ends; with count true the query must return a single number.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(Util.getSDCardDir()
				+ "/Android/data/com.nhn.android.phrasebook/files/MUL_LANG_ENCRYPTED", null, SQLiteDatabase.OPEN_READWRITE)) {
			if (count)
				return DatabaseUtils.longForQuery(db, sql, null);
			db.execSQL(sql);
			return 0;
		}
	}

	static long count(String query) {
		return sql(query, true);
	}

	@Test
	public void speakerOfALineDecidesManOrWomanTextAndAudio() throws Exception {
		Host.installDatabase(10); // Thai: the man's and the woman's forms differ
		Host.installAudio("th");
		// Storage is marked mounted so that playback can read the installed pack.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity detail = Robolectric.buildActivity(FrmSmallDetail.class, middle(101, false, "만났을 때")).setup().get();
		// Each row holds the foreign text, its Korean pronunciation and the expected audio entry,
		// whose _m or _f suffix follows the line's speaker.
		String[][] rows = { { "สวัสดีครับ", "사왓디 크랍", "th_0001_m.mp3" }, // me
				{ "ยินดีที่ได้รู้จักครับ", "인디 티 다이 루짝 크랍", "th_0003_m.mp3" }, // sa
				{ "ยินดีที่ได้พบคุณค่ะ", "인디 티 다이 폽 쿤 카", "th_0004_f.mp3" } }; // sb
		for (int i = 0; i < rows.length; i++) {
			DetailLinearLayout panel = open(titles(detail).get(i));
			assertEquals(rows[i][0], panel.tv_forLan.getText().toString());
			assertEquals(rows[i][1], panel.tv_spell.getText().toString());
			// tap sends a real touch through the window root instead of calling the button's click
			// listener.
			tap(panel.btn_play);
			assertEquals(rows[i][2], played());
		}
	}

	@Test
	public void pinyinAndJapaneseReadingsFollowTheDisplayOptions() throws Exception {
		Host.installDatabase(3);
		// With PINGYIN_OFF set to false the panel hides tv_pinyin.
		Host.prefs().edit().putBoolean("PINGYIN_OFF", false).commit();
		Activity cn = Robolectric.buildActivity(FrmSmallDetail.class, middle(101, false, "만났을 때")).setup().get();
		DetailLinearLayout panel = open(titles(cn).get(1));
		assertEquals("初次见面。", panel.tv_forLan.getText().toString());
		assertEquals(View.GONE, panel.tv_pinyin.getVisibility());

		// Reinstalling with language 2 gives Japanese. With JP_OFF unset the kanji is followed by
		// its reading; once JP_OFF is false a rebuilt screen shows the sentence without it.
		Host.installDatabase(2);
		Activity jp = Robolectric.buildActivity(FrmSmallDetail.class, middle(101, false, "만났을 때")).setup().get();
		assertEquals("初はじめまして。", open(titles(jp).get(1)).tv_forLan.getText().toString());
		Host.prefs().edit().putBoolean("JP_OFF", false).commit();
		jp = Robolectric.buildActivity(FrmSmallDetail.class, middle(101, false, "만났을 때")).setup().get();
		assertEquals("初めまして。", open(titles(jp).get(1)).tv_forLan.getText().toString());
	}

	@Test
	public void favouriteFromThePanelIsAddedRemovedAndRefusedAtTheLimit() throws Exception {
		Host.installDatabase(1);
		Activity small = Robolectric.buildActivity(FrmSmall.class, middle(10, true, "인사")).setup().get();
		DetailLinearLayout panel = open(titles(small).get(0));
		// Sentence 1 is filed under its middle category, 10.
		String filed = "select count(*) from tbl_favorite where exam_id = 1 and category_id = 10";
		panel.btn_favorite.performClick();
		assertEquals(1, count(filed));
		panel.btn_favorite.performClick();
		assertEquals(0, count(filed));

		// The recursive query adds 1000 favourites, exam ids 101 to 1100, all in category 10;
		// after that the next tap shows max_favorite and adds no row.
		sql("WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 1000) "
				+ "INSERT INTO tbl_favorite (exam_id, update_date, category_id) SELECT 100 + i, '2020-01-01', 10 FROM n", false);
		panel.btn_favorite.performClick();
		assertEquals(Host.app().getString(R.string.max_favorite), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, count(filed));
	}

	@Test
	public void playAllChainsTheRowsAndRepeatAllGoesOnInTheBackgroundUntilACall() throws Exception {
		Host.installDatabase(1);
		Host.installAudio("en");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<FrmSmall> screen = Robolectric.buildActivity(FrmSmall.class, middle(10, true, "인사")).setup();
		List<String> heard = new ArrayList<String>();
		// A name is recorded only when it differs from the last one, so a single playback seen on
		// several polls counts once; it always returns false so that idle keeps polling.
		BooleanSupplier listen = () -> {
			String now = played();
			if (now != null && (heard.isEmpty() || !heard.get(heard.size() - 1).equals(now)))
				heard.add(now);
			return false;
		};
		ImageView playAll = (ImageView) screen.get().findViewById(R.id.btn_play_all_iv);
		playAll.performClick();
		// Play-all has ended once the button's drawable is back to btn_play_all_start;
		// getCreatedFromResId tells which resource built the drawable.
		assertTrue(Host.idle(() -> listen.getAsBoolean() || shadowOf(playAll.getDrawable()).getCreatedFromResId() == R.drawable.btn_play_all_start, 30000));
		assertEquals(List.of("en_0001_m.mp3", "en_0002_m.mp3", "en_0003_m.mp3", "en_0004_f.mp3"), heard);

		screen.get().findViewById(R.id.btn_repeat_all_iv).performClick();
		// Nine names are the four from play-all, then repeat-all's four and the first one again.
		assertTrue(Host.idle(() -> listen.getAsBoolean() || heard.size() == 9, 30000));
		assertEquals(List.of("en_0001_m.mp3", "en_0002_m.mp3", "en_0003_m.mp3", "en_0004_f.mp3", "en_0001_m.mp3"), heard.subList(4, 9));
		// With the launcher reported on top the paused app is in the background, and the ongoing
		// "sentceplayer" notification must be posted.
		top(new ComponentName("com.android.launcher", "Home"));
		screen.pause().stop();
		NotificationManager nm = Host.app().getSystemService(NotificationManager.class);
		assertNotNull(shadowOf(nm).getNotification("sentceplayer", 0));
		assertTrue((shadowOf(nm).getNotification("sentceplayer", 0).flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// After a ringing phone-state broadcast the notification is removed and no new entry is
		// heard within three seconds.
		Host.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)); // a call comes in
		Host.idle(() -> false, 300);
		assertNull(shadowOf(nm).getNotification("sentceplayer", 0));
		int count = heard.size();
		Host.idle(listen, 3000);
		assertEquals(count, heard.size());
		assertFalse(MediaManager.myPlayer.isPlaying());

		// a leaf whose only sentence has no audio and which has no dialogue: play-all skips it and stops
		Activity checkIn = Robolectric.buildActivity(FrmSmallDetail.class, middle(60, false, "체크인")).setup().get();
		ImageView leafPlayAll = (ImageView) checkIn.findViewById(R.id.btn_play_all_iv);
		leafPlayAll.performClick();
		// Play-all must return to its start drawable within five seconds instead of waiting on the
		// sentence without audio.
		assertTrue(Host.idle(() -> shadowOf(leafPlayAll.getDrawable()).getCreatedFromResId() == R.drawable.btn_play_all_start, 5000));
	}

	/** Starts play-all and stops it while the first row is still opening (before its play message). */
	static void playAndStopAtOnce(Activity screen) {
		ImageView playAll = (ImageView) screen.findViewById(R.id.btn_play_all_iv);
		// The second click comes as soon as the first panel shows; after 1.5 s the start drawable
		// must be back and no entry may have reached temp.
		playAll.performClick();
		assertTrue(Host.idle(() -> panel(titles(screen).get(0)).isShow, 5000));
		playAll.performClick();
		Host.idle(() -> false, 1500);
		assertEquals(R.drawable.btn_play_all_start, shadowOf(playAll.getDrawable()).getCreatedFromResId());
		assertNull(played());
	}

	@Test
	public void playAllStoppedBeforeItsFirstRowPlaysStaysSilentAndRepeatAllGoesRoundListsWithAGap() throws Exception {
		Host.installDatabase(1);
		Host.installAudio("en");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		playAndStopAtOnce(Robolectric.buildActivity(FrmSmallDetail.class, middle(20, false, "택시")).setup().get()); // dialogue only
		Activity numbers = Robolectric.buildActivity(FrmSmallDetail.class, middle(29, false, "숫자")).setup().get(); // neither
		ImageView repeatAll = (ImageView) numbers.findViewById(R.id.btn_repeat_all_iv);
		// With neither sentences nor dialogue, repeat-all keeps its start drawable.
		repeatAll.performClick();
		assertEquals(R.drawable.btn_repeat_all_start, shadowOf(repeatAll.getDrawable()).getCreatedFromResId());

		sql("delete from tbl_used_freq where lang = 'en' and used_freq_type = 'me'", false); // a middle category of dialogue only
		playAndStopAtOnce(Robolectric.buildActivity(FrmSmall.class, middle(10, true, "인사")).setup().get());

		// sentences only, the last without audio: repeat-all skips it and starts over
		Host.installDatabase(1);
		sql("delete from tbl_used_freq where lang = 'en' and used_freq_type != 'me'", false);
		sql("update tbl_en set exam_man_audio = '0' where exam_id = 2", false);
		Activity small = Robolectric.buildActivity(FrmSmall.class, middle(10, true, "인사")).setup().get();
		small.findViewById(R.id.btn_repeat_all_iv).performClick();
		DetailLinearLayout first = panel(titles(small).get(0)), last = panel(titles(small).get(1));
		// First the last row opens, then the first opens again while the last is closed, which
		// shows the list has gone round.
		assertTrue(Host.idle(() -> last.isShow, 10000));
		assertTrue(Host.idle(() -> first.isShow && !last.isShow, 10000));
	}

	@Test
	public void arabicSentencePanelAddsItsGapOnce() throws Exception {
		Host.installDatabase(13);
		Activity small = Robolectric.buildActivity(FrmSmall.class, middle(10, true, "인사")).setup().get();
		DetailTextView foreign = open(titles(small).get(0)).tv_forLan;
		assertEquals(1, foreign.getLineCount());
		// The height is one line plus padding plus 10 dp, the gap counted once; counted twice it
		// would be 20 dp more than the line.
		assertEquals(foreign.getLineHeight() + foreign.getPaddingTop() + foreign.getPaddingBottom() + Util.dipToPixel(10),
				foreign.getHeight());
	}
}
