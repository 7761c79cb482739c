/*
 * Wraps one string in a public field, so callers can use it directly or through the accessors;
 * toString labels it clientKey in lower case.
 */
package cn.zaltaren.android.ims.model;

/**
 * 录入手机客户端信息返回的clientKey
 */
public class ClientKey {
	
	public String ClientKey;
	
	public ClientKey() {
		
	}
	
	public ClientKey(String clientKey) {
		super();
		ClientKey = clientKey;
	}

	public String getClientKey() {
		return ClientKey;
	}

	public void setClientKey(String clientKey) {
		ClientKey = clientKey;
	}

	@Override
	public String toString() {
		return "ClientKey [clientKey=" + ClientKey + "]";
	}
	
}
