/*
 * Base OrmLite activity that runs its own getData and showData through a BackTask behind a
 * progress dialog, and offers helpers for the device ID and resource values. onCreate finds the
 * outermost parent activity to host the dialog; subclasses may change _title and _tips before
 * calling doInBack.
 */
package cn.zaltaren.android.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * <p>Description: 基于OrmLite的Activity基类 提供后台加载数据等通用方法 </p>
 */
public abstract class DbBaseActivity<T> extends OrmLiteBaseActivity<OrmLiteSqliteOpenHelper> implements IGetnShow {
	private BackTask task;
	public Context _parent = this;
	public Context _self = this;
	public String _title = "稍候";
	public String _tips = "数据加载中……";
	

	public void doInBack(Object... params) {
		// A new BackTask is made on each call because an AsyncTask can be executed only once.
		task = new BackTask(_parent,this,_title,_tips);
		task.execute(params);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Context c=this;
		// For an activity nested inside others, this loop leaves the outermost one in _parent,
		// which becomes the dialog's context.
		while(c!=null){
			_parent=c;
			c=((Activity) c).getParent();
		}
		super.onCreate(savedInstanceState);
	}
	/**
	 * @Title: getIMEI
	 * @Description: 获取手机的IMEI码
	 * @return String
	 */
	public String getIMEI() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId requires the READ_PHONE_STATE permission and can return null without
		// telephony.
		String imei = tm.getDeviceId();
		return imei;
	}
	/**
	 * @Title: getResString
	 * @Description: 根据id获取字符串
	 * @return String
	 */
	public String getResString(int id){
		return getResources().getString(id);
	}
	/**
	 * @Title: getResBoolean
	 * @Description: 根据id获取boolean值
	 * @return boolean
	 */
	public boolean getResBoolean(int id){
		return getResources().getBoolean(id);
	}
	/**
	 * @Title: getResInt
	 * @Description: 根据id获取Int值
	 * @return int
	 */
	public int getResInt(int id){
		return getResources().getInteger(id);
	}
}
