/*
 * Settings screen that loads and saves the user's SMS, email and client subscriptions, checks for
 * a newer app version and downloads it, dials the hotlines and logs out. Subscription state is
 * cached in the preferences from Pub.getSPF under the account stored as "user". onCreate either
 * reuses that cache or clears it and calls doInBack(). getData then writes the server state into
 * the preferences, and showData copies the preferences into the checkboxes and text fields. The
 * version button calls doInBack with an argument, which sends getData down the version branch, and
 * showData then offers the update dialog. The inner classes are the shapes of the responses that
 * API returns.
 */
package cn.zaltaren.android.ims.pubs.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zaltaren.android.base.BaseActivity;
import cn.zaltaren.android.ims.R;
import cn.zaltaren.android.ims.pubs.API;
import cn.zaltaren.android.ims.pubs.Logout;
import cn.zaltaren.android.ims.pubs.Pub;
import cn.zaltaren.android.ims.service.IMSService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	Button btn_logout, btn_settingsave, btn_hotline1, btn_hotline2, btn_checkversion;
	CheckBox cb_sms, cb_email, cb_alert, cb_client;
	TextView txt_title, txt_curver;
	EditText edt_smsnum, edt_email;
	LinearLayout layout_sms, layout_email, layout_orderinfo;

	/**
	 * Subscription flags read from the preferences; checkBox applies them to the three checkboxes
	 * and to the SMS and email input layouts.
	 */
	private boolean isSmsSub = false, isEmailSub = false, isClientSub = false;
	/**
	 * isFirstTime stays true unless the cached account matches the current one; interceptFlag is
	 * read by the download loop to stop it after a chunk.
	 */
	private boolean isFirstTime = true, interceptFlag = false;
	/**
	 * Checkbox states as 1 or 0, in the form sent to API.updateSubStatus on save.
	 */
	private int isSubSms = 0, isSubEmail = 0, isSubClient = 0;
	/**
	 * Installed version name, shown on screen and passed to API.checkVersion; stays empty if the
	 * package lookup fails.
	 */
	private String versionName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		Logout.activityList.add(this);

		cb_alert = (CheckBox) findViewById(R.id.cb_alert);
		cb_alert.setOnClickListener(this);
		// The lookup uses a fixed package name; on NameNotFoundException the trace is only printed
		// and the label shows an empty version.
		PackageManager packageManager = _self.getPackageManager();
		try {
			PackageInfo pi = packageManager.getPackageInfo("cn.zaltaren.android.ims", 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		txt_curver = (TextView) findViewById(R.id.txt_curver);
		txt_curver.setText("当前版本（Version:" + versionName + "）");

		layout_sms = (LinearLayout) findViewById(R.id.layout_sms);
		layout_email = (LinearLayout) findViewById(R.id.layout_email);
		edt_email = (EditText) findViewById(R.id.edt_email);
		edt_smsnum = (EditText) findViewById(R.id.edt_smsnum);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("设置");
		cb_sms = (CheckBox) findViewById(R.id.cb_sms);
		cb_email = (CheckBox) findViewById(R.id.cb_email);
		cb_client = (CheckBox) findViewById(R.id.cb_client);
		cb_sms.setOnClickListener(this);
		cb_email.setOnClickListener(this);

		// A match with the cached account means the cached subscriptions are reused. Otherwise the
		// new account is recorded and every cached subscription value is reset, so the previous
		// account's choices are not carried over while the server state is fetched.
		if (Pub.user.getAccount().equals(Pub.getSPF(SettingActivity.this).getString("user", ""))) {
			isFirstTime = false;
		} else {
			Pub.getSPF(SettingActivity.this).edit().putString("user", Pub.user.getAccount()).commit();
			Pub.getSPF(SettingActivity.this).edit().putBoolean("isSmsSub", false).commit();
			Pub.getSPF(SettingActivity.this).edit().putBoolean("isEmailSub", false).commit();
			Pub.getSPF(SettingActivity.this).edit().putBoolean("isClientSub", false).commit();
			Pub.getSPF(SettingActivity.this).edit().putString("smsNum", "").commit();
			Pub.getSPF(SettingActivity.this).edit().putString("email", "").commit();
		}
		if (isFirstTime) {
			// No usable cache: the subscription state is fetched in the background, and showData
			// fills the views afterwards.
			doInBack();
		} else {
			// Cached path: the views are filled directly without a request.
			isSmsSub = Pub.getSPF(this).getBoolean("isSmsSub", false);
			isEmailSub = Pub.getSPF(this).getBoolean("isEmailSub", false);
			isClientSub = Pub.getSPF(this).getBoolean("isClientSub", false);
			checkBox();
			edt_email.setText(Pub.getSPF(this).getString("email", ""));
			edt_smsnum.setText(Pub.getSPF(this).getString("smsNum", ""));
		}

		btn_logout = (Button) findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(this);

		layout_orderinfo = (LinearLayout) findViewById(R.id.layout_orderinfo);
		btn_settingsave = (Button) findViewById(R.id.btn_settingsave);
		btn_settingsave.setOnClickListener(this);
		btn_settingsave.setVisibility(View.VISIBLE);
		// Teachers do not see the order info section; other user types keep the layout's default
		// visibility.
		if (Pub.user.getUserType() == Pub.USERTYPE_TEACHER) {
			layout_orderinfo.setVisibility(View.GONE);
		}

		btn_checkversion = (Button) findViewById(R.id.btn_checkversion);
		btn_checkversion.setOnClickListener(this);

		btn_hotline1 = (Button) findViewById(R.id.btn_hotline1);
		btn_hotline2 = (Button) findViewById(R.id.btn_hotline2);
		btn_hotline1.setOnClickListener(this);
		btn_hotline2.setOnClickListener(this);
	}

	@Override
	public Object getData(Object... params) {
		CheckVersionResultResp reValue = null;
		if (params.length > 0) {
			reValue = API.checkVersion(_self, versionName);

		} else {
			ResultResp re = API.getSubStatus();
			if (re != null) {
				// The cache is updated only for code 0; a null response or any other code leaves
				// the earlier preference values as they were.
				if (re.getCode() == 0) {
					Pub.getSPF(SettingActivity.this).edit().putBoolean("isSmsSub", re.getResult().getSms().isSub()).commit();
					Pub.getSPF(SettingActivity.this).edit().putBoolean("isEmailSub", re.getResult().getEmail().isSub()).commit();
					Pub.getSPF(SettingActivity.this).edit().putBoolean("isClientSub", re.getResult().getClient().isSub()).commit();

					if (!"".equals(re.getResult().getSms().getList())) {
						String smsString = "";
						List<String> smsList = re.getResult().getSms().getList();
						// Builds the list with a comma before each item and then drops the first
						// comma: ["a","b"] gives ",a,b" and then "a,b". An empty list leaves an
						// empty string, which still overwrites the cached value.
						for (Object object : smsList) {
							smsString += "," + object.toString();
						}
						if (smsString.length() > 0) {
							smsString = smsString.substring(1);
						}
						Pub.getSPF(SettingActivity.this).edit().putString("smsNum", smsString).commit();
					}

					if (!"".equals(re.getResult().getEmail().getList())) {
						String emailString = "";
						List<String> emailList = re.getResult().getEmail().getList();
						// Same comma join as for the SMS numbers, stored under "email".
						for (Object object : emailList) {
							emailString += "," + object.toString();
						}
						if (emailString.length() > 0) {
							emailString = emailString.substring(1);
						}
						Pub.getSPF(SettingActivity.this).edit().putString("email", emailString).commit();
					}
				}
			}
		}

		return reValue;
	}

	@Override
	public void showData(Object result) {
		isSmsSub = Pub.getSPF(this).getBoolean("isSmsSub", false);
		isEmailSub = Pub.getSPF(this).getBoolean("isEmailSub", false);
		isClientSub = Pub.getSPF(this).getBoolean("isClientSub", false);
		edt_email.setText(Pub.getSPF(this).getString("email", ""));
		edt_smsnum.setText(Pub.getSPF(this).getString("smsNum", ""));
		checkBox();
		final CheckVersionResultResp reCVRR = (CheckVersionResultResp) result;
		// A null result comes from the subscription fetch and shows nothing. A non-null result
		// either opens the update dialog or shows a toast that the app is already current.
		if (reCVRR != null && reCVRR.getResult().isNeedUpdate()) {
			final String apkUrl = reCVRR.getResult().getUrl();
			update(apkUrl);
		} else {
			if (reCVRR != null && !reCVRR.getResult().isNeedUpdate()) {
				Toast.makeText(_self, "已是最新版本！", Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * The checkboxes follow the flags both ways, but the SMS and email layouts are only ever made
	 * visible here; onClick hides them when a box is unchecked.
	 */
	private void checkBox() {
		cb_sms.setChecked(isSmsSub);
		cb_email.setChecked(isEmailSub);
		cb_client.setChecked(isClientSub);
		if (isSmsSub) {
			layout_sms.setVisibility(View.VISIBLE);
		}
		if (isEmailSub) {
			layout_email.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Asks before updating. The download runs on a new thread because updateClient does blocking
	 * network and file I/O, which must not run on the UI thread.
	 */
	private void update(final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
		builder.setMessage("版本更新");
		builder.setTitle("提示");
		builder.setPositiveButton("更新", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Toast.makeText(_self, "正在下载中请稍后", Toast.LENGTH_LONG).show();
				new Thread() {
					public void run() {
						updateClient(url);
					}
				}.start();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void updateClient(final String apkUrl) {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		boolean installing = false;
		try {
			URL url = new URL(apkUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.connect();

			is = conn.getInputStream();
			// 下载到本应用私有目录：其他应用无法在安装前替换该文件，安装程序仍可读取
			fos = openFileOutput(Pub.saveFileName, MODE_WORLD_READABLE);
			File apkFile = getFileStreamPath(Pub.saveFileName);
			int count = 0;
			byte[] buf = new byte[1024];
			// The loop ends at end of stream, where the installer is launched, or when
			// interceptFlag is set after a chunk is written; the second case leaves a partial file
			// and installing false.
			while (true) {
				int numread = is.read(buf);
				count += numread;

				// read returns -1 at end of stream, and that is taken as a complete download.
				if (numread <= 0) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
					_self.startActivity(i);
					// Marks success so that the finally block skips the failure toast.
					installing = true;
					break;
				}
				fos.write(buf, 0, numread);
				if (interceptFlag) {
					break;
				}

			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The streams are closed before the connection is dropped; a close failure is only
			// printed.
			try {
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null)
				conn.disconnect();
			// Any exception, or an early stop, gets here with installing still false. The toast
			// goes through runOnUiThread because this code runs on the download thread.
			if (!installing) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(_self, "下载失败，请稍后再试", Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb_alert:
			// Pub.isAlert is changed in memory only; unlike the subscription settings, it is not
			// written to the preferences here.
			Pub.isAlert = cb_alert.isChecked();// 设置新消息提示开关
			break;
		case R.id.cb_sms:
			if (cb_sms.isChecked()) {
				layout_sms.setVisibility(View.VISIBLE);
			} else {
				layout_sms.setVisibility(View.GONE);
			}
			break;
		case R.id.cb_email:
			if (cb_email.isChecked()) {
				layout_email.setVisibility(View.VISIBLE);
			} else {
				layout_email.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_settingsave:
			// Saving writes the checkbox states and the raw text of both fields to the cache
			// before API.updateSubStatus is called with the same values.
			isSubSms = cb_sms.isChecked() ? 1 : 0;
			isSubEmail = cb_email.isChecked() ? 1 : 0;
			isSubClient = cb_client.isChecked() ? 1 : 0;
			Pub.getSPF(this).edit().putBoolean("isSmsSub", cb_sms.isChecked()).commit();
			Pub.getSPF(this).edit().putBoolean("isEmailSub", cb_email.isChecked()).commit();
			Pub.getSPF(this).edit().putBoolean("isClientSub", cb_client.isChecked()).commit();
			Pub.getSPF(this).edit().putString("smsNum", edt_smsnum.getText().toString()).commit();
			Pub.getSPF(this).edit().putString("email", edt_email.getText().toString()).commit();
			API.updateSubStatus(_self, isSubSms, isSubEmail, isSubClient, edt_smsnum.getText().toString(), edt_email.getText().toString());
			break;
		case R.id.btn_hotline1:
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getResString(R.string.hotline1)));
			startActivity(phoneIntent);
			break;
		case R.id.btn_hotline2:
			Intent phoneIntent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getResString(R.string.hotline2)));
			startActivity(phoneIntent2);
			break;
		case R.id.btn_checkversion:
			// _title and _tips are set before doInBack, and the argument routes getData to the
			// version check.
			_title = "稍候";
			_tips = "正在检测版本...";
			doInBack("检查更新");

			break;
		case R.id.btn_logout:
			dialog();
			break;
		}
	}

	/**
	 * Confirming clears the remembered login, the auto-login flag, the user type (set to -1) and
	 * the cached account, then cancels the service notification and calls Logout.exitClient. With
	 * "user" cleared, the next opening of this screen treats the account as new and fetches its
	 * subscriptions again.
	 */
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定注销登录？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Pub.getSPF(_self).edit().putString("remember", "").commit();
				Pub.getSPF(_self).edit().putString("autologin", "").commit();
				Pub.getSPF(_self).edit().putInt("usertype", -1).commit();
				Pub.getSPF(_self).edit().putString("user", "").commit();
				IMSService.cancelNotification();
				Logout.exitClient(SettingActivity.this);
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logout.exit(_parent);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Result part of the version check: whether an update is needed, the version, and the download
	 * URL that showData passes to update.
	 */
	public class Resp {
		private boolean NeedUpdate;
		private String Version;
		private String Url;

		public Resp() {
		}

		public Resp(boolean NeedUpdate, String Version, String Url) {
			this.NeedUpdate = NeedUpdate;
			this.Version = Version;
			this.Url = Url;
		}

		public boolean isNeedUpdate() {
			return NeedUpdate;
		}

		public void setNeedUpdate(boolean NeedUpdate) {
			this.NeedUpdate = NeedUpdate;
		}

		public String getVersion() {
			return Version;
		}

		public void setVersion(String version) {
			Version = version;
		}

		public String getUrl() {
			return Url;
		}

		public void setUrl(String url) {
			Url = url;
		}

		public String toString() {
			return "Resp [NeedUpdate=" + NeedUpdate + ", Version=" + Version + ", Url=" + Url + "]";
		}
	}

	/**
	 * Version check response, holding a code, a description and a Resp that showData reads.
	 */
	public class CheckVersionResultResp {
		private int Code;
		private String Desc;
		private Resp Result;

		public CheckVersionResultResp() {
		}

		public CheckVersionResultResp(int Code, String Desc, Resp Result) {
			this.Code = Code;
			this.Desc = Desc;
			this.Result = Result;
		}

		public int getCode() {
			return Code;
		}

		public void setCode(int code) {
			Code = code;
		}

		public String getDesc() {
			return Desc;
		}

		public void setDesc(String desc) {
			Desc = desc;
		}

		public Resp getResult() {
			return Result;
		}

		public void setResult(Resp result) {
			Result = result;
		}

		public String toString() {
			return "CheckVersionResultResp [Code=" + Code + ", Desc=" + Desc + ", Result=" + Result + "]";
		}

	}

	/**
	 * Response holding a code, a description and a Boolean result.
	 */
	public class UpdateResultResp {
		private int Code;
		private String Desc;
		private Boolean Result;

		public UpdateResultResp() {
		}

		public UpdateResultResp(int Code, String Desc, Boolean Result) {
			this.Code = Code;
			this.Desc = Desc;
			this.Result = Result;
		}

		public int getCode() {
			return Code;
		}

		public void setCode(int code) {
			Code = code;
		}

		public String getDesc() {
			return Desc;
		}

		public void setDesc(String desc) {
			Desc = desc;
		}

		public Boolean getResult() {
			return Result;
		}

		public void setResult(Boolean result) {
			Result = result;
		}

		public String toString() {
			return "UpdateResultResp [Code=" + Code + ", Desc=" + Desc + ", Result=" + Result + "]";
		}

	}

	/**
	 * Subscription status response; getData reads Result only when Code is 0.
	 */
	public class ResultResp {
		private int Code;
		private String Desc;
		private Result Result;

		public ResultResp(int Code, String Desc, Result Result) {
			this.Code = Code;
			this.Desc = Desc;
			this.Result = Result;
		}

		public ResultResp() {
		}

		public int getCode() {
			return Code;
		}

		public void setCode(int code) {
			Code = code;
		}

		public String getDesc() {
			return Desc;
		}

		public void setDesc(String desc) {
			Desc = desc;
		}

		public Result getResult() {
			return Result;
		}

		public void setResult(Result result) {
			Result = result;
		}

		public String toString() {
			return "Result [Code=" + Code + ", Desc=" + Desc + ", Result=" + Result + "]";
		}

	}

	/**
	 * Holds the three subscription channels. Email and Client reuse the Sms type, so each one
	 * carries a flag and a list.
	 */
	public class Result {
		private Sms Sms;
		private Sms Email;
		private Sms Client;

		public Result() {
		}

		public Result(Sms Sms, Sms Email, Sms Client) {
			this.Sms = Sms;
			this.Email = Email;
			this.Client = Client;
		}

		public Sms getSms() {
			return Sms;
		}

		public void setSms(Sms sms) {
			Sms = sms;
		}

		public Sms getEmail() {
			return Email;
		}

		public void setEmail(Sms email) {
			Email = email;
		}

		public Sms getClient() {
			return Client;
		}

		public void setClient(Sms client) {
			Client = client;
		}

		public String toString() {
			return "Result [Sms=" + Sms + ", Email=" + Email + ", Client=" + Client + "]";
		}

	}

	/**
	 * One channel's subscription: whether it is subscribed and its list of entries, which getData
	 * joins with commas into the cached text.
	 */
	public class Sms {
		private boolean isSub;
		private List<String> List;

		public Sms(boolean isSub, List<String> List) {
			this.isSub = isSub;
			this.List = List;
		}

		public Sms() {
		}

		public boolean isSub() {
			return isSub;
		}

		public void setSub(boolean isSub) {
			this.isSub = isSub;
		}

		public List<String> getList() {
			return List;
		}

		public void setList(List<String> list) {
			List = list;
		}

		public String toString() {
			return "Sms [isSub=" + isSub + ", List=" + List + "]";
		}

	}
}
