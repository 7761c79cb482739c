/*
 * Holds a reply's Code and Desc. It is read-only, with no setters.
 */
package cn.zaltaren.android.ims.model;

/**
 * 修改信息、发送消息返回的结果
 */
public class UpdateInfoResp {
	private int Code;
	private String Desc;

	public int getCode() {
		return Code;
	}

	public String getDesc() {
		return Desc;
	}
}
