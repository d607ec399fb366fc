// Stand-in for RecyclerView's ItemAnimator.ItemHolderInfo (androidx.recyclerview.widget.RecyclerView
// .ItemAnimator.ItemHolderInfo), imported here as recycler.ItemInfo; the code only stores and hands
// these back.
package recycler;

public class ItemInfo {
}
