/*
 * Tests the news list and the fee screens against the server stub. For news it checks paging,
 * pull-down refresh, search and opening an item. For fees it checks which tabs each user type
 * gets, the balance, list and sum for each record key, and recharging by card. The intent extra
 * key picks the record kind shown, with 5 as the recharge tab.
 */
package cn.zaltaren.android.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.zaltaren.android.ims.model.Message;
import cn.zaltaren.android.ims.patriarch.activity.FeeLogActivity;
import cn.zaltaren.android.ims.patriarch.activity.FeeMainActivity;
import cn.zaltaren.android.ims.patriarch.activity.PayTheFeeActivity;
import cn.zaltaren.android.ims.pubs.activity.InformationActivity;
import cn.zaltaren.android.ims.pubs.activity.MsgContentActivity;

import org.junit.Test;

import schoolserver.SchoolServer;

/** Jobs 9-11: news, fee records and paying by card. */
public class NewsFeeTest extends AppTest {
	static String title(ListView list, int i) {
		return ((Message) list.getAdapter().getItem(i)).getTitle();
	}

	@Test
	public void newsListsPagesRefreshesSearchesAndOpens() {
		login("300001", "333333");
		InformationActivity news = start(InformationActivity.class, null);
		ListView list = (ListView) news.findViewById(R.id.information_listview);
		// The stub holds twelve news items. The first page shows 10, with the newest, 校园新闻12, on
		// top.
		assertEquals(10, list.getAdapter().getCount() - 1);
		assertEquals("校园新闻12", title(list, 0));

		news.findViewById(R.id.more_id).performClick();
		settle();
		assertEquals(12, list.getAdapter().getCount() - 1);
		assertEquals("校园新闻1", title(list, 11));

		// Adds a 13th item on the stub, and the pull-down refresh puts it on top.
		SchoolServer.item(2, 0, "校园新闻13", "运动会通知");
		MessageTest.pullDown(list);
		assertEquals(13, list.getAdapter().getCount() - 1);
		assertEquals("校园新闻13", title(list, 0));

		type(news, R.id.edt_searchkey, "新闻1");
		click(news, R.id.btn_search);
		// 新闻1 matches 新闻1 and 新闻10 to 13, so five rows remain.
		assertEquals(5, list.getAdapter().getCount() - 1);

		list.performItemClick(null, 0, 0);
		Intent open = next(news);
		assertEquals(MsgContentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("校园新闻13", text(start(MsgContentActivity.class, open), R.id.msgtitle_text));
	}

	static FeeLogActivity feeLog(int key) {
		return start(FeeLogActivity.class, new Intent().putExtra("key", key));
	}

	@Test
	public void feeTabsBalancesListsAndSums() {
		login("400001", "444444");
		FeeMainActivity other = start(FeeMainActivity.class, null);
		// User 400001 gets only the gift-record tab of the three.
		assertNull(shadowOf(other.getTabHost()).getSpecByTag("消费记录"));
		assertNotNull(shadowOf(other.getTabHost()).getSpecByTag("资讯赠送记录"));
		assertNull(shadowOf(other.getTabHost()).getSpecByTag("充值记录"));

		login("300001", "333333");
		FeeMainActivity parent = start(FeeMainActivity.class, null);
		// The recharge tab's content intent carries key 5.
		Intent tab = shadowOf(shadowOf(parent.getTabHost()).getSpecByTag("充值记录")).getContentAsIntent();
		assertEquals(5, tab.getIntExtra("key", 0));

		FeeLogActivity fees = feeLog(3);
		// Key 3 shows a balance of 20, two rows summing to 10, and no pay button.
		assertEquals("20元", text(fees, R.id.txt_balance));
		assertEquals(2, ((ListView) fees.findViewById(R.id.listview_feelog)).getAdapter().getCount() - 1);
		assertEquals("10元", text(fees, R.id.txt_sum));
		assertEquals(View.GONE, fees.findViewById(R.id.paythefee_btn).getVisibility());

		FeeLogActivity gifts = feeLog(4);
		assertEquals("8元", text(gifts, R.id.txt_balance));
		assertEquals("4元", text(gifts, R.id.txt_sum));

		// Key 5 shows the pay section and button and hides the balance row. Here the list count is
		// compared without subtracting an extra row.
		FeeLogActivity payments = feeLog(5);
		assertEquals(View.VISIBLE, payments.findViewById(R.id.layout_paythefee).getVisibility());
		assertEquals(View.VISIBLE, payments.findViewById(R.id.paythefee_btn).getVisibility());
		assertEquals(View.GONE, payments.findViewById(R.id.layout_yue).getVisibility());
		assertEquals(1, ((ListView) payments.findViewById(R.id.listview_feelog)).getAdapter().getCount());
		assertEquals("30元", text(payments, R.id.txt_paythefeesum));

		login("200001", "222222");
		// The other parent account has a balance of 0.
		assertEquals("0元", text(feeLog(3), R.id.txt_balance));
	}

	@Test
	public void payByCardChecksThePasswordAndRecordsTheRecharge() {
		login("300001", "333333");
		FeeLogActivity payments = feeLog(5);
		click(payments, R.id.paythefee_btn);
		PayTheFeeActivity pay = start(PayTheFeeActivity.class, next(payments));
		// An empty password and then 15 digits are refused. 16 digits recharge 50 once, and
		// reusing the same card is refused.
		click(pay, R.id.btn_paythefee);
		assertEquals("请输入充值密码！", toast());
		type(pay, R.id.edt_cardpwd, "123456789012345");
		click(pay, R.id.btn_paythefee);
		assertEquals("充值卡密码只能是16位数字！", toast());
		type(pay, R.id.edt_cardpwd, "1234567890123456");
		click(pay, R.id.btn_paythefee);
		assertEquals("充值成功，充值金额50元", toast());
		click(pay, R.id.btn_paythefee);
		assertEquals("充值卡密码无效或已使用！", toast());
		click(pay, R.id.btn_cancel);
		assertTrue(pay.isFinishing());

		FeeLogActivity after = feeLog(5);
		ListView list = (ListView) after.findViewById(R.id.listview_feelog);
		// The new 50 recharge heads the list, and the sum rises from 30 to 80.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("50元", ((Message) list.getAdapter().getItem(0)).getFee());
		assertEquals("80元", text(after, R.id.txt_paythefeesum));
	}
}
