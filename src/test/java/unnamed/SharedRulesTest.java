/*
 * Tests app and component listing, receiver state in the database, icon loading and list filtering
 * against example apps that the Before method installs. ManifestUtils turns PackageManager data
 * into AppInfo and ItemInfo lists, with the component type passed as a number. The receiver list
 * (type 1) also writes rows to DatabaseHelper's apps table. filter drives FilterableListAdapter's
 * Filter to completion on the main looper.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.wq.myandroidtoolspro.Device;
import cn.wq.myandroidtoolspro.R;

@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {
	private Application context;
	private PackageManager pm;

	@Before
	public void installApps() throws Exception {
		context = RuntimeEnvironment.getApplication();
		context.setTheme(R.style.AppTheme);
		pm = context.getPackageManager();
		// Runs before every test, so each test starts from a restarted process with the example
		// apps installed.
		Device.restartProcess();
		Device.installExampleApps();
	}

	@Test
	public void aComponentIsEnabledAsPackageManagerSaysOrAsItsManifestByDefault() {
		// SettingsActivity is disabled in its manifest. While PackageManager holds the default
		// state, the manifest decides, so it counts as disabled; an explicit ENABLED setting
		// overrides that.
		AppInfo settings = ManifestUtils.getComponents(context, "com.example.demo", 2).get(1);
		assertEquals("com.example.demo.SettingsActivity", settings.className);
		assertFalse(settings.manifestEnabled);
		assertFalse(ManifestUtils.isComponentEnabled(settings, pm));
		ComponentName name = new ComponentName(settings.packageName, settings.className);
		pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
		assertTrue(ManifestUtils.isComponentEnabled(settings, pm));

		AppInfo main = ManifestUtils.getComponents(context, "com.example.demo", 2).get(0);
		assertTrue(ManifestUtils.isComponentEnabled(main, pm));
		// The user-disabled state counts as disabled as well, not only the plain disabled state.
		pm.setComponentEnabledSetting(new ComponentName(main.packageName, main.className),
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
		assertFalse(ManifestUtils.isComponentEnabled(main, pm));
	}

	@Test
	public void appListsCountTheComponentsOfTheirTypeForUserOrSystemApps() {
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName("com.example.demo", "com.example.demo.SyncService");
		// The shadow ActivityManager reports SyncService as running, which gives the service list
		// (type 0) a runningCount of 1.
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));

		ItemInfo services = find(ManifestUtils.loadAppList(context, false, 0), "com.example.demo");
		assertEquals("Demo Notes", services.appName);
		assertEquals(2, services.componentCount);
		assertEquals(0, services.disabledCount);
		assertEquals(1, services.runningCount);
		ItemInfo activities = find(ManifestUtils.loadAppList(context, false, 2), "com.example.demo");
		// Two activities, of which SettingsActivity counts as disabled.
		assertEquals(2, activities.componentCount);
		assertEquals(1, activities.disabledCount);
		assertEquals(1, find(ManifestUtils.loadAppList(context, false, 3), "com.example.demo").componentCount);

		// the system app is listed only among system apps, and only where it has such components
		assertEquals(null, find(ManifestUtils.loadAppList(context, false, 0), "com.android.deskclock"));
		assertEquals(1, find(ManifestUtils.loadAppList(context, true, 0), "com.android.deskclock").componentCount);
		assertEquals(null, find(ManifestUtils.loadAppList(context, true, 3), "com.android.deskclock"));

		// receiver lists write their apps for the action page
		ItemInfo receivers = find(ManifestUtils.loadAppList(context, true, 1), "com.android.deskclock");
		assertEquals(1, receivers.componentCount);
		Cursor cursor = DatabaseHelper.getInstance(context).getReadableDatabase()
				.rawQuery("select appName from apps where packageName=?", new String[] { "com.android.deskclock" });
		assertTrue(cursor.moveToFirst());
		assertEquals("Clock", cursor.getString(0));
		cursor.close();
	}

	@Test
	public void serviceListsFollowTheChosenOrder() throws Exception {
		// Installed with false as its second argument, the clock example appears among the user
		// apps. With no preference set, the three names come in alphabetical order.
		Device.installExample("system-apps/clock.xml", false);
		List<String> byName = new ArrayList<>();
		for (ItemInfo item : ManifestUtils.loadAppList(context, false, 0)) {
			byName.add(item.appName);
		}
		assertEquals(Arrays.asList("Android Tools", "Clock", "Demo Notes"), byName);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sort_service", 1).commit();
		assertEquals("Demo Notes", ManifestUtils.loadAppList(context, false, 0).get(0).appName);
	}

	@Test
	public void iconsLoadByPackageName() throws Exception {
		// get() rethrows the loader's exception wrapped in an ExecutionException, so an
		// uninstalled package shows up as an IOException cause.
		ExecutorService background = Executors.newSingleThreadExecutor();
		Bitmap icon = background.submit(icon("icon:com.example.demo")).get();
		assertTrue(icon.getWidth() > 0);
		try {
			background.submit(icon("icon:com.example.gone")).get();
			fail();
		} catch (ExecutionException e) {
			assertTrue(e.getCause() instanceof IOException);
		}
	}

	/**
	 * Picasso loads synchronously only off the main thread.
	 */
	private Callable<Bitmap> icon(final String uri) {
		return new Callable<Bitmap>() {
			@Override
			public Bitmap call() throws IOException {
				return ManifestUtils.getImageLoader(context).load(uri).get();
			}
		};
	}

	@Test
	public void updateAppInfoWritesOneReceiversState() {
		// Inserts two enabled rows for package "a", stored as 1. updateAppInfo with checked false
		// writes 0 for a.Boot only, and ordering by className puts a.Boot first, a.Net second.
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		for (String className : new String[] { "a.Boot", "a.Net" }) {
			ContentValues values = new ContentValues();
			values.put("packageName", "a");
			values.put("className", className);
			values.put("enabled", true);
			db.insert("receiver", null, values);
		}
		AppInfo boot = new AppInfo();
		boot.packageName = "a";
		boot.className = "a.Boot";
		boot.checked = false;
		DatabaseHelper.updateAppInfo(boot, db);
		Cursor cursor = db.rawQuery("select className,enabled from receiver order by className", null);
		cursor.moveToFirst();
		assertEquals(0, cursor.getInt(1));
		cursor.moveToNext();
		assertEquals(1, cursor.getInt(1));
		cursor.close();
	}

	@Test
	public void listsFilterByShortOrFullNameAndReceiversByTheirActions() {
		// In the default mode "boot" misses com.example.boot.Starter and "net" finds NetReceiver
		// case-insensitively. Full-name mode matches anywhere in the name. A query of a single
		// space keeps both items, though neither name contains a space.
		FilterableListAdapter<AppInfo> adapter = adapter();
		adapter.setItems(Arrays.asList(item("com.example.boot.Starter", null), item("com.example.NetReceiver", null)));
		assertEquals(1, filter(adapter, "net"));
		assertEquals(0, filter(adapter, "boot"));
		adapter.toggleFullNameMode();
		assertEquals(1, filter(adapter, "boot"));
		assertEquals(2, filter(adapter, "example"));
		assertEquals(2, filter(adapter, " "));

		FilterableListAdapter<AppInfo> receivers = adapter();
		// A receiver also matches on its description: "boot_completed" finds the BOOT_COMPLETED
		// action, while "net" finds a.Net by name, since "CONNECTIVITY" lacks it.
		receivers.setItems(Arrays.asList(item("a.Boot", "android.intent.action.BOOT_COMPLETED"), item("a.Net", "CONNECTIVITY")));
		assertEquals(1, filter(receivers, "boot_completed"));
		assertEquals(1, filter(receivers, "net"));
	}

	/**
	 * Non-null actions make a ParcelableReceiverItem that holds them in description.
	 */
	private static AppInfo item(String className, String actions) {
		AppInfo item;
		if (actions != null) {
			ParcelableReceiverItem receiver = new ParcelableReceiverItem();
			receiver.description = actions;
			item = receiver;
		} else {
			item = new AppInfo();
		}
		item.className = className;
		return item;
	}

	private FilterableListAdapter<AppInfo> adapter() {
		// Only filtering is used; creating view holders returns null, so this adapter cannot show
		// rows.
		return new FilterableListAdapter<AppInfo>(context) {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				return null;
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			}
		};
	}

	/**
	 * Idles the main looper until the listener reports completion, then reads the filtered count
	 * from getItemCount. It waits with no time limit.
	 */
	private static int filter(FilterableListAdapter<AppInfo> adapter, String query) {
		final boolean[] done = { false };
		adapter.getFilter().filter(query, new android.widget.Filter.FilterListener() {
			@Override
			public void onFilterComplete(int count) {
				done[0] = true;
			}
		});
		while (!done[0]) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		return adapter.getItemCount();
	}

	/**
	 * Gives null when the package is not listed, which the assertEquals(null, …) checks rely on.
	 */
	private static ItemInfo find(List<ItemInfo> items, String packageName) {
		for (ItemInfo item : items) {
			if (item.packageName.equals(packageName)) {
				return item;
			}
		}
		return null;
	}
}
