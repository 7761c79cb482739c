package cn.zaltaren.android.miwView;

import android.view.View;

/**
 * 初始化接口
 */
public interface IInitor {
	/**
	 * 初始化view
	 * 
	 * @param convertView
	 * @param object
	 * @param method
	 * @param index
	 */
	public View initView(View convertView, Object object, String method,
			int index);

	/**
	 * 填充view
	 * 
	 * @param convertView
	 * @param object
	 * @param method
	 * @param index
	 */
	public View fillView(View convertView, Object object, String method,
			int index);
}
