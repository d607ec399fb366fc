// Stand-in for Media3's PlayerView.ControllerVisibilityListener
// (androidx.media3.ui.PlayerView.ControllerVisibilityListener), imported here as
// app.playerui.LocalListener. app.ui.LocalMediaCallback implements it without overriding the
// callback, so the callback has an empty default.
package app.playerui;

public interface LocalListener {
    /** Called with View.VISIBLE or View.GONE when the player view's controller is shown or hidden. */
    default void onVisibilityChanged(int visibility) {
    }
}
