// Stand-in for Google datatransport's SynchronizationGuard.CriticalSection, referenced here as i2.b_2: h() runs the
// guarded work and returns its result.
package i2;

public interface b_2 {
    Object h();
}
