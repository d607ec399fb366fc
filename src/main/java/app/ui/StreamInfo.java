/*
 * Immutable record for one stream entry. It holds title, category, time added, size, rank, index,
 * the two flags and the URL, plus lower-cased search keys.
 */
package app.ui;

import java.util.Locale;

public final class StreamInfo {
    public final String title;
    public final long addedAt;
    public final String titleLower;
    public final String category;
    public final String categoryLower;
    public final long sizeBytes;
    public final int rank;
    public final int index;
    public final boolean isLive;
    public final boolean isHidden;
    public final String url;
    public StreamInfo(String title, long addedAt,
        String titleLower, String category,
        String categoryLower, long sizeBytes,
        int rank, int index, boolean isLive,
        boolean isHidden, String url) {
      this.title = title;
      this.addedAt = addedAt;
      // The lower-case keys come from their own arguments, not from title and category; null
      // becomes an empty string, and Locale.ROOT makes the case folding independent of the device
      // language.
      this.titleLower = titleLower == null ? "" : titleLower.toLowerCase(Locale.ROOT);
      this.category = category;
      this.categoryLower = categoryLower == null ? "" : categoryLower.toLowerCase(Locale.ROOT);
      this.sizeBytes = sizeBytes;
      this.rank = rank;
      this.index = index;
      this.isLive = isLive;
      this.isHidden = isHidden;
      this.url=url;
    }
  }
