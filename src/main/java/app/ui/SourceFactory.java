/*
 * Builds a data source on demand. Each createSource call gets a fresh request from sourceProvider
 * and wraps it in a SniffingDataSource, together with the query and a ChannelRef built from limit,
 * offset, query and the activity.
 */
package app.ui;

import app.portal.SniffingDataSource;
import pe.allerix.iptv.MainActivity;

public final class SourceFactory implements R.SourceFactoryBase {
    public final MainActivity activity;
    public final R.SourceProvider sourceProvider;
    public final String query;
    public final int limit;
    public final int offset;

    public SourceFactory(MainActivity activity, R.SourceProvider sourceProvider, String query, int limit, int offset) {
        this.activity = activity;
        this.sourceProvider = sourceProvider;
        this.query = query;
        this.limit = limit;
        this.offset = offset;
    }

    @Override
    public final R.Result createSource() {
        String[] strings = MainActivity.stringTable;
        MainActivity activity = this.activity;
        activity.getClass();
        // A new request on each call, so separate sources do not share one.
        R.Request request = this.sourceProvider.createRequest();
        int limit = this.limit;
        int offset = this.offset;
        String query = this.query;
        ChannelRef channelRef = new ChannelRef(limit, offset, query, activity);
        return new SniffingDataSource(request, query, channelRef);
    }
}
