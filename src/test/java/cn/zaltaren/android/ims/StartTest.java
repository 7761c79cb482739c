package cn.zaltaren.android.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

import cn.zaltaren.android.ims.activity.LoginActivity;
import cn.zaltaren.android.ims.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 1: the splash screen opens the login screen; prints what that screen shows. */
public class StartTest extends AppTest {
	@Test
	public void splashOpensLogin() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent login = next(splash);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity screen = start(LoginActivity.class, login);
		StringBuilder shown = new StringBuilder();
		describe(screen.getWindow().getDecorView(), shown);
		System.out.println("Login screen shows:" + shown);
		assertEquals("登录", text(screen, R.id.txt_title));
	}

	@Test
	public void splashLeftDuringItsWaitOpensNothing() throws Exception {
		ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
		Field f = SplashActivity.class.getDeclaredField("m_thread");
		f.setAccessible(true);
		Thread wait = (Thread) f.get(left.get());
		left.pause().stop().destroy();
		wait.join(10000);
		assertNull(next(left.get()));
	}

	static void describe(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			out.append("\n  ").append(v.getClass().getSimpleName()).append(": ")
					.append(t.getText().length() > 0 ? t.getText() : "[" + t.getHint() + "]");
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				describe(((ViewGroup) v).getChildAt(i), out);
	}
}
