// Stand-in for an SDK callback interface implemented by app.adapter.CallbackAdapter (origin unclear in the
// decompiled code), imported here as callback.Callback; no member of it is called by name.
package callback;

public interface Callback {
}
