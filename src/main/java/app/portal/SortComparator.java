/*
 * Bundles many unrelated orderings into one Comparator, chosen by kind at construction. Each
 * compare call casts both arguments to the type its kind expects, so passing other element types
 * fails with ClassCastException. Kinds 12 and 16 build further SortComparator instances of kinds
 * 15 and 16, both to pick each list's maximum and to compare keys. Any kind outside 0 to 25
 * compares byte arrays. Kinds 9 and 17, the byte-array case and the non-negative branch of kind 10
 * subtract, so they return the difference itself rather than -1, 0 or 1.
 */
package app.portal;

import app.playerui.RankedItem;

import collect.CollationMode;
import collect.ComparatorBuilder;
import collect.ComparatorStart;

import entries.WrappedEntry;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kotlin.comparisons.ComparisonsKt;

import media.MediaSource;

import pe.allerix.iptv.MainActivity;

import rating.Rating;

import scoring.ScoredItem;

import selection.ChannelKey;
import selection.ChannelSlot;
import selection.Ordering;
import selection.PlayerTrackControl;
import selection.Sortable;

import timeline.IndexedItem;
import timeline.TimedItem;

import app.format.TrackFormat;

import app.ui.Category;
import app.ui.ArchiveRange;

public final class SortComparator implements Comparator {
    /**
     * Selects the switch branch and is fixed for the comparator's life.
     */
    public final int kind;

    public SortComparator(int i) {
        this.kind = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        int i = this.kind;
        // i2 and i3 are scratch values, used only by kind 10 and the byte-array case.
        int i2 = 1;
        int i3 = 0;
        switch (i) {
            case 0: {
                Map map = (Map) obj;
                Map map2 = (Map) obj2;
                // Maps whose action is get_ordered_list sort first, because false orders before
                // true. All other maps compare equal, so a stable sort keeps their relative order.
                return Boolean.compare(!"get_ordered_list".equals(map.get("action")), !"get_ordered_list".equals(map2.get("action")));
            }
            case 1: {
                ScoredItem scoredItem = (ScoredItem) obj;
                // The arguments are swapped to give a descending score, so an item scoring 9 comes
                // before one scoring 4.
                return Integer.compare(((ScoredItem) obj2).score, scoredItem.score);
            }
            case 2: {
                app.ui.ExpiringItem mediaSource = (app.ui.ExpiringItem) obj;
                app.ui.ExpiringItem mediaSource2 = (app.ui.ExpiringItem) obj2;
                int compare3 = Integer.compare(mediaSource.priority, mediaSource2.priority);
                // Lower priority comes first, and equal priorities fall back to name order.
                return compare3 == 0 ? mediaSource.name.compareTo(mediaSource2.name) : compare3;
            }
            case 3: {
                IndexedItem indexedItem = (IndexedItem) obj;
                IndexedItem indexedItem2 = (IndexedItem) obj2;
                // Ascending by the index of each wrapped item.
                return Integer.compare(indexedItem.item.index, indexedItem2.item.index);
            }
            case 4: {
                TimedItem timedItem = (TimedItem) obj;
                TimedItem timedItem2 = (TimedItem) obj2;
                // Earliest timestamp first.
                return Long.compare(timedItem.timestamp, timedItem2.timestamp);
            }
            case 5: {
                RankedItem rankedItem = (RankedItem) obj;
                RankedItem rankedItem2 = (RankedItem) obj2;
                // Highest score first, then title ascending, then key ascending, so items with
                // equal scores still get a predictable order.
                int compareToIgnoreCase = Integer.compare(rankedItem2.score, rankedItem.score);
                if (compareToIgnoreCase == 0) {
                    compareToIgnoreCase = rankedItem.title.compareTo(rankedItem2.title);
                    if (compareToIgnoreCase == 0) {
                        compareToIgnoreCase = rankedItem.key.compareTo(rankedItem2.key);
                    }
                }
                return compareToIgnoreCase;
            }
            case 6: {
                RankedItem rankedItem = (RankedItem) obj;
                RankedItem rankedItem2 = (RankedItem) obj2;
                // Every step is reversed relative to kind 5: rank descending, then title
                // descending, then key descending.
                int compareToIgnoreCase = Integer.compare(rankedItem2.rank, rankedItem.rank);
                if (compareToIgnoreCase == 0) {
                    compareToIgnoreCase = rankedItem2.title.compareTo(rankedItem.title);
                    if (compareToIgnoreCase == 0) {
                        compareToIgnoreCase = rankedItem2.key.compareTo(rankedItem.key);
                    }
                }
                return compareToIgnoreCase;
            }
            case 7: {
                WrappedEntry wrappedEntry = (WrappedEntry) obj;
                WrappedEntry wrappedEntry2 = (WrappedEntry) obj2;
                // Kotlin's compareValues orders a null key before any non-null key.
                return ComparisonsKt.compareValues((Comparable) wrappedEntry.entry.key, (Comparable) wrappedEntry2.entry.key);
            }
            case 8:
                // Natural String order compares UTF-16 code units, so uppercase letters sort
                // before lowercase ones.
                return ((String) obj).compareTo((String) obj2);
            case 9: {
                TrackFormat trackFormat = (TrackFormat) obj;
                // Descending by order: with orders 5 and 2 the result is 2 - 5 = -3, so 5 comes
                // first.
                return ((TrackFormat) obj2).order - trackFormat.order;
            }
            case 10: {
                // Example: 3, -1, 1 sorts to -1, 1, 3.
                Integer num = (Integer) obj;
                Integer num2 = (Integer) obj2;
                int intValue = num.intValue();
                // -1 sorts first; other values ascending
                int i4 = intValue == -1 ? num2.intValue() == -1 ? 0 : -1 : num2.intValue() == -1 ? i2 : intValue - num2.intValue();
                return i4;
            }
            case 11: {
                List list = (List) obj;
                List list2 = (List) obj2;
                // Lists are compared by the position of their first slot, so an empty list throws.
                ChannelSlot channelSlot = (ChannelSlot) list.get(0);
                ChannelSlot channelSlot2 = (ChannelSlot) list2.get(0);
                return Integer.compare(channelSlot.position, channelSlot2.position);
            }
            case 12: {
                List list3 = (List) obj;
                List list4 = (List) obj2;
                // Feeds ComparatorStart three comparisons in this order: compareBase of each
                // list's maximum under kind 15, then the list sizes, then each list's maximum
                // under kind 16 compared with kind 16. Collections.max throws on an empty list.
                return ComparatorStart.of(ChannelKey.compareBase((ChannelKey) Collections.max(list3, new SortComparator(15)),
                        (ChannelKey) Collections.max(list4, new SortComparator(15)))).compareInts(list3.size(), list4.size())
                        .compare((ChannelKey) Collections.max(list3, new SortComparator(16)),
                        (ChannelKey) Collections.max(list4, new SortComparator(16)), new SortComparator(16)).result();
            }
            case 13: {
                List list5 = (List) obj;
                List list6 = (List) obj2;
                // Takes each list's natural-order maximum, so the elements must be mutually
                // Comparable, then compares the two maxima with compareWith.
                return ((Sortable) Collections.max(list5)).compareWith((Sortable) Collections.max(list6));
            }
            case 14: {
                List list7 = (List) obj;
                List list8 = (List) obj2;
                // Only the first element of each list decides the result.
                return ((Ordering) list7.get(0)).compareWith((Ordering) list8.get(0));
            }
            case 15:
                // Delegates entirely to ChannelKey.compareBase.
                return ChannelKey.compareBase((ChannelKey) obj, (ChannelKey) obj2);
            case 16: {
                ChannelKey channelKey3 = (ChannelKey) obj;
                ChannelKey channelKey4 = (ChannelKey) obj2;
                CollationMode ordering;
                // The direction for both level and rate comes from the first argument alone:
                // PlayerTrackControl.order when that key is both supported and preferred, and its
                // reverse otherwise.
                if (channelKey3.supported && channelKey3.preferred) {
                    ordering = PlayerTrackControl.order;
                } else {
                    ordering = PlayerTrackControl.order.reversed();
                }
                ComparatorBuilder start = ComparatorBuilder.start;
                // Level is placed before rate in the chain.
                return start.compare(channelKey3.level, channelKey4.level, ordering).compare(channelKey3.rate, channelKey4.rate, ordering).result();
            }
            case 17: {
                Rating rating = (Rating) obj;
                Rating rating2 = (Rating) obj2;
                // Ascending rank, computed by subtraction.
                return rating.rank - rating2.rank;
            }
            case 18: {
                Rating rating = (Rating) obj;
                Rating rating2 = (Rating) obj2;
                // Ascending score; Float.compare puts NaN after every number and -0.0 before 0.0.
                return Float.compare(rating.score, rating2.score);
            }
            case 19: {
                File file = (File) obj;
                File file2 = (File) obj2;
                String[] strArr6 = MainActivity.stringTable;
                // Oldest modification first; a missing file reports 0, so it sorts ahead of
                // existing files.
                return Long.compare(file.lastModified(), file2.lastModified());
            }
            case 20: {
                ArchiveRange archiveRange = (ArchiveRange) obj;
                ArchiveRange archiveRange2 = (ArchiveRange) obj2;
                String[] strArr7 = MainActivity.stringTable;
                // A later start sorts first. Kinds 20 and 21 share this ordering.
                return Long.compare(archiveRange2.start, archiveRange.start);
            }
            case 21: {
                ArchiveRange archiveRange = (ArchiveRange) obj;
                ArchiveRange archiveRange2 = (ArchiveRange) obj2;
                String[] strArr8 = MainActivity.stringTable;
                return Long.compare(archiveRange2.start, archiveRange.start);
            }
            case 22: {
                Category category = (Category) obj;
                Category category2 = (Category) obj2;
                String[] strArr9 = MainActivity.stringTable;
                // Categories whose type is "youtube_video" sort first.
                return Integer.compare(!"youtube_video".equals(category.type) ? 1 : 0, !"youtube_video".equals(category2.type) ? 1 : 0);
            }
            case 23: {
                ArchiveRange archiveRange = (ArchiveRange) obj;
                ArchiveRange archiveRange2 = (ArchiveRange) obj2;
                String[] strArr10 = MainActivity.stringTable;
                // An earlier start sorts first. Kinds 23 to 25 share this ordering.
                return Long.compare(archiveRange.start, archiveRange2.start);
            }
            case 24: {
                ArchiveRange archiveRange = (ArchiveRange) obj;
                ArchiveRange archiveRange2 = (ArchiveRange) obj2;
                String[] strArr11 = MainActivity.stringTable;
                return Long.compare(archiveRange.start, archiveRange2.start);
            }
            case 25: {
                ArchiveRange archiveRange = (ArchiveRange) obj;
                ArchiveRange archiveRange2 = (ArchiveRange) obj2;
                String[] strArr12 = MainActivity.stringTable;
                return Long.compare(archiveRange.start, archiveRange2.start);
            }
            default: {
                byte[] bArr = (byte[]) obj;
                byte[] bArr2 = (byte[]) obj2;
                // Shorter arrays sort first whatever their content; only arrays of equal length
                // are compared byte by byte.
                if (bArr.length == bArr2.length) {
                    while (i3 < bArr.length && bArr[i3] == bArr2[i3]) {
                        i3++;
                    }
                    if (i3 == bArr.length) {
                        // Identical contents compare equal.
                        return 0;
                    }
                    // Bytes compare as signed values: {1, 2} against {1, 5} stops at index 1 and
                    // returns -3, and a byte of -1 sorts before a byte of 1.
                    return bArr[i3] - bArr2[i3];
                }
                return bArr.length - bArr2.length;
            }
        }
    }
}
