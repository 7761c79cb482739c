/*
 * Shows one category of fee records for the logged-in user, chosen by the "key" extra: 3 and 4
 * show a balance with pull-to-refresh and a "more" footer, and 5 shows recharge totals with a
 * button that opens PayTheFeeActivity. Fetched records are saved into the local Message table, and
 * the visible list is always rebuilt from that table, filtered by type and owner, then sorted.
 * getData and showData share state through fields: the cursor id and direction, the pending
 * newlist, the totals sum and count, and the changed flag that tells showData whether to swap
 * newlist in.
 */
package cn.zaltaren.android.ims.patriarch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zaltaren.android.ims.R;
import cn.zaltaren.android.ims.db.DbActivity;
import cn.zaltaren.android.ims.model.Message;
import cn.zaltaren.android.ims.model.MessageRespResult;
import cn.zaltaren.android.ims.pubs.API;
import cn.zaltaren.android.ims.pubs.FeeLogInitor;
import cn.zaltaren.android.ims.pubs.Logout;
import cn.zaltaren.android.ims.pubs.Pub;
import cn.zaltaren.android.miwView.IInitor;
import cn.zaltaren.android.miwView.MiwAdapter;
import cn.zaltaren.android.miwView.MiwListView;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家长消费记录
 */
public class FeeLogActivity extends DbActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	TextView txt_title;
	MiwListView listview_feelog;

	private MiwAdapter adapter;
	private View footer;

	/** 获取消费日志的数据 */
	private MessageRespResult messageRespResult;
	/** 数据库接口 */
	private RuntimeExceptionDao<Message, Integer> dao;

	private String url = ""; // 网址
	private int id = 0; // 最小或最大Id
	private int direction = 0; // 0:取更多，1:取最新
	private List<Message> list = new ArrayList<Message>();
	private List<Message> newlist = new ArrayList<Message>(); // getData的新数据
	private String sum = ""; // 消费总额
	private String count = ""; // 条数
	private int key = 3; // 类型

	LinearLayout layout_paythefee, layout_yue, layout_sum;
	/** 消费列表头 */
	TextView txt_txtyue, txt_paythefeesum, txt_paythefeetimes, txt_sumtitle,
			txt_sum;
	/** 余额 */
	TextView txt_balance;
	/** 缴费按钮 */
	Button paythefee_btn;

	/**
	 * Set in getData when rows were saved or the table was reread, and cleared at the end of
	 * showData, so it lasts for only one getData/showData pair.
	 */
	private boolean changed = false;

	private TextView moreTextView;

	private MiwListView.OnRefreshListener refreshListener = new MiwListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// With an empty list, id keeps its previous value, which starts at 0.
			if (null != list && list.size() > 0) {
				id = list.get(0).getId();
			}
			direction = 1;
			doInBack("取最新");
		}
	};

	private IInitor initor = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feelog);

		Logout.activityList.add(this);

		dao = getHelper().getRuntimeExceptionDao(Message.class);

		// 缴费部分
		txt_txtyue = (TextView) findViewById(R.id.txt_txtyue);
		txt_paythefeesum = (TextView) findViewById(R.id.txt_paythefeesum);
		txt_paythefeetimes = (TextView) findViewById(R.id.txt_paythefeetimes);

		layout_paythefee = (LinearLayout) findViewById(R.id.layout_paythefee);
		layout_yue = (LinearLayout) findViewById(R.id.layout_yue);
		txt_sumtitle = (TextView) findViewById(R.id.txt_sumtitle);
		txt_sum = (TextView) findViewById(R.id.txt_sum);

		// Without the extra, the default 1 matches no case below, so url stays empty and neither
		// the footer nor the refresh listener is installed.
		key = getIntent().getIntExtra("key", 1);
		txt_balance = (TextView) findViewById(R.id.txt_balance);

		listview_feelog = (MiwListView) findViewById(R.id.listview_feelog);
		listview_feelog.setOnItemClickListener(this);

		initor = new FeeLogInitor(this, key);
		adapter = new MiwAdapter(initor, list, "");

		String fee = Pub.user.getFee();
		String ifee = Pub.user.getIFee();

		listview_feelog.setAdapter(adapter);

		paythefee_btn = (Button) findViewById(R.id.paythefee_btn);
		paythefee_btn.setOnClickListener(this);

		switch (key) {
		case 3: // 消费记录

			if ("".equals(fee) || (fee == null))
				fee = "0元";
			txt_balance.setText(fee);

			url = API.URL_HXTYE;

			listview_feelog.setonRefreshListener(refreshListener);

			addPageMore();
			break;
		case 4: // 资讯赠送记录

			if ("".equals(ifee) || (ifee == null))
				ifee = "0元";
			txt_balance.setText(ifee);

			url = API.URL_ZXZSYE;

			listview_feelog.setonRefreshListener(refreshListener);

			addPageMore();
			break;
		case 5: // 充值记录

			layout_paythefee.setVisibility(View.VISIBLE);
			layout_yue.setVisibility(View.GONE);

			url = API.URL_CZCS;

			paythefee_btn.setVisibility(View.VISIBLE);

			break;
		}

		// Called without arguments, but list is still empty here, so getData still fetches from
		// the server before reading the table.
		doInBack();
	}

	@Override
	public Object getData(Object... args) {

		List<Message> tmplist = new ArrayList<Message>();

		// The server is queried only when args is non-empty or nothing is shown yet. A plain call
		// with a filled list just rereads the database.
		if (args.length > 0 || list.size() == 0) {
			try {
				messageRespResult = API.getFeeList(url, key, id, direction);

				if (messageRespResult != null
						&& messageRespResult.getResult() != null) {
					tmplist.addAll(messageRespResult.getResult().getList());

					sum = messageRespResult.getResult().getSum();
					count = messageRespResult.getResult().getCount() + "";

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (tmplist.size() > 0) {
			Pub.saveToDB(tmplist, dao);
			changed = true;
		}

		// A call without arguments always rereads the table and forces changed so that showData
		// repaints. A "more" fetch that returns zero rows leaves changed false and skips the
		// reread.
		if (changed || args.length == 0) {
			newlist.clear();
			newlist.addAll(getFeeListFromLocal());
			// The order comes from Message's compareTo. The handlers take index 0 as the refresh
			// cursor and the last index as the "more" cursor.
			Collections.sort(newlist);

			changed = true;
		}

		return messageRespResult;
	}

	@Override
	public void showData(Object data) {

		MessageRespResult messageRespResult = (MessageRespResult) data;

		if (messageRespResult != null) {
			Toast.makeText(_self, messageRespResult.getDesc(), Toast.LENGTH_LONG)
					.show();
		}

		if (changed) {
			list.clear();
			list.addAll(newlist);
			adapter.notifyDataSetChanged();

		} else if (direction == 0) {
			// When a "more" fetch added nothing, the footer is removed so no further pages can be
			// requested.
			listview_feelog.removeFooterView(footer);
		}
		listview_feelog.onRefreshComplete();

		if ("".equals(sum))
			sum = "0元";

		// Only the recharge view shows the count line. For example, a count of "3" gives
		// "充值3次，合计：" followed by sum.
		if (key == 5) {

			// 缴费部分
			if ("".equals(count))
				count = "0";

			txt_paythefeetimes.setText("充值" + count + "次，合计：");
			txt_paythefeesum.setText(sum);
		}

		txt_sum.setText(sum);

		changed = false;

	}

	/**
	 * 从本地取消费列表
	 */
	private List<Message> getFeeListFromLocal() {

		List<Message> msglist = new ArrayList<Message>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Type", key);
		map.put("owner", Pub.user.getAccount());
		// Matches rows whose Type equals key and whose owner is the current account, so each tab
		// and each user sees only their own records.
		List<Message> all = dao.queryForFieldValues(map);

		if (all != null) {
			msglist.addAll(all);
		}
		return msglist;
	}

	/**
	 * 添加"更多"按钮
	 */
	private void addPageMore() {
		footer = LayoutInflater.from(this).inflate(R.layout.more, null);
		listview_feelog.addFooterView(footer);
		moreTextView = (TextView) footer.findViewById(R.id.more_id);
		moreTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != list && list.size() > 0) {
					// For example, shown ids [9, 7, 5] send cursor 5 with direction 0.
					id = list.get(FeeLogActivity.this.list.size() - 1).getId();
				}
				direction = 0;
				doInBack("取更多");
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.paythefee_btn:
			Intent paythefee = new Intent(FeeLogActivity.this,
					PayTheFeeActivity.class);
			startActivity(paythefee);
			break;

		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key goes to Logout.exit and is always consumed, so it never reaches the
			// default back handling.
			Logout.exit(_parent);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
