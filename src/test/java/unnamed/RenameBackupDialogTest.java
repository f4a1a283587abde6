/*
 * Creates backup.zip and other.zip in the external storage folder, then shows
 * RenameBackupDialogFragment for backup.zip with a Target fragment as its target. Presses the
 * positive button three times: an empty name and an existing name each set an error on the field
 * and rename nothing. A free name renames the file, shows a toast, hands the new name to the
 * target and closes the dialog.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.wq.myandroidtoolspro.MainActivity;
import cn.wq.myandroidtoolspro.R;

@RunWith(RobolectricTestRunner.class)
public class RenameBackupDialogTest {

	/**
	 * Keeps the data only for request code 7 with RESULT_OK; otherwise result stays null and the
	 * final check on it throws.
	 */
	public static class Target extends Fragment {
		Intent result;

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
				result = data;
			}
		}
	}

	@Test
	public void emptyAndExistingNamesAreRefusedAndAFreeOneRenames() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "MyAndroidTools");
		folder.mkdirs();
		File backup = new File(folder, "backup.zip");
		File other = new File(folder, "other.zip");
		// createNewFile returns false when a file already exists, so leftover files fail the test
		// here.
		assertTrue(backup.createNewFile() && other.createNewFile());

		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Target target = new Target();
		// commitNow attaches the target at once, before the dialog is given it as target.
		activity.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();
		RenameBackupDialogFragment dialog = new RenameBackupDialogFragment();
		Bundle args = new Bundle();
		args.putString("path", backup.getAbsolutePath());
		dialog.setArguments(args);
		dialog.setTargetFragment(target, 7);
		dialog.show(activity.getSupportFragmentManager(), "rename");
		// Showing the dialog is a posted transaction; idling runs it, so getDialog and its views
		// exist.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog alert = (AlertDialog) dialog.getDialog();
		EditText name = alert.findViewById(R.id.edittext);
		// The field starts with the file name taken from the "path" argument.
		assertEquals("backup.zip", name.getText().toString());

		name.setText("");
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog stays open after a refused name, so the same button can be pressed again.
		assertEquals("The name is empty", name.getError().toString());

		name.setText("other.zip");
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("A file of that name exists", name.getError().toString());
		assertTrue(backup.exists());

		name.setText("monday.zip");
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets posted work such as the dismissal and the result delivery run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		File renamed = new File(folder, "monday.zip");
		assertTrue(renamed.exists());
		assertFalse(backup.exists());
		assertEquals("Saved as " + renamed.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		// The target gets only the new file name, not its full path.
		assertEquals("monday.zip", target.result.getStringExtra("path"));
		assertFalse(alert.isShowing());
	}
}
