// Stand-in for Kotlin's CoroutineSingletons (kotlin.coroutines.intrinsics.CoroutineSingletons),
// referenced here as E3.a_2.
package E3;

public enum a_2 {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED
}
