/*
 * Builds the tab screen shown after login. It reloads the saved user into Pub.user and
 * Pub.userType, starts the background service, and adds one tab for each entry of the parallel
 * arrays names, icons and cls, skipping names found in the exclusion array for the user's type.
 * Each tab's activity gets its title and the user type as extras. An incoming "type" extra of 1
 * opens the message tab and any other value opens the information tab; the search key jumps to the
 * fee tab.
 */
package cn.zaltaren.android.ims.activity;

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
import cn.zaltaren.android.ims.patriarch.activity.FeeMainActivity;
import cn.zaltaren.android.ims.pubs.Pub;
import cn.zaltaren.android.ims.pubs.activity.InformationActivity;
import cn.zaltaren.android.ims.pubs.activity.MsgMainActivity;
import cn.zaltaren.android.ims.pubs.activity.SettingActivity;
import cn.zaltaren.android.ims.pubs.activity.UserInfoActivity;
import cn.zaltaren.android.ims.service.IMSServiceBootReceiver;

public class MainActivity extends TabActivity {
	
	private TabHost tabHost;
	/**
	 * Exclusion lists per user type: a teacher loses "资讯" and "费用", an "other" user loses "消息中心",
	 * and parents and students see all five tabs.
	 */
	private String[] exTeac = {"资讯","费用"};
	private String[] exPatr = {};
	private String[] exStud = {};
	private String[] exOther = {"消息中心"};
	/**
	 * names, icons and cls are parallel, so index i gives a tab's tag, icon and activity; all
	 * three must keep the same order and length.
	 */
	private String[] names = {"消息中心","资讯","费用","个人信息","设置"};
	private int[] icons = {R.drawable.btn_msg, R.drawable.btn_news, R.drawable.btn_fee,R.drawable.btn_per,R.drawable.btn_setup};
	private Class<?>[] cls = {MsgMainActivity.class,InformationActivity.class,FeeMainActivity.class,UserInfoActivity.class,SettingActivity.class};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Pub.user = Pub.getSaveUserInfo(this);
		Pub.userType = Pub.user.getUserType();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maintabs);
		//启动后台服务
		IMSServiceBootReceiver.startIMSService(this);
		tabHost = getTabHost();
		// An alpha of 127 out of 255 leaves the background about half transparent.
		tabHost.getBackground().setAlpha(127);
		// Starts empty, so a user type that matches no case excludes nothing and shows all five
		// tabs.
		String[] ex = {};
		switch(Pub.userType){
		case Pub.USERTYPE_TEACHER:
			ex = exTeac;
			break;
		case Pub.USERTYPE_PARENT:
			ex = exPatr;
			break;
		case Pub.USERTYPE_STUDENT:
			ex = exStud;
			break;
		case Pub.USERTYPE_OTHER:
			ex = exOther;
			break;
		}
		// For example, for a teacher indices 1 and 2 are skipped, leaving the tabs 消息中心, 个人信息 and
		// 设置 in that order.
		for(int i=0; i< names.length; i++){
			if (chk(ex,names[i])) {
				continue;
			}
			View view = createTabButton(i);
			Intent intent = new Intent(this,cls[i]);
			intent.putExtra("title", names[i]);
			intent.putExtra("usertype", Pub.userType);
			TabHost.TabSpec ts = tabHost.newTabSpec(names[i]);
			tabHost.addTab(ts.setIndicator(view).setContent(intent));
		}
		// If the intent has no extras, getExtras() returns null and the exception is swallowed,
		// leaving the first added tab current.
		try {
			int type = getIntent().getExtras().getInt("type");
			if (type == 1) {
				tabHost.setCurrentTabByTag("消息中心");
			}else{
				tabHost.setCurrentTabByTag("资讯");
			}
		} catch (Exception e) {
			
		}
		
	}

	/** 
	* 判断名称n是否在排除列表ex中
	*/
	private boolean chk(String[] ex, String n) {
		// A linear search that returns true on the first equal entry and false for an empty list.
		boolean b = false;
		for(String e:ex){
			if (e.equals(n)) {
				b = true;
				break;
			}
		}
		return b;
	}

	/** 
	* 监听搜索按键
	*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// names[2] is the tag of the fee tab.
			tabHost.setCurrentTabByTag(names[2]);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
    private View createTabButton(int i){
        // Inflated without a parent; the label and icon come from the same index i as the tab they
        // belong to.
        View view = LayoutInflater.from(this).inflate(R.layout.maintabbutton, null);
       ((TextView)view.findViewById(R.id.tab_label)).setText(names[i]);
       ((ImageView)view.findViewById(R.id.tab_icon)).setImageResource(icons[i]);
        return view;
    }
}
