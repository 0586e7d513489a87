/*
 * Static helpers that build and show AlertDialogs for copying a sentence, installing the search
 * app, rating the app, no connection and no sentence, plus an app update check. checkVersion
 * throttles checks with a stored checkTime, fetches an XML file on a new thread, compares its
 * versionCode with the installed one and posts message 6 with the new version name to the caller's
 * Handler. The rating dialog's choices are stored as evaluateTime in the FrmMain preferences.
 */
package com.nhn.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.widget.TextView;

import com.nhn.android.Global;
import com.nhn.android.phrasebook.R;
import com.nhn.android.phrasebookplus.FrmMain;

import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class DialogUtil
{
	/**
	 * Shared between checkVersion and the worker thread it starts, which reads and reassigns it.
	 */
	static AppVersion appVersion ;

	//**********alertdialog for sentence copy**********//
	public static  void showDialogCopyText(final Context context, final TextView v) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		
		dialog.setTitle("문장 복사");
		dialog.setMessage("문장을 복사하겠습니까?");
		// Puts the TextView's current text on the clipboard through the older text
		// ClipboardManager.
		dialog.setButton("복사", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				String copyText = v.getText().toString();
				ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(copyText);

			}

		});
		dialog.setButton2("취소", new DialogInterface.OnClickListener() {
			// The empty handler only lets the button close the dialog.
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.show();
	}

	//**********alertdialog to install the search app**********//
	public static  void showDialogInstallNaverSearch(final Context context) {
		Resources res = context.getResources();
		String title = res.getString(R.string.install_naver_search_title);
		String content = res.getString(R.string.install_naver_search_content);		
		String yesBtnStr = res.getString(R.string.install_naver_search_yes);
		String noBtnStr =  res.getString(R.string.install_naver_search_cancle);

		AlertDialog dialog = new AlertDialog.Builder(context).create();
		
		dialog.setTitle(title);
		dialog.setMessage(content);
		dialog.setButton(yesBtnStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intentForNaverDownload = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://apps.example/searchapp.html"));
				// context must be an Activity, because it is cast to one right after for the
				// transition override.
				context.startActivity(intentForNaverDownload);
				((Activity) context).overridePendingTransition(R.anim.bottom_in_top_out,
						R.anim.popup_alpa_out);
			}
		});
		dialog.setButton2(noBtnStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.show();
	}
	
	//**********alertdialog to evaluate phrasebook in Market**********//
	public static  void showDialogEvaluate(final Context context) {		
		
		Resources res = context.getResources();
		String showMessageTitle = res.getString(R.string.evaluateDialogShowmessageTitle);
		String showMessageContent = res.getString(R.string.evaluateDialogShowmessageContent);

		// evaluateTime is reset to 0 each time the dialog is shown; the close button leaves it at
		// 0 and the later button overwrites it with the current time.
		final SharedPreferences.Editor spf = context.getSharedPreferences("FrmMain", Context.MODE_PRIVATE).edit();
		spf.putLong("evaluateTime", 0);
		spf.commit();
		
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(showMessageTitle);
		dialog.setMessage(showMessageContent);
		
		dialog.setButton(res.getString(R.string.evaluate), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			   

				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
				context.startActivity(intent);	

				// send the click statistic when the network is available
				if(Util.checkNetwork(context)!=0)
					Util.nClickRequest(context,"androidapp.phrase", "rev.go");
			}
		});
		dialog.setButton2(res.getString(R.string.evaluteClose),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {}
		});
		dialog.setButton3(res.getString(R.string.evaluateLaterOn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				spf
				.putLong("evaluateTime",
						System.currentTimeMillis());
				spf.commit();
			}
			
		});
		dialog.show();
	}
	
	public static void remindNextTime() {
		// Stores the current time so checkVersion skips the next checks until Global.checkTimeLeng
		// milliseconds have passed.
		FrmMain.setFLanguageEditor.putLong("checkTime", System.currentTimeMillis());
		FrmMain.setFLanguageEditor.commit();
	}
	
	//**********AppVersion**********//
	public static AppVersion readConfigValue(Context con, AppVersion appVer) throws Exception{
        
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        
        String uri = "http://dic.example/appdic/conversation/mulLangAudio.xml";
        URL checkUrl = new URL(uri);
        // Parses straight from a network stream on the calling thread, which Android forbids on
        // the main thread; checkVersion calls it from a worker thread.
        Document doc = builder.parse(checkUrl.openConnection().getInputStream());
        
    	// Takes the text of the first versionCode and versionName elements; a missing element or
    	// non-numeric code throws, and appVer is filled in and returned as the same object.
    	int versionCode = Integer.parseInt(doc.getElementsByTagName("versionCode").item(0).getFirstChild().getNodeValue());
    	String versionName = doc.getElementsByTagName("versionName").item(0).getFirstChild().getNodeValue();
    		
    	appVer.setVersionCode(versionCode);
    	appVer.setVersionName(versionName);
    	
        return appVer;
		
	}
	
	public static int getAppVersionCode(Context con) {
	        // Returns -1 when the package lookup fails.
	        int v = -1;
	        try {

	            PackageManager pm = con.getPackageManager();
	            PackageInfo pi = pm.getPackageInfo(con.getPackageName(), 0);
	            v = pi.versionCode;

	        } catch (Exception e) {}
	        return v;
	}
	
	public static String getAppVersionName(Context con) {
	        // Returns an empty string when the package lookup fails.
	        String v = "";
	        try {

	            PackageManager pm = con.getPackageManager();
	            PackageInfo pi = pm.getPackageInfo(con.getPackageName(), 0);
	            v = pi.versionName;

	        } catch (Exception e) {}

	        return v;
	}
	
	public static void checkVersion(final Context context, AppVersion appV, final Handler mHandler){
		
		// -1 means no time was ever stored, so a check runs; otherwise one runs only after more
		// than checkTimeLeng milliseconds since the stored time.
		Global.checkTime = FrmMain.setFLanguage.getLong("checkTime", -1);
		if (System.currentTimeMillis()- Global.checkTime > Global.checkTimeLeng
				|| Global.checkTime == -1) {
			appVersion = appV;
			Global.isShowRemind = false;
			new Thread(){
				public void run(){
					
					// Any network or parse failure ends the check without sending a message.
					try{
						appVersion  = DialogUtil.readConfigValue(context, DialogUtil.appVersion );
						if(appVersion  != null){
					    	int curVersion = getAppVersionCode(context);
					    	// -1 means the installed version is unknown, so no update is reported.
					    	if(curVersion != -1)
					    	if (appVersion.getVersionCode() > curVersion){
					    		
					    		// Message 6 carries the remote version name under the key
					    		// newVersion.
					    		Message msg = mHandler.obtainMessage(6);
				    			Bundle data = new Bundle();
				    			data.putString("newVersion",	DialogUtil.appVersion .getVersionName());
				    			msg.setData(data);
				    			mHandler.sendMessage(msg);
								
					    	}
						}
					}catch(Exception e){}

				}
			}.start();
			
		}

	}

	//**********alertdialog if the network isn't connected when pronouncing**********//
	public static void showDialogNoConnection(Context context) {
		// One confirm button whose empty handler just closes the dialog.
		new AlertDialog.Builder(context).setMessage(
				context.getString(R.string.no_conection)).setPositiveButton(context.getString(R.string.sure),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}
	
	public static void showDialogNoSentence(Context context)
	{
		// Same single-button pattern as the no-connection dialog, with the no-sentence message.
		AlertDialog nsAdlertDialog = new AlertDialog.Builder(context).create();
		nsAdlertDialog.setMessage(context.getString(R.string.url_no_sentence));
		nsAdlertDialog.setButton(context.getString(R.string.sure), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{}
		});
		nsAdlertDialog.show();
	}
}
