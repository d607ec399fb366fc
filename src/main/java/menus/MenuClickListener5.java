package menus;

import android.view.View;

import pe.allerix.iptv.MainActivity;

/**
 * Row of the group-editing settings. groupType holds title, subtitle, type key and the longer
 * name; a click opens the group manager of that type under the longer name.
 */
public final class MenuClickListener5 implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final String[] groupType;

    public MenuClickListener5(int mode, MainActivity activity, String[] groupType) {
        this.mode = mode;
        this.activity = activity;
        this.groupType = groupType;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 1:
            default:
                activity.reopenGroupManager(groupType[2], groupType[3]);
                return;
        }
    }
}
