/*
 * Builds a confirmation dialog whose message and follow-up intent come from its arguments;
 * pressing OK launches that intent, and cancel only dismisses the dialog.
 */
package cn.wq.myandroidtoolspro.recyclerview.fragment.current;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import cn.wq.myandroidtoolspro.R;


public class AccessibilityDialog extends DialogFragment {
	/**
	 * The message and intent go into the arguments bundle rather than fields, so onCreateDialog
	 * can read them again when the fragment is recreated.
	 */
	public static AccessibilityDialog newInstance(String message, Intent intent) {
		Bundle args = new Bundle();
		args.putString("KEY_MESSAGE", message);
		args.putParcelable("KEY_INTENT", intent);
		AccessibilityDialog fragment = new AccessibilityDialog();
		fragment.setArguments(args);
		return fragment;
	}

	@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		String message = getArguments().getString("KEY_MESSAGE");
		final Intent intent = getArguments().getParcelable("KEY_INTENT");
		AlertDialog dialog = new AlertDialog.Builder(getContext())
				.setTitle(R.string.accessibility_dialog_title)
				.setMessage(message)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						// A null intent makes OK behave like cancel.
						if (intent != null) startActivity(intent);
					}
				}).create();
		// Touches outside the dialog no longer dismiss it, so the user has to pick a button or
		// press back.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
