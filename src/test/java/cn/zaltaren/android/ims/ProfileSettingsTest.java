package cn.zaltaren.android.ims;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import cn.zaltaren.android.ims.activity.MainActivity;
import cn.zaltaren.android.ims.db.DatabaseHelper;
import cn.zaltaren.android.ims.model.UserInfo;
import cn.zaltaren.android.ims.pubs.API;
import cn.zaltaren.android.ims.pubs.Pub;
import cn.zaltaren.android.ims.pubs.activity.SetPasswordActivity;
import cn.zaltaren.android.ims.pubs.activity.SettingActivity;
import cn.zaltaren.android.ims.pubs.activity.UserInfoActivity;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import schoolserver.SchoolServer;

/** Jobs 12-14: profile, password change and settings. */
public class ProfileSettingsTest extends AppTest {
	/** Logs in and opens the main screen, which sets the user type the tab screens read. */
	static void enter(String name, String password) {
		start(MainActivity.class, login(name, password));
	}

	static int visible(UserInfoActivity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void profileRowsFollowTheUserType() {
		enter("100001", "111111");
		UserInfoActivity teacher = start(UserInfoActivity.class, null);
		assertEquals(View.GONE, visible(teacher, R.id.layout_user3));
		assertEquals(View.GONE, visible(teacher, R.id.layout_classname));
		assertEquals(View.VISIBLE, visible(teacher, R.id.layout_mobile1));

		enter("200001", "222222");
		UserInfoActivity student = start(UserInfoActivity.class, null);
		assertEquals("一年级1班", text(student, R.id.txt_classname));
		assertFalse(student.findViewById(R.id.edt_name).isEnabled());
		assertTrue(student.findViewById(R.id.edt_email).isEnabled());

		enter("400001", "444444");
		UserInfoActivity other = start(UserInfoActivity.class, null);
		assertEquals(View.GONE, visible(other, R.id.layout_school));
		assertEquals(View.GONE, visible(other, R.id.layout_mobile1));
		assertEquals(View.VISIBLE, visible(other, R.id.layout_other_phone));
		assertEquals("13900000008", text(other, R.id.edt_other_mobile));
		assertEquals("行业", text(other, R.id.txt_gradetitle));
		assertEquals("盘龙区", ((Spinner) other.findViewById(R.id.spinner_area)).getSelectedItem().toString());
		assertEquals("医疗", ((Spinner) other.findViewById(R.id.spinner_industry)).getSelectedItem().toString());
		assertEquals("包年50元", ((Spinner) other.findViewById(R.id.spinner_feetype)).getSelectedItem().toString());

		// a saved area that the list no longer holds leaves the spinner on its first entry
		Pub.user.setAreaId(99);
		UserInfoActivity moved = start(UserInfoActivity.class, null);
		assertEquals("五华区", ((Spinner) moved.findViewById(R.id.spinner_area)).getSelectedItem().toString());
	}

	@Test
	public void profileSavesResetsAndOpensSetPassword() {
		enter("400001", "444444");
		UserInfoActivity profile = start(UserInfoActivity.class, null);
		type(profile, R.id.edt_name, "赵先生新");
		type(profile, R.id.edt_email, "zhao@example.com");
		type(profile, R.id.edt_other_mobile, "13911112222");
		((Spinner) profile.findViewById(R.id.spinner_area)).setSelection(0);
		settle();
		click(profile, R.id.btn_save);
		assertEquals("修改成功！", toast());
		assertEquals("赵先生新", Pub.user.getName());
		assertEquals(1, Pub.user.getAreaId());
		UserInfo saved = API.getUserInfo();
		assertEquals("赵先生新", saved.getName());
		assertEquals("zhao@example.com", saved.getEmail());
		assertEquals("13911112222", saved.getMobile());
		assertEquals(1, saved.getAreaId());
		SchoolServer.down = true;
		click(profile, R.id.btn_save);
		SchoolServer.down = false;
		assertEquals("修改成功！", toast());

		type(profile, R.id.edt_name, "改错了");
		type(profile, R.id.edt_other_mobile, "1");
		((Spinner) profile.findViewById(R.id.spinner_area)).setSelection(2);
		click(profile, R.id.btn_reset);
		assertEquals("赵先生新", text(profile, R.id.edt_name));
		assertEquals("13911112222", text(profile, R.id.edt_other_mobile));
		assertEquals(0, ((Spinner) profile.findViewById(R.id.spinner_area)).getSelectedItemPosition());

		click(profile, R.id.setpasswd_btn);
		assertEquals(SetPasswordActivity.class.getName(), next(profile).getComponent().getClassName());
	}

	@Test
	public void setPasswordChecksAndChanges() {
		enter("300001", "333333");
		SetPasswordActivity set = start(SetPasswordActivity.class, null);
		click(set, R.id.btn_setpasswd);
		assertEquals("橙色标题项必填！", toast());
		type(set, R.id.edt_oldpass, "333333");
		type(set, R.id.edt_newpass, "abc");
		type(set, R.id.edt_again, "abc");
		click(set, R.id.btn_setpasswd);
		assertEquals("密码只能是4-8位！", toast());
		type(set, R.id.edt_newpass, "abcd");
		type(set, R.id.edt_again, "abce");
		click(set, R.id.btn_setpasswd);
		assertEquals("两次输入新密码不一致！", toast());
		type(set, R.id.edt_oldpass, "000000");
		type(set, R.id.edt_again, "abcd");
		click(set, R.id.btn_setpasswd);
		assertEquals("旧密码不正确！", toast());
		type(set, R.id.edt_oldpass, "333333");
		click(set, R.id.btn_setpasswd);
		assertEquals("密码修改成功！", toast());
		assertTrue(set.isFinishing());

		prefs().edit().clear().commit();
		assertEquals("1", API.login(set, "300001", "333333"));
		assertEquals("0", API.login(set, "300001", "abcd"));
	}

	@Test
	public void settingsLoadSaveAlertAndHotlines() {
		enter("300001", "333333");
		API.updateSubStatus(RuntimeEnvironment.getApplication(), 1, 0, 1, "13800001111", "");
		SettingActivity first = start(SettingActivity.class, null);
		assertTrue(((android.widget.CheckBox) first.findViewById(R.id.cb_sms)).isChecked());
		assertEquals(View.VISIBLE, first.findViewById(R.id.layout_sms).getVisibility());
		assertEquals("13800001111", text(first, R.id.edt_smsnum));
		assertEquals(View.GONE, first.findViewById(R.id.layout_email).getVisibility());

		// later visits read the saved values, not the server
		API.updateSubStatus(RuntimeEnvironment.getApplication(), 0, 0, 0, "", "");
		SettingActivity later = start(SettingActivity.class, null);
		assertTrue(((android.widget.CheckBox) later.findViewById(R.id.cb_sms)).isChecked());

		click(later, R.id.cb_email);
		assertEquals(View.VISIBLE, later.findViewById(R.id.layout_email).getVisibility());
		type(later, R.id.edt_email, "parent@example.com");
		click(later, R.id.btn_settingsave);
		assertEquals("订阅设置已保存", toast());
		SettingActivity.ResultResp server = API.getSubStatus();
		assertTrue(server.getResult().getSms().isSub());
		assertTrue(server.getResult().getEmail().isSub());
		assertEquals("parent@example.com", server.getResult().getEmail().getList().get(0));
		SchoolServer.down = true;
		click(later, R.id.btn_settingsave);
		SchoolServer.down = false;
		assertEquals("订阅设置已保存", toast());

		click(later, R.id.cb_alert);
		assertFalse(Pub.isAlert);

		click(later, R.id.btn_hotline1);
		Intent dial = next(later);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4001234567", dial.getDataString());
		click(later, R.id.btn_hotline2);
		assertEquals("tel:4007654321", next(later).getDataString());
	}

	@Test
	public void userInfoRowsKeepTheirMenu() throws Exception {
		login("100001", "111111");
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		TableUtils.createTableIfNotExists(helper.getConnectionSource(), UserInfo.class);
		RuntimeExceptionDao<UserInfo, String> dao = helper.getRuntimeExceptionDao(UserInfo.class);
		dao.create(Pub.user);
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), dao.queryForId("100001").getMenu());
		helper.close();
	}

	@Test
	public void versionCheckSaysLatestOrDownloadsTheUpdate() throws Exception {
		enter("300001", "333333");
		SettingActivity setting = start(SettingActivity.class, null);
		assertEquals("当前版本（Version:1.0）", text(setting, R.id.txt_curver));
		click(setting, R.id.btn_checkversion);
		assertEquals("已是最新版本！", toast());

		SchoolServer.latestVersion = "1.1";
		File apk = setting.getFileStreamPath("IMS.apk");
		click(setting, R.id.btn_checkversion);
		AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("版本更新", shadowOf(update).getMessage().toString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null);
		Intent install = next(setting);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + apk, install.getDataString());
		assertArrayEquals("IMS update package".getBytes("UTF-8"), Files.readAllBytes(apk.toPath()));
	}
}
