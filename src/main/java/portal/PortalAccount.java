package portal;

/**
 * Why a queued analytics event was dropped, as recorded with the dropped-event count
 * (RetryUpdateTask: an event whose upload failed too many times is dropped with
 * MAX_RETRIES_REACHED).
 */
public enum PortalAccount {
    MAX_RETRIES_REACHED
}
