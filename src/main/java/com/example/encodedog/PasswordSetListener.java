/*
 * Handles OK in the create-password dialog: input of six or more characters is stored under PW in
 * offset form, then the new-file dialog follows.
 */
package com.example.encodedog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.app.util.PathConfig;

final class PasswordSetListener implements View.OnClickListener {
	final MainActivity activity;
	private final EditText input;
	private final AlertDialog dialog;

	PasswordSetListener(MainActivity activity, EditText input,
			AlertDialog dialog) {
		this.activity = activity;
		this.input = input;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		String pw = input.getText().toString().trim();
		if (pw.length() < 6) {
			Toast.makeText(activity, "输入6位密码", Toast.LENGTH_SHORT).show();
		} else {
			this.dialog.dismiss();
			byte[] offset = PathConfig.KEY_BYTES;
			byte[] keyBytes = pw.getBytes();
			// Each byte gets offset[i] added, wrapping in byte range; NewFileActivity subtracts
			// the same offsets to get the password back.
			for (int i = 0; i < keyBytes.length; i++) {
				keyBytes[i] = (byte) (keyBytes[i] + offset[i]);
			}
			activity.prefs.edit().putString("PW", new String(keyBytes)).commit();

			activity.showNewFileDialog();
		}
	}
}
