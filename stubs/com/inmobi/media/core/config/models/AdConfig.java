// Stand-in for InMobi's ad configuration model (com.inmobi.media.core.config.models.AdConfig with
// WebAssetCacheConfig), used only as types by app.player.TaggedRunnable kind 14.
package com.inmobi.media.core.config.models;

public class AdConfig {
    public static class WebAssetCacheConfig {
    }
}
