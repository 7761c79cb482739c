/*
 * Feeds a list to an AdapterView and hands all row rendering to an IInitor. initView runs only
 * when no recycled view is supplied, fillView runs for every row, and the method string is passed
 * through unchanged.
 */
package cn.zaltaren.android.miwView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通过实现IInitor 回调的view初始化方法
 * 存在的缺陷：所有view只有一种布局
 */

public class MiwAdapter extends BaseAdapter {
	private IInitor init;
	private List<?> list;
	private String method = "";

	public MiwAdapter(IInitor tempinit, List<?> templist, String tempmethod) {
		init = tempinit;
		list = templist;
		method = tempmethod;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		synchronized (this) {
			if (convertView == null) {
				convertView = init.initView(convertView, list.get(index),
						method, index);
			}
			
			synchronized (this) {
				convertView = init.fillView(convertView, list.get(index),
						method, index);
			}
		}
		return convertView;
	}

	@Override
	public final synchronized int getCount() {
		return list.size();
	}

	@Override
	public final synchronized Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public final synchronized long getItemId(int pos) {
		// The row position doubles as the id, so an id follows the position and not the item when
		// the list changes.
		return pos;
	}

}
