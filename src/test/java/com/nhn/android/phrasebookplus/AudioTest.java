/*
 * Opens the first sentence row of the 인사 middle category on a FrmSmall screen, presses its panel's
 * play and loop buttons, and reads what MediaManager's player did and which file appeared in the
 * .audio temp folder. The second test moves the English audio between a per-file folder, the
 * .audio zip and the older pack path before each tap. Last it removes every source and checks that
 * the download prompt leads to UpdateAudio.
 */
package com.nhn.android.phrasebookplus;

import static com.nhn.android.phrasebookplus.BrowseTest.AUDIO;
import static com.nhn.android.phrasebookplus.BrowseTest.middle;
import static com.nhn.android.phrasebookplus.BrowseTest.open;
import static com.nhn.android.phrasebookplus.BrowseTest.played;
import static com.nhn.android.phrasebookplus.BrowseTest.titles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;

import com.nhn.android.Host;
import com.nhn.android.view.DetailLinearLayout;
import com.nhn.util.MediaManager;
import com.nhn.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Hearing a phrase: the language's audio pack, decryption and the player. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {

	private DetailLinearLayout firstRow() {
		// External storage is marked mounted before the screen is built; open waits until the
		// panel shows, so callers can press its buttons at once.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity small = Robolectric.buildActivity(FrmSmall.class, middle(10, true, "인사")).setup().get();
		return open(titles(small).get(0));
	}

	private static String readLink(Path fd) {
		try {
			// Each /proc/self/fd entry is a link naming the file that descriptor has open.
			return Files.readSymbolicLink(fd).toString();
		} catch (IOException e) {
			// An empty name never matches the suffix, so a descriptor closed during the scan is
			// not counted.
			return ""; // closed meanwhile
		}
	}

	@Test
	public void playAndLoopInThePanelDecryptTheEntryFromThePackAndPlayIt() throws Exception {
		Host.installDatabase(1);
		Host.installAudio("en");
		DetailLinearLayout panel = firstRow();
		panel.btn_play.performClick();
		assertEquals("en_0001_m.mp3", played());
		// played() names the temp copy; its leading bytes show that the pack entry was decrypted
		// and not just copied.
		byte[] plain = Files.readAllBytes(new File(Util.getSDCardDir() + AUDIO + "temp/en_0001_m.mp3").toPath());
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xFB }, Arrays.copyOf(plain, 2)); // an MP3 frame
		assertTrue(MediaManager.myPlayer.isPlaying());
		assertFalse(MediaManager.myPlayer.isLooping());
		// the player has the decrypted copy; the app keeps no descriptor of it open
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			assertEquals(0, fds.filter(fd -> readLink(fd).endsWith("temp/en_0001_m.mp3")).count());
		}
		assertTrue(Host.idle(() -> !MediaManager.myPlayer.isPlaying(), 5000)); // the phrase ends

		panel.btn_loop.performClick();
		assertTrue(MediaManager.myPlayer.isLooping());
		// An always false condition just runs the looper for a second; a looping player must still
		// be playing after that.
		Host.idle(() -> false, 1000);
		assertTrue(MediaManager.myPlayer.isPlaying());
		// A second tap on loop turns looping off and stops the player.
		panel.btn_loop.performClick();
		assertFalse(MediaManager.myPlayer.isPlaying());
	}

	@Test
	public void audioComesFromTheFolderWhenFlaggedElseTheZipOrOldZipAndAMissingPackOffersTheDownload() throws Exception {
		Host.installDatabase(1);
		File sd = new File(Util.getSDCardDir());
		File files = new File(sd, AUDIO + "en");
		// A single entry is copied out of the content zip into .audio/en/, the per-file layout.
		files.mkdirs();
		try (ZipFile zip = new ZipFile(new File(Host.CONTENT, "en.zip")); InputStream in = zip.getInputStream(zip.getEntry("en_0001_m.mp3"))) {
			Files.copy(in, new File(files, "en_0001_m.mp3").toPath());
		}
		DetailLinearLayout panel = firstRow();
		panel.btn_play.performClick(); // EN_OLD unset = true: the per-file folder
		assertEquals("en_0001_m.mp3", played());
		assertTrue(MediaManager.myPlayer.isPlaying());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		panel.btn_play.performClick();

		// BuildConfig.AUDIO_OLD_PATH is the older pack's location under the SD directory; the pack
		// is copied there before installAudio sets the flag.
		File old = new File(sd, BuildConfig.AUDIO_OLD_PATH + "en.zip");
		old.getParentFile().mkdirs();
		Files.copy(new File(Host.CONTENT, "en.zip").toPath(), old.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Host.installAudio("en"); // EN_OLD false: .audio/en.zip
		// Renaming rather than deleting takes the new zip out of reach and leaves the older pack
		// as the only source.
		new File(sd, AUDIO + "en.zip").renameTo(new File(sd, AUDIO + "en.zip.gone"));
		panel.btn_play.performClick(); // no en.zip: the older pack
		assertTrue(MediaManager.myPlayer.isPlaying());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		panel.btn_play.performClick();

		// With the older pack deleted too there is no source: play does not start and the dialog
		// shows remind_download.
		old.delete();
		panel.btn_play.performClick();
		assertFalse(MediaManager.myPlayer.isPlaying());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Host.app().getString(R.string.remind_download), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// A zero time-out still runs the main looper for one 50 ms step before the condition is
		// checked, so the start request is posted.
		Host.idle(() -> true, 0);
		assertEquals(UpdateAudio.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
	}
}
