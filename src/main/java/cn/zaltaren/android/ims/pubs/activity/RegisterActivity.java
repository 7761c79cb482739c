/*
 * Registration screen: it fills three spinners with area, grade and fee lists from API, takes
 * name, password, phone and email, registers, then logs in and stores the login details. getData
 * loads the lists when it receives any parameter and registers when it receives none; showData
 * refreshes the adapters for any result that is not a LoginResp and handles the registration
 * outcome otherwise. Spinner selections write the chosen item's id into areaId, industryId and
 * feetypeId, which getData reads when registering. A toggle button shows or hides an optional part
 * of the form.
 */
package cn.zaltaren.android.ims.pubs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.zaltaren.android.ims.R;
import cn.zaltaren.android.ims.activity.MainActivity;
import cn.zaltaren.android.ims.db.DbActivity;
import cn.zaltaren.android.ims.model.LoginResp;
import cn.zaltaren.android.ims.model.NormalInfo;
import cn.zaltaren.android.ims.model.UserInfo;
import cn.zaltaren.android.ims.pubs.API;
import cn.zaltaren.android.ims.pubs.Pub;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends DbActivity implements OnClickListener {
	Button btn_itemClick, btn_register;
	EditText edt_truename, edt_password, edt_telno, edt_email;
	Spinner spinner_area, spinner_industry, spinner_feetype;
	private LinearLayout hide;
	private boolean ishide = false;
	private ArrayAdapter<?> adapter_area, adapter_feetype, adapter_industry;
	/**
	 * Each id stays 0 until its spinner reports a selection; registration sends whatever values
	 * are held at that moment.
	 */
	private int areaId = 0, industryId = 0, feetypeId = 0;
	/**
	 * These lists are the backing data of the adapters built in onCreate, so the items added in
	 * getData appear once showData calls notifyDataSetChanged.
	 */
	private List<NormalInfo> areaList = new ArrayList<NormalInfo>();
	private List<NormalInfo> industryList = new ArrayList<NormalInfo>();
	private List<NormalInfo> feetypeList = new ArrayList<NormalInfo>();

	/**
	 * One listener serves all three spinners and tells them apart by view id; the position indexes
	 * the list behind that spinner's adapter, so picking position 2 on spinner_area stores
	 * areaList.get(2).getId().
	 */
	private OnItemSelectedListener spinnerListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			switch (parent.getId()) {
			case R.id.spinner_area:
				areaId = areaList.get(position).getId();
				break;
			case R.id.spinner_industry:
				industryId = industryList.get(position).getId();
				break;
			case R.id.spinner_feetype:
				feetypeId = feetypeList.get(position).getId();
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		((TextView) findViewById(R.id.txt_title)).setText("注册");

		hide = (LinearLayout) findViewById(R.id.layout_canhide);
		btn_itemClick = (Button) findViewById(R.id.btn_itemClick);
		btn_itemClick.setOnClickListener(this);
		btn_itemClick.setCompoundDrawablesWithIntrinsicBounds(null, this
				.getResources().getDrawable(R.drawable.item_up), null, null);
		btn_register = (Button) this.findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		edt_truename = (EditText) this.findViewById(R.id.edit_truename);
		edt_password = (EditText) this.findViewById(R.id.edt_password);
		edt_telno = (EditText) this.findViewById(R.id.edt_telno);
		edt_email = (EditText) this.findViewById(R.id.edt_email);
		spinner_area = (Spinner) this.findViewById(R.id.spinner_area);
		spinner_industry = (Spinner) this.findViewById(R.id.spinner_industry);
		spinner_feetype = (Spinner) this.findViewById(R.id.spinner_feetype);

		adapter_area = new ArrayAdapter(this, R.layout.item_spinner, areaList);
		adapter_area
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_area.setAdapter(adapter_area);
		spinner_area.setVisibility(View.VISIBLE);
		adapter_industry = new ArrayAdapter(this, R.layout.item_spinner,
				industryList);
		adapter_industry
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_industry.setAdapter(adapter_industry);
		spinner_industry.setVisibility(View.VISIBLE);
		adapter_feetype = new ArrayAdapter(this, R.layout.item_spinner,
				feetypeList);
		adapter_feetype
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_feetype.setAdapter(adapter_feetype);
		spinner_feetype.setVisibility(View.VISIBLE);
		spinner_area.setOnItemSelectedListener(spinnerListener);
		spinner_industry.setOnItemSelectedListener(spinnerListener);
		spinner_feetype.setOnItemSelectedListener(spinnerListener);

		// Only the argument's presence matters: getData checks params.length, never its value.
		doInBack("getList");
	}

	@Override
	public Object getData(Object... params) {
		// A null list from API is skipped, leaving that spinner empty; the returned "" is not a
		// LoginResp, which sends showData to the adapter refresh.
		if (params.length != 0) {
			List<NormalInfo> tempList = API.getAreaList();
			if (tempList != null) {
				areaList.addAll(tempList);
			}
			tempList = API.getGradeList();
			if (tempList != null) {
				industryList.addAll(tempList);
			}
			tempList = API.getIFeeMList();
			if (tempList != null) {
				feetypeList.addAll(tempList);
			}
			return "";
		} else {
			// These values are read untrimmed, so the name is sent with any spaces even though
			// onClick checked its trimmed form.
			String name = edt_truename.getText().toString();
			String pass = edt_password.getText().toString();
			String tel = edt_telno.getText().toString();
			String email = edt_email.getText().toString();
			return API
					.register(_self, name, pass, tel, email, areaId, industryId, feetypeId);
		}
	}

	@Override
	public void showData(Object result) {
		if (result instanceof LoginResp) {
			LoginResp loginResp = (LoginResp) result;
			if (loginResp != null) {
				// Code 0 means the account was created; any other code shows the response's Desc
				// text.
				if (loginResp.getCode() == 0) {
					// The user info is saved under "userinfo" before the null check, so a null
					// result is also written.
					UserInfo userInfo = API.getUserInfo();
					// 保存用户信息
					Pub.getSPF(this).edit()
							.putString("userinfo", new Gson().toJson(userInfo))
							.commit();
					if (userInfo != null) {
						Pub.user = userInfo;
						// Logs in with the trimmed account and the typed password; only "0"
						// continues, any other result leaves this screen open with no message.
						String str = API.login(this, userInfo.getAccount()
								.trim(), edt_password.getText().toString());
						if ("0".equals(str)) {
							Intent intent = new Intent(this, MainActivity.class);
							startActivity(intent);
							// Each preference is written in its own committed edit: the remember
							// and autologin flags, then the account and password used for the
							// login above.
							Pub.getSPF(_self).edit()
									.putString("remember", "remember")
									.commit();
							Pub.getSPF(_self).edit()
									.putString("autologin", "autologin")
									.commit();
							Pub.getSPF(_self).edit()
									.putString("username", userInfo.getAccount().trim())
									.commit();
							Pub.getSPF(_self).edit()
									.putString("password", edt_password.getText().toString())
									.commit();
							finish();
						}
					} else {
						Toast.makeText(this, "服务器忙，请稍后再试！",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, loginResp.getDesc().toString(),
							Toast.LENGTH_LONG).show();
				}
			}
		} else {
			adapter_area.notifyDataSetChanged();
			adapter_feetype.notifyDataSetChanged();
			adapter_industry.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_itemClick:
			// ishide starts false with the section visible and the item_up icon; each click flips
			// the visibility, the icon and the flag together.
			if (ishide) {
				btn_itemClick.setCompoundDrawablesWithIntrinsicBounds(null,
						this.getResources().getDrawable(R.drawable.item_up),
						null, null);
				hide.setVisibility(View.VISIBLE);
				ishide = false;
			} else {
				btn_itemClick.setCompoundDrawablesWithIntrinsicBounds(null,
						this.getResources().getDrawable(R.drawable.item_down),
						null, null);
				hide.setVisibility(View.GONE);
				ishide = true;
			}
			break;
		case R.id.btn_register:
			String nameString = edt_truename.getText().toString().trim();
			String password = edt_password.getText().toString().trim();
			// Name and password are trimmed before the empty check, so blank input counts as empty.
			// The password is sent as typed, so its length as typed must be 4 to 8 characters:
			// "abc" and "abcdefghi" are both rejected.
			if ("".equals(nameString) || "".equals(password)) {
				Toast.makeText(RegisterActivity.this, "橙色标题项必填！",
						Toast.LENGTH_LONG).show();
			} else if (edt_password.length() > 8 || edt_password.length() < 4) {
				Toast.makeText(RegisterActivity.this, "密码只能是4-8位！",
						Toast.LENGTH_LONG).show();
			} else {
				doInBack();
			}
			break;
		}
	}
}
