package app.ui;

import java.util.ArrayList;

/**
 * One row of a source's catalogue: a live channel, a film, a series or one of its episodes, or a
 * category tile. Rows are filled field by field by the parsers and loaders that create them.
 */
public final class Channel {
    public String id;
    public String name;
    public String title;
    public String altTitle;
    public String url;
    /** "live", "movie", "series" and the like. */
    public String type;
    public String mediaType;
    public String group;
    public String groupId;
    public String category;
    public String sourceId;
    public String logo;
    public String posterUrl;
    public String epgId;
    public String numberText;
    public String catchupTemplate;
    /** Extra "|key=value" parts, such as the archive start of a catch-up row. */
    public String meta;
    /** The portal command of a Stalker row. */
    public String payload;
    public String info;
    public String details;
    public String year;
    public String seriesId;
    public boolean series;
    public boolean seriesLoaded;
    public boolean isSeriesRoot;
    public boolean hasSeasons;
    public boolean isEpisode;
    public boolean isCategory;
    public boolean hidden;
    public boolean directPlay;
    public boolean playDirectly;
    public ArrayList<Channel> subcategories;

    // ---- bucket 0 ----
    // ---- end of bucket 0 ----

    // ---- bucket 1 ----
    /** Season label of an episode row ("2", "S02", "Sezona 2"). */
    public String seasonName;
    /** True when season and episode numbers of an episode row come from the source, not a guess. */
    public boolean episodeConfirmed;
    // ---- end of bucket 1 ----

    // ---- bucket 2 ----
    // ---- end of bucket 2 ----

    // ---- bucket 3 ----
    // ---- end of bucket 3 ----

    // ---- bucket 4 ----
    // ---- end of bucket 4 ----

    // ---- bucket 5 ----
    // ---- end of bucket 5 ----

    // ---- bucket 6 ----
    // ---- end of bucket 6 ----

    public Channel(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
