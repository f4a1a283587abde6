/*
 * Shows one app's details in a themed screen that hosts a fragment built from the launching
 * intent's extras.
 */
package cn.wq.myandroidtoolspro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import unnamed.AppInfoFragment;

public class AppInfoActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// 判断主题
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		int theme = sp.getInt("theme", 0);
		// 1 picks the dark variant, 2 the black one, anything else the default; it must precede
		// super.onCreate so inflated views use it.
		switch (theme) {
		case 1:
			setTheme(R.style.AppThemeDark_AppInfoTheme);
			break;
		case 2:
			setTheme(R.style.AppThemeBlack_AppInfoTheme);
			break;
		default:
			setTheme(R.style.AppTheme_AppInfoTheme);
		}
		// 调用父类
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_app_info);
		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(
							R.id.content,
							AppInfoFragment.newInstance(getIntent()
									.getExtras()))
					.commit();
		}
	}

}
