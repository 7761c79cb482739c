/*
 * Builds and fills list rows for fee and balance logs from Message items. initView always inflates
 * a fresh item_feelog row and ignores the view passed to it. fillView looks up that row's text
 * views by id and fills them according to the type given at construction.
 */
package cn.zaltaren.android.ims.pubs;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zaltaren.android.ims.R;
import cn.zaltaren.android.ims.model.Message;
import cn.zaltaren.android.miwView.IInitor;

public class FeeLogInitor implements IInitor
{
	private Context context;
	/**
	 * The type is fixed at construction and selects which Message fields go into the row.
	 */
	private int type;

	/**
	 * @param type
	 *            1:账户余额明细2:学生待缴纳缴费项目3:学生缴费记录4:学生消费记录
	 */
	public FeeLogInitor(Context context, int type)
	{
		this.type = type;
		this.context = context;
	}

	@Override
	public View initView(View view, Object obj, String method, int pos)
	{
		View v = LinearLayout.inflate(context, R.layout.item_feelog, null);
		return v;
	}

	@Override
	public View fillView(View view, Object obj, String method, int pos)
	{
		TextView txt_time = (TextView) view.findViewById(R.id.txt_feelogtime);
		TextView txt_money = (TextView) view.findViewById(R.id.txt_feelogmoney);
		TextView txt_feelogtitle = (TextView) view.findViewById(R.id.txt_feelogtitle);
		TextView txt_way = (TextView) view.findViewById(R.id.txt_way);
		Message data = (Message) obj;
		// Type 3 shows the content in the way field with the title visible. Type 4 shows the way
		// with the title hidden. Every other type shows the title in the way field. Time and fee
		// are filled for all types.
		if (type == 3)
		{
			txt_way.setText(data.getContent());
			txt_feelogtitle.setText(data.getTitle());
			txt_feelogtitle.setVisibility(View.VISIBLE);
		}else if(type ==4){
			txt_way.setText(data.getWay());
			txt_feelogtitle.setVisibility(View.GONE);
		}else
		{
			txt_way.setText(data.getTitle());
			txt_feelogtitle.setVisibility(View.GONE);
		}
		txt_time.setText(data.getTime());
		txt_money.setText(data.getFee());
		return view;
	}

}
