/*
 * Holds an alert dialog's title, message and button labels, each defaulting to empty.
 */
package com.welratec.btrackdriver.model

data class AlertDialogItem(
    var title: String = "",
    var message: String = "",
    var positiveButtonText: String = "",
    var negativeButtonText: String = ""
)
