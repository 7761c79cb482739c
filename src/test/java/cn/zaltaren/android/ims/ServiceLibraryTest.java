package cn.zaltaren.android.ims;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import cn.zaltaren.android.base.BaseActivity;
import cn.zaltaren.android.base.BackTask;
import cn.zaltaren.android.base.IGetnShow;
import cn.zaltaren.android.ims.activity.MainActivity;
import cn.zaltaren.android.ims.model.LoginResp;
import cn.zaltaren.android.ims.pubs.API;
import cn.zaltaren.android.ims.pubs.Pub;
import cn.zaltaren.android.ims.service.IMSService;
import cn.zaltaren.android.miwView.IInitor;
import cn.zaltaren.android.miwView.MiwAdapter;
import cn.zaltaren.ynedu.EdA4Base64;
import cn.zaltaren.ynedu.EdUtls;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import schoolserver.SchoolServer;

/** Jobs 16 and 18: new-message alerts, and the library calls. */
public class ServiceLibraryTest extends AppTest {
	@Test
	public void bootStartsTheServiceWhichNotifiesNewMessages() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(IMSService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());

		login("300001", "333333");
		String parentKey = prefs().getString("clientkey", "");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Pub.sleepTime = 0;
		ServiceController<IMSService> service = Robolectric.buildService(IMSService.class).create();
		try {
			Thread.sleep(300);
			assertEquals(0, shadowOf(nm).size());

			API.login(app, "100001", "111111");
			API.sendMsg(4, "101", "张老师老师留言:明天带上水彩笔");
			prefs().edit().putString("clientkey", parentKey).commit();
			waitFor(() -> shadowOf(nm).size() > 0);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		} finally {
			Pub.sleepTime = 1000;
		}
		Notification n = shadowOf(nm).getNotification(538116353);
		assertEquals("您有1条新消息", n.tickerText.toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		MainActivity main = start(MainActivity.class, open);
		assertEquals("消息中心", main.getTabHost().getCurrentTabTag());
		// a later notice of another type: its tap carries the new type
		IMSService.showNotification(app, android.R.drawable.sym_action_email, "x", "互学通", "x", 0);
		n = shadowOf(nm).getNotification(538116353);
		assertEquals(0, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("type", -1));

		// once destroyed, the service stops polling
		service.destroy();
		waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith(IMSService.class.getName()))));

		IMSService.cancelNotification();
		assertEquals(0, shadowOf(nm).size());
	}

	static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	@Test
	public void signedPostsReturnTheReply() throws Exception {
		Map<String, String> data = new HashMap<String, String>();
		data.put("Name", "张");
		data.put("age", "7");
		assertEquals(md5("name=张age=7").substring(8, 24), EdUtls.genMD5(data, 16));
		assertEquals(md5("name=张age=7"), EdUtls.genMD5(data, 32));

		// an echo server shows the form as posted
		HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		echo.createContext("/", ex -> {
			byte[] body = SchoolServer.read(ex.getRequestBody());
			ex.sendResponseHeaders(200, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		});
		echo.start();
		try {
			String url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/";
			TreeMap<String, String> form = new TreeMap<String, String>();
			for (String pair : EdUtls.getResponse(url, data).split("&"))
				form.put(pair.split("=")[0], URLDecoder.decode(pair.split("=")[1], "UTF-8"));
			String sign = form.remove("_sign");
			assertEquals(EdUtls.genMD5(form, 16), sign);
			assertEquals("张", form.get("Name"));
			assertTrue(new String(SchoolServer.read(EdUtls.getResponseStream(url, data, "")), "UTF-8").contains("_sign="));
		} finally {
			echo.stop(0);
		}
		assertTrue(EdUtls.getResponse(API.URL_AREALIST, null).contains("五华区"));
		assertEquals("", EdUtls.getResponse("ftp://127.0.0.1/", data));

		assertNull(EdUtls.parseJson("{\"Code\":", LoginResp.class));
		assertEquals(8, ((LoginResp) EdUtls.parseJson("{\"Code\":8}", LoginResp.class)).getCode());
		assertTrue(EdUtls.genToken().matches("[0-9a-f]{32}"));
	}

	@Test
	public void sampleLoginPrintsTheServersReply() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			EdUtls.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("{\"Code\":1,\"Desc\":\"用户名或密码错误\"}", printed.toString().trim());
	}

	@Test
	public void filesAndBitmapsRoundTripThroughBase64() throws Exception {
		File f = File.createTempFile("ims", ".bin");
		byte[] bytes = { 1, 2, 3, (byte) 0xff, 0 };
		assertEquals(0, EdUtls.write2File(bytes, f));
		assertArrayEquals(bytes, Files.readAllBytes(f.toPath()));
		assertArrayEquals(bytes, EdA4Base64.decodeBase64(EdA4Base64.file2Base64(f)));
		File empty = File.createTempFile("ims", ".bin");
		String[] encoded = new String[1];
		Thread reader = new Thread(() -> encoded[0] = EdA4Base64.file2Base64(empty));
		reader.setDaemon(true);
		reader.start();
		reader.join(5000);
		assertEquals("", encoded[0]);
		assertNull(EdA4Base64.file2Base64(new File(empty + ".missing")));

		Bitmap bitmap = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
		byte[] png = EdA4Base64.decodeBase64(EdA4Base64.bitmap2Base64(bitmap));
		Bitmap back = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(7, back.getWidth());
		assertEquals(5, back.getHeight());
	}

	/** The smallest screen on BaseActivity: records where getData ran and what showData got. */
	public static class Probe extends BaseActivity {
		Thread ranOn;
		Object shown = "none";

		@Override
		public Object getData(Object... objs) {
			ranOn = Thread.currentThread();
			if (objs.length > 0)
				throw new IllegalStateException("failed");
			return "data";
		}

		@Override
		public void showData(Object obj) {
			shown = obj;
		}
	}

	@Test
	public void backgroundLoadsRunOffTheUiThreadBehindADialog() {
		Probe probe = Robolectric.buildActivity(Probe.class).setup().get();
		assertEquals("数据加载中……", probe._tips);
		probe.doInBack();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		settle();
		assertEquals("data", probe.shown);
		assertNotSame(Looper.getMainLooper().getThread(), probe.ranOn);
		probe.doInBack("fail");
		settle();
		assertNull(probe.shown);
		assertEquals("互学通", probe.getResString(R.string.app_name));

		Object[] result = new Object[1];
		new BackTask(probe, new IGetnShow() {
			public Object getData(Object... objs) {
				throw new IllegalStateException("failed");
			}

			public void showData(Object obj) {
				result[0] = "shown " + obj;
			}
		}, "稍候", "加载中").execute();
		assertEquals("加载中", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		settle();
		assertEquals("shown null", result[0]);
	}

	@Test
	public void adapterBuildsRowsOnceAndFillsThemEachTime() {
		StringBuilder calls = new StringBuilder();
		Context context = RuntimeEnvironment.getApplication();
		MiwAdapter adapter = new MiwAdapter(new IInitor() {
			public View initView(View convertView, Object object, String method, int index) {
				calls.append("init ");
				return new FrameLayout(context);
			}

			public View fillView(View convertView, Object object, String method, int index) {
				calls.append("fill:").append(object).append(' ');
				convertView.setTag(object);
				return convertView;
			}
		}, Arrays.asList("a", "b"), "");
		View row = adapter.getView(0, null, null);
		assertEquals("b", adapter.getView(1, row, null).getTag());
		assertEquals("init fill:a fill:b ", calls.toString());
		assertEquals(2, adapter.getCount());
		assertNotNull(adapter.getItem(1));
	}
}
