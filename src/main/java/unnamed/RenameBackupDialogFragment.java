/*
 * Renames a backup file, given as the "path" argument, to a new name inside MyAndroidTools on
 * external storage. The field is prefilled with the current file name. The positive button's real
 * handler is attached in onStart, so errors keep the dialog open. On success it shows a toast,
 * sends the new name to the target fragment through onActivityResult with RESULT_OK, and
 * dismisses.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.wq.myandroidtoolspro.R;

import java.io.File;

public class RenameBackupDialogFragment extends DialogFragment {
	private EditText nameField;
	private String filePath;

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_rename,
				null);
		nameField = (EditText) view.findViewById(R.id.edittext);
		filePath = getArguments().getString("path");
		if(filePath != null) {
			String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
			nameField.setText(fileName);
			nameField.setSelection(fileName.length());
		}
		// The empty listeners create the buttons; the positive one is replaced in onStart, where
		// the dialog is already shown.
		return new AlertDialog.Builder(getActivity())
				.setView(view)
				.setTitle(R.string.backup_rename_title)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {

							}
						}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {

							}
						}).create();
	}

	@Override
	public void onStart() {
		super.onStart();
		final AlertDialog dialog = (AlertDialog) getDialog();
		// getButton only returns the buttons once the dialog has been shown, which has happened by
		// onStart.
		if (dialog != null) {
			Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			positiveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty name sets an error and leaves the dialog open.
					if(TextUtils.isEmpty(nameField.getText())) {
						nameField.setError(getString(R.string.backup_file_name_empty));
					} else {
						File file = new File(Environment.getExternalStorageDirectory() +
								"/MyAndroidTools/" + nameField.getText().toString());
						// An existing file blocks the rename only when it is a different path, so
						// keeping the same name passes this check.
						if(!TextUtils.equals(file.getAbsolutePath(), filePath) && file.exists()) {
							nameField.setError(getString(R.string.backup_file_exists));
						} else if(filePath != null) {
							if(new File(filePath).renameTo(file)) {
								Toast.makeText(getActivity(),
										getString(R.string.backup_done, file.getAbsolutePath()),
										Toast.LENGTH_LONG).show();
								Fragment fragment = getTargetFragment();
								if(fragment != null) {
									Intent intent = new Intent();
									// The extra holds only the new file name, not the full path.
									intent.putExtra("path", nameField.getText().toString());
									fragment.onActivityResult(getTargetRequestCode(),
											Activity.RESULT_OK, intent);
								}
								dismiss();
							} else {
								// A failed rename keeps the dialog open so the user can try
								// another name.
								Toast.makeText(getActivity(), R.string.backup_file_rename_failed,
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			});
		}
	}
}
