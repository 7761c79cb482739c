/*
 * Shows a searchable, pull-to-refresh list of news items (Type 2) for the current user, backed by
 * the local Message table. Loads go through doInBack: getData picks an anchor id from the locally
 * stored rows, asks API.getInfoList for newer or older items, upserts them with Pub.saveToDB and
 * builds a sorted copy in newinfolist. showData, given getData's result, swaps that copy into the
 * adapter's list. The changed flag carries the outcome from getData to showData, and direction is
 * set by the refresh listener and the footer before each load.
 */
package cn.zaltaren.android.ims.pubs.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zaltaren.android.base.DbBaseActivity;
import cn.zaltaren.android.ims.R;
import cn.zaltaren.android.ims.db.DatabaseHelper;
import cn.zaltaren.android.ims.model.Message;
import cn.zaltaren.android.ims.model.MessageRespResult;
import cn.zaltaren.android.ims.pubs.API;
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

@SuppressLint("HandlerLeak")
public class InformationActivity extends DbBaseActivity<DatabaseHelper>
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Kept for the anonymous IInitor, where this would refer to the initor rather than the
	 * activity.
	 */
	Context context = this;

	MiwListView infolist_listview;
	EditText edt_searchkey;
	String searchKey = "";
	Button btn_search;
	TextView txt_title;

	private TextView moreTextView;
	private View footer;

	/**
	 * 1 asks for newer items, 0 for older ones; a search does not reset it, so a search after a
	 * "more" load still sends 0.
	 */
	private int direction = 1;
	private RuntimeExceptionDao<Message, Integer> dao;

	private MiwAdapter adapter;
	/**
	 * infolist backs the adapter and is only refilled in showData; newinfolist is built separately
	 * in getData.
	 */
	List<Message> infolist = new ArrayList<Message>();
	private List<Message> newinfolist = new ArrayList<Message>();

	/**
	 * Set by getData when rows were saved or the list was rebuilt; showData reads it and resets
	 * it.
	 */
	private boolean changed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		Logout.activityList.add(this);

		dao = getHelper().getRuntimeExceptionDao(Message.class);

		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);

		edt_searchkey = (EditText) findViewById(R.id.edt_searchkey);

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("资讯");

		infolist_listview = (MiwListView) findViewById(R.id.information_listview);

		// infolist is handed to the adapter here and later cleared and refilled in place before
		// notifyDataSetChanged, rather than reassigned.
		adapter = new MiwAdapter(initor, infolist, "");

		addPageMore();

		infolist_listview.setAdapter(adapter);
		infolist_listview.setonRefreshListener(refreshListener);
		infolist_listview.setOnItemClickListener(this);

		doInBack("取最新");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent msgcontent = new Intent(this, MsgContentActivity.class);
		// MsgContentActivity reads the Message back under the same "msg" key.
		msgcontent.putExtra("msg", infolist.get(position));
		startActivity(msgcontent);
	}

	@Override
	public Object getData(Object... param) {
		MessageRespResult messageRespResult = null;
		List<Message> tmplist = new ArrayList<Message>();
		// The server is queried when a label was passed (refresh or "more") or when nothing is
		// shown yet; a search passes no label, so with a non-empty list it only re-filters local
		// rows.
		if (param.length > 0 || infolist.size() == 0) {
			try {
				// Local rows go into tmplist first, so they are saved again together with the
				// fetched ones below.
				tmplist.addAll(getInformationListFromLocal());
				int msgId = 0;
				// Anchor: for "取最新" the first local row's id, otherwise the last; with no local
				// rows 0 is sent. Local ids [5, 9, 7] in query order give 5 for newest and 7 for
				// more.
				if (tmplist.size() > 0) {
					if (param.length > 0 && "取最新".equals(param[0])) {
						msgId = tmplist.get(0).getId();
					} else {
						msgId = tmplist.get(tmplist.size() - 1).getId();
					}
				}

				messageRespResult = API.getInfoList(direction, msgId, searchKey);

				if (messageRespResult != null
						&& messageRespResult.getResult().getList() != null) {
					tmplist.addAll(messageRespResult.getResult().getList());

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Because tmplist also holds local rows, it is non-empty whenever anything is stored, and
		// changed is then set.
		if (tmplist.size() > 0) {
			Pub.saveToDB(tmplist, dao);
			changed = true;
		}

		// With no label (search) the list is rebuilt from local rows even if nothing was saved;
		// sorting uses Message's natural order.
		if (changed || param.length == 0) {
			newinfolist.clear();
			newinfolist.addAll(getInformationListFromLocal());
			Collections.sort(newinfolist);
			changed = true;
		}

		return messageRespResult;
	}

	@Override
	public void showData(Object obj) {
		MessageRespResult messageRespResult = (MessageRespResult) obj;
		// Any non-null response shows its desc as a toast, whatever its code.
		if (messageRespResult != null) {
			Toast.makeText(_self, messageRespResult.getDesc(),
					Toast.LENGTH_LONG).show();
		}

		if (changed) {
			infolist.clear();
			infolist.addAll(newinfolist);
			adapter.notifyDataSetChanged();
		} else if (direction == 0) {
			infolist_listview.removeFooterView(footer);
		}

		infolist_listview.onRefreshComplete();
		// Reset so the next load starts with no pending change.
		changed = false;
	}

	/**
	 * The query matches Type 2 and the current account; titles or contents are then filtered for
	 * searchKey in memory, and an empty key keeps every row.
	 */
	private List<Message> getInformationListFromLocal() {
		List<Message> informationlist = new ArrayList<Message>();
		informationlist.clear();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Type", 2);
		map.put("owner", Pub.user.getAccount());

		List<Message> all = dao.queryForFieldValues(map);
		for (Message message : all) {
			if (message.getTitle().contains(searchKey)
					|| message.getContent().contains(searchKey))
				informationlist.add(message);
		}

		return informationlist;
	}

	private void addPageMore() {
		footer = LayoutInflater.from(this).inflate(R.layout.more, null);
		infolist_listview.addFooterView(footer);
		moreTextView = (TextView) footer.findViewById(R.id.more_id);
		moreTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before the load so getData sends direction 0 to the server.
				direction = 0;
				doInBack("取更多");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			// Trimmed; an empty key makes the local filter keep everything.
			searchKey = edt_searchkey.getText().toString().trim();

			doInBack();
			break;

		default:
			break;
		}
	}

	private IInitor initor = new IInitor() {
		@Override
		public View initView(View view, Object obj, String method, int pos) {
			View v = LinearLayout.inflate(context, R.layout.item_msg, null);
			return v;
		}

		@Override
		public View fillView(View view, Object obj, String method, int pos) {
			TextView txt_title = (TextView) view.findViewById(R.id.txt_msgtitle);
			TextView txt_time = (TextView) view.findViewById(R.id.txt_msgtime);
			TextView txt_content = (TextView) view.findViewById(R.id.txt_msgcontent);

			Message data = (Message) obj;
			txt_title.setText(data.getTitle());
			txt_time.setText(data.getTime());
			txt_content.setText(data.getContent());

			return view;
		}
	};

	private MiwListView.OnRefreshListener refreshListener = new MiwListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			direction = 1;
			doInBack("取最新");
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back calls Logout.exit with _parent and the key is then consumed, so the default
			// back handling does not run.
			Logout.exit(_parent);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
