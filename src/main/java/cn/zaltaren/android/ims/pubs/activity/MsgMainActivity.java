/*
 * Builds the message center as three tabs from parallel arrays: names, keys, icons and cls share
 * an index, so tab i uses names[i] as tag and label and starts cls[i] with the "title", "usertype"
 * and "key" extras. The two MsgActivity tabs get keys 1 and 0, and the third, NewMsgActivity, gets
 * -1. The search key jumps to the third tab by its name.
 */
package cn.zaltaren.android.ims.pubs.activity;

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

public class MsgMainActivity extends TabActivity {
	private TabHost tabHost;

	/**
	 * Names double as tab tags, so they must stay distinct; onKeyDown finds the compose tab
	 * through names[2], trailing space included.
	 */
	private String[] names = {"收件箱","发件箱","发消息 "};
	private int[] keys = {1,0,-1};
	private int[] icons = { R.drawable.ic_launcher,
							R.drawable.ic_launcher,
							R.drawable.ic_launcher };
	private Class[] cls = { MsgActivity.class, 
							MsgActivity.class,
							NewMsgActivity.class };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.subtabs);

		TextView tv = (TextView) findViewById(R.id.txt_title);
		tv.setText("消息中心");

		tabHost = getTabHost();
		tabHost.getBackground().setAlpha(127);

		// Empty, so chk never matches and every name gets a tab; any name listed here would be
		// skipped.
		String tagNameArr[] = {};
		for (int i = 0; i < names.length; i++) {
			if (chk(tagNameArr, names[i]))
				continue;

			View view = createTabButton(i);
			Intent in = new Intent(this, cls[i]);
			in.putExtra("title", names[i]);
			in.putExtra("usertype", Pub.userType);
			in.putExtra("key", keys[i]);	

			TabHost.TabSpec spec = tabHost.newTabSpec(names[i])
					.setIndicator(view).setContent(in);
			tabHost.addTab(spec);
		}
	}

	/**
	 * Linear scan that returns true as soon as n equals an entry; an empty ex always gives false.
	 */
	private boolean chk(String[] ex, String n) {
		boolean chkok = false;
		for (String s : ex) {
			if (s.equals(n)) {
				chkok = true;
				break;
			}
		}
		return chkok;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The search key is handled and consumed here; other keys go to TabActivity.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			tabHost.setCurrentTabByTag(names[2]);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	private View createTabButton(int i) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View tabButton = inflater.inflate(R.layout.subtabbutton, null);
		((TextView) tabButton.findViewById(R.id.tab_label)).setText(names[i]);
		((ImageView) tabButton.findViewById(R.id.tab_icon))
				.setImageResource(icons[i]);
		return tabButton;
	}
}
