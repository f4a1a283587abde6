/*
 * Checks what happens when a package is reported as added. Only the demo app is installed.
 * sendAsTheSystem delivers the intent straight to the matching registered receivers and then idles
 * the main looper. A package: data URI must start AppInfoActivity for that package, and any other
 * scheme must start nothing.
 */
package cn.wq.myandroidtoolspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PackageAddedTest {
	private Application context;

	@Before
	public void install() throws Exception {
		Device.restartProcess();
		Device.installExample("apps/demo.xml", false);
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Robolectric registers the manifest's receivers by their actions alone, so an intent with
	 * data, as the system sends it, is handed to them here.
	 */
	private void sendAsTheSystem(Intent intent) {
		// Only the action is matched, so any data scheme gets through to every receiver whose
		// filter has the action.
		for (ShadowApplication.Wrapper wrapper : shadowOf(context).getRegisteredReceivers()) {
			if (wrapper.intentFilter.hasAction(intent.getAction())) {
				wrapper.broadcastReceiver.onReceive(context, intent);
			}
		}
		// Idling the main looper runs whatever the receivers posted before the test checks started
		// activities.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aNewPackageOpensItsInfoPage() {
		sendAsTheSystem(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.demo")));
		Intent started = shadowOf(context).getNextStartedActivity();
		assertEquals(AppInfoActivity.class.getName(), started.getComponent().getClassName());
		// The package name comes from the scheme-specific part of "package:com.example.demo".
		assertEquals("com.example.demo", started.getStringExtra("packageName"));

		AppInfoActivity activity = Robolectric.buildActivity(AppInfoActivity.class, started).setup().get();
		Screen.settle(activity);
		assertEquals("Demo Notes", activity.getSupportActionBar().getTitle());
		// The page is expected to show the four component headings and each component's simple
		// class name.
		List<String> texts = Screen.texts(activity.getWindow().getDecorView());
		assertTrue(texts.containsAll(Arrays.asList("Services", "Receivers", "Activities", "Providers", "SyncService",
				"UploadService", "BootReceiver", "NetReceiver", "MainActivity", "SettingsActivity", "NotesProvider")));
	}

	@Test
	public void aMalformedDataStringOpensNothing() {
		// "pkg:a" lacks the package scheme, so no activity is started.
		sendAsTheSystem(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("pkg:a")));
		assertNull(shadowOf(context).getNextStartedActivity());
	}
}
