/*
 * Dialog button listener that just dismisses its dialog; one shared stateless object.
 */
package com.welratec.btrackdriver.ui.login

import android.content.DialogInterface

object DialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
