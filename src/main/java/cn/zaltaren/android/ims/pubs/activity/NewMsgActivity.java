/*
 * Composes a message and sends it to recipients picked under one of the send menus the user is
 * permitted. Picking a menu button sets type and starts doInBack. getData treats a call with no
 * parameters as a send and any other call as a recipient fetch, which fills new_list or
 * new_group_list. showData copies those into the adapter-backed list and group_list, refreshes
 * both grids and toasts a send response. For types 2, 6 and 10 a group is chosen first, and its
 * classId and classType narrow the next fetch to that group's people.
 */
package cn.zaltaren.android.ims.pubs.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.zaltaren.android.ims.R;
import cn.zaltaren.android.ims.db.DbActivity;
import cn.zaltaren.android.ims.model.MsgMenu;
import cn.zaltaren.android.ims.model.NormalInfo;
import cn.zaltaren.android.ims.model.UpdateInfoResp;
import cn.zaltaren.android.ims.pubs.API;
import cn.zaltaren.android.ims.pubs.Logout;
import cn.zaltaren.android.ims.pubs.NewMsgGroupInitor;
import cn.zaltaren.android.ims.pubs.NewMsgInitor;
import cn.zaltaren.android.ims.pubs.Pub;
import cn.zaltaren.android.miwView.IInitor;
import cn.zaltaren.android.miwView.MiwAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 发消息画面
 */
@SuppressLint("ShowToast")
public class NewMsgActivity extends DbActivity implements OnClickListener {
	private LinearLayout layout_schoolname;// 学校标题布局
	private TextView txt_schoolname;// 学校名称
	private RadioGroup radioGroup;// 发送对象
	/**
	 * Only list and group_list back the adapters. getData fills the new_ lists instead, and
	 * showData copies them over, so the adapters' lists change only in showData.
	 */
	private List<NormalInfo> list = new ArrayList<NormalInfo>();// 接受消息对象
	private List<NormalInfo> group_list = new ArrayList<NormalInfo>();// 组集合
	private List<NormalInfo> new_list = new ArrayList<NormalInfo>();// getData取到的接受消息对象
	private List<NormalInfo> new_group_list = new ArrayList<NormalInfo>();// getData取到的组集合
	private MiwAdapter adapter_msgObj;
	private MiwAdapter adapter_group;
	private GridView gv_msgObj;
	private GridView gv_group;
	private TextView txt_nums;// 选择发送对象时显示数目
	private LinearLayout layout_allorreverse;// 全选，反选布局
	private Button btn_selectall;// 全选
	private Button btn_reverseselect;// 反选
	private Button btn_send;
	private EditText edt_sendcontent;
	private List<Integer> menuList = new ArrayList<Integer>();
	private List<MsgMenu> userMenuList = new ArrayList<MsgMenu>();
	private int type = 0;
	private String classType = "";
	private String classId = "";
	private String sendObj = "";
	private String unit = "";// 单位
	private String menuName = "";// 按钮name
	/**
	 * Copies the box's state onto the matching item, then recounts every checked item in list.
	 * With 3 checked under menu 2 the label reads "发给教师  已选择 3 位教师". With 0 checked the
	 * select-all/reverse bar is hidden.
	 */
	private OnClickListener targetClick = new OnClickListener() {
		public void onClick(View v) {
			int count = 0;
			CheckBox cb = (CheckBox) v;
			NormalInfo target = (NormalInfo) cb.getTag();
			for (NormalInfo ni : list) {
				if (ni.equals(target)) {
					ni.setChecked(cb.isChecked());
				}
				if (ni.isChecked()) {
					count = count + 1;
				}
			}
			if (count == 0) {
				layout_allorreverse.setVisibility(View.GONE);
			} else {
				txt_nums.setText(menuName + "  已选择 "+ count + unit);
				layout_allorreverse.setVisibility(View.VISIBLE);
			}
			adapter_msgObj.notifyDataSetChanged();
			adapter_group.notifyDataSetChanged();
		}
	};
	private IInitor initor = new NewMsgInitor(this, targetClick);
	/**
	 * Keeps a single group selected: the item equal to the clicked one is set checked and every
	 * other group is unchecked. Then both grids are redrawn.
	 */
	private OnClickListener onclick = new OnClickListener() {

		public void onClick(View v) {
			CheckBox cb = (CheckBox) v;
			NormalInfo groupItem = (NormalInfo) cb.getTag();
			groupItem.setChecked(cb.isChecked());
			for (NormalInfo ni : group_list) {
				if (ni.equals(groupItem)) {
					ni.setChecked(true);
				} else {
					ni.setChecked(false);
				}
			}
			layout_allorreverse.setVisibility(View.GONE);
			adapter_group.notifyDataSetChanged();
			adapter_msgObj.notifyDataSetChanged();
			// Only a checked box fetches. Passing two parameters makes getData's param.length == 1
			// test fail, so the people land in new_list, not in the group list.
			if (cb.isChecked()) {
				classId = groupItem.getId() + "";
				classType = groupItem.getType() + "";
				_title = "稍候";
				_tips = "获取 " + cb.getText() + " 数据中...";
				doInBack(type, "getPeople");
				gv_msgObj.setVisibility(View.VISIBLE);
			}
		}
	};
	private OnClickListener radioButtonClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			MsgMenu menu=(MsgMenu) v.getTag();
			unit=menu.getUnit();
			layout_allorreverse.setVisibility(View.GONE);
			type = menu.getId();
			menuName=menu.getName();
			// Types 2, 6 and 10 show the group grid first, and 3 and 7 show only the school name
			// with no grid. Every other type shows the recipient grid directly.
			if (type == 2 || type == 6 || type == 10) {
				layout_schoolname.setVisibility(View.GONE);
				gv_msgObj.setVisibility(View.GONE);
				gv_group.setVisibility(View.VISIBLE);
			} else if (type == 3 || type == 7) {
				layout_schoolname.setVisibility(View.VISIBLE);
				gv_msgObj.setVisibility(View.GONE);
				gv_group.setVisibility(View.GONE);
			} else {
				layout_schoolname.setVisibility(View.GONE);
				gv_msgObj.setVisibility(View.VISIBLE);
				gv_group.setVisibility(View.GONE);
			}
			// Clearing classId and classType makes the following fetch cover the whole menu rather
			// than a previously picked group.
			classId = "";
			classType = "";
				_title = "稍候";
				_tips = "获取 " + menu.getName() + " 数据中...";
				doInBack(type);
		}
	};
	private IInitor groupInitor = new NewMsgGroupInitor(this, onclick);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newmsg);
		Logout.activityList.add(this);
		// Must run before createRadioGroup, which builds one button per entry of the userMenuList
		// filled here.
		createUserMenu();// 创建用户权限菜单
		/** 学校名称标题 */
		layout_schoolname = (LinearLayout) findViewById(R.id.layout_schoolname);
		txt_schoolname = (TextView) findViewById(R.id.txt_schoolname);
		txt_schoolname.setText(Pub.user.getSchool().toString());
		/** 发送按钮 */
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		/** 发送内容 */
		edt_sendcontent = (EditText) findViewById(R.id.edt_sendcontent);
		edt_sendcontent.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning true consumes Enter, so it never inserts a line break into the
				// message.
				if (keyCode == KeyEvent.KEYCODE_ENTER) { // 屏蔽回车键
					return true;
				}
				return false;
			}
		});
		// The name prefix counts toward the 10–210 character limit checked in onClick.
		setText();
		/** 发送对象列表 */
		gv_msgObj =(GridView) findViewById(R.id.gv_msgobj);
		adapter_msgObj = new MiwAdapter(initor, list, null);
		gv_msgObj.setAdapter(adapter_msgObj);
		/** 组列表 */
		gv_group = (GridView) findViewById(R.id.gv_group);
		adapter_group = new MiwAdapter(groupInitor, group_list, null);
		gv_group.setAdapter(adapter_group);
		txt_nums = (TextView) findViewById(R.id.txt_nums);// 显示选择的数目
		layout_allorreverse = (LinearLayout) findViewById(R.id.layout_allorreverse);// 全选
																					// 反选布局
		btn_selectall = (Button) findViewById(R.id.btn_selectall);// 全选
		btn_reverseselect = (Button) findViewById(R.id.btn_reverseselect);// 反选
		btn_selectall.setOnClickListener(this);
		btn_reverseselect.setOnClickListener(this);
		createRadioGroup();
		// 第一次默认选中菜单4，没有则选中第一个
				if (type==0&&radioGroup.getChildCount() > 0) {
					int index = 0;
					if (menuList.contains(4)) {
						index=menuList.indexOf(4);
					}
					MsgMenu msgMenu = (MsgMenu) radioGroup.getChildAt(index).getTag();
					radioGroup.check(index);
					unit=msgMenu.getUnit();
					type = msgMenu.getId();
					menuName=msgMenu.getName();
				}
				// Runs even when no menu exists, with type still 0.
				doInBack(type);
	}

	/** 创建用户权限菜单 */
	private void createUserMenu() {
		menuList = Pub.user.getMenu();
		List<MsgMenu> tmList = new ArrayList<MsgMenu>();
		tmList.add(new MsgMenu(1, "发给教师组", false, " 个组"));
		tmList.add(new MsgMenu(2, "发给教师", false, " 位教师"));
		tmList.add(new MsgMenu(3, "学校留言(给家长)", false, ""));
		tmList.add(new MsgMenu(4, "班级留言(给家长)", false, " 个班级"));
		tmList.add(new MsgMenu(5, "特色班留言(给家长)", false, " 个特色班"));
		tmList.add(new MsgMenu(6, "个别家长", false, " 位家长"));
		tmList.add(new MsgMenu(7, "学校留言(给学生)", false, ""));
		tmList.add(new MsgMenu(8, "班级留言(给学生)", false, " 个班级"));
		tmList.add(new MsgMenu(9, "特色班留言(给学生)", false, " 个特色班"));
		tmList.add(new MsgMenu(10, "个别学生", false, " 位学生"));
		tmList.add(new MsgMenu(11, "给教师留言", false, " 位教师"));
		tmList.add(new MsgMenu(12, "给教师留言", false, " 位教师"));
		// Menu ids are 1-based positions in tmList, so id 4 maps to tmList.get(3). An id outside
		// 1..12 throws IndexOutOfBoundsException.
		for (Integer i : menuList) {
			userMenuList.add(tmList.get(i-1));
		}
	}

	@Override
	public Object getData(Object... param) {
		Object obj = null;
		// A send uses the current type, sendObj and trimmed content. Resetting sendObj afterwards
		// makes sendMsg rebuild it from scratch on the next send.
		if (param.length == 0) {
			obj = API
					.sendMsg(type, sendObj, edt_sendcontent.getText()
							.toString().trim());
			sendObj = "";
		} else {
			List<NormalInfo> normalInfos = API.getMsgObj(type, classId,classType);
			// A null result leaves the earlier new_ lists unchanged, so showData redraws the
			// previous recipients.
			if (normalInfos != null) {
				int theType=(Integer) param[0];
				// Only the single-parameter fetch of a grouped menu (2, 6 or 10) fills the group
				// list. The two-parameter group fetch falls to the else branch.
				if (param.length == 1 && (theType == 2 || theType == 6 || theType == 10)) {
					new_group_list.clear();
					new_group_list.addAll(normalInfos);
					// 换到分组菜单时清空上一个菜单的发送对象，未选组前不能发给旧的选择
					new_list.clear();
				} else {
					new_list.clear();
					new_list.addAll(normalInfos);
				}
			}
		}
		return obj;
	}

	@Override
	public void showData(Object obj) {
		// Runs after sends too. new_list is untouched by a send, so list gets back the same
		// NormalInfo objects with their checked states intact.
		list.clear();
		list.addAll(new_list);
		adapter_msgObj.notifyDataSetChanged();
		group_list.clear();
		group_list.addAll(new_group_list);
		adapter_group.notifyDataSetChanged();
		UpdateInfoResp r = (UpdateInfoResp) obj;
		if (r != null) {
			// Code 0 marks success. Only then are selections cleared and the content reset to its
			// prefix, but the response's description is toasted either way.
			if (r.getCode() == 0) {
				// 发送成功清空选择的对象
				for (NormalInfo normalInfo : list) {
					if (normalInfo.isChecked()) {
						normalInfo.setChecked(false);
					}
				}
				layout_allorreverse.setVisibility(View.GONE);
				adapter_msgObj.notifyDataSetChanged();
				setText();
			}
			Toast.makeText(this, r.getDesc(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_selectall:// 全选
			for (NormalInfo ni : list) {
				ni.setChecked(true);
			}
			// Every item is now checked, so the count is simply list.size().
			txt_nums.setText(menuName + "  已选择 "+ list.size() + unit);
			adapter_msgObj.notifyDataSetChanged();
			break;
		case R.id.btn_reverseselect:// 反选
			int count = 0;
			// Inverts each item and counts the result: 5 items with 2 checked end with 3 checked.
			for (NormalInfo ni : list) {
				if (ni.isChecked()) {
					ni.setChecked(false);
				} else {
					ni.setChecked(true);
				}
				if (ni.isChecked()) {
					count = count + 1;
				}
			}
			txt_nums.setText(menuName + "  已选择 "+ count + unit);
			adapter_msgObj.notifyDataSetChanged();
			break;
		case R.id.btn_send:// 发送消息
			String msgContent = edt_sendcontent.getText().toString().trim();
			// Length is measured after trim, so only whitespace counts as empty. A length from 1
			// to 9 and anything above 210 are rejected.
			if (msgContent.length() == 0) {
				Toast.makeText(this, "请输入要发送的内容！", Toast.LENGTH_LONG).show();
			} else if (msgContent.length() < 10) {
				Toast.makeText(this, "信息内容不能少于10个字！", Toast.LENGTH_LONG)
						.show();
			} else if (msgContent.length() > 210) {
				Toast.makeText(this, "信息内容不能超过210个字！", Toast.LENGTH_LONG)
						.show();
			} else {
				sendMsg(msgContent);
			}
			break;
		default:
			break;
		}
	}

	private void sendMsg(String msgContent) {
		// Types 3 and 7 address the whole school, so no recipient ids are collected and sendObj
		// stays empty.
		if (type == 3 || type == 7) {
			_tips = "正在发送消息...";
			_title = "发送中";
			doInBack();
		} else {
			for (NormalInfo normalInfo : list) {
				if (normalInfo.isChecked()) {
					// Builds a leading-comma list such as ",12,15", which substring(1) turns into
					// "12,15". An empty string means nothing was checked.
					sendObj = sendObj + "," + normalInfo.getId();
				}
			}
			if (sendObj.length() > 0) {
				sendObj = sendObj.substring(1);
				_tips = "正在发送消息...";
				_title = "发送中";
				doInBack();
			} else {
				Toast.makeText(this, "请选择发送信息的对象！", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void setText() {
		// Only the three known user types get a prefix. Any other type keeps the current text.
		int userType = Pub.user.getUserType();
		if (userType == Pub.USERTYPE_TEACHER) {
			edt_sendcontent.setText(Pub.user.getName() + "老师留言:");
		}
		if (userType == Pub.USERTYPE_PARENT) {
			edt_sendcontent.setText(Pub.user.getName() + "同学家长留言:");
		}
		if (userType == Pub.USERTYPE_STUDENT) {
			edt_sendcontent.setText(Pub.user.getName() + "同学留言:");
		}
	}

	/**
	 * 创建发送菜单
	 */
	private void createRadioGroup() {
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radioGroup.removeAllViews();
		for (int i = 0; i < userMenuList.size(); i++) {
			RadioButton btn = (RadioButton) LayoutInflater.from(this).inflate(
					R.layout.radiobutton_blue_bottom, null);
			btn.setTag(userMenuList.get(i));
			// Ids run 0..n-1 to match positions, which the default selection in onCreate relies
			// on.
			btn.setId(i);
			btn.setText(" " + userMenuList.get(i).getName() + " ");
			btn.setOnClickListener(radioButtonClick);
			radioGroup.addView(btn);
		}
		// Leaves nothing checked, so onCreate chooses the default button.
		radioGroup.clearCheck();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 拦截返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logout.exit(_parent);
		}
		// Back is consumed here; every other key goes on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
