// Stand-in for the Play Core library (not served by any registry): an already finished task; success
// listeners run on the main thread, as the real ones do.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<ResultT> {
    private final ResultT result;

    public Task(ResultT result) {
        this.result = result;
    }

    public Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }

    /** The task has succeeded, so a failure listener never runs. */
    public Task<ResultT> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
