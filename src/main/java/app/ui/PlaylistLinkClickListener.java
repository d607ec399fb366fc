/*
 * One click listener with two modes. Mode 0 opens url with title and group through openLink. Any
 * other mode shows a confirmation dialog whose positive button hands title and group to an
 * ActionClickListener.
 */
package app.ui;

import android.net.Uri;
import android.view.View;

import java.util.Locale;

import pe.allerix.iptv.MainActivity;

public final class PlaylistLinkClickListener implements View.OnClickListener {
    public final String url;
    public final String title;
    public final String groupName;
    public final MainActivity v4dynamicDidChange;
    public final int streamId;

    /**
     * The mode argument is stored in streamId and chooses the branch in onClick.
     */
    public PlaylistLinkClickListener(MainActivity activity, String url, String title, String groupName, int mode) {
        this.streamId = mode;
        this.v4dynamicDidChange = activity;
        this.url = url;
        this.title = title;
        this.groupName = groupName;
    }

    @Override
    public final void onClick(View view) {
        String str = this.groupName;
        String str2 = this.title;
        String str3 = this.url;
        MainActivity direct = this.v4dynamicDidChange;
        switch (this.streamId) {
            case 0:
                String[] strArr = MainActivity.stringTable;
                direct.getClass();
                direct.openLink(Uri.parse(str3), str2, str);
                break;
            default:
                String[] strArr2 = MainActivity.stringTable;
                direct.getClass();
                // The url text is lowercased with Locale.ROOT so the message does not depend on
                // device locale rules; the negative button has no listener and only closes the
                // dialog.
                new StyledAlertBuilder(direct).setTitle("Vrati grupe").setMessage("Player će zaboraviti obrisane " + str3.toLowerCase(Locale.ROOT) + ". Zatim osvježi aktivnu listu da ih server ponovo pošalje.").setNegativeButton("Odustani", null).setPositiveButton("Vrati", new ActionClickListener(2, direct, str2, str)).show();
                break;
        }
    }
}
