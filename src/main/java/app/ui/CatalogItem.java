package app.ui;

/** A film or episode of the catalogue whose watch position can be resumed. */
public final class CatalogItem {
    public final String id;
    public final String title;
    public final String url;
    /** "movie" or "series". */
    public final String type;
    public final boolean episode;

    public CatalogItem(String id, String title, String url, String type, boolean episode) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.type = type;
        this.episode = episode;
    }
}
