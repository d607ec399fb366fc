/*
 * Holds search fields. The no-arg constructor sets type to "movie" and the others to empty, while
 * the int constructor leaves all of them null.
 */
package app.ui;

import java.util.ArrayList;

public final class SearchQuery {
    public String query;
    public String title;
    public String type;
    public String category;

    public SearchQuery() {
        query = "";
        title = "";
        type = "movie";
        category = "";
        new ArrayList<>();
    }

    public SearchQuery(int unused) {
    }
}
