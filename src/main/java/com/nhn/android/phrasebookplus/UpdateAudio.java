/*
 * Shows one row per language audio pack, plus one row for the phrase database, and lets the user
 * install, update, cancel or delete each pack. init reads each installed version from
 * FrmMain.setFLanguage and compares it with the newest versions in Global.updateConfig, then
 * initRes puts each row into the install list, the update list or the database section. A click
 * goes through downloadAndUpdateAlert and doClickEvent to onChangeDownLoad.change, and then starts
 * DownLoadAudioService. The service reports back through the static downloadHandler, which finds a
 * row by the progress bar ID that setProgress assigned. The static context and updateAudio fields
 * are set in createView, so the handler and timeOutAlert depend on createView having run first.
 */
package com.nhn.android.phrasebookplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewAnimator;

import com.nhn.android.Global;
import com.nhn.util.ActivityUtil;
import com.nhn.util.DownFlie;
import com.nhn.util.DownLoadAudioService;
import com.nhn.util.NationalFlag;
import com.nhn.util.Util;
import com.nhn.util.jni.NativeunzipLib;

import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class UpdateAudio extends Activity
{

	/**
	 * Set in createView. The static handler and timeOutAlert read it for resources and dialogs, so
	 * it is null until an instance has been created.
	 */
	private static Context				context;
	private LinearLayout				lin_dbmanager, lin_install, lin_update;
	private LinearLayout lin_installTitle, lin_updateTitle;
	/**
	 * Shared scratch slot. downloadHandler, changeState and the retry button in showAlert
	 * overwrite it with the row they are working on, so it holds only the most recent lookup.
	 */
	private static ProgressBar			progressBar;
	/**
	 * Root that findProgress searches by ID. changeState and initRes each declare a local variable
	 * with the same name, which hides this field inside those methods.
	 */
	private static RelativeLayout		lin_content;
	/**
	 * Limits the app to one timeout dialog at a time. It is cleared when that dialog is dismissed
	 * or fails to show.
	 */
	private static boolean				bTimeOutShow	= false;
	/**
	 * While true, dispatchTouchEvent consumes every touch. timeOutAlert resets it to false.
	 */
	private static boolean				noResponse		= false;
	/**
	 * The position of a flag gives its click-log id as index + 1. For example, "fr" at index 3
	 * logs "4". A name that is not in the array, such as "database", logs "0".
	 */
	private static final String[]		countries		= { "en", "jp", "cn", "fr", "es", "de", "vn", "ru", "it", "th", "id", "mn",
																"ae", "tr", "pt" };
	/**
	 * Keeps the disconnect dialog from opening twice. It is set before showAlert runs and cleared
	 * in that dialog's dismiss listener.
	 */
	private static boolean				isShowAlert		= false;
	/**
	 * The live instance, which static code uses to reach rows. onBackPressed sets it to null so
	 * that later service messages stop touching views.
	 */
	public static UpdateAudio			updateAudio;
	private ViewAnimator				viewAnimator;
	/**
	 * Receives service events. Which row a message belongs to comes from the COUTRY_FLAG bundle
	 * entry, and what to do comes from the WHAT entry. The no-argument Handler constructor binds
	 * it to the looper of the thread that initialises this class.
	 */
	public static Handler				downloadHandler	= new Handler()
															{
		
																@Override
																public void handleMessage(Message msg)
																{
																	if (!Thread.currentThread().isInterrupted())
																	{
																		// A Wi-Fi drop carries no row to update, so it
																		// returns before the bundle is read. The flag keeps
																		// repeated drops from stacking dialogs.
																		if (msg.what == Global.WIFI_DISCONNECT)
																		{
																			if (updateAudio != null && !isShowAlert)
																			{
																				isShowAlert = true;
																				updateAudio.showAlert();
																			}
																			return;
																		}
																		Bundle data = msg.getData();
																		int what = data.getInt("WHAT");
																		String coutryFlag = data.getString("COUTRY_FLAG");
																		if (updateAudio != null)
																		{
																			// If no activity is registered, the field keeps the
																			// row it held last, and that row is the one updated
																			// below.
																			progressBar = updateAudio.findProgress(coutryFlag);
																		}
																		if (progressBar == null)
																			return;
																		// In both item layouts the bar sits two levels below
																		// the row's left container. The message, size,
																		// spinner and button views are looked up from that
																		// container.
																		LinearLayout lin_left = (LinearLayout) progressBar
																				.getParent().getParent();
																		TextView tv_install = (TextView) lin_left
																				.findViewById(R.id.tv_message);
																		TextView tv_fileSize = (TextView) lin_left
																				.findViewById(R.id.tv_file_size);
																		ToggleButton btn_install = (ToggleButton) lin_left
																				.findViewById(R.id.btn_install);
																		// Install rows carry btn_install and update rows
																		// carry update_install, so a missing first ID means
																		// this is an update row.
																		if (btn_install == null)
																		{// 已安装
																			btn_install = (ToggleButton) lin_left
																					.findViewById(R.id.update_install);
																		}
																		ProgressBar pro_install = (ProgressBar) lin_left
																				.findViewById(R.id.pro_install);
																		switch (what)
																		{
																			// 刷新页面
																			case Global.DOWN_STOP:
																				// A stop resets the row only if it was showing a
																				// size. Rows that have a delete button are update
																				// rows and get the update drawable back; the rest
																				// get the install drawable.
																				if (tv_fileSize != null
																						&& tv_fileSize.getVisibility() == View.VISIBLE)
																				{// 安装和未安装需要的操作
																					tv_fileSize.setVisibility(View.GONE);
																					if (lin_left.findViewById(R.id.btn_delete) != null)
																					{
																						btn_install
																								.setBackgroundResource(R.drawable.btn_update);
																					}
																					else
																					{
																						btn_install
																								.setBackgroundResource(R.drawable.install_audio);
																					}
																					btn_install.setChecked(false);
																				}
																				if (progressBar != null
																						&& progressBar.getVisibility() == View.VISIBLE)
																				{
																					progressBar.setVisibility(View.GONE);
																					tv_install.setVisibility(View.GONE);
																				}
																				break;
																			// 进行中
																			case Global.DOWN_POSITION:
																				// While progress arrives, the toggle stays checked
																				// and shows the cancel image, so a second tap
																				// cancels the download.
																				btn_install
																						.setBackgroundResource(R.drawable.cancel_audio);
																				btn_install.setChecked(true);
																				tv_install.setText(context.getResources().getString(
																						R.string.download));
																				// Both values are byte counts. Setting the bar's
																				// maximum to the file size makes the fill equal to
																				// progress / size. For example, 1572864 of 5242880
																				// bytes fills 30% and shows "1.50MB / 5.00MB".
																				int progress = data.getInt("PROGRESS");
																				int Size = data.getInt("FILE_SIZE");
																				if (tv_fileSize.getVisibility() != View.VISIBLE)
																					tv_fileSize.setVisibility(View.VISIBLE);
																				if (progressBar != null
																						&& progressBar.getVisibility() != View.VISIBLE)
																				{
																					progressBar.setVisibility(View.VISIBLE);
																					tv_install.setVisibility(View.VISIBLE);
																				}
																				tv_fileSize.setText(getFileSize(progress) + " / "
																						+ getFileSize(Size));
																				progressBar.setMax(Size);
																				progressBar.setProgress(progress);
																				break;
																				
																			// 下载完成
																			case Global.DOWN_COMPLETE:
																				// The download is done and unpacking has not started
																				// yet, so the bar is pinned full and the label
																				// switches to the install text.
																				tv_install.setText(context.getResources()
																						.getString(R.string.install));
																				progressBar.setMax(100);
																				progressBar.setProgress(100);
																				break;
																			case Global.INSTALL_COMPLETE:
																			{
																				// Stores the unpacked version (ZIP_LV) under the
																				// flag key and commits it, so that init sees the
																				// pack as installed. The list is rebuilt only when
																				// this equals NEW_LV; otherwise the row is left as
																				// it is.
																				if (btn_install != null)
																					btn_install.setEnabled(true);
																				pro_install.setVisibility(View.GONE);
																				int lv = data.getInt("ZIP_LV");
																				int new_lv = data.getInt("NEW_LV");
																				FrmMain.setFLanguageEditor.putInt(coutryFlag, lv);
																				FrmMain.setFLanguageEditor.commit();
																				if (updateAudio != null && lv == new_lv)
																					updateAudio.init();
																				// Removes the downloaded archive from the older
																				// storage folder once the install has finished.
																				File oldzip = new File(Util.getSDCardDir()
																						+ "/naver_phrasebook/.audio/" + coutryFlag
																						+ ".zip");
																				if (oldzip != null)
																					oldzip.delete();
																				break;
																			}
																			// 安装中
																			case Global.INSTALL:
																				// The button is disabled during unpacking so the
																				// user cannot cancel halfway. The spinner and a full
																				// bar stand in for real progress.
																				if (btn_install != null)
																					btn_install.setEnabled(false);
																				pro_install.setVisibility(View.VISIBLE);
																				tv_fileSize.setVisibility(View.GONE);
																				tv_install.setText(context.getResources().getString(
																						R.string.install));
																				if (progressBar != null
																						&& progressBar.getVisibility() != View.VISIBLE)
																				{
																					progressBar.setVisibility(View.VISIBLE);
																					tv_install.setVisibility(View.VISIBLE);
																				}
																				progressBar.setMax(100);
																				progressBar.setProgress(100);
																				break;
																			case Global.WEB_NOCONNECTED:{
																				// Opens at most one timeout dialog. That dialog's
																				// dismiss path clears the queue and restarts the
																				// worker.
																				if (!bTimeOutShow)
																				{
																					bTimeOutShow = true;
																					timeOutAlert();
																				}
																				break;
																			}
																			case Global.NO_SPACE:
																				// When storage is full, the toast explains the stop
																				// and init redraws every row from the saved
																				// versions.
																				if (updateAudio != null)
																				{
																					Toast.makeText(context,
																							R.string.setting_download_memory_error,
																							Toast.LENGTH_SHORT).show();
																					updateAudio.init();
																				}
																				break;
																		}
																	}
																	super.handleMessage(msg);
																}
															};
	/**
	 * Callback into the service's download queue, adopted in createView. When it is null,
	 * doClickEvent changes only the row's looks and queues nothing.
	 */
	private OnChangeDownLoad	onChangeDownLoad;
	LayoutInflater				vi;


	public OnChangeDownLoad getOnChangeDownLoad()
	{
		return onChangeDownLoad;
	}


	public void setOnChangeDownLoad(OnChangeDownLoad onChangeDownLoad)
	{
		this.onChangeDownLoad = onChangeDownLoad;
	}

	/**
	 * Converts bytes to megabytes with two decimals by dividing by 1024 twice. For example,
	 * 1048576 becomes "1.00MB" and 0 becomes "0.00MB".
	 */
	public static String getFileSize(int count)
	{
		DecimalFormat formater = new DecimalFormat("#0.00");
		String fileSize = formater.format((double) count / 1024 / 1024) + "MB";
		return fileSize;
	}

	/**
	 * The reverse of setProgress: it maps a flag to the ID that setProgress gave the row's bar.
	 * Both tables must list the same flags. An unknown flag returns null, and a null flag throws
	 * on equals.
	 */
	private ProgressBar findProgress(String coutryFlag)
	{
		ProgressBar progressBar = null;
		if (coutryFlag.equals("cn"))
		{
			progressBar = (ProgressBar) lin_content.findViewById(R.id.for_cn);
		}
		else if (coutryFlag.equals("en"))
		{
			progressBar = (ProgressBar) lin_content.findViewById(R.id.for_en);
		}
		else if (coutryFlag.equals("es"))
		{
			progressBar = (ProgressBar) lin_content.findViewById(R.id.for_es);
		}
		else if (coutryFlag.equals("fr"))
		{
			progressBar = (ProgressBar) lin_content.findViewById(R.id.for_fr);
		}
		else if (coutryFlag.equals("id"))
		{
			progressBar = (ProgressBar) lin_content.findViewById(R.id.for_id);
		}
		else if (coutryFlag.equals("it"))
		{
			progressBar = (ProgressBar) lin_content.findViewById(R.id.for_it);
		}
		else if (coutryFlag.equals("jp"))
		{
			progressBar = (ProgressBar) lin_content.findViewById(R.id.for_jp);
		}
		else if (coutryFlag.equals("de"))
		{
			progressBar = (ProgressBar) lin_content.findViewById(R.id.for_de);
		}
		else if (coutryFlag.equals("mn"))
		{
			progressBar = (ProgressBar) lin_content.findViewById(R.id.for_mn);
		}

		else if (coutryFlag.equals("ru"))
		{
			progressBar = (ProgressBar) lin_content.findViewById(R.id.for_ru);
		}

		else if (coutryFlag.equals("th"))
		{
			progressBar = (ProgressBar) lin_content.findViewById(R.id.for_th);
		}
		else if (coutryFlag.equals("vn"))
		{
			progressBar = (ProgressBar) lin_content.findViewById(R.id.for_vn);
		}
		else if (coutryFlag.equals("ae"))
		{
			progressBar = (ProgressBar) lin_content.findViewById(R.id.for_ae);
		}
		else if (coutryFlag.equals("tr"))
		{
			progressBar = (ProgressBar) lin_content.findViewById(R.id.for_tr);
		}
		else if (coutryFlag.equals("pt"))
		{
			progressBar = (ProgressBar) lin_content.findViewById(R.id.for_pt);
		}
		else if (coutryFlag.equals("database"))
		{
			progressBar = (ProgressBar) lin_content.findViewById(R.id.for_database);
		}
		return progressBar;
	}

	/**
	 * Moves a language between lists. An update row gets its update button hidden and its delete
	 * button shown; an install row is emptied and hidden, and a new update row with the same
	 * displayed name is added to the update list. The static progressBar field takes the row that
	 * findProgress finds for coutryName.
	 */
	public void changeState(String coutryName)
	{
		progressBar = findProgress(coutryName);
		if (progressBar == null)
			return;
		// This local variable hides the static root. Here it is the row container two levels above
		// the bar.
		LinearLayout lin_content = (LinearLayout) progressBar.getParent().getParent();
		// Only update_item rows use the update ID, so this branch handles a row that already sits
		// in the update list.
		if (lin_content.getId() == R.id.update)
		{
			ToggleButton tog_update = (ToggleButton) lin_content.findViewById(R.id.update_install);
			Button btn_delete = (Button) lin_content.findViewById(R.id.btn_delete);
			((TextView) lin_content.findViewById(R.id.tv_message)).setVisibility(View.GONE);

			tog_update.setVisibility(View.GONE);
			btn_delete.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
		else
		{
			// 获取国家名称
			TextView tv_name = (TextView) lin_content.findViewById(R.id.coutry_name);
			String name = tv_name.getText().toString();
			// The old install row is emptied and hidden but not detached from lin_install. Its bar
			// goes with its children, so the new bar becomes the only view holding this ID.
			lin_content.removeAllViews();
			lin_content.setVisibility(View.GONE);
			// vi is assigned in init, so changeState must not run before init has run once.
			lin_content = (LinearLayout) vi.inflate(R.layout.update_item, null);
			TextView tv_coutryName = (TextView) lin_content.findViewById(R.id.coutry_name);
			ProgressBar pro_HBar = (ProgressBar) lin_content.findViewById(R.id.progressBar1);
			TextView tv_install = (TextView) lin_content.findViewById(R.id.tv_message);
			// 进度条id设置
			setProgress(coutryName, pro_HBar);
			ToggleButton button = (ToggleButton) lin_content.findViewById(R.id.update_install);
			Button btn_delete = (Button) lin_content.findViewById(R.id.btn_delete);
			tv_install.setVisibility(View.INVISIBLE);
			// btn_delete
			btn_delete.setTag(R.id.for_name, coutryName);
			btn_delete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String name = (String) v.getTag(R.id.for_name);
					deleteAudio(name);
				}
			});
			tv_coutryName.setText(name);
			if (lin_updateTitle.getVisibility() != View.VISIBLE)
				lin_updateTitle.setVisibility(View.VISIBLE);
			lin_update.addView(lin_content);

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_audio);
		createView();
	}

	private void createView()
	{
		// Registers the static instance and context used by downloadHandler and timeOutAlert.
		// showAlert calls this method again, which rebinds every view.
		updateAudio = this;
		context = this;
		// The screen is built only when Util.check returns false. Otherwise the layout stays
		// without rows.
		boolean isFinish = Util.check(this, FrmMain.setFLanguage);
		if (!isFinish)
		{
			viewAnimator = (ViewAnimator) findViewById(R.id.viewAnimator1);
			lin_installTitle = (LinearLayout) findViewById(R.id.lin_install_title);
			TextView tv = (TextView) findViewById(R.id.textView2);
			tv.setTypeface(NationalFlag.getFontBold(context));
			TextView tv01 = (TextView) findViewById(R.id.TextView01);
			tv01.setTypeface(NationalFlag.getFontBold(context));
			TextView tv3 = (TextView) findViewById(R.id.textView3);
			tv3.setTypeface(NationalFlag.getFontBold(context));
			TextView tv4 = (TextView) findViewById(R.id.textView1);
			tv4.setTypeface(NationalFlag.getFontBold(context));
			TextView dbmanager_tv = (TextView) findViewById(R.id.dbmanager_tv);
			dbmanager_tv.setTypeface(NationalFlag.getFontBold(context));
			lin_dbmanager = (LinearLayout) findViewById(R.id.lin_dbmanager);
			lin_install = (LinearLayout) findViewById(R.id.lin_install);
			lin_updateTitle = (LinearLayout) findViewById(R.id.lin_update_title);
			lin_update = (LinearLayout) findViewById(R.id.lin_update);
			lin_content = (RelativeLayout) findViewById(R.id.lin_content);

			// Reuses the service's callback if the service has already created one, so that clicks
			// can queue downloads.
			if (DownLoadAudioService.onChangeDownLoad != null)
			{
				setOnChangeDownLoad(DownLoadAudioService.onChangeDownLoad);
			}
			// Rows are built before the service starts, so that the first progress message finds
			// its bar.
			init();
			Intent intent = new Intent();
			context.startService(DownLoadAudioService.CreateIntent().putExtras(intent));

			// Loads the newest versions again off the main thread, because network reads are not
			// allowed on it. The config counts as complete only with exactly 13 entries. Message 0
			// then falls into mHandler's default branch, which calls init to redraw the rows with
			// the new versions.
			if (!Global.Check_update)
			{// 若config未成功写入，则重读一次
				new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							Global.updateConfig = readConfigValue(context);
							if (Global.updateConfig != null && Global.updateConfig.size() == 13)
							{
								Global.Check_update = true;
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						mHandler.sendEmptyMessage(0);
					}

				}.start();
			}

			// Switches the animator to its second child, which holds the lists.
			viewAnimator.setDisplayedChild(1);
		}
	}

	/**
	 * 从xml里面读出语音版本
	 * @throws Exception
	 */
	public static HashMap<String, Integer> readConfigValue(Context context) throws Exception
	{
		// The i-th lang text is paired with the i-th version text, and the loop runs once per mp3
		// element. A document with two mp3 entries, lang "en" and "jp" and version "3" and "2",
		// gives {en=3, jp=2, database=dbversion}. A repeated lang keeps the last version. A
		// non-numeric version throws NumberFormatException to the caller.
		HashMap<String, Integer> list = new HashMap<String, Integer>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try
		{
			// Turns off external entity loading. Parsers that do not support these features are
			// used as they are.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e)
		{
			// 不支持时忽略
		}
		DocumentBuilder builder = null;
		builder = factory.newDocumentBuilder();
		String uri = "http://audio.example/conversation/mulLangAudio.xml";
		URL checkUrl = new URL(uri);
		Document doc = builder.parse(checkUrl.openConnection().getInputStream());
		NodeList nl = doc.getElementsByTagName("mp3");
		for (int i = 0; i < nl.getLength(); i++)
		{
			String lang = doc.getElementsByTagName("lang").item(i).getFirstChild().getNodeValue();
			String sVersion = doc.getElementsByTagName("version").item(i).getFirstChild().getNodeValue();
			int iVersion = Integer.parseInt(sVersion);
			list.put(lang, iVersion);
		}
		list.put(
				"database",
				Integer.parseInt(doc.getElementsByTagName("dbversion").item(0)
						.getFirstChild().getNodeValue()));
		return list;
	}
	/**
	 * Last button clicked while the download queue was empty. The delayed CLICK_ABLE message
	 * refers to it.
	 */
	private View	downBtn;

	/**
	 * Rebuilds all three sections from scratch. Removing the old rows first keeps repeated calls
	 * (after a delete, an install or a config reload) from duplicating rows. A stored version of 0
	 * means the pack is not installed.
	 */
	private void init()
	{
		lin_install.removeAllViews();
		lin_update.removeAllViews();
		lin_dbmanager.removeAllViews();
		// If FrmMain has not set up its preferences, this activity's private preferences take
		// their place for both reading and writing.
		if (FrmMain.setFLanguage == null)
		{
			FrmMain.setFLanguage = getPreferences(Context.MODE_PRIVATE);
			FrmMain.setFLanguageEditor = FrmMain.setFLanguage.edit();
		}
		int en = FrmMain.setFLanguage.getInt("en", 0);
		int jp = FrmMain.setFLanguage.getInt("jp", 0);
		int cn = FrmMain.setFLanguage.getInt("cn", 0);
		int fr = FrmMain.setFLanguage.getInt("fr", 0);
		int es = FrmMain.setFLanguage.getInt("es", 0);
		int de = FrmMain.setFLanguage.getInt("de", 0);
		int vn = FrmMain.setFLanguage.getInt("vn", 0);
		int ru = FrmMain.setFLanguage.getInt("ru", 0);
		int it = FrmMain.setFLanguage.getInt("it", 0);
		int th = FrmMain.setFLanguage.getInt("th", 0);
		int id = FrmMain.setFLanguage.getInt("id", 0);
		int mn = FrmMain.setFLanguage.getInt("mn", 0);
		int ae = FrmMain.setFLanguage.getInt("ae", 0);
		int tr = FrmMain.setFLanguage.getInt("tr", 0);
		int pt = FrmMain.setFLanguage.getInt("pt", 0);
		int dbCurrentVersion = FrmMain.setFLanguage.getInt("database", 0);
		// Only newer systems list "ae", so it is counted only there. The update title hides when
		// no pack is installed; the install title hides when every pack is. For example, with only
		// en=2 stored, both titles show.
		if (Util.isGreaterThanHoneycomb())
		{
			if (en == 0 && jp == 0 && cn == 0 && fr == 0 && es == 0 && de == 0 && vn == 0 && ru == 0 && it == 0 && th == 0
					&& id == 0 && mn == 0 && ae == 0 && tr == 0 && pt == 0)
			{
				lin_updateTitle.setVisibility(View.GONE);
			}
			else
			{
				lin_updateTitle.setVisibility(View.VISIBLE);
			}
			if (en != 0 && jp != 0 && cn != 0 && fr != 0 && es != 0 && de != 0 && vn != 0 && ru != 0 && it != 0 && th != 0 && id != 0
					&& mn != 0 && ae != 0 && tr != 0 && pt != 0)
			{
				lin_installTitle.setVisibility(View.GONE);
			}
			else
			{
				lin_installTitle.setVisibility(View.VISIBLE);
			}


		}
		else
		{
			if (en == 0 && jp == 0 && cn == 0 && fr == 0 && es == 0 && de == 0 && vn == 0 && ru == 0 && it == 0 && th == 0
					&& id == 0 && mn == 0 && tr == 0 && pt == 0)
			{
				lin_updateTitle.setVisibility(View.GONE);
			}
			else
			{
				lin_updateTitle.setVisibility(View.VISIBLE);
			}
			if (en != 0 && jp != 0 && cn != 0 && fr != 0 && es != 0 && de != 0 && vn != 0 && ru != 0 && it != 0 && th != 0 && id != 0
					&& mn != 0 && tr != 0 && pt != 0)
			{
				lin_installTitle.setVisibility(View.GONE);
			}
			else
			{
				lin_installTitle.setVisibility(View.VISIBLE);
			}

		}
		// Kept in a field so that changeState can inflate rows later.
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 添加英语
		DownFlie file = checkDownFile("en");
		initRes(en, vi, "영어", "en", file);
		// 添加日语
		file = checkDownFile("jp");
		initRes(jp, vi, "일본어", "jp", file);
		// 添加中文
		file = checkDownFile("cn");
		initRes(cn, vi, "중국어", "cn", file);
		// 添加法语
		file = checkDownFile("fr");
		initRes(fr, vi, "프랑스어", "fr", file);
		// 添加西班牙语
		file = checkDownFile("es");
		initRes(es, vi, "스페인어", "es", file);
		// 添加德语
		file = checkDownFile("de");
		initRes(de, vi, "독일어", "de", file);
		// 添加越南语
		file = checkDownFile("vn");
		initRes(vn, vi, "베트남어", "vn", file);
		// 添加俄语
		file = checkDownFile("ru");
		initRes(ru, vi, "러시아어", "ru", file);
		// 添加意大利语
		file = checkDownFile("it");
		initRes(it, vi, "이탈리아어", "it", file);
		// 添加泰语
		file = checkDownFile("th");
		initRes(th, vi, "태국어", "th", file);
		// 添加印尼语
		file = checkDownFile("id");
		initRes(id, vi, "인도네시아어", "id", file);
		// 添加阿拉伯语
		if (Util.isGreaterThanHoneycomb())
		{
			file = checkDownFile("ae");
			initRes(ae, vi, "아랍어", "ae", file);

		}
		
		// 添加蒙古语
		file = checkDownFile("mn"); 
		initRes(mn, vi, "몽골어", "mn", file);
		// 添加土耳其语
		file = checkDownFile("tr");
		initRes(tr, vi, "터키어", "tr", file);
		// 添加葡萄牙
		file = checkDownFile("pt");
		initRes(pt, vi, "포르투갈어", "pt", file);
		
		// The database row uses the same path with the "database" key. initRes sends it to
		// lin_dbmanager when it is installed.
		file = checkDownFile("database");
		initRes(dbCurrentVersion, vi, "표현과 핵심단어 데이터", "database", file);
	}

	/**
	 * Scans the service queue by NAME. A later duplicate entry wins. It returns null when the list
	 * is null or the flag is not queued.
	 */
	private DownFlie checkDownFile(String flag)
	{
		DownFlie file = null;
		if (DownLoadAudioService.downLoadFileList != null)
		{
			for (int i = 0; i < DownLoadAudioService.downLoadFileList.size(); i++)
			{// 判断当前视图是否在下载列表中
				Map<String, Object> downLoadFileMap = DownLoadAudioService.downLoadFileList.get(i);
				String name = (String) downLoadFileMap.get("NAME");
				if (flag.equals(name))
				{
					file = (DownFlie) downLoadFileMap.get("FILE");
				}
			}
		}
		return file;
	}

	/**
	 * Builds an update row when a version is installed and the pack is not queued, is queued as an
	 * update (isType), or is queued but neither downloading nor installing. Every other case,
	 * including any version of 0 even for "database", becomes an install row in lin_install.
	 */
	private void initRes(int lv, LayoutInflater vi, String name, final String coutryName, DownFlie file)
	{
		if (lv != 0 && (file == null || file.isType() || (!file.isDownload() && !file.isInstall())))
		{
			// Without a config entry the newest version is taken as 1. So lv=1 counts as current,
			// while lv=2 against a config value of 3 shows the update button.
			int new_lv = 1;
			if (Global.updateConfig != null && Global.updateConfig.get(coutryName)!=null)
			{
				new_lv = Global.updateConfig.get(coutryName);
			}
			final LinearLayout lin_content = (LinearLayout) vi.inflate(R.layout.update_item, null);
			TextView tv_coutryName = (TextView) lin_content.findViewById(R.id.coutry_name);
			tv_coutryName.setTypeface(NationalFlag.getFont(context));
			ProgressBar pro_HBar = (ProgressBar) lin_content.findViewById(R.id.progressBar1);
			ToggleButton btn_update = (ToggleButton) lin_content.findViewById(R.id.update_install);
			ProgressBar pro_install = (ProgressBar) lin_content.findViewById(R.id.pro_install);
			TextView tv_install = (TextView) lin_content.findViewById(R.id.tv_message);
			TextView tv_size = (TextView) lin_content.findViewById(R.id.tv_count);
			// 进度条id设置
			pro_HBar = setProgress(coutryName, pro_HBar);
			Button btn_delete = (Button) lin_content.findViewById(R.id.btn_delete);
			if (lv >= new_lv)
			{
				btn_update.setVisibility(View.GONE);
				pro_HBar.setVisibility(View.GONE);
				tv_size.setVisibility(View.GONE);
				tv_install.setVisibility(View.GONE);
			}
			else
			{
				btn_update.setVisibility(View.VISIBLE);
				// doClickEvent reads these tags to build the queue entry. The type value true
				// marks the entry as an update.
				btn_update.setTag(R.id.for_name, coutryName);
				btn_update.setTag(R.id.for_lv, lv);
				btn_update.setTag(R.id.new_lv, new_lv);
				btn_update.setBackgroundResource(R.drawable.btn_update);
				btn_update.setTag(R.id.type, true);
				btn_update.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						final ToggleButton btn = (ToggleButton) v;
						final String name = (String) v.getTag(R.id.for_name);

						if (DownLoadAudioService.downLoadFileList == null || DownLoadAudioService.downLoadFileList.size() <= 0)
						{
							// With the queue empty, the button is remembered and CLICK_ABLE is
							// posted to mHandler 3000 ms later.
							downBtn = v;
							mHandler.sendEmptyMessageDelayed(Global.CLICK_ABLE, 3000);
						}
						else
						{
							String listItemName = (String) DownLoadAudioService.downLoadFileList.get(0).get("NAME");
							if (listItemName.equals(name) && btn.isChecked())
							{
							}
						}
						// The alert decides, based on the network state, whether doClickEvent runs
						// now, runs after confirmation, or does not run.
						downloadAndUpdateAlert(btn, name);

						int connectedStatus = Util.checkNetwork(context);
						// A click is logged only with a network and only when the toggle is
						// checked, that is, when the user starts a download, using the id from
						// countries.
						if (connectedStatus != 0)
						{ // 네트워크가 연결되지 않은 경우에는 click log를 남기지 않는다
							if (btn.isChecked())
							{ // 보이스 다운로드를 하는경우에만 클릭 로깅
								int id = 0;
								for (int i = 0; i < countries.length; ++i)
								{
									if (name.equals(countries[i]))
									{
										id = i + 1;
									}
								}
								try
								{
									Util.nClickRequest(context, "androidapp.phrase", "voi.update", Integer.toString(id));
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
						
					}
				});
			}
			// A queued pack shows the waiting state first. Downloading or installing then
			// overrides the text, and installing also disables the button. The delete button stays
			// hidden while the pack is queued.
			if (file != null)
			{
				btn_delete.setVisibility(View.GONE);
				tv_install.setVisibility(View.VISIBLE);
				tv_install.setText(context.getResources().getString(R.string.waiting));
				btn_update.setChecked(true);
				btn_update.setBackgroundResource(R.drawable.btn_install_cancel);
				if (file.isDownload())
				{
					tv_install.setText(context.getResources().getString(R.string.download));
					btn_update.setEnabled(true);
				}
				if (file.isInstall())
				{
					pro_install.setVisibility(View.VISIBLE);
					tv_install.setText(context.getResources().getString(R.string.install));
					btn_update.setEnabled(false);
				}
				tv_size.setVisibility(View.VISIBLE);
				pro_HBar.setVisibility(View.VISIBLE);
			}
			else
			{
				btn_delete.setVisibility(View.VISIBLE);
			}
			// btn_delete
			btn_delete.setTag(R.id.for_name, coutryName);
			btn_delete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String name = (String) v.getTag(R.id.for_name);
					deleteAudio(name);
				}
			});
			tv_coutryName.setText(name);
			
			// 如果是数据库
			if (coutryName.equals("database"))
			{
				// 数据库只有下载更新功能，不能删除，因此将按钮隐藏起来
				btn_delete.setVisibility(View.GONE);
				lin_dbmanager.addView(lin_content);
			}
			else
			{
				if (lin_updateTitle.getVisibility() != View.VISIBLE)
					lin_updateTitle.setVisibility(View.VISIBLE);
				lin_update.addView(lin_content);
			}
		}
		else{
			int new_lv = 1;
			if (Global.updateConfig != null && Global.updateConfig.get(coutryName) != null)
			{
				new_lv = Global.updateConfig.get(coutryName);
			}
			// Same version lookup as above, but the row uses the install layout, which has no
			// delete button. doClickEvent and downloadHandler use that absence to tell the two
			// layouts apart.
			final LinearLayout lin_content = (LinearLayout) vi.inflate(R.layout.install_item, null);
			TextView tv_coutryName = (TextView) lin_content.findViewById(R.id.coutry_name);
			tv_coutryName.setTypeface(NationalFlag.getFont(context));
			ProgressBar pro_HBar = (ProgressBar) lin_content.findViewById(R.id.progressBar1);
			ToggleButton btn_install = (ToggleButton) lin_content.findViewById(R.id.btn_install);
			ProgressBar pro_install = (ProgressBar) lin_content.findViewById(R.id.pro_install);
			TextView tv_install = (TextView) lin_content.findViewById(R.id.tv_message);
			tv_install.setTypeface(NationalFlag.getFont(context));
			TextView tv_size = (TextView) lin_content.findViewById(R.id.tv_count);
			// 进度条id设置
			pro_HBar = setProgress(coutryName, pro_HBar);
			btn_install.setTag(R.id.for_name, coutryName);
			btn_install.setTag(R.id.for_lv, lv);
			btn_install.setTag(R.id.new_lv, new_lv);
			// false marks a fresh install. initRes later reads this back through isType when it
			// routes the queued entry.
			btn_install.setTag(R.id.type, false);
			btn_install.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					final ToggleButton btn = (ToggleButton) v;
					final String name = (String) v.getTag(R.id.for_name);

				
					if (DownLoadAudioService.downLoadFileList == null || DownLoadAudioService.downLoadFileList.size() <= 0)
					{
						downBtn = v;
						mHandler.sendEmptyMessageDelayed(Global.CLICK_ABLE, 3000);
					}
					else
					{
						String listItemName = (String) DownLoadAudioService.downLoadFileList.get(0).get("NAME");
						if (listItemName.equals(name) && btn.isChecked())
						{
						}
					}
					downloadAndUpdateAlert(btn, name);

					int connectedStatus = Util.checkNetwork(context);
					if (connectedStatus != 0)
					{ // 네트워크가 연결되지 않은 경우에는 click log를 남기지 않는다
						if (btn.isChecked())
						{ // 보이스 다운로드를 하는경우에만 클릭 로깅
							int id = 0;
							for (int i = 0; i < countries.length; ++i)
							{
								if (name.equals(countries[i]))
								{
									id = i + 1;
								}
							}
							try
							{
								Util.nClickRequest(context, "androidapp.phrase", "voi.install", Integer.toString(id));
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			});
			if (file != null)
			{
				tv_install.setVisibility(View.VISIBLE);
				btn_install.setBackgroundResource(R.drawable.cancel_audio);
				btn_install.setChecked(true);
				tv_install.setText(context.getResources().getString(R.string.waiting));
				if (file.isDownload())
				{
					tv_install.setText(context.getResources().getString(R.string.download));
					btn_install.setEnabled(true);
				}
				if (file.isInstall())
				{
					tv_install.setText(context.getResources().getString(R.string.install));
					pro_install.setVisibility(View.VISIBLE);
					btn_install.setEnabled(false);
					// During unpacking the bar is shown full rather than by real progress.
					pro_HBar.setMax(100);
					pro_HBar.setProgress(100);
				}
				tv_size.setVisibility(View.VISIBLE);
				pro_HBar.setVisibility(View.VISIBLE);
			}
			tv_coutryName.setText(name);
			lin_install.addView(lin_content);
		}
	}

	/**
	 * Synchronized on the activity so that two dialog callbacks cannot change the queue at the
	 * same time. If the storage check fails, the toggle is unchecked and nothing is queued. The
	 * code assumes the button's parent is the row and that the row's first child holds the bar at
	 * index 1.
	 */
	private synchronized void doClickEvent(View v, String name)
	{
		final ToggleButton btn = (ToggleButton) v;
		boolean sdState = Util.checkSDCard(context, Global.DOWNLOAD);
		if (!sdState)
		{
			btn.setChecked(false);
		}
		else
		{
			int lv = (Integer) v.getTag(R.id.for_lv);
			int new_lv = (Integer) v.getTag(R.id.new_lv);
			boolean type = (Boolean) v.getTag(R.id.type);
			LinearLayout lin_item = (LinearLayout) v.getParent();
			TextView tv_install = (TextView) lin_item.findViewById(R.id.tv_message);
			TextView tv_coutry_name = (TextView) lin_item.findViewById(R.id.coutry_name);
			TextView tv_fileSize = (TextView) lin_item.findViewById(R.id.tv_file_size);
			TextView view = (TextView) lin_item.findViewById(R.id.tv_count);
			// Finds the bar by position rather than by ID, because setProgress has replaced its
			// layout ID.
			LinearLayout lin_context = (LinearLayout) lin_item.getChildAt(0);
			ProgressBar progress = (ProgressBar) lin_context.getChildAt(1);
			Button btn_delete = (Button) lin_item.findViewById(R.id.btn_delete);
			TextView tv_updateBtnRight = (TextView) lin_item.findViewById(R.id.textView2);
			if (btn.isChecked())
			{// 加入进度条
				progress.setMax(100);
				progress.setProgress(0);
				tv_coutry_name.setTextSize(12.67f);
				tv_coutry_name.setPadding(0, 9, 0, 0);
				tv_install.setPadding(0, 9, 0, 0);
				tv_fileSize.setPadding(0, 9, 0, 0);
				btn.setBackgroundResource(R.drawable.cancel_audio);
				if (onChangeDownLoad != null)
				{
					DownFlie file = new DownFlie();
					file.setNew_lv(new_lv);
					file.setStart_lv(lv);
					file.setType(type);
					// change(true) returns whether the download started at once. If it did, the
					// row shows the download text and size; if not, it waits behind others.
					boolean downloading = onChangeDownLoad.change(true, name, file);
					if (downloading)
					{
						tv_install.setText(context.getResources().getString(R.string.download));
						tv_fileSize.setVisibility(View.VISIBLE);
					}
					else
					{
						tv_install.setText(context.getResources().getString(R.string.waiting));
						tv_fileSize.setVisibility(View.GONE);
					}

				}
				if (btn_delete != null)
				{
					btn_delete.setVisibility(View.GONE);
					tv_updateBtnRight.setVisibility(View.GONE);
				}
				tv_install.setVisibility(View.VISIBLE);
				progress.setVisibility(View.VISIBLE);
				btn.setChecked(true);
			}
			else
			{// 删除进度条
				// On cancel the row goes back to idle: the labels are hidden, the font size
				// restored, and the background chosen by whether the row has a delete button.
				tv_install.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				tv_fileSize.setVisibility(View.GONE);
				tv_coutry_name.setTextSize(14);
				tv_coutry_name.setPadding(0, 0, 0, 0);
				if (lin_item.findViewById(R.id.btn_delete) != null)
				{
					btn.setBackgroundResource(R.drawable.btn_update);
				}
				else
				{
					btn.setBackgroundResource(R.drawable.install_audio);
				}
				if (onChangeDownLoad != null)
				{
					DownFlie file = new DownFlie();
					file.setNew_lv(new_lv);
					file.setStart_lv(lv);
					file.setType(type);
					onChangeDownLoad.change(false, name, file);
				}
				if (btn_delete != null)
				{
					// The database row has a delete view but never shows it.
					if (!name.equals("database"))
						btn_delete.setVisibility(View.VISIBLE);
					tv_updateBtnRight.setVisibility(View.VISIBLE);
				}
				btn.setChecked(false);
			}
			// Starts the service after every change, so that it picks up the new queue state.
			context.startService(DownLoadAudioService.CreateIntent());
		}
	}

	protected void deleteAudio(String name)
	{
		// The confirmation dialog appears only when the storage check passes. Confirming runs
		// doDelete with the same flag.
		boolean sdState = Util.checkSDCard(context, Global.DELETE);
		if (sdState)
		{
			String remindContext = NationalFlag.getCoutryName(name) + " "
					+ context.getResources().getString(R.string.remind_delete);
			new AlertDialog.Builder(context).setMessage(remindContext)
					.setNegativeButton(context.getResources().getString(R.string.remind_delete_cancel), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{

						}
					}).setPositiveButton(context.getResources().getString(R.string.remind_delete_sure), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							doDelete(name);
						}
					}).show();
		}
	}

	/**
	 * While true, onBackPressed does nothing, so the activity stays open until the delete
	 * finishes.
	 */
	private boolean	isDelete	= false;


	/**
	 * The version is reset to 0 in the editor here, but it is committed only when message 5
	 * arrives. Both archive copies are removed first; the unpacked folder is removed on a worker
	 * thread.
	 */
	private void doDelete(final String name)
	{
		isDelete = true;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.delete_audio, null);
		// The popup covers the whole screen while files are removed.
		final PopupWindow deleteWin = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		deleteWin.showAtLocation(view, 0, 0, 0);
		deleteWin.update();
		String path = Util.getSDCardDir();

		final File file = new File(path + "/Android/data/com.nhn.android.phrasebook/.audio/" + name);
		FrmMain.setFLanguageEditor.putInt(name, 0);
		//如果压缩文件存在，则删除压缩文件
		File zipFile = new File(path + "/Android/data/com.nhn.android.phrasebook/.audio/" + name +".zip");
		if(zipFile.exists()){
			zipFile.delete();
		}
		File oldZipFile = new File(path + "/naver_phrasebook/.audio/" + name +".zip");
		if(oldZipFile.exists()){
			oldZipFile.delete();
		}
		if (file.exists())
		{
			new Thread()
			{
				@Override
				public void run()
				{
					NativeunzipLib unzipLib = new NativeunzipLib();
					unzipLib.deleteAudio(file.getAbsolutePath());
					// The popup belongs to the UI thread; it is dismissed there.
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							deleteWin.dismiss();
						}
					});
					mHandler.sendEmptyMessage(5);
				}
			}.start();
		}
		else
		{
			// With no folder to remove, the same cleanup runs at once on this thread.
			deleteWin.dismiss();
			mHandler.sendEmptyMessage(5);
		}
		// 更新下载标志
		NationalFlag.changeAudioFlag(name);
	}

	/**
	 * Created with the activity on the main thread. Message 5 completes a delete by committing the
	 * reset version, clearing isDelete and rebuilding. Unmatched messages, such as 0 from the
	 * config thread, only rebuild the rows.
	 */
	private Handler	mHandler	= new Handler()
								{
									@Override
									public void handleMessage(Message msg)
									{
										if (msg.what == 5)
										{ // 리스트 갱신
											FrmMain.setFLanguageEditor.commit();
											isDelete = false;
											init();
										}
										else if (msg.what == Global.WEB_NOCONNECTED && !bTimeOutShow)
										{

										}
										else if (msg.what == Global.CLICK_ABLE)
										{
											if (downBtn != null)
											{

											}
										}
										else
										{ // refresh
											init();
										}
									}
								};

	/**
	 * Renames the bar's ID to the flag's ID, so that findProgress can find it. An unknown name
	 * leaves the ID unchanged. It returns the same bar.
	 */
	private ProgressBar setProgress(String coutryName, ProgressBar pro_HBar)
	{
		if (coutryName.equals("cn"))
		{
			pro_HBar.setId(R.id.for_cn);
		}
		else if (coutryName.equals("en"))
		{
			pro_HBar.setId(R.id.for_en);
		}
		else if (coutryName.equals("es"))
		{
			pro_HBar.setId(R.id.for_es);
		}
		else if (coutryName.equals("fr"))
		{
			pro_HBar.setId(R.id.for_fr);
		}
		else if (coutryName.equals("id"))
		{
			pro_HBar.setId(R.id.for_id);
		}
		else if (coutryName.equals("it"))
		{
			pro_HBar.setId(R.id.for_it);
		}
		else if (coutryName.equals("jp"))
		{
			pro_HBar.setId(R.id.for_jp);
		}
		else if (coutryName.equals("de"))
		{
			pro_HBar.setId(R.id.for_de);
		}
		else if (coutryName.equals("mn"))
		{
			pro_HBar.setId(R.id.for_mn);
		}

		else if (coutryName.equals("ru"))
		{
			pro_HBar.setId(R.id.for_ru);
		}

		else if (coutryName.equals("th"))
		{
			pro_HBar.setId(R.id.for_th);
		}
		else if (coutryName.equals("vn"))
		{
			pro_HBar.setId(R.id.for_vn);
		}
		else if (coutryName.equals("ae"))
		{
			pro_HBar.setId(R.id.for_ae);
		}
		else if (coutryName.equals("tr"))
		{
			pro_HBar.setId(R.id.for_tr);
		}
		else if (coutryName.equals("pt"))
		{
			pro_HBar.setId(R.id.for_pt);
		}
		else if (coutryName.equals("database"))
		{
			pro_HBar.setId(R.id.for_database);
		}
		return pro_HBar;
	}

	@Override
	public void onBackPressed()
	{
		// Back is ignored while a delete runs. Otherwise the static instance is cleared so that
		// late service messages skip view work.
		if (!isDelete)
		{
			updateAudio = null;
			finish();
			super.onBackPressed();
			overridePendingTransition(0, R.anim.popup_alpa_out);
		}
	}

	/**
	 * Set in onPause when another app moves to the front. onResume uses it once to send the return
	 * logs and then clears it.
	 */
	private Boolean	isBackground	= false;


	@Override
	protected void onResume()
	{
		super.onResume();
		// When the screen comes back, a pending disconnect dialog is shown and the service's
		// worker is restarted.
		if (!isShowAlert)
		{
			showAlert();
		}
		if (DownLoadAudioService.downLoadAudioService != null)
		{
			DownLoadAudioService.downLoadAudioService.startThread();
		}

		if (isBackground)
		{
			// 업데이트 화면으로 백그라운드가 되었을 때
			if (Util.checkNetwork(context) != 0)
			{ // 네트워크 연결 중이라면 전송
				Util.sendLcsWithDn(System.currentTimeMillis(), context);
				Util.nClickRequest(context, "androidapp.phrase", "exe.cnt");
			}

			isBackground = false;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// 업데이트 화면 백그라운드 시작
		if (ActivityUtil.getTopActivityPackageName(UpdateAudio.this).compareTo(getPackageName()) != 0)
		{
			isBackground = true;
			// end time check in log
			Util.saveEndtime(System.currentTimeMillis(), context);
		}
	}

	/**
	 * Acts only when the service exists and has set refreshUI. It rebuilds the views first, so the
	 * retry button can find fresh rows.
	 */
	public void showAlert()
	{
		if (DownLoadAudioService.downLoadAudioService != null)
		{
			if (DownLoadAudioService.refreshUI)
			{
				isShowAlert = true;
				createView();
				AlertDialog dialog = new AlertDialog.Builder(context).create();
				dialog.setTitle(context.getResources().getString(R.string.disconnect_title));
				dialog.setMessage(context.getResources().getString(R.string.disconnect_msg));
				dialog.setButton(
						context.getResources().getString(R.string.disconnect_retry),
						new android.content.DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Retry clears the queue and rebuilds the row's click. The rebuilt
								// row is unchecked because nothing is queued. performClick flips
								// the toggle to checked and runs its listener, so the same pack
								// goes through downloadAndUpdateAlert again.
								if (DownLoadAudioService.downLoadFileList != null && DownLoadAudioService.downLoadAudioService.downLoadFileMap != null)
								{
									DownLoadAudioService.downLoadFileList.clear();
									String name = (String) DownLoadAudioService.downLoadAudioService.downLoadFileMap.get("NAME");
									progressBar = updateAudio.findProgress(name);
									LinearLayout lin_left = (LinearLayout) progressBar.getParent().getParent();
									Button btn_delete = (Button) lin_left.findViewById(R.id.btn_delete);
									Button btn_click;
									if (btn_delete == null)
									{// 未安装
										btn_click = (Button) lin_left.findViewById(R.id.btn_install);
									}
									else
									{
										btn_click = (Button) lin_left.findViewById(R.id.update_install);
									}
									DownLoadAudioService.downLoadAudioService.startThread();
									btn_click.performClick();
								}
							}
						});
				dialog.setButton2(
						context.getResources().getString(R.string.disconnect_cancel),
						new android.content.DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Cancel drops the interrupted download entry.
								if (DownLoadAudioService.downLoadAudioService.downLoadFileMap != null)
								{
									DownLoadAudioService.downLoadAudioService.downLoadFileMap = null;
								}
							}
						});

				dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						// Every close path restarts the worker and re-arms both flags, so a later
						// disconnect can raise a new dialog.
						DownLoadAudioService.downLoadAudioService.startThread();
						DownLoadAudioService.refreshUI = false;
						isShowAlert = false;
					}
				});
				try
				{
					dialog.show();
				}
				catch (Exception e)
				{
					// If the dialog cannot be shown, the worker is restarted anyway and the guard
					// is released.
					DownLoadAudioService.downLoadAudioService.startThread();
					isShowAlert = false;
				}
			}
		}
	}

	/**
	 * Static, so the service handler can call it after the activity has closed. It needs context
	 * from createView. Dismissing the dialog, or failing to show it, empties the queue, redraws
	 * the rows and restarts the worker.
	 */
	public static void timeOutAlert()
	{
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setMessage(context.getResources().getString(R.string.web_disconnect));
		dialog.setButton(
				context.getResources().getString(R.string.sure),
				new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

					}
				});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				bTimeOutShow = false;
				noResponse = false;
				if (DownLoadAudioService.downLoadFileList != null)
				{
					DownLoadAudioService.downLoadFileList.clear();
				}
				if (updateAudio != null)
				{
					updateAudio.init();
				}
				DownLoadAudioService.downLoadAudioService.startThread();
			}
		});
		try
		{
			dialog.show();
		}
		catch (Exception e)
		{
			if (DownLoadAudioService.downLoadFileList != null)
			{
				DownLoadAudioService.downLoadFileList.clear();
			}
			if (updateAudio != null)
			{
				updateAudio.init();
			}
			DownLoadAudioService.downLoadAudioService.startThread();
			bTimeOutShow = false;
			noResponse = false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// While noResponse is set, every touch is consumed before it reaches any view.
		return (noResponse) ? true : super.dispatchTouchEvent(ev);
	}

	/**
	 * 将下载和更新这两种情况放在一个方法里面处理
	 * @param btn
	 * @param name
	 */
	private void downloadAndUpdateAlert(final ToggleButton btn, final String name)
	{
		// A checked toggle means the user wants a download, so the network state decides what
		// happens next. Per the inline notes, 0 is no network and 2 is Wi-Fi. With 0 the user is
		// told and the toggle goes back. With 1 the user must confirm before doClickEvent runs.
		// With 2 the download goes ahead at once. An unchecked toggle is a cancel and goes
		// straight to doClickEvent.
		int connectedStatus = Util.checkNetwork(context);
		if (btn.isChecked())
		{
			switch (connectedStatus)
			{
				case 0:
					// 네트워크가 연결되지 않았을때
					new AlertDialog.Builder(context)
							.setMessage(
									"네트워크에 연결할 수 없습니다. 네트워크 상태 확인 후 다시 시도해주세요")
							.setNegativeButton(context.getResources().getString(R.string.no_wifi_sure), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									btn.setChecked(false);
								}
							}).show();
					break;
				case 1:
					new AlertDialog.Builder(context)
							.setMessage(
									"대용량의 발음 파일을 다운로드 받아야 하므로, Wi-Fi 이외의 환경에서는 과다한 데이터 요금이 청구될 수 있습니다. 접속환경이나 요금제를 확인 후 '설치'를 진행해주세요.")
							.setPositiveButton("설치", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface arg0, int arg1)
								{
									doClickEvent(btn, name);
									btn.setChecked(true);
								}
							})
							.setNegativeButton("취소", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface arg0, int arg1)
								{
									btn.setChecked(false);
								}
							}).show();
					break;
				case 2:
					// Wifi가 연결되어있을때
					doClickEvent(btn, name);
					break;

			}
		}
		else
		{
			// 버튼이 체크가 되지 않음
			doClickEvent(btn, name);
		}

	}
}
