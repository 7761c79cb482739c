/*
 * Shows one Message passed in the "msg" extra: its title and time in text views and its content
 * inside a minimal XHTML page in a transparent WebView. getData returns null and onCreate calls
 * showData directly, so nothing is fetched; the back button finishes the activity.
 */
package cn.zaltaren.android.ims.pubs.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.zaltaren.android.base.DbBaseActivity;
import cn.zaltaren.android.ims.R;
import cn.zaltaren.android.ims.db.DatabaseHelper;
import cn.zaltaren.android.ims.model.Message;

public class MsgContentActivity extends DbBaseActivity<DatabaseHelper> implements View.OnClickListener{
	private Message message;

	Button btn_back;
	WebView webView;
	TextView title_text;
	TextView msgtitle_text;
	TextView msgtime_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_msgcontent);

		// Put there by the list activities' onItemClick.
		message = (Message) getIntent().getExtras().get("msg");

		btn_back = (Button) findViewById(R.id.btn_Back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		
		title_text = (TextView) findViewById(R.id.txt_title);

		title_text.setText("详情");

		msgtitle_text = (TextView) findViewById(R.id.msgtitle_text);
		msgtitle_text.setText(message.getTitle());

		msgtime_text = (TextView) findViewById(R.id.msgtime_text);
		msgtime_text.setText(message.getTime().toString());

		webView = (WebView) findViewById(R.id.msgcontent_webview);
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		showData(null);
	}

	@Override
	public Object getData(Object... param) {
		return null;
	}

	@Override
	public void showData(Object obj) {
		// The leading ";" makes the style read ";font-size:16px;", an empty declaration CSS
		// parsers skip.
		String fSize = ";font-size:16px";
		String layout = "<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.0 Transitional//EN' 'http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd'>"
				+ "<html xmlns='http://www.w3.org/1999/xhtml'><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8' />";
		layout += "<body>";

		String content = message.getContent();
		// Content is inserted as raw HTML, so its markup is rendered rather than shown as text.
		layout += "<div style='" + fSize + ";'>" + content + "</div>";
		layout += "</body></html>";

		// loadDataWithBaseURL takes the page as plain UTF-8 text, with no percent-encoding needed
		// for non-ASCII content.
		webView.loadDataWithBaseURL("x-data://base", layout, "text/html",
				"UTF-8", null);
		webView.setPadding(10, 10, 0, 10);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Back:
			finish();
			break;
		default:
			break;
		}
	}
}
