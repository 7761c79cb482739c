/*
 * Keeps a static list of open activities so that one exit can close them all. exit asks for
 * confirmation, and its positive button calls exitClient. exitClient finishes every listed
 * activity, empties the list, then finishes the given context and each of its parents.
 */
package cn.zaltaren.android.ims.pubs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.zaltaren.android.ims.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 退出程序：记录打开的画面，退出时全部关闭
 */
public class Logout {
	/**
	 * Entries are removed only in exitClient.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * 询问是否退出，确定后关闭所有画面
	 */
	public static void exit(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.exit);
		builder.setMessage(R.string.exitCMD);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// context must be an Activity, because exitClient casts it.
				exitClient(context);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 关闭记录的所有画面，以及给定画面和它的上级
	 */
	public static void exitClient(Context context) {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// The list is cleared after the loop rather than during it, so it is not changed while
		// being iterated.
		activityList.clear();
		Activity activity = (Activity) context;
		// The parent walk also reaches a host screen that is not in the list. For example, a
		// settings tab hosted by the main screen closes along with that host.
		while (activity != null) {
			activity.finish();
			activity = activity.getParent();
		}
	}
}
