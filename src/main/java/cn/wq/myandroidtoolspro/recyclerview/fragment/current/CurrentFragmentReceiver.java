/*
 * Routes three local broadcast actions to setter calls on the FragmentWatchingService it was built
 * with. createFilter supplies the matching IntentFilter to register it with.
 */
package cn.wq.myandroidtoolspro.recyclerview.fragment.current;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Takes the settings' local broadcasts (text size, fragment interval, moving the window) to the
 * running FragmentWatchingService.
 */
public class CurrentFragmentReceiver extends BroadcastReceiver {
	private final FragmentWatchingService service;

	public CurrentFragmentReceiver(FragmentWatchingService service) {
		this.service = service;
	}

	public static IntentFilter createFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_ACTIVITY_TEXTSIZE");
		filter.addAction("ACTION_FRAGMENT_TIME");
		filter.addAction("ACTION_ACTIVITY_MOVE");
		return filter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Unknown actions are ignored. Missing extras fall back to 14 for the text size, 1500 ms
		// for the interval and true for moving, which are the defaults the service reads from
		// preferences.
		String action = intent.getAction();
		if ("ACTION_ACTIVITY_TEXTSIZE".equals(action)) {
			service.setTextSize(intent.getIntExtra("textsize", 14));
		} else if ("ACTION_FRAGMENT_TIME".equals(action)) {
			service.setInterval(intent.getIntExtra("num", 1500));
		} else if ("ACTION_ACTIVITY_MOVE".equals(action)) {
			service.setMovable(intent.getBooleanExtra("enable", true));
		}
	}
}
