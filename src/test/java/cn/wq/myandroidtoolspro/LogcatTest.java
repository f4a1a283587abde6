/*
 * Checks the Logcat page against a logcat file written into the device folder: the lines shown,
 * search, refresh and the menu key toggling the drawer. A second test fills the log with 200 lines
 * and drags the fast scroller's thumb. There is no @Before, so each test resets static state
 * itself before starting MainActivity.
 */
package cn.wq.myandroidtoolspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.wq.myandroidtoolspro.recyclerview.base.FastScroller;
import cn.wq.myandroidtoolspro.recyclerview.base.RecyclerListView;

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

		// "SYNC" in upper case still matches the "SyncService" line, so the expected results show
		// the filter ignoring case.
		texts = Screen.run(activity, "menu:Search", "search:SYNC");
		assertFalse(texts.contains("12-15 22:40:02.310  2301  2301 D Notes   : loaded 12 notes"));
		assertTrue(texts.contains("12-15 22:40:03.004  2388  2388 W SyncService: network unavailable"));

		// The file is rewritten before Refresh, and the old line must be gone afterwards, so a
		// refresh replaces the list rather than adding to it.
		Device.write("logcat", "12-15 22:41:00.000  2301  2301 I Notes   : saved\n");
		// The empty search step clears the "SYNC" filter, which would otherwise hide the new line.
		texts = Screen.run(activity, "search:", "menu:Refresh");
		assertTrue(texts.contains("12-15 22:41:00.000  2301  2301 I Notes   : saved"));
		assertFalse(texts.contains("12-15 22:40:03.004  2388  2388 W SyncService: network unavailable"));

		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		Screen.run(activity, "menukey");
		assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.navigationView)));
		Screen.run(activity, "menukey");
		assertFalse(drawer.isDrawerOpen(activity.findViewById(R.id.navigationView)));
	}

	@Test
	public void aLongLogIsScrolledByDraggingTheThumb() throws Exception {
		Device.restartProcess();
		StringBuilder log = new StringBuilder();
		// 200 lines make the list far longer than the screen, which gives the thumb room to
		// travel.
		for (int i = 0; i < 200; i++) {
			log.append("12-15 22:40:00.000  2301  2301 I Notes   : line ").append(i).append('\n');
		}
		Device.write("logcat", log.toString());
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Screen.run(activity, "logcat");
		RecyclerListView list = activity.findViewById(android.R.id.list);
		// fastScroller is private and is read by reflection.
		Field field = RecyclerListView.class.getDeclaredField("fastScroller");
		field.setAccessible(true);
		FastScroller scroller = (FastScroller) field.get(list);
		// Before any drag, the thumb sits flush with the list's right edge and at the top.
		assertEquals(list.getWidth() - scroller.getThumbWidth(), scroller.position.x);
		assertEquals(0, scroller.position.y);

		// The press lands at the thumb's horizontal centre and 10px down, inside the thumb while
		// it is at the top.
		float x = scroller.position.x + scroller.getThumbWidth() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, list.getHeight() / 2f, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, list.getHeight() / 2f, 0));
		Screen.run(activity);
		int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
		// Dragging to half the list height should bring the first visible line near item 100 of
		// 200, and the check allows 80 to 120.
		assertTrue(String.valueOf(first), first > 80 && first < 120);
		assertTrue(scroller.position.y > 0);
	}
}
