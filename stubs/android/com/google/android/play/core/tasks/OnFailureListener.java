// Stand-in for the Play Core library (not served by any registry): a task's failure callback.
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
