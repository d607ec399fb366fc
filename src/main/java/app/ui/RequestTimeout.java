/*
 * One-shot completion guard for a release request. complete records a final status, clears the
 * main-thread handler and notifies the callback.
 */
package app.ui;

import app.player.events.DispatchAdapter;

import java.util.ArrayList;

public final class RequestTimeout {
  public final DispatchAdapter callback;
  public final android.os.Handler handler = new android.os.
      Handler(android.os.Looper.
          getMainLooper());
  public boolean done;
  public volatile String status = "REQUESTED";

  public RequestTimeout(DispatchAdapter callback) {
    new ArrayList<>();
    this.callback = callback;
  }

  public final void complete(boolean cancelled) {
    // Later calls return here, so the callback fires at most once.
    if (done) return;
    if (cancelled) status = "CANCELLED";
    done = true;
    // The status ends as CANCELLED when cancelled, or as TIMEOUT when completed uncancelled while
    // still REQUESTED.
    if (!cancelled &&
                    "REQUESTED".equals(status)) status = "TIMEOUT";
    handler.removeCallbacksAndMessages(null);
    callback.
        onReleaseFinished(cancelled);
  }
}
