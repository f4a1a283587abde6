/*
 * Drives a settings screen that starts and stops FragmentWatchingService and adjusts its display
 * options: the fragment display, window movement, text size and an interval. onActivityCreated
 * loads the stored values into the views. onResume asks for overlay permission on newer Android
 * versions, then syncs the main switch with FragmentWatchingService.isRunning and shows or hides
 * the dependent rows to match. Choices are kept in default shared preferences. Text size, interval
 * and movement are also sent as local broadcasts (ACTION_ACTIVITY_TEXTSIZE, ACTION_FRAGMENT_TIME,
 * ACTION_ACTIVITY_MOVE). IntervalPickerDialog picks the interval and hands it back through
 * onActivityResult with request code 100.
 */
package cn.wq.myandroidtoolspro.recyclerview.fragment.current;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.wq.myandroidtoolspro.R;

import unnamed.ManifestUtils;
import unnamed.BaseFragment;

public class CurrentSettingsFragment extends BaseFragment
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private SwitchCompat activitySwitch, fragmentSwitch, moveSwitch;
	/**
	 * These are the parent rows of the options that apply while the service runs; onCheckedChanged
	 * and onResume show all four only when the main switch is on.
	 */
	private View activityTextsizeParent, fragmentTimeParent, fragmentParent, moveParent;
	private TextView activityTextsize, fragmentTimeSummary;
	private AppCompatSeekBar activitySeekBar;
	/**
	 * Assigned in onActivityCreated and used by every listener, so it must be set before any
	 * restored view state can fire those listeners.
	 */
	private SharedPreferences prefs;
	private ComponentName componentName;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_current, container, false);
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.current_activity_parent).setOnClickListener(this);
		activitySwitch = (SwitchCompat) view.findViewById(R.id.current_activity_switch);
		activitySwitch.setOnCheckedChangeListener(this);
		fragmentParent = view.findViewById(R.id.current_fragment_parent);
		fragmentParent.setOnClickListener(this);
		fragmentSwitch = (SwitchCompat) view.findViewById(R.id.current_fragment_switch);
		fragmentSwitch.setOnCheckedChangeListener(this);
		activityTextsizeParent = view.findViewById(R.id.current_activity_textsize_parent);
		fragmentTimeParent = view.findViewById(R.id.current_fragment_time_parent);
		fragmentTimeParent.setOnClickListener(this);
		activityTextsize = (TextView) view.findViewById(R.id.current_activity_textsize);
		activitySeekBar = (AppCompatSeekBar) view.findViewById(R.id.current_activity_seekbar);
		activitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// seekbar progress 0 stands for text size 5
				progress = progress + 5;
				activityTextsize.setText(getString(R.string.textsize) + ": " + progress);
				// Every progress step saves the size and broadcasts it, including the setProgress
				// call in onActivityCreated; for example, progress 9 becomes size 14.
				ManifestUtils.applyEditor(prefs.edit().putInt("current_activity_textsize", progress));

				Intent intent = new Intent("ACTION_ACTIVITY_TEXTSIZE");
				intent.putExtra("textsize", progress);
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
			}

			@Override public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		fragmentTimeSummary = (TextView) view.findViewById(R.id.current_fragment_time_summary);
		moveParent = view.findViewById(R.id.current_move_parent);
		moveParent.setOnClickListener(this);
		moveSwitch = (SwitchCompat) view.findViewById(R.id.current_move_switch);
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		componentName = new ComponentName(getContext().getPackageName(),
				CurrentFragmentReceiver.class.getCanonicalName());


		setTitle(0, getString(R.string.current));

		prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

		// The interval is stored in milliseconds (default 1500) and shown unchanged;
		// IntervalPickerDialog is what writes it.
		int intervalProgress = prefs.getInt("current_fragment_interval", 1500);
		fragmentTimeSummary.setText(String.valueOf(intervalProgress));

		int activitySize = prefs.getInt("current_activity_textsize", 14);
		// Reverses the seek bar offset, so the default 14 becomes progress 9; prefs has to be
		// assigned first because this call can fire onProgressChanged, which writes through it.
		activitySeekBar.setProgress(activitySize - 5);

		// Movement defaults to on; moveSwitch has no change listener, so setting it here only
		// updates the view.
		boolean moveEnable = prefs.getBoolean("current_move", true);
		moveSwitch.setChecked(moveEnable);
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 matches the one given to IntervalPickerDialog in onClick; the dialog's
		// OK handler calls this method directly with RESULT_OK and the value in milliseconds under
		// "num".
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			int num = data.getIntExtra("num", 0);
			if (num >= 500 || num <= 3000) {
				fragmentTimeSummary.setText(String.valueOf(num));

				// The dialog has already saved the preference, so here the new interval is only
				// shown and announced.
				Intent intent = new Intent("ACTION_FRAGMENT_TIME");
				intent.putExtra("num", num);
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
			}
		}
	}

	/**
	 * Runs on every state change, including setChecked calls from onResume and
	 * toggleActivityService, so the row visibility follows the switch however it was flipped.
	 */
	@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.current_activity_switch:
				// Turning the main switch on reveals the four dependent rows and reloads the
				// fragment switch from its preference (default off); turning it off hides the
				// rows.
				fragmentParent.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				fragmentSwitch.setChecked(prefs.getBoolean("current_fragment_show", false));
				fragmentTimeParent.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				activityTextsizeParent.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				moveParent.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				break;
			case R.id.current_fragment_switch:
				// The fragment display choice is persisted here, so toggleFragmentService only has
				// to flip the switch.
				ManifestUtils.applyEditor(prefs.edit().putBoolean("current_fragment_show", isChecked));
				break;
		}
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.current_activity_parent:
				// On Android 6.0 and later without overlay permission, only a hint is shown and
				// the service is left as it is; the fragment row below does the same.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {
					Toast.makeText(getContext(), R.string.floating_permission_hint, Toast.LENGTH_SHORT).show();
					break;
				}
				toggleActivityService();
				break;
			case R.id.current_fragment_parent:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {
					Toast.makeText(getContext(), R.string.floating_permission_hint, Toast.LENGTH_SHORT).show();
					break;
				}
				toggleFragmentService();
				break;
			case R.id.current_fragment_time_parent:
				IntervalPickerDialog dialog = new IntervalPickerDialog();
				// Shown on this fragment's own manager, which a target fragment must share. The
				// target is read only when OK is pressed, so setting it after show() still reaches
				// this fragment.
				dialog.show(getFragmentManager(), "picker");
				dialog.setTargetFragment(this, 100);
				break;
			case R.id.current_move_parent:
				// The switch has no listener, so this handler inverts it itself: save the new
				// state, broadcast it as ACTION_ACTIVITY_MOVE, then update the view.
				boolean isChecked = !moveSwitch.isChecked();
				ManifestUtils.applyEditor(prefs.edit().putBoolean("current_move", isChecked));

				Intent intent = new Intent("ACTION_ACTIVITY_MOVE");
				intent.putExtra("enable", isChecked);
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
				moveSwitch.setChecked(isChecked);
				break;
		}
	}

	@Override public void onResume() {
		super.onResume();
		// This runs on each resume, so the permission dialog reappears every time the user returns
		// without granting overlay access; its OK opens the system overlay settings page for this
		// package.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(getContext())) {
				Intent intent =
						new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
				AccessibilityDialog.newInstance(getString(R.string.floating_permission_hint), intent)
						.show(getChildFragmentManager(), "permission");
			}
		}

		// Changing the switch here also fires onCheckedChanged, which adjusts the rows.
		activitySwitch.setChecked(FragmentWatchingService.isRunning);
		// The visibility checks below are still needed because setChecked does not call the
		// listener when the switch already has the given state.
		if (FragmentWatchingService.isRunning) {
			if (fragmentTimeParent.getVisibility() == View.GONE)
				fragmentTimeParent.setVisibility(View.VISIBLE);
			if (fragmentParent.getVisibility() == View.GONE) {
				fragmentParent.setVisibility(View.VISIBLE);
				// The fragment switch is reloaded only when its row was hidden, so a row that is
				// already visible keeps its current state.
				fragmentSwitch.setChecked(prefs.getBoolean("current_fragment_show", false));
			}
			if (activityTextsizeParent.getVisibility() == View.GONE) activityTextsizeParent.setVisibility(View.VISIBLE);
			if (moveParent.getVisibility() == View.GONE) moveParent.setVisibility(View.VISIBLE);
		} else {
			if (fragmentTimeParent.getVisibility() == View.VISIBLE)
				fragmentTimeParent.setVisibility(View.GONE);
			if (fragmentParent.getVisibility() == View.VISIBLE) {
				fragmentParent.setVisibility(View.GONE);
			}
			if (activityTextsizeParent.getVisibility() == View.VISIBLE) activityTextsizeParent.setVisibility(View.GONE);
			if (moveParent.getVisibility() == View.VISIBLE) moveParent.setVisibility(View.GONE);
		}
	}

	/**
	 * Restarts the service by stopping and then starting it, then flips the fragment switch, whose
	 * listener stores the new choice in current_fragment_show.
	 */
	private void toggleFragmentService() {
		getContext().stopService(new Intent(getContext(), FragmentWatchingService.class));
		getContext().startService(new Intent(getContext(), FragmentWatchingService.class));
		fragmentSwitch.setChecked(!fragmentSwitch.isChecked());
	}

	private void toggleActivityService() {
		// Nothing happens, not even a message, when isWatchingAllowed returns false.
		if (ManifestUtils.isWatchingAllowed()) {
			boolean isChecked = !activitySwitch.isChecked();
			if (isChecked) {
				// Turning on stops any running instance first, so the service is started fresh.
				getContext().stopService(new Intent(getContext(), FragmentWatchingService.class));
				getContext().startService(new Intent(getContext(), FragmentWatchingService.class));
			} else {
				getContext().stopService(new Intent(getContext(), FragmentWatchingService.class));
			}
			// Setting the switch fires onCheckedChanged, which shows or hides the dependent rows.
			activitySwitch.setChecked(isChecked);
		}
	}
}
