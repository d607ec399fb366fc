// Stand-in for Google Play services' Task (com.google.android.gms.tasks.Task): j() is isSuccessful,
// g() getResult.
package com.google.android.gms.tasks;

public abstract class Task<T> {
    public abstract boolean j();

    public abstract T g();
}
