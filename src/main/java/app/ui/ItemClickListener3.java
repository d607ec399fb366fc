/*
 * Handles clicks on a channel item, with the mode picking the action: select and load, show
 * details, open an hour picker, open the channel, or load into the player. Mode 1 and any mode
 * above 6 both show details. Modes 2 and 3 differ only in the mode given to the
 * HourPickerConsumer.
 */
package app.ui;

import android.view.View;

import pe.allerix.iptv.MainActivity;

public final class ItemClickListener3 implements View.OnClickListener {
    public final int mode;

    public final MainActivity activity;
    public final Channel item;

    public ItemClickListener3(int mode, MainActivity activity, Channel item) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                MainActivity a = this.activity;
                Channel item = this.item;
                // A second click on the already selected channel with a loaded stream opens that
                // stream. Otherwise the channel becomes selected and its stream is cleared.
                // requestGeneration is then bumped so work still running for an earlier request
                // sees a mismatched id and stops. For example, generation 7 becomes 8 and the
                // ResultCallback carries 8.
                if (a.selectedChannel == item && a.selectedStream != null) {
                    a.openSelectedStream();
                } else {
                    a.selectedChannel = item;
                    a.selectedStream = null;
                    int requestId = ++a.requestGeneration;
                    a.loadChannel(item, new ResultCallback(a, item, requestId, 6));
                }
                break;
            }
            case 1: {
                String[] nm = MainActivity.stringTable;
                this.activity.showChannelDetails(this.item);
                break;
            }
            case 2: {
                String[] nm = MainActivity.stringTable;
                MainActivity a = this.activity;
                Channel item = this.item;
                a.showHourPicker(item, 0, new HourPickerConsumer(1, a, item));
                break;
            }
            case 3: {
                String[] nm = MainActivity.stringTable;
                MainActivity a = this.activity;
                Channel item = this.item;
                a.showHourPicker(item, 0, new HourPickerConsumer(0, a, item));
                break;
            }
            case 4: {
                String[] nm = MainActivity.stringTable;
                this.activity.openChannel(this.item);
                break;
            }
            case 5: {
                String[] nm = MainActivity.stringTable;
                MainActivity a = this.activity;
                Channel item = this.item;
                // Mode 5 ignores a null item. Mode 6 does no such check and passes the item
                // straight to loadChannel.
                if (item != null) {
                    a.loadChannel(item, new PlayerCallback(1, a, item));
                }
                break;
            }
            case 6: {
                Channel item = this.item;
                MainActivity a = this.activity;
                // Unlike mode 0, this selects and loads without bumping requestGeneration, so ids
                // held by earlier in-flight requests still match.
                a.selectedChannel = item;
                a.selectedStream = null;
                a.loadChannel(item, new PlayerCallback(0, a, item));
                break;
            }
            default: {
                String[] nm = MainActivity.stringTable;
                this.activity.showChannelDetails(this.item);
                break;
            }
        }
    }
}
