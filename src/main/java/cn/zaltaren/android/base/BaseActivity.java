/*
 * Runs a subclass's data load on a worker thread and hands the result back on the UI thread, with
 * a progress dialog shown in the meantime. doInBack creates a BackTask. Its onPreExecute opens the
 * dialog on _parent with _title and _tips, doInBackground calls getData, and onPostExecute calls
 * showData, closes the dialog and clears task. onCreate must run before doInBack so that _parent
 * already points at the outermost activity. Small helpers also read the device ID and typed
 * resource values.
 */
package cn.zaltaren.android.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;

/**
 * Subclasses supply getData, run off the UI thread, and showData, run on it; doInBack runs both
 * behind a progress dialog.
 */
public abstract class BaseActivity extends Activity {
	/**
	 * The latest task, or null once it has posted its result. The dialog's cancel listener reads
	 * it to stop the worker.
	 */
	private BackTask task;
	/**
	 * Starts as this. onCreate replaces it with the top of the getParent chain, and the progress
	 * dialog is built on that activity.
	 */
	public Context _parent = this;
	public Context _self = this;
	/**
	 * Title and message of the progress dialog. A subclass can change them before calling
	 * doInBack.
	 */
	public String _title = "稍候";
	public String _tips = "数据加载中……";
	

	/**
	 * An AsyncTask runs only once, so each call builds a new task; the field keeps only the latest
	 * one.
	 */
	public void doInBack(Object... params) {
		task = new BackTask();
		// params reach getData unchanged on the worker thread.
		task.execute(params);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Climb getParent to the outermost activity, or stop at this one if it has none; the
		// dialog is shown on _parent.
		Context c=this;
		// Example: for an activity hosted by one parent, the first pass sets _parent to this and
		// the second sets it to the host, whose getParent returns null and ends the loop.
		while(c!=null){
			_parent=c;
			c=((Activity) c).getParent();
		}
	}
	/**
	 * @Title: getIMEI
	 * @Description: 获取手机的IMEI码
	 * @return String
	 */
	public String getIMEI() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Whatever the telephony service reports as the device ID is returned without checks.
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
	/**
	 * @ClassName: BackTask
	 * @Description: 后台获取数据和展示数据
	 * 
	 */
	private class BackTask extends AsyncTask<Object, Integer, Object> {
		private ProgressDialog diag; // 每个任务关闭自己的对话框
		@Override
		protected Object doInBackground(Object... obj) {
			Object result = null;
			try {
				// Any exception from getData ends here, so showData receives null.
				result = getData(obj);
			} catch (Exception e) {
				// The exception is only logged. showData still runs with null, so null can mean
				// either a failure or a getData that returned null.
				System.out.println("获取数据被取消");
			}
			return result;
		}
		@Override
		protected void onPostExecute(Object result) {
			// showData runs before the dialog closes. task is cleared last, so a later cancel on a
			// stale dialog does nothing.
			showData(result);
			diag.dismiss();
			task = null;
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			// The dialog is built on _parent rather than this, which relies on onCreate having
			// run.
			diag = new ProgressDialog(_parent);
			diag.setOnCancelListener(listener);
			diag.setTitle(_title);
			diag.setMessage(_tips);
			diag.show();
			super.onPreExecute();
		}

		private DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog interrupts the worker; task is null once a run has
				// finished.
				if (task != null)
					try {
						task.cancel(true);
					} catch (Exception e) {
						System.out.println("无法停止");
						// If cancel throws, the reference is dropped so that later cancels do not
						// try again.
						task = null;
					}
			}
		};
	}

	/**
	 * Runs on the worker thread with doInBack's params, so it must not touch views. Any exception
	 * it throws is swallowed.
	 */
	public abstract Object getData(Object... objs);

	/**
	 * Runs on the UI thread with getData's result, or with null after an exception.
	 */
	public abstract void showData(Object obj);
}
