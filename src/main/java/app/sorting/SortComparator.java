/*
 * A single Comparator whose rule is picked by kind, with source holding whatever that rule needs.
 * The rules are: a selector array compared key by key, a fragment giving priorities, a map of JSON
 * records ordered by last_seen, a query string scored against name and group, or, by default, a
 * Collator ordering channel names.
 */
package app.sorting;

import kotlin.jvm.functions.Function1;

import d0.PlayerFragment;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

import pe.allerix.iptv.MainActivity;

import app.ui.Channel;
import app.ui.Preconditions;
import app.ui.TextMatcher;

public final class SortComparator implements Comparator {
   public final int kind;
   public final Object source;

   public SortComparator(Object source, int kind) {
      this.kind = kind;
      this.source = source;
   }

   @Override
   public final int compare(Object first, Object second) {
      Object source = this.source;
      switch (this.kind) {
         case 0: {
            Function1[] selectors = (Function1[]) source;
            int result = 0;

            // first selector that tells the two apart decides the order
            for (Function1 selector : selectors) {
               int compared = Preconditions.compareValues((Comparable) selector.invoke(first), (Comparable) selector.invoke(second));
               if (compared != 0) {
                  result = compared;
                  break;
               }
            }

            // Stays 0 when every selector ties, including when the array is empty.
            return result;
         }
         case 1: {
            PlayerFragment fragment = (PlayerFragment) source;
            // Subtracting first from second puts higher priority first: priorities 3 and 1 give
            // -2.
            return fragment.priorityOf(second) - fragment.priorityOf(first);
         }
         case 2: {
            String firstKey = (String) first;
            String secondKey = (String) second;

            String[] stringTable = MainActivity.stringTable;
            HashMap seen = (HashMap) source;
            // Sorts ascending by last_seen; a key absent from the map, or a record without the
            // field, counts as 0 and sorts before any positive time.
            return Long.compare(seen.get(firstKey) == null ? 0L : ((JSONObject) seen.get(firstKey)).optLong("last_seen", 0L), seen.get(secondKey) == null ? 0L : ((JSONObject) seen.get(secondKey)).optLong("last_seen", 0L));
         }
         case 3: {
            Channel firstChannel = (Channel) first;
            Channel secondChannel = (Channel) second;

            String[] stringTable = MainActivity.stringTable;
            // The arguments are swapped so that higher match scores come first.
            return Integer.compare(TextMatcher.matchScore(secondChannel.name, secondChannel.group, (String) source), TextMatcher.matchScore(firstChannel.name, firstChannel.group, (String) source));
         }
         default: {
            Channel firstChannel = (Channel) first;
            Channel secondChannel = (Channel) second;

            String[] stringTable = MainActivity.stringTable;
            String firstName = firstChannel.name;
            // Null names compare as empty strings under the collator.
            if (firstName == null) {
               firstName = "";
            }

            String secondName = secondChannel.name;
            if (secondName == null) {
               secondName = "";
            }
            return ((Collator) source).compare(firstName, secondName);
         }
      }
   }
}
