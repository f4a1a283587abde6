/*
 * Gathers what the pages show about installed apps from PackageManager and ActivityManager.
 * getComponents lists one type of a package's components, isComponentEnabled settles each one's
 * state, and loadAppList folds those into one counted, sorted row per app. The running-service
 * list is fetched once and then searched by the counting helpers. Every shell command passes
 * through run, which feeds optional input to a process and keeps its output only on a zero exit.
 * The Picasso instance is built once and shared through a static field.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Static helpers shared by the pages: components and their states from PackageManager, shell and
 * root commands, the icon loader and small settings helpers. Component types: 0 services,
 * 1 receivers, 2 activities, 3 providers.
 */
public class ManifestUtils {
	private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";
	/**
	 * Indexed by component type, so type must be 0 to 3; any other value throws
	 * ArrayIndexOutOfBoundsException in getComponents.
	 */
	private static final int[] COMPONENT_FLAGS = { PackageManager.GET_SERVICES,
			PackageManager.GET_RECEIVERS, PackageManager.GET_ACTIVITIES, PackageManager.GET_PROVIDERS };

	/**
	 * Built lazily under the class lock in getImageLoader, then kept for the life of the process.
	 */
	private static Picasso imageLoader;

	public static void log(String message) {
		Log.d("matpro", message);
	}

	public static void applyEditor(SharedPreferences.Editor editor) {
		editor.apply();
	}

	public static String getSimpleApkPath(Context context) {
		return context.getCacheDir() + File.separator + "simple.apk";
	}

	public static String getDetailApkPath(Context context) {
		return context.getCacheDir() + File.separator + "detail.apk";
	}

	/**
	 * The colour an attribute of the context's theme names, such as textColorPrimary.
	 */
	public static int getThemeColor(Context context, int attr) {
		// obtainStyledAttributes hands out a pooled TypedArray, so it is recycled once the colour
		// is read; 0 comes back when the theme lacks the attribute.
		TypedArray a = context.obtainStyledAttributes(new int[] { attr });
		int color = a.getColor(0, 0);
		a.recycle();
		return color;
	}

	/**
	 * An android: attribute of the parser's current tag, with a resource reference resolved.
	 */
	public static String getAttributeValue(XmlPullParser parser, Resources resources, String name) {
		String value = parser.getAttributeValue(ANDROID_NAMESPACE, name);
		// Only a reference written as "@" plus a decimal id, such as "@123", is resolved. Text
		// like "@string/name" fails parseInt and comes back unchanged, as does an id with no
		// string. A missing attribute stays null.
		if (value != null && value.startsWith("@")) {
			try {
				return resources.getString(Integer.parseInt(value.substring(1)));
			} catch (NumberFormatException | Resources.NotFoundException e) {
				return value;
			}
		}
		return value;
	}

	public static String normalizeLabel(String label) {
		// Trims, then collapses every run of whitespace, newlines included, to one space, so "
		// My\n  App " becomes "My App".
		return label.trim().replaceAll("\\s+", " ");
	}

	public static String getAppLabel(PackageManager pm, ApplicationInfo appInfo) {
		CharSequence label = appInfo.loadLabel(pm);
		// Falls back to the package name, so callers never get a null label.
		return label == null ? appInfo.packageName : normalizeLabel(label.toString());
	}

	/**
	 * The state PackageManager reports for the component, or the manifest's when it reports the
	 * default.
	 */
	public static boolean isComponentEnabled(AppInfo info, PackageManager pm) {
		// The setting is read per component. DEFAULT means nothing was changed at runtime, so the
		// manifest's enabled flag decides.
		switch (pm.getComponentEnabledSetting(new ComponentName(info.packageName, info.className))) {
			case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
				return info.manifestEnabled;
			case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
				return true;
			// Every disabled state, including the user and until-used ones, counts as disabled.
			default:
				return false;
		}
	}

	/**
	 * The package's components of one type, disabled ones included; empty when the package is
	 * gone.
	 */
	public static List<ComponentRecord> getComponents(Context context, String packageName, int type) {
		List<ComponentRecord> records = new ArrayList<>();
		PackageInfo packageInfo;
		try {
			// MATCH_DISABLED_COMPONENTS keeps components switched off at runtime in the result,
			// and the disabled counts depend on that.
			packageInfo = context.getPackageManager().getPackageInfo(packageName,
					COMPONENT_FLAGS[type] | PackageManager.MATCH_DISABLED_COMPONENTS);
		} catch (PackageManager.NameNotFoundException e) {
			return records;
		}
		// Picks the array that matches the requested flag; PackageManager leaves it null when the
		// package declares none of that type.
		ComponentInfo[] components = type == 0 ? packageInfo.services : type == 1 ? packageInfo.receivers
				: type == 2 ? packageInfo.activities : packageInfo.providers;
		if (components != null) {
			for (ComponentInfo component : components) {
				ComponentRecord record = new ComponentRecord();
				record.packageName = component.packageName;
				record.className = component.name;
				// The manifest's flag is kept apart from the runtime setting so that
				// isComponentEnabled can fall back to it.
				record.manifestEnabled = component.enabled;
				record.flags = component.applicationInfo == null ? 0 : component.applicationInfo.flags;
				records.add(record);
			}
		}
		return records;
	}

	/**
	 * Queries PackageManager afresh on each call. loadAppList counts inline instead, so one query
	 * per app serves both of its totals.
	 */
	public static int getDisabledCount(int type, String packageName, Context context) {
		PackageManager pm = context.getPackageManager();
		int count = 0;
		for (ComponentRecord record : getComponents(context, packageName, type)) {
			if (!isComponentEnabled(record, pm)) {
				count++;
			}
		}
		return count;
	}

	public static List<ActivityManager.RunningServiceInfo> getRunningServices(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service rather than a capped number.
		return am.getRunningServices(Integer.MAX_VALUE);
	}

	/**
	 * Counts one per running service entry, so a package with two running services yields 2.
	 */
	public static int getRunningCount(String packageName, List<ActivityManager.RunningServiceInfo> services) {
		int count = 0;
		for (ActivityManager.RunningServiceInfo info : services) {
			if (packageName.equals(info.service.getPackageName())) {
				count++;
			}
		}
		return count;
	}

	public static boolean isServiceRunning(String packageName, String className,
			List<ActivityManager.RunningServiceInfo> services) {
		for (ActivityManager.RunningServiceInfo info : services) {
			if (packageName.equals(info.service.getPackageName())
					&& className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * One row per user or system app that has components of the type, with its counts of
	 * components, disabled ones and running services. Receiver lists also write their apps into
	 * the apps table. Services follow the sort_service preference (0 name, 1 most services,
	 * 2 most running), everything else is sorted by name.
	 */
	public static List<ItemInfo> loadAppList(Context context, boolean isSystem, int type) {
		PackageManager pm = context.getPackageManager();
		// Running services are fetched only for the services list, and only once for all apps
		// rather than once per app.
		List<ActivityManager.RunningServiceInfo> running = type == 0 ? getRunningServices(context) : null;
		// Only receiver lists open the database; a null db skips the insert below.
		SQLiteDatabase db = type == 1 ? DatabaseHelper.getInstance(context).getWritableDatabase() : null;
		List<ItemInfo> items = new ArrayList<>();
		for (ApplicationInfo app : pm.getInstalledApplications(0)) {
			// Keeps apps whose system flag matches the requested side. With isSystem false, a
			// system app compares true != false and is skipped.
			if (((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) != isSystem) {
				continue;
			}
			List<ComponentRecord> components = getComponents(context, app.packageName, type);
			// Apps that declare nothing of the type get no row.
			if (components.isEmpty()) {
				continue;
			}
			ItemInfo item = new ItemInfo();
			item.packageName = app.packageName;
			item.appName = getAppLabel(pm, app);
			item.componentCount = components.size();
			for (ComponentRecord record : components) {
				if (!isComponentEnabled(record, pm)) {
					item.disabledCount++;
				}
			}
			if (running != null) {
				item.runningCount = getRunningCount(app.packageName, running);
			}
			if (db != null) {
				ContentValues values = new ContentValues();
				values.put(DatabaseHelper.COLUMNS_APPS[1], item.appName);
				values.put(DatabaseHelper.COLUMNS_APPS[2], item.packageName);
				// CONFLICT_REPLACE replaces a conflicting row instead of failing, so reloading the
				// list can repeat the same inserts.
				db.insertWithOnConflict("apps", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			items.add(item);
		}
		// The preference applies only to services; every other type uses 0, the name order.
		final int sort = type == 0
				? PreferenceManager.getDefaultSharedPreferences(context).getInt("sort_service", 0) : 0;
		Collections.sort(items, new Comparator<ItemInfo>() {
			@Override
			public int compare(ItemInfo lhs, ItemInfo rhs) {
				// Counts sort in descending order. With sort 1, lhs 3 services and rhs 5 give 5 -
				// 3 = 2 > 0, so the app with 5 comes first. Equal counts fall through to the
				// case-insensitive name.
				int order = sort == 1 ? rhs.componentCount - lhs.componentCount : sort == 2 ? rhs.runningCount - lhs.runningCount : 0;
				return order != 0 ? order : lhs.appName.compareToIgnoreCase(rhs.appName);
			}
		});
		return items;
	}

	/**
	 * Loads "icon:<package>" as that package's icon.
	 */
	public static synchronized Picasso getImageLoader(Context context) {
		if (imageLoader == null) {
			// The application context is held so that the shared loader does not keep an activity
			// alive.
			final Context appContext = context.getApplicationContext();
			imageLoader = new Picasso.Builder(appContext).addRequestHandler(new RequestHandler() {
				@Override
				public boolean canHandleRequest(Request data) {
					// Takes requests such as "icon:com.example.app"; the part after the scheme is
					// the package name.
					return "icon".equals(data.uri.getScheme());
				}

				@Override
				public Result load(Request request, int networkPolicy) throws IOException {
					try {
						Drawable icon = appContext.getPackageManager()
								.getApplicationIcon(request.uri.getSchemeSpecificPart());
						// Drawables without an intrinsic size report -1, and createBitmap rejects
						// sizes below 1, so each side is at least one pixel.
						Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
								Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(bitmap);
						icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
						icon.draw(canvas);
						return new Result(bitmap, Picasso.LoadedFrom.DISK);
					} catch (PackageManager.NameNotFoundException e) {
						// A package that is gone becomes an IOException, which Picasso treats as a
						// failed load.
						throw new IOException(e);
					}
				}
			}).build();
		}
		return imageLoader;
	}

	/**
	 * Whether the watcher can read the current activity: that needs root, so an su on the PATH.
	 */
	public static boolean isWatchingAllowed() {
		// Only looks for an executable file named su in each PATH directory and does not run it,
		// so finding one does not prove root is granted. An unset PATH gives false.
		String path = System.getenv("PATH");
		if (path != null) {
			for (String dir : path.split(File.pathSeparator)) {
				if (new File(dir, "su").canExecute()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The output lines of a shell command, or null when it fails.
	 */
	public static List<String> execCommand(String command) {
		// No input is given, so stdin is closed at once and sh runs only the -c string.
		return run(null, "sh", "-c", command);
	}

	/**
	 * The output lines of a command run through su, or null without root.
	 */
	public static List<String> runRootCommand(String command) {
		// The command is written to su's stdin, followed by exit.
		return run(command, "su");
	}

	public static boolean execRootCommands(String[] commands) {
		StringBuilder input = new StringBuilder();
		for (String command : commands) {
			// Each command goes on its own line so su runs them in order in one session; the only
			// result kept is whether su exited with 0.
			input.append(command).append('\n');
		}
		return run(input.toString(), "su") != null;
	}

	private static List<String> run(String input, String... command) {
		try {
			// stderr is merged into stdout, so error messages appear among the returned lines.
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			OutputStream stdin = process.getOutputStream();
			if (input != null) {
				// The trailing exit ends the shell after the given commands.
				stdin.write((input + "\nexit\n").getBytes());
			}
			// Closing stdin signals the end of input even when there was none.
			stdin.close();
			List<String> lines = new ArrayList<>();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// All output is read before waitFor, so a process that fills its output pipe is not
			// left blocked while this thread waits for it to exit.
			for (String line; (line = reader.readLine()) != null;) {
				lines.add(line);
			}
			reader.close();
			// A non-zero exit discards the output and returns null, as does an I/O failure or an
			// interruption.
			return process.waitFor() == 0 ? lines : null;
		} catch (IOException | InterruptedException e) {
			return null;
		}
	}
}
