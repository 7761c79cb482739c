/*
 * Supplies checkbox rows for picking classes in a new message. The shared click listener is
 * attached once when a row is inflated. fillView stores the NormalInfo item as the checkbox's tag,
 * so the listener can tell which item was clicked. Setting the checked state from the item does
 * not fire the OnClickListener, so restoring state on refill causes no extra clicks.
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
 * 新消息选择班级
 * */
public class NewMsgGroupInitor implements IInitor
{
	private Context context;
	private View.OnClickListener onclick;
	public NewMsgGroupInitor(Context context,View.OnClickListener onclick)
	{
		this.context = context;
		this.onclick = onclick;
	}
	@Override
	public View initView(View view, Object data, String method, int pos)
	{
		View v = LinearLayout.inflate(context, R.layout.item_newmsggroup, null);
		CheckBox cb = (CheckBox) v.findViewById(R.id.cb_group);
		cb.setOnClickListener(onclick);
		return v;
	}

	@Override
	public View fillView(View view, Object data, String method, int pos)
	{
		NormalInfo item = (NormalInfo) data;
		CheckBox cb = (CheckBox) view.findViewById(R.id.cb_group);
		cb.setChecked(item.isChecked());
		cb.setText(item.getName());
		cb.setTag(item);
		return view;
	}
}
