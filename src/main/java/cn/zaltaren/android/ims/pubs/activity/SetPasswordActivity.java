/*
 * Password-change screen: onClick validates the three fields, copies them into oldpass and
 * newpass, then calls doInBack. getData passes oldpass and newpass to API.updatePassword, and
 * showData reads the result as an Integer code. Code 0 updates the password held in Pub.user and
 * closes the screen; every other code is reported as a wrong old password.
 */
package cn.zaltaren.android.ims.pubs.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.zaltaren.android.base.BaseActivity;
import cn.zaltaren.android.ims.R;
import cn.zaltaren.android.ims.pubs.API;
import cn.zaltaren.android.ims.pubs.Pub;

public class SetPasswordActivity extends BaseActivity implements OnClickListener {

	TextView title_text;
	EditText edt_oldpass, edt_newpass, edt_againpass;
	private String oldpass = "", newpass = "", againpass = "";
	Button btn_setPassWord;

	/**
	 * Holds a code, a description and a flag; as a non-static inner class, each instance needs an
	 * enclosing SetPasswordActivity.
	 */
	public class UpdatePasswordResp {
		private int Code;
		private String Desc;
		private boolean Result;

		public UpdatePasswordResp(int code, String desc, boolean result) {
			super();
			Code = code;
			Desc = desc;
			Result = result;
		}

		public UpdatePasswordResp() {
			super();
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

		public boolean isResult() {
			return Result;
		}

		public void setResult(boolean result) {
			Result = result;
		}

		@Override
		public String toString() {
			return "updatePasswordResp [Code=" + Code + ", Desc=" + Desc
					+ ", Result=" + Result + "]";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_setpassword);

		title_text = (TextView) findViewById(R.id.txt_title);
		title_text.setText("密码修改");
		edt_oldpass = (EditText) findViewById(R.id.edt_oldpass);
		edt_newpass = (EditText) findViewById(R.id.edt_newpass);
		edt_againpass = (EditText) findViewById(R.id.edt_again);
		btn_setPassWord = (Button) findViewById(R.id.btn_setpasswd);
		btn_setPassWord.setOnClickListener(this);
	}

	@Override
	public Object getData(Object... params) {
		// Reads the fields that onClick filled in, so it depends on onClick having copied the
		// inputs first.
		return API.updatePassword(oldpass, newpass);
	}

	@Override
	public void showData(Object result) {
		// The result is unboxed as an Integer, so API.updatePassword has to yield one.
		int ret = (Integer) result;
		if (ret == 0) {
			Toast.makeText(SetPasswordActivity.this, "密码修改成功！",
					Toast.LENGTH_LONG).show();
			// The new password is read from the field again; it matches newpass unless the field
			// was edited in the meantime.
			Pub.user.setPwd(edt_newpass.getText().toString());
			finish();
		} else {
			Toast.makeText(SetPasswordActivity.this, "旧密码不正确！",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setpasswd:
			oldpass = edt_oldpass.getText().toString();
			newpass = edt_newpass.getText().toString();
			againpass = edt_againpass.getText().toString();
			// Unlike registration, nothing is trimmed here, so a single space counts as filled.
			// Checks run in order: empty, then length, then match; for example "12345" and "12346"
			// pass the first two and fail the match.
			if ("".equals(oldpass) || "".equals(newpass)
					|| "".equals(againpass)) {
				Toast.makeText(SetPasswordActivity.this, "橙色标题项必填！",
						Toast.LENGTH_LONG).show();
				break;
			}
			if (newpass.length() > 8 || newpass.length() < 4) {
				Toast.makeText(SetPasswordActivity.this, "密码只能是4-8位！",
						Toast.LENGTH_LONG).show();
				break;
			}
			if (!newpass.equals(againpass)) {
				Toast.makeText(SetPasswordActivity.this, "两次输入新密码不一致！",
						Toast.LENGTH_LONG).show();
				break;
			}
			doInBack();
			break;
		default:
			break;
		}
	}

}
