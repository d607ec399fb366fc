package app.ui;

/** One entry of a category list: its title and its type (such as "youtube_video"). */
public final class Category {
    public String title;
    public String type;
}
