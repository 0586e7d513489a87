/*
 * Plays one queued audio clip by decrypting it into a temp folder on external storage and passing
 * that file to a shared static MediaPlayer. getInstance keeps a single manager, addFile fills the
 * static name list, and playSound plays the name at index current. The per-language flag from
 * NationalFlag.getAudioFlag picks the source: when it is true, a separate encrypted file in the
 * language folder; when it is false, an entry in the language zip, then a zip in an older folder.
 * A missing source calls the OnPlayCompletion listener with false and offers a download. A clip
 * that ends calls it with true, so the listener must be set before playSound.
 */
package com.nhn.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;

import com.nhn.android.phrasebook.R;
import com.nhn.android.phrasebookplus.UpdateAudio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MediaManager {
	// 리스트 플레이어
	public static final int PLAY_LIST = 0;
	// 리스트 루프 플레이어
	public static final int PLAY_LOOP_LIST = 1;
	// 현재 음악 플레이 방식
	public static int PLAY_MODE = PLAY_LIST;
	/**
	 * Held by getInstance; the public constructor still runs on direct use and replaces the static
	 * myPlayer each time.
	 */
	private static MediaManager mediaManager = null;
	// 宣告 MediaPlayer 物件
	public static MediaPlayer myPlayer = null;

	/**
	 * Static and shared by every instance; stays null until the first addFile.
	 */
	private static List<String> musicList = null;
	private static Context cont;
	/**
	 * Index into musicList read by playSound; nothing shown changes it, so the first queued name
	 * is the one played.
	 */
	private int current = 0;
	private boolean btn_playUp = false;
	private String coutryFlag;
	private OnPlayCompletion playCompletion;
	Context context;

	public boolean isBtn_playUp() {
		return btn_playUp;
	}

	public void setBtn_playUp(boolean btnPlayUp) {
		this.btn_playUp = btnPlayUp;
	}

	/**
	 * Synchronized so two first calls cannot build two players; once the instance exists, the
	 * context argument is ignored.
	 */
	public synchronized static MediaManager getInstance(Context context) {
		if (mediaManager == null) {
			mediaManager = new MediaManager(context);
		}
		return mediaManager;
	}

	public MediaManager(Context context) {
		this.context = context;
		// 建立 MediaPlayer 物件
		myPlayer = new MediaPlayer();
	}

	public void addFile(String name) {
		if (musicList == null) {
			musicList = new ArrayList<String>();
		}
		musicList.add(name);
	}

	public void removeList() {
		if (musicList != null) {
			// Removing the list from itself empties it but keeps the same list object for later
			// addFile calls.
			musicList.removeAll(musicList);
		}
	}

	public int getRaw(String name) {
		// getIdentifier returns 0 when no raw resource has that name.
		return context.getResources().getIdentifier(name, "raw",
				context.getPackageName());

	}

	public void playSound(String coutryFlag, boolean loop, Context con) {
		try {
			cont = con;
			// 通知系统音乐播放器暂停播放
			Intent intent = new Intent("com.android.music.musicservicecommand.pause");
			con.sendBroadcast(intent);

			this.coutryFlag = coutryFlag;
			boolean decryResult = false;
			String path = Util.getSDCardDir();
			// Returns the player to idle so setDataSource is allowed again after an earlier clip.
			myPlayer.reset();
			// For example, flag "en" and queued name "a.mp3" give
			// <sdcard>/Android/data/<package>/.audio/en/a.mp3; tempPath uses the same name under
			// temp/.
			String pathUrl = path + "/Android/data/"
					+ "com.nhn.android.phrasebook"
					+ "/.audio/" + coutryFlag + "/"
					+ musicList.get(current);
			String tempPath = path + "/Android/data/"
					+ "com.nhn.android.phrasebook"
					+ "/.audio/" + "temp/"
					+ musicList.get(current);

			File f = new File(path + "/Android/data/"
					+ "com.nhn.android.phrasebook"
					+ "/.audio/" + "temp/");
			// The temp folder is created if absent and emptied on every call, so it holds only the
			// clip being prepared.
			if (!f.exists()) {
				f.mkdirs();
			}
			File arrFile[] = f.listFiles();
			if (arrFile != null) {
				for (int i = 0; i < arrFile.length; i++) {
					arrFile[i].delete();
				}
			}
			final File file = new File(pathUrl);
			// Defaults to true when the preference was never written, so the per-file folder is
			// tried first.
			if (NationalFlag.getAudioFlag(coutryFlag)) {
				if (!file.exists()) {
					if (playCompletion != null) {
						playCompletion.finish(false);
					}
					ShowDialog(coutryFlag,
							con.getResources()
									.getString(R.string.remind_download), con);
				} else {
					DesEncrypter encrypter = new DesEncrypter(
							DesEncrypter.gernerateKey());
					decryResult = encrypter.decrypt(
							new FileInputStream(pathUrl),
							new FileOutputStream(tempPath));
				}
			}
			else {
				// Language zip, for example en.zip, with one entry per queued name.
				File zip = new File(path + "/Android/data/"
						+ "com.nhn.android.phrasebook"
						+ "/.audio/" + coutryFlag + ".zip");
				if (zip.exists()) {

					ZipFile zipFile = new ZipFile(zip);
					ZipEntry zipEntry = zipFile.getEntry(musicList
							.get(current));

					if (zipEntry != null) {
						InputStream getinInputStream = zipFile
								.getInputStream(zipEntry);
						DesEncrypter encrypter = new DesEncrypter(
								DesEncrypter.gernerateKey());
						decryResult = encrypter.decrypt(getinInputStream,
								new FileOutputStream(tempPath));
						getinInputStream.close();
						zipFile.close();
					} else {
						if (playCompletion != null) {
							playCompletion.finish(false);
						}
						zipFile.close();
						ShowDialog(coutryFlag,
								con.getResources().getString(
										R.string.remind_download), con);
					}
				}
				else
				{
					// Older storage location checked when the zip is not under the app data
					// folder.
					File oldZip = new File(path + "/naver_phrasebook/.audio/"
					+ coutryFlag + ".zip");
					if(oldZip.exists())
					{
						ZipFile zipFile = new ZipFile(oldZip);
						ZipEntry zipEntry = zipFile.getEntry(musicList
								.get(current));

						if (zipEntry != null) {
							InputStream getinInputStream = zipFile
									.getInputStream(zipEntry);
							DesEncrypter encrypter = new DesEncrypter(
									DesEncrypter.gernerateKey());
							decryResult = encrypter.decrypt(getinInputStream,
									new FileOutputStream(tempPath));
							getinInputStream.close();
							zipFile.close();
						} else {
							if (playCompletion != null) {
								playCompletion.finish(false);
							}
							zipFile.close();
							ShowDialog(coutryFlag,
									con.getResources().getString(
											R.string.remind_download), con);
						}
					}
					else
					{
						if (playCompletion != null) {
							playCompletion.finish(false);
						}
						ShowDialog(coutryFlag,
								con.getResources().getString(
										R.string.remind_download), con);
					}
				}
			}
			// Only a successful decrypt leads to playback; every failure path ends in
			// finish(false).
			if (decryResult) {
				FileInputStream fis = new FileInputStream(tempPath);
				myPlayer.setDataSource(fis.getFD());
				fis.close();
				myPlayer.setLooping(loop);
				myPlayer.prepare();
				myPlayer.start();
				// With looping on, MediaPlayer does not report completion, so finish(true) only
				// follows a non-looping clip.
				myPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								nextMusic();
							}
						});
			} else {
				if (playCompletion != null) {
					playCompletion.finish(false);
				}
			}
			// Returning true marks the error as handled, so MediaPlayer does not go on to call the
			// completion listener.
			myPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					return true;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The negative button opens UpdateAudio to download audio, and the positive button only closes
	 * the dialog.
	 */
	public void ShowDialog(String coutryFlag, String message, final Context con) {
		new AlertDialog.Builder(con)
				.setMessage(message)
				.setNegativeButton(
						con.getResources().getString(
								R.string.remind_download_sure),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intentUpdate = new Intent(con,
										UpdateAudio.class);
								con.startActivity(intentUpdate);
							}
						})
				.setPositiveButton(
						con.getResources().getString(
								R.string.remind_download_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	private void nextMusic() {
		if (playCompletion != null) {
			playCompletion.finish(true);

		}
	}

	/**
	 * Only stops the current clip; it does not move current or start another one.
	 */
	public void playNext() {
		if (myPlayer != null && myPlayer.isPlaying()) {
			myPlayer.stop();
		}
	}

	/**
	 * Stops and resets only while playing; an idle or prepared player is left as it is.
	 */
	public static void stopPlay() {
		if (myPlayer != null && myPlayer.isPlaying()) {
			myPlayer.stop();
			myPlayer.reset();
		}
	}

	public void setLoop(boolean flag) {
		if (flag) {
			PLAY_MODE = PLAY_LOOP_LIST;
		} else {
			PLAY_MODE = PLAY_LIST;
		}
	}

	public OnPlayCompletion getPlayCompletion() {
		return playCompletion;
	}

	public void setPlayCompletion(OnPlayCompletion playCompletion) {
		this.playCompletion = playCompletion;
	}
}
