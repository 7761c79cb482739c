/*
 * Wraps a user-info reply as Code, Desc and a UserInfo held in the field Result, whose accessors
 * are named getUserinfo and setUserinfo and whose toString label is userinfo. Only the
 * three-argument constructor exists, so an empty instance cannot be created with new.
 */
package cn.zaltaren.android.ims.model;

/**
 * 获取用户信息请求返回后的结果对象
 *
 */
public class UserinfoRespResult {

	/**
	 * @Code 错误状态码
	 * @Desc 具体的提示消息
	 * @Result 返回获取到的用户信息
	 *
	 */
	private int Code;
	private String Desc;
	private UserInfo Result;
	
	public UserinfoRespResult( int code, String desc,
			UserInfo userinfo) {
		super();
		Code = code;
		Desc = desc;
		Result = userinfo;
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
	public UserInfo getUserinfo() {
		return Result;
	}
	public void setUserinfo(UserInfo userinfo) {
		this.Result = userinfo;
	}
	@Override
	public String toString() {
		return "UserinfoRespResult [code=" + Code + ", desc=" + Desc
				+ ", userinfo=" + Result + "]";
	}
	
	
}
