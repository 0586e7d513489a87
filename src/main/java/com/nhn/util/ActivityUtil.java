/*
 * Gives the package or class name of the top activity in the most recent running task through
 * ActivityManager. It returns an empty string when no manager is available or the task list is
 * null.
 */
package com.nhn.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class ActivityUtil {
	
	public static String getTopActivityPackageName(Context con){
    	ComponentName topActivity = getTopActivity(con);
    	return topActivity == null ? "" : topActivity.getPackageName();
	}
	
	public static String getTopActivityClassName(Context con){
		ComponentName topActivity = getTopActivity(con);
    	return topActivity == null ? "" : topActivity.getClassName();
	}
	
	private static ComponentName getTopActivity(Context con){
		ComponentName cn = null;
	    ActivityManager am = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
	    
	    if(am != null){
	    	// Asking for at most one task returns the most recent one, so index 0 holds its top
	    	// activity.
	    	List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1); 
	    	if(info != null){
	    		cn = info.get(0).topActivity;
	    	}
	    }
	    return cn;
	}
}
