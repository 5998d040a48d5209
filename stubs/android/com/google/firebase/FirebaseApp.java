// Stand-in for Firebase (not served by any registry): keeps the default app; a later initializeApp in
// the same process (a new test's application) replaces it.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static FirebaseApp defaultApp;
    private final Context context;
    private final FirebaseOptions options;

    private FirebaseApp(Context context, FirebaseOptions options) {
        this.context = context;
        this.options = options;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        // Replaces any default app; the real call throws IllegalStateException when one already
        // exists.
        defaultApp = new FirebaseApp(context.getApplicationContext(), options);
        return defaultApp;
    }
}
