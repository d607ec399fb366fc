package app.playback;

import pe.allerix.iptv.MainActivity;

/**
 * What ProbingDataSource reports to while it probes one stream candidate: the provider state whose
 * lease names the channel and source it was opened for, the activity (owner) and the candidate's
 * key. report publishes the probe's verdict; markFailed records the candidate as failed, so it is
 * not opened again.
 */
public final class ProbeCallback {
    public final Object owner;
    public final Object state;
    public final Object key;

    public ProbeCallback(Object owner, Object state, Object key) {
        this.owner = owner;
        this.state = state;
        this.key = key;
    }

    /** The probed URL answered with contentType and HTTP status; detectedType is the sniffed stream type. */
    public final void report(String url, String contentType, int status, String detectedType) {
        MainActivity activity = (MainActivity) this.owner;
        activity.detectedStreamType = detectedType;
        activity.detectedMimeType = contentType;
        activity.logEvent("probe " + status + " " + detectedType + " " + url);
    }

    public final void markFailed() {
        ((MainActivity) this.owner).failedCandidates.put((String) this.key, System.currentTimeMillis());
    }
}
