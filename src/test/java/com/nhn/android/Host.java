package com.nhn.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.nhn.android.dbManager.DbManager;
import com.nhn.android.phrasebookplus.FrmMain;
import com.nhn.util.NationalFlag;
import com.nhn.util.Util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stub.server.ContentServer;

/**
 * The host's part in the tests: the content stand-in on loopback behind the JVM's http proxy
 * setting, the device's network, the files and settings a finished first run leaves, and the
 * system starting the activities the app asks for.
 */
public final class Host {
	public static final File CONTENT = new File("target/content");
	private static ContentServer server;

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the content stand-in once and sends the app's http:// requests to it. */
	public static synchronized ContentServer server() throws IOException {
		if (server == null)
			server = ContentServer.start(CONTENT, 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** The device's active network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or -1 for none. */
	public static void network(int type) {
		ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		if (info != null) // a device names its network type, which Util.checkNetwork reads
			ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** The app's settings file, bound to FrmMain's statics as FrmLogo binds it. */
	public static SharedPreferences prefs() {
		SharedPreferences p = app().getSharedPreferences("FrmMain", Activity.MODE_PRIVATE);
		FrmMain.setting = p;
		FrmMain.setFLanguage = p;
		FrmMain.settingEditor = p.edit();
		FrmMain.setFLanguageEditor = p.edit();
		return p;
	}

	/** Forgets what an earlier test left in the app's statics (the process would have ended). */
	public static void reset() {
		DbManager.dbManager = null;
		DbManager.dbHelper = null;
		Global.mDatas = null;
		ApplicationManager.getInstance().activitylist.clear();
		// a device reports the app's own task on top while it is in the foreground
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app(), FrmMain.class);
		shadowOf(app().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource ds) -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	/** The state after a first run: the database installed and the foreign language chosen. */
	public static void installDatabase(int language) throws IOException {
		reset();
		network(ConnectivityManager.TYPE_WIFI);
		File dir = new File(Util.getSDCardDir() + "/Android/data/com.nhn.android.phrasebook/files/");
		dir.mkdirs();
		Files.copy(new File(CONTENT, "MUL_LANG_ENCRYPTED").toPath(), new File(dir, "MUL_LANG_ENCRYPTED").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		prefs().edit().putBoolean("DBStatus", true).putInt("database", 1).putInt("FLanguage", language)
				.putBoolean("Seted", true).putBoolean("FIRST_START", false).putBoolean("CHECK_AUDIO", false).commit();
	}

	/** A language's audio pack installed as DownLoadThread installs it. */
	public static void installAudio(String code) throws IOException {
		File dir = new File(Util.getSDCardDir() + "/Android/data/com.nhn.android.phrasebook/.audio/");
		dir.mkdirs();
		Files.copy(new File(CONTENT, code + ".zip").toPath(), new File(dir, code + ".zip").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		prefs().edit().putInt(code, 1).commit();
		NationalFlag.changeAudioFlag(code);
	}

	/** Runs the main looper until the condition holds, giving the app's threads time; false on time-out. */
	public static boolean idle(BooleanSupplier until, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (until.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Starts the activity the given one asked the system for, with the intent it passed. */
	public static Activity next(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null)
			return null;
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}
}
