/*
 * Reply of the new-message check, holding a count, a text and a type. It has no setters or
 * constructor, so its fields are filled reflectively.
 */
package cn.zaltaren.android.ims.model;

/**
 * 检查新消息返回的内容
 */
public class CheckNew {
	private int Count;
	private String Msg;
	private int Type;

	public int getCount() {
		return Count;
	}

	public String getMsg() {
		return Msg;
	}

	public int getType() {
		return Type;
	}
}
