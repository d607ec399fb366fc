package app.ui;

import java.util.ArrayList;
import java.util.Map;

import pe.allerix.iptv.MainActivity;

/**
 * One catalogue import: where the rows come from (source URL, account, list type), the category
 * names the rows refer to, the owner the rows must belong to, and the list the parsed channels are
 * collected into. CatalogueParser appends each parsed Channel to items (and publishes live lists
 * while they stream); CatalogueCache checks cached rows against ownerName and ownerGroup.
 */
public final class ImportContext {
    public final MainActivity activity;
    public final String sourceUrl;
    public final String username;
    public final String password;
    /** The list type, e.g. "live", "movie" or "series". */
    public final String type;
    /** Category id to category name, handed to MainActivity.parseChannel with each row. */
    public final Map categories;
    /** Parsed channels, in response order. */
    public final ArrayList items = new ArrayList();
    public final String ownerName;
    public final String ownerGroup;

    public ImportContext(MainActivity activity, String sourceUrl, String username, String password,
                         String type, Map categories, String ownerName, String ownerGroup) {
        this.activity = activity;
        this.sourceUrl = sourceUrl;
        this.username = username;
        this.password = password;
        this.type = type;
        this.categories = categories;
        this.ownerName = ownerName;
        this.ownerGroup = ownerGroup;
    }
}
