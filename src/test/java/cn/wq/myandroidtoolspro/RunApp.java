/*
 * Runs the app once against the device folder rather than checking it. APKs or manifests in apps
 * and system-apps are installed as user or system apps, then MainActivity starts and performs the
 * steps from the run.steps property, settling after each one. The result goes to a PNG and
 * standard output: the window's texts, then any dialog still showing, TextView overlay windows and
 * the latest toast.
 */
package cn.wq.myandroidtoolspro;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The program's start here (./run, not part of the test run): installs the apps of the device
 * folder (apps/ as user apps, system-apps/ as system apps: APKs, or manifests that aapt builds
 * into APKs), starts MainActivity, carries out the
 * steps given in run.steps, then saves the window as run.png and prints the texts shown.
 * Steps, separated by ';': a drawer item's id (receiver), tap:TEXT, longtap:TEXT, menu:TITLE,
 * search:QUERY, back, menukey, allow-overlay (the user grants drawing over other apps).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		for (String folder : new String[] { "apps", "system-apps" }) {
			File[] apks = new File(Device.DIR, folder).listFiles();
			// listFiles returns null for a missing folder, and the loop then installs nothing.
			for (int i = 0; apks != null && i < apks.length; i++) {
				// An .xml file is built into an APK with aapt, and any other file is installed as
				// an APK.
				File apk = apks[i].getName().endsWith(".xml")
						? Device.buildApk(new String(Files.readAllBytes(apks[i].toPath()), StandardCharsets.UTF_8)) : apks[i];
				Device.install(apk, folder.equals("system-apps"));
			}
		}
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Screen.settle(activity);
		String steps = System.getProperty("run.steps", "");
		// "".split(";") would give one empty step, so an empty property means no steps.
		for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
			System.out.println("> " + step);
			Screen.perform(activity, step);
			Screen.settle(activity);
		}
		View root = activity.getWindow().getDecorView();
		// The bitmap matches the decor view's laid-out size, and native graphics mode makes draw()
		// render real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(System.getProperty("run.png", "target/run.png"))) {
			// PNG is lossless, so the quality argument is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		for (String text : Screen.texts(root)) {
			// Multi-line texts are printed on one line, with " | " in place of each newline.
			System.out.println(text.replace("\n", " | "));
		}
		// Only the latest dialog is printed, and only while it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			for (String text : Screen.texts(dialog.getWindow().getDecorView())) {
				System.out.println("dialog: " + text.replace("\n", " | "));
			}
		}
		WindowManager windowManager = (WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// Views added straight to the window manager are listed, and only TextView ones are
		// printed.
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
			if (window instanceof TextView) {
				System.out.println("floating window: " + ((TextView) window).getText().toString().replace("\n", " | "));
			}
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
