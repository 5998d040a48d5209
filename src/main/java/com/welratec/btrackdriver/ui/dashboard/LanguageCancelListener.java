/*
 * Dismisses the change-language dialog when its cancel button is pressed, doing nothing else.
 */
package com.welratec.btrackdriver.ui.dashboard;

import android.content.DialogInterface;

final class LanguageCancelListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
