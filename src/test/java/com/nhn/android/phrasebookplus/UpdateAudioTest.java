/*
 * Tests the screen that lists audio packs and the data file, together with the parts a device
 * supplies. The system helper routes service intents to one DownLoadAudioService, publish sets the
 * versions the content server announces, space sets the free storage, and SlowLink can throttle,
 * hold or cut the download connection. fresh and end bracket every test. end stops the download
 * thread and announces versions 1 and 1 again, and fresh also clears the static state, as a new
 * process would have it. A typical test opens the screen, waits in loaded, clicks a row, calls
 * system to deliver the service start, then checks rows, files, preferences and the notification.
 */
package com.nhn.android.phrasebookplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nhn.android.Global;
import com.nhn.android.Host;
import com.nhn.android.db.obj.Favorite;
import com.nhn.android.dbManager.DbManager;
import com.nhn.util.DownLoadAudioService;
import com.nhn.util.MediaManager;
import com.nhn.util.Util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** The audio and data manager screen: its rows, installing, updating and deleting packs. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAudioTest {

	/**
	 * The data row's label, matched by row like the language names.
	 */
	public static final String DATA = "표현과 핵심단어 데이터";
	/**
	 * One instance for all starts within a test; fresh sets it back to null. starts is never
	 * reset, so each startCommand gets a new, rising id.
	 */
	private static ServiceController<DownLoadAudioService> service;
	private static int starts;

	@Before
	public void setUp() throws Exception {
		fresh();
	}

	@After
	public void tearDown() throws Exception {
		end();
	}

	// ---- the host's part, also used by com.nhn.util.DownLoadAudioServiceTest ----

	/**
	 * A new process after a first run, on Wi-Fi with the card mounted and room on it: the
	 * download thread of an earlier test is gone with its process, its statics are forgotten.
	 */
	public static void fresh() throws Exception {
		// end runs first so that any old download thread has stopped before its statics are
		// cleared.
		end();
		DownLoadAudioService.downLoadThread = null;
		DownLoadAudioService.downLoadFileList = null;
		DownLoadAudioService.downLoadAudioService = null;
		DownLoadAudioService.refreshUI = false;
		UpdateAudio.updateAudio = null;
		Global.Check_update = false;
		Global.updateConfig = null;
		service = null;
		Host.installDatabase(1);
		Host.server();
		Host.network(ConnectivityManager.TYPE_WIFI);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 100000 free blocks of 4096 bytes is about 410 MB.
		space(100000);
	}

	/** The process ends: its download thread stops; the server announces the first versions again. */
	public static void end() throws Exception {
		Thread thread = DownLoadAudioService.downLoadThread;
		if (thread != null) {
			// The thread is interrupted and then joined for up to 5 s; a thread still running
			// after that is left as it is.
			thread.interrupt();
			thread.join(5000);
		}
		publish(1, 1);
	}

	/** Free 4 KB blocks on the external storage. */
	public static void space(int blocks) {
		// The card reports 200000 blocks in all, with the same number free and available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, blocks, blocks);
	}

	/** The versions the content stand-in announces and serves under. */
	public static void publish(int audio, int db) throws IOException {
		// Only the two version keys change; every other key in the file is written back unchanged.
		File f = new File(Host.CONTENT, "server.properties");
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(f)) {
			p.load(in);
		}
		p.setProperty("audioversion", String.valueOf(audio));
		p.setProperty("dbversion", String.valueOf(db));
		try (FileOutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
		}
	}

	/** The system: finds the service the app's intent names, creates it once, hands it each start. */
	public static void system() {
		Intent intent;
		// Drains every service start the application shadow queued. Each intent must resolve
		// through the manifest to DownLoadAudioService. The first one creates the service and
		// later ones reuse it, so the service's statics carry over between starts as they do on a
		// device.
		while ((intent = shadowOf(Host.app()).getNextStartedService()) != null) {
			assertEquals(DownLoadAudioService.class.getName(),
					Host.app().getPackageManager().resolveService(intent, 0).serviceInfo.name);
			if (service == null)
				service = Robolectric.buildService(DownLoadAudioService.class, intent).create();
			service.withIntent(intent).startCommand(0, ++starts);
		}
	}

	/** Waits until the screen has read the server's versions and rebuilt its rows. */
	public static <T extends Activity> T loaded(T screen) {
		// updateConfig becomes non-null once the server's versions are read. The test then settles
		// for the rebuild message and delivers any service start the screen made while loading.
		assertTrue(Host.idle(() -> Global.updateConfig != null, 20000));
		settle();
		system();
		return screen;
	}

	public static UpdateAudio open() {
		return loaded(Robolectric.buildActivity(UpdateAudio.class).setup().get());
	}

	/** Runs the main looper a little longer, for a message an app thread has just sent. */
	public static void settle() {
		// The condition is never true, so the main looper runs for the full 300 ms.
		Host.idle(() -> false, 300);
	}

	/** Taps a button of the dialog on top; the dialog answers on the main looper. */
	public static void tap(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The row of a language (its Korean name) or of the data. */
	public static ViewGroup row(Activity screen, String name) {
		// Searches the data, update and install containers in that order and returns the first row
		// whose name view shows the text. Rows without that view are skipped, and null means no
		// row matched.
		for (int list : new int[] { R.id.lin_dbmanager, R.id.lin_update, R.id.lin_install }) {
			ViewGroup lin = (ViewGroup) screen.findViewById(list);
			for (int i = 0; i < lin.getChildCount(); i++) {
				TextView tv = (TextView) lin.getChildAt(i).findViewById(R.id.coutry_name);
				if (tv != null && name.equals(tv.getText().toString()))
					return (ViewGroup) lin.getChildAt(i);
			}
		}
		return null;
	}

	public static ToggleButton toggle(Activity screen, String name) {
		View row = row(screen, name);
		View install = row.findViewById(R.id.btn_install);
		// Not-installed rows carry btn_install; data and installed rows carry update_install
		// instead.
		return (ToggleButton) (install != null ? install : row.findViewById(R.id.update_install));
	}

	/** A visible text view's text, else null. */
	public static String text(View parent, int id) {
		TextView tv = (TextView) parent.findViewById(id);
		// A hidden or absent view gives null, so a row state such as "... null" means the size
		// line is hidden.
		return tv != null && tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
	}

	public static File sd(String path) {
		return new File(Util.getSDCardDir(), path);
	}

	public static File pack(String code) {
		return sd("Android/data/com.nhn.android.phrasebook/.audio/" + code + ".zip");
	}

	public static int pref(String key) {
		return Host.app().getSharedPreferences("FrmMain", 0).getInt(key, 0);
	}

	/** The download notification's texts as the status bar shows its views, or null. */
	public static String noticeText() {
		// The notification with id 0 is read by applying its RemoteViews to real views. The
		// progress text is used when it is visible, otherwise the state text, each after the
		// description.
		Notification n = shadowOf(Host.app().getSystemService(NotificationManager.class)).getNotification(0);
		if (n == null)
			return null;
		View v = n.contentView.apply(Host.app(), new FrameLayout(Host.app()));
		String state = text(v, R.id.tv_proess);
		return text(v, R.id.tv_descrie) + " " + (state != null ? state : text(v, R.id.tv_state));
	}

	/** Waits, without running the main looper, until an app thread has done its work. */
	public static boolean waitFor(BooleanSupplier until) throws InterruptedException {
		// Polls every 20 ms for up to 20 s without running the main looper, so the app's messages
		// stay queued for the test to run one at a time.
		long end = System.currentTimeMillis() + 20000;
		while (!until.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(20);
		}
		return true;
	}

	/**
	 * The device's link to the content stand-in: slow (4 KB per 150 ms); when held, a reply stops
	 * after its first 12 KB until release(); cut() drops the connections as a lost network does.
	 */
	public static final class SlowLink implements Closeable {
		/**
		 * Bound to loopback on a free port with a backlog of 50. Setting http.proxyPort sends the
		 * app's HTTP traffic through this link instead of straight to the server.
		 */
		private final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		private final CountDownLatch hold;
		private final List<Socket> open = new ArrayList<Socket>();

		public SlowLink(boolean held) throws IOException {
			// A latch of count 0 never blocks, so an unheld link only throttles.
			hold = new CountDownLatch(held ? 1 : 0);
			int server = Host.server().port();
			System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
			// The accept loop runs on its own thread. Each connection from the device gets a new
			// connection to the server and one copy thread per direction. Only the device sockets
			// are kept for cut. The loop ends when accept throws after close.
			run(() -> {
				while (true) {
					Socket device = socket.accept();
					Socket to = new Socket(InetAddress.getLoopbackAddress(), server);
					synchronized (open) {
						open.add(device);
					}
					run(() -> copy(device.getInputStream(), to.getOutputStream(), false));
					run(() -> copy(to.getInputStream(), device.getOutputStream(), true));
				}
			});
		}

		private void copy(InputStream in, OutputStream out, boolean reply) throws Exception {
			byte[] b = new byte[4096];
			long sent = 0;
			// Replies wait 150 ms after each read of up to 4 KB. Once more than 12000 bytes have
			// been sent, every further read waits on the latch: with 4096-byte reads, the wait
			// starts after the third read (12288 bytes). The loop ends when read returns -1.
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
				out.flush();
				sent += n;
				if (reply) {
					Thread.sleep(150);
					if (sent > 12000)
						hold.await();
				}
			}
		}

		public void release() {
			hold.countDown();
		}

		public void cut() throws IOException {
			synchronized (open) {
				for (Socket s : open) {
					// A linger time of 0 makes close reset the connection instead of ending it
					// normally, so the app sees an abrupt failure. Release then wakes any held
					// copy thread, which fails on the closed socket.
					s.setSoLinger(true, 0);
					s.close();
				}
			}
			release();
		}

		@Override
		public void close() throws IOException {
			// Held copy threads are released first so none waits forever. The proxy port is then
			// pointed back at the server so that later connections go to it directly.
			release();
			socket.close();
			System.setProperty("http.proxyPort", String.valueOf(Host.server().port()));
		}

		private interface Job {
			void run() throws Exception;
		}

		/**
		 * The threads are daemons so leftovers never keep the JVM alive; their exceptions are
		 * swallowed because closing the link ends them that way.
		 */
		private static void run(Job job) {
			Thread t = new Thread(() -> {
				try {
					job.run();
				} catch (Exception e) {
					// the link or a connection closed
				}
			});
			t.setDaemon(true);
			t.start();
		}
	}

	// ---- tests ----

	@Test
	public void rowsFromSettingShowEachPackAndTheDataByVersion() throws Exception {
		// Server audio 2 and data 1. English installed at 2 is current, so it offers delete only.
		// Japanese at 1 is older, so it offers update and delete. The other 13 packs sit in the
		// install list, and the data at 1 offers neither.
		publish(2, 1);
		Host.prefs().edit().putInt("en", 2).putInt("jp", 1).commit();
		Activity setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(R.id.setting_btn_audio_download).performClick();
		UpdateAudio screen = loaded((UpdateAudio) Host.next(setting));
		// installed and current: delete only
		View en = row(screen, "영어");
		assertEquals(R.id.lin_update, ((View) en.getParent()).getId());
		assertEquals(View.GONE, en.findViewById(R.id.update_install).getVisibility());
		assertEquals(View.VISIBLE, en.findViewById(R.id.btn_delete).getVisibility());
		// installed and older than the server: update and delete
		View jp = row(screen, "일본어");
		assertEquals(View.VISIBLE, jp.findViewById(R.id.update_install).getVisibility());
		assertEquals(View.VISIBLE, jp.findViewById(R.id.btn_delete).getVisibility());
		// the other 13 are not installed
		ViewGroup install = (ViewGroup) screen.findViewById(R.id.lin_install);
		assertEquals(13, install.getChildCount());
		assertNotNull(row(screen, "포르투갈어").findViewById(R.id.btn_install));
		// the data as the server has it: neither update nor delete
		View data = row(screen, DATA);
		assertEquals(R.id.lin_dbmanager, ((View) data.getParent()).getId());
		assertEquals(View.GONE, data.findViewById(R.id.update_install).getVisibility());
		assertEquals(View.GONE, data.findViewById(R.id.btn_delete).getVisibility());
	}

	@Test
	public void firstRunPopupOpensTheScreen() throws Exception {
		// Clearing Seted makes the main screen show its first-run popup. Tapping item0 and then
		// iv_now opens this screen, where all 15 packs are uninstalled and the update section is
		// hidden.
		Host.prefs().edit().putBoolean("Seted", false).commit();
		FrmMain main = Robolectric.buildActivity(FrmMain.class).setup().get();
		assertTrue(Host.idle(() -> main.setAlert != null, 10000));
		main.setAlert.findViewById(R.id.item0).performClick();
		shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_now).performClick();
		UpdateAudio screen = loaded((UpdateAudio) Host.next(main));
		assertEquals(15, ((ViewGroup) screen.findViewById(R.id.lin_install)).getChildCount());
		assertEquals(View.GONE, screen.findViewById(R.id.lin_update_title).getVisibility());
	}

	@Test
	public void installsPackShowingProgressThenPlaysFromIt() throws Exception {
		// The unheld link only slows the download, so it produces several progress steps. The test
		// first waits for the file and the empty queue, then runs the queued messages one by one
		// and records the row and the notification after each.
		try (SlowLink link = new SlowLink(false)) {
			UpdateAudio screen = open();
			toggle(screen, "영어").performClick();
			system();
			// the thread works on its own; then its messages are handed to the screen one by one
			File part = sd("download/en_1.zip");
			assertTrue(waitFor(() -> pack("en").exists() && DownLoadAudioService.downLoadFileList.isEmpty()));
			List<String> rowStates = new ArrayList<String>();
			List<String> notices = new ArrayList<String>();
			ShadowLooper looper = shadowOf(Looper.getMainLooper());
			while (!looper.isIdle()) {
				looper.runOneTask();
				View row = row(screen, "영어");
				rowStates.add(text(row, R.id.tv_message) + " " + text(row, R.id.tv_file_size));
				notices.add(noticeText());
			}
			assertTrue(rowStates.stream().anyMatch(r -> r.matches("다운로드 중 0\\.0\\dMB / 0\\.02MB")));
			assertTrue(rowStates.contains("설치 중 null"));
			assertTrue(notices.stream().anyMatch(n -> n != null && n.matches("영어 발음 파일 \\d+%")));
			assertTrue(notices.contains("영어 발음 파일 설치 중"));
			assertEquals("영어 발음 파일 설치 완료", notices.get(notices.size() - 1));
			// the pack is the server's, in place of the download; the version and audio flag are stored
			assertArrayEquals(Files.readAllBytes(new File(Host.CONTENT, "en.zip").toPath()), Files.readAllBytes(pack("en").toPath()));
			assertFalse(part.exists());
			assertEquals(1, pref("en"));
			assertFalse(Host.app().getSharedPreferences("FrmMain", 0).getBoolean("EN_OLD", true));
			View row = row(screen, "영어");
			assertEquals(R.id.lin_update, ((View) row.getParent()).getId());
			assertEquals(View.VISIBLE, row.findViewById(R.id.btn_delete).getVisibility());
		}
		// Once the link is closed, playing an English file must work from the installed pack.
		MediaManager player = MediaManager.getInstance(Host.app());
		player.removeList();
		player.addFile("en_0001_m.mp3");
		player.playSound("en", false, Host.app());
		assertTrue(MediaManager.myPlayer.isPlaying());
	}

	@Test
	public void toggleAsksOnMobileDataAndRefusesWithoutNetwork() throws Exception {
		// Offline, the toggle shows the network error, and the negative button leaves it
		// unchecked. On mobile data it warns about charges: the negative button queues nothing,
		// while the positive one queues en and shows the row as downloading. system is not called,
		// so no service start is delivered.
		Host.network(-1);
		UpdateAudio screen = open();
		ToggleButton en = toggle(screen, "영어");
		en.performClick();
		assertEquals("네트워크에 연결할 수 없습니다. 네트워크 상태 확인 후 다시 시도해주세요", dialogMessage());
		tap(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(en.isChecked());

		Host.network(ConnectivityManager.TYPE_MOBILE);
		en.performClick();
		assertTrue(dialogMessage().contains("Wi-Fi 이외의 환경에서는 과다한 데이터 요금"));
		tap(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(en.isChecked());
		assertTrue(DownLoadAudioService.downLoadFileList == null || DownLoadAudioService.downLoadFileList.isEmpty());

		en.performClick();
		tap(AlertDialog.BUTTON_POSITIVE);
		assertTrue(en.isChecked());
		assertEquals("en", DownLoadAudioService.downLoadFileList.get(0).get("NAME"));
		assertEquals("다운로드 중", text(row(screen, "영어"), R.id.tv_message));
	}

	@Test
	public void updatesTheDataKeepingFavouritesAndHistory() throws Exception {
		// Data version 2 is announced. Up to 30 s are allowed for the update, after which the
		// favourite 5 and the history entry must survive, the temp file must be gone and the data
		// row must offer no update.
		publish(1, 2);
		DbManager.getInstence(Host.app()).addFavorites("5");
		DbManager.getInstence(Host.app()).addHistory("택시");
		UpdateAudio screen = open();
		toggle(screen, DATA).performClick();
		system();
		assertTrue(Host.idle(() -> pref("database") == 2, 30000));
		assertFalse(sd("Android/data/com.nhn.android.phrasebook/files/MUL_LANG_ENCRYPTED.tmp").exists());
		List<Favorite> favourites = DbManager.getInstence(Host.app()).getAllFavorite();
		assertEquals(1, favourites.size());
		assertEquals("5", favourites.get(0).getEid());
		assertEquals("택시", DbManager.getInstence(Host.app()).getHistory("en")[0]);
		assertEquals(View.GONE, row(screen, DATA).findViewById(R.id.update_install).getVisibility());
	}

	@Test
	public void deletesPackAfterConfirmingThenPlayingOffersTheScreen() throws Exception {
		// English is installed along with an old-version flag, a nested folder file and a copy of
		// the pack at the old path. After confirming the delete, the test waits until the popup
		// closes and the row offers install again. All three files must be gone, the version must
		// be 0 and the flag false.
		Host.installAudio("en");
		Host.prefs().edit().putBoolean("EN_OLD", true).commit();
		File folder = sd("Android/data/com.nhn.android.phrasebook/.audio/en");
		new File(folder, "sub").mkdirs();
		assertTrue(new File(folder, "sub/en_0001_m.mp3").createNewFile());
		File oldZip = sd(BuildConfig.AUDIO_OLD_PATH + "en.zip");
		oldZip.getParentFile().mkdirs();
		Files.copy(pack("en").toPath(), oldZip.toPath());
		UpdateAudio screen = open();
		row(screen, "영어").findViewById(R.id.btn_delete).performClick();
		assertEquals("영어 발음 파일을 삭제하시겠습니까?", dialogMessage());
		tap(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Host.idle(() -> !shadowOf(Host.app()).getLatestPopupWindow().isShowing()
				&& row(screen, "영어").findViewById(R.id.btn_install) != null, 20000));
		assertFalse(folder.exists());
		assertFalse(pack("en").exists());
		assertFalse(oldZip.exists());
		assertEquals(0, pref("en"));
		assertFalse(Host.app().getSharedPreferences("FrmMain", 0).getBoolean("EN_OLD", true));

		MediaManager player = MediaManager.getInstance(Host.app());
		player.removeList();
		player.addFile("en_0001_m.mp3");
		// Playing the deleted pack shows the download reminder, and its negative button is
		// expected to open this screen again.
		player.playSound("en", false, screen);
		assertEquals(screen.getString(R.string.remind_download), dialogMessage());
		tap(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(Host.next(screen) instanceof UpdateAudio);
	}
}
