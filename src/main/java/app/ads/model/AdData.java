/*
 * Getter-only contract for one ad's metadata: identifiers, network and advertiser, URLs for media,
 * landing, tracking, clicks and images, text fields, an expiry check and SupportFlags. The three
 * Map getters are raw types, so callers must cast keys and values.
 */
package app.ads.model;

import java.util.Map;

public interface AdData extends Labeled {
    String getAdType();

    int getDuration();

    String getSessionId();

    String getCreativeId();

    String getNetworkName();

    Map getTrackers();

    boolean isExpired();

    String getPlacementId();

    SupportFlags getSupportFlags();

    Map getHeaders();

    String getMediaUrl();

    String getLandingUrl();

    String getTrackingUrl();

    String getClickUrl();

    String getImageUrl();

    boolean hasVideo();

    Map getExtras();

    String getIconUrl();

    String getAdvertiser();

    String getCallToAction();

    String getBody();

    String getTitle();
}
