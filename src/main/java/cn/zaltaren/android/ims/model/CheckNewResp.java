/*
 * Holds a decoded reply made of an int Code, a Desc message and a CheckNew payload in Result; the
 * constructors and setters only store what they are given, and toString prints any null field as
 * the text null.
 */
package cn.zaltaren.android.ims.model;

public class CheckNewResp {
    private int Code;
    private String Desc;
    private CheckNew Result;
	public int getCode() {
		return Code;
	}
	public void setCode(int code) {
		Code = code;
	}
	public String getDesc() {
		return Desc;
	}
	public void setDesc(String desc) {
		Desc = desc;
	}
	public CheckNew getResult() {
		return Result;
	}
	public void setResult(CheckNew result) {
		Result = result;
	}
	@Override
	public String toString() {
		return "CheckNewResp [Code=" + Code + ", Desc=" + Desc + ", Result="
				+ Result + "]";
	}
	public CheckNewResp(int code, String desc, CheckNew result) {
		super();
		Code = code;
		Desc = desc;
		Result = result;
	}
	public CheckNewResp() {
		super();
	}
    

    
}
