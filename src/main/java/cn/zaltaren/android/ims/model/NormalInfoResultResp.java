/*
 * Wraps a reply with an int Code, a Desc message and a NormalInfoResult in Result, the outer layer
 * around the counters and NormalInfo list; toString prints the nested object through its own
 * toString.
 */
package cn.zaltaren.android.ims.model;

public class NormalInfoResultResp {
    private int Code;
    private String Desc;
    private NormalInfoResult Result;
    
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
	public NormalInfoResult getResult() {
		return Result;
	}
	public void setResult(NormalInfoResult result) {
		Result = result;
	}
	@Override
	public String toString() {
		return "NormalInfoResultResp [Code=" + Code + ", Desc=" + Desc
				+ ", Result=" + Result + "]";
	}
	public NormalInfoResultResp(int code, String desc, NormalInfoResult result) {
		super();
		Code = code;
		Desc = desc;
		Result = result;
	}
	public NormalInfoResultResp() {
		super();
	}
    
}
