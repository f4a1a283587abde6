/*
 * Checks the apps page on the example apps. User apps show first and system apps appear under
 * their tab. An app disabled through PackageManager is drawn red with its switch off. Search
 * matches package names without regard to case.
 */
package cn.wq.myandroidtoolspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppsPageTest {

	@Test
	public void eachTabListsItsAppsAndMarksDisabledOnes() throws Exception {
		Device.restartProcess();
		Device.installExampleApps();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The whole app is disabled, not one of its components, and the red label and unchecked
		// switch below reflect that.
		activity.getPackageManager().setApplicationEnabledSetting("com.example.demo",
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);

		List<String> texts = Screen.run(activity, "apps");
		assertEquals("Apps", activity.getSupportActionBar().getTitle());
		assertTrue(texts.contains("Demo Notes"));
		assertTrue(texts.contains("com.example.demo"));
		assertFalse(texts.contains("Clock"));
		TextView demo = (TextView) Screen.find(activity.getWindow().getDecorView(), "Demo Notes");
		assertEquals(activity.getResources().getColor(R.color.holo_red_light), demo.getCurrentTextColor());
		// The row's switch is looked up from the label's grandparent view.
		assertFalse(((SwitchCompat) ((View) demo.getParent().getParent()).findViewById(R.id.checkbox)).isChecked());
		TextView tools = (TextView) Screen.find(activity.getWindow().getDecorView(), "Android Tools");
		assertTrue(((SwitchCompat) ((View) tools.getParent().getParent()).findViewById(R.id.checkbox)).isChecked());

		texts = Screen.run(activity, "tap:System apps");
		assertTrue(texts.contains("Clock"));
		assertTrue(texts.contains("com.android.deskclock"));

		assertFalse(Screen.run(activity, "menu:Search", "search:notes").contains("Clock"));
		// "DESK" matches only through the package name com.android.deskclock, which shows that
		// search ignores case and covers package names.
		assertTrue(Screen.run(activity, "search:DESK").contains("Clock"));
	}
}
