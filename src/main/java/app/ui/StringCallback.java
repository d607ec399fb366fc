/*
 * Callback that receives either a string value or an error string.
 */
package app.ui;

public interface StringCallback {
    void onValue(String s);

    void onError(String s);
}
