/*
 * Activity base bound to DatabaseHelper through DbBaseActivity, adding a typed DAO accessor over
 * the helper that getHelper returns.
 */
package cn.zaltaren.android.ims.db;

import android.os.Bundle;

import cn.zaltaren.android.base.DbBaseActivity;

import com.j256.ormlite.dao.RuntimeExceptionDao;

public abstract class DbActivity extends DbBaseActivity<DatabaseHelper> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	/**
	 * Returns the helper's DAO for the given entity class. Its methods throw unchecked exceptions
	 * instead of SQLException.
	 */
	public <T> RuntimeExceptionDao<T, ?> getDao(Class<T> clzss){
		return getHelper().getRuntimeExceptionDao(clzss);
	}
	
}
