/*
 * Base contract for types exposing an Android ViewGroup, extended by AdConfigProvider and
 * AdViewHolder.
 */
package app.ads.model;

import android.view.ViewGroup;

public interface ViewGroupHolder {
    ViewGroup getViewGroup();
}
