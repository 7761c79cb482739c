/*
 * Supplies checkbox rows for picking teachers in a new message. initView inflates item_teacherlist
 * and attaches the caller's click listener once. fillView sets the name and checked state from the
 * NormalInfo item and stores the item as the checkbox's tag. The tag lets the shared listener find
 * and update the item behind the clicked box. setChecked does not trigger the OnClickListener.
 */
package cn.zaltaren.android.ims.pubs;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.zaltaren.android.ims.R;
import cn.zaltaren.android.ims.model.NormalInfo;
import cn.zaltaren.android.miwView.IInitor;

/**
 * 新消息选择教师
 * */
public class NewMsgInitor implements IInitor
{
	private Context context;
	private View.OnClickListener clickListener;

	public NewMsgInitor(Context context, View.OnClickListener clickListener)
	{
		this.context = context;
		this.clickListener = clickListener;
	}

	@Override
	public View initView(View view, Object data, String method, int pos)
	{
		View v = LinearLayout.inflate(context, R.layout.item_teacherlist, null);
		CheckBox cb_isChecked = (CheckBox) v.findViewById(R.id.cb_select);
		cb_isChecked.setOnClickListener(clickListener);
		return v;
	}

	@Override
	public View fillView(View view, Object data, String method, int pos)
	{
		NormalInfo item = (NormalInfo) data;
		CheckBox cb_isChecked = (CheckBox) view.findViewById(R.id.cb_select);
		cb_isChecked.setText(item.getName());
		cb_isChecked.setChecked(item.isChecked());
		cb_isChecked.setTag(item);
		return view;
	}
}
