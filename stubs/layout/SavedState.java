// Stand-in for a list-view library saved item state (origin unclear in the decompiled code), imported here
// as layout.SavedState; the app code only stores it.
package layout;

public class SavedState {
}
