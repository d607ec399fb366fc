package app.ui;

/** An action that a dialog or a search runs when it is done, such as redrawing a list. */
public interface ActionCallback {
    void run();
}
