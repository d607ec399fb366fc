/*
 * Lets a caller report a view together with a ClosePurpose and a detailed reason string.
 */
package app.ads.model;

import android.view.View;

public interface AdCloseInfo {
    String getDetailedReason();

    ClosePurpose getPurpose();

    View getView();
}
