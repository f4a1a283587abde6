/*
 * Checks MainActivity's navigation. It starts on About with the drawer open, each drawer item
 * opens its page and title and closes the drawer, home and back toggle the drawer, and picking a
 * theme restarts the activity. Every test starts from reset static state through
 * Device.restartProcess. currentPage reads the fragment in the content container, and other tests
 * use it too.
 */
package cn.wq.myandroidtoolspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AboutFragment;
import unnamed.AppManageFragment;
import unnamed.BatteryUidFragment;
import unnamed.ComponentPagerFragment;
import unnamed.ComponentPagerFragment2;
import unnamed.DataListFragment;
import unnamed.LogcatFragment;
import unnamed.ProcessListFragment;
import cn.wq.myandroidtoolspro.recyclerview.fragment.current.CurrentSettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void newProcess() throws Exception {
		Device.restartProcess();
	}

	private static boolean drawerOpen(MainActivity activity) {
		return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(activity.findViewById(R.id.navigationView));
	}

	@Test
	public void startsOnAboutWithTheDrawerOpenAndEachItemOpensItsPage() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Screen.settle(activity);
		assertTrue(drawerOpen(activity));
		assertTrue(currentPage(activity) instanceof AboutFragment);
		assertEquals("About", activity.getSupportActionBar().getTitle());

		// items, pages and titles are parallel arrays matched by index, and all three must keep
		// the same length and order.
		String[] items = { "activity", "receiver", "service", "provider", "preferece", "database", "process", "logcat",
				"current", "apps", "uid" };
		// Receivers open ComponentPagerFragment, while activities, services and providers open
		// ComponentPagerFragment2.
		Class<?>[] pages = { ComponentPagerFragment2.class, ComponentPagerFragment.class, ComponentPagerFragment2.class,
				ComponentPagerFragment2.class, DataListFragment.class, DataListFragment.class, ProcessListFragment.class,
				LogcatFragment.class, CurrentSettingsFragment.class, AppManageFragment.class, BatteryUidFragment.class };
		String[] titles = { "Activities", "Receivers", "Services", "Providers", "Preferences", "Databases", "Processes",
				"Logcat", "Current activity", "Apps", "Battery uids" };
		for (int i = 0; i < items.length; i++) {
			Screen.perform(activity, items[i]);
			Screen.settle(activity);
			assertTrue(items[i], pages[i].isInstance(currentPage(activity)));
			assertEquals(titles[i], activity.getSupportActionBar().getTitle());
			assertFalse(drawerOpen(activity));
		}
	}

	@Test
	public void homeAndBackWorkTheDrawerOnATopPage() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The drawer starts open, so Back closes it and the activity must not finish.
		activity.onBackPressed();
		Screen.settle(activity);
		assertFalse(drawerOpen(activity));
		assertFalse(activity.isFinishing());
		// Each home click flips the drawer: the first opens it, the second closes it.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		Screen.settle(activity);
		assertTrue(drawerOpen(activity));
		shadowOf(activity).clickMenuItem(android.R.id.home);
		Screen.settle(activity);
		assertFalse(drawerOpen(activity));
	}

	@Test
	public void choosingAThemeRestartsWithIt() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Screen.settle(activity);
		// Dark is stored as theme 1. The activity then starts a new MainActivity with the restart
		// extra set and finishes itself.
		Screen.perform(activity, "tap:Dark");
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("theme", 0));
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(restart.getBooleanExtra("restart", false));
		assertTrue(activity.isFinishing());

		// Built from the recorded intent, the restarted activity starts with the drawer closed and
		// the Dark button checked.
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		Screen.settle(restarted);
		assertFalse(drawerOpen(restarted));
		View checked = restarted.findViewById(R.id.theme_dark);
		assertTrue(((android.widget.RadioButton) checked).isChecked());
	}

	@Test
	public void theDarkLauncherStartsTheSameScreen() {
		MainDarkActivity activity = Robolectric.setupActivity(MainDarkActivity.class);
		Screen.settle(activity);
		// currentPage takes a MainActivity, so MainDarkActivity passing here shows it extends
		// MainActivity.
		assertTrue(currentPage(activity) instanceof AboutFragment);
	}

	static android.support.v4.app.Fragment currentPage(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}
}
