/*
 * Wraps a reply carrying an int Code, a Desc message and a NewMsgMenuResultList in Result; the
 * setters and constructors only store what they are given, and the empty constructor leaves Result
 * null until setResult is called.
 */
package cn.zaltaren.android.ims.model;

public class NewMsgMenuRespResult {
    private int Code;
    private String Desc;
    private NewMsgMenuResultList Result;
    
	public NewMsgMenuRespResult() {
		super();
	}

	public NewMsgMenuRespResult(int code, String desc,
			NewMsgMenuResultList result) {
		super();
		Code = code;
		Desc = desc;
		Result = result;
	}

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

	public NewMsgMenuResultList getResult() {
		return Result;
	}

	public void setResult(NewMsgMenuResultList result) {
		Result = result;
	}


	@Override
	public String toString() {
		return "NewMsgRespResult [Code=" + Code + ", Desc=" + Desc + ", Result="
				+ Result + "]";
	}

    

}
