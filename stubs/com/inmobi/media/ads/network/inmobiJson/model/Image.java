// Stand-in for InMobi's native-ad image model (com.inmobi.media.ads.network.inmobiJson.model.Image),
// used only as a type by app.dispatch2.ClickHandler kind 0.
package com.inmobi.media.ads.network.inmobiJson.model;

public class Image {
}
