/*
 * Base for the Robolectric tests. A static block starts the school server stub once per JVM and
 * publishes its address as the ims.server property, unless that property is already set. Before
 * each test the app's static state is reset, and after each test the shared ORMLite helper is
 * closed, so tests do not see each other's login, service or database. The static helpers drive
 * screens: start builds an activity and waits for its loads, click presses a view and waits, and
 * settle and waitFor pump the main looper until no BaseActivity progress dialog is showing.
 */
package cn.zaltaren.android.ims;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.zaltaren.android.ims.activity.LoginActivity;
import cn.zaltaren.android.ims.pubs.Logout;
import cn.zaltaren.android.ims.pubs.Pub;
import cn.zaltaren.android.ims.service.IMSService;
import cn.zaltaren.android.ims.service.IMSServiceBootReceiver;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** Runs the app against the school server stub, started once on a free port of this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static {
		// A property that is already set is kept, so a run can point at another server.
		if (System.getProperty("ims.server") == null) {
			try {
				// Port 0 is passed in, and the value start returns is used as the port.
				System.setProperty("ims.server", "127.0.0.1:" + SchoolServer.start(0));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Before
	public void resetState() throws Exception {
		// Server data and the app's statics go back to a fresh start. The statics outlive
		// activities and would otherwise carry one test's login into the next.
		SchoolServer.reset();
		set(Pub.class, "spf", null);
		Pub.user = null;
		Pub.userType = -1;
		Pub.clientKey = "";
		Pub.isAlert = true;
		Pub.sleepTime = 1000;
		Logout.activityList.clear();
		set(IMSServiceBootReceiver.class, "mService", null);
		set(IMSService.class, "nm", null);
	}

	@After
	public void closeDatabase() throws Exception {
		// OpenHelperManager keeps its helper and use count in static fields. They are cleared by
		// reflection so the next test gets a new helper.
		Field f = OpenHelperManager.class.getDeclaredField("helper");
		f.setAccessible(true);
		OrmLiteSqliteOpenHelper helper = (OrmLiteSqliteOpenHelper) f.get(null);
		if (helper != null)
			helper.close();
		f.set(null, null);
		set(OpenHelperManager.class, "instanceCount", 0);
	}

	/**
	 * Writes a static field, private or not, by reflection. The null receiver means only static
	 * fields work.
	 */
	static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until the condition holds, letting background tasks finish. */
	public static void waitFor(BooleanSupplier done) {
		// Gives up with an AssertionError after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling runs posted callbacks such as onPostExecute. The short sleep lets worker
			// threads progress between passes.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until no progress dialog of a background load is showing. */
	public static void settle() {
		// A shown ProgressDialog means some BackTask has not yet reached onPostExecute, which is
		// where it is dismissed.
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof ProgressDialog && d.isShowing())
					return false;
			return true;
		});
	}

	public static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup drives the activity through its start-up lifecycle, and settle then waits for any
		// loads started there.
		T a = Robolectric.buildActivity(c, intent).setup().get();
		settle();
		return a;
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		settle();
	}

	/** Logs in through the login screen and returns the intent of the screen it opens. */
	public static Intent login(String name, String password) {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.edt_username, name);
		type(login, R.id.edt_password, password);
		click(login, R.id.btn_login_confirm);
		// null if the login did not start another screen.
		return next(login);
	}

	public static SharedPreferences prefs() {
		// The preference file in which the app keeps login data.
		return RuntimeEnvironment.getApplication().getSharedPreferences("IMS", Context.MODE_PRIVATE);
	}

	public static Intent next(Activity a) {
		// Removes the intent from the queue as it returns it, so a second call returns the next
		// start or null.
		return shadowOf(a).getNextStartedActivity();
	}
}
