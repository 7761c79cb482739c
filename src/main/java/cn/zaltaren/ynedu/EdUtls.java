/*
 * Sends signed form requests to an HTTP server through Jsoup and adds helpers for hashing, JSON
 * parsing and file writing. Every request map gets a _time entry with the current epoch
 * milliseconds. When the map holds anything more, the key-sorted pairs are signed into a
 * 16-character _sign and sent as a POST; otherwise the request is a bare GET. The static _timeOut
 * and _isDEBUG settings apply to all calls, and _isDEBUG gates every log line.
 */
package cn.zaltaren.ynedu;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class EdUtls {
	private static Logger logger = Logger.getLogger(EdUtls.class.getName());
	public static int _timeOut = 50000;
	/**
	 * Built once at class load from the ims.server system property, with a default host used when
	 * the property is unset.
	 */
	public static String url = "http://" + System.getProperty("ims.server", "203.0.113.10") + "/hxtsvc/http/client/Login";
	public static boolean _isDEBUG = false;

	/**
	 * Sends a sample login request with logging turned on. The caller's map is copied in after the
	 * generated _time, so its own _time value replaces the generated one.
	 */
	public static void main(String args[]) {
		Map<String, String> data = new HashMap<String, String>();
		_isDEBUG = true;
		data.clear();
		data.put("ClientVersion", "1.0");
		data.put("DevUUID", "000000000000000");
		data.put("Name", "100001");
		data.put("Pwd", "PASSWORD_PLACEHOLDER");
		data.put("TerminalBrand", "smdk4210");
		data.put("TerminalModel", "GT-I9228");
		data.put("TerminalOSType", "1");
		data.put("TerminalOSVersion", "4.0.4");
		data.put("Type", "0");
		data.put("_sign", "0ec6c01462c4920e");
		data.put("_time", "1356687371536");
		System.out.println(getResponse(url, data));
	}

	private static void testgetResponse() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("username", "hello");
		data.put("password", "world");
		String v = getResponse(url, data);
		log(v);
		log(genToken());
	}

	public static String genToken() {
		UUID u = UUID.randomUUID();
		return u.toString().replace("-", "");
	}

	public static String getResponse(String url, Map<String, String> data) {
		return getResponse(url, data, "");
	}

	public static String getResponse(String url, Map<String, String> data,
			String codeing) {
		String result = "";
		// A URL that does not start with http makes no request and returns an empty string.
		if (url.startsWith("http")) {
			TreeMap<String, String> para = new TreeMap<String, String>();
			para.put("_time", genTime() + "");
			if ((data != null) && (data.size() > 0)) {
				para.putAll(data);
			}
			Connection conn = genConn(url, codeing);
			// para always holds _time, so a size of 1 means the caller passed no other key. For
			// example, a null map gives {_time=...} and a GET with no signature.
			if (para.size() > 1) {
				para.put("_sign", genMD5(para, 16));
				conn.method(Connection.Method.POST);
				conn.data(para);
			} else {
				conn.method(Connection.Method.GET);
			}
			try {
				log(para.toString());
				conn.execute();
				result = conn.response().body();
			} catch (IOException e) {
				e.printStackTrace();
				log("获取网络资源出错.\r\n" + e.getMessage());
				result = "";
			}
		}
		log("getResponse:" + result);
		return result;
	}

	/**
	 * Signs the request and picks POST or GET the same way as getResponse, but reads the whole
	 * body into memory as bytes. Returns null for a non-http URL or an IOException.
	 */
	public static InputStream getResponseStream(String url,
			Map<String, String> data, String codeing) {
		InputStream result = null;
		if (url.startsWith("http")) {
			TreeMap<String, String> para = new TreeMap<String, String>();
			para.put("_time", genTime() + "");
			if ((data != null) && (data.size() > 0)) {
				para.putAll(data);
			}
			Connection conn = genConn(url, codeing);
			if (para.size() > 1) {
				para.put("_sign", genMD5(para, 16));
				conn.method(Connection.Method.POST);
				conn.data(para);
			} else {
				conn.method(Connection.Method.GET);
			}
			try {
				log(para.toString());
				conn.execute();
				byte img[] = conn.response().bodyAsBytes();
				result = new ByteArrayInputStream(img);
			} catch (IOException e) {
				log("获取网络资源出错.\r\n" + e.getMessage());
				result = null;
			}
		}
		return result;
	}

	private static Connection genConn(String url, String codeing) {
		log(url);
		// ignoreContentType lets Jsoup accept bodies that are not HTML, such as JSON or images;
		// the timeout is in milliseconds, so 50000 is 50 seconds.
		Connection connection = Jsoup.connect(url).ignoreContentType(true);
		connection.header("Content-Type", "application/x-www-form-urlencoded")
				.timeout(_timeOut).header("User-Agent", "YNEDU");
		if ((codeing != null) && (!codeing.equals(""))) {
			connection.header("charset", codeing);
		}
		return connection;
	}

	private static long genTime() {
		Date d = new Date();
		return d.getTime();
	}

	public static String genMD5(String str) {
		return Md5(str, 16);
	}

	public static String genMD5(Map<String, String> data, int length) {
		String result = "";
		TreeMap<String, String> theData = new TreeMap<String, String>();
		if ((data != null) && (data.size() > 0)) {
			theData.putAll(data);
		}
		String v = "";
		if (theData.size() > 0) {
			// Concatenate key=value pairs in sorted key order for signing
			Set<String> k = theData.keySet();
			for (String _k : k) {
				// TreeMap sorts keys case-sensitively, but each key is lowercased when written and
				// the pairs are joined with no separator. For example, {Name=a, _time=5} becomes
				// name=a_time=5, because N sorts before the underscore.
				v += _k.toLowerCase(Locale.CHINA) + "=" + theData.get(_k);
			}
		}
		// An empty or null map is never hashed and yields an empty string.
		if (!v.equals("")) {
			result = Md5(v, length);
		}
		log("MD5:" + result);
		return result;
	}

	private static void log(String result) {
		if (_isDEBUG) {
			logger.log(Level.INFO, result);
		}
	}

	public static String genMD5(String str, int length) {
		return Md5(str, length);
	}

	private static String Md5(String str, int length) {
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes("utf8"));
			byte[] b = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				// Java bytes are signed, so adding 256 turns -1 into 255; values below 16 get a
				// leading zero to keep two hex digits per byte.
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			if (length == 16) {
				// A length of 16 keeps the middle of the 32-character hex digest, positions 8
				// through 23; any other length keeps all 32 characters.
				result = buf.toString().substring(8, 24);
			} else {
				result = buf.toString();
			}
		} catch (NoSuchAlgorithmException e) {
			result = "";
			log(e.getMessage());
		} catch (UnsupportedEncodingException e) {
			result = "";
			log(e.getMessage());
		}
		return result;
	}

	public static Object parseJson(String json, Type type) {
		Object o = null;
		try {
			Gson gson = new Gson();
			o = gson.fromJson(json, type);
		} catch (JsonSyntaxException e) {
			log("解析出错：" + json);
			log(e.getMessage());
			o = null;
		}
		return o;
	}

	/**
	 * Returns 0 on success, -1 when the file cannot be opened for writing, and -2 for any other
	 * I/O error, including a failed createNewFile. An existing file is overwritten from the start.
	 */
	public static int write2File(byte[] bytes, File f) {
		int i = 0;
		FileOutputStream os = null;
		try {
			if (!f.exists()) {
				f.createNewFile();
			}
			os = new FileOutputStream(f);
			os.write(bytes);
			os.close();
		} catch (FileNotFoundException e) {
			i = -1;
			log("文件不存在 " + f.getAbsolutePath());
		} catch (IOException e) {
			i = -2;
			log("文件写错误  " + f.getAbsolutePath());
		} finally {
			try {
				if (os != null)
					os.close();
			} catch (IOException e) {
			}
		}
		return i;
	}
}
