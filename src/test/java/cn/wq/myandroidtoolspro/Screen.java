/*
 * Drives MainActivity from text steps in Robolectric tests and reads back what the screen shows.
 * run settles the app, hands each step to perform and settles again, then gathers the visible
 * texts. settle pumps the main looper, starts and stops services through SERVICES, and draws
 * frames until busy stays false. find and the first overloads walk only shown views, depth first,
 * and clickable climbs from a matched text to the view that takes the click. SERVICES is static
 * and shared by every call.
 */
package cn.wq.myandroidtoolspro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * Drives the app as a person would: taps on what a view shows, the action bar's menu, the search
 * field, back and the menu key, and the drawer's items.
 */
public class Screen {

	/**
	 * Steps are "tap:<text>", "longtap:<text>", "menu:<title>", "search:<query>", "back",
	 * "allow-overlay" and "menukey". Any other string is taken as a drawer item's id name, so a
	 * misspelt step fails as "no drawer item".
	 */
	public static void perform(MainActivity activity, String step) {
		View root = activity.getWindow().getDecorView();
		// taps land on a dialog while one is shown
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only taps look inside a dialog; menu and search steps always search the activity's own
		// view tree.
		View front = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : root;
		if (step.startsWith("tap:")) {
			// substring(4) strips "tap:", so "tap:OK" looks for the first shown TextView whose
			// whole text is "OK".
			View view = clickable(find(front, step.substring(4)), step);
			// A list row's performClick does not reach the AdapterView's item listener, so rows
			// are clicked through performItemClick with their position and id.
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
			} else {
				view.performClick();
			}
		} else if (step.startsWith("longtap:")) {
			// 8 is the length of "longtap:".
			clickable(find(front, step.substring(8)), step).performLongClick();
		} else if (step.startsWith("menu:")) {
			// The first shown Toolbar gives the menu, and only its top-level items are compared,
			// not those in submenus.
			Menu menu = ((Toolbar) first(root, Toolbar.class)).getMenu();
			for (int i = 0; i < menu.size(); i++) {
				// The title must match exactly, case included; contentEquals compares a
				// CharSequence title by its characters.
				if (step.substring(5).contentEquals(menu.getItem(i).getTitle())) {
					menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
					return;
				}
			}
			throw new AssertionError("no menu item " + step);
		} else if (step.startsWith("search:")) {
			((SearchView) first(root, SearchView.class)).setQuery(step.substring(7), false);
		} else if (step.equals("back")) {
			// Calls the handler directly; no key event is dispatched.
			activity.onBackPressed();
		} else if (step.equals("allow-overlay")) {
			// Changes Robolectric's settings state only, so later canDrawOverlays checks report
			// true; no view is touched.
			ShadowSettings.setCanDrawOverlays(true);
		} else if (step.equals("menukey")) {
			// Only a down event is sent; no matching up event follows.
			activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		} else {
			NavigationView navigation = (NavigationView) activity.findViewById(R.id.navigationView);
			// getIdentifier returns 0 when no id of that name exists in the app's package.
			int id = activity.getResources().getIdentifier(step, "id", activity.getPackageName());
			MenuItem item = navigation.getMenu().findItem(id);
			if (item == null) {
				throw new AssertionError("no drawer item " + step);
			}
			// Calls the activity's listener with the item, bypassing NavigationView's own click
			// handling.
			activity.onNavigationItemSelected(item);
		}
	}

	/**
	 * Carries out the steps, letting the page load after each, and gives the texts shown.
	 */
	public static List<String> run(MainActivity activity, String... steps) {
		// Settling first lets the launch finish loading before the first step acts on it.
		settle(activity);
		for (String step : steps) {
			perform(activity, step);
			settle(activity);
		}
		// Reads the activity's window only, so text inside a dialog, which has its own window, is
		// not returned.
		return texts(activity.getWindow().getDecorView());
	}

	/**
	 * Lets the page load: runs the main looper, drawing frames so that scrolls and the drawer
	 * settle, until it and the background tasks have been idle for a while.
	 */
	public static void settle(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out, because Bitmap.createBitmap rejects a zero
		// width or height.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Stops after 10 quiet rounds in a row or 1000 rounds, without failing. For example, if
		// round 3 is busy, quiet drops to 0 and the loop ends after round 13.
		for (int i = 0, quiet = 0; i < 1000 && quiet < 10; i++) {
			// Advances the main looper's clock by 100 ms, running whatever falls due in that time,
			// so delayed posts and animations progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			runServices();
			root.draw(canvas);
			quiet = busy() ? 0 : quiet + 1;
			try {
				// Background pools run on real threads, so a short real sleep gives them time to
				// finish.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * The services that the app started and not stopped, as the system runs them.
	 */
	static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();

	/**
	 * Drains stops before starts, so a service started and stopped within one round is still left
	 * running. A second start of a running service only delivers another start command.
	 */
	@SuppressWarnings("unchecked")
	private static void runServices() {
		ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent stop; (stop = system.getNextStoppedService()) != null;) {
			// A stop for a class not in SERVICES is ignored.
			ServiceController<? extends Service> running = SERVICES.remove(stop.getComponent().getClassName());
			if (running != null) {
				running.destroy();
			}
		}
		for (Intent start; (start = system.getNextStartedService()) != null;) {
			String name = start.getComponent().getClassName();
			try {
				if (!SERVICES.containsKey(name)) {
					// Built with the first starting intent and created once per class name.
					SERVICES.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), start).create());
				}
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			// Every start intent delivers onStartCommand with flags 0 and start id 0.
			SERVICES.get(name).startCommand(0, 0);
		}
	}

	/**
	 * Busy while either executor has an active thread or the main looper has work due. A missing
	 * class or field fails the test.
	 */
	private static boolean busy() {
		try {
			Executor loaders = (Executor) Class.forName("android.support.v4.content.ModernAsyncTask")
					.getField("THREAD_POOL_EXECUTOR").get(null);
			return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0
					|| ((ThreadPoolExecutor) loaders).getActiveCount() > 0
					|| !shadowOf(Looper.getMainLooper()).isIdle();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The shown text views, in the order they are laid out.
	 */
	public static List<String> texts(View root) {
		// Texts come in pre-order: parents before children, children by index. Empty texts and
		// hidden subtrees are skipped, and subclasses such as buttons and EditTexts count too.
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// isShown is false when this view or any ancestor is not visible or the view is detached.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * Matches the whole text, case-sensitive; gives null when no shown TextView has it.
	 */
	public static View find(View view, final String text) {
		return first(view, new Predicate<View>() {
			@Override
			public boolean test(View candidate) {
				return candidate instanceof TextView && text.contentEquals(((TextView) candidate).getText());
			}
		});
	}

	/**
	 * isInstance also matches subclasses of the given type.
	 */
	private static View first(View view, final Class<?> type) {
		return first(view, new Predicate<View>() {
			@Override
			public boolean test(View candidate) {
				return type.isInstance(candidate);
			}
		});
	}

	/**
	 * Tests the view itself before its children and prunes hidden subtrees; the first match in
	 * pre-order wins.
	 */
	private static View first(View view, Predicate<View> wanted) {
		if (!view.isShown()) {
			return null;
		}
		if (wanted.test(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = first(((ViewGroup) view).getChildAt(i), wanted);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Climbs to the nearest clickable ancestor but stops at a list row, which perform then routes
	 * as an item click. For a TextView in a LinearLayout row of a ListView, it stops at the
	 * LinearLayout. It also stops at the top view, whose parent is not a View, and may return a
	 * view that is not clickable.
	 */
	private static View clickable(View view, String step) {
		if (view == null) {
			throw new AssertionError("not shown: " + step);
		}
		while (!view.isClickable() && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		return view;
	}
}
