// Stand-in for Google Play services tasks (not served by any registry): a task's success callback.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
