/*
 * Dismisses the trip-creation-not-allowed dialog when its close button is pressed, doing nothing
 * else.
 */
package com.welratec.btrackdriver.ui.dashboard;

import android.content.DialogInterface;

final class TripCreationCloseListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
