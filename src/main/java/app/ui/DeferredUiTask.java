/*
 * Runnable that carries one of two deferred actions, chosen by the constructor that built it and
 * recorded in kind. Kind 0 calls b() on a wf object only when the key, version and view captured
 * at construction still equal that object's a, d and e fields, so an outdated post does nothing.
 * Kind 1 changes the track selection on the LocalMediaActivity player. The holder, key, version
 * and view fields are reused with different meanings per kind.
 */
package app.ui;

import android.widget.ImageView;

import com.google.android.gms.internal.ads.wf;

import pe.allerix.iptv.LocalMediaActivity;
import app.player.Player;

public final class DeferredUiTask implements Runnable {
    public final int kind;
    public final Object holder;
    public final int key;
    public final int version;
    public final Object view;

    public DeferredUiTask(wf holder, int generation, int requestId, ImageView target) {
        this.kind = 0;
        this.holder = holder;
        this.key = generation;
        this.version = requestId;
        this.view = target;
    }

    /**
     * In this form key holds the track type and version the track index, unlike the first
     * constructor, where key is the generation and version the request id.
     */
    public DeferredUiTask(LocalMediaActivity activity, int kind, media.TrackGroup2 group, int trackIndex) {
        this.kind = 1;
        this.holder = activity;
        this.key = kind;
        this.view = group;
        this.version = trackIndex;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                wf loader = (wf) this.holder;
                int currentGeneration = loader.a;
                // Each mismatch returns at once, so b() runs only when all three captured values
                // still equal the current ones.
                if (this.key == currentGeneration) {
                    int requestId = this.version;
                    int currentRequest = loader.d;
                    if (requestId == currentRequest) {
                        ImageView target = (ImageView) this.view;
                        ImageView currentTarget = (ImageView) loader.e;
                        if (target == currentTarget) {
                            loader.b();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                Player player = ((LocalMediaActivity) this.holder).player;
                tracks.TrackParams params = player.getTrackParams();
                // The builder starts from the player's current params. The track type is then
                // marked not disabled and an override for one track of the group is added, and the
                // rebuilt params replace the old ones on the player.
                tracks.ParamsBuilder builder = new tracks.ParamsBuilder(params);
                builder.setTrackTypeDisabled(this.key, false);
                media.TrackGroup2 trackGroup2 = (media.TrackGroup2) this.view;
                int trackIndex = this.version;
                media.TrackGroup trackGroup = trackGroup2.group;
                builder.addOverride(new media.TrackOption(trackGroup, trackIndex));
                player.setTrackParams(new tracks.TrackParams(builder));
                return;
        }
    }
}
