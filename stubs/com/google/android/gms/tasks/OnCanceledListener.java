// Stand-in for Google Play services' OnCanceledListener (com.google.android.gms.tasks.OnCanceledListener):
// k() is called when the task was cancelled.
package com.google.android.gms.tasks;

public interface OnCanceledListener {
    void k();
}
