// Stand-in for InMobi's unified-id callback (com.inmobi.unifiedId.InMobiUnifiedIdInterface), used
// only as a type by app.player.TaggedRunnable kind 18.
package com.inmobi.unifiedId;

public interface InMobiUnifiedIdInterface {
}
