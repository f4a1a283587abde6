/*
 * Main screen, where a drawer of grid navigation items swaps a single fragment in the content
 * area. The theme preference is read before inflation. The chosen item id is kept in navItemId, so
 * it survives recreation and steers the menu key. The drawer is toggled from back, the home button
 * and the menu key, and destruction deletes two cached APK files whose paths come from
 * ManifestUtils.
 */
package cn.wq.myandroidtoolspro;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import cn.wq.myandroidtoolspro.recyclerview.fragment.current.CurrentSettingsFragment;
import cn.wq.navigationview.GridNavigationView;

import java.io.File;

import unnamed.ManifestUtils;
import unnamed.AboutFragment;
import unnamed.DataListFragment;
import unnamed.ComponentPagerFragment2;
import unnamed.LogcatFragment;
import unnamed.ProcessListFragment;
import unnamed.ComponentPagerFragment;
import unnamed.BatteryUidFragment;
import unnamed.AppManageFragment;

public class MainActivity extends AppCompatActivity implements GridNavigationView.OnNavigationItemSelectedListener {

	/**
	 * Read once from the launching intent; when true the activity finishes as soon as it stops, so
	 * it does not linger in the background.
	 */
	private boolean needKillSelf;
	/**
	 * Resource id of the last chosen navigation item; only the logcat id changes onKeyDown, and it
	 * is saved in onSaveInstanceState.
	 */
	private int navItemId;
	
	private DrawerLayout drawerLayout;
	private GridNavigationView navigationView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// 判断主题
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		int theme = sp.getInt("theme", 0);
		// 1 is dark, 2 is black, and anything else, including the default 0, is the light theme;
		// it is set before super.onCreate so inflated views use it.
		switch (theme) {
		case 1:
			setTheme(R.style.AppThemeDark);
			break;
		case 2:
			setTheme(R.style.AppThemeBlack);
			break;
		default:
			setTheme(R.style.AppTheme);
		}

		// 调用父类
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		navigationView=(GridNavigationView)findViewById(R.id.navigationView);
		navigationView.setNavigationItemSelectedListener(this);
		// 第一次启动
		if (savedInstanceState == null) {
			navItemId = R.id.about;
			// 在主线程预先加载 AsyncTask 类
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				try {
					// Older AsyncTask versions bind their internal handler to the looper of the
					// thread that first loads the class, so loading it here ties callbacks to the
					// main thread.
					Class.forName("android.os.AsyncTask");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}

			// 初始化navigate
			Intent intent = getIntent();
			// 非重启时打开抽屉
			if (intent == null || !intent.getBooleanExtra("restart", false)) {
				drawerLayout.openDrawer(navigationView);
			}
			// 是否需要在 onStop 时结束自身
			needKillSelf = intent != null
					&& intent.getBooleanExtra("needKillSelf", false);

			// 显示第一个fragment
			showFragment(R.id.about);
		} else {
			// 恢复选中的导航项
			navItemId = savedInstanceState.getInt("navItemId", R.id.about);
		}

		// 检查adb调试是否使用
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
				&& !isAdbEnabled()) {
			Toast.makeText(this, R.string.toast_adb, Toast.LENGTH_SHORT).show();
		}

		// 动态获得写入SDCard的权限
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Request code 2 is not examined anywhere; onRequestPermissionsResult only delegates
			// to the superclass.
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					2);
		}

		// 设置特色图标
		if (theme == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// With the black theme on Lollipop and later, the recents entry gets the dark launcher
			// icon and the dark_black color; the null label keeps the default title.
			setTaskDescription(new ActivityManager.TaskDescription(null, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_dark),ContextCompat.getColor(this, R.color.dark_black)));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (needKillSelf) {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 清除文件缓存
		File simpleApk = new File(ManifestUtils.getSimpleApkPath(this));
		File detailApk = new File(ManifestUtils.getDetailApkPath(this));

		if (simpleApk.exists()) {
			simpleApk.delete();
		}

		if (detailApk.exists()) {
			detailApk.delete();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer; only a closed drawer lets the default back handling
		// run.
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	// 显示对应Fragment
	private void showFragment(int menuId) {
		Fragment fragment;
		// 选择Fragment
		switch (menuId) {
		case R.id.activity:
			fragment = ComponentPagerFragment2.newInstance(2);
			break;
		case R.id.receiver:
			fragment = new ComponentPagerFragment();
			break;
		case R.id.service:
			fragment = ComponentPagerFragment2.newInstance(0);
			break;
		case R.id.provider:
			fragment = ComponentPagerFragment2.newInstance(3);
			break;
		case R.id.preferece:
			fragment = DataListFragment.newInstance(0);
			break;
		case R.id.database:
			fragment = DataListFragment.newInstance(1);
			break;
		case R.id.process:
			fragment = new ProcessListFragment();
			break;
		case R.id.logcat:
			fragment = new LogcatFragment();
			break;
		case R.id.current:
			fragment = new CurrentSettingsFragment();
			break;
		case R.id.apps:
			fragment = new AppManageFragment();
			break;
		case R.id.uid:
			fragment = new BatteryUidFragment();
			break;
		default:
			fragment = new AboutFragment();
		}

		// 清空返回栈（含栈底）
		getSupportFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);

		// The replace is not added to the back stack, so each menu choice becomes the new root and
		// back leaves the activity instead of returning to the previous screen.
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		transaction.replace(R.id.content, fragment);
		// 无切换动画
		transaction
				.setTransition(FragmentTransaction.TRANSIT_NONE);
		transaction.commit();
	}

	// 检查adb调试是否打开
	private boolean isAdbEnabled() {
		// The setting is read as an int that defaults to 0 when absent, and any positive value
		// counts as enabled.
		return Settings.Secure.getInt(getContentResolver(),
				Settings.Global.ADB_ENABLED, 0) > 0;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// 返回栈为空时切换抽屉，否则返回
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				if (drawerLayout.isDrawerOpen(navigationView)) {
					drawerLayout.closeDrawer(navigationView);
				} else {
					drawerLayout.openDrawer(navigationView);
				}
			} else {
				onBackPressed();
			}
			break;
		}
		// Super's result is returned even after handling home, so the press is not reported as
		// consumed here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		drawerLayout.closeDrawer(navigationView);// 关闭抽屉

		int itemId = item.getItemId();
		item.setChecked(true);// 设置选中状态
		showFragment(itemId);// 显示Fragment
		navItemId = itemId;

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the drawer and is consumed only while the logcat screen is
		// selected; other keys and screens get default handling.
		if (navItemId == R.id.logcat && keyCode == KeyEvent.KEYCODE_MENU) {
			if (drawerLayout.isDrawerOpen(navigationView)) {
				drawerLayout.closeDrawer(navigationView);
			} else {
				drawerLayout.openDrawer(navigationView);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate's restore branch, where showFragment is skipped because the
		// fragment manager restores the fragment.
		outState.putInt("navItemId", navItemId);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
