/*
 * Tests the send screen's recipient menus, checks and limits; the inbox and outbox with paging,
 * pull-down refresh, local storage and search; the ordering of messages; and the message reader.
 * Messages are seeded by calling API directly as the teacher 100001, and then the parent 300001
 * logs in through the screen to read them.
 */
package cn.zaltaren.android.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.zaltaren.android.ims.db.DatabaseHelper;
import cn.zaltaren.android.ims.model.Message;
import cn.zaltaren.android.ims.pubs.API;
import cn.zaltaren.android.ims.pubs.Pub;
import cn.zaltaren.android.ims.pubs.activity.MsgActivity;
import cn.zaltaren.android.ims.pubs.activity.MsgContentActivity;
import cn.zaltaren.android.ims.pubs.activity.NewMsgActivity;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 6-8: sending a message, inbox and outbox, reading a message. */
public class MessageTest extends AppTest {
	/**
	 * Clicks the check box of a grid row. The adapter builds a fresh row view, so the click
	 * triggers the listener that view carries, and settle waits for any load it starts.
	 */
	static void check(GridView grid, int position) {
		// a row is a layout holding its one check box
		((ViewGroup) grid.getAdapter().getView(position, null, grid)).getChildAt(0).performClick();
		settle();
	}

	/**
	 * Picks a menu entry by clicking the radio group's child at index, then waits for the
	 * recipients it loads.
	 */
	static void menu(NewMsgActivity a, int index) {
		((RadioGroup) a.findViewById(R.id.radiogroup)).getChildAt(index).performClick();
		settle();
	}

	@Test
	public void teacherSendsToTeachersClassesAndSchool() {
		login("100001", "111111");
		NewMsgActivity send = start(NewMsgActivity.class, null);
		RadioGroup menus = (RadioGroup) send.findViewById(R.id.radiogroup);
		// The teacher gets ten menu entries, with the button whose id is 3 checked at start.
		assertEquals(10, menus.getChildCount());
		assertEquals(3, menus.getCheckedRadioButtonId());
		GridView people = (GridView) send.findViewById(R.id.gv_msgobj);
		GridView groups = (GridView) send.findViewById(R.id.gv_group);
		assertEquals(2, people.getAdapter().getCount());
		// The content box starts with the sender's prefix. The first send has text but no
		// recipient, so it is refused.
		assertEquals("张老师老师留言:", text(send, R.id.edt_sendcontent));

		type(send, R.id.edt_sendcontent, "张老师老师留言:明天开会");
		click(send, R.id.btn_send);
		assertEquals("请选择发送信息的对象！", toast());
		type(send, R.id.edt_sendcontent, "");
		click(send, R.id.btn_send);
		assertEquals("请输入要发送的内容！", toast());
		// Content under 10 characters or over 210 is refused. 211 copies of 长 is exactly one over
		// the limit.
		type(send, R.id.edt_sendcontent, "太短了");
		click(send, R.id.btn_send);
		assertEquals("信息内容不能少于10个字！", toast());
		type(send, R.id.edt_sendcontent, new String(new char[211]).replace('\0', '长'));
		click(send, R.id.btn_send);
		assertEquals("信息内容不能超过210个字！", toast());

		// a group type: groups first, then the picked group's teachers
		menu(send, 1);
		assertEquals(View.VISIBLE, groups.getVisibility());
		assertEquals(View.GONE, people.getVisibility());
		assertEquals("语文组", groups.getAdapter().getItem(0).toString());
		check(groups, 0);
		assertEquals(View.VISIBLE, people.getVisibility());
		assertEquals(2, people.getAdapter().getCount());
		// Select all, then invert, then two single checks give counts of 2, 0 and 2 in the status
		// text.
		click(send, R.id.btn_selectall);
		assertEquals("发给教师  已选择 2 位教师", text(send, R.id.txt_nums));
		click(send, R.id.btn_reverseselect);
		assertEquals("发给教师  已选择 0 位教师", text(send, R.id.txt_nums));
		check(people, 0);
		check(people, 1);
		assertEquals("发给教师  已选择 2 位教师", text(send, R.id.txt_nums));
		type(send, R.id.edt_sendcontent, "张老师老师留言:明天下午开教研会");
		click(send, R.id.btn_send);
		assertEquals("发送成功，共发送给2人", toast());
		// After a successful send the content resets to the prefix, the select bar hides and every
		// check is cleared.
		assertEquals("张老师老师留言:", text(send, R.id.edt_sendcontent));
		assertEquals(View.GONE, send.findViewById(R.id.layout_allorreverse).getVisibility());
		assertEquals(false, ((cn.zaltaren.android.ims.model.NormalInfo) people.getAdapter().getItem(0)).isChecked());

		menu(send, 3);
		check(people, 0);
		// a group type drops the classes picked before: nothing to send to until a group is picked
		menu(send, 1);
		type(send, R.id.edt_sendcontent, "张老师老师留言:一年级1班明天春游");
		click(send, R.id.btn_send);
		assertEquals("请选择发送信息的对象！", toast());
		// Going back to menu 3 and picking the class again makes the send reach 2 people.
		menu(send, 3);
		check(people, 0);
		click(send, R.id.btn_send);
		assertEquals("发送成功，共发送给2人", toast());

		// Menu 2 shows the school name, needs no pick and reaches 3 people.
		menu(send, 2);
		assertEquals(View.VISIBLE, send.findViewById(R.id.layout_schoolname).getVisibility());
		type(send, R.id.edt_sendcontent, "张老师老师留言:全校家长会在周五");
		click(send, R.id.btn_send);
		assertEquals("发送成功，共发送给3人", toast());
	}

	/**
	 * Simulates a 195-pixel drag from y=5 to y=200 at the top of the list. That is past
	 * MiwListView's 60-pixel threshold, so one refresh runs.
	 */
	static void pullDown(ListView list) {
		list.setSelection(0);
		settle();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 200, 0));
		settle();
	}

	static int firstId(ListView list) {
		return ((Message) list.getAdapter().getItem(0)).getId();
	}

	@Test
	public void inboxPagesRefreshesStoresAndSearches() throws Exception {
		API.login(RuntimeEnvironment.getApplication(), "100001", "111111");
		// Twelve messages go to class 101 as the teacher. The inbox's first page shows 10 of them,
		// newest first.
		for (int i = 1; i <= 12; i++)
			API.sendMsg(4, "101", "张老师老师留言:第" + i + "次通知家长");
		login("300001", "333333");
		MsgActivity inbox = start(MsgActivity.class, new Intent().putExtra("key", 1));
		ListView list = (ListView) inbox.findViewById(R.id.lv);
		// Counts subtract 1 for the extra row after the messages.
		assertEquals(10, list.getAdapter().getCount() - 1);
		assertTrue(((Message) list.getAdapter().getItem(0)).getContent().contains("第12次"));
		assertTrue(firstId(list) > ((Message) list.getAdapter().getItem(1)).getId());

		// The more button loads the remaining two, with the oldest last.
		inbox.findViewById(R.id.more_id).performClick();
		settle();
		assertEquals(12, list.getAdapter().getCount() - 1);
		assertTrue(((Message) list.getAdapter().getItem(11)).getContent().contains("第1次"));

		// API.login replaces Pub.clientKey with the teacher's key. Restoring the parent's key
		// makes the refresh run as the parent again.
		String parentKey = Pub.clientKey;
		API.login(inbox, "100001", "111111");
		API.sendMsg(4, "101", "张老师老师留言:第13次通知家长");
		Pub.clientKey = parentKey;
		pullDown(list);
		assertEquals(13, list.getAdapter().getCount() - 1);
		assertTrue(((Message) list.getAdapter().getItem(0)).getContent().contains("第13次"));

		// All 13 messages are stored locally with owner 300001, user type 1 and type 1. The helper
		// is released after the query.
		List<Message> stored = OpenHelperManager.getHelper(inbox, DatabaseHelper.class)
				.getRuntimeExceptionDao(Message.class).queryForAll();
		assertEquals(13, stored.size());
		assertEquals("300001", stored.get(0).getOwner());
		assertEquals(1, stored.get(0).getUserType());
		assertEquals(1, stored.get(0).getType());
		OpenHelperManager.releaseHelper();

		// 第1 matches 第1 and 第10 to 第13, so five rows remain.
		type(inbox, R.id.edt_searchkey, "第1");
		click(inbox, R.id.btn_search);
		assertEquals(5, list.getAdapter().getCount() - 1);

	}

	@Test
	public void messagesSortNewestFirst() {
		List<Message> list = new ArrayList<Message>();
		for (int i = 0; i < 40; i++) {
			Message m = new Message();
			// i*7 % 40 visits each value 0 to 39 once, because 7 and 40 share no factor, so ids
			// 1000 to 1039 arrive shuffled. For example, i=6 gives 42 % 40 = 2, which is id 1002.
			m.setId(1000 + i * 7 % 40);
			list.add(m);
		}
		// Message's natural order must be strictly descending by id.
		Collections.sort(list);
		for (int i = 1; i < list.size(); i++)
			assertTrue(list.get(i - 1).getId() > list.get(i).getId());
	}

	@Test
	public void tappedMessageOpensWithTitleTimeAndContent() {
		API.login(RuntimeEnvironment.getApplication(), "100001", "111111");
		API.sendMsg(4, "101", "张老师老师留言:周三下午家长开放日");
		login("300001", "333333");
		MsgActivity inbox = start(MsgActivity.class, new Intent().putExtra("key", 1));
		((ListView) inbox.findViewById(R.id.lv)).performItemClick(null, 0, 0);
		Intent open = next(inbox);
		Message shown = (Message) open.getSerializableExtra("msg");
		MsgContentActivity content = start(MsgContentActivity.class, open);
		// The reader builds its title from the sender and shows the same time the intent carried.
		assertEquals("张老师的留言", text(content, R.id.msgtitle_text));
		assertEquals(shown.getTime(), text(content, R.id.msgtime_text));
		WebView web = (WebView) content.findViewById(R.id.msgcontent_webview);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("周三下午家长开放日"));
		click(content, R.id.btn_Back);
		assertTrue(content.isFinishing());
	}

	@Test
	public void outboxListsTheSendersMessages() {
		login("100001", "111111");
		// Sending to classes 101 and 102 reaches 3 parents. The outbox, opened with key 0, titles
		// the message with that count.
		API.sendMsg(4, "101,102", "张老师老师留言:两个班的家长请注意");
		MsgActivity outbox = start(MsgActivity.class, new Intent().putExtra("key", 0));
		ListView list = (ListView) outbox.findViewById(R.id.lv);
		assertEquals(1, list.getAdapter().getCount() - 1);
		assertEquals("发给3人", ((Message) list.getAdapter().getItem(0)).getTitle());
	}
}
