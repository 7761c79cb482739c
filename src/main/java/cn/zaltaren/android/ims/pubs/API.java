/*
 * Static gateway to the HTTP server that the app's screens call for login, registration, profile,
 * fee, message and version data. Each method builds a map of form fields, sends it with
 * EdUtls.getResponse to one of the URL constants, and turns the reply into a model type with
 * EdUtls.parseJson. Most calls send the session key held in Pub.clientKey. login and register set
 * that key from a successful reply, so one of them must succeed before the other calls can
 * identify the user. Most methods return whatever parseJson yields, and callers must handle a
 * missing result.
 */
package cn.zaltaren.android.ims.pubs;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import cn.zaltaren.android.ims.model.CheckNewResp;
import cn.zaltaren.android.ims.model.DeviceInfo;
import cn.zaltaren.android.ims.model.LoginResp;
import cn.zaltaren.android.ims.model.MessageRespResult;
import cn.zaltaren.android.ims.model.NormalInfo;
import cn.zaltaren.android.ims.model.NormalInfoResultResp;
import cn.zaltaren.android.ims.model.UpdateInfoResp;
import cn.zaltaren.android.ims.model.UserInfo;
import cn.zaltaren.android.ims.model.UserinfoRespResult;
import cn.zaltaren.android.ims.patriarch.activity.PayTheFeeActivity;
import cn.zaltaren.android.ims.pubs.activity.SetPasswordActivity;
import cn.zaltaren.android.ims.pubs.activity.SettingActivity;
import cn.zaltaren.ynedu.EdUtls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 所有接口
 * 
 */
public class API
{
	/**
	 * The host is read from the system property "ims.server" once, when the class loads. Setting
	 * the property later does not change any URL. Every endpoint is plain HTTP under
	 * /hxtsvc/http/.
	 */
	public static final String URL = System.getProperty("ims.server", "203.0.113.10");
	public static final String URL_LOGIN = "http://" + URL + "/hxtsvc/http/client/Login";
	public static final String URL_REGISTER = "http://" + URL + "/hxtsvc/http/Client/Register";
	public static final String URL_CHECKVERSION = "http://" + URL + "/hxtsvc/http/Client/CheckUpdate";
	public static final String URL_UPDATEUSERINFO = "http://" + URL + "/hxtsvc/http/Client/EditInfo";
	public static final String URL_HXTYE = "http://" + URL + "/hxtsvc/http/Client/FeeList";
	public static final String URL_IFEEMLIST = "http://" + URL + "/hxtsvc/http/Client/IFeeMList";
	public static final String URL_AREALIST = "http://" + URL + "/hxtsvc/http/Client/AreaList";
	public static final String URL_GRADELIST = "http://" + URL + "/hxtsvc/http/Client/GradeList";
	public static final String URL_ZXZSYE = "http://" + URL + "/hxtsvc/http/Client/IFeeList";
	public static final String URL_CZCS = "http://" + URL + "/hxtsvc/http/Client/PayFeeList";
	public static final String URL_PAYFEE = "http://" + URL + "/hxtsvc/http/Client/PayFee";
	public static final String URL_RECVMSG = "http://" + URL + "/hxtsvc/http/Client/RecvMsgList";
	public static final String URL_SENDMSG = "http://" + URL + "/hxtsvc/http/Client/SendMsgList";
	public static final String URL_SUBMITMSG = "http://" + URL + "/hxtsvc/http/Client/SubmitMsg";
	public static final String URL_MSGOBJ = "http://" + URL + "/hxtsvc/http/Client/MsgObj";
	public static final String URL_INFOLIST = "http://" + URL + "/hxtsvc/http/Client/InfoList";
	public static final String URL_EDITPWD = "http://" + URL + "/hxtsvc/http/Client/EditPwd";
	public static final String URL_USERINFO = "http://" + URL + "/hxtsvc/http/Client/Info";
	public static final String URL_CHECKNEWMSG = "http://" + URL + "/hxtsvc/http/client/CheckNewMsg";
	public static final String URL_SUBMARK = "http://" + URL + "/hxtsvc/http/Client/SubMark";
	public static final String URL_EDITSUBMARK = "http://" + URL + "/hxtsvc/http/Client/EditSubMark";
	static
	{
		// The static block runs once, before the first method of this class runs, so the flag is
		// set before any request is sent.
		EdUtls._isDEBUG = true;
	}
	/**
	 * Sends the old and new password together with the session key and returns the server's result
	 * code.
	 */
	public static int updatePassword(String oldpass, String newpass)
	{
		String url = URL_EDITPWD;
		Map<String, String> map = new HashMap<String, String>();
		map.put("ClientKey", Pub.clientKey);
		map.put("OldPwd", oldpass);
		map.put("NewPwd", newpass);
		String reString = EdUtls.getResponse(url, map);
		SetPasswordActivity.UpdatePasswordResp updatePasswordResp = (SetPasswordActivity.UpdatePasswordResp) EdUtls.parseJson(reString,
				SetPasswordActivity.UpdatePasswordResp.class);
		// When the reply cannot be parsed into a response object, -1000 is returned so the caller
		// still gets an int it can test.
		return (updatePasswordResp != null && !"".equals(updatePasswordResp.getCode())) ? updatePasswordResp.getCode() : -1000;
	}

	/**
	 * Reads the current subscription flags for the logged-in user. Returns null if no response
	 * object is parsed.
	 */
	public static SettingActivity.ResultResp getSubStatus()
	{
		String url = URL_SUBMARK;
		Map<String, String> map = new HashMap<String, String>();
		map.put("ClientKey", Pub.clientKey);
		String reString = EdUtls.getResponse(url, map);
		SettingActivity.ResultResp resultResp = (SettingActivity.ResultResp) EdUtls.parseJson(reString, SettingActivity.ResultResp.class);
		return resultResp;
	}

	/**
	 * The three flags are sent as decimal strings, so any int is passed through as is. The
	 * server's description is shown as a long toast, and nothing is shown when no response is
	 * parsed. The caller must pass a Context that can show a Toast.
	 */
	public static void updateSubStatus(Context context, int isSubSms, int isSubEmail, int isSubClient, String tel, String email)
	{
		String url = URL_EDITSUBMARK;
		Map<String, String> map = new HashMap<String, String>();
		map.put("ClientKey", Pub.clientKey);
		map.put("IsSubSms", isSubSms + "");
		map.put("Tels", tel);
		map.put("IsSubEmail", isSubEmail + "");
		map.put("Emails", email);
		map.put("IsSubClient", isSubClient + "");
		String reString = EdUtls.getResponse(url, map);
		SettingActivity.UpdateResultResp updateResultResp = (SettingActivity.UpdateResultResp) EdUtls.parseJson(reString,
				SettingActivity.UpdateResultResp.class);
		if (updateResultResp != null)
			Toast.makeText(context, updateResultResp.getDesc(), Toast.LENGTH_LONG).show();
	}

	/**
	 * Only the session key identifies the user. Every profile field is sent on every call, so the
	 * caller must fill unchanged fields with their current values.
	 */
	public static UpdateInfoResp updateUserInfo(String name, String eName, String mobile, String telA, String telB, String email, int areaId,
			int gradeId, int iFeeId)
	{
		String url = URL_UPDATEUSERINFO;
		Map<String, String> map = new HashMap<String, String>();
		map.put("ClientKey", Pub.clientKey);
		map.put("Name", name);
		map.put("EName", eName);
		map.put("Mobile", mobile);
		map.put("TelA", telA);
		map.put("TelB", telB);
		map.put("Email", email);
		map.put("AreaId", areaId + "");
		map.put("GradeId", gradeId + "");
		map.put("IFeeType", iFeeId + "");
		String reString = EdUtls.getResponse(url, map);
		UpdateInfoResp resp = (UpdateInfoResp) EdUtls.parseJson(reString, UpdateInfoResp.class);
		return resp;
	}

	/**
	 * 检测版本更新
	 * 
	 * @param context
	 */
	public static SettingActivity.CheckVersionResultResp checkVersion(Context context, String versionName)
	{
		String url = URL_CHECKVERSION;
		Map<String, String> map = new HashMap<String, String>();
		// The OS type is taken from the device info, and the caller supplies the version name. No
		// session key is sent, so this check can run before login.
		DeviceInfo deviceInfo = Pub.getSIMInfo(context);
		map.put("TerminalOSType", deviceInfo.getTerminalOSTyp() + "");
		map.put("ClientVersion", versionName);
		String reString = EdUtls.getResponse(url, map);
		SettingActivity.CheckVersionResultResp checkVersionResultResp = (SettingActivity.CheckVersionResultResp) EdUtls.parseJson(reString,
				SettingActivity.CheckVersionResultResp.class);
		return checkVersionResultResp;
	}

	public static List<NormalInfo> getGradeList()
	{
		// The three list getters below call the shared Pub.getNormalDataFromSVR with no extra
		// parameters and differ only in the endpoint.
		List<NormalInfo> list = Pub.getNormalDataFromSVR(API.URL_GRADELIST, null);
		return list;
	}

	public static List<NormalInfo> getIFeeMList()
	{
		List<NormalInfo> list = Pub.getNormalDataFromSVR(API.URL_IFEEMLIST, null);
		return list;
	}

	public static List<NormalInfo> getAreaList()
	{
		List<NormalInfo> list = Pub.getNormalDataFromSVR(API.URL_AREALIST, null);
		return list;
	}

	/** 获取用户信息 */
	public static UserInfo getUserInfo()
	{
		// Any exception in the request or parse is printed and null is returned. This includes the
		// NullPointerException raised when parseJson yields null.
		UserInfo userInfo = null;
		try
		{
			String url = API.URL_USERINFO;
			Map<String, String> map = new HashMap<String, String>();
			map.put("ClientKey", Pub.clientKey);
			String reString = EdUtls.getResponse(url, map);
			UserinfoRespResult userinfoRespResult = (UserinfoRespResult) EdUtls.parseJson(reString, UserinfoRespResult.class);
			userInfo = userinfoRespResult.getUserinfo();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return userInfo;
	}

	/**
	 * @param userName
	 *            登陆账号
	 * @param password
	 *            密码
	 * @return errCode 登录成功与否结果描述码,0=登录成功
	 */
	public static String login(Context context, String userName, String password)
	{
		// Returns "" when no reply could be parsed, and otherwise the server code as a string,
		// with "0" meaning success.
		DeviceInfo deviceInfo = Pub.getSIMInfo(context);
		String url = API.URL_LOGIN;
		Map<String, String> map = new HashMap<String, String>();
		map.put("Name", userName);
		map.put("Pwd", password);
		map.put("Type", Pub.userType + "");
		map.put("TerminalBrand", deviceInfo.getTerminalBrand());
		map.put("TerminalModel", deviceInfo.getTerminalModel());
		map.put("TerminalOSType", deviceInfo.getTerminalOSTyp() + "");
		map.put("ClientVersion", deviceInfo.getClientVersion());
		String uuid = deviceInfo.getDevUUID();
		// A device id that is null, empty or all zeros (for example "000000000000000") is replaced
		// with the Wi-Fi MAC address, or with a random id if that fails.
		if (uuid == null || uuid.length() == 0 || uuid.matches("0+"))
		{
			uuid = getLocalMacAddress(context);
		}
		map.put("DevUUID", uuid);
		map.put("TerminalOSVersion", deviceInfo.getTerminalOSVersion());
		String reString = EdUtls.getResponse(url, map);
		LoginResp loginResp = (LoginResp) EdUtls.parseJson(reString, LoginResp.class);
		String restr = "";
		if (loginResp != null)
		{
			if (loginResp.getCode() == 0)
			{
				// On success the key is kept in memory for later calls and written to shared
				// preferences under "clientkey". commit writes it synchronously, so a later start
				// can restore it.
				Pub.clientKey = loginResp.getResult().getClientKey();
				Pub.getSPF(context).edit().putString("clientkey", Pub.clientKey).commit();
				restr = loginResp.getCode() + "";
			}
			else
			{
				restr = loginResp.getCode() + "";
			}
		}
		return restr;
	}

	/**
	 * Strips separators from the MAC, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
	 */
	private static String getLocalMacAddress(Context ctx)
	{
		String result = "";
		try
		{
			WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			result = info.getMacAddress().replaceAll(":", "").replaceAll("-", "");
		}
		catch (Exception e)
		{
			// Any failure, such as a null MAC, falls back to a 32-character random hex id. That id
			// differs on every failing call.
			result = UUID.randomUUID().toString().replace("-", "");
		}
		return result;
	}

	/**
	 * Sends the same device fields as login plus the profile fields, and returns the whole parsed
	 * response, or null.
	 */
	public static LoginResp register(Context context, String name, String pass, String tel, String email, int areaId, int industryId,
			int feetypeId)
	{
		DeviceInfo deviceInfo = Pub.getSIMInfo(context);
		String url = API.URL_REGISTER;
		Map<String, String> map = new HashMap<String, String>();
		map.put("Name", name);
		map.put("Pwd", pass);
		map.put("Tel", tel);
		map.put("Email", email);
		map.put("AreaId", areaId + "");
		// The industryId argument is sent under the GradeId field.
		map.put("GradeId", industryId + "");
		map.put("IFeeType", feetypeId + "");
		map.put("TerminalBrand", deviceInfo.getTerminalBrand());
		map.put("TerminalModel", deviceInfo.getTerminalModel());
		map.put("TerminalOSType", deviceInfo.getTerminalOSTyp() + "");
		map.put("ClientVersion", deviceInfo.getClientVersion());
		String uuid = deviceInfo.getDevUUID();
		if (uuid == null || uuid.length() == 0 || uuid.matches("0+"))
		{
			uuid = getLocalMacAddress(context);
		}
		map.put("DevUUID", uuid);
		map.put("TerminalOSVersion", deviceInfo.getTerminalOSVersion());
		String reString = EdUtls.getResponse(url, map);
		LoginResp loginResp = (LoginResp) EdUtls.parseJson(reString, LoginResp.class);
		if (loginResp != null)
		{
			if (loginResp.getCode() == 0)
			{
				// Unlike login, the new key is held only in memory and is not written to shared
				// preferences.
				Pub.clientKey = loginResp.getResult().getClientKey();
			}
		}
		return loginResp;
	}

	/**
	 * The caller chooses the endpoint, so one method serves several message lists. ID and
	 * Direction go as decimal strings.
	 */
	public static MessageRespResult getMsgList(int id, int direction, String searchKey, String url)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("ClientKey", Pub.clientKey);
		try
		{
			// The search text is URL-encoded as UTF-8 before it is put in the map, so "a b" is
			// sent as "a+b". UTF-8 is always supported, so the catch is not reached in practice.
			map.put("SearchKey", URLEncoder.encode(searchKey, "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		map.put("ID", id + "");
		map.put("Direction", direction + "");
		String reString = EdUtls.getResponse(url, map);
		MessageRespResult messageRespResult = (MessageRespResult) EdUtls.parseJson(reString, MessageRespResult.class);
		return messageRespResult;
	}

	public static List<NormalInfo> getMsgObj(int type, String classId, String classType)
	{
		String url = URL_MSGOBJ;
		Map<String, String> map = new HashMap<String, String>();
		map.put("ClientKey", Pub.clientKey);
		map.put("Type", type + "");
		map.put("ClassId", classId);
		map.put("ClassType", classType);
		String reString = EdUtls.getResponse(url, map);
		// The result is never null. It stays empty when the reply cannot be parsed or has no
		// result.
		List<NormalInfo> list = new ArrayList<NormalInfo>();
		NormalInfoResultResp normalInfoResultResp = (NormalInfoResultResp) EdUtls.parseJson(reString, NormalInfoResultResp.class);
		if (normalInfoResultResp != null && normalInfoResultResp.getResult() != null)
		{
			list.addAll(normalInfoResultResp.getResult().getList());
		}
		return list;
	}

	/**
	 * Reuses UpdateInfoResp as the reply type for a submitted message.
	 */
	public static UpdateInfoResp sendMsg(int type, String sendObj, String msgContent)
	{
		String url = URL_SUBMITMSG;
		Map<String, String> map = new HashMap<String, String>();
		map.put("ClientKey", Pub.clientKey);
		map.put("Type", type + "");
		map.put("ToObj", sendObj);
		map.put("Msg", msgContent);
		String reString = EdUtls.getResponse(url, map);
		UpdateInfoResp sendMsgRsps = (UpdateInfoResp) EdUtls.parseJson(reString, UpdateInfoResp.class);
		return sendMsgRsps;
	}

	/**
	 * Same request shape as getMsgList but with a fixed endpoint. Note that the parameter order is
	 * (direction, id) here, not (id, direction).
	 */
	public static MessageRespResult getInfoList(int direction, int id, String searchKey)
	{
		String url = URL_INFOLIST;
		Map<String, String> map = new HashMap<String, String>();
		map.put("ClientKey", Pub.clientKey);
		try
		{
			map.put("SearchKey", URLEncoder.encode(searchKey, "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		map.put("ID", id + "");
		map.put("Direction", direction + "");
		String reString = EdUtls.getResponse(url, map);
		MessageRespResult messageRespResult = (MessageRespResult) EdUtls.parseJson(reString, MessageRespResult.class);
		return messageRespResult;
	}

	/**
	 * Submits a card password with the session key and returns the parsed pay result, or null.
	 */
	public static PayTheFeeActivity.PayFeeResult payTheFee(String cardpass)
	{
		String feeUrl = API.URL_PAYFEE;
		Map<String, String> map = new HashMap<String, String>();
		map.put("ClientKey", Pub.clientKey);
		map.put("CardPwd", cardpass);
		String reString = EdUtls.getResponse(feeUrl, map);
		PayTheFeeActivity.PayFeeResult result = (PayTheFeeActivity.PayFeeResult) EdUtls.parseJson(reString,
				PayTheFeeActivity.PayFeeResult.class);
		return result;
	}

	public static MessageRespResult getFeeList(String feeUrl, int type, int id, int direction)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("ClientKey", Pub.clientKey);
		// For type 5 the ID and Direction fields are left out entirely, so only the session key is
		// sent. Any other type sends them as decimal strings.
		if (type != 5)
		{
			map.put("ID", id + "");
			map.put("Direction", direction + "");
		}
		String reString = EdUtls.getResponse(feeUrl, map);
		MessageRespResult messageRespResult = (MessageRespResult) EdUtls.parseJson(reString, MessageRespResult.class);
		return messageRespResult;
	}

	public static CheckNewResp checkNewMessage(String ck)
	{

		Map<String, String> data = new HashMap<>();
		// Uses the key passed in rather than Pub.clientKey, so a caller can poll with a key it
		// holds itself.
		data.put("ClientKey", ck);
		String json = EdUtls.getResponse(URL_CHECKNEWMSG, data);
		CheckNewResp resp = (CheckNewResp) EdUtls.parseJson(json, CheckNewResp.class);
		return resp;
	}

}
