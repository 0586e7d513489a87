/*
 * Static helpers for an Android app: reading the app's version, fetching a remote XML descriptor,
 * decoding resource bitmaps, handling a storage marker file, checking storage with toasts,
 * converting dip to pixels, classifying the network, sending HTTP stats requests on new threads,
 * testing SDK levels and opening an external search app. The FrmMain SharedPreferences are shared
 * state. initLCS saves a "Cookie" value there that later initLCS and nClickRequest calls send as a
 * header, and saveEndtime stores an "endTime" that sendLcsWithDn subtracts from the current time.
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
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.nhn.android.Global;
import com.nhn.android.phrasebook.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Util {
	
	/**
	 * Display density read once from system resources when the class loads; both dip/pixel
	 * conversions use it.
	 */
	static final float scale = Resources.getSystem().getDisplayMetrics().density;
	
	/**
	 * True only when the API level equals LOLLIPOP exactly (21); level 22 and later return false.
	 */
	public static boolean isLollipop(){
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP){
			return true;
		}
		return false;
	}
	
	/**
	 * Reads versionCode from this package's PackageInfo; any failure is printed and 0 is returned.
	 */
	public static int getAppVersionCode(Context context) {
		
		int code = 0;
	    try {
	    PackageManager pm = context.getPackageManager();
	    PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
	    
	    code = pi.versionCode;
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
	    
	    return code;
	}
	
	/**
	 * Same lookup as getAppVersionCode, but for versionName; returns an empty string on failure.
	 */
	public static String getAppVersionName(Context context) {
		
		String name = "";
	    try {
	    PackageManager pm = context.getPackageManager();
	    PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
	    name = pi.versionName;
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
	    return name;
	}
	
	/**
	 * Downloads an XML descriptor and copies the text of selected children of the first data
	 * element into a map. On any error, including a missing data element, the exception is printed
	 * and whatever was collected so far is returned, possibly an empty map.
	 */
	public static HashMap<String, String> getDBInfoFromServer() {
	    
	    HashMap<String, String> st = new HashMap<String, String>();
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        try{
        	DocumentBuilder builder = dbf.newDocumentBuilder();
        	String urlString = "http://appdic.dn.example/appdic/conversation/mulLangAudio.xml" ;
    
        	URL checkUrl = new URL(urlString);
        	URLConnection uc = checkUrl.openConnection();
			// Connecting and reading each give up after 1500 ms, so a slow server ends in an
			// exception and an empty or partial map instead of a long block.
			uc.setConnectTimeout(1500);
			uc.setReadTimeout(1500);
        	
        	Document document = builder.parse(uc.getInputStream());
        	
        	
        	Node node = document.getElementsByTagName("data").item(0);

	        if(node.hasChildNodes()) {
	        	NodeList nodeList = node.getChildNodes();
	        	Node child;
	        	String name, value;
	        	for (int j=0; j<nodeList.getLength(); j++) {
	        		child = nodeList.item(j);
	        		// Children without a first child, such as empty elements or bare text nodes,
	        		// are skipped; the value is the node value of the first child, i.e. the
	        		// element's leading text.
	        		if (child.getFirstChild() != null) {
		        		name = child.getNodeName();
		        		value = child.getFirstChild().getNodeValue();
		        		// Only name, dbversion, md5, totalsize and minsupportAppVer are kept;
		        		// other tags are ignored, and a repeated tag overwrites the earlier value.
		        		if ("name".equals(name))
		        			st.put("name", value);
		        		else if ("dbversion".equals(name))
		        			st.put("dbversion", value);
		        		else if ("md5".equals(name))
		        			st.put("md5", value);
		        		else if ("totalsize".equals(name))
		        			st.put("totalsize", value);
		        		else if ("minsupportAppVer".equals(name))
		        			st.put("minsupportAppVer", value);
	        		}
	        	}
	        }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
    	return st;
	}
	
	/**
	 * 리소스 이미지를 로딩한다. width_height가 480 미만이면 절반 크기로 로딩한다.
	 */
	public static Bitmap getBitMapWithLowMemory(Context context, int resourceId, int width_height){
		
		// The raw resource stream is closed after decoding, and a failure to close is ignored.
		InputStream is = context.getResources().openRawResource(resourceId);
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
	    opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    opt.inPurgeable = true;
	    opt.inInputShareable = true;
	    
	    if(width_height < 480){
	    	// A sample size of 2 halves each dimension, so a 400x400 image decodes to 200x200, a
	    	// quarter of the pixels; a width_height of 480 or more keeps full size.
	    	opt.inSampleSize = 2;
	    }
	    
	    Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
	    try {
	    	is.close();
	    } catch (IOException e) {
	    }
	    
	    return bitmap;
	}
	
	/**
	 * Marks the state with an empty flag.txt in the app's private files directory. createDir runs
	 * first so createNewFile has a parent directory, and an existing file is left as is.
	 */
	public static void setSDFlag()
	{
		createDir();
		File f=new File("/data/data/com.nhn.android.phrasebook/files/flag.txt");
		try {
			if(!f.exists())
				f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void createDir()
	{
		File f=new File("/data/data/com.nhn.android.phrasebook/files/");
		if(!f.exists())
			f.mkdirs();
		
	}
	
	/**
	 * Removes the marker so that getSDFlag returns false; a missing file is not an error.
	 */
	public static void clearSDFlag()
	{
		createDir();
		File f=new File("/data/data/com.nhn.android.phrasebook/files/flag.txt");
		try {
			if(f.exists())
				f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports whether the marker exists, without creating the directory; SDCardReceiver uses it to
	 * decide whether to warn.
	 */
	public static boolean getSDFlag()
	{
		File f=new File("/data/data/com.nhn.android.phrasebook/files/flag.txt");
				
		return f.exists();
	}
	
	public static String getDate(Date mDate)
	{		
		  String mDateString;
		  
		  mDateString="";
		  
		  return mDateString;
	}
	
	/**
	 * @param flag: 0-플레이, 1-다운로드, 2-삭제
	 */
	public static boolean checkSDCard(Context context, int flag)
	{
		// Storage counts as available only in the MEDIA_MOUNTED state; read-only, shared or
		// unmounted media return false.
		boolean mExternal=Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		
		// A toast is shown only when storage is unavailable, with text chosen by flag; flag values
		// other than PLAY, DOWNLOAD and DELETE show nothing.
		if(!mExternal&&flag==Global.PLAY)
		{
			Toast toast=Toast.makeText(context, context.getResources().getString(R.string.no_sd_play), Toast.LENGTH_LONG);
            toast.show();
		}
		else if(!mExternal&&flag==Global.DOWNLOAD)
		{
			// For downloads, the shared (USB mass storage) state gets its own message, and every
			// other unavailable state gets the alternative one.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED))
			{
				Toast toast=Toast.makeText(context, context.getResources().getString(R.string.no_sd_download), Toast.LENGTH_LONG);
	            toast.show();
			}
			else
			{
				Toast toast=Toast.makeText(context, context.getResources().getString(R.string.no_sd_download_1), Toast.LENGTH_LONG);
	            toast.show();
			}
				
		}
		else if(!mExternal&&flag==Global.DELETE)
		{
			Toast toast=Toast.makeText(context, context.getResources().getString(R.string.no_sd_delete), Toast.LENGTH_LONG);
            toast.show();
		}
		
		return mExternal;
		
	}

	public static String getSDCardDir()
	{
		// Path of the primary external storage root, returned whether or not it is mounted.
		String sdCard=Environment.getExternalStorageDirectory().toString();
		
		return sdCard;
	}
	
	/**
	 * Shows a one-button dialog whose handler does nothing, so pressing the button just dismisses
	 * it.
	 */
	public static void showMaxRemindAlert(Context context){
		new AlertDialog.Builder(context).setMessage(context.getResources().getString(R.string.max_favorite)).setNegativeButton(context.getResources().getString(R.string.max_favorite_btn), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		}).show();
	}
	
	/**
	 * When the preferences are null, the activity is finished and true is returned so the caller
	 * can stop its setup; otherwise the method returns false and does nothing.
	 */
	public static boolean check(Activity activity, SharedPreferences setFLanguage) {
		boolean flag=false;
		if(setFLanguage==null)
		{
        		flag=true;
        		activity.finish();
		}
			
		return flag;
	}
	
	public static int dipToPixel(int dip){
		// Adding 0.5 before truncation rounds to nearest for positive values: at density 1.5, 7
		// dip gives 10.5 + 0.5, which truncates to 11 px.
		return (int) (dip * scale + 0.5f);
	}
	
	public static int pixelToDip(int pixel){
		// Same rounding in reverse: at density 1.5, 11 px gives 7.33 + 0.5, which truncates to 7
		// dip.
		return (int) (pixel / scale + 0.5f);
	}
	
	/**
	 * @return 0: 연결 없음, 1: 모바일, 2: WIFI 또는 와이브로
	 */
	public static int checkNetwork(Context context){
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
		NetworkInfo mobileNetwork = manager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX); //와이브로는 TypeWimax 로 판별.
		
		// No active network, or one not yet fully CONNECTED, gives 0.
		if(activeNetwork == null || activeNetwork.getState() != NetworkInfo.State.CONNECTED){
			return 0;
		}else{
			// A type name containing WIFI, or any connected WiMAX network even when it is not the
			// active one, yields 2 before the mobile test; other types such as Ethernet fall
			// through to 0.
			if(activeNetwork.getTypeName().contains("WIFI")  || ( mobileNetwork != null && mobileNetwork.isConnected() ) ){
				return 2;
			}else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){
				return 1;
			}else{
				return 0;
			}
		}
	}
	
	/**
	 * Sends a stats request on a new thread and, while no cookie is stored, saves the NNB cookie
	 * it receives. The package lookup runs on the caller's thread and can throw before any request
	 * starts.
	 */
	public static void initLCS(Context context) throws Exception {
		
		String urlName = "https://lcs.example/m?u=client%3A%2F%2Fandroid.globalphrasebook&EOU";
		
		PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		SharedPreferences pref = context.getSharedPreferences("FrmMain", Context.MODE_PRIVATE);
		final SharedPreferences.Editor storeEditor = pref.edit();
		final String appName = "GlobalPhraseBook";
		final String appVersion = pInfo.versionName;
		final String deviceOSVersion = "Android OS " + Build.VERSION.RELEASE;
		final String deviceModel = Build.MODEL;
		
		final String cookieValue = pref.getString("Cookie", "");
		// The header reads nApps(Android OS <release>;<model>;GlobalPhraseBook;<versionName>), the
		// same format that nClickRequest sends.
		String userAgentInfo = "nApps(" + deviceOSVersion + ";" + deviceModel + ";" + appName + ";" + appVersion + ")";
		String refererInfo = "client://" + appName;
		
		final HttpGet httpRequest = new HttpGet(urlName);   
		httpRequest.setHeader("User-Agent", userAgentInfo);
		httpRequest.setHeader("Referer", refererInfo);
		// An empty stored value means no cookie has been saved yet, so no Cookie header is sent.
		if(!cookieValue.equals("")) {
			httpRequest.setHeader("Cookie", cookieValue);
		}
		
		final DefaultHttpClient dh = new DefaultHttpClient();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					dh.execute(httpRequest);
					
					//받아오는 쿠키 셋팅. //cookieValue == ""이면 처음 LCS를 요청때문에 쿠키가 없는 상태.
					List<Cookie> cookies = dh.getCookieStore().getCookies();
					// The cookie is stored as name=value, ready for later requests to use as a
					// header; once a value is stored, later runs skip this loop.
					if(cookieValue.equals("")) {
						for(int i=0; i < cookies.size(); i++) {
							if(cookies.get(i).getName().equals("NNB")) {
								storeEditor.putString("Cookie", cookies.get(i).getName() + "=" + cookies.get(i).getValue());
								storeEditor.commit();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	
	/**
	 * Fires a click-log GET on a new thread with the same user agent, referer and stored cookie as
	 * initLCS; failures on that thread are only printed.
	 */
	public static void nClickRequest(Context context, String nsc, String clickName, String id) throws Exception {
		PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		SharedPreferences pref = context.getSharedPreferences("FrmMain", Context.MODE_PRIVATE);
		
		// clickName, id and nsc are put into the query string as given, so they must already be
		// URL-safe.
		String urlName = "https://cc.example/cc?a=" + clickName + "&r=&i=" + id + "&nsc=" + nsc + "&m=0&u=about%3Ablank";
		
		final String appName = "GlobalPhraseBook";
		final String appVersion = pInfo.versionName;
		final String deviceOSVersion = "Android OS " + Build.VERSION.RELEASE;
		final String deviceModel = Build.MODEL;
		final String cookieValue = pref.getString("Cookie", "");
		final String refererInfo = "client://" + appName;
		final String userAgentInfo = "nApps(" + deviceOSVersion + ";" + deviceModel + ";" + appName + ";" + appVersion + ")";
		
		final HttpGet httpRequest = new HttpGet(urlName);   
		httpRequest.setHeader("User-Agent", userAgentInfo);
		httpRequest.setHeader("Referer", refererInfo);
		if(!cookieValue.equals("")) {
			httpRequest.setHeader("Cookie", cookieValue);
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				DefaultHttpClient dh = new DefaultHttpClient();
				
				try {
					dh.execute(httpRequest);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Convenience form that passes an empty id and prints, instead of throwing, a package lookup
	 * failure.
	 */
	public static void nClickRequest(Context context, String nsc, String clickName) {
		try {
			nClickRequest(context, nsc, clickName, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores endTime in the FrmMain preferences with a synchronous commit, for sendLcsWithDn to
	 * read later.
	 */
	public static void saveEndtime(Long endTime, Context context){
		SharedPreferences pref = context.getSharedPreferences("FrmMain", Context.MODE_PRIVATE);
		final SharedPreferences.Editor storeEditor = pref.edit();
		storeEditor.putLong("endTime", endTime);
		storeEditor.commit();
	}
	
	public static Long getEndtime(Context context){
		SharedPreferences pref = context.getSharedPreferences("FrmMain", Context.MODE_PRIVATE);
		// Returns 0 when no end time has been saved.
		long endTime = pref.getLong("endTime", 0);
		return endTime;
	}
	
	public static void sendLcsWithDn(Long currentTime, Context context) {

		// Elapsed seconds since the saved end time. For example, currentTime 1,060,000 ms and
		// endTime 1,000,000 ms give 60. With nothing saved, the end time is 0, so the whole of
		// currentTime is converted.
		int durationTime = (int) ( (currentTime - getEndtime(context)) / 1000);

		// Same endpoint as initLCS with the duration appended, but sent without user agent,
		// referer or cookie headers.
		String urlName = "https://lcs.example/m?u=client%3A%2F%2Fandroid.globalphrasebook&EOU&du=" + Integer.toString(durationTime);
		Log.d("sendLcsWithDn", urlName);
		final HttpGet httpRequest = new HttpGet(urlName); 
		
		final DefaultHttpClient dh = new DefaultHttpClient();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					dh.execute(httpRequest);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * SDK 2.2(Froyo) 이상에서만 돌아가는 기능에 의해 리턴값을 정의함.
	 * return true -> 2.2
	 * return false -> 2.1
	 */
	public static boolean checkAndroidSDK(){
		// True for API level 8 and above.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			return true;
		return false;
	}

	public static boolean isGreaterThanHoneycomb() {
		// Strictly above HONEYCOMB_MR2 (13), so true from API level 14.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
			return true;
		return false;
	}
	
	public static boolean isOrGreaterThanMarshmallow() {
		// True from API level 23.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return true;
		return false;
	}
	
	public static void clickNaverLogo(Context context) {
		clickNaverLogo(context, true);
	}
	
	/**
	 * When asked and a network is up, logs a click first. It then opens the external search app if
	 * any activity handles its URL scheme, and otherwise shows the install dialog.
	 */
	public static void clickNaverLogo(Context context, Boolean isSendingCommonNclick) {
		if (isSendingCommonNclick) {
			if (Util.checkNetwork(context) != 0)
				Util.nClickRequest(context, "androidapp.phrase", "gnb.naver");
		}
	
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("naversearchapp://"));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		
		PackageManager manager = context.getPackageManager();
		List<ResolveInfo> list = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// Installation is judged only by whether some activity resolves the custom scheme; the
		// launch itself then targets a fixed package name.
		boolean isInstalled = !(list.isEmpty());
		
		if (isInstalled) {
			Intent intentForCall = manager.getLaunchIntentForPackage("com.nhn.android.search");
			context.startActivity(intentForCall);
		} else {
			DialogUtil.showDialogInstallNaverSearch(context);
		}
	}
	
}
