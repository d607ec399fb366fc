// Stand-in for the object a reflective proxy forwards its calls to (origin unclear in the decompiled code),
// imported here as app.core.Delegate; the app code only needs the type and its class loader.
package app.core;

public class Delegate {
}
