package billing.callback;

/**
 * Returns an untyped Object, so the caller must cast the value.
 */
public interface Provider {

    /**
     * Provides the value.
     */
    Object get();
}
