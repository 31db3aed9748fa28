/*
 * Handles OK in the password dialog for a .dog file. Input shorter than six characters is
 * rejected; otherwise MainActivity.checkFile decides. On a match, the dialog closes and
 * EditViewActivity opens with the file path and the accepted password bytes.
 */
package com.example.encodedog;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.app.model.FileItem;

final class PasswordCheckListener implements View.OnClickListener {
	final MainActivity activity;
	private final EditText input;
	private final FileItem item;
	private final AlertDialog dialog;

	PasswordCheckListener(MainActivity activity,
			EditText input,
			FileItem item,
			AlertDialog dialog) {
		this.activity = activity;
		this.input = input;
		this.item = item;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		String pw = input.getText().toString().trim();
		if (pw.length() < 6) {
			Toast.makeText(activity, "输入6位密码", Toast.LENGTH_SHORT).show();
		} else {
			if (activity.checkFile(pw, item.getFile())) {
				dialog.dismiss();
				Intent i = new Intent(activity, EditViewActivity.class);
				i.putExtra("FILE_PATH", item.getPath());
				i.putExtra("REALPASS", activity.password);
				activity.startActivity(i);
			} else {
				Toast.makeText(activity, "密码不正确", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
