package result;

/**
 * The answer of a decision together with what it picked. For the update check (see
 * util.DurationUtils.selectUpdate) status is 1 when nothing newer can be installed, 2 for a
 * release to download directly, 3 for a release to take through Google Play, 4 when the newest
 * release is signed with another certificate; value is the release (app.ui.StreamInfo) or null.
 */
public final class Outcome {
    public final int status;
    /** The same number as status, under the name the licence client reads. */
    public final int code;
    public final Object value;

    public Outcome(int status, Object value) {
        this.status = status;
        this.code = status;
        this.value = value;
    }
}
