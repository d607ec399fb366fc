package app.ui;

import java.util.ArrayList;

/**
 * The first part of a category whose rest still loads in the background: a TaggedList whose kind
 * is the number of items it was made with.
 */
public final class ChannelList extends TaggedList {
    public ChannelList(int loadedCount, ArrayList items) {
        super(loadedCount, items);
    }
}
