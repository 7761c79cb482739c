/*
 * Holds process-wide state and helpers shared by the activities: the logged-in user and user type,
 * the client key, a lazily created SharedPreferences handle, and the last server error text in
 * curDesc. Saved user info and the client key are read back from the "IMS" preferences. Server
 * lists are fetched and parsed through EdUtls. Fetched messages are upserted into the local
 * database stamped with the current user, so user must be set before saveToDB runs.
 */
package cn.zaltaren.android.ims.pubs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.zaltaren.android.ims.R;
import cn.zaltaren.android.ims.model.DeviceInfo;
import cn.zaltaren.android.ims.model.Message;
import cn.zaltaren.android.ims.model.NormalInfo;
import cn.zaltaren.android.ims.model.NormalInfoResultResp;
import cn.zaltaren.android.ims.model.UserInfo;
import cn.zaltaren.ynedu.EdUtls;

import com.google.gson.Gson;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Pub {
	public final static int USERTYPE_TEACHER = 0;
	public final static int USERTYPE_PARENT = 1;
	public final static int USERTYPE_STUDENT = 2;
	public final static int USERTYPE_OTHER = 3;

	/**
	 * -1 marks an unknown type; getSaveUserInfo gives a saved record with no account this same
	 * value.
	 */
	public static int userType = -1; // -1未定义
	public static UserInfo user;

	public static final String saveFileName = "IMS.apk";
	public static final String saveFilePath = "/sdcard/imsDownload/";

	public static String clientKey = "";

	public static int sleepTime = 1;
	public static boolean isAlert = true;

	private static SharedPreferences spf = null;

	public static String curDesc = "";

	static {
		EdUtls._isDEBUG = false;
	}

	/**
	 * The first Context passed decides the cached handle; later calls reuse it whatever ctx they
	 * pass.
	 */
	public static SharedPreferences getSPF(Context ctx) {
		if (spf == null)
			spf = ctx.getSharedPreferences("IMS", Context.MODE_PRIVATE);
		return spf;
	}

	public static UserInfo getSaveUserInfo(Context ctx) {
		// Refreshes the static clientKey as a side effect before the user is read. The default
		// "{}" parses to an empty UserInfo, whose null account then marks it with type -1.
		getSaveClientkey(ctx);

		UserInfo userinfo = new Gson().fromJson(Pub.getSPF(ctx).getString(
				"userinfo", "{}"), UserInfo.class);
		if (userinfo.getAccount() == null) {
			userinfo.setUserType(-1);
		}

		return userinfo;
	}

	public static String getSaveClientkey(Context ctx) {
		clientKey = Pub.getSPF(ctx).getString("clientkey", "");
		return clientKey;
	}

	public static DeviceInfo getSIMInfo(Context c) {
		DeviceInfo deviceInfo = new DeviceInfo();
		TelephonyManager mTm = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mTm.getDeviceId();
		deviceInfo.setClientVersion(c.getResources().getString(R.string.ver));
		deviceInfo.setDevUUID(imei);
		deviceInfo.setTerminalBrand(Build.BRAND);
		deviceInfo.setTerminalModel(Build.MODEL);
		deviceInfo.setTerminalOSTyp(1);
		deviceInfo.setTerminalOSVersion(Build.VERSION.RELEASE);

		return deviceInfo;
	}

	/**
	 * 
	 * @param url 地址
	 * @param para 参数
	 */
	public static List<NormalInfo> getNormalDataFromSVR(String url,
			Map<String, String> para) {
		// Cleared on every call so callers can read it afterwards: it stays empty on success,
		// holds the server's desc for a nonzero code, or a fixed message when parsing gives null.
		// A nonzero code returns null, while an unparsed response returns an empty list.
		curDesc = "";

		String resp = EdUtls.getResponse(url, para);
		NormalInfoResultResp resultResp = (NormalInfoResultResp) EdUtls.parseJson(resp,
				NormalInfoResultResp.class);
		List<NormalInfo> list = null;
		if (resultResp != null) {
			if (resultResp.getCode() == 0) {
				list = resultResp.getResult().getList();
			} else {
				curDesc = resultResp.getDesc();
			}
		} else {
			curDesc = "未能取到数据.";
			list = new ArrayList<NormalInfo>();
		}
		return list;
	}

	public static void saveToDB(List<Message> list,
			RuntimeExceptionDao<Message, Integer> dao) {
		System.out.println("本次取到：" + list.size());
		for (final Message message : list) {
			// Owner and user type are overwritten from the static user before matching, so every
			// saved row belongs to the current account; a stored row matching the message is
			// updated, otherwise a new one is created.
			message.setOwner(user.getAccount());
			message.setUserType(user.getUserType());
			try {
				if (dao.queryForMatching(message).size() > 0) {
					dao.update(message);
				} else {
					dao.create(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
