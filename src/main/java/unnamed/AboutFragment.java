/*
 * Shows the package's version name and a theme radio group backed by the default preferences. The
 * stored value picks the initially checked button. Choosing a different button writes the new
 * value, starts MainActivity in a fresh task and finishes the current activity, so the new theme
 * applies everywhere.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.wq.myandroidtoolspro.MainActivity;
import cn.wq.myandroidtoolspro.R;

/**
 * The first page: the app and its version, and the choice of theme (the int preference "theme":
 * 0 light, 1 dark, 2 black), which restarts MainActivity.
 */
public class AboutFragment extends BaseFragment {
	private static final int[] THEME_IDS = { R.id.theme_light, R.id.theme_dark, R.id.theme_black };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		try {
			// If the package lookup throws NameNotFoundException, the error is only logged and the
			// version text keeps whatever the layout holds.
			String version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
			((TextView) view.findViewById(R.id.version)).setText(getString(R.string.version, version));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		final int theme = prefs.getInt("theme", 0);
		RadioGroup themeGroup = (RadioGroup) view.findViewById(R.id.theme);
		// Values outside 1 to 2 fall back to light, so a bad stored int cannot index past the
		// array.
		themeGroup.check(THEME_IDS[theme >= 1 && theme <= 2 ? theme : 0]);
		themeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int chosen = checkedId == R.id.theme_dark ? 1 : checkedId == R.id.theme_black ? 2 : 0;
				// Compared with the value read when the view was created, so choosing the current
				// theme again does nothing; the listener is attached after check, so the initial
				// selection never fires it.
				if (chosen != theme) {
					ManifestUtils.applyEditor(prefs.edit().putInt("theme", chosen));
					Intent intent = new Intent(getContext(), MainActivity.class);
					intent.putExtra("restart", true);
					// CLEAR_TASK together with NEW_TASK drops the whole back stack, so every
					// activity is recreated under the new theme.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					getActivity().finish();
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(0, getString(R.string.about));
	}
}
