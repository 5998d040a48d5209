/*
 * Shows only a progress spinner, in whatever theme id the caller passes; nothing in it ever
 * dismisses it.
 */
package com.welratec.btrackdriver.widget;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * The loading dialog of BaseActivity.setDialogVisible: a spinner over the whole screen that the
 * user cannot cancel while a request runs.
 */
public final class FullScreenDialog extends Dialog {
    public FullScreenDialog(@NotNull Activity activity, int themeResId) {
        super(activity, themeResId);
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        setContentView(new ProgressBar(activity));
        // Back presses and outside taps do nothing, so the owner must hide the dialog when the
        // request ends.
        setCancelable(false);
    }
}
