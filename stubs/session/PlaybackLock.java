// Stand-in for a Media3 lock manager (WakeLockManager-like), imported here as session.PlaybackLock: one per
// application; setActive(id, active) marks a holder as keeping playback awake. It keeps that state only (no
// platform lock is taken).
package session;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class PlaybackLock {
    private static PlaybackLock instance;

    private final Set<Integer> active = new HashSet<>();

    private PlaybackLock() {
    }

    public static synchronized PlaybackLock from(Context context) {
        if (instance == null) {
            instance = new PlaybackLock();
        }
        return instance;
    }

    public synchronized void setActive(int holderId, boolean isActive) {
        if (isActive) {
            active.add(holderId);
        } else {
            active.remove(holderId);
        }
    }

    public synchronized boolean isActive() {
        return !active.isEmpty();
    }
}
