/*
 * Routes a click on the license screen by mode. Mode 0 starts a license request with true, mode 1
 * starts one with false, and any other mode closes the activity.
 */
package app.ui;

import android.view.View;

import pe.allerix.iptv.LicenseActivityV100;

public final class LicenseClickListener implements View.OnClickListener {
    public final int mode;
    public final LicenseActivityV100 activity;

    /**
     * Here the mode is the last constructor argument, whereas ItemClickListener3 and
     * LongClickHandler take it first.
     */
    public LicenseClickListener(LicenseActivityV100 activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LicenseActivityV100 activity = this.activity;
        switch (this.mode) {
            case 0: {
                int zero = LicenseActivityV100.ZERO;
                activity.startLicenseRequest(true);
                break;
            }
            case 1: {
                int zero = LicenseActivityV100.ZERO;
                activity.startLicenseRequest(false);
                break;
            }
            default: {
                int zero = LicenseActivityV100.ZERO;
                activity.finish();
            }
        }

    }
}
