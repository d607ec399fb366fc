// Stand-in for Media3's DefaultTrackSelector.TrackInfo (a candidate track within its group), imported
// here as selection.ChannelSlot: only its position in the group is read.
package selection;

public class ChannelSlot {
    public final int position;

    public ChannelSlot(int position) {
        this.position = position;
    }
}
