/*
 * Checks the receivers pages against the two example apps. The setup keeps the ActivityController
 * so a test can pause and resume MainActivity, and it opens the receivers page first. counts()
 * walks up from a shown text to its clickable row and reads the total and disabled numbers.
 * storedState() reads the enabled flag the app keeps in its own database, so checks can compare
 * that flag with the package manager's setting after a flip.
 */
package cn.wq.myandroidtoolspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.ComponentParentFragment;
import unnamed.DatabaseHelper;
import unnamed.ReceiverListFragment;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void start() throws Exception {
		Device.restartProcess();
		Device.installExampleApps();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Every test starts on the receivers page with the example apps installed.
		Screen.run(activity, "receiver");
	}


	/**
	 * The receivers and disabled ones of an action's row, as shown.
	 */
	private String counts(String text) {
		View row = Screen.find(activity.getWindow().getDecorView(), text);
		// The first clickable ancestor of the matched text is the action's row, and both counters
		// are looked up inside it.
		while (!row.isClickable()) {
			row = (View) row.getParent();
		}
		TextView disabled = row.findViewById(R.id.disabled_num);
		// The result reads total "/" disabled, and a hidden disabled counter counts as 0, so a row
		// with two receivers and one disabled gives "2/1".
		return ((TextView) row.findViewById(R.id.total_num)).getText() + "/" + (disabled.isShown() ? disabled.getText() : "0");
	}

	private int storedState(String className) {
		// The class must have a row in the receiver table, since moveToFirst's result is not
		// checked before getInt.
		Cursor cursor = DatabaseHelper.getInstance(activity).getReadableDatabase()
				.rawQuery("select enabled from receiver where className=?", new String[] { className });
		cursor.moveToFirst();
		int enabled = cursor.getInt(0);
		cursor.close();
		return enabled;
	}

	@Test
	public void theActionPageCountsReceiversOnceBothAppListsHaveLoaded() {
		Screen.run(activity, "tap:Actions");
		// Boot completed counts Demo Notes' BootReceiver and Clock's AlarmInitReceiver.
		// Connectivity changed has one receiver that is stored as disabled.
		assertEquals("2/0", counts("Boot completed"));
		assertEquals("1/1", counts("Connectivity changed"));
		assertEquals("1/0", counts("Time set"));
		assertEquals("1/0", counts("Time zone changed"));
		assertEquals("0/0", counts("Wi-Fi turned on or off"));

		// All actions shows raw action strings in place of the friendly labels.
		Screen.run(activity, "tap:All actions");
		List<String> texts = Screen.texts(activity.getWindow().getDecorView());
		assertTrue(texts.contains("android.intent.action.TIMEZONE_CHANGED"));
		assertFalse(texts.contains("Boot completed"));
		Screen.run(activity, "menu:Search", "search:time");
		texts = Screen.texts(activity.getWindow().getDecorView());
		assertTrue(texts.contains("android.intent.action.TIME_SET"));
		assertFalse(texts.contains("android.intent.action.BOOT_COMPLETED"));
	}

	@Test
	public void theActionPageLoadsWhenTheAppListsFinishWhileTheAppIsAway() {
		// The paused executor holds AsyncTasks back, so the app lists finish only after the
		// activity is stopped. The counts must still be right once it resumes.
		PausedExecutorService loads = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(loads);
		Screen.run(activity, "receiver");
		controller.pause().stop();
		loads.runAll();
		Screen.settle(activity);
		controller.start().resume();
		Screen.run(activity, "tap:Actions");
		assertEquals("2/0", counts("Boot completed"));
	}

	@Test
	public void theReceiversOfAnActionFlipAndTheActionIsRecounted() {
		Screen.run(activity, "tap:Actions", "tap:Boot completed");
		assertTrue(MainActivityTest.currentPage(activity) instanceof ComponentParentFragment);
		List<String> texts = Screen.texts(activity.getWindow().getDecorView());
		assertTrue(texts.contains("BootReceiver"));
		assertTrue(texts.contains("AlarmInitReceiver"));

		View tabs = activity.findViewById(R.id.tab_layout);
		// A long press starts selection, which is checked through the tab bar's blue grey
		// background, and the flip restores the action bar colour.
		Screen.run(activity, "longtap:BootReceiver");
		assertEquals(activity.getResources().getColor(R.color.blue_grey_500), ((ColorDrawable) tabs.getBackground()).getColor());
		Screen.run(activity, "tap:Enable or disable");
		assertEquals(activity.getResources().getColor(R.color.actionbar_color), ((ColorDrawable) tabs.getBackground()).getColor());
		// The flip must reach both the package manager and the stored state, which becomes 0.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, activity.getPackageManager()
				.getComponentEnabledSetting(new ComponentName("com.example.demo", "com.example.demo.BootReceiver")));
		assertEquals(0, storedState("com.example.demo.BootReceiver"));

		Screen.run(activity, "back");
		// After Back, the action list is recounted: 2 receivers, 1 disabled.
		assertEquals("2/1", counts("Boot completed"));
	}

	@Test
	public void anAppsReceiversWithTheirActionsFlip() {
		Screen.run(activity, "tap:Demo Notes");
		assertTrue(MainActivityTest.currentPage(activity) instanceof ReceiverListFragment);
		List<String> texts = Screen.texts(activity.getWindow().getDecorView());
		// A receiver's actions are shown in one text, joined by newlines.
		assertTrue(texts.contains("android.intent.action.BOOT_COMPLETED\nandroid.intent.action.SCREEN_ON"));
		// NetReceiver starts out stored as disabled, so flipping it enables it.
		assertEquals(0, storedState("com.example.demo.net.NetReceiver"));

		Screen.run(activity, "longtap:NetReceiver", "tap:Enable or disable");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, activity.getPackageManager()
				.getComponentEnabledSetting(new ComponentName("com.example.demo", "com.example.demo.net.NetReceiver")));
		assertEquals(1, storedState("com.example.demo.net.NetReceiver"));
	}
}
