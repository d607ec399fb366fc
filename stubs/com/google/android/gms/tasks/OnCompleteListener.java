// Stand-in for Google's OnCompleteListener (com.google.android.gms.tasks.OnCompleteListener), the
// listener of the Task the in-app update manager returns (app.ui.MainActivityCallbacks kind 4,
// P0.ResultListener kind 27).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
