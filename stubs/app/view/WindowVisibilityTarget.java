// Stand-in for the InMobi SDK internal view (renamed app.view.WindowVisibilityTarget) whose window
// visibility changes app.dispatch2.WindowVisibilityListener hands to com.inmobi.media.pn0. No ad
// view exists here, so it carries nothing.
package app.view;

public class WindowVisibilityTarget {
}
