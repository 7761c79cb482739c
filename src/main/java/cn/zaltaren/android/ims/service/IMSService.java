/*
 * Runs as a started, never bound, background service that keeps reading the stored client key,
 * asks the server for new messages and posts a status-bar notification when any arrive. onCreate
 * stores the NotificationManager in a static field and starts the polling thread, and onDestroy
 * stops that thread. The static showNotification and cancelNotification share that field and one
 * fixed notification id. They do nothing until an instance has been created, and each new
 * notification replaces the last one.
 */
package cn.zaltaren.android.ims.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.zaltaren.android.ims.activity.MainActivity;
import cn.zaltaren.android.ims.model.CheckNewResp;
import cn.zaltaren.android.ims.pubs.API;
import cn.zaltaren.android.ims.pubs.Pub;

public class IMSService extends Service{
	private static final String TAG ="IMSService";
	
    @Override
    public IBinder onBind(Intent intent) {
    	Log.d(TAG, "启动service了 onBind");
        return null;
    }
 
    private static NotificationManager nm = null;
    /**
     * Volatile so that the false written by onDestroy on the main thread is seen at the poller's
     * next loop check.
     */
    private volatile boolean polling = true;
    private Thread poller;
    
    @Override
    public void onCreate() {
		Log.d(TAG, "启动service了 onCreate");
		nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Polls the server for new messages every Pub.sleepTime minutes, until the service is destroyed
		poller = new Thread(new Runnable(){
			@Override
			public void run() {
				while(polling){
					try {	
							Log.d(TAG, "监听中...");
							// The key is read again on every pass, so a key saved or cleared later
							// takes effect at the next cycle; an empty key skips the server call
							// but still sleeps.
							String ck = Pub.getSPF(IMSService.this).getString("clientkey", "");
							if(!"".equals(ck))	checkNewMsg(ck);
							Thread.sleep(Pub.sleepTime * 60 * 1000);
					} catch (Exception e) {
					}
				}
			}
		});
		poller.start();
        super.onCreate();
    }
    
    private void checkNewMsg(String ck){
    	try{
    		CheckNewResp cr = API.checkNewMessage(ck);
    		if (cr !=null && cr.getCode()==0 && cr.getResult().getCount() >0) {
				String msg = cr.getResult().getMsg();
				int type = cr.getResult().getType();
				showNotification(this, android.R.drawable.sym_action_email, msg, "互学通", msg, type);	
			}
    	}catch(Exception e){
    		Log.d(TAG,"检查新信息获取数据错误");
    	}
    }
 
    @Override
    public void onDestroy() {
        Log.d(TAG, "启动service了 onDestroy");
        polling = false;
        // The flag must be cleared before the interrupt, because the loop swallows the
        // InterruptedException thrown by sleep and only the flag makes it exit.
        poller.interrupt();
        super.onDestroy();
    }
 
    @Override
    public void onStart(Intent intent, int startId) {
        Log.d(TAG, "启动service了 onStart");
        super.onStart(intent, startId);
    }
    
    public static void showNotification(Context mContext, int icon, String tickettext ,String contextTitle, String contextText, int type){
		if (nm != null){
			Notification notification = new Notification(icon, tickettext, System.currentTimeMillis());
			
			if(Pub.isAlert){
				notification.defaults = Notification.DEFAULT_SOUND;
			}else {
				notification.defaults = Notification.DEFAULT_LIGHTS;
			}
			
			notification.flags |= Notification.FLAG_AUTO_CANCEL;					
			Intent notificationIntent = new Intent(mContext, MainActivity.class);
			notificationIntent.putExtra("type", type);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// type extra with the newest value.
			PendingIntent pt = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
			notification.setLatestEventInfo(mContext, contextTitle, contextText, pt);			
			nm.notify(0x20130101, notification);
		}
	}
    public static void cancelNotification(){
    	if (nm != null){
    		nm.cancel(0x20130101);
    	}
    }
}
