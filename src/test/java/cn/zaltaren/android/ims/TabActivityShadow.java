package cn.zaltaren.android.ims;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;

/**
 * Robolectric's TabActivity shadow hands out a new empty TabHost; a real TabActivity returns the
 * one in its content view, as the app's screens expect.
 */
@Implements(TabActivity.class)
public class TabActivityShadow extends ShadowTabActivity {
	@RealObject
	TabActivity activity;

	@Implementation
	protected TabHost getTabHost() {
		return (TabHost) activity.findViewById(android.R.id.tabhost);
	}
}
