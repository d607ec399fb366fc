// Stand-in for Unity Ads' VolumeSettingsChange
// (com.unity3d.ads.core.data.datasource.VolumeSettingsChange), used only as a type by
// app.metadata.wikidata.WikidataUtils.handleVolumeChange.
package com.unity3d.ads.core.data.datasource;

public interface VolumeSettingsChange {
}
