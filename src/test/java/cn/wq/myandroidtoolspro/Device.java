/*
 * Sets up the simulated device for the tests and for RunApp, and every path resolves under DIR.
 * restartProcess resets static fields of app classes, which the test runner keeps between tests,
 * so a test that depends on fresh state calls it first. installExample reads a manifest, buildApk
 * compiles it with aapt, and install registers the result with Robolectric's package manager.
 * install then hands off to registerLauncher so a launcher intent resolves for the package. write
 * puts single files into the device folder, such as prefs, databases, ps or logcat output.
 */
package cn.wq.myandroidtoolspro;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/**
 * The device the app runs on here: packages installed from real APKs into Robolectric's package
 * manager, and the device folder ($DEVICE_DIR) that the stand-ins in stubs/ print from.
 */
public class Device {
	/**
	 * Read from the DEVICE_DIR environment variable when the class loads, and new File(null)
	 * throws, so the variable must be set before any test touches this class.
	 */
	public static final File DIR = new File(System.getenv("DEVICE_DIR"));

	/**
	 * A new app process: the app's static state, which Robolectric keeps from one test to the
	 * next, starts afresh.
	 */
	public static void restartProcess() throws Exception {
		// Each pair names a class and one of its static fields, which are reset in this order.
		String[][] fields = { { "unnamed.DatabaseHelper", "instance" }, { "unnamed.ManifestUtils", "imageLoader" },
				{ "android.support.v4.content.LocalBroadcastManager", "mInstance" },
				{ "unnamed.ActionListFragment", "showAll" }, { "unnamed.AppListFragment2", "completedFlags" },
				{ "cn.wq.myandroidtoolspro.recyclerview.fragment.current.FragmentWatchingService", "isRunning" } };
		Screen.SERVICES.clear();
		for (String[] field : fields) {
			Field f = Class.forName(field[0]).getDeclaredField(field[1]);
			f.setAccessible(true);
			// A held value that can be closed is closed before its field is cleared.
			if (f.get(null) instanceof AutoCloseable) {
				((AutoCloseable) f.get(null)).close();
			}
			// Primitive fields can't take null, so boolean fields get false and int fields get 0.
			// Any other primitive type would make Field.set throw IllegalArgumentException.
			f.set(null, f.getType() == boolean.class ? false : f.getType() == int.class ? (Object) 0 : null);
		}
	}

	/**
	 * Installs an APK as the system would: the package as its manifest declares it, the APK as its
	 * source, a data directory in the device folder.
	 */
	public static PackageInfo install(File apk, boolean system) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// These flags make the returned info carry every component, disabled ones included, which
		// the component pages and the app info page list.
		PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_ACTIVITIES
				| PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS
				| PackageManager.MATCH_DISABLED_COMPONENTS);
		ApplicationInfo app = info.applicationInfo;
		// The archive info carries no install location, so both source paths point at the APK
		// itself.
		app.sourceDir = app.publicSourceDir = apk.getPath();
		// Each package's data folder is DIR/data/<package>, which DataFilesTest fills with prefs
		// and databases.
		app.dataDir = new File(DIR, "data/" + info.packageName).getPath();
		if (system) {
			app.flags |= ApplicationInfo.FLAG_SYSTEM;
		}
		shadowOf(pm).installPackage(info);
		// Robolectric hands out by package name only the icons it was given
		shadowOf(pm).setApplicationIcon(info.packageName, app.loadIcon(pm));
		// The launcher is registered after installPackage because registerLauncher looks the
		// activity up through the package manager.
		registerLauncher(info.packageName, apk);
		return info;
	}

	/**
	 * Lets PackageManager resolve the package's launcher activity, as the APK's manifest declares
	 * it.
	 */
	private static void registerLauncher(String packageName, File apk) {
		try {
			// addAssetPath is reached by reflection. It returns the cookie that
			// openXmlResourceParser needs to read this APK's compiled manifest.
			AssetManager assets = AssetManager.class.newInstance();
			int cookie = (Integer) AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
			XmlResourceParser parser = assets.openXmlResourceParser(cookie, "AndroidManifest.xml");
			String activity = null;
			// The last activity start tag seen is remembered. A later start tag whose android:name
			// equals the launcher category registers that activity for ACTION_MAIN with
			// CATEGORY_LAUNCHER in this package.
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				String name = type == XmlPullParser.START_TAG
						? parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name") : null;
				if (type == XmlPullParser.START_TAG && "activity".equals(parser.getName())) {
					// A name starting with "." is relative to the package, so ".MainActivity" in
					// com.example.demo becomes com.example.demo.MainActivity.
					activity = name.startsWith(".") ? packageName + name : name;
				} else if (Intent.CATEGORY_LAUNCHER.equals(name) && activity != null) {
					PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
					ResolveInfo info = new ResolveInfo();
					info.activityInfo = pm.getActivityInfo(new ComponentName(packageName, activity),
							PackageManager.MATCH_DISABLED_COMPONENTS);
					shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
							.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), info);
				}
			}
		} catch (Exception e) {
			// Reflection, parsing and lookup failures all end the calling test as an
			// AssertionError.
			throw new AssertionError(e);
		}
	}

	/**
	 * Builds an APK of this manifest with aapt.
	 */
	public static File buildApk(String manifest) throws IOException, InterruptedException {
		File dir = Files.createTempDirectory("apk").toFile();
		File manifestFile = new File(dir, "AndroidManifest.xml");
		File apk = new File(dir, "app.apk");
		Files.write(manifestFile.toPath(), manifest.getBytes(StandardCharsets.UTF_8));
		// aapt must be on the PATH and framework-res.apk must sit at this path. -f overwrites an
		// earlier output, and inheritIO shows aapt's messages in the test output.
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifestFile.getPath(), "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
		// A nonzero exit ends with an IOException, and no APK path is returned.
		if (aapt.waitFor() != 0) {
			throw new IOException("aapt failed");
		}
		return apk;
	}

	/**
	 * Installs an app of the example device folder, such as "apps/demo.xml".
	 */
	public static PackageInfo installExample(String manifest, boolean system) throws IOException, InterruptedException {
		// The manifest is read relative to the working directory, under example/device.
		return install(buildApk(new String(Files.readAllBytes(new File("example/device", manifest).toPath()),
				StandardCharsets.UTF_8)), system);
	}

	/**
	 * The example's two apps: Demo Notes among the user apps, Clock among the system apps.
	 */
	public static void installExampleApps() throws IOException, InterruptedException {
		installExample("apps/demo.xml", false);
		installExample("system-apps/clock.xml", true);
	}

	/**
	 * Writes one file of the device folder.
	 */
	public static File write(String path, String content) throws IOException {
		File file = new File(DIR, path);
		// Parent folders are made first so nested paths work, and an existing file is truncated
		// and replaced.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}
}
