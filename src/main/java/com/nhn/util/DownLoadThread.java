/*
 * A background worker takes entries from a shared download queue, one pass per second. For each
 * entry it reads the remote size, checks free storage, downloads with resume support and then
 * installs the file. A database file is checked by MD5 and handed to the service; an audio zip is
 * moved into the audio directory. Progress and status go out through sendMsg to the UI's download
 * handler and to the constructor's handler, which shows notices. The isRunning flag is shared with
 * callers through setRunning and gates both the queue loop and the read loop, so clearing it stops
 * a transfer after the current buffer.
 */
package com.nhn.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nhn.android.Global;
import com.nhn.android.phrasebookplus.UpdateAudio;
import com.nhn.util.jni.NativeunzipLib;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class DownLoadThread extends Thread
{

	/**
	 * Bytes written so far for the current file, starting at the existing length when resuming;
	 * preDownLoadFilePosition holds the value at the last forwarded message so sendMsg can
	 * throttle progress.
	 */
	int downLoadFilePosition;
	int preDownLoadFilePosition;
	private Handler mHandler;
	private Map<String,Object> downLoadFileMap;
	boolean flag=false;
	File file;
	/**
	 * Set from the SD card directory at the start of each downFile call and reused by downLoad and
	 * checkDBInstall.
	 */
	private static String path;
	/**
	 * Content length from the probe in downFile; downLoad compares file lengths against it to
	 * choose resume, install or error, and sendMsg divides by it for percentages.
	 */
	private int fileSize;
	/**
	 * A 40 KB read buffer reused for every read of every download.
	 */
	byte[] buf=new byte[1024*40];
	private boolean isRunning;
	boolean downAll;
	private boolean turnOff=true;
	/**
	 * Time of the last notice sent to mHandler, used for the 500 ms throttle in sendMsg.
	 */
	private long preNotiTime=0;
	/**
	 * When false, the closing DOWN_COMPLETE/DOWN_STOP pair in downLoad is skipped and run does not
	 * cancel the service notice; downloadException and checkInstall clear it, and each downLoad
	 * call sets it back to true.
	 */
	private boolean isNeedCancelNotification=true;
	
	public DownLoadThread(Handler mHandler2)
	{
		this.mHandler=mHandler2;
		setPriority(MAX_PRIORITY);
		
	}
	
	/**
	 * Probes the remote file for its length, then estimates the space still needed as 110% of that
	 * length minus the bytes already saved. For a 10,000,000-byte zip with 4,000,000 bytes saved,
	 * the estimate is 11,000,000 - 4,000,000 = 7,000,000. The download only starts if isRunning is
	 * still set; a failed probe clears it and sends WEB_NOCONNECTED.
	 */
	public void downFile(String downFileName, DownFlie downFile)
	{
		int new_lv = downFile.getNew_lv();
		int start_lv = downFile.getStart_lv();
		
		path = Util.getSDCardDir();
		downAll=false;
		int allFileSize = 0;
		
		// Estimate the space still needed for the download
		try
		{
			String allFileUrl="";
			// "database" is the only name fetched without a zip suffix and saved as a .tmp file;
			// every other name is a zip saved as name_level.zip under the download directory.
			if(downFileName.equals("database")){
				allFileUrl = "http://downloads.example/appdic/conversation/"+downFileName+"/"+new_lv+"/"+"MUL_LANG_ENCRYPTED";
			}else{
				allFileUrl = "http://downloads.example/appdic/conversation/"+downFileName+"/"+new_lv+"/"+downFileName+".zip";
			}
			URL CheckUrl = new URL(allFileUrl);
			URLConnection checkConn = CheckUrl.openConnection();
			checkConn.setConnectTimeout(5000);
			checkConn.connect();

			// getContentLength gives -1 when the length is unknown; downLoad then reaches its
			// fileSize <= 0 check and aborts.
			int zipSize = checkConn.getContentLength();
			((HttpURLConnection) checkConn).disconnect();
			
			fileSize = zipSize;
			
			File downFileTo;
			if(downFileName.equals("database")){
				downFileTo = new File(path+"/Android/data/com.nhn.android.phrasebook/files/MUL_LANG_ENCRYPTED.tmp");
				// On Lollipop the temp database file goes to the app's internal databases
				// directory instead of external storage, the same choice downLoad and
				// checkDBInstall make.
				if(Util.isLollipop()){
					downFileTo = new File("/data/data/com.nhn.android.phrasebook/databases/MUL_LANG_ENCRYPTED.tmp");
				}
			}else{
				String toFileName =downFileName+"_"+new_lv+".zip";
				File dirTo = new File(path+"/download/");
				if(!dirTo.exists()){
					dirTo.mkdirs();
				}
				downFileTo = new File(dirTo,toFileName);
			}
			
			int haveDownSize =0;
			if (downFileTo.exists())
				haveDownSize = (int) downFileTo.length();
			// The saved length is subtracted so a resumed download only needs room for its
			// remainder.
			allFileSize += zipSize*1.1-haveDownSize;
		}
		catch (Exception e)
		{

			allFileSize=0;
			sendMsg(Global.WEB_NOCONNECTED, downFileName,-1,new_lv);
			isRunning=false;
		}
		
		// Not enough free storage
		if(allFileSize > StringUtil.getAvailableExternalMemorySize())
		{
			sendMsg(Global.NO_SPACE,downFileName,-1,new_lv);
			isRunning=false;
			return;
		}
		
		if (isRunning)
		{
			downLoad(downFileName, downFile, new_lv,start_lv);
		}	
	}
	
	/**
	 * Downloads the file, resuming a partial download, and installs it when complete.
	 */
	private void downLoad(String downFileName, DownFlie downFile,int new_lv, int start_lv)
	{
		String downFiel="";
		String toFileName="";
		if(downFileName.equals("database")){
			downFiel = "http://downloads.example/appdic/conversation/"+downFileName+"/"+new_lv+"/"+"MUL_LANG_ENCRYPTED";
			toFileName = "MUL_LANG_ENCRYPTED.tmp";
		}else{
			downFiel = "http://downloads.example/appdic/conversation/"+downFileName+"/"+new_lv+"/"+downFileName+".zip";
			toFileName =downFileName+"_"+new_lv+".zip";
		}
		try
		{
			
			URL Url = new URL(downFiel);
			// Clears any notice the service is showing before a new transfer begins.
			if (DownLoadAudioService.downLoadAudioService != null)
				DownLoadAudioService.downLoadAudioService.cancelNotice();
			isNeedCancelNotification=true;
			if(downFileName.equals("database")){
				file = new File(path+"/Android/data/com.nhn.android.phrasebook/files/MUL_LANG_ENCRYPTED.tmp");
				if(Util.isLollipop()){
					file = new File("/data/data/com.nhn.android.phrasebook/databases/MUL_LANG_ENCRYPTED.tmp");
				}
			}else{
				File dirTo = new File(path+"/download/");
				if(!dirTo.exists()){
					dirTo.mkdirs();
				}
				file = new File(dirTo,toFileName);
			}
			
			
			URLConnection con = Url.openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(20000);
			
			boolean downNeed = true;

			// A missing target starts from zero. An existing one resumes from its length, or is
			// treated as complete if it already reaches fileSize.
			if (!file.exists())
			{
				if (file.createNewFile())
				{
					downLoadFilePosition = 0;
					preDownLoadFilePosition = 0;
				}
				else
				{
					sendErrorMsg("\ubc1c\uc74c\ud30c\uc77c \ub2e4\uc6b4\ub85c\ub4dc \uc624\ub958 -3");
					isRunning=false;	
					throw new Exception("file no exist");
				}
			}
			else
			{
				int currSize = (int) file.length();
				downLoadFilePosition = currSize;
				preDownLoadFilePosition = currSize;
				if (currSize < fileSize)
				{
					sendMsg(Global.DOWN_POSITION, downFileName,-1,new_lv);
					con.setAllowUserInteraction(true);
					// The header must be set before getInputStream opens the connection; with 4000
					// of 10000 bytes saved it reads "bytes=4000-10000".
					con.setRequestProperty("Range", "bytes=" + currSize + "-"
							+ fileSize);
				}
				else
				{
					downNeed = false;
				}
			}

			
			if(downNeed)
			{
				InputStream is = null;
				
				// If opening the stream fails, is stays null; the check below then throws and the
				// outer catch ends this file.
				try
				{
					is = con.getInputStream();
					
				}
				catch (FileNotFoundException e)
				{
					isRunning=false;
					sendMsg(Global.FILE_NO_FOUND, downFileName,-1,new_lv);
					
				}
				catch (IOException  e) {
					
					downloadException(downFileName, new_lv);
				}
				
				
				// This runs after the stream is opened, so it closes that stream before aborting
				// when the probed length was unknown or zero.
				if(fileSize<=0)
				{
					if (is != null)
						is.close();
					sendErrorMsg("\ubc1c\uc74c\ud30c\uc77c \ub2e4\uc6b4\ub85c\ub4dc \uc624\ub958 -1");
					isRunning=false;
					throw new RuntimeException(
							"unknow file!");
				}
				
				
				if (is == null)
				{
					sendErrorMsg("\ubc1c\uc74c\ud30c\uc77c \ub2e4\uc6b4\ub85c\ub4dc \uc624\ub958 -2");
					sendMsg(Global.Down_ERROR, downFileName,-1,new_lv);
					isRunning=false;
					throw new RuntimeException(
							"unknow file!");
				}

				// The file is opened in append mode so resumed bytes follow the ones already
				// saved.
				FileOutputStream fos= new FileOutputStream(file, true);
				int numread;
				if (isRunning)
					sendMsg(Global.DOWN_START, downFileName,-1,new_lv);
				downFile.setTotleSize(fileSize);
				if (downLoadFilePosition != fileSize)
				{
					try{
						while ((numread = is.read(buf)) != -1)
						{
							// Clearing isRunning ends the loop after the current buffer; the
							// partial file stays on disk for a later resume.
							if(isRunning)
							{

								fos.write(buf, 0, numread);
								
								downLoadFilePosition += numread;
								sendMsg(Global.DOWN_POSITION, downFileName,-1,new_lv);
								downFile.setCurProgress(downLoadFilePosition);
							}
							else
							{
								break;

							}
						}
					
						fos.close();
						
						// The file is installed only when its length equals the probed size
						// exactly; otherwise DOWN_STOP reports an unfinished transfer.
						if (isRunning&&file.length()==fileSize)
						{
							if(downFileName.equals("database")){
								checkDBInstall(downFileName, downFile, new_lv);
							}else{
								checkInstall(downFileName, downFile, new_lv);
							}
						}
						else
						{
							sendMsg(Global.DOWN_STOP, downFileName,-1,new_lv);
						}
						
					}catch (Exception e) {
							downloadException(downFileName, new_lv);
							fos.close();
					    }
					
				}
				is.close();
			}
			else if(file.length()==fileSize)
			{
				if(downFileName.equals("database")){
					checkDBInstall(downFileName, downFile, new_lv);
				}else{
					checkInstall(downFileName, downFile, new_lv);
				}
			}
			else
			{
				sendErrorMsg("\ubc1c\uc74c\ud30c\uc77c \ub2e4\uc6b4\ub85c\ub4dc \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4. \n\ubc1c\uc74c\ud30c\uc77c\uc744 \ub2e4\uc2dc \uc124\uce58 \ud574 \uc8fc\uc138\uc694");
				isRunning=false;
				if(!file.delete())
					sendErrorMsg("\uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.");	
				
			}
			// After downloadException the failure notice stays: "downloaded" would replace it.
			if(!isRunning && isNeedCancelNotification)
			{
				sendMsg(Global.DOWN_COMPLETE, downFileName,-1,new_lv);
				sendMsg(Global.DOWN_STOP, downFileName,-1,new_lv);
			}
		}
		catch (Exception e)
		{
			// Every failure in this method ends here with isRunning cleared; run sets it again
			// before the next queued entry.
			isRunning=false;
			e.printStackTrace();
			
		}
	}
	
	/**
	 * Sends the text under key "MSG" in a message with what 3 to the constructor's handler.
	 */
	public void sendErrorMsg(String sMsg)
	{
		Message msg = mHandler.obtainMessage(3);
		Bundle data = new Bundle();
		data.putString("MSG", sMsg);
		msg.setData(data);			
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Marks the current file as failed and suppresses the closing notice pair. When the service
	 * exists, it also empties the shared queue, which ends run's inner loop, and stores the
	 * current entry on the service. It then signals either UpdateAudio's handler with
	 * WIFI_DISCONNECT or the constructor's handler with what 2, and sends DOWNLOAD_ERROR.
	 */
	private void downloadException(String downFileName,int new_lv) {
		
		isNeedCancelNotification=false;
		isRunning = false;
		turnOff = false;
		if (DownLoadAudioService.downLoadAudioService != null)
		{
			DownLoadAudioService.refreshUI = true;
			if (DownLoadAudioService.downLoadFileList != null)
				DownLoadAudioService.downLoadFileList.clear();
			
			DownLoadAudioService.downLoadAudioService.downLoadFileMap=downLoadFileMap;
			if (UpdateAudio.updateAudio != null){
				if (DownLoadAudioService.downLoadAudioService != null)
					UpdateAudio.downloadHandler.sendEmptyMessage(Global.WIFI_DISCONNECT);
				
			}
			else
				mHandler.sendEmptyMessage(2);
			sendMsg(Global.DOWNLOAD_ERROR, downFileName, -1, new_lv);
		}
	}
	
	/**
	 * Verifies the downloaded database against the server MD5 and installs it.
	 */
	private void checkDBInstall(String downFileName, DownFlie downFile,int new_lv){
		 
		sendMsg(Global.DOWN_COMPLETE, downFileName,-1,new_lv); 
		
		// An empty map from the server ends the method with nothing further done, and the temp
		// file stays in place.
		HashMap<String, String> map = Util.getDBInfoFromServer();
		if(map.size()>0){
			
			File dbTempFile = new File(path+"/Android/data/com.nhn.android.phrasebook/files/MUL_LANG_ENCRYPTED.tmp");
			if(Util.isLollipop()){
				dbTempFile = new File("/data/data/com.nhn.android.phrasebook/databases/MUL_LANG_ENCRYPTED.tmp");
			}
			String dbMd5CodeOnServer = map.get("md5").toString();
			String dbMd5Downloaded = MD5Util.getFileMD5Code(dbTempFile);
			// MD5Util returns uppercase hex and equals is case-sensitive, so the server value must
			// use the same case to match. INSTALL_COMPLETE is sent only if installNewDB returns
			// true.
			if (dbMd5CodeOnServer.equals(dbMd5Downloaded)){
				
				sendMsg(Global.INSTALL, downFileName, new_lv, new_lv); 
				
				if(DownLoadAudioService.downLoadAudioService.installNewDB()){
					sendMsg(Global.INSTALL_COMPLETE, downFileName, new_lv, new_lv);
				}
				
			}else{
				// Checksum mismatch: discard the downloaded file
				if(dbTempFile.exists()){
					dbTempFile.delete();					
				}
			}
		}		
	}
	
	/**
	 * Moves the downloaded audio zip into the audio directory after download.
	 */
	private void checkInstall(String downFileName, DownFlie downFile,int new_lv)
	{
 
		sendMsg(Global.DOWN_COMPLETE, downFileName,-1,new_lv);	
		try
		{
			String fileName=file.getName();
			// The level comes from the saved file name: "xx_3.zip" splits into "xx" and "3.zip",
			// leaving "3".
			String[] arr =fileName.split("_");
			String sLv = arr[1].substring(0, arr[1].indexOf("."));
			int iLv = Integer.parseInt(sLv);
			downFile.setInstall(true);

			sendMsg(Global.INSTALL, downFileName,iLv,new_lv);
			NationalFlag.changeAudioFlag(downFileName);
			
			String path=Util.getSDCardDir();
			
			String newName=path+"/Android/data/com.nhn.android.phrasebook/.audio/"+downFileName+".zip";
			
			// Any earlier zip of this name is deleted first so the rename has a free target.
			File desFile=new File(newName);
			if (desFile.exists())
			{
				desFile.delete();
			}
			
			File dirAudio=new File(path+"/Android/data/com.nhn.android.phrasebook/.audio/");
			if(!dirAudio.exists()){
				dirAudio.mkdirs();
			}
			
			// After a successful move, an existing entry named after the file without ".zip" has
			// its path passed to NativeunzipLib.deleteAudio.
			if (file.renameTo(new File(newName)))
			{
				File oldfile = new File(path+"/Android/data/com.nhn.android.phrasebook/.audio/"+downFileName);
				if (oldfile.exists())
				{
					NativeunzipLib unzipLib = new NativeunzipLib();
					unzipLib.deleteAudio(oldfile.getAbsolutePath());
				}
				sendMsg(Global.INSTALL_COMPLETE, downFileName,iLv,new_lv);
			}
			// Keeps run from cancelling the service notice on its next pass.
			isNeedCancelNotification=false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Forwards each message that is not DOWN_POSITION. A progress message is forwarded only at 0%
	 * or exactly 1%, or once the percentage has risen by more than 0.1 point since the last
	 * forwarded one. With fileSize 10,000,000 and the last send at 1,000,000 (10%), a position of
	 * 1,005,000 (10.05%) is dropped and 1,020,000 (10.2%) is sent.
	 */
	public void sendMsg(int msg,String coutryFlag,int changeLv,int newLv)
	{
		float downloadPercent = ((float)(downLoadFilePosition)/(float)fileSize)*100f;
		float preDownloadPercent = ((float)(preDownLoadFilePosition)/(float)fileSize)*100f;
		if(downloadPercent==0 || downloadPercent ==1 || msg != Global.DOWN_POSITION || downloadPercent - preDownloadPercent >0.1f){
			
			preDownLoadFilePosition = downLoadFilePosition;
			// Nothing is sent while UpdateAudio.downloadHandler is null, including the notice to
			// mHandler.
			if (UpdateAudio.downloadHandler!=null)
			{
				// Two messages are built: the full status for the UI handler, and WHAT, flag and
				// percent under "PRO" for the notice handler.
				Message message = new Message();
				Message msgNotice=new Message();
				Bundle data = new Bundle();
				Bundle datas=new Bundle();
				data.putInt("WHAT", msg);
				data.putString("COUTRY_FLAG", coutryFlag);
				datas.putInt("WHAT", msg);
				datas.putString("COUTRY_FLAG", coutryFlag);	
				if (msg == Global.DOWN_START)
				{
					data.putInt("FILE_SIZE", fileSize);
				}
				if (msg == Global.DOWN_POSITION)
				{
					data.putInt("FILE_SIZE", fileSize);
					data.putInt("PROGRESS", downLoadFilePosition);
				}
				
				if (msg == Global.INSTALL_COMPLETE)
				{
					data.putInt("ZIP_LV", changeLv);
				}
				data.putInt("NEW_LV", newLv);
				
				datas.putFloat("PRO",downloadPercent);
				message.setData(data);
				msgNotice.setData(datas);
				UpdateAudio.downloadHandler.sendMessage(message);
				
				// Throttle progress notifications
				if(msg != Global.DOWN_POSITION || System.currentTimeMillis()-preNotiTime>=500){
					preNotiTime=System.currentTimeMillis();
					mHandler.sendMessage(msgNotice);
				}
			}
			
		}
		
	}
	public boolean isRunning()
	{
		return isRunning;
	}

	public void setRunning(boolean isRunning)
	{
		this.isRunning = isRunning;
	}
	
	
	/**
	 * Loops until interrupted. Each pass may cancel the service notice, then drains the shared
	 * queue from the head while isRunning holds, then sleeps one second. The head entry is read
	 * under the list lock, processed outside it, and removed afterwards. Setting isRunning to true
	 * after each entry lets later files proceed after a failure, unless downloadException has
	 * emptied the queue. An interrupt during sleep ends the loop.
	 */
	@Override
	public void run()
	{
		
		
		try
		{
			
			while (!Thread.interrupted())
			{
				if (DownLoadAudioService.downLoadAudioService!=null
						&&isNeedCancelNotification)
					DownLoadAudioService.downLoadAudioService.cancelNotice();
				while (isRunning == true&&
						DownLoadAudioService.downLoadFileList!=null
						&&DownLoadAudioService.downLoadFileList.size()>0)
				{
					synchronized (DownLoadAudioService.downLoadFileList)
					{
						downLoadFileMap = DownLoadAudioService.downLoadFileList.get(0);
					}
						String NAME = (String) downLoadFileMap.get("NAME");
						DownFlie file = (DownFlie) downLoadFileMap.get("FILE");
						file.setDownload(true);
					
						downFile(NAME, file);
						// If downloadException has already cleared the list, remove(0) throws and
						// the exception is ignored here.
						try
						{
							synchronized (DownLoadAudioService.downLoadFileList)
							{
								DownLoadAudioService.downLoadFileList.remove(0);
							}
						}
						catch (Exception e)
						{
						}
						
						isRunning=true;

				}
				sleep(1000);
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		super.run();
	}

}
