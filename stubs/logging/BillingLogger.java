// Stand-in for Play Billing's internal logger (imported here as logging.BillingLogger), which
// billing.callback.DelegateCallback holds and hands to app.ui.Preconditions.logError. Nothing here
// sends logs anywhere.
package logging;

public interface BillingLogger {
}
