/*
 * Robolectric tests of DownLoadAudioService's rules, built on UpdateAudioTest's helpers: fresh()
 * before each test and end() after it bracket the shared state. open() shows the UpdateAudio
 * screen, a toggle tap asks for a pack, system() lets the service start, and Host.idle polls a
 * condition until a timeout. SlowLink keeps a download in progress so a test can act in the middle
 * of it; release lets it finish and cut drops it. The results are checked in the partial file, the
 * finished pack, the stored pref value, toasts, notices and dialogs.
 */
package com.nhn.util;

import static com.nhn.android.phrasebookplus.UpdateAudioTest.DATA;
import static com.nhn.android.phrasebookplus.UpdateAudioTest.dialogMessage;
import static com.nhn.android.phrasebookplus.UpdateAudioTest.noticeText;
import static com.nhn.android.phrasebookplus.UpdateAudioTest.open;
import static com.nhn.android.phrasebookplus.UpdateAudioTest.pack;
import static com.nhn.android.phrasebookplus.UpdateAudioTest.pref;
import static com.nhn.android.phrasebookplus.UpdateAudioTest.row;
import static com.nhn.android.phrasebookplus.UpdateAudioTest.sd;
import static com.nhn.android.phrasebookplus.UpdateAudioTest.system;
import static com.nhn.android.phrasebookplus.UpdateAudioTest.tap;
import static com.nhn.android.phrasebookplus.UpdateAudioTest.text;
import static com.nhn.android.phrasebookplus.UpdateAudioTest.toggle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ToggleButton;

import com.nhn.android.Global;
import com.nhn.android.Host;
import com.nhn.android.phrasebook.R;
import com.nhn.android.phrasebookplus.UpdateAudio;
import com.nhn.android.phrasebookplus.UpdateAudioTest;
import com.nhn.android.phrasebookplus.UpdateAudioTest.SlowLink;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The download service's rules: space, resume, checksum, cancel, network loss and change. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadAudioServiceTest {

	/**
	 * The size of the content file the server hands out, used to tell a partial download from a
	 * whole one.
	 */
	private static final int PACK_SIZE = (int) new File(Host.CONTENT, "en.zip").length();
	/**
	 * Where the service writes the English pack while it is still coming in.
	 */
	private final File part = sd("download/en_1.zip");

	@Before
	public void setUp() throws Exception {
		UpdateAudioTest.fresh();
	}

	@After
	public void tearDown() throws Exception {
		UpdateAudioTest.end();
	}

	/** Taps English's install toggle and lets the system start the service. */
	private ToggleButton install(UpdateAudio screen) {
		ToggleButton en = toggle(screen, "영어");
		en.performClick();
		system();
		return en;
	}

	/** Waits until part of the pack has come in and the row shows it. */
	private void downloading(UpdateAudio screen) {
		// Polls for up to 20000 ms until some bytes are on disk and the row shows a size.
		assertTrue(Host.idle(() -> part.length() > 0 && text(row(screen, "영어"), R.id.tv_file_size) != null, 20000));
	}

	private boolean done() {
		// Finished means the service's pending list is empty and no notice is left showing.
		return Host.idle(() -> DownLoadAudioService.downLoadFileList.isEmpty() && noticeText() == null, 20000);
	}

	@Test
	public void notEnoughSpaceStopsBeforeDownloading() throws Exception {
		// 1.1 x 25 KB = 27.5 KB, which is more than the 20 KB free, so the service must refuse.
		UpdateAudioTest.space(5); // 20 KB free, the pack needs 1.1 x 25 KB
		UpdateAudio screen = open();
		install(screen);
		assertTrue(Host.idle(() -> ShadowToast.getLatestToast() != null, 20000));
		assertEquals(screen.getString(R.string.setting_download_memory_error), ShadowToast.getTextOfLatestToast());
		// The refusal leaves no partial or finished file and unchecks the toggle.
		assertFalse(part.exists());
		assertFalse(pack("en").exists());
		assertFalse(toggle(screen, "영어").isChecked());
	}

	@Test
	public void resumesFromThePartialFile() throws Exception {
		// what an earlier, stopped download left: its first 10000 bytes (here zeros, to tell them apart)
		part.getParentFile().mkdirs();
		Files.write(part.toPath(), new byte[10000]);
		install(open());
		assertTrue(Host.idle(() -> pref("en") == 1, 20000));
		byte[] server = Files.readAllBytes(new File(Host.CONTENT, "en.zip").toPath());
		// The expected bytes are the 10000 zeros followed by the server's bytes from offset 10000
		// on. This proves the service kept the partial file and fetched only the rest; a restart
		// from 0 would have put the server's own first bytes there.
		byte[] expected = Arrays.copyOf(new byte[10000], server.length);
		System.arraycopy(server, 10000, expected, 10000, server.length - 10000);
		assertArrayEquals(expected, Files.readAllBytes(pack("en").toPath()));
	}

	@Test
	public void wrongChecksumDiscardsTheData() throws Exception {
		UpdateAudioTest.publish(1, 2);
		File db = sd("Android/data/com.nhn.android.phrasebook/files/MUL_LANG_ENCRYPTED");
		File tmp = new File(db.getPath() + ".tmp");
		byte[] installed = Files.readAllBytes(db.toPath());
		Files.write(tmp.toPath(), new byte[4096]); // a damaged start of an earlier download
		toggle(open(), DATA).performClick();
		system();
		// Waits for the damaged temporary file to go and the queue to empty.
		assertTrue(Host.idle(() -> !tmp.exists() && DownLoadAudioService.downLoadFileList.isEmpty(), 30000));
		assertEquals(1, pref("database"));
		// The stored version stays 1 and the installed database keeps its bytes, so data with a
		// bad checksum never replaces it.
		assertArrayEquals(installed, Files.readAllBytes(db.toPath()));
	}

	@Test
	public void cancellingTheToggleStopsTheDownload() throws Exception {
		try (SlowLink link = new SlowLink(true)) {
			UpdateAudio screen = open();
			ToggleButton en = install(screen);
			downloading(screen);
			// A second tap on the same toggle cancels; system() runs before release so the cancel
			// is handled while the pack is still incomplete.
			en.performClick();
			system();
			link.release();
			assertTrue(done());
			assertFalse(toggle(screen, "영어").isChecked());
			// The cancel leaves a short partial file, no finished pack and a pref of 0.
			assertTrue(part.length() < PACK_SIZE);
			assertFalse(pack("en").exists());
			assertEquals(0, pref("en"));
		}
	}

	@Test
	public void mobileDataPausesTheDownloadAndWifiResumesTheThread() throws Exception {
		try (SlowLink link = new SlowLink(true)) {
			UpdateAudio screen = open();
			install(screen);
			downloading(screen);
			Host.network(ConnectivityManager.TYPE_MOBILE);
			// The connectivity broadcast makes the app's receiver read the network type just
			// switched to mobile.
			Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// the receiver has run before more of the pack comes in; the pause shows in what it leaves
			assertTrue(Host.idle(() -> !Global.WIFI_CONNECTED, 10000));
			link.release();
			assertTrue(done());
			assertFalse(toggle(screen, "영어").isChecked());
			// The pause keeps the bytes received so far, so a later download can resume from them.
			assertTrue(part.length() > 0 && part.length() < PACK_SIZE);
			assertFalse(pack("en").exists());

			Host.network(ConnectivityManager.TYPE_WIFI);
			Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// The Wi-Fi broadcast sets the flag again and restarts the download thread.
			assertTrue(Host.idle(() -> Global.WIFI_CONNECTED && DownLoadAudioService.downLoadThread.isRunning(), 10000));
		}
	}

	@Test
	public void aServerThatNeverAnswersTheDownloadShowsFailure() throws Exception {
		UpdateAudio screen = open();
		// An array, so the server thread can hand out the second connection for the finally block
		// to close.
		Socket[] held = new Socket[1];
		// Port 0 takes any free loopback port.
		try (ServerSocket link = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			// the size check is answered; the download's request gets no reply, so its read times out
			new Thread(() -> {
				try (Socket check = link.accept()) {
					check.getInputStream().read(new byte[4096]);
					// Answers the size request with headers that give PACK_SIZE and no body, then
					// closes that connection.
					check.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + PACK_SIZE
							+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
					// Accepts the download's connection and never writes to it, so the read has to
					// time out.
					held[0] = link.accept();
				} catch (IOException e) {
				}
			}).start();
			// Setting the proxy port sends the app's HTTP requests to this socket.
			System.setProperty("http.proxyPort", String.valueOf(link.getLocalPort()));
			install(screen);
			// A longer wait than elsewhere, because the read timeout must run out first.
			assertTrue(Host.idle(() -> "영어 발음 파일 설치 중 오류가 발생했습니다.".equals(noticeText()), 40000));
			assertEquals(screen.getString(R.string.disconnect_msg), dialogMessage());
		} finally {
			// Restores the proxy port to the test server so later tests download normally.
			System.setProperty("http.proxyPort", String.valueOf(Host.server().port()));
			if (held[0] != null)
				held[0].close();
		}
	}

	@Test
	public void lostConnectionShowsFailureAndRetryInstalls() throws Exception {
		try (SlowLink link = new SlowLink(true)) {
			UpdateAudio screen = open();
			install(screen);
			downloading(screen);
			link.cut();
			assertTrue(Host.idle(() -> "영어 발음 파일 설치 중 오류가 발생했습니다.".equals(noticeText()), 20000));
			assertEquals(screen.getString(R.string.disconnect_msg), dialogMessage());
			// The dialog's positive button retries, and the retry installs the whole pack.
			tap(AlertDialog.BUTTON_POSITIVE);
			system();
			assertTrue(Host.idle(() -> pref("en") == 1, 20000));
			assertEquals(PACK_SIZE, pack("en").length());
		}
	}
}
