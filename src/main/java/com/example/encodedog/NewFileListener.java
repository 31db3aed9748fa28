/*
 * Handles OK in the new-file dialog by opening NewFileActivity on currentPath, slash, the typed
 * name and ".dog".
 */
package com.example.encodedog;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

final class NewFileListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	private final EditText input;

	NewFileListener(MainActivity activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		// The directory is read from activity when OK is clicked, not when the dialog was built.
		Intent intent = new Intent(activity, NewFileActivity.class);
		intent.putExtra("FILE_PATH", activity.currentPath + "/"
				+ input.getText().toString() + ".dog");
		activity.startActivity(intent);
	}
}
