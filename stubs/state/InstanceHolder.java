// Stand-in for an instance holder type (origin unclear in the decompiled code), imported here as
// state.InstanceHolder; the code only declares a field of this type.
package state;

public class InstanceHolder {
}
