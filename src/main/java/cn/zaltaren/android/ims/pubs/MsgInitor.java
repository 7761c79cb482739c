/*
 * Supplies rows for a message list. initView inflates a new item_msg row each time, and fillView
 * copies a Message's title, time and content into that row's text views. fillView expects a view
 * from item_msg and an obj that is a Message.
 */
package cn.zaltaren.android.ims.pubs;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zaltaren.android.ims.R;
import cn.zaltaren.android.ims.model.Message;
import cn.zaltaren.android.miwView.IInitor;

/**
 * 消息列表的项
 * */
public class MsgInitor implements IInitor
{
	private Context context;

	public MsgInitor(Context context)
	{
		this.context = context;
	}

	@Override
	public View initView(View view, Object obj, String method, int pos)
	{
		View v = LinearLayout.inflate(context, R.layout.item_msg, null);
		return v;
	}

	@Override
	public View fillView(View view, Object obj, String method, int pos)
	{
		TextView txt_title = (TextView) view.findViewById(R.id.txt_msgtitle);
		TextView txt_time = (TextView) view.findViewById(R.id.txt_msgtime);
		TextView txt_content = (TextView) view.findViewById(R.id.txt_msgcontent);

		Message data = (Message) obj;
		txt_title.setText(data.getTitle());
		txt_time.setText(data.getTime());
		txt_content.setText(data.getContent());
		return view;
	}
}
