/*
 * Runs a polling loop on a main-thread Handler. Each tick reads the show-fragments preference,
 * runs the dump as root in an AsyncTask, parses the output with describeTop and sets the text on
 * an overlay TextView, then schedules the next tick. onCreate builds the overlay, registers the
 * receiver and posts the first tick. onDestroy undoes these steps, clearing isRunning first so
 * that late task results are dropped. While the service runs, the receiver changes the text size,
 * the interval and whether the window can be dragged.
 */
package cn.wq.myandroidtoolspro.recyclerview.fragment.current;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ManifestUtils;

/**
 * A floating window over other apps that shows the current activity, and its fragments while
 * "current_fragment_show" is on, read through root from "dumpsys activity top" every
 * "current_fragment_interval" ms.
 */
public class FragmentWatchingService extends Service {
	/**
	 * Set in onCreate and cleared in onDestroy; onPostExecute checks it so a dump that finishes
	 * after teardown does not touch the removed view.
	 */
	public static boolean isRunning;

	/**
	 * Group 1 is the package and group 2 the class name, taken up to the first space.
	 */
	private static final Pattern ACTIVITY = Pattern.compile("\\s*ACTIVITY ([\\w.$]+)/([\\w.$]+) .*");
	/**
	 * Matches indexed lines such as "#0: Name{...}" and captures the name before the brace as
	 * group 1.
	 */
	private static final Pattern FRAGMENT = Pattern.compile("\\s*#\\d+: ([\\w.$]+)\\{.*");

	private final Handler handler = new Handler();
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private TextView textView;
	private CurrentFragmentReceiver receiver;
	private SharedPreferences prefs;
	private int interval;
	private boolean movable;
	private float touchX, touchY;

	private final Runnable watcher = new Runnable() {
		@Override
		public void run() {
			final boolean showFragments = prefs.getBoolean("current_fragment_show", false);
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					List<String> lines = ManifestUtils.runRootCommand("dumpsys activity top");
					// A null command result, like a dump with no activity line, leaves the
					// previous text on screen.
					return lines == null ? null : describeTop(lines, showFragments);
				}

				@Override
				protected void onPostExecute(String text) {
					if (isRunning && text != null) {
						textView.setText(text);
					}
				}
			}.execute();
			// Rescheduled at once rather than after the task returns, so ticks keep a fixed pace.
			// interval is read on every tick, so setInterval takes effect from the next post.
			handler.postDelayed(this, interval);
		}
	};

	/**
	 * The last activity of the dump, with the fragments listed under it, one a line.
	 */
	static String describeTop(List<String> lines, boolean showFragments) {
		String activity = null;
		List<String> fragments = new ArrayList<>();
		for (String line : lines) {
			Matcher matcher = ACTIVITY.matcher(line);
			if (matcher.matches()) {
				String name = matcher.group(2);
				// A class that begins with a dot is relative to the package: package com.ex and
				// class .Main give com.ex.Main.
				activity = name.startsWith(".") ? matcher.group(1) + name : name;
				// Each new activity block discards the fragments gathered for the previous one.
				fragments.clear();
			} else if (activity != null && (matcher = FRAGMENT.matcher(line)).matches()
					&& !fragments.contains(matcher.group(1))) {
				// Fragment lines before the first activity are skipped, and a name seen twice is
				// kept once, in first-seen order.
				fragments.add(matcher.group(1));
			}
		}
		if (activity == null) {
			// null makes the task keep the previous text.
			return null;
		}
		StringBuilder text = new StringBuilder(activity);
		if (showFragments) {
			for (String fragment : fragments) {
				// Each fragment goes on its own line, indented two spaces under the activity.
				text.append("\n  ").append(fragment);
			}
		}
		return text.toString();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isRunning = true;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		interval = prefs.getInt("current_fragment_interval", 1500);
		movable = prefs.getBoolean("current_move", true);

		textView = new TextView(this);
		textView.setBackgroundColor(0xcc000000);
		textView.setTextColor(Color.WHITE);
		textView.setPadding(8, 4, 8, 4);
		// The one-argument setTextSize takes scaled pixels.
		textView.setTextSize(prefs.getInt("current_activity_textsize", 14));
		textView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false while moving is off leaves the touch unhandled.
				if (!movable) {
					return false;
				}
				// Moves the window by the raw screen delta since the last event. Raw coordinates
				// are used because the view itself moves, which would skew view-relative
				// positions.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					layoutParams.x += (int) (event.getRawX() - touchX);
					layoutParams.y += (int) (event.getRawY() - touchY);
					windowManager.updateViewLayout(textView, layoutParams);
				}
				// Recorded on every event, including down, so the first move is measured from the
				// touch point.
				touchX = event.getRawX();
				touchY = event.getRawY();
				return true;
			}
		});
		// Android O and later require TYPE_APPLICATION_OVERLAY for app overlays.
		// FLAG_NOT_FOCUSABLE sends key input and focus to the app underneath.
		layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// With top-start gravity, x and y are offsets from the top-start corner, and the drag code
		// adds to them.
		layoutParams.gravity = Gravity.TOP | Gravity.START;
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		windowManager.addView(textView, layoutParams);

		receiver = new CurrentFragmentReceiver(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, CurrentFragmentReceiver.createFilter());
		// The first tick runs on the next pass of the message loop, and each tick reposts itself
		// after that.
		handler.post(watcher);
	}

	void setTextSize(int size) {
		textView.setTextSize(size);
	}

	void setInterval(int interval) {
		this.interval = interval;
	}

	void setMovable(boolean movable) {
		this.movable = movable;
	}

	@Override
	public void onDestroy() {
		isRunning = false;
		// Removing the callbacks ends the loop. A task already running still finishes, and because
		// isRunning is now false it skips the view.
		handler.removeCallbacks(watcher);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		windowManager.removeView(textView);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound.
		return null;
	}
}
