/*
 * Splash screen that makes sure the encrypted phrase database exists and is current before it
 * opens FrmMain. onCreate asks for storage permission where needed, then initDBinfoOnServer
 * fetches database metadata on a worker thread and hands the result to mDBinfoHandler.
 * initAndCheckDB then either goes straight to prepareToMainPage or shows a dialog, and the user's
 * choice comes back through mDBDownloadHandler. downloadDB streams the file into a resumable .tmp
 * file, checks its MD5, swaps it in through checkAndGetDataFromOldDB and records the install in
 * the shared "FrmMain" preferences. Worker threads touch the UI only by posting messages to
 * mHandler, which also starts FrmMain once APP_INIT_SUCCESS arrives.
 */
package com.nhn.android.phrasebookplus;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.ApplicationManager;
import com.nhn.android.Global;
import com.nhn.android.db.obj.Exam;
import com.nhn.android.db.obj.ExamSentence;
import com.nhn.android.db.obj.Favorite;
import com.nhn.android.db.obj.History;
import com.nhn.android.dbManager.DBOldHelper;
import com.nhn.android.dbManager.DBOldManager;
import com.nhn.android.dbManager.DbManager;
import com.nhn.android.navernotice.NaverNoticeManager;
import com.nhn.util.ActivityUtil;
import com.nhn.util.DialogUtilDBDownload;
import com.nhn.util.MD5Util;
import com.nhn.util.NationalFlag;
import com.nhn.util.Util;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class FrmLogo extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback{
	/**
	 * Set to the most recently created instance in onCreate and never cleared here.
	 */
	public static FrmLogo frmLogo;

	/**
	 * Runs on the main thread and receives messages from the download and init threads;
	 * FINISH_FRMLOGO and any unknown message close this screen and call ApplicationManager exit.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.FINISH_FRMLOGO:
				finish();
				ApplicationManager.getInstance().exit();

				break;

			case Global.DBDOWNLOAD_SPACE_NOT_ENOUGH:
				// The required size comes from the "NEED" bundle key and falls back to 0 when no
				// bundle is attached; the app closes itself 4 seconds after the toast.
				Bundle data = msg.getData();
				long needSize = 0;
				if (data != null)
					needSize = data.getLong("NEED");

				Toast.makeText(
						context,
						getResources().getString(R.string.no_available_space)
								+ needSize
								+ getResources().getString(
										R.string.need_availble_space),
						Toast.LENGTH_LONG).show();
				mHandler.sendEmptyMessageDelayed(Global.FINISH_FRMLOGO, 4 * 1000);
				break;
			case Global.DBDOWNLOAD_PROGRESS_BAR_INIT:
				// msg.obj must be a boxed Integer holding the database size in bytes, so the bar's
				// maximum is in bytes while the label is in MB, e.g. 5242880 bytes shows "5.00
				// MB".
				int dbsize = (Integer) msg.obj;
				splash_bg_iv.setImageResource(R.drawable.splash_hdpi_download);
				frm_main_progress_bar.setVisibility(View.VISIBLE); // 显示进度条
				proInitProgress.setMax(dbsize);

				String fullsize = df.format(dbsize / 1048576.0f);
				progress_full_size.setText(fullsize + " MB");
				break;

			case Global.DBDOWNLOAD_PROGRESS_BAR_UPDATE:
				int downSize = (Integer) msg.obj;
				proInitProgress.setProgress(downSize);

				// Uses the same byte-to-MB conversion as the total, so both labels share units;
				// 1572864 bytes shows "1.50 MB".
				String downSizeStr = df.format(downSize / 1048576.0f);
				progress_downloaded_size.setText(downSizeStr + " MB");
				break;

			case Global.DBDOWNLOAD_NETWORK_ERROR:
				DialogUtilDBDownload.showDBDownloadNetworkErrorDialog(context,
						mDBDownloadHandler);
				break;

			case Global.DBDOWNLOAD_SUCCESS:
				// Posted just before the MD5 check starts, so the size row gives way to the
				// checking text while the hash is computed.
				frmlogo_dbdownload_size_ll.setVisibility(View.GONE);
				frmlogo_db_checking_tv.setVisibility(View.VISIBLE);
				break;
			case Global.APP_INIT_SUCCESS:
				Intent intent = new Intent();
				// es is set only by prepareToMainPage from a deep link; with no link data the
				// extra is left out.
				if(es!=null)
					intent.putExtra("URL_EXAM", es);	
			    intent.setClass(context, FrmMain.class);
			    intent.putExtra("isStartedByFrmLogo", true);
				startActivity(intent);
				// Failures in run counting or the statistics calls are caught and printed, so
				// FrmMain has already started and this screen still finishes.
				try {
					countRunTimes(context);
					if(Util.checkNetwork(context)!=0){
						Util.initLCS(context);
						
						Util.nClickRequest(context, "androidapp.phrase", "exe.cnt");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
				break;
			case Global.DBDOWNLOAD_SDCARD_SPACE_NOT_ENOUGH:
				DialogUtilDBDownload.showSDCardSpaceNotEnoughDialog(context,
						mDBDownloadHandler);
				break;

			case Global.DBDOWNLOAD_SDCARD_IN_USED:
				DialogUtilDBDownload.showSDCardInUsedDialog(context,
						mDBDownloadHandler);
				break;

			case Global.DBDOWNLOAD_MD5_CHECK_FAILD:
				DialogUtilDBDownload.showMD5CheckFaildDialog(context,
						mDBDownloadHandler);
				break;
			default:
				finish();
				ApplicationManager.getInstance().exit();
				break;
			}
		}
	};

	private TextView progress_downloaded_size;
	private TextView progress_size_separater;
	private TextView progress_full_size;
	private ExamSentence es;

	private ProgressBar proInitProgress;
	private ImageView splash_bg_iv;
	private LinearLayout frm_main_progress_bar;

	private int dbSizeOnServer;
	private int dbVersionOnServer;
	private String dbMd5CodeOnServer;
	private String downloadUrl;
	private LinearLayout frmlogo_dbdownload_size_ll;
	private TextView frmlogo_db_checking_tv;
	private File dbFile;
	private Context context;
	/**
	 * Set in onPause when another package is on top, and read and reset in onResume, so the start
	 * statistics are sent once per return from the background.
	 */
	private Boolean isBackground = false;
	/**
	 * Matched against requestCode in onRequestPermissionsResult to recognise the storage
	 * permission answer.
	 */
	private int SDCARD_PERMISSION_REQUEST_CODE = 111;
	private int dbCurrentVersion;
	private int appCurrentVersionCode;
	private int dbMinsupportAppVer;

	private SharedPreferences store;
	private SharedPreferences.Editor storeEditor;

	private DecimalFormat df = new DecimalFormat("0.00"); // 格式化小数

	/**
	 * Set when UpdateAudio is launched, so that onResume continues to the main page once that
	 * screen closes.
	 */
	private boolean isBackFromUpdateAudio = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createNotificationChannel();
		NeloLog.init(getApplicationContext(), Global.NELO_REPORT_SERVER, Global.NELO_SERVER_PORT, "YOUR_NELO_PROJECT_NAME", Util.getAppVersionName(getApplicationContext()));
		setContentView(R.layout.default_logo);
		splash_bg_iv = (ImageView) findViewById(R.id.splash_bg_iv);
		frm_main_progress_bar = (LinearLayout) findViewById(R.id.frm_main_progress_bar);
		frmlogo_dbdownload_size_ll = (LinearLayout) findViewById(R.id.frmlogo_dbdownload_size_ll);
		proInitProgress = (ProgressBar) findViewById(R.id.progressBar1);
		progress_downloaded_size = (TextView) findViewById(R.id.progress_downloaded_size);
		progress_size_separater = (TextView) findViewById(R.id.progress_size_separater);
		progress_full_size = (TextView) findViewById(R.id.progress_full_size);

		frmlogo_db_checking_tv = (TextView) findViewById(R.id.frmlogo_db_checking_tv);
		context = this;
		frmLogo = this;

		// 设置字体
		Typeface naumFont = NationalFlag.getFont(context);
		progress_downloaded_size.setTypeface(naumFont);
		progress_size_separater.setTypeface(naumFont);
		progress_full_size.setTypeface(naumFont);
		frmlogo_db_checking_tv.setTypeface(naumFont);

		// FrmMain is given this same "FrmMain" store, so both screens read the keys written here:
		// DBStatus, database, dbUpDateTimeTag, appCurrentVersionCode, count, appVersionCode and
		// NewNoticeCount.
		store = getSharedPreferences("FrmMain", MODE_PRIVATE);
		storeEditor = store.edit();
		FrmMain.setFLanguage = store;
		FrmMain.setFLanguageEditor = store.edit();

		Util.setSDFlag();

		initNaverNoticeManager();

		// On Marshmallow and later the server query waits for the storage permission answer; older
		// versions query at once.
		if(Util.isOrGreaterThanMarshmallow()) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, SDCARD_PERMISSION_REQUEST_CODE);
			}else {
				initDBinfoOnServer();
			}
		}else {
			initDBinfoOnServer();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// If grantResults is empty, nothing happens. A denial finishes only this activity and does
		// not call ApplicationManager exit.
		if (requestCode == SDCARD_PERMISSION_REQUEST_CODE) {
			if (grantResults.length > 0) {
				int result = grantResults[0];
				if (result == PackageManager.PERMISSION_GRANTED) {
					initDBinfoOnServer();
				} else if (result == PackageManager.PERMISSION_DENIED) {
					finish();
				}
			}

		}
	}

	/**
	 * Receives 1 when the metadata fetch filled the fields and 0 when the server returned nothing,
	 * moving the result from the worker thread onto the main thread.
	 */
	private Handler mDBinfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 从服务器获取数据库信息失败
				initAndCheckDB(false);
				break;
			case 1:// 从服务器获取数据库信息成功
				initAndCheckDB(true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The database lives in the app-private databases folder when Util.isLollipop is true and
	 * otherwise on external storage. A database counts as installed only when the DBStatus flag is
	 * set and the file exists, so a deleted file forces a fresh download.
	 */
	private void initAndCheckDB(boolean isDBinfoInitSuccess) {
		String dbPath = Util.getSDCardDir()
				+ "/Android/data/com.nhn.android.phrasebook/files/";

		if (Util.isLollipop()) {
			dbPath = "/data/data/com.nhn.android.phrasebook/databases/";
		}

		File dbDir = new File(dbPath);
		if (!dbDir.exists()) {
			dbDir.mkdirs();
		}

		String dbFilePath = dbPath + "MUL_LANG_ENCRYPTED";
		dbFile = new File(dbFilePath);

		Boolean dbIsInstall = store.getBoolean("DBStatus", false);
		appCurrentVersionCode = store.getInt("appCurrentVersionCode", 0);

		// 数据库已经安装完毕且存在
		if (dbIsInstall && dbFile.exists()) {
			if(appCurrentVersionCode < Util.getAppVersionCode(context)) {
			}

			// 无可用网络
			if (Util.checkNetwork(context) == 0) {
				prepareToMainPage();
			} else {
				dbCurrentVersion = store.getInt("database", 0);
				// Elapsed milliseconds since the user last skipped an update (written by
				// mDBDownloadHandler case 3). With no stored tag it equals the current time, so
				// the interval test passes.
				long dbUpDateTimeTag = System.currentTimeMillis()
						- store.getLong("dbUpDateTimeTag", 0);

				// 上次数据库更新间隔超过一天且服务器的数据库版本比本地数据库版本新且远程数据库支持当前客户端版本,才提示用户升级
				if (isDBinfoInitSuccess // 当前网络可用且从服务器获取数据库信息成功才提示升级数据库
						&& dbVersionOnServer > dbCurrentVersion
						&& dbUpDateTimeTag > Global.DB_UPDATE_TIME_INTERVAL
						&& Util.getAppVersionCode(context) >= dbMinsupportAppVer) {
					DialogUtilDBDownload.showDBUpdateNetworkWifiDialog(context,
							mDBDownloadHandler);
				} else {
					prepareToMainPage();
				}
			}
			// 数据库未安装或安装失败
		} else {
			// With no database, 0 shows the network error dialog, 1 shows the 3G dialog and 2 the
			// Wi-Fi dialog. Without metadata, downloadUrl was never set, so the app exits instead
			// of offering a download.
			switch (Util.checkNetwork(context)) {
			case 0:
				DialogUtilDBDownload.showDBDownloadNetworkErrorDialog(context,
						mDBDownloadHandler);
				break;

			case 1:
				if (isDBinfoInitSuccess) {
					DialogUtilDBDownload.showDBDownloadNetwork3GDialog(context,
							mDBDownloadHandler);
				} else {
					finish();
					ApplicationManager.getInstance().exit();
				}
				break;

			case 2:
				if (isDBinfoInitSuccess) {
					DialogUtilDBDownload.showDBDownloadNetworkWifiDialog(
							context, mDBDownloadHandler);
				} else {
					finish();
					ApplicationManager.getInstance().exit();
				}
				break;
			default:
				finish();
				ApplicationManager.getInstance().exit();
				break;
			}
		}
	}

	/**
	 * Receives the button choice from the DialogUtilDBDownload dialogs: 0 exits, 1 starts
	 * downloadDB, 2 opens UpdateAudio, and 3 skips the update.
	 */
	private Handler mDBDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 终止安装
				finish();
				ApplicationManager.getInstance().exit();
				break;

			case 1: // 从DN下载并升级数据库
				downloadDB();
				break;

			case 2://更新真人发音音频
				Intent intent = new Intent();
				intent.setClass(context, UpdateAudio.class);
				context.startActivity(intent);
				isBackFromUpdateAudio = true;
				break;
			case 3:

				// Storing the current time suppresses the update prompt until
				// Global.DB_UPDATE_TIME_INTERVAL has passed again.
				storeEditor.putLong("dbUpDateTimeTag",
						System.currentTimeMillis());
				storeEditor.commit();

				// 进入主界面
				prepareToMainPage();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Fills dbSizeOnServer, dbVersionOnServer, dbMinsupportAppVer and dbMd5CodeOnServer from the
	 * keys totalsize, dbversion, minsupportAppVer and md5. It builds the download URL from the
	 * version and the "name" key, and an empty map reports failure with message 0.
	 */
	private void initDBinfoOnServer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> map = Util.getDBInfoFromServer();
				if (map.size() > 0) {
					dbSizeOnServer = Integer.parseInt(map.get("totalsize"));
					dbVersionOnServer = Integer.parseInt(map.get("dbversion"));
					dbMinsupportAppVer = Integer.parseInt(map.get("minsupportAppVer"));
					dbMd5CodeOnServer = map.get("md5");
					downloadUrl = "http://db-download.example/appdic/conversation/database/"
							+ dbVersionOnServer + "/"
							+ map.get("name");
					mDBinfoHandler.sendEmptyMessage(1);
				} else {
					mDBinfoHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * Opens the DbManager singleton on a worker thread before the main screen needs it. It then
	 * reads the deep link query parameters langCode, exampleID and sex, and posts APP_INIT_SUCCESS
	 * one second later.
	 */
	private void prepareToMainPage() {
		new Thread() {
			public void run() {
				DbManager.getInstence(getApplicationContext());
				Uri uri = getIntent().getData();
				if (uri != null) {
					String lang = uri.getQueryParameter("langCode");
					String examId = uri.getQueryParameter("exampleID");
					String sex = uri.getQueryParameter("sex");
					// If some but not all three parameters are present, es becomes an empty
					// placeholder marked as having no data. If all three are present, the sentence
					// is looked up; if none are present, es is left unchanged.
					if ((lang != null || examId != null || sex != null)
							&& (lang == null || examId == null || sex == null)) {
						es = new ExamSentence(new Exam());
						es.exam.setHavaData(false);
					} else if (lang != null && examId != null && sex != null) {						
						es = DbManager.getInstence(context).getExamByExamId(
								examId, lang);
						es.exam.setSex(uri.getQueryParameter("sex"));
						es.exam.setType(lang);
					}

				}
				mHandler.sendEmptyMessageDelayed(Global.APP_INIT_SUCCESS, 1 * 1000);
			};
		}.start();
	}

	/**
	 * Counts launches under "count" and resets the count whenever the installed versionCode is
	 * higher than the stored one. For example, stored version 10, current 11 and count 5 give a
	 * new count of 1. A stored 0 means a first run, with no reset.
	 */
	private void countRunTimes(Context context)
			throws PackageManager.NameNotFoundException {

		PackageManager pm = context.getPackageManager();
		PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
		int currentVersionCode = pInfo.versionCode; // 获取当前版本号
		int storedVersionCode = store.getInt("appVersionCode", 0); // 获取保存的版本号
		// 版本变化后次数清0，重新计数
		if (storedVersionCode != 0) {
			if (currentVersionCode > storedVersionCode) {
				storeEditor.putInt("count", 0);
				storeEditor.commit();
			}
		}
		int curCount = store.getInt("count", 0);
		curCount++;
		storeEditor.putInt("count", curCount);
		storeEditor.putInt("appVersionCode", currentVersionCode);
		storeEditor.commit();
	}

	/**
	 * Back is ignored, so the splash cannot be dismissed while setup or a download is running.
	 */
	public void onBackPressed() {
		// do nothing
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (isBackground) {

			if (Util.checkNetwork(context) != 0) {
				Util.sendLcsWithDn(System.currentTimeMillis(), context);

				Util.nClickRequest(context,
						"androidapp.phrase",
						"exe.cnt");
			}
			isBackground = false;
		}
		
		// 从真人发音更新页面回到splash页面，进入主界面
		if (isBackFromUpdateAudio) {
			prepareToMainPage();
		}
	}
	
	/**
	 * Only counts as going to the background when another package's activity is on top, so moving
	 * to FrmMain or UpdateAudio does not save an end time.
	 */
	protected void onPause() {
		super.onPause();		
		String thisPkgName = getPackageName();
		
		String topPkgName = ActivityUtil.getTopActivityPackageName(this);
		if (topPkgName.compareTo(thisPkgName) != 0) {
			isBackground = true;
			Util.saveEndtime(System.currentTimeMillis(), context);
		}
	}

	/**
	 * The temp path follows the same Lollipop or external-storage choice as initAndCheckDB, so a
	 * partial file from an earlier attempt is found and resumed.
	 */
	private void downloadDB() {
		new Thread() {
			public void run() {
				InputStream inputStream = null;
				HttpURLConnection dbCon = null;
				FileOutputStream fos = null;
				try {
					File dbTempFile = new File(Util.getSDCardDir()
							+ "/Android/data/com.nhn.android.phrasebook/files/"
							+ "MUL_LANG_ENCRYPTED" + ".tmp");

					if (Util.isLollipop()) {
						dbTempFile = new File(
								"/data/data/com.nhn.android.phrasebook/databases/"
										+ "MUL_LANG_ENCRYPTED" + ".tmp");
					}

					int downloadedSize = 0;
					// Bytes already on disk become the resume offset. For example, 3000000
					// existing bytes send the request header "bytes=3000000-" followed by the
					// total size, and the progress bar starts from 3000000.
					if (dbTempFile.exists()) {
						// 获取已下载文件大小
						downloadedSize = (int) dbTempFile.length();
					}

					int readenCont = 0; // 每次读取的字节数
					byte[] buf = new byte[4018];
					// A temp file that is already full size skips the network entirely: it only
					// fills the progress bar, then goes on to the MD5 check.
					if (downloadedSize >= dbSizeOnServer) {
						Message msginit = mHandler.obtainMessage(Global.DBDOWNLOAD_PROGRESS_BAR_INIT);
						msginit.obj = dbSizeOnServer;
						mHandler.sendMessage(msginit);
						Message msgupdate = mHandler.obtainMessage(Global.DBDOWNLOAD_PROGRESS_BAR_UPDATE);
						msgupdate.obj = downloadedSize;
						mHandler.sendMessage(msgupdate);

					} else {

						URL url = new URL(downloadUrl);
						dbCon = (HttpURLConnection) url.openConnection();
						dbCon.setConnectTimeout(5000);
						dbCon.setReadTimeout(10000);
						dbCon.setRequestProperty("Range", "bytes="
								+ downloadedSize + "-" + dbSizeOnServer);
						dbCon.connect();

						// 初始化进度条（进度最大值为DB文件大小）
						Message msginit = mHandler.obtainMessage(Global.DBDOWNLOAD_PROGRESS_BAR_INIT);
						msginit.obj = dbSizeOnServer;
						mHandler.sendMessage(msginit);

						inputStream = dbCon.getInputStream();
						// The file is opened in append mode so that the ranged response continues
						// after the bytes already saved.
						fos = new FileOutputStream(dbTempFile, true);

						// 循环下载
						while ((readenCont = inputStream.read(buf)) != -1) {
							fos.write(buf, 0, readenCont);

							downloadedSize += readenCont; // 累计文件大小

							// 通知主线程更新UI
							Message msgupdate = mHandler.obtainMessage(Global.DBDOWNLOAD_PROGRESS_BAR_UPDATE);
							msgupdate.obj = downloadedSize;
							mHandler.sendMessage(msgupdate);
						}
					}

					mHandler.sendEmptyMessage(Global.DBDOWNLOAD_SUCCESS);
					// 文件下载完毕，MD5校验通过
					if (dbMd5CodeOnServer.equals(MD5Util
							.getFileMD5Code(dbTempFile))) {
						// 删除老数据库和旧数据库收藏历史并获取旧数据库收藏历史
						checkAndGetDataFromOldDB(dbTempFile);

						// 记录数据库版本和安装状态
						storeEditor.putInt("database", dbVersionOnServer);
						storeEditor.putBoolean("DBStatus", true);
						storeEditor.putInt("appCurrentVersionCode", Util.getAppVersionCode(context));
						storeEditor.commit();

						prepareToMainPage();
					} else {
						if (dbTempFile.exists()) {
							dbTempFile.delete();
						}
						mHandler.sendEmptyMessage(Global.DBDOWNLOAD_MD5_CHECK_FAILD);
					}
				} catch (Exception e) {
					// Errors are sorted by message text: "No space left on device" leads to the
					// storage-space dialog, a FileNotFoundException with "Permission denied" to
					// the in-use dialog, and anything else to the network error dialog. The temp
					// file is kept, so a retry resumes.
					if (e.getMessage() != null
							&& e.getMessage().trim()
									.contains("No space left on device")) {
						mHandler.sendEmptyMessage(Global.DBDOWNLOAD_SDCARD_SPACE_NOT_ENOUGH);
					} else if (e instanceof FileNotFoundException
							&& e.getMessage() != null
							&& e.getMessage().contains("Permission denied")) {
						mHandler.sendEmptyMessage(Global.DBDOWNLOAD_SDCARD_IN_USED);
					} else {
						mHandler.sendEmptyMessage(Global.DBDOWNLOAD_NETWORK_ERROR);
					}
					e.printStackTrace();
				} finally {
					// Each resource is released separately, so a failed close of one does not stop
					// the others.
					if (dbCon != null) {
						dbCon.disconnect();
					}
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * History and favorites are taken first from the legacy database and then from the current
	 * one, each being deleted after reading. When both exist, the current database's lists replace
	 * the legacy ones. The rows are written back only if the temp file was successfully renamed
	 * into place.
	 */
	private void checkAndGetDataFromOldDB(File dbTempFile) {
		// 旧数据库存在，则获取旧数据库收藏历史并删除旧数据库
		File oldDBFile = new File(DBOldHelper.DB_PATH + DBOldHelper.DB_NAME);

		ArrayList<History> historys = null;
		ArrayList<Favorite> favorites = null;
		if (oldDBFile.exists()) {
			historys = DBOldManager.getInstence(getApplicationContext())
					.getAllHistory();
			favorites = DBOldManager.getInstence(getApplicationContext())
					.getAllFavorite();
			oldDBFile.delete();
		}

		// 新数据库存在则获取收藏历史并删除
		if (dbFile.exists()) {
			historys = DbManager.getInstence(getApplicationContext())
					.getAllHistory();
			favorites = DbManager.getInstence(getApplicationContext())
					.getAllFavorite();
			dbFile.delete();
		}

		// 如果DBHelper存在就关闭
		if (DbManager.dbHelper != null) {
			DbManager.dbHelper.db.close();
			DbManager.dbHelper = null;
		}

		if (dbTempFile.renameTo(dbFile)) {

			if (historys != null) {
				for (History history : historys) {
					DbManager.getInstence(getApplicationContext())
							.addHistory(history);
				}
			}

			if (favorites != null) {
				for (Favorite favorite : favorites) {
					DbManager.getInstence(getApplicationContext())
							.addFavorite(favorite);
				}
			}
		}
	}

	/**
	 * Registers the notice client and asks for the count of unread notices; the callback stores it
	 * under NewNoticeCount for later screens.
	 */
	private void initNaverNoticeManager() {
		NaverNoticeManager manager = NaverNoticeManager.getInstance();
		manager.init(0, "phrasebook", getNClicksUserAgent(), getNClicksReferer());
		manager.checkNewNoticeCount(context, new NaverNoticeManager.NewNoticeCountRequestHandler() {
			@Override
			public void onNewNoticeCount(int newNoticeCount) {
				Log.d("checkNewNoticeCount" , Integer.toString(newNoticeCount));
				storeEditor.putInt("NewNoticeCount", newNoticeCount);
				storeEditor.commit();
			}
		});
	}

	private String getNClicksUserAgent() {
		return "notice/1.2.0" + " (android "+ Build.VERSION.RELEASE + "; " + Build.MODEL;
	}

	private String getNClicksReferer() {
		return "client://notice";
	}

	/**
	 * Free space on the data partition in bytes, computed as available blocks times block size;
	 * 1000 blocks of 4096 bytes give 4096000.
	 */
	public long readSystem() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();

		return availableBlocks * blockSize;
	}

	private void createNotificationChannel() {
		// Notification channels exist only from Android O, so older versions skip this. Later
		// launches reuse the same "general_channel" id, with low importance.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		CharSequence name = getString(R.string.notification_channel_name);
		NotificationChannel generalChannel = new NotificationChannel("general_channel", name, NotificationManager.IMPORTANCE_LOW);

		NotificationManager notificationManager = getSystemService(NotificationManager.class);
		if (notificationManager == null) {
			return;
		}

		notificationManager.createNotificationChannel(generalChannel);
	}
}
