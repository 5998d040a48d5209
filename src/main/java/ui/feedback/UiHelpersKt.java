package ui.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.welratec.btrackdriver.R;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class UiHelpersKt {
    /**
     * These statics keep one toast at a time across the app, and one no-internet dialog for the
     * screen that last needed it.
     */
    private static Toast toast = null;
    private static AlertDialog.Builder dialogBuilder = null;
    private static AlertDialog dialog = null;
    private static Context dialogContext = null;

    static final class DismissListener implements DialogInterface.OnClickListener {
        public static final DismissListener INSTANCE = new DismissListener();

        DismissListener() {
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    public static final void openNewActivity(Context context, Class<?> destinationClass) {
        Intrinsics.checkParameterIsNotNull(context, "$this$openNewActivity");
        context.startActivity(new Intent(context, destinationClass));
    }

    public static final void makeToast(Context context, String message, int duration) {
        Intrinsics.checkParameterIsNotNull(context, "$this$makeToast");
        Intrinsics.checkParameterIsNotNull(message, "message");
        // Cancels the previous toast so that rapid messages replace each other instead of
        // queueing.
        if (toast != null) {
            Toast toast = UiHelpersKt.toast;
            if (toast != null) {
                toast.cancel();
            }
        }
        toast = Toast.makeText(context, message, duration);
        if (toast != null) {
            toast.show();
        }
    }

    /**
     * Bit 2 of mask marks duration as omitted. It then becomes 0, which is Toast.LENGTH_SHORT.
     */
    public static void makeToast$default(Context context, String message, int duration, int mask, Object handler) {
        if ((mask & 2) != 0) {
            duration = 0;
        }
        makeToast(context, message, duration);
    }

    public static final void showNoInternetDialog(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "$this$openNoInternetDialog");
        // Reuses the dialog built for this same Context and only calls show() when it is not
        // already visible. This keeps repeated failures from stacking dialogs. Otherwise, or if a
        // builder exists but no dialog does, a new one is built below.
        if (dialogBuilder != null && dialogContext == context) {
            Unit showResult;
            AlertDialog dialog = UiHelpersKt.dialog;
            if (dialog != null) {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                showResult = Unit.INSTANCE;
            } else {
                showResult = null;
            }
            if (showResult != null) {
                return;
            }
        }
        // The builder and the dialog keep this Context until a call from another Context replaces
        // them, so a closed screen's dialog is never shown again.
        dialogContext = context;
        dialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        AlertDialog.Builder builder = dialogBuilder;
        if (builder != null) {
            builder.setTitle(context.getString(R.string.network_connection));
        }
        builder = dialogBuilder;
        if (builder != null) {
            builder = builder.setMessage(context.getString(R.string.no_internet_available));
            if (builder != null) {
                // Not cancelable, so only the Settings or Cancel buttons close it.
                builder = builder.setCancelable(false);
                if (builder != null) {
                    builder = builder.setPositiveButton(context.getString(R.string.settings), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            // Opens the system settings in a new task
                            Intent intent = new Intent("android.settings.SETTINGS");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
                    if (builder != null) {
                        builder.setNegativeButton(context.getString(R.string.cancel), DismissListener.INSTANCE);
                    }
                }
            }
        }
        AlertDialog.Builder currentBuilder = dialogBuilder;
        dialog = currentBuilder != null ? currentBuilder.create() : null;
        AlertDialog alertDialog = dialog;
        if (alertDialog != null) {
            alertDialog.show();
        }
    }
}
