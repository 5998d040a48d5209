/*
 * Turns a failed network result into feedback for the user. A connection or DNS failure raises the
 * no-internet dialog, or a toast during registration. Any other failure shows a toast with either
 * the failure's own message or a generic server-error text.
 */
package ui.feedback;

import android.content.Context;

import com.welratec.btrackdriver.R;

import app.util.Result;
import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.UnknownHostException;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ServerExceptionToastKt {
    /**
     * Bit 2 of mask marks isForRegistration as omitted, so it falls back to false.
     */
    public static void showServerErrorToast$default(Result.Failure failure, Context context, boolean isForRegistration, int mask, Object handler) {
        if ((mask & 2) != 0) {
            isForRegistration = false;
        }
        showServerErrorToast(failure, context, isForRegistration);
    }

    public static final void showServerErrorToast(Result.Failure failure, Context context, boolean isForRegistration) {
        Intrinsics.checkParameterIsNotNull(failure, "$this$makeToastForServerException");
        Intrinsics.checkParameterIsNotNull(context, "context");
        Exception exception = failure.getException();
        String message;
        if ((exception instanceof ConnectException) || (exception instanceof UnknownHostException)) {
            if (isForRegistration) {
                message = context.getString(R.string.no_internet_available);
            } else {
                UiHelpersKt.showNoInternetDialog(context);
                return;
            }
        } else if ((exception instanceof JsonParseException) || !(exception instanceof IllegalStateException) || StringsKt.isBlank(failure.getMessage())) {
            message = context.getString(R.string.oops_something_wrong_with_server);
        } else {
            message = failure.getMessage();
        }
        // Mask 2 leaves the duration at 0, the short toast length, and makeToast cancels any toast
        // still on screen first.
        UiHelpersKt.makeToast$default(context, message, 0, 2, null);
    }
}
