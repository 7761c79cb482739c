/*
 * Immutable menu entry for the send screen, set once through the constructor. flag is stored but
 * has no getter.
 */
package cn.zaltaren.android.ims.model;

/**
 * 发消息画面的菜单项
 */
public class MsgMenu {
	private int id;
	private String name;
	private boolean flag;
	private String unit;

	public MsgMenu(int id, String name, boolean flag, String unit) {
		this.id = id;
		this.name = name;
		this.flag = flag;
		this.unit = unit;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUnit() {
		return unit;
	}
}
