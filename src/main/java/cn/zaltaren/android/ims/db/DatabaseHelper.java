/*
 * ORMLite open helper for the local SQLite file ims.db, which holds one table for Message. Android
 * calls onCreate when the file is first made and onUpgrade when the stored version is below
 * DATABASE_VERSION. The upgrade drops the table, losing its rows, and then recreates it.
 */
package cn.zaltaren.android.ims.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.zaltaren.android.ims.model.Message;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 本地数据库，保存消息、资讯和费用记录
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "ims.db";
	/**
	 * Raising this makes existing installs run onUpgrade, which discards the Message table.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Message.class);
		} catch (SQLException e) {
			// Wrapped because the override cannot throw the checked SQLException.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// true tells dropTable to ignore errors, so a missing table does not stop the upgrade.
			TableUtils.dropTable(connectionSource, Message.class, true);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		onCreate(db, connectionSource);
	}
}
