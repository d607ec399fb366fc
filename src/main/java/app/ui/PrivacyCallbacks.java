/*
 * One object implements both b_2 and a_2. Its e() and f() each ask the privacy activity to refresh
 * its ads button visibility, so either callback leads to the same update.
 */
package app.ui;

import consent.a_2;
import consent.b_2;
import pe.allerix.iptv.PrivacyActivityV100;

public final class PrivacyCallbacks implements b_2, a_2 {
    public final PrivacyActivityV100 activity;

    public PrivacyCallbacks(PrivacyActivityV100 activity) {
        this.activity = activity;
    }

    @Override
    public void e() {
        activity.refreshAdsButtonVisibility();
    }

    @Override
    public void f() {
        activity.refreshAdsButtonVisibility();
    }
}
