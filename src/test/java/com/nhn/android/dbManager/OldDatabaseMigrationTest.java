package com.nhn.android.dbManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.nhn.android.Host;
import com.nhn.android.db.obj.History;
import com.nhn.android.phrasebookplus.FrmLogo;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The splash screen's database download carries the user's search history and favourites over:
 * from the plain database of an old install (MUL_LANG.db) or from the database being replaced.
 */
@RunWith(RobolectricTestRunner.class)
public class OldDatabaseMigrationTest {
	private final File oldDb = new File(DBOldHelper.DB_PATH + DBOldHelper.DB_NAME);

	@Before
	public void device() throws Exception {
		Host.reset();
		DBOldManager.dbOldManager = null;
		DBOldManager.dbHelper = null;
		Host.server();
		Host.network(ConnectivityManager.TYPE_WIFI);
		shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void removeOldDb() {
		oldDb.delete();
	}

	/** The old install's database as that version left it: the user tables, read by position. */
	private void oldInstall() {
		oldDb.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(oldDb, null);
		old.execSQL("CREATE TABLE tbl_history (history_id INTEGER PRIMARY KEY, keyword TEXT, lang TEXT, update_date TEXT)");
		old.execSQL("CREATE TABLE tbl_favorite (favorate_id INTEGER PRIMARY KEY, exam_id INTEGER, update_date TEXT, category_id INTEGER)");
		old.execSQL("INSERT INTO tbl_history VALUES (7,'hello','en','2019-05-01 10:00:00'),(8,'it''s','jp','2019-05-02 10:00:00')");
		old.execSQL("INSERT INTO tbl_favorite VALUES (3,5,'2019-05-01 10:00:00.000',20),(4,1,'2019-05-03 10:00:00.000',10)");
		old.close();
	}

	/** Starts the splash screen, accepts its download dialog and waits for the installed database. */
	private void download() {
		FrmLogo logo = Robolectric.buildActivity(FrmLogo.class).setup().get();
		assertTrue(Host.idle(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20_000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.idle(logo::isFinishing, 60_000));
		assertTrue(Host.prefs().getBoolean("DBStatus", false));
	}

	private static List<String> history() {
		return DbManager.getInstence(Host.app()).getAllHistory().stream()
				.map(h -> h.getId() + " " + h.getKeyword() + " " + h.getLang()).collect(Collectors.toList());
	}

	private static List<String> favourites() {
		return DbManager.getInstence(Host.app()).getAllFavorite().stream()
				.map(f -> f.getFid() + " " + f.getEid() + " " + f.getCid()).collect(Collectors.toList());
	}

	@Test
	public void firstDownloadTakesOverTheOldInstallsHistoryAndFavourites() {
		Host.prefs().edit().putInt("FLanguage", 1).commit();
		oldInstall();
		download();

		assertFalse(oldDb.exists());
		assertEquals(Arrays.asList("8 it's jp", "7 hello en"), history());
		assertEquals(Arrays.asList("3 5 20", "4 1 10"), favourites());
		DbManager db = DbManager.getInstence(Host.app());
		assertEquals(Arrays.asList("1", "5"),
				db.queryFavorites(1, null).stream().map(e -> e.exam.getId()).collect(Collectors.toList()));
		assertArrayEquals(new String[] { "it's", "hello", null }, db.getHistory("en"));
		// ids go on after the carried ones
		assertEquals(5, db.addFavorites("7"));
	}

	@Test
	public void updateKeepsTheReplacedDatabasesHistoryAndFavourites() throws Exception {
		Host.installDatabase(1);
		Host.prefs().edit().putInt("database", 0).commit();
		DbManager db = DbManager.getInstence(Host.app());
		int fid = db.addFavorites("5");
		History h = new History();
		h.setId(12);
		h.setKeyword("menu");
		h.setLang("en");
		h.setData("2024-01-01 00:00:00");
		db.addHistory(h);
		download();

		assertEquals(Arrays.asList("12 menu en"), history());
		assertEquals(Arrays.asList(fid + " 5 20"), favourites());
	}
}
