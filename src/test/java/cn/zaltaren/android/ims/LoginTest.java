/*
 * Tests login, saved login, registration, the main tab set for each user type, logout and exit.
 * Everything goes through the screens against the server stub. Each test logs in or opens screens
 * through AppTest's helpers, then checks the saved preferences, the Pub statics and the intents
 * the screens start.
 */
package cn.zaltaren.android.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TabHost;

import cn.zaltaren.android.ims.activity.LoginActivity;
import cn.zaltaren.android.ims.activity.MainActivity;
import cn.zaltaren.android.ims.pubs.Logout;
import cn.zaltaren.android.ims.pubs.Pub;
import cn.zaltaren.android.ims.pubs.activity.MsgActivity;
import cn.zaltaren.android.ims.pubs.activity.RegisterActivity;
import cn.zaltaren.android.ims.pubs.activity.SettingActivity;
import cn.zaltaren.android.ims.service.IMSService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 2-5 and 15: log in, auto-login, register, main tabs, log out and exit. */
public class LoginTest extends AppTest {
	/**
	 * Tab tags of the main screen, in the order tabs() reports them.
	 */
	static final String[] TABS = { "消息中心", "资讯", "费用", "个人信息", "设置" };

	/**
	 * Joins the tags present in the tab host with single spaces, e.g. "消息中心 个人信息 设置" for user type
	 * 0. A missing tag is simply skipped.
	 */
	String tabs(MainActivity main) {
		StringBuilder s = new StringBuilder();
		for (String tag : TABS)
			if (shadowOf(main.getTabHost()).getSpecByTag(tag) != null)
				s.append(tag).append(' ');
		return s.toString().trim();
	}

	@Test
	public void eachUserTypeLogsInToItsTabs() {
		// Each row holds an account, a password, the expected Pub.userType and the expected tab
		// list. Type 0 lacks news and fees, types 1 and 2 get all five tabs, and type 3 lacks the
		// message centre.
		String[][] users = { { "100001", "111111", "0", "消息中心 个人信息 设置" },
				{ "300001", "333333", "1", "消息中心 资讯 费用 个人信息 设置" },
				{ "200001", "222222", "2", "消息中心 资讯 费用 个人信息 设置" },
				{ "400001", "444444", "3", "资讯 费用 个人信息 设置" } };
		for (String[] u : users) {
			Intent intent = login(u[0], u[1]);
			assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
			assertTrue(prefs().getString("userinfo", "").contains("\"Account\":\"" + u[0] + "\""));
			// Every successful login stores a 32-character client key along with the user info and
			// the account name.
			assertEquals(32, prefs().getString("clientkey", "").length());
			assertEquals(u[0], prefs().getString("username", ""));
			// neither box ticked: no password kept, no auto-login
			assertEquals("", prefs().getString("password", "x"));
			assertEquals("", prefs().getString("remember", "x"));
			assertEquals("", prefs().getString("autologin", "x"));
			// Opening the main screen sets Pub.userType and starts IMSService.
			MainActivity main = start(MainActivity.class, intent);
			assertEquals(Integer.parseInt(u[2]), Pub.userType);
			assertEquals(u[3], tabs(main));
			// getNextStartedService removes the intent it returns, so each pass sees the start
			// made by its own login.
			assertEquals(IMSService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
					.getNextStartedService().getComponent().getClassName());
		}
	}

	@Test
	public void loginErrorsToast() {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.edt_username, "100001");
		// Only the account has been typed, so the empty password trips the first check.
		click(login, R.id.btn_login_confirm);
		assertEquals("用户名或密码不能为空！", toast());
		// A wrong password shows an error toast and starts no screen.
		type(login, R.id.edt_password, "999999");
		click(login, R.id.btn_login_confirm);
		assertEquals("用户名或密码错误！", toast());
		assertNull(next(login));

		// 100002 is both a teacher and a parent: the user type is asked for, then picked
		type(login, R.id.edt_username, "100002");
		type(login, R.id.edt_password, "555555");
		click(login, R.id.btn_login_confirm);
		assertEquals("请选择用户类型！", toast());
		assertEquals(View.VISIBLE, login.findViewById(R.id.layout_usertype).getVisibility());
		Spinner spinner = (Spinner) login.findViewById(R.id.spinner);
		spinner.setSelection(1);
		// The spinner's selection callback sets Pub.userType. waitFor lets that callback run
		// before the retry.
		waitFor(() -> Pub.userType == 1);
		click(login, R.id.btn_login_confirm);
		assertNotNull(next(login));
		assertEquals("小刚", Pub.user.getName());
		assertEquals(1, Pub.user.getUserType());
	}

	@Test
	public void rememberAndAutoLoginBoxesAndHint() {
		LoginActivity login = start(LoginActivity.class, null);
		CheckBox remember = (CheckBox) login.findViewById(R.id.rememberPwd_box);
		CheckBox auto = (CheckBox) login.findViewById(R.id.autoLogin_box);
		// Ticking auto-login also ticks remember, and unticking remember clears auto-login, so
		// auto-login never stays on without a saved password.
		auto.performClick();
		assertTrue(remember.isChecked());
		remember.performClick();
		assertFalse(auto.isChecked());
		// The find-password link only shows a toast that contains 拨打.
		click(login, R.id.txt_findpwd);
		assertTrue(toast().contains("拨打"));
	}

	@Test
	public void savedAutoLoginLogsInOnOpen() {
		LoginActivity first = start(LoginActivity.class, null);
		// Ticking auto-login before logging in makes the app store the password plus the remember
		// and autologin markers.
		first.findViewById(R.id.autoLogin_box).performClick();
		type(first, R.id.edt_username, "300001");
		type(first, R.id.edt_password, "333333");
		click(first, R.id.btn_login_confirm);
		assertEquals("333333", prefs().getString("password", ""));
		assertEquals("remember", prefs().getString("remember", ""));
		assertEquals("autologin", prefs().getString("autologin", ""));
		// Clearing Pub.user leaves only the saved preferences for the second screen to work from.
		Pub.user = null;
		LoginActivity again = start(LoginActivity.class, null);
		assertEquals("300001", text(again, R.id.edt_username));
		// The reopened screen fills in the account and goes straight to the main screen without a
		// click.
		assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
		assertEquals("300001", Pub.user.getAccount());
	}

	@Test
	public void registerCreatesAndLogsInTheUser() {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.btn_register);
		// The register intent queued by the login screen starts the registration screen.
		RegisterActivity reg = start(RegisterActivity.class, next(login));
		Spinner area = (Spinner) reg.findViewById(R.id.spinner_area);
		// The stub supplies three areas, starting with 五华区, and two fee types.
		assertEquals(3, area.getAdapter().getCount());
		assertEquals("五华区", area.getAdapter().getItem(0).toString());
		assertEquals(2, ((Spinner) reg.findViewById(R.id.spinner_feetype)).getAdapter().getCount());

		// The same button hides the optional section and then shows it again.
		click(reg, R.id.btn_itemClick);
		assertEquals(View.GONE, reg.findViewById(R.id.layout_canhide).getVisibility());
		click(reg, R.id.btn_itemClick);
		assertEquals(View.VISIBLE, reg.findViewById(R.id.layout_canhide).getVisibility());

		// Empty required fields are reported first; once a name is typed, the three-letter
		// password fails the 4-to-8 length rule.
		click(reg, R.id.btn_register);
		assertEquals("橙色标题项必填！", toast());
		type(reg, R.id.edit_truename, "周女士");
		type(reg, R.id.edt_password, "abc");
		click(reg, R.id.btn_register);
		assertEquals("密码只能是4-8位！", toast());

		type(reg, R.id.edt_password, "abcd1234");
		type(reg, R.id.edt_telno, "13711112222");
		// Area index 2 is later checked as area id 3. idle lets the spinner callback run before
		// register is pressed.
		area.setSelection(2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		click(reg, R.id.btn_register);
		assertEquals(MainActivity.class.getName(), next(reg).getComponent().getClassName());
		// A successful registration finishes this screen and logs the new user in as type 3,
		// saving account, password and auto-login.
		assertTrue(reg.isFinishing());
		assertEquals("周女士", Pub.user.getName());
		assertEquals(3, Pub.user.getUserType());
		assertEquals(3, Pub.user.getAreaId());
		assertEquals("13711112222", Pub.user.getMobile());
		assertEquals(Pub.user.getAccount(), prefs().getString("username", ""));
		assertEquals("abcd1234", prefs().getString("password", ""));
		assertEquals("autologin", prefs().getString("autologin", ""));
	}

	@Test
	public void mainTabsFollowTheTypeExtraAndSearchKey() {
		Intent intent = login("300001", "333333");
		// The extra type 1 selects the message-centre tab at start, and the search key then moves
		// to the fee tab.
		intent.putExtra("type", 1);
		MainActivity main = start(MainActivity.class, intent);
		assertEquals("消息中心", main.getTabHost().getCurrentTabTag());
		main.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		assertEquals("费用", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void logoutClearsTheLoginAndClosesEveryScreen() {
		login("300001", "333333");
		// The inbox is not in the settings screen's parent chain, so only the logout's list of
		// open screens can close it.
		MsgActivity inbox = start(MsgActivity.class, new Intent().putExtra("key", 1));
		SettingActivity setting = start(SettingActivity.class, null);
		// Logout asks first. Its positive button clears the saved login keys and finishes every
		// open screen.
		click(setting, R.id.btn_logout);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("", prefs().getString("remember", "x"));
		assertEquals("", prefs().getString("autologin", "x"));
		assertEquals("", prefs().getString("user", "x"));
		assertTrue(setting.isFinishing());
		assertTrue(inbox.isFinishing());
		assertTrue(Logout.activityList.isEmpty());

		LoginActivity again = start(LoginActivity.class, null);
		// With remember and autologin cleared, a fresh login screen starts nothing on its own.
		assertNull(next(again));
	}

	@Test
	public void backOnATabScreenAsksThenClosesEveryScreen() {
		MainActivity main = start(MainActivity.class, login("300001", "333333"));
		MsgActivity inbox = start(MsgActivity.class, new Intent().putExtra("key", 1));
		// setParent before setup makes the settings screen a child of the main screen, as a tab
		// would be.
		ActivityController<SettingActivity> tab = Robolectric.buildActivity(SettingActivity.class);
		shadowOf(tab.get()).setParent(main);
		SettingActivity setting = tab.setup().get();
		settle();
		// Back on a tab screen shows the exit question instead of closing. The inbox stays open
		// until the answer is given.
		setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定要退出吗？", shadowOf(ask).getMessage().toString());
		assertFalse(inbox.isFinishing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(setting.isFinishing());
		assertTrue(inbox.isFinishing());
		// The main screen closes as well, being the parent of the settings screen.
		assertTrue(main.isFinishing());
	}
}
