/*
 * Reads and rewrites cue timings in subtitle text. Text is first limited in size, set to LF line
 * endings and stripped of BOM characters. shiftCues rewrites each timing line in place by an
 * offset, while parseCues turns each timing line and the text block after it into a record. Both
 * convert timestamps to and from millisecond counts through parseTimestamp and formatTimestamp.
 */
package app.audio.mpeg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SubtitleParser {

   /**
    * Groups 1 and 2 are the start and end, each with optional hours and a comma or dot before the
    * milliseconds. Group 3 keeps any trailing cue settings on the line.
    */
   public static final Pattern CueTimingPattern = Pattern.compile("(?m)^((?:[0-9]{1,3}:)?[0-9]{2}:[0-9]{2}[.,][0-9]{3})[ \\t]*-->[ \\t]*((?:[0-9]{1,3}:)?[0-9]{2}:[0-9]{2}[.,][0-9]{3})([^\\n]*)");


   public static String normalizeText(String text) throws IOException {
      // Null text and text over 2,200,000 characters are rejected with IOException.
      if(text != null && text.length() <= 2200000) {
         return text.replace("\r\n", "\n").replace('\r', '\n').replace("\uFEFF", "");
      } else {
         throw new IOException("Subtitle document too large");
      }
   }

   public static String shiftCues(long offsetMs, String text) throws IOException {
      // Offsets are limited to plus or minus ten minutes; anything wider throws
      // IllegalArgumentException.
      if(offsetMs >= -600000L && offsetMs <= 600000L) {
         String normalized = normalizeText(text);
         Matcher matcher = CueTimingPattern.matcher(normalized);
         StringBuffer result = new StringBuffer();

         while(matcher.find()) {
            char separator;
            // Each cue keeps its start time's decimal separator, so comma-style timings stay
            // comma-style.
            if(matcher.group(1).contains(",")) {
               separator = ',';
            } else {
               separator = '.';
            }

            String cueSettings = matcher.group(3);
            StringBuilder line = new StringBuilder();
            line.append(formatTimestamp(parseTimestamp(matcher.group(1)) + offsetMs, separator));
            line.append(" --> ");
            line.append(formatTimestamp(parseTimestamp(matcher.group(2)) + offsetMs, separator));
            line.append(cueSettings);
            // quoteReplacement keeps any backslash or dollar in the settings from being read as a
            // group reference.
            matcher.appendReplacement(result, Matcher.quoteReplacement(line.toString()));
         }

         matcher.appendTail(result);
         return result.toString();
      } else {
         throw new IllegalArgumentException("Subtitle offset out of range");
      }
   }

   public static long parseTimestamp(String timestamp) throws IOException {
      // "01:02:03.456" splits into four parts, giving 3,600,000 + 120,000 + 3,000 + 456 =
      // 3,723,456 ms. For "02:03,456" the hours stay 0.
      String[] parts = timestamp.replace(',', '.').split("[:.]");

      try {
         int count = parts.length;
         long hours = 0L;
         if(count == 4) {
            hours = Long.parseLong(parts[0]);
         }

         long minutes = Long.parseLong(parts[count - 3]);
         long seconds = Long.parseLong(parts[count - 2]);
         long millis = Long.parseLong(parts[count - 1]);
         // Out-of-range fields and unparsable numbers both end as IOException.
         if(minutes > 59L || seconds > 59L || millis > 999L) {
            throw new NumberFormatException();
         }

         return minutes * 60000L + hours * 3600000L + seconds * 1000L + millis;
      } catch (NumberFormatException e) {
         throw new IOException("Invalid subtitle timestamp", e);
      }
   }

   public static String formatTimestamp(long timeMs, char separator) {
      // Negative results of a backward shift are clamped to zero. Hours print with at least two
      // digits, so 3,723,456 becomes 01:02:03.456.
      timeMs = Math.max(0L, timeMs);
      Locale locale = Locale.ROOT;
      return String.format(locale, "%02d:%02d:%02d%c%03d", new Object[]{Long.valueOf(timeMs / 3600000L), Long.valueOf(timeMs / 60000L % 60L), Long.valueOf(timeMs / 1000L % 60L), Character.valueOf(separator), Long.valueOf(timeMs % 1000L)});
   }

   public static ArrayList parseCues(String text) throws IOException {
      String normalized = normalizeText(text);
      ArrayList cues = new ArrayList();
      Matcher matcher = CueTimingPattern.matcher(normalized);

      while(matcher.find()) {
         int bodyStart = matcher.end();
         // The body starts after the newline that ends the timing line and runs to the next blank
         // line or the end of the text.
         if(bodyStart < normalized.length() && normalized.charAt(bodyStart) == '\n') {
            bodyStart++;
         }

         int bodyEnd;
         if((bodyEnd = normalized.indexOf("\n\n", bodyStart)) < 0) {
            bodyEnd = normalized.length();
         }

         long startMs = parseTimestamp(matcher.group(1));
         long endMs = parseTimestamp(matcher.group(2));
         String body = normalized.substring(bodyStart, bodyEnd);
         body = body.trim();
         // Cues with zero or negative duration or an empty body are dropped. The 20,000 limit
         // counts only the cues that are kept.
         if(endMs > startMs && !body.isEmpty()) {
            cues.add(new FileRecord(startMs, endMs, body));
         }

         if(cues.size() > 20000) {
            throw new IOException("Too many subtitle cues");
         }
      }

      return cues;
   }
}
