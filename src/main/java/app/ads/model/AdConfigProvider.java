/*
 * Adds access to an AdConfig2 on top of ViewGroupHolder's container.
 */
package app.ads.model;

import app.config.AdConfig2;

public interface AdConfigProvider extends ViewGroupHolder {
    AdConfig2 getConfig();
}
