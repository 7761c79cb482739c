/*
 * Shows the inbox or outbox, chosen by the "key" extra, as a searchable pull-to-refresh list
 * stored in the local Message table. getData picks an anchor id from the shown list, fetches
 * through API.getMsgList from the inbox or outbox URL, upserts via Pub.saveToDB and rebuilds a
 * sorted newlist from local rows filtered by type, owner, user type and search key. showData swaps
 * newlist into the adapter's list and toasts the server's desc. changed links the two phases, and
 * direction is set by refresh and footer before each load.
 */
package cn.zaltaren.android.ims.pubs.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.zaltaren.android.ims.R;
import cn.zaltaren.android.ims.db.DbActivity;
import cn.zaltaren.android.ims.model.Message;
import cn.zaltaren.android.ims.model.MessageRespResult;
import cn.zaltaren.android.ims.pubs.API;
import cn.zaltaren.android.ims.pubs.Logout;
import cn.zaltaren.android.ims.pubs.MsgInitor;
import cn.zaltaren.android.ims.pubs.Pub;
import cn.zaltaren.android.miwView.IInitor;
import cn.zaltaren.android.miwView.MiwAdapter;
import cn.zaltaren.android.miwView.MiwListView;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MsgActivity extends DbActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private MiwListView listView;
	EditText edt_searchKey;
	Button btn_search;

	private List<Message> list = new ArrayList<Message>();
	private List<Message> newlist = new ArrayList<Message>();

	private TextView moreTextView;
	private View footer;
	private RuntimeExceptionDao<Message, Integer> dao;
	private MiwAdapter adapter;

	/**
	 * Also used as the Type value for local rows, so inbox and outbox messages are kept apart by
	 * it; any other value falls back to the send URL while key keeps its own value for the local
	 * query.
	 */
	private int key = 1;// key =1为收件箱 ;key=0为发件箱;
	private int id = 0;
	private String searchKey = "";
	private int direction = 1;// direction=1取最新 direction=0取更多
	private String url = "";

	private boolean changed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dao = getHelper().getRuntimeExceptionDao(Message.class);

		setContentView(R.layout.activity_msg);
		Logout.activityList.add(this);

		// MsgMainActivity puts 1 or 0 here for its two list tabs.
		key = getIntent().getExtras().getInt("key");
		switch (key) {
		case 0:
			url = API.URL_SENDMSG;
			break;
		case 1:
			url = API.URL_RECVMSG;
			break;
		default:
			url = API.URL_SENDMSG;
			break;
		}

		edt_searchKey = (EditText) findViewById(R.id.edt_searchkey);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);

		listView = (MiwListView) findViewById(R.id.lv);

		adapter = new MiwAdapter(initor, list, "");

		addPageMore();

		listView.setAdapter(adapter);
		listView.setonRefreshListener(refreshListener);
		listView.setOnItemClickListener(this);

		doInBack("取最新");
	}

	@Override
	public Object getData(Object... param) {
		MessageRespResult messageRespResult = null;
		List<Message> tmplist = new ArrayList<Message>();
		// Unlike the news list, the anchor comes from the shown list rather than local rows. When
		// the list is non-empty the condition above guarantees a label, so param[0] is only read
		// when one exists. For a shown list with ids [12, 11, 3], newest sends 12 and more sends
		// 3.
		if (param.length > 0 || list.size() == 0) {
			try {
				int msgId = 0;
				if (list.size() > 0) {
					if ("取最新".equals(param[0])) {
						msgId = list.get(0).getId();
					} else {
						msgId = list.get(list.size() - 1).getId();
					}
				}

				messageRespResult = API.getMsgList(msgId, direction,
						searchKey, url);
				// Only fetched items go into tmplist, so changed is set here only when the server
				// returned items.
				if (messageRespResult != null
						&& messageRespResult.getResult().getList() != null) {
					tmplist.addAll(messageRespResult.getResult().getList());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (tmplist.size() > 0) {
			Pub.saveToDB(tmplist, dao);
			changed = true;
		}

		// A search (no label) rebuilds from local rows even without new items; after any rebuild
		// changed is set so showData refreshes the adapter.
		if (changed || param.length == 0) {
			newlist.clear();
			newlist.addAll(getRecvMsgListFromLocal());
			Collections.sort(newlist);

			// Logs the first and last entries after sorting.
			if (newlist.size() > 0) {
				System.out.println("顶端：" + String.valueOf(newlist.get(0)));
				System.out.println("末端：" + String.valueOf(newlist.get(newlist.size() - 1)));
			}

			changed = true;
		}

		return messageRespResult;
	}

	@Override
	public void showData(Object obj) {
		MessageRespResult messageRespResult = (MessageRespResult) obj;
		if (messageRespResult != null) {
			Toast.makeText(_self, messageRespResult.getDesc(),
					Toast.LENGTH_LONG).show();
		}

		if (changed) {
			list.clear();
			list.addAll(newlist);
			adapter.notifyDataSetChanged();
		} else if (direction == 0) {
			listView.removeFooterView(footer);
		}

		listView.onRefreshComplete();
		changed = false;
	}

	/**
	 * Rows come back ordered by Id ascending and limited to this box, the current account and its
	 * user type, then are filtered by searchKey on title or content.
	 */
	private List<Message> getRecvMsgListFromLocal() {
		List<Message> msglist = new ArrayList<Message>();
		msglist.clear();

		List<Message> all = null;
		try {
			all = dao.queryBuilder().orderBy("Id", true).where()
					.eq("Type", key).and().eq("owner", Pub.user.getAccount())
					.and().eq("UserType", Pub.user.getUserType()).query();// Id从小到大
		} catch (SQLException e) {
			e.printStackTrace();
		}
		for (Message message : all) {
			if (message.getTitle().contains(searchKey)
					|| message.getContent().contains(searchKey))
				msglist.add(message);
		}

		System.out.println(msglist.size());

		return msglist;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent msgcontent = new Intent(this, MsgContentActivity.class);
		msgcontent.putExtra("msg", list.get(position));
		startActivity(msgcontent);
	}

	private void addPageMore() {
		footer = LayoutInflater.from(this).inflate(R.layout.more, null);
		listView.addFooterView(footer);
		moreTextView = (TextView) footer.findViewById(R.id.more_id);
		moreTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records the oldest shown item's id; direction 0 then makes getData send the last
				// item's id.
				if (list != null && list.size() > 0) {
					id = list.get(list.size() - 1).getId();
				} else
					id = 0;

				direction = 0;
				doInBack("取更多");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			searchKey = edt_searchKey.getText().toString().trim();

			doInBack();
			break;

		default:
			break;
		}
	}

	private MiwListView.OnRefreshListener refreshListener = new MiwListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Records the newest shown item's id before a refresh.
			if (list != null && list.size() > 0) {
				id = list.get(0).getId();
			}

			direction = 1;
			doInBack("取最新");
		}
	};

	private IInitor initor = new MsgInitor(this);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back hands control to Logout.exit and is consumed here.
			Logout.exit(_parent);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
