/*
 * Read-only except for the local checked flag. toString returns Name, which is the text a spinner
 * adapter shows, e.g. the area 五华区 in the register test.
 */
package cn.zaltaren.android.ims.model;

/**
 * 地区、年级、收费类型及发送对象等通用条目
 */
public class NormalInfo {
	private int Id;
	private String Name;
	private int Type;
	/** 本地选中状态 */
	private boolean checked;

	public int getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public int getType() {
		return Type;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public String toString() {
		return Name;
	}
}
