/*
 * Dismisses the logout dialog when its No button is pressed, doing nothing else.
 */
package com.welratec.btrackdriver.ui.dashboard;

import android.content.DialogInterface;

final class LogoutCancelListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
