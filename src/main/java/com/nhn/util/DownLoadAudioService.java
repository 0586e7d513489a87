/*
 * Background Android service that downloads audio data on a worker thread and reports each stage
 * through status-bar notifications and toasts. A static queue of download entries, the static
 * DownLoadThread and a static reference to the running service are shared with the
 * onChangeDownLoad callback, which UpdateAudio uses to enqueue or cancel items. onStart registers
 * that callback, prepares the notification views and starts the thread only when a network
 * connection is active; otherwise the service stops itself. The thread sends messages to the
 * handler, which turns each message into a toast or an update of notification id 0.
 */
package com.nhn.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.nhn.android.Global;
import com.nhn.android.db.obj.Favorite;
import com.nhn.android.db.obj.History;
import com.nhn.android.dbManager.DbManager;
import com.nhn.android.phrasebook.R;
import com.nhn.android.phrasebookplus.OnChangeDownLoad;
import com.nhn.android.phrasebookplus.UpdateAudio;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 음성 데이터를 다운로드하는 서비스.
 */

public class DownLoadAudioService extends Service {
    
    	/**
    	 * Shared by all callers; created once in startDownLoad and reused afterwards, so
    	 * startThread can only resume an existing thread, never create one.
    	 */
    	public static DownLoadThread downLoadThread;	
    	public Map<String,Object> downLoadFileMap;
    	/**
    	 * Each entry is a map with keys NAME and FILE. The entry at index 0 is treated as the
    	 * active one: remove stops the thread for it instead of taking it out of the list.
    	 */
    	public static List<Map<String, Object>> downLoadFileList;
    	Bundle bundle;
    	private RemoteViews remoteView = null;
    	private RemoteViews installRemoteView = null;
    	private NotificationManager manager = null;
    	private Intent intent1 = null;
    	private PendingIntent pIntent = null;
    	private static Intent ServiceIntent;
    	private Notification notification;
    	private Notification notification1;
    	/**
    	 * Set to true during progress and install stages and to false after an error or
    	 * completion, so cancelNotice leaves the final result notification visible.
    	 */
    	private boolean cancelNotice = true;
    public  static boolean refreshUI = false;
    
    public DownLoadAudioService() {
	
    }
    
    /**
     * Returns null until CreateIntent has been called at least once.
     */
    public static Intent getIntent(){
	return ServiceIntent;
    }
    
    /**
     * Builds the explicit service intent lazily and caches it, so every caller gets the same
     * Intent object.
     */
    public static Intent CreateIntent(){
	if(ServiceIntent == null){
	    ServiceIntent = new Intent("com.nhn.util.DownLoadAudioService").setPackage("com.nhn.android.phrasebook");
	}
	return ServiceIntent;
    }
    
    /**
     * Re-adding a name that is not at the head moves it to the tail. For example, with [A, B, C],
     * add(B) gives [A, C, B]. Re-adding the head name appends nothing.
     */
    public static synchronized void add(String name, DownFlie file){
	
	if(downLoadFileList == null)
	    downLoadFileList = new ArrayList<Map<String, Object>>();
	
	// remove returns true only when the name matches index 0. In that case the existing head entry
	// is kept and no duplicate is appended.
	boolean flag = remove(name);
	Map<String, Object> addMap = new HashMap<String, Object>();
	addMap.put("NAME", name);
	addMap.put("FILE", file );
	
	if(!flag)
	    downLoadFileList.add(addMap);
    }

    /**
     * Not synchronized itself. Callers that need it serialized go through add, which holds the
     * class lock.
     */
    public static boolean remove(String name){
	boolean flag = false;
	if (downLoadFileList != null) {
	    for (int i = 0; i < downLoadFileList.size(); i++) {
		String listItemName = (String) downLoadFileList.get(i).get(
			"NAME");
		if (listItemName.equals(name)) {
		    // A head match only clears the thread's running flag and leaves the entry in place.
		    // Any other match is deleted from the list.
		    if(i != 0)
			removeDownLoadList(i);
		    else{
			flag = true;
			if(downLoadThread != null)
			    downLoadThread.setRunning(false);
		    }
		}
	    }
	}
	return flag;
    }
    
    private static synchronized void removeDownLoadList(int index){
	downLoadFileList.remove(index);
    }
    
    /**
     * Runs on every start request, so the views, the pending intent and the notification manager
     * are rebuilt each time before the handler uses them.
     */
    @Override 
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        
        // Hooks the static callback into the UpdateAudio screen, but only if that screen instance
        // exists when the service starts.
        if(intent != null && UpdateAudio.updateAudio != null){
            
            UpdateAudio.updateAudio.setOnChangeDownLoad(onChangeDownLoad);

        }
        
        manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		remoteView = new RemoteViews(getPackageName(), R.layout.notice);
		
		installRemoteView = new RemoteViews(getPackageName(), R.layout.notice_install);
		
		intent1 = new Intent(this, UpdateAudio.class);
		
		intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// Tapping any of this service's notifications reopens the existing UpdateAudio activity
		// when it is on top (SINGLE_TOP) and does not create a second copy. FLAG_UPDATE_CURRENT
		// replaces the extras of an earlier pending intent.
		pIntent = PendingIntent.getActivity(this, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
		
		boolean connected = checkNetworkConnection();
	
		if(connected){
		    startDownLoad();
		}else
		    DownLoadAudioService.this.stopSelf();

    }
    
    /**
     * Returns false when there is no active network or when the active network is in any state
     * other than CONNECTED, such as CONNECTING.
     */
    private boolean checkNetworkConnection() {
	ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	boolean flag = true;
	if(networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED){
	    flag = false;
	}
	
	return flag;

    }
    
    /**
     * The thread is constructed with the handler, which is how its progress messages reach the
     * notification code below.
     */
    private void startDownLoad(){
	if(downLoadThread == null){
	  downLoadThread = new DownLoadThread(handler);
	  downLoadThread.start();
	  downLoadThread.setRunning(true);
	}
    }


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
	    super.onCreate();
	    // Publishes this instance so the static callback and the handler can reach
	    // checkNetworkConnection and startThread.
	    downLoadAudioService = this;
	    // Both notifications start empty. The handler fills their icon, text, flags and views
	    // directly before each notify call.
	    NotificationCompat.Builder noticeBuilder = new NotificationCompat.Builder(this, "general_channel");
	    NotificationCompat.Builder notice1Builder = new NotificationCompat.Builder(this, "general_channel");
	    notification = noticeBuilder.build();
	    notification1 = notice1Builder.build();
	}
	
	/**
	 * A null intent skips super and reports success, but notification 0 is cleared either way.
	 */
	@Override
	public boolean stopService(Intent name) {
	    	cancelNoticeExit();
		return name == null ? true : super.stopService(name);
	}
	
	public void cancelNotice(){
	    if(manager != null && cancelNotice){
       	        manager.cancel(0);
        		}
	}
	
	/**
	 * Clears notification 0 unconditionally, including final error or completion notices.
	 */
	public void cancelNoticeExit(){
	     if(manager != null)
		manager.cancel(0);
	}
	
	/**
	 * 다운로드 인스턴스를 반환하여 실행중에 있는 확인한다.
	 */
	public  DownLoadThread getInstence(){
	    if(downLoadThread != null) {}
	    // Null when no download thread has been started in this process.
	    return downLoadThread;
	}
	
	
	public void setThreadRun(boolean flag){
	    
	    	if(downLoadThread != null){
	    	    downLoadThread.setRunning(flag);
	    	}
	}
	
	/**
	 * Only resumes a thread that exists and is stopped. Calls made while it is already running
	 * change nothing.
	 */
	public synchronized void startThread(){
	    
    	if(downLoadThread != null && ! downLoadThread.isRunning()){
	    	downLoadThread.setRunning(true);
    	} 
	}
	
	/**
	 * The return value tells the caller whether the added item is now first in the queue. For
	 * example, with [A] queued, adding B gives [A, B] and returns false, while adding A to an
	 * empty queue returns true. Removal always returns true.
	 */
	public static OnChangeDownLoad onChangeDownLoad = new OnChangeDownLoad() {
	    
	    @Override
	    public boolean change(boolean isAdd, String countryName, DownFlie downFlie) {
		
		boolean flag = true;
		
		if(isAdd){

		    add(countryName, downFlie);
		    // Safe to read index 0 here, because add always leaves at least one entry: either the
		    // kept head or the newly appended one.
		    String listItemName = (String) downLoadFileList.get(0).get(
			    "NAME");
		    if(downLoadAudioService != null){
			boolean connected = downLoadAudioService.checkNetworkConnection();
			if(connected){
			    downLoadAudioService.startThread();
			}
		    }
		    if(!listItemName.equals(countryName))
			flag = false;
		    
		}else{
		    
		    remove(countryName);
		}
		return flag;
	    }
	};

	public static DownLoadAudioService downLoadAudioService;
	int count = 0;
	/**
	 * Message code 2 means the connection was lost: it shows a toast and asks the thread to
	 * resume. Code 3 shows the bundle's MSG text. Any other code reads the stage from the WHAT
	 * extra.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		    if(msg.what == 2){
				
			Toast.makeText(DownLoadAudioService.this, getResources().getString(R.string.disconnect_msg), Toast.LENGTH_LONG).show();
			
			downLoadAudioService.startThread();

		    }else if(msg.what == 3){
			Bundle bundle = msg.getData();
			Toast.makeText(getApplicationContext(), bundle.getString("MSG"), Toast.LENGTH_LONG).show();
		    }else{
			
			Bundle bundle = msg.getData();
			
			int WHAT = bundle.getInt("WHAT");
			
			String coutry_flag = bundle.getString("COUTRY_FLAG");

			// Converts the flag code in the bundle into the display name used in every stage's
			// text.
			coutry_flag = NationalFlag.getCoutryName(coutry_flag);

			switch(WHAT){
			
			// 다운로드 진행
			case Global.DOWN_POSITION:

				// Truncates the float progress, so 42.9 is shown as 42% on a bar whose maximum is
				// 100.
				int progres = (int) bundle.getFloat("PRO");

				notification.icon = R.drawable.indicator_noti_download01;
			
				cancelNotice = true;
				
				// One fixed label is shown without the resource suffix and gets a fixed Korean
				// ticker instead. Every other name gets the localized resource text appended.
				if(coutry_flag.equals("표현과 핵심단어 데이터")){
					notification.tickerText = coutry_flag+ " 내려받는 중";
					remoteView.setTextViewText(R.id.tv_descrie, coutry_flag);
				}else{
					// 다운로드 중입니다.
					notification.tickerText = coutry_flag + " " + getResources().getString(R.string.notification_download);
					remoteView.setTextViewText(R.id.tv_descrie, coutry_flag + " "+ getResources().getString(R.string.notice));
				}
				
				remoteView.setTextViewText(R.id.tv_proess, progres + "%");
				
				remoteView.setProgressBar(R.id.progressBar1, 100, progres, false);
				
				// Flags are only ever ORed in and never cleared. Once NO_CLEAR is set on this
				// shared object, it also stays for the later complete and install stages.
				notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
				
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				
				notification.contentView = remoteView;
				
				notification.contentIntent = pIntent;
				
				// A failed notify is silently ignored, so the download itself continues.
				try
				{
				manager.notify(0, notification);
				}
				catch (Exception e)
				{
				}				

				break;

			// Forces the bar to full but keeps the text from the last progress message.
			case Global.DOWN_COMPLETE:

				cancelNotice = true;

				notification.icon = R.drawable.indicator_noti_download01;

				remoteView.setProgressBar(R.id.progressBar1, 100,  100, false);
				
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				
				notification.contentView = remoteView;
				
				notification.contentIntent = pIntent;
				
				try
				{
				manager.notify(0, notification);
				}
				catch (Exception e)
				{
				}

				break;
			
			// Switches the ongoing notification to the install layout. It still uses id 0, so it
			// replaces the progress notice.
			case Global.INSTALL:

				cancelNotice = true;
				
				notification.icon = R.drawable.indicator_noti_download01;
				
				// 데이터를 설치 중입니다.
				
				if(coutry_flag.equals("표현과 핵심단어 데이터")){
					notification.tickerText = coutry_flag + " 파일 설치 중...";
					installRemoteView.setTextViewText(R.id.tv_descrie, coutry_flag);
				}else{
					notification.tickerText = coutry_flag + " " + getResources().getString(R.string.notification_install);
					installRemoteView.setTextViewText(R.id.tv_descrie, coutry_flag + " "+ getResources().getString(R.string.notice));
				}
				
				installRemoteView.setImageViewResource(R.id.image, R.drawable.indicator_noti_download01);
				
				installRemoteView.setTextViewText(R.id.tv_state, getResources().getString(R.string.install));
				
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				
				notification.contentView = installRemoteView;
				
				notification.contentIntent = pIntent;
				
				try
				{
				manager.notify(0, notification);
				}
				catch (Exception e)
				{
				}

				break;
	
			// Error and completion use the separate notification1 object, which is auto-cancelled
			// on tap instead of marked ongoing.
			case Global.DOWNLOAD_ERROR:
			
				cancelNotice = false;
				
				notification1.icon = R.drawable.indicator_noti_failure;
				
				// 설치에 실패했습니다.
				
				if(coutry_flag.equals("표현과 핵심단어 데이터")){
					notification1.tickerText = coutry_flag + " 설치 중 오료";
					installRemoteView.setTextViewText(R.id.tv_descrie, coutry_flag);
				}else{
					notification1.tickerText = coutry_flag + " " + getResources().getString(R.string.notification_error_title);
					installRemoteView.setTextViewText(R.id.tv_descrie, coutry_flag + " "+ getResources().getString(R.string.notice));
				}
								
				installRemoteView.setTextViewText(R.id.tv_state, getResources().getString(R.string.layout_noti_error));
				
				installRemoteView.setImageViewResource(R.id.image , R.drawable.indicator_indi_failure);
				
				notification1.contentView = installRemoteView;
				
				notification1.flags |= Notification.FLAG_AUTO_CANCEL;
				
				notification1.contentIntent = pIntent;
				
				try
				{
				manager.notify(0, notification1);
				}
				catch (Exception e)
				{
				}
	
				break;
	
			case Global.INSTALL_COMPLETE:
	
				cancelNotice = false;
				
				notification1.icon = R.drawable.indicator_noti_complete;
				
				// 설치가 완료되었습니다.
				
				if(coutry_flag.equals("표현과 핵심단어 데이터")){
					notification1.tickerText = coutry_flag + " 설치완료";
					installRemoteView.setTextViewText(R.id.tv_descrie, coutry_flag);
				}else{
					notification1.tickerText = coutry_flag + " " + getResources().getString(R.string.notification_install_complete);
					installRemoteView.setTextViewText(R.id.tv_descrie, coutry_flag + " "+ getResources().getString(R.string.notice));
				}
				
				installRemoteView.setTextViewText(R.id.tv_state, getResources().getString(R.string.install_complete));
				
				installRemoteView.setImageViewResource(R.id.image , R.drawable.indicator_indi_complete);
				
				notification1.contentView = installRemoteView;
				
				notification1.flags |= Notification.FLAG_AUTO_CANCEL;
				
				notification1.contentIntent = pIntent;
				
				try
				{
				manager.notify(0, notification1);
				}
				catch (Exception e)
				{
				}
			
				break;
			
			default :
				
				break;
	
			}
			
		    
		    }
		super.handleMessage(msg);
		}
	};
	
	/**
	 * 앱 전용 외부 저장소로 파일을 옮긴다.
	 */
	public boolean createExternalStoragePrivateFile(File Files, String filename) {
		boolean flag = false;

		// 파일 디렉토리
		File file = new File(getExternalFilesDir(null), filename);

		try {
			// renameTo returns false instead of throwing on most failures. The catch only covers
			// exceptions, and either way the result is false.
			flag = Files.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}
	
	/**
	 * Replaces the database file with its .tmp copy while keeping the user's history and
	 * favorites.
	 */
	public boolean installNewDB(){
	    String DBDirPath = Util.getSDCardDir() + "/Android/data/com.nhn.android.phrasebook/files/";
	    // The directory depends on Util.isLollipop: the app's databases folder when it returns
	    // true, and the app's external files path otherwise.
	    if(Util.isLollipop())
		DBDirPath = "/data/data/com.nhn.android.phrasebook/databases/";
	    File DBOldFile = new File(DBDirPath + "MUL_LANG_ENCRYPTED");
	    ArrayList<History> historys = null;
	    ArrayList<Favorite> favorite_list = null;
	    // Saved rows are read only when an old database exists. They have to be read before the
	    // file is closed and deleted below.
	    if(DBOldFile.exists()){
		historys = DbManager.getInstence(getApplicationContext()).getAllHistory();
		favorite_list = DbManager.getInstence(getApplicationContext()).getAllFavorite();
	    }
	    // Closes the shared open database and drops the helper before its file is removed, so the
	    // stale handle is not kept.
	    if(DbManager.dbHelper != null){
		DbManager.dbHelper.db.close();
		DbManager.dbHelper = null;
	    }
	    // The old file is deleted before the rename. If the rename then fails, the method returns
	    // false and no saved rows are written back.
	    DBOldFile.delete();
	    
	    File DBNewFile = new File(DBDirPath + "MUL_LANG_ENCRYPTED.tmp");
	    boolean flag = DBNewFile.renameTo(DBOldFile);
	    // The saved history and favorites are added to the new database through DbManager, one row
	    // at a time.
	    if(flag){
		if(historys != null){
		    for(History history : historys){
			DbManager.getInstence(getApplicationContext()).addHistory(history);
		    }
		}
		if(favorite_list != null){
		    for(Favorite favorite : favorite_list){
			DbManager.getInstence(getApplicationContext()).addFavorite(favorite);
		    }
		}
	    }
	    return flag;
	}
	
}
