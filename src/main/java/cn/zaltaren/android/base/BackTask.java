/*
 * Shows a ProgressDialog with the given title and tips, runs the IGetnShow's getData off the UI
 * thread, then passes the result to showData on the UI thread and closes the dialog. Cancelling
 * the dialog cancels the task.
 */
package cn.zaltaren.android.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

public class BackTask extends AsyncTask<Object, Integer, Object> {
	private BackTask task = this;
	private ProgressDialog diag;
	private IGetnShow getnShow;
	private CharSequence _title, _tips;
	private Context _parent;
	private BackTask() {
	}

	public BackTask(Context context,IGetnShow getnShowMethod,CharSequence title, CharSequence tips) {
		_title = title;
		_tips = tips;
		_parent=context;
		getnShow=getnShowMethod;
	}

	@Override
	protected Object doInBackground(Object... obj) {
		Object result=null;
		try {
			// If getData throws, the error is printed and null is returned, so showData still runs
			// with null.
			result = getnShow.getData(obj);
		} catch (Exception e) {
			System.out.println("获取数据被取消");
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object _obj) {
		getnShow.showData(_obj);
		diag.dismiss();
		// Clearing task makes a later cancel of the dialog do nothing.
		task = null;
		super.onPostExecute(_obj);
	}

	@Override
	protected void onPreExecute() {
		diag = new ProgressDialog(_parent);
		diag.setOnCancelListener(listener);
		diag.setTitle(_title);
		diag.setMessage(_tips);
		diag.show();
		super.onPreExecute();
	}

	private DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			if (task != null)
				try {
					// With cancel(true), AsyncTask skips onPostExecute, so showData is not called.
					task.cancel(true);
				} catch (Exception e) {
					System.out.println("无法停止");
					task = null;
				}
		}
	};

}
