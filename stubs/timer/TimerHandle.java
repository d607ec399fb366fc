// Stand-in for Media3's Timeline, imported here as timer.TimerHandle (see media.TimerHandle).
package timer;

public abstract class TimerHandle extends media.TimerHandle {
}
