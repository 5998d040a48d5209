// Stand-in for the Play Core library (not served by any registry): a task's success callback.
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
