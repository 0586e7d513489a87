/*
 * Drives the splash activity FrmLogo under Robolectric through each way it reaches the home screen
 * or stops. The cases are a first download on wifi or mobile data, resuming a half-written .tmp
 * file, a failed md5 check and its retry, no network at all, the upgrade offer shown at most once
 * a day, and carrying favourites and history over an upgrade or out of an old database. setUp
 * points every test at the served copy of MUL_LANG_ENCRYPTED and at the same paths the app uses. A
 * test calls start() first, then answers dialogs found by dialog(), then waits in home() and
 * checks the result with assertInstalled.
 */
package com.nhn.android.phrasebookplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nhn.android.Host;
import com.nhn.android.db.obj.Favorite;
import com.nhn.android.db.obj.History;
import com.nhn.android.dbManager.DBOldHelper;
import com.nhn.android.dbManager.DbManager;
import com.nhn.android.view.SetLangView;
import com.nhn.util.Util;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** The splash screen: database description, download (resumed, checked), upgrade offer, first run of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class FrmLogoTest {
	/**
	 * Folder under the SD card directory where the app keeps its database; db and tmp are built
	 * from it.
	 */
	private static final String FILES = "/Android/data/com.nhn.android.phrasebook/files/";
	/**
	 * db is the installed database; tmp is the partial download beside it, the same path with
	 * ".tmp" added, which tests fill to simulate an interrupted download.
	 */
	private File db, tmp;
	/**
	 * The exact bytes the test server hands out, used to build half and corrupt files and to check
	 * progress sizes.
	 */
	private byte[] served;

	@Before
	public void setUp() throws Exception {
		// Server first, then a clean state, then wifi as the default; tests that need another
		// network set it before start().
		Host.server();
		Host.reset();
		Host.network(ConnectivityManager.TYPE_WIFI);
		db = new File(Util.getSDCardDir() + FILES + "MUL_LANG_ENCRYPTED");
		tmp = new File(db.getPath() + ".tmp");
		served = Files.readAllBytes(new File(Host.CONTENT, "MUL_LANG_ENCRYPTED").toPath());
		// a device keeps the app's databases under /data/data/<package>/databases: the app's data folder here
		DBOldHelper.DB_PATH = Host.app().getDatabasePath(DBOldHelper.DB_NAME).getParent() + "/";
	}

	/** The launcher starts the splash screen; the user allows storage access. */
	private FrmLogo start() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(Host.app(), FrmLogo.class);
		// setup() runs create, start and resume, so any permission request has already been made
		// when it returns.
		FrmLogo logo = Robolectric.buildActivity(FrmLogo.class, launch).setup().get();
		ShadowActivity.PermissionsRequest req = shadowOf(logo).getLastRequestedPermission();
		// A null request means nothing was asked, and nothing is granted.
		if (req != null) {
			shadowOf(Host.app()).grantPermissions(req.requestedPermissions);
			// The grant goes into the shadow application first so later permission checks pass,
			// then the result is delivered to the activity as the system would.
			logo.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
			shadowOf(logo).getNextStartedActivity(); // the system's permission screen
		}
		return logo;
	}

	/** Waits for a new dialog and checks its message. */
	private AlertDialog dialog(AlertDialog previous, int message) {
		// The latest dialog stays reported after it is dismissed, so the wait needs one that
		// differs from previous and is showing; passing the earlier dialog lets a test wait past
		// it to the next. 20 s leaves room for a download.
		assertTrue(Host.idle(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != previous && d.isShowing();
		}, 20_000));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Host.app().getString(message), shadowOf(d).getMessage().toString());
		return d;
	}

	private static void tap(AlertDialog d, int button) {
		d.getButton(button).performClick();
	}

	/** Waits until the splash screen has handed over to the home screen. */
	private FrmMain home(FrmLogo logo) throws Exception {
		// A finishing splash means it has handed over; 30 s covers download and install.
		assertTrue(Host.idle(logo::isFinishing, 30_000));
		// The cast fails the test if the splash started anything other than FrmMain.
		return (FrmMain) Host.next(logo);
	}

	/** Installed: the downloaded file passed its md5 check and took the database's place. */
	private void assertInstalled(int version) throws Exception {
		assertTrue(db.exists());
		assertFalse(tmp.exists());
		SharedPreferences p = Host.prefs();
		// DBStatus true and the stored version equal to the server's mark a completed install.
		assertTrue(p.getBoolean("DBStatus", false));
		assertEquals(version, p.getInt("database", 0));
	}

	@Test
	public void firstRunOnWifiInstallsDatabaseAndOpensHome() throws Exception {
		FrmLogo logo = start();
		tap(dialog(null, R.string.dbdownload_network_wifi_content), AlertDialog.BUTTON_POSITIVE);
		FrmMain main = home(logo);
		assertInstalled(1);
		// the large categories 1-5 as tiles on one page, each with its category_img picture
		assertEquals(1, main.scroll.getChildCount());
		// Indexed by id - 1 because the tile ids run from 1 to 5.
		int[] images = { R.drawable.btn_1depth_01, R.drawable.btn_1depth_02, R.drawable.btn_1depth_03,
				R.drawable.btn_1depth_04, R.drawable.btn_1depth_05 };
		for (int id = 1; id <= 5; id++)
			assertEquals(images[id - 1], shadowOf(((ImageView) main.scroll.findViewById(id)).getDrawable()).getCreatedFromResId());
		assertNull(main.scroll.findViewById(10)); // a middle category has no tile

		// first run: the language picker and the shortcut offer
		assertTrue(Host.idle(() -> main.setAlert != null, 5_000));
		SetLangView picker = main.setAlert;
		// The newest dialog at this point is the shortcut offer, not the picker.
		AlertDialog shortcut = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.add_shortcut_title), shadowOf(shortcut).getTitle().toString());
		tap(shortcut, AlertDialog.BUTTON_POSITIVE);
		Host.idle(() -> !shortcut.isShowing(), 5_000);
		List<ShortcutInfo> pinned = main.getSystemService(ShortcutManager.class).getPinnedShortcuts();
		// The pinned shortcut launches FrmLogo, so starts from the shortcut pass through the
		// splash checks too.
		assertEquals(FrmLogo.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
		// item2 is looked up by name at run time rather than through R.id; choosing it stores
		// language 3.
		picker.findViewById(main.getResources().getIdentifier("item2", "id", main.getPackageName())).performClick();
		SharedPreferences p = Host.prefs();
		assertEquals(3, p.getInt("FLanguage", 0));
		assertTrue(p.getBoolean("Seted", false));
		assertFalse(p.getBoolean("FIRST_START", true));
	}

	@Test
	public void resumedDownloadOnMobileDataAsksRangeAndCompletesFile() throws Exception {
		Host.network(ConnectivityManager.TYPE_MOBILE);
		tmp.getParentFile().mkdirs();
		// Half the served bytes, rounded down, stand for an interrupted download.
		Files.write(tmp.toPath(), java.util.Arrays.copyOf(served, served.length / 2));
		FrmLogo logo = start();
		tap(dialog(null, R.string.dbdownload_network_3g_content), AlertDialog.BUTTON_POSITIVE);
		home(logo);
		// the rest appended after the partial file's size: the whole file again would fail the md5 check
		assertInstalled(1);
		ProgressBar progress = logo.findViewById(R.id.progressBar1);
		// The maximum is the whole file's size, not the remaining half, and progress reaches it.
		assertEquals(served.length, progress.getMax());
		assertEquals(served.length, progress.getProgress());
	}

	@Test
	public void md5MismatchOffersRetryAndInstallsNothing() throws Exception {
		tmp.getParentFile().mkdirs();
		byte[] corrupt = served.clone();
		// Flipping the lowest bit of the last byte keeps the size but changes the md5.
		corrupt[corrupt.length - 1] ^= 1;
		Files.write(tmp.toPath(), corrupt); // complete in size, so nothing more is fetched
		FrmLogo logo = start();
		AlertDialog ask = dialog(null, R.string.dbdownload_network_wifi_content);
		tap(ask, AlertDialog.BUTTON_POSITIVE);
		// ask is passed as previous so the wait skips the first dialog.
		AlertDialog retry = dialog(ask, R.string.dbdownload_md5_checkfaild_content);
		assertFalse(db.exists());
		// The bad tmp is deleted, so the retry downloads from zero rather than appending.
		assertFalse(tmp.exists());
		assertFalse(Host.prefs().getBoolean("DBStatus", false));
		assertFalse(logo.isFinishing());
		tap(retry, AlertDialog.BUTTON_POSITIVE);
		home(logo);
		assertInstalled(1);
	}

	@Test
	public void noNetworkAtFirstRunShowsErrorAndExits() throws Exception {
		// -1 is the network type this test uses for no connection.
		Host.network(-1);
		FrmLogo logo = start();
		tap(dialog(null, R.string.dbdownload_network_error_content), AlertDialog.BUTTON_POSITIVE);
		assertTrue(Host.idle(logo::isFinishing, 5_000));
		// The app kills its own process on exit, and no database is left behind.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertFalse(db.exists());
		assertNull(shadowOf(logo).getNextStartedActivity());
	}

	@Test
	public void newerDatabaseOfferedAtMostOnceADay() throws Exception {
		Host.installDatabase(1);
		// Written after installDatabase so it overrides whatever version that stored.
		Host.prefs().edit().putInt("database", 0).commit(); // the server's version 1 is newer
		FrmLogo logo = start();
		AlertDialog offer = dialog(null, R.string.dbupdate_network_wifi_content);
		tap(offer, AlertDialog.BUTTON_NEGATIVE); // later
		assertTrue(home(logo) instanceof FrmMain);
		long asked = Host.prefs().getLong("dbUpDateTimeTag", 0);
		// The refusal is stamped with the current time, checked to within a minute.
		assertTrue(System.currentTimeMillis() - asked < 60_000);

		Host.reset();
		FrmLogo again = start();
		assertTrue(home(again) instanceof FrmMain);
		// The same dialog object is still the latest, so the second start showed no new offer, and
		// the version stays 0 because nothing was upgraded.
		assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, Host.prefs().getInt("database", -1));
	}

	@Test
	public void upgradeKeepsFavouritesAndHistory() throws Exception {
		Host.installDatabase(1);
		Host.prefs().edit().putInt("database", 0).commit();
		DbManager dm = DbManager.getInstence(Host.app());
		// Each add reports 1, so one entry of each exists before the upgrade.
		assertEquals(1, dm.addFavorites("3"));
		assertEquals(1, dm.addHistory("안녕하세요"));
		FrmLogo logo = start();
		tap(dialog(null, R.string.dbupdate_network_wifi_content), AlertDialog.BUTTON_POSITIVE);
		home(logo);
		assertEquals(1, Host.prefs().getInt("database", 0));
		assertFalse(tmp.exists());
		// Fetched again after the upgrade because the database file under it was replaced.
		dm = DbManager.getInstence(Host.app());
		assertEquals("3", dm.getAllFavorite().get(0).getEid());
		assertEquals("안녕하세요", dm.getAllHistory().get(0).getKeyword());
	}

	@Test
	public void firstInstallTakesOverOldDatabaseEntries() throws Exception {
		// DB_PATH was pointed at the app's data folder in setUp.
		File old = new File(DBOldHelper.DB_PATH + DBOldHelper.DB_NAME);
		old.getParentFile().mkdirs();
		SQLiteDatabase o = SQLiteDatabase.openOrCreateDatabase(old, null);
		// The old database's table layout, created by hand so the first install finds entries to
		// take over.
		o.execSQL("CREATE TABLE tbl_history (history_id INTEGER PRIMARY KEY, keyword TEXT, lang TEXT, update_date TEXT)");
		o.execSQL("CREATE TABLE tbl_favorite (favorate_id INTEGER PRIMARY KEY, exam_id INTEGER, update_date TEXT, category_id INTEGER)");
		o.execSQL("INSERT INTO tbl_history VALUES (?,?,?,?)", new Object[] { 7, "택시", "en", "2015-01-02 03:04:05" });
		o.execSQL("INSERT INTO tbl_favorite VALUES (?,?,?,?)", new Object[] { 4, 5, "2015-01-02 03:04:05", 20 });
		o.close();
		FrmLogo logo = start();
		tap(dialog(null, R.string.dbdownload_network_wifi_content), AlertDialog.BUTTON_POSITIVE);
		home(logo);
		// The old file is removed once its entries are copied.
		assertFalse(old.exists());
		DbManager dm = DbManager.getInstence(Host.app());
		ArrayList<History> h = dm.getAllHistory();
		ArrayList<Favorite> f = dm.getAllFavorite();
		assertEquals("택시", h.get(0).getKeyword());
		// Integer columns 5 and 20 come back as the strings "5" and "20".
		assertEquals("5", f.get(0).getEid());
		assertEquals("20", f.get(0).getCid());
	}
}
