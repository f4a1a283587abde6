/*
 * Tests the floating current-activity watcher against a canned dumpsys activity text. Without the
 * overlay permission it asks and never starts. With the permission, the service shows the activity
 * and then its fragments, and it takes the text size, drag lock and interval settings. It removes
 * its window when switched off.
 */
package cn.wq.myandroidtoolspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cn.wq.myandroidtoolspro.recyclerview.fragment.current.FragmentWatchingService;

@RunWith(RobolectricTestRunner.class)
public class CurrentWatcherTest {
	private MainActivity activity;

	@Before
	public void start() throws Exception {
		Device.restartProcess();
		// One task with one activity, given by short name, and two active fragments; each line
		// carries ids that the shown text leaves out.
		Device.write("dumpsys/activity", "TASK com.example.demo id=12 userId=0\n"
				+ "  ACTIVITY com.example.demo/.MainActivity 3f2a1b pid=2301\n"
				+ "    Active Fragments:\n"
				+ "      #0: NoteListFragment{a1b2c3 #0 id=0x7f0a0001}\n"
				+ "      #1: EditorFragment{d4e5f6 #1 id=0x7f0a0002}\n");
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	/**
	 * The overlay is the first TextView among the views added through the application's
	 * WindowManager; null means there is no window.
	 */
	private TextView window() {
		WindowManager windowManager = (WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
		for (View view : views) {
			if (view instanceof TextView) {
				return (TextView) view;
			}
		}
		return null;
	}

	@Test
	public void withoutTheOverlayPermissionItIsAskedFor() {
		ShadowSettings.setCanDrawOverlays(false);
		Screen.run(activity, "current");
		assertTrue(Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Permission needed"));
		Screen.run(activity, "tap:Cancel", "tap:Show the current activity");
		// Declining the dialog and then trying to start the watcher shows the permission hint and
		// leaves the service stopped.
		assertEquals(activity.getString(R.string.floating_permission_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(FragmentWatchingService.isRunning);
	}

	@Test
	public void theWatcherShowsTheCurrentActivityAndTakesTheSettings() {
		ShadowSettings.setCanDrawOverlays(true);
		Screen.run(activity, "current", "tap:Show the current activity");
		assertTrue(FragmentWatchingService.isRunning);
		// ".MainActivity" is shown expanded to the full class name with its package.
		assertEquals("com.example.demo.MainActivity", window().getText().toString());

		Screen.run(activity, "tap:Show its fragments");
		// Each fragment goes on its own line, indented two spaces, with its braces and ids
		// dropped.
		assertEquals("com.example.demo.MainActivity\n  NoteListFragment\n  EditorFragment", window().getText().toString());

		((SeekBar) activity.findViewById(R.id.current_activity_seekbar)).setProgress(15);
		Screen.run(activity);
		// Progress 15 gives a text size of 20 sp.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, activity.getResources().getDisplayMetrics()),
				window().getTextSize(), 0.01);

		WindowManager.LayoutParams params = (WindowManager.LayoutParams) window().getLayoutParams();
		drag(window(), 30);
		// The window starts movable, so a 30-pixel drag moves it to y 30.
		assertEquals(30, params.y);
		Screen.run(activity, "tap:Move the window");
		drag(window(), 30);
		// After the tap, the same drag leaves y at 30, so the window no longer follows drags.
		assertEquals(30, params.y);

		Screen.run(activity, "tap:Fragment interval (× 100 ms)");
		((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.picker)).setValue(8);
		Screen.run(activity, "tap:OK");
		// The picker value 8 is shown as 800, counted in units of 100 ms.
		assertTrue(Screen.texts(activity.getWindow().getDecorView()).contains("800"));

		Screen.run(activity, "tap:Show the current activity");
		assertFalse(FragmentWatchingService.isRunning);
		// Switching the watcher off stops the service and removes the overlay window.
		assertEquals(null, window());
	}

	/**
	 * Sends a down, a move and an up at the same x, so only the vertical offset dy changes; all
	 * event times are 0.
	 */
	private static void drag(View view, float dy) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
	}
}
