// Stand-in for Google Play services' Predicate (com.google.android.gms.common.util.Predicate);
// CallbackAdapter.kt implements it without overriding a method of it.
package com.google.android.gms.common.util;

public interface Predicate<T> {
}
