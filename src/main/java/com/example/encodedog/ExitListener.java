/*
 * Finishes the MainActivity it holds when clicked, so cancelling the create-password dialog closes
 * the app.
 */
package com.example.encodedog;

import android.view.View;

final class ExitListener implements View.OnClickListener {
	final MainActivity activity;

	ExitListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
