/*
 * Groups six device and client values into one object: brand, model, a numeric OS type, OS
 * version, client version and a device code. It holds no logic. The six-argument constructor fills
 * every field in one step, while the empty one leaves the strings null and TerminalOSTyp at 0
 * until the setters fill them.
 */
package cn.zaltaren.android.ims.model;

/**
 * 客户端信息录入接口的上送对象
 *
 */
public class DeviceInfo {

	/**
	 * @TerminalBrand 终端品牌
	 * @TerminalModel 终端型号
	 * @TerminalOSTyp 终端系统类型
	 * @TerminalOSVersion 终端的系统版本
	 * @ClientVersion 客户端版本
	 * @DevUUID 机器码
	 * 
	 */
	
	private String TerminalBrand;
	private String TerminalModel;
	/**
	 * The only int field here; on an object made by the empty constructor it stays 0 until
	 * setTerminalOSTyp is called.
	 */
	private int TerminalOSTyp;
	private String TerminalOSVersion;
	private String ClientVersion;
	private String DevUUID;
	
	public String getTerminalBrand() {
		return TerminalBrand;
	}

	public void setTerminalBrand(String terminalBrand) {
		TerminalBrand = terminalBrand;
	}

	public String getTerminalModel() {
		return TerminalModel;
	}

	public void setTerminalModel(String terminalModel) {
		TerminalModel = terminalModel;
	}

	public int getTerminalOSTyp() {
		return TerminalOSTyp;
	}

	public void setTerminalOSTyp(int terminalOSTyp) {
		TerminalOSTyp = terminalOSTyp;
	}

	public String getTerminalOSVersion() {
		return TerminalOSVersion;
	}

	public void setTerminalOSVersion(String terminalOSVersion) {
		TerminalOSVersion = terminalOSVersion;
	}

	public String getClientVersion() {
		return ClientVersion;
	}

	public void setClientVersion(String clientVersion) {
		ClientVersion = clientVersion;
	}

	public String getDevUUID() {
		return DevUUID;
	}

	public void setDevUUID(String devUUID) {
		DevUUID = devUUID;
	}

	@Override
	public String toString() {
		return "DeviceInfo [TerminalBrand=" + TerminalBrand
				+ ", TerminalModel=" + TerminalModel + ", TerminalOSTyp="
				+ TerminalOSTyp + ", TerminalOSVersion=" + TerminalOSVersion
				+ ", ClientVersion=" + ClientVersion + ", DevUUID=" + DevUUID
				+ "]";
	}

	/**
	 * Argument order follows the field order, with the int OS type third; swapping two of the
	 * String arguments still compiles, so callers must keep this order.
	 */
	public DeviceInfo(String terminalBrand, String terminalModel,
			int terminalOSTyp, String terminalOSVersion, String clientVersion,
			String devUUID) {
		super();
		TerminalBrand = terminalBrand;
		TerminalModel = terminalModel;
		TerminalOSTyp = terminalOSTyp;
		TerminalOSVersion = terminalOSVersion;
		ClientVersion = clientVersion;
		DevUUID = devUUID;
	}
	
	public DeviceInfo() {
		super();
	}
	
	
	
	
}
