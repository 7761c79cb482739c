/*
 * Holds a login reply as an int Code, a Desc message and a ClientKey in Result; the fields are
 * public as well as having accessors, so code may set them directly, and with the empty
 * constructor Code starts at 0 while Desc and Result are null.
 */
package cn.zaltaren.android.ims.model;

/**
 * 登录返回解析后的java bean对象
 *
 */
public class LoginResp {

	/**
	 * @Code 错误状态码
	 * @Desc 登录后具体的提示消息
	 * @Result 返回获取到的clientKey
	 *
	 */
	public int Code;
	public String Desc;
	public ClientKey Result;

	public LoginResp() {
		super();
	}
	
	public LoginResp(int code, String desc, ClientKey result) {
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

	public ClientKey getResult() {
		return Result;
	}

	public void setResult(ClientKey result) {
		Result = result;
	}

	@Override
	public String toString() {
		return "LoginResp [Code=" + Code + ", Desc=" + Desc + ", Result="
				+ Result + "]";
	}

}
