package ui.feedback;

import android.content.Context;

import com.welratec.btrackdriver.R;

import app.util.Result;
import g.b.c.p_2;

import java.net.ConnectException;
import java.net.UnknownHostException;

import k.e0.f_2;
import k.z.d.i_2;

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
        i_2.b(failure, "$this$makeToastForServerException");
        i_2.b(context, "context");
        Exception exception = failure.getException();
        String message;
        // During registration, connection failures show a toast. Anywhere else they open the
        // no-internet dialog and return without a toast.
        if ((exception instanceof ConnectException) || (exception instanceof UnknownHostException)) {
            if (isForRegistration) {
                String string = context.getString(R.string.no_internet_available);
                i_2.a((Object) string, "context.getString(R.string.no_internet_available)");
                message = string;
            } else {
                UiHelpersKt.showNoInternetDialog(context);
                return;
            }
        } else if ((exception instanceof p_2) || !(exception instanceof IllegalStateException) || f_2.a((CharSequence) failure.getMessage())) {
            String serverErrorMessage = context.getString(R.string.oops_something_wrong_with_server);
            i_2.a((Object) serverErrorMessage, "context.getString(R.stri\u2026ething_wrong_with_server)");
            message = serverErrorMessage;
        } else {
            message = failure.getMessage();
        }
        UiHelpersKt.makeToast$default(context, message, 0, 2, null);
    }
}
