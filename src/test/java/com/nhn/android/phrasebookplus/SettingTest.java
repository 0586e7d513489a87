/*
 * Drives the settings activity under Robolectric and checks that each control writes the
 * preference or database change it owns, or starts the expected screen or intent. Most tests build
 * the screen through open, then read the recorded intent with started or the next activity with
 * Host.next. The all helper walks a view tree, and panels builds a phrase-detail screen, so a test
 * can see a setting take effect on another screen. Language and display switches persist in shared
 * preferences, so within one test the order of clicks decides what the later screens show.
 */
package com.nhn.android.phrasebookplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.nhn.android.Global;
import com.nhn.android.Host;
import com.nhn.android.dbManager.DbManager;
import com.nhn.android.navernotice.NaverNoticeArchiveActivity;
import com.nhn.android.view.Bottom;
import com.nhn.android.view.DetailLinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import com.nhn.android.view.GridInfo;
import org.robolectric.util.ReflectionHelpers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings tab: language, display switches, favourites, help, links, apps, version, licence. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	/**
	 * Each test starts from database install 1 and network type -1, which the offline case below
	 * treats as no connection; the version tests switch to Wi-Fi themselves.
	 */
	@Before
	public void setUp() throws Exception {
		Host.installDatabase(1);
		Host.network(-1);
	}

	/**
	 * setup() drives the activity through create, start and resume and makes it visible, so its
	 * views are laid out and respond to performClick.
	 */
	private static Setting open() {
		return Robolectric.buildActivity(Setting.class).setup().get();
	}

	/** Taps the flag of the given language number in the picker that is showing. */
	static void pick(int language) {
		// The language picker is a PopupWindow, so the latest one the application shadow recorded
		// is the one showing. Language numbers start at 1 and flag ids at item0, so pick(2) taps
		// item1.
		PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
		View content = popup.getContentView();
		content.findViewById(content.getResources().getIdentifier("item" + (language - 1), "id",
				Host.app().getPackageName())).performClick();
	}

	/** The intent the activity asked the system to start. */
	private static Intent started(Activity a) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each click is
		// followed by exactly one call; a click that starts nothing yields null.
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * The walk is depth first, so the root comes before its children and matches arrive in layout
	 * order. The unchecked cast is guarded by isInstance. The same out list is returned so callers
	 * can chain on it.
	 */
	@SuppressWarnings("unchecked")
	static <T extends View> List<T> all(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v))
			out.add((T) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				all(((ViewGroup) v).getChildAt(i), type, out);
		return out;
	}

	private static List<DetailLinearLayout> panels(int language, int category) {
		// The language must be stored before the detail screen is built because it is read while
		// the screen is being set up; category 101 is the phrase group every test here uses.
		FrmMain.setFLanguageEditor.putInt("FLanguage", language).commit();
		Intent i = new Intent(Host.app(), FrmSmallDetail.class).putExtra("mType", category)
				.putExtra("hasSmall", false).putExtra("name", "만났을 때");
		Activity a = Robolectric.buildActivity(FrmSmallDetail.class, i).setup().get();
		return all(a.getWindow().getDecorView(), DetailLinearLayout.class, new ArrayList<DetailLinearLayout>());
	}

	@Test
	public void showsTheLanguageAndChangesIt() throws Exception {
		// Settings is reached the way a user reaches it, through child 3 of the main screen's
		// bottom bar. Host.next turns the started intent into the next activity.
		Activity home = Robolectric.buildActivity(FrmMain.class).setup().get();
		Bottom bar = all(home.getWindow().getDecorView(), Bottom.class, new ArrayList<Bottom>()).get(0);
		bar.getChildAt(3).performClick();
		Setting s = (Setting) Host.next(home);
		TextView name = s.findViewById(R.id.setting_tv_fLan_two);
		assertEquals("영어", name.getText().toString());
		s.findViewById(R.id.setting_btn_fLan).performClick();
		// Picking language 2 changes the shown name at once and stores FLanguage as 2, the same
		// key panels writes.
		pick(2);
		assertEquals("일본어", name.getText().toString());
		assertEquals(2, Host.prefs().getInt("FLanguage", -1));
	}

	@Test
	public void displaySwitchesAreFollowedByThePhraseScreens() {
		// Both checkboxes start checked. The pinyin and Japanese switches are toggled through
		// their row buttons and auto-play through its checkbox. The preference reads below default
		// to true, so a key that was never written fails the assertion.
		Setting s = open();
		CheckBox pinyin = s.findViewById(R.id.setting_cb_pingyin_one);
		CheckBox autoPlay = s.findViewById(R.id.setting_btn_setup_cb);
		assertTrue(pinyin.isChecked());
		assertTrue(autoPlay.isChecked());
		s.findViewById(R.id.setting_btn_pingyin_one).performClick();
		s.findViewById(R.id.setting_btn_jp).performClick();
		autoPlay.performClick();
		assertFalse(Host.prefs().getBoolean("PINGYIN_OFF", true));
		assertFalse(Host.prefs().getBoolean("JP_OFF", true));
		assertFalse(Host.prefs().getBoolean("isCheckedOn", true));

		// Chinese phrases lose their pinyin line, Japanese ones their readings
		List<DetailLinearLayout> cn = panels(3, 101);
		// A non-empty list is checked first so that the visibility loop cannot pass without
		// looking at any panel.
		assertFalse(cn.isEmpty());
		for (DetailLinearLayout p : cn)
			assertEquals(View.GONE, p.tv_pinyin.getVisibility());
		// With readings switched off the Japanese sentence appears without its inline readings;
		// the test below expects the reading text mixed into the same sentence.
		assertTrue(texts(panels(2, 101)).contains("初めまして。"));

		// the detail card opened for a spoken phrase does not start playing
		FrmMain.setFLanguageEditor.putInt("FLanguage", 1).commit();
		// autoPlayed builds a new detail card on each call, so each call reads the preference as
		// it currently stands; the second click turns auto-play back on.
		assertFalse(autoPlayed());
		autoPlay.performClick();
		assertTrue(autoPlayed());
	}

	private static List<String> texts(List<DetailLinearLayout> panels) {
		List<String> out = new ArrayList<String>();
		for (DetailLinearLayout p : panels)
			out.add(p.tv_forLan.getText().toString());
		return out;
	}

	private static boolean autoPlayed() {
		// DetailShow takes its phrases from the shared Global.mDatas list, so category 101 for
		// language 1 is loaded there first. Entry 0 is then opened with IS_SR set.
		Global.mDatas = DbManager.getInstence(Host.app()).queryFreq(101, 1, false);
		Intent i = new Intent(Host.app(), DetailShow.class).putExtra("SHOW_INDEX", 0).putExtra("SHOW_FLAN", 1)
				.putExtra("IS_SR", true);
		DetailShow d = Robolectric.buildActivity(DetailShow.class, i).setup().get();
		// The play checkbox is set from the auto-play preference while the card is created, so
		// reading it right after setup gives the stored state.
		return ((CheckBox) d.findViewById(R.id.se_cb_play)).isChecked();
	}

	@Test
	public void phrasePanelShowsPinyinAndReadingsWhileSwitchedOn() {
		DetailLinearLayout cn = panels(3, 101).get(0);
		assertEquals(View.VISIBLE, cn.tv_pinyin.getVisibility());
		assertEquals("nǐ hǎo.", cn.tv_pinyin.getText().toString());
		assertTrue(texts(panels(2, 101)).contains("初はじめまして。"));
		// pinyin is a Chinese line only
		assertEquals(View.GONE, panels(1, 101).get(0).tv_pinyin.getVisibility());
	}

	@Test
	public void clearsAllFavourites() {
		DbManager db = DbManager.getInstence(Host.app());
		// One favourite is added first so the clear row starts enabled; addFavorites is expected
		// to return a positive result on insert.
		assertTrue(db.addFavorites("1") > 0);
		Setting s = open();
		View clear = s.findViewById(R.id.setting_btn_clear_favorites);
		assertTrue(clear.isEnabled());
		clear.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's work finishes on the main looper, so the looper is idled before
		// checking. queryCount returns the count as a String, hence "0".
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", db.queryCount("", -1));
		assertFalse(clear.isEnabled());
		// with nothing to clear the row starts disabled
		assertFalse(open().findViewById(R.id.setting_btn_clear_favorites).isEnabled());
	}

	@Test
	public void helpShowsTheGuideImages() throws Exception {
		Setting s = open();
		s.findViewById(R.id.setting_btn_help).performClick();
		Activity help = Host.next(s);
		assertTrue(help instanceof SettingHelpActivity);
		// Each of the four guide images needs a decoded bitmap; a view without a drawable would
		// fail on the cast chain before the assertion runs.
		for (int id : new int[] { R.id.setting_iv_help_01, R.id.setting_iv_help_02, R.id.setting_iv_help_03,
				R.id.setting_iv_help_04 })
			assertNotNull(((BitmapDrawable) ((ImageView) help.findViewById(id)).getDrawable()).getBitmap());
	}

	@Test
	public void webHelpReportAndNotices() throws Exception {
		Setting s = open();
		s.findViewById(R.id.setting_btn_url_one).performClick();
		Intent help = started(s);
		assertEquals(InAppWebViewPage.class.getName(), help.getComponent().getClassName());
		// HELP_URL is read by reflection while REPORT_URL is referenced directly. Both pages open
		// in InAppWebViewPage with the address in url_address.
		assertEquals(ReflectionHelpers.getStaticField(Setting.class, "HELP_URL"), help.getStringExtra("url_address"));
		s.findViewById(R.id.setting_service_report).performClick();
		assertEquals(Setting.REPORT_URL, started(s).getStringExtra("url_address"));
		s.findViewById(R.id.setting_btn_url_two).performClick();
		Activity notices = Host.next(s);
		assertTrue(notices instanceof NaverNoticeArchiveActivity);
		// The notice archive opens offline and is expected to show its no-notice text.
		assertTrue(shows(notices, "공지사항이 없습니다."));
	}

	static boolean shows(Activity a, String text) {
		// isShown also checks every ancestor, so text inside a hidden layout does not count as
		// shown.
		for (TextView tv : all(a.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>()))
			if (tv.getText().toString().equals(text) && tv.isShown())
				return true;
		return false;
	}

	@Test
	public void authorsListAndWebSearch() {
		Setting s = open();
		s.findViewById(R.id.setting_btn_author).performClick();
		// The author button turns the main ViewAnimator to child 1; the list holds 15 author rows.
		assertEquals(1, ((ViewAnimator) s.findViewById(R.id.setting_va_main)).getDisplayedChild());
		ListView list = s.findViewById(R.id.setting_lv_author);
		assertEquals(15, list.getAdapter().getCount());
		// Position 1 starts a web search whose address ends with that author's query. Position 14,
		// the last row, hides its link icon, and clicking it starts no activity.
		list.performItemClick(null, 1, 1);
		Intent search = started(s);
		assertEquals(InAppWebViewPage.class.getName(), search.getComponent().getClassName());
		assertTrue(search.getStringExtra("url_address").endsWith("&query=윤나래 교수"));
		// the last author has no page to search, and no sign that it has one
		View last = list.getAdapter().getView(14, null, list);
		assertEquals("포르투갈어 - 채한울 교수", ((TextView) last.findViewById(R.id.setting_ah_tv)).getText().toString());
		assertEquals(View.GONE, last.findViewById(R.id.setting_ah_iv).getVisibility());
		list.performItemClick(null, 14, 14);
		assertNull(started(s));
	}

	@Test
	public void appsPageOpensWebPagesAppsAndStorePages() throws Exception {
		Setting s = open();
		s.findViewById(R.id.setting_btn_app).performClick();
		// The apps button shows child 3 of the same animator. Idling lets the grids lay out, and
		// child counts equal to adapter counts mean every entry was laid out rather than only
		// those on screen.
		assertEquals(3, ((ViewAnimator) s.findViewById(R.id.setting_va_main)).getDisplayedChild());
		shadowOf(Looper.getMainLooper()).idle();
		// the grids and the list inside the scrolling page show all their entries
		GridView dict = s.findViewById(R.id.customGridView1);
		ListView phone = s.findViewById(R.id.customGridViewList);
		assertEquals(dict.getAdapter().getCount(), dict.getChildCount());
		assertEquals(phone.getAdapter().getCount(), phone.getChildCount());
		dict.getChildAt(2).performClick();
		Intent web = started(s);
		assertEquals(InAppWebViewPage.class.getName(), web.getComponent().getClassName());
		// For web entries the GridInfo's getAppPackage holds the page address, which becomes
		// url_address.
		assertEquals(((GridInfo) dict.getAdapter().getItem(2)).getAppPackage(), web.getStringExtra("url_address"));
		GridView study = s.findViewById(R.id.web_dic_study_gridview);
		study.getChildAt(0).performClick();
		assertEquals(((GridInfo) study.getAdapter().getItem(0)).getAppPackage(), started(s).getStringExtra("url_address"));

		// the translate app link: its store page while it is missing, the app once installed
		GridView trans = s.findViewById(R.id.web_dic_trans_gridview);
		// Entry 1 of the translate grid holds an intent URI; its package decides the store page.
		// With no matching activity, the click opens the store details URI. After a ResolveInfo is
		// registered for that exact intent, the same click starts the app with the intent's data.
		Intent link = Intent.parseUri(((GridInfo) trans.getAdapter().getItem(1)).getAppPackage(), Intent.URI_INTENT_SCHEME);
		trans.getChildAt(1).performClick();
		assertEquals("market://details?id=" + link.getPackage(), started(s).getDataString());
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = link.getPackage();
		app.activityInfo.name = "Main";
		shadowOf(s.getPackageManager()).addResolveInfoForIntent(link, app);
		trans.getChildAt(1).performClick();
		assertEquals(link.getData(), started(s).getData());

		phone.getChildAt(1).performClick();
		// Phone-app list entries always lead to the store page of their package; the all-apps row
		// opens ALL_APP_URL in the web page.
		assertEquals("market://details?id=" + ((GridInfo) phone.getAdapter().getItem(1)).getAppPackage(), started(s).getDataString());
		s.findViewById(R.id.ll_all_app_show).performClick();
		assertEquals(ReflectionHelpers.getStaticField(Setting.class, "ALL_APP_URL"), started(s).getStringExtra("url_address"));
	}

	@Test
	public void versionPageOffersTheUpdateWhenTheServerHasANewerApp() throws Exception {
		// Code 137 with name 1.3.7 enables the update button, and its label names that version.
		// The network is set back to -1 before the click, and the store intent is still started.
		Host.server();
		Host.network(ConnectivityManager.TYPE_WIFI);
		Button update = versionPage(137, "1.3.7");
		assertTrue(update.isEnabled());
		assertEquals("새 버전 1.3.7 업데이트", update.getText().toString());
		Setting s = (Setting) update.getContext();
		Host.network(-1);
		update.performClick();
		assertEquals("market://details?id=com.nhn.android.phrasebook", started(s).getDataString());
	}

	@Test
	public void versionPageKeepsTheUpdateOffWhenNotNewer() throws Exception {
		// Code 136 leaves the button disabled while the label still names 1.3.6. Offline, opening
		// the version page shows an alert dialog and the button stays disabled.
		Host.server();
		Host.network(ConnectivityManager.TYPE_WIFI);
		Button same = versionPage(136, "1.3.6");
		assertFalse(same.isEnabled());
		assertEquals("새 버전 1.3.6 업데이트", same.getText().toString());
		// offline: a notice, and the button stays off
		Host.network(-1);
		Setting s = open();
		s.findViewById(R.id.setting_btn_version).performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(s.findViewById(R.id.btn_new_version).isEnabled());
	}

	/** Opens the version page while the server announces the given app version. */
	private Button versionPage(int code, String name) throws Exception {
		// The server reads its announced version from server.properties, so the two keys are
		// rewritten in place and the other keys are kept.
		File f = new File(Host.CONTENT, "server.properties");
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(f)) {
			p.load(in);
		}
		String oldCode = p.getProperty("versionCode"), oldName = p.getProperty("versionName");
		p.setProperty("versionCode", String.valueOf(code));
		p.setProperty("versionName", name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
		}
		try {
			Setting s = open();
			s.findViewById(R.id.setting_btn_version).performClick();
			// The version button shows child 2. The server check completes asynchronously, so the
			// main looper is idled for up to 10 s until the label contains the requested name.
			assertEquals(2, ((ViewAnimator) s.findViewById(R.id.setting_va_main)).getDisplayedChild());
			Button update = s.findViewById(R.id.btn_new_version);
			assertTrue(Host.idle(() -> update.getText().toString().contains(name), 10000));
			return update;
		} finally {
			// The finally block puts back the previous values even when an assertion fails, so
			// later tests see the usual announced version. The returned button's activity stays
			// alive after the file is restored.
			p.setProperty("versionCode", oldCode);
			p.setProperty("versionName", oldName);
			try (FileOutputStream out = new FileOutputStream(f)) {
				p.store(out, null);
			}
		}
	}

	@Test
	public void reviewStoreAndLicence() throws Exception {
		Setting s = open();
		// The review row and the pro row open store pages for two different packages; the licence
		// row opens a screen whose text must mention Apache.
		s.findViewById(R.id.lin_write_commont).performClick();
		assertEquals("market://details?id=com.nhn.android.phrasebook", started(s).getDataString());
		s.findViewById(R.id.setting_btn_buy_pro).performClick();
		assertEquals("market://details?id=com.nhn.android.phrasebookplus", started(s).getDataString());
		s.findViewById(R.id.license_declare_ll).performClick();
		Activity licence = Host.next(s);
		assertTrue(((TextView) licence.findViewById(R.id.license_declare_tv)).getText().toString().contains("Apache"));
	}
}
