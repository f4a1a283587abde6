/*
 * Drives the per-app component pages over the example apps with one faked running service. The
 * services list counts total, disabled and running services per app. A flip through the action
 * mode reaches PackageManager, and the list recounts on return. A selection survives activity
 * recreation. The test also covers search, sort, the all-apps search, the launcher mark on
 * activities and an uninstalled app.
 */
package cn.wq.myandroidtoolspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.ActivityListFragment;
import unnamed.ComponentListFragment;
import unnamed.PackageComponentFragment;
import unnamed.SearchAllComponentFragment;

@RunWith(RobolectricTestRunner.class)
public class ComponentsByAppTest {
	private MainActivity activity;

	@Before
	public void start() throws Exception {
		Device.restartProcess();
		Device.installExampleApps();
		activity = Robolectric.setupActivity(MainActivity.class);
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName("com.example.demo", "com.example.demo.SyncService");
		// Only SyncService is reported as running, which is why Demo Notes shows a running count
		// of 1.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
	}


	/**
	 * Climbs from the found text to its first clickable ancestor, the list row, so lookups act on
	 * the whole row.
	 */
	private View row(String text) {
		View view = Screen.find(activity.getWindow().getDecorView(), text);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		return view;
	}

	private String shown(View row, int id) {
		TextView view = row.findViewById(id);
		// Hidden views read as "", so an app with nothing disabled is checked as an empty count
		// rather than 0.
		return view.isShown() ? view.getText().toString() : "";
	}

	@Test
	public void servicesByAppFlipAndRecount() {
		Screen.run(activity, "service");
		View app = row("Demo Notes");
		// Demo Notes declares two services, none disabled and one running.
		assertEquals("2", shown(app, R.id.total_num));
		assertEquals("", shown(app, R.id.disabled_num));
		assertEquals("1", shown(app, R.id.running_num));

		Screen.run(activity, "tap:Demo Notes");
		assertTrue(MainActivityTest.currentPage(activity) instanceof PackageComponentFragment);
		assertEquals("Demo Notes", activity.getSupportActionBar().getTitle());
		TextView sync = (TextView) Screen.find(activity.getWindow().getDecorView(), "SyncService");
		// The running SyncService is drawn in actionbar_color.
		assertEquals(activity.getResources().getColor(R.color.actionbar_color), sync.getCurrentTextColor());

		// The flip sets the runtime state to plain DISABLED, not a user state.
		Screen.run(activity, "longtap:UploadService", "tap:Enable or disable");
		PackageManager pm = activity.getPackageManager();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(
				new ComponentName("com.example.demo", "com.example.demo.UploadService")));
		assertFalse(((SwitchCompat) row("UploadService").findViewById(R.id.checkbox)).isChecked());

		Screen.run(activity, "back");
		// Going back reloads the app list, so the disabled count now reads 1.
		assertEquals("1", shown(row("Demo Notes"), R.id.disabled_num));
	}

	@Test
	public void anAppFoundBySearchIsRecountedOnReturn() {
		// Here the app is reached through a filtered list, and the recount on return must still
		// reach its row.
		Screen.run(activity, "service", "menu:Search", "search:demo", "tap:Demo Notes", "longtap:UploadService",
				"tap:Enable or disable", "back");
		assertEquals("1", shown(row("Demo Notes"), R.id.disabled_num));
	}

	@Test
	public void aSelectionOutlivesARecreatedScreen() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Screen.run(controller.get(), "service", "tap:Demo Notes", "longtap:UploadService");
		// Recreating between the long tap and the action sends the selection through saveState and
		// restoreState; the flip still reaching UploadService shows the selection was kept.
		controller.recreate();
		Screen.run(controller.get(), "tap:Enable or disable");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, activity.getPackageManager().getComponentEnabledSetting(
				new ComponentName("com.example.demo", "com.example.demo.UploadService")));
	}

	@Test
	public void searchSortAndSearchInAllApps() {
		Screen.run(activity, "service", "menu:Search", "search:notes");
		assertTrue(Screen.texts(activity.getWindow().getDecorView()).contains("Demo Notes"));
		assertFalse(Screen.texts(activity.getWindow().getDecorView()).contains("Android Tools"));

		Screen.run(activity, "menu:Sort by", "tap:Number of services");
		// Choosing "Number of services" stores 1 in sort_service, the most-services order.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("sort_service", 0));
		List<String> texts = Screen.texts(activity.getWindow().getDecorView());
		// By name, Android Tools would come first, so Demo Notes leading shows the count order,
		// since it has more services.
		assertTrue(texts.indexOf("Demo Notes") < texts.indexOf("Android Tools"));

		Screen.run(activity, "menu:Search in all apps");
		assertTrue(MainActivityTest.currentPage(activity) instanceof SearchAllComponentFragment);
		assertEquals("Services of all apps", activity.getSupportActionBar().getTitle());
		texts = Screen.texts(activity.getWindow().getDecorView());
		// The all-apps page lists the services of several packages together.
		assertTrue(texts.containsAll(Arrays.asList("AlarmService", "SyncService", "UploadService")));
	}

	@Test
	public void activitiesMarkTheLauncherAndShowFullNames() {
		Screen.run(activity, "activity", "tap:Demo Notes");
		assertTrue(MainActivityTest.currentPage(activity) instanceof ActivityListFragment);
		// Only the launcher activity shows the home mark, and SettingsActivity's switch is off in
		// the example apps.
		assertTrue(row("MainActivity").findViewById(R.id.home).isShown());
		assertFalse(row("SettingsActivity").findViewById(R.id.home).isShown());
		assertFalse(((SwitchCompat) row("SettingsActivity").findViewById(R.id.checkbox)).isChecked());
		Screen.run(activity, "menu:Full names");
		// Full-names mode shows each class name with its package.
		assertTrue(Screen.texts(activity.getWindow().getDecorView()).contains("com.example.demo.SettingsActivity"));
	}

	@Test
	public void providersOfAnAppAndAnUninstalledApp() {
		Screen.run(activity, "provider", "tap:Demo Notes");
		assertTrue(MainActivityTest.currentPage(activity) instanceof ComponentListFragment);
		assertTrue(Screen.texts(activity.getWindow().getDecorView()).contains("NotesProvider"));

		Screen.run(activity, "back");
		// The package is removed after its row was listed, so the tap meets a package that
		// PackageManager no longer knows.
		shadowOf(activity.getPackageManager()).removePackage("com.example.demo");
		Screen.run(activity, "tap:Demo Notes");
		assertEquals("This app has been uninstalled", ShadowToast.getTextOfLatestToast());
		// A toast appears instead of navigation, so the provider page does not open.
		assertFalse(MainActivityTest.currentPage(activity) instanceof ComponentListFragment);
	}
}
