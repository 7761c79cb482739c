/*
 * Starts IMSService when a broadcast arrives, unless a start has already been recorded in this
 * process or the service is already among the running services.
 */
package cn.zaltaren.android.ims.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class IMSServiceBootReceiver extends BroadcastReceiver {
    private static final String TAG ="IMSServiceBootReceiver";
    /**
     * Set only when startIMSService starts the service and never cleared, so later broadcasts in
     * the same process skip the check.
     */
    private static ComponentName mService = null;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG,"进入IMSServiceBootReceiver");
		if(mService == null){
			startIMSService(context);
		}else{
			Log.d(TAG,"服务已经启动");
		}
	}
	
    public static ComponentName startIMSService(Context context){
    	boolean isRunning = false;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        // Only the first 100 running services are examined, matched by IMSService's fully
        // qualified class name. If it is already running, mService is left unchanged, which is
        // null when this process never started it.
        List<RunningServiceInfo> mServiceList = am.getRunningServices(100);  
        for (RunningServiceInfo runningServiceInfo : mServiceList) {  
            if (IMSService.class.getName().equals(runningServiceInfo.service.getClassName())) {  
                isRunning = true;  
                break;  
            }  
        } 
        if (!isRunning){
        	Log.d(TAG,"启动监听服务");
        	Intent service = new Intent(context, IMSService.class);	
        	mService = context.startService(service);
        }else{
        	Log.d(TAG,"服务正在运行中。");
        }
    	return mService;
    }
}
