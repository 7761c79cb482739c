/*
 * Builds the fee tab screen: each index of the parallel names, keys, icons and cls arrays becomes
 * a tab hosting an activity, with the title, user type and key passed as extras. Users of type
 * Pub.USERTYPE_OTHER have the tabs named in exOther left out, which leaves them only the 资讯赠送记录
 * tab. The search key jumps to the 充值记录 tab by its name tag.
 */
package cn.zaltaren.android.ims.patriarch.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.zaltaren.android.ims.R;
import cn.zaltaren.android.ims.pubs.Pub;

/**
 * 
 * 消费主界面
 * 
 * 
 */
public class FeeMainActivity extends TabActivity {

	/**
	 * Entries must match strings in names exactly, because exclusion compares tab names, not keys.
	 */
	private String[] exOther = { "消费记录", "充值记录" }; // 用户类型为3时排除的标签
	/**
	 * Each value must be one of the cases that FeeLogActivity's onCreate handles.
	 */
	private int[] keys = { 3, 4, 5 }; // 注意：与names对应
	private String[] names = { "消费记录", "资讯赠送记录", "充值记录" };
	private int[] icons = { R.drawable.ic_launcher, R.drawable.ic_launcher,
			R.drawable.ic_launcher, };
	private Class<?>[] cls = { FeeLogActivity.class, FeeLogActivity.class,
			FeeLogActivity.class, };

	private TabHost tabHost;

	TextView txt_title;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.subtabs);
		
		txt_title = (TextView)findViewById(R.id.txt_title);
		txt_title.setText("费用");

		tabHost = this.getTabHost();
		// Alpha runs from 0 to 255, so 127 makes the tab background about half transparent.
		tabHost.getBackground().setAlpha(127);

		String[] ex = new String[0];
		if (Pub.user.getUserType() == Pub.USERTYPE_OTHER) {
			ex = exOther;
		}

		Intent intent;
		View view;
		for (int i = 0; i < names.length; i++) {
			if (!chk(ex, names[i])) {
				view = createTabButton(i);

				intent = new Intent(this, cls[i]);
				intent.putExtra("title", names[i]);
				// 为了判断
				intent.putExtra("usertype", Pub.userType);
				intent.putExtra("key", keys[i]);

				tabHost.addTab(tabHost.newTabSpec(names[i])
						.setIndicator(view).setContent(intent));
			}
		}

	}

	/**
	 * Returns true when n equals any element of ex. An empty ex, as for ordinary users, excludes
	 * nothing.
	 */
	private boolean chk(String[] ex, String n) {
		boolean rtn = false;

		for (String s : ex) {
			if (s.equals(n)) {
				rtn = true;
				break;
			}
		}

		return rtn;
	}

	/**
	 * 点击[搜索]键时，返回相应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean rtn = false;

		switch (keyCode) {

		case KeyEvent.KEYCODE_SEARCH: // [充值记录]

			// names[2] works as a tag because addTab creates every tab spec with its name.
			tabHost.setCurrentTabByTag(names[2]);
			rtn = true;
			break;

		default:

			rtn = super.onKeyDown(keyCode, keyEvent);
			break;
		}

		return rtn;
	}

	/***
	 * 创建Tab按钮
	 * 
	 * @param currentTab
	 */
	private View createTabButton(int currentTab) {
		View view = LayoutInflater.from(this).inflate(R.layout.subtabbutton,
				null);
		TextView label = (TextView) view.findViewById(R.id.tab_label);
		label.setText(names[currentTab]);

		ImageView icon = (ImageView) view.findViewById(R.id.tab_icon);
		icon.setImageResource(icons[currentTab]);

		return view;
	}

}
