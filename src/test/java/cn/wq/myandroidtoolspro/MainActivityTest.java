package cn.wq.myandroidtoolspro;

import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startsWithAboutAndOpenDrawer() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.navigationView)));
	}
}
