/*
 * Shows the splash screen for up to six seconds on a background thread, then opens LoginActivity;
 * a touch wakes the thread early. The thread waits on its own monitor, which is the object
 * onTouchEvent notifies, and onDestroy interrupts it. onStop finishes the activity so it does not
 * stay in the back stack, and every key press is swallowed.
 */
package cn.zaltaren.android.ims.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import cn.zaltaren.android.base.BaseActivity;
import cn.zaltaren.android.ims.R;
import cn.zaltaren.android.ims.pubs.Pub;

public class SplashActivity extends BaseActivity {
	
	private Thread m_thread;
	SplashActivity self = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉Title信息
		setContentView(R.layout.activity_splash);
		// Resets the shared user type to -1 before login; the login spinner replaces it on
		// selection.
		Pub.userType = -1;
		m_thread = new Thread(){
			public void run(){
				try{
					// Inside the anonymous Thread, this is m_thread itself, so this wait and the
					// notifyAll in onTouchEvent share one monitor.
					synchronized(this){
					wait(6000); // 6 sec
					}
				}catch(InterruptedException ex){
					ex.printStackTrace();
				}
				
				// 用户已离开启动画面时不再打开登录画面
				if (!isFinishing()) {
					Intent i = new Intent(self, LoginActivity.class);
					startActivity(i);
				}
			}
		};
		m_thread.start();
	}
	@Override
	public Object getData(Object... params) {
		return null;
	}
	@Override
	public void showData(Object result) {
		
	}
	
	// 触屏时提前结束等待
	@Override
    public boolean onTouchEvent(MotionEvent evt){
        if(evt.getAction() == MotionEvent.ACTION_DOWN){
            synchronized(m_thread){
                m_thread.notifyAll();
            }
        }
        // Returns true for every touch, so the activity consumes all touch events.
        return true;
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}
	@Override
	protected void onDestroy() {
		m_thread.interrupt();
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every key, Back included, so the key press cannot end the splash early.
		return true;
	}
}
