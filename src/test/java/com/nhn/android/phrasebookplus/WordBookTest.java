/*
 * Robolectric tests of the date, time and number word books, each opened the way a user reaches
 * it: book() starts FrmSmallDetail for a category, taps the row labelled with the name plus the
 * word-book suffix, and returns the activity that tap started. setUp installs the database and
 * English audio, sets the network state and marks external storage mounted, so words load and the
 * play buttons can sound. The text, row and touch helpers read labels, build list rows and tap
 * SlideView cells. The tests then check the shown words, pronunciations and audio, and switch the
 * language through SettingTest.pick to see the rows change.
 */
package com.nhn.android.phrasebookplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.android.Host;
import com.nhn.android.view.SlideView;
import com.nhn.util.MediaManager;
import com.nhn.util.NationalFlag;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The date, time and number word books reached from the vocabulary row of their categories. */
@RunWith(RobolectricTestRunner.class)
public class WordBookTest {

	@Before
	public void setUp() throws Exception {
		Host.installDatabase(1);
		Host.installAudio("en");
		Host.network(-1);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The category screen FrmMain opens for a middle category, then a tap on its vocabulary row. */
	private static Activity book(int category, String name) throws Exception {
		Intent i = new Intent(Host.app(), FrmSmallDetail.class).putExtra("mType", category).putExtra("hasSmall", false)
				.putExtra("name", name);
		Activity list = Robolectric.buildActivity(FrmSmallDetail.class, i).setup().get();
		// The label found is not always the view that holds the click listener, so the loop climbs
		// parents until it reaches the row that handles the tap.
		View row = text(list, name + " 단어장");
		while (!row.hasOnClickListeners())
			row = (View) row.getParent();
		row.performClick();
		// Host.next returns the activity that the click started from the list screen.
		Activity book = Host.next(list);
		assertEquals(name + " 단어장", book.getIntent().getStringExtra("title"));
		return book;
	}

	private static TextView text(Activity a, String text) {
		// Searches every TextView under the window's decor view and returns the first whose text
		// matches exactly; a missing label fails the test with the text it looked for.
		for (TextView tv : SettingTest.all(a.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>()))
			if (tv.getText().toString().equals(text))
				return tv;
		throw new AssertionError("not shown: " + text);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Row i of a word list (after its header picture). */
	private static View row(ListView lv, int i) {
		// Adapter position 0 is the header picture, so word i is at position i + 1; for example,
		// row(lv, 0) asks for getView(1). A null convertView inflates a fresh row on every call.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	private static void touch(SlideView sv, int index) {
		View cell = sv.getChildAt(0) instanceof TextView ? sv.getChildAt(index)
				: ((android.view.ViewGroup) sv.getChildAt(index / 12)).getChildAt(index % 12);
		View line = (View) cell.getParent();
		float x = cell.getLeft() + cell.getWidth() / 2f;
		// A direct child's parent is the SlideView itself, so y is half the SlideView's height
		// from 0; otherwise y is the middle of the line group, offset by its top.
		float y = (line == sv ? 0 : line.getTop()) + (line == sv ? sv.getHeight() : line.getHeight()) / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 10 ms apart make a tap; the looper is then idled so
		// the screen's posted updates run before the assertions.
		sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		sv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dateBookShowsTodayWeekDaysAndOthers() throws Exception {
		Activity d = book(32, "날짜");
		LocalDate today = LocalDate.now();
		View month = d.findViewById(R.id.dso_in_month), day = d.findViewById(R.id.dso_in_day);
		String[] months = { "January", "February", "March", "April", "May", "June", "July", "August", "September",
				"October", "November", "December" };
		// The panels start at today's date: for March, the number reads 3 and the name is
		// months[2].
		assertEquals(String.valueOf(today.getMonthValue()), text(month, R.id.dsoi_tv_num));
		assertEquals(months[today.getMonthValue() - 1], text(month, R.id.dsoi_tv_fLan));
		assertEquals(String.valueOf(today.getDayOfMonth()), text(day, R.id.dsoi_tv_num));
		assertFalse(text(day, R.id.dsoi_tv_pron).isEmpty());
		month.findViewById(R.id.dsoi_iv_play).performClick();
		assertTrue(MediaManager.myPlayer.isPlaying());

		d.findViewById(R.id.ds_tv_week).performClick();
		ListView week = d.findViewById(R.id.ds_lv_two);
		// Seven week days plus two more adapter entries, one of them the header picture that row()
		// skips.
		assertEquals(7 + 2, week.getAdapter().getCount());
		assertEquals("Monday", text(row(week, 0), R.id.dsti_tv_two));
		assertEquals("월요일", text(row(week, 0), R.id.dsti_tv_one));
		d.findViewById(R.id.ds_tv_other).performClick();
		ListView other = d.findViewById(R.id.ds_lv_three);
		assertEquals("tomorrow", text(row(other, 1), R.id.dsti_tv_two));

		// another language: Chinese names with their pinyin
		d.findViewById(R.id.ds_tv_date).performClick();
		d.findViewById(R.id.ds_ll_flag).performClick();
		SettingTest.pick(3);
		// Splitting the twelve names on the month character gives 12 parts; part month-1 gets the
		// character back, so November gives the eleventh part plus the month character.
		assertEquals("一月二月三月四月五月六月七月八月九月十月十一月十二月".split("月")[today.getMonthValue() - 1] + "月",
				text(month, R.id.dsoi_tv_fLan));
		assertEquals(View.VISIBLE, month.findViewById(R.id.dsoi_tv_pingyin).getVisibility());
	}

	@Test
	public void dayPickerFollowsTheMonthLength() throws Exception {
		// DateShow is started directly, with only the title extra, to test the pickers on their
		// own.
		Activity d = Robolectric.buildActivity(DateShow.class, new Intent().putExtra("title", "날짜 단어장")).setup().get();
		SlideView months = d.findViewById(R.id.dso_sv_all), days = d.findViewById(R.id.dso_sv_day);
		View day = d.findViewById(R.id.dso_in_day);
		touch(months, 0);
		// Index 30 is the 31st day, so January must show the ordinal 31st.
		touch(days, 30);
		assertEquals("31st", text(day, R.id.dsoi_tv_fLan));
		// February has 28 or 29 days depending on the current year, so the expected count is
		// computed rather than fixed.
		int february = YearMonth.of(LocalDate.now().getYear(), 2).lengthOfMonth();
		touch(months, 1);
		// Moving from day 31 to February clamps the chosen day to the month's last day.
		assertEquals(february + "", text(day, R.id.dsoi_tv_num));
		for (int n = 1; n <= 31; n++)
			assertEquals("day " + n, n <= february, days.getView(n - 1).getVisibility() == View.VISIBLE);
		touch(months, 2);
		touch(days, 30);
		touch(months, 3);
		// Day 31 chosen in March, then April with 30 days, clamps the day to the 30th and hides
		// cell 30 as INVISIBLE.
		assertEquals("30th", text(day, R.id.dsoi_tv_fLan));
		assertEquals(View.INVISIBLE, days.getView(30).getVisibility());
	}

	@Test
	public void timeBookListsTimesWithTheirAudio() throws Exception {
		Activity t = book(30, "시간");
		ListView lv = t.findViewById(R.id.ts_lv_one);
		assertEquals("one o'clock", text(row(lv, 0), R.id.dsti_tv_two));
		assertEquals("원 어클락", text(row(lv, 0), R.id.dsti_tv_three));
		assertFalse(row(lv, 3).findViewById(R.id.dsti_iv_play).isEnabled());
		row(lv, 0).findViewById(R.id.dsti_iv_play).performClick();
		assertTrue(MediaManager.myPlayer.isPlaying());
		t.findViewById(R.id.ts_ll_title).performClick();
		// Picking another language in the dialog redraws the same list, so row 0 now shows that
		// language's text.
		SettingTest.pick(2);
		assertEquals("1時いちじ", text(row(lv, 0), R.id.dsti_tv_two));
	}

	@Test
	public void numberBookHasTabsForOnesTensHundredsThousands() throws Exception {
		Activity n = book(29, "숫자");
		assertEquals("one", text(row((ListView) n.findViewById(R.id.num_lv_one), 0), R.id.dsti_tv_two));
		n.findViewById(R.id.num_tv_two).performClick();
		assertEquals("twenty", text(row((ListView) n.findViewById(R.id.num_lv_two), 1), R.id.dsti_tv_two));
		n.findViewById(R.id.num_tv_four).performClick();
		ListView thousands = n.findViewById(R.id.num_lv_four);
		assertEquals("10000 (만)", text(row(thousands, 1), R.id.dsti_tv_one));
		row(thousands, 0).findViewById(R.id.dsti_iv_play).performClick();
		assertTrue(MediaManager.myPlayer.isPlaying());
		n.findViewById(R.id.number_ll_title).performClick();
		SettingTest.pick(15);
		assertEquals("mil", text(row(thousands, 0), R.id.dsti_tv_two));
	}

	@Test
	public void rowReusedAfterPinyinIsTurnedOffShowsNoPinyin() throws Exception {
		// The language is stored before the book opens, so its rows start with the pinyin line
		// that the next assertion reads.
		Host.prefs().edit().putInt("FLanguage", 3).commit();
		Activity t = book(30, "시간");
		ListView lv = t.findViewById(R.id.ts_lv_one);
		View first = row(lv, 0);
		assertEquals("yī diǎn", text(first, R.id.dsti_tv_four));
		NationalFlag.setPingYinOff(false); // the setting's pinyin switch, as Setting sets it
		// Passing the earlier row as convertView makes the adapter refill it for position 2, word
		// 1, which must clear pinyin left over from its first use.
		View reused = lv.getAdapter().getView(2, first, lv); // the list hands back a row scrolled away
		assertEquals(View.GONE, reused.findViewById(R.id.dsti_tv_four).getVisibility());
	}
}
