/*
 * Runs the login screen. It fills the username, password and both checkboxes from shared
 * preferences, checks connectivity, and starts a login through the inherited doInBack, either on
 * the login button or at once from onCreate when the stored "autologin" flag is set. getData calls
 * API.login; on status "0" it stores the user info, client key, username and the checkbox-driven
 * credentials, and other statuses post a message to handler, which shows a toast. showData puts a
 * non-null result into Pub.user and opens MainActivity. The remember and auto-login checkboxes are
 * kept in step, so auto-login implies a remembered password.
 */
package cn.zaltaren.android.ims.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.zaltaren.android.ims.R;
import cn.zaltaren.android.ims.db.DbActivity;
import cn.zaltaren.android.ims.model.UserInfo;
import cn.zaltaren.android.ims.pubs.API;
import cn.zaltaren.android.ims.pubs.Logout;
import cn.zaltaren.android.ims.pubs.Pub;
import cn.zaltaren.android.ims.pubs.activity.RegisterActivity;

import com.google.gson.Gson;

public class LoginActivity extends DbActivity implements View.OnClickListener{
	Button btn_cancel,btn_login,btn_register;
	TextView txt_findpwd;
	CheckBox cb_remember,cb_autologin;
	EditText edt_username,edt_password;
	Spinner spinner;
	private boolean isConnected = false;
	private SharedPreferences spfPreferences;
	LinearLayout layout_usertype;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Logout.activityList.add(this);
		((TextView)findViewById(R.id.txt_title)).setText("登录");
		layout_usertype = (LinearLayout)findViewById(R.id.layout_usertype);
		spfPreferences = Pub.getSPF(this);
		cb_remember = (CheckBox)findViewById(R.id.rememberPwd_box);
		cb_autologin = (CheckBox)findViewById(R.id.autoLogin_box);
		cb_autologin.setOnClickListener(this);
		cb_remember.setOnClickListener(this);
		edt_username = (EditText)findViewById(R.id.edt_username);
		edt_password = (EditText)findViewById(R.id.edt_password);
		btn_register = (Button)findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		btn_login = (Button)findViewById(R.id.btn_login_confirm);
		btn_login.setOnClickListener(this);
		txt_findpwd = (TextView)findViewById(R.id.txt_findpwd);
		txt_findpwd.setOnClickListener(this);
		spinner = (Spinner)findViewById(R.id.spinner);
		// The spinner entries come from the user_type array resource, and their positions are what
		// spinnerListener stores into Pub.userType.
		adapter = ArrayAdapter.createFromResource(LoginActivity.this,R.array.user_type, 
                R.layout.item_spinner);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setVisibility(View.VISIBLE);
		
		// A non-empty "remember" value marks a saved password; rememberPass writes either
		// "remember" or an empty string, so an empty or absent key leaves the password field
		// blank.
		if(!"".equals(Pub.getSPF(_self).getString("remember", ""))){
			cb_remember.setChecked(true);
			edt_password.setText(Pub.getSPF(_self).getString("password", ""));
		}
		
		edt_username.setText(Pub.getSPF(_self).getString("username", ""));
		// A non-empty "autologin" value checks both boxes, refills the password and, if the
		// network is up, starts the login without a button press; when offline, isConnect shows
		// its own toast.
		if(!"".equals(Pub.getSPF(_self).getString("autologin", ""))){
			cb_autologin.setChecked(true);
			cb_remember.setChecked(true);
			edt_password.setText(Pub.getSPF(_self).getString("password", ""));
			if(isConnect(this))
				doInBack();
		}
		spinner.setOnItemSelectedListener(spinnerListener);
	}
	private ArrayAdapter<?> adapter;
	@Override
	public Object getData(Object... params) {
		UserInfo userinfo = null;
		String status = API.login(this, edt_username.getText().toString(), edt_password.getText().toString());
		if("0".equals(status)){
			userinfo = API.getUserInfo();
			//将该用户的信息保存到手机中
			spfPreferences.edit().putString("userinfo", new Gson().toJson(userinfo)).commit();
			//保存登陆时使用的key
			spfPreferences.edit().putString("clientkey", Pub.clientKey).commit();
			//记录密码
			rememberPass();
			// The username is saved on every successful login whatever the checkboxes say, which
			// is why onCreate always refills edt_username.
			Pub.getSPF(_self).edit().putString("username", edt_username.getText().toString()).commit();
		}else if("8".equals(status)){
			// arg1 carries the tag that handler checks before it reads arg2; -1000 selects the
			// user-type prompt.
			Message msg = new Message();
			msg.arg1 = 0x20120213;
			msg.arg2 = -1000;
			handler.sendMessage(msg);
		}else{
			Message msg = new Message();
			msg.arg1 = 0x20120213;
			msg.arg2 = -1001;
			handler.sendMessage(msg);
		}
		return userinfo;
	}
	@Override
	public void showData(Object result) {
		// A null result means the login failed and the handler reports the reason, so nothing
		// happens here.
		if (result != null) {
			Pub.user = (UserInfo)result;
			Intent login = new Intent(this,MainActivity.class);
			login.addCategory(Intent.CATEGORY_HOME);
			startActivity(login);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.txt_findpwd:
			String text = "请使用接收短信号码（互学通用户）或绑定电话（其他用户）拨打1234567查询";
			Toast.makeText(_self, text, Toast.LENGTH_LONG).show();
			break;
		case R.id.autoLogin_box:
			// Checking auto-login forces remember on, because auto-login refills the password from
			// preferences.
			if(cb_autologin.isChecked()&& !cb_remember.isChecked()){
				cb_remember.setChecked(true);
			}
			break;
		case R.id.rememberPwd_box:
			// Unchecking remember also clears auto-login; with remember off, rememberPass stores
			// an empty password, so auto-login would have nothing to send.
			if(!cb_remember.isChecked()&& cb_autologin.isChecked()){
				cb_autologin.setChecked(false);
			}
			break;
		case R.id.btn_register:
			Intent register = new Intent(this,RegisterActivity.class);
			startActivity(register);
			break;
		case R.id.btn_login_confirm:
			//登陆操作
			//如果网络可用执行登陆操作
			if(isConnect(this)){
				String username = edt_username.getText().toString();
				String password = edt_password.getText().toString();
				// Both fields must be non-empty; whitespace-only input still passes this check.
				if(!"".equals(username) && !"".equals(password)){
					doInBack();						
				}else{
					Toast.makeText(_self, "用户名或密码不能为空！", Toast.LENGTH_LONG).show();
				}
			}
			break;
			
		}
	}
	
	 /**
	  * 检测网络是否可用，不可用时提示用户
	  */
    public static boolean isConnect(Context context) { 
        // Returns true only when an active network exists, reports isConnected() and is in state
        // CONNECTED. A missing ConnectivityManager, a null NetworkInfo or any exception falls
        // through to the toast and false.
        try { 
          ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
          if (connectivity != null) { 
             NetworkInfo info = connectivity.getActiveNetworkInfo(); 
             if (info != null && info.isConnected()) { 
                 if (info.getState() == NetworkInfo.State.CONNECTED) { 
                     return true; 
                 } 
             } 
          } 
        } catch (Exception e) { 
        } 
        String text = "当前网络不可用，请检查网络连接！";
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        return false; 
    }
    
	/**
	 * Stores the 0-based position straight into the shared Pub.userType; MainActivity later
	 * replaces it with the saved user's type.
	 */
	private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int select,
				long id) {
			//获取用户类型
			Pub.userType = select;
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only messages tagged with this arg1 are handled here. An arg2 of -1001 means a bad
			// username or password, -1000 reveals layout_usertype so a type can be picked, and any
			// other arg2 leaves text empty and shows nothing.
			if(msg.arg1 == 0x20120213){
				String text = "";
				switch(msg.arg2){
				case -1001:
					text = "用户名或密码错误！";
					break;
				case -1000:
					text = "请选择用户类型！";
					layout_usertype.setVisibility(View.VISIBLE);
					break;
				}
				if(!text.trim().equals("")){
					Toast.makeText(getApplication(), text, Toast.LENGTH_LONG).show();
				}
			}else{
				super.handleMessage(msg);
			}
		}
	};
	
	/** 
	* 按用户勾选的"记住密码"和"自动登录"保存设置，
	* 只有勾选了记住密码才将密码以SharedPreference的形式存储在手机中
	*/
	private void rememberPass() {
		// Each key is written in its own commit. An unchecked box stores an empty string, which
		// onCreate treats the same as a missing key.
		Pub.getSPF(_self).edit().putString("password", cb_remember.isChecked() ? edt_password.getText().toString() : "").commit();
		Pub.getSPF(_self).edit().putString("remember", cb_remember.isChecked() ? "remember" : "").commit();
		Pub.getSPF(_self).edit().putString("autologin", cb_autologin.isChecked() ? "autologin" : "").commit();
	}
}
