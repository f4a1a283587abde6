/*
 * Reacts to a package-installed broadcast by opening the app-details screen for the new package in
 * its own task.
 */
package cn.wq.myandroidtoolspro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class PackageAddReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			String data = intent.getDataString();
			// The data is a "package:" URI, and substring(8) drops that eight-character prefix, so
			// "package:com.example.app" yields "com.example.app".
			if (data != null && data.length() > 7) {
				String packageName = data.substring(8);
				// Falls back to the package name when the label lookup throws.
				String label = packageName;
				try {
					PackageManager pm = context.getPackageManager();
					ApplicationInfo app=pm.getApplicationInfo(packageName, 0);
					label=(String)app.loadLabel(pm);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				Intent appInfo = new Intent(context, AppInfoActivity.class);
				appInfo.putExtra("packageName", packageName);
				appInfo.putExtra("title", label);
				appInfo.putExtra("part", true);
				// NEW_TASK is required to start an activity from a receiver context; MULTIPLE_TASK
				// opens a separate task for each broadcast.
				appInfo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appInfo.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				context.startActivity(appInfo);
			}else{
				Log.e("matpro", "PackageAddReceiver data not match:" + intent.getDataString());
			}
		}
	}

}
