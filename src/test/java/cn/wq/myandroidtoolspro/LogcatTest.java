package cn.wq.myandroidtoolspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogcatTest {

	@Test
	public void theLogIsShownSearchedAndRefreshedAndTheMenuKeyWorksTheDrawer() throws Exception {
		Device.restartProcess();
		Device.write("logcat", "12-15 22:40:02.310  2301  2301 D Notes   : loaded 12 notes\n"
				+ "12-15 22:40:03.004  2388  2388 W SyncService: network unavailable\n");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		List<String> texts = Screen.run(activity, "logcat");
		assertEquals("Logcat", activity.getSupportActionBar().getTitle());
		assertTrue(texts.contains("12-15 22:40:02.310  2301  2301 D Notes   : loaded 12 notes"));
		assertTrue(texts.contains("12-15 22:40:03.004  2388  2388 W SyncService: network unavailable"));

		texts = Screen.run(activity, "menu:Search", "search:SYNC");
		assertFalse(texts.contains("12-15 22:40:02.310  2301  2301 D Notes   : loaded 12 notes"));
		assertTrue(texts.contains("12-15 22:40:03.004  2388  2388 W SyncService: network unavailable"));

		Device.write("logcat", "12-15 22:41:00.000  2301  2301 I Notes   : saved\n");
		texts = Screen.run(activity, "search:", "menu:Refresh");
		assertTrue(texts.contains("12-15 22:41:00.000  2301  2301 I Notes   : saved"));
		assertFalse(texts.contains("12-15 22:40:03.004  2388  2388 W SyncService: network unavailable"));

		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		Screen.run(activity, "menukey");
		assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.navigationView)));
		Screen.run(activity, "menukey");
		assertFalse(drawer.isDrawerOpen(activity.findViewById(R.id.navigationView)));
	}

}
