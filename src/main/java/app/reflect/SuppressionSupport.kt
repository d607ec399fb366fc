package app.reflect

import java.lang.reflect.Method

abstract class SuppressionSupport {
  companion object {
    /**
     * Null when Throwable has no public addSuppressed(Throwable), so callers must check before
     * invoking it.
     */
    @JvmField
    val addSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull { it.name == "addSuppressed" && it.parameterTypes.size == 1 && it.parameterTypes[0] == Throwable::class.java }

    init {
      // The getSuppressed lookup is performed but its result is not kept.
      for (method in Throwable::class.java.methods) {
        if (method.name == "getSuppressed") {
          break
        }
      }
    }
  }
}
