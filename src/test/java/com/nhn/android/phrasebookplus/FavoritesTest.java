/*
 * Tests the favourites screen under Robolectric. Each test stars sentences through DbManager,
 * opens the main screen and taps its bottom bar, then drives the Favorites activity's lists,
 * folders, playback, edit mode and drag reordering. The app fills its lists from a query thread,
 * so most helpers poll with Host.idle until a view settles before they assert. The order shown in
 * the ListView is compared with the order read back from the database. Rows are identified by
 * sentence id, or by c plus the category id for folder rows.
 */
package com.nhn.android.phrasebookplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.nhn.android.Global;
import com.nhn.android.Host;
import com.nhn.android.db.obj.ExamSentence;
import com.nhn.android.dbManager.DbManager;
import com.nhn.android.view.Bottom;
import com.nhn.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	/** The given sentences starred one after another, then the main screen's bottom bar tab (2 favourites, 3 setting). */
	private static Activity open(int tab, String... examIds) throws Exception {
		// Database 1 is installed before starring, since addFavorites writes into it.
		Host.installDatabase(1);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Ids are starred in the given order with a 5 ms pause between them, so each star is later
		// than the one before; "1", "5", "7" then lists newest first as 7 5 1.
		for (String id : examIds) {
			// A result of 0 or less fails the test at once.
			assertTrue(DbManager.getInstence(Host.app()).addFavorites(id) > 0);
			Thread.sleep(5);
		}
		Activity main = Robolectric.buildActivity(FrmMain.class).setup().get();
		Host.idle(() -> false, 300);
		return bottom(main, tab);
	}

	private static Activity bottom(Activity from, int tab) throws Exception {
		// Tapping child tab of the bottom bar starts the next screen; a Favorites screen is also
		// waited on until its list has loaded.
		bar(from.getWindow().getDecorView()).getChildAt(tab).performClick();
		Activity next = Host.next(from);
		if (next instanceof Favorites)
			loaded(next);
		return next;
	}

	/** The bottom bar in a screen. */
	private static Bottom bar(View v) {
		// Searches the view tree depth first and returns the first Bottom found, or null if the
		// tree has none.
		if (v instanceof Bottom)
			return (Bottom) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Bottom b = bar(((ViewGroup) v).getChildAt(i));
			if (b != null)
				return b;
		}
		return null;
	}

	private static void loaded(Activity f) {
		ViewAnimator va = f.findViewById(R.id.favorites_va_main);
		// The wait ends once the animator leaves child 3, which the tests treat as the loading
		// state; the test fails if this takes longer than 10000.
		assertTrue(Host.idle(() -> va.getDisplayedChild() != 3, 10000));
		Host.idle(() -> false, 300);
	}

	private static void click(Activity f, int id) {
		f.findViewById(id).performClick();
		Host.idle(() -> false, 300);
	}

	private static void confirm() {
		// Presses the positive button of the latest alert, the confirmation the delete shows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(() -> false, 100);
	}

	/** Sentence ids of a list's rows, "c" + category id for folders. */
	private static String ids(ListView lv) {
		StringBuilder b = new StringBuilder();
		// A ListView with no adapter yet gives an empty string; trim drops the trailing space, so
		// three rows give "7 5 1".
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			ExamSentence e = (ExamSentence) lv.getAdapter().getItem(i);
			// Folder rows have no sentence id of their own, so their category id marks them.
			b.append(e.exam.isFolder() ? "c" + e.exam.getInCatoryId() : e.exam.getId()).append(' ');
		}
		return b.toString().trim();
	}

	/** Waits for the list the app's query thread fills, then checks its rows. */
	private static void expect(String rows, ListView lv) {
		// This wait may time out; the assert after it then reports the rows seen at that point.
		Host.idle(() -> rows.equals(ids(lv)), 10000);
		Host.idle(() -> false, 100);
		assertEquals(rows, ids(lv));
	}

	private static void shows(int child, Activity f) {
		ViewAnimator va = f.findViewById(R.id.favorites_va_main);
		// The tests expect child 0 after back, 1 inside a folder and 2 once every favourite is
		// deleted.
		Host.idle(() -> va.getDisplayedChild() == child, 10000);
		assertEquals(child, va.getDisplayedChild());
	}

	private static String stored() {
		StringBuilder b = new StringBuilder();
		// Reads the favourites in stored order straight from DbManager, apart from the screen, so
		// it checks what was written.
		for (ExamSentence e : DbManager.getInstence(Host.app()).queryFavorites(1, null))
			b.append(e.exam.getId()).append(' ');
		return b.toString().trim();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The part of a row the user taps (the row's RelativeView). */
	private static void tap(ListView lv, int row) {
		((ViewGroup) ((ViewGroup) lv.getChildAt(row)).getChildAt(0)).getChildAt(0).performClick();
		// Leaves 800 for the row's panel to open before the caller looks inside it.
		Host.idle(() -> false, 800);
	}

	private static void tick(ListView lv, int row) {
		// Ticking a row's delete box marks it for the bulk delete, and the bottom label counts the
		// ticks, for example (2).
		lv.getChildAt(row).findViewById(R.id.fi_cb_del).performClick();
	}

	private static int image(Activity f, int id) {
		android.graphics.drawable.Drawable d = ((ImageView) f.findViewById(id)).getDrawable();
		// A missing drawable counts as 0, which matches no resource id.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	/** The audio files played (decrypted one at a time into the temp folder) from now until the condition holds. */
	private static List<String> played(Predicate<List<String>> until) {
		// The temp folder holds one decrypted file at a time, so a change in its single file name
		// marks the next clip.
		File temp = new File(Util.getSDCardDir() + "/Android/data/com.nhn.android.phrasebook/.audio/temp");
		List<String> files = new ArrayList<String>();
		// A file already present when watching starts is taken as seen, so it is not counted.
		String[] last = { temp.list() == null || temp.list().length == 0 ? "" : temp.list()[0] };
		assertTrue(Host.idle(() -> {
			String[] now = temp.list();
			// Only a single file whose name differs from the last one seen counts; an empty folder
			// or two files at once are skipped.
			if (now != null && now.length == 1 && !last[0].equals(now[0]))
				files.add(last[0] = now[0]);
			return until.test(files);
		}, 30000));
		return files;
	}

	/** A finger on a row's drag handle, moved to the given height in the list and lifted. */
	private static void drag(ListView lv, int row, int toY) {
		View r = lv.getChildAt(row);
		// x sits 4 pixels from the list's right edge, where the drag handle is, and y at the row's
		// vertical middle.
		int x = lv.getWidth() - 4, y = r.getTop() + r.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		Host.idle(() -> false, 50);
		// The finger moves in 5-pixel steps with 20 between them until it is within 5 of the
		// target; from y 150 to 3 that is 29 steps to y 5. It then lifts exactly at toY.
		while (Math.abs(toY - y) > 5) {
			y += toY < y ? -5 : 5;
			lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
			Host.idle(() -> false, 20);
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, toY, 0));
		Host.idle(() -> false, 300);
	}

	@Test
	public void favouritesNewestFirstPlayedByFolderAndDeletedInEditMode() throws Exception {
		// Starred in the order 1, 5, 7, so newest first lists 7 5 1.
		Favorites f = (Favorites) open(2, "1", "5", "7");
		Host.installAudio("en");
		ListView all = f.findViewById(R.id.favorites_lv_all);
		assertEquals("7 5 1", ids(all));
		assertEquals("메뉴판 주세요.", text(all.getChildAt(0), R.id.fi_tv_mLan));

		tap(all, 1);
		// The row's panel is the second child of fi_ll_main, opened by the tap.
		ViewGroup panel = (ViewGroup) ((ViewGroup) all.getChildAt(1).findViewById(R.id.fi_ll_main)).getChildAt(1);
		panel.findViewById(R.id.btn_show_detail).performClick();
		Intent detail = shadowOf(f).getNextStartedActivity();
		assertEquals(DetailShow.class.getName(), detail.getComponent().getClassName());
		// SHOW_INDEX 1 points into Global.mDatas, which the screen filled with its list, so index
		// 1 is sentence 5.
		assertEquals(1, detail.getIntExtra("SHOW_INDEX", -1));
		assertEquals("5", Global.mDatas.get(1).exam.getId());

		f.findViewById(R.id.btn_play_all_favor_iv).performClick();
		// Play all ends when its button returns to the start picture; the three clips follow the
		// list's order 7 5 1.
		assertEquals("[en_0007_m.mp3, en_0005_m.mp3, en_0001_m.mp3]",
				played(files -> image(f, R.id.btn_play_all_favor_iv) == R.drawable.btn_play_all_start).toString());
		f.findViewById(R.id.btn_repeat_all_favor_iv).performClick();
		// With repeat on, playback wraps back to sentence 7 after the last clip; the wait stops at
		// the fourth clip, and the next click turns repeat off.
		assertEquals("[en_0007_m.mp3, en_0005_m.mp3, en_0001_m.mp3, en_0007_m.mp3]", played(files -> files.size() == 4).toString());
		click(f, R.id.btn_repeat_all_favor_iv);
		assertEquals(R.drawable.btn_repeat_all_start, image(f, R.id.btn_repeat_all_favor_iv));

		// The flag tab groups favourites into folders by category, here 10, 40 and 20; folder 20
		// holds only sentence 5, as its count of 1 shows.
		click(f, R.id.favorites_catgery_tv_flag);
		ListView folders = f.findViewById(R.id.favorites_lv_categry);
		expect("c10 c40 c20", folders);
		assertEquals("택시", text(folders.getChildAt(2), R.id.fi_tv_mLan));
		assertEquals("교통", text(folders.getChildAt(2), R.id.fi_tv_categry));
		assertEquals("1", text(folders.getChildAt(2), R.id.fi_tv_right));
		tap(folders, 2);
		expect("5", f.findViewById(R.id.favorites_lv_categry_two));
		shows(1, f);
		assertEquals("택시", text(f.getWindow().getDecorView(), R.id.favorites_tv_title));
		// Back inside a folder returns to the folder list, child 0, instead of leaving the screen.
		f.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shows(0, f);

		click(f, R.id.favorites_catgery_tv_all);
		expect("7 5 1", all);
		click(f, R.id.favorites_btn_edit);
		assertEquals(View.VISIBLE, all.getChildAt(0).findViewById(R.id.fi_cb_del).getVisibility());
		assertEquals(View.VISIBLE, all.getChildAt(0).findViewById(R.id.drag_list_item_image).getVisibility());
		((CheckBox) f.findViewById(R.id.favorites_cb_bottom_all)).performClick();
		assertEquals("(3)", text(f.getWindow().getDecorView(), R.id.favorites_tv_bottom_del));
		click(f, R.id.favorites_ll_bottom_del);
		confirm();
		// Deleting all of them leaves the empty state, child 2, and no stored favourites.
		shows(2, f);
		assertEquals("", stored());
	}

	@Test
	public void deletingTickedItemsRemovesOnlyThem() throws Exception {
		Favorites f = (Favorites) open(2, "1", "5", "7");
		ListView all = f.findViewById(R.id.favorites_lv_all);
		click(f, R.id.favorites_btn_edit);
		// Rows 0 and 2 are sentences 7 and 1 in the newest-first list, so only 5 is left.
		tick(all, 0);
		tick(all, 2);
		assertEquals("(2)", text(f.getWindow().getDecorView(), R.id.favorites_tv_bottom_del));
		click(f, R.id.favorites_ll_bottom_del);
		confirm();
		expect("5", all);
		assertEquals("5", stored());
	}

	@Test
	public void deletingATickedFolderRemovesAllItsItems() throws Exception {
		// Ticking folders 0 and 2, categories 10 and 20, deletes their four sentences and leaves
		// 7, the one sentence in category 40.
		Favorites f = (Favorites) open(2, "1", "3", "4", "5", "7");
		click(f, R.id.favorites_catgery_tv_flag);
		ListView folders = f.findViewById(R.id.favorites_lv_categry);
		expect("c10 c40 c20", folders);
		click(f, R.id.favorites_btn_edit);
		tick(folders, 0);
		tick(folders, 2);
		click(f, R.id.favorites_ll_bottom_del);
		confirm();
		expect("c40", folders);
		assertEquals("7", stored());
	}

	@Test
	public void draggingARowMovesItBetweenItsNewNeighbours() throws Exception {
		Favorites f = (Favorites) open(2, "1", "5", "7");
		ListView all = f.findViewById(R.id.favorites_lv_all);
		click(f, R.id.favorites_btn_edit);
		// h is one row's height and aims drops at row borders: 3 is the top, 3h-3 is just above
		// the end of the third row, and h is the border between the first two.
		int h = all.getChildAt(0).getHeight();
		drag(all, 2, 3); // to the top
		assertEquals("1 7 5", ids(all));
		// The new order is written to the database as well as shown.
		assertEquals("1 7 5", stored());
		drag(all, 0, 3 * h - 3); // to the bottom
		assertEquals("7 5 1", stored());
		drag(all, 2, h); // between the first two
		assertEquals("7 1 5", stored());
		assertEquals("7 1 5", ids(all));
	}

	@Test
	public void handleTappedOrDragCancelledKeepsTheOrder() throws Exception {
		Favorites f = (Favorites) open(2, "1", "5", "7");
		ListView all = f.findViewById(R.id.favorites_lv_all);
		click(f, R.id.favorites_btn_edit);
		int x = all.getWidth() - 4, y = all.getChildAt(0).getTop() + all.getChildAt(0).getHeight() / 2;
		// A still finger is lifted once with ACTION_UP and once with ACTION_CANCEL; in neither
		// case may the order change.
		for (int end : new int[] { MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL }) {
			long t = SystemClock.uptimeMillis();
			// The down, a move to the same point and the end event all share one down time t.
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, end }) {
				all.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0));
				Host.idle(() -> false, 50);
			}
			expect("7 5 1", all);
			assertEquals("7 5 1", stored());
		}
		// Every window view known to WindowManagerGlobal is checked, not only this activity's.
		for (View w : WindowManagerGlobal.getInstance().getWindowViews())
			assertFalse(w instanceof ImageView); // the row's floating picture is gone
	}
}
