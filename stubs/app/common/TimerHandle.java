// Stand-in for Media3's Timeline, imported here as app.common.TimerHandle (see media.TimerHandle).
package app.common;

public abstract class TimerHandle extends timer.TimerHandle {
}
