/*
 * Recharge screen. The recharge button checks that the card password field is non-empty and
 * exactly 16 characters long, then calls doInBack, whose getData sends the text to API.payTheFee.
 * showData toasts the returned description, or a failure message when the result is null. The
 * cancel button just closes the screen. PayFeeResult carries the response's code, description and
 * result.
 */
package cn.zaltaren.android.ims.patriarch.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.zaltaren.android.base.BaseActivity;
import cn.zaltaren.android.ims.R;
import cn.zaltaren.android.ims.pubs.API;

/**
 * 充值界面
 * */
public class PayTheFeeActivity extends BaseActivity implements View.OnClickListener {

	EditText edt_cardpass;
	Button btn_paythefee, btn_cancel;
	TextView title_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_paythefee);

		edt_cardpass = (EditText) findViewById(R.id.edt_cardpwd);

		btn_paythefee = (Button) findViewById(R.id.btn_paythefee);

		btn_paythefee.setOnClickListener(this);

		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);

		title_text = (TextView) findViewById(R.id.txt_title);
		title_text.setText("互学通充值");
	}

	@Override
	public Object getData(Object... args) {
		// Returns whatever API.payTheFee gives, null included, and showData turns null into the
		// failure toast.
		PayFeeResult payFeeResult = API.payTheFee(edt_cardpass.getText()
				.toString());
		return payFeeResult;
	}

	@Override
	public void showData(Object data) {
		PayFeeResult payFeeResult = (PayFeeResult) data;
		if (payFeeResult != null) {
			Toast.makeText(this, payFeeResult.getDesc(), Toast.LENGTH_LONG)
					.show();
		} else {
			Toast.makeText(this, "充值失败！", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_paythefee:
			if ("".equals(edt_cardpass.getText().toString())) {
				Toast.makeText(PayTheFeeActivity.this, "请输入充值密码！",
						Toast.LENGTH_LONG).show();
			} else {
				// length() counts the characters of the current text: 16 starts the request, while
				// 15 or 17 only shows the toast.
				if (edt_cardpass.length() == 16) {
					doInBack();
				} else {
					Toast.makeText(PayTheFeeActivity.this, "充值卡密码只能是16位数字！",
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}

	/**
	 * 充值（返回）
	 */
	public class PayFeeResult {
		private int Code;
		private String Desc;
		private String Result;

		/**
		 * Leaves Code at 0 and both strings null until the setters fill them.
		 */
		public PayFeeResult() {

		}

		public PayFeeResult(int code, String desc, String result) {
			super();
			Code = code;
			Desc = desc;
			Result = result;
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

		public String getResult() {
			return Result;
		}

		public void setResult(String result) {
			Result = result;
		}

		@Override
		public String toString() {
			return "Result [Code=" + Code + ", Desc=" + Desc + ", Result="
					+ Result + "]";
		}

	}

}
