// Stand-in for a list-view library item binding (origin unclear in the decompiled code), imported here as
// layout.ItemBinding: the key of the bound item and the controller of its list.
package layout;

public class ItemBinding {
    public String key;
    public final ListController controller;

    public ItemBinding(ListController controller) {
        this.controller = controller;
    }
}
