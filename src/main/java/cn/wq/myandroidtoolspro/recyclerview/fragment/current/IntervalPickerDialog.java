/*
 * Asks for the current_fragment_interval value in hundreds of milliseconds, using a NumberPicker
 * on Honeycomb and later and a plain text field before that. On OK the value is scaled back to
 * milliseconds, saved, and passed straight to the target fragment's onActivityResult with
 * RESULT_OK.
 */
package cn.wq.myandroidtoolspro.recyclerview.fragment.current;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import cn.wq.myandroidtoolspro.R;

import unnamed.ManifestUtils;

public class IntervalPickerDialog extends DialogFragment {
	private NumberPicker picker;
	private EditText editText;

	@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// The stored milliseconds are shown in hundreds: the default 1500 becomes 15, which lies
		// inside the picker range 5 to 30, that is 500 to 3000 ms.
		final int currentValue = prefs.getInt("current_fragment_interval", 1500) / 100;
		View rootView = LayoutInflater.from(getContext())
				.inflate(R.layout.dialog_num_picker, null);
		// Only one of picker and editText is assigned; the OK handler tests the same SDK
		// condition, so it reads the one that exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			picker = (NumberPicker) rootView.findViewById(R.id.picker);
			picker.setMinValue(5);
			picker.setMaxValue(30);
			picker.setValue(currentValue);
		} else {
			editText = (EditText) rootView.findViewById(R.id.edittext);
			editText.setText(String.valueOf(currentValue));
		}
		return new AlertDialog.Builder(getContext())
				.setView(rootView)
				.setTitle(R.string.current_fragment_time_title)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						int value;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							value = picker.getValue() * 100;
						} else {
							// In the text fallback, empty or non-numeric input closes the dialog
							// without saving, while a number outside 5 to 30 shows a toast
							// instead; for example, 40 gives 4000 and is rejected.
							if (TextUtils.isEmpty(editText.getText())) return;
							try {
								value = Integer.parseInt(editText.getText().toString()) * 100;
							} catch (Exception e) {
								return;
							}
							if (value < 500 || value > 3000) {
								Toast.makeText(getContext(), "Must between 5 ~ 30 !", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						ManifestUtils.applyEditor(prefs.edit().putInt("current_fragment_interval", value));

						Intent intent = new Intent();
						intent.putExtra("num", value);
						// A target fragment must be set before OK is pressed;
						// CurrentSettingsFragment sets itself with request code 100.
						getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
					}
				})
				.show();
	}
}
