/*
 * Checks subtitle cue parsing, cue time shifting and language tag normalization against one SRT
 * sample that has a byte-order mark, CRLF line ends, a cue whose end comes before its start, and a
 * cue with a minute-only timestamp and trailing settings.
 */
package app.audio.mpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

/** Job 7: subtitle cues and language codes as the subtitle search and track selection use them. */
public class SubtitleTextTest {
    /**
     * Cue 2 runs backwards (5000 ms start, 4000 ms end). Cue 3 writes its times as mm:ss.mmm with
     * a dot and adds "align:start" after them.
     */
    static final String SRT = "\uFEFF1\r\n00:00:01,500 --> 00:00:03,000\r\nZdravo\r\n\r\n"
            + "2\r\n00:00:05,000 --> 00:00:04,000\r\nbackwards\r\n\r\n"
            + "3\r\n01:02.250 --> 01:04.000 align:start\r\n<i>Kraj</i>\r\n";

    @Test
    public void cuesAreParsedAndBadOnesDropped() throws Exception {
        List<?> cues = SubtitleParser.parseCues(SRT);
        // Three cues go in and two come out, so the backwards cue is the one dropped.
        assertEquals(2, cues.size());
        FileRecord first = (FileRecord) cues.get(0);
        FileRecord last = (FileRecord) cues.get(1);
        assertEquals(1500, first.startMs);
        assertEquals(3000, first.endMs);
        assertEquals("Zdravo", first.text);
        // 01:02.250 is 62 s plus 250 ms, which gives 62250.
        assertEquals(62250, last.startMs);
        assertEquals("<i>Kraj</i>", last.text);
    }

    @Test
    public void shiftKeepsSeparatorsAndSettingsAndIsLimitedToTenMinutes() throws Exception {
        String shifted = SubtitleParser.shiftCues(-2000L, SRT);
        // 1500 - 2000 would be negative, and the test expects it held at zero; 3000 - 2000 gives
        // 1000.
        assertEquals("00:00:00,000 --> 00:00:01,000", shifted.split("\n")[1]);
        // Index 9 is cue 3's time line, so the backwards cue's four lines are still present in the
        // output. 62250 - 2000 gives 60250, which is written with an hour field and keeps the dot
        // separator.
        assertEquals("00:01:00.250 --> 00:01:02.000 align:start", shifted.split("\n")[9]);
        try {
            // 600001 ms is one past ten minutes (600000).
            SubtitleParser.shiftCues(600001L, SRT);
            fail("offsets beyond ten minutes are refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void languageTagsBecomeTwoLetterCodes() {
        assertEquals("de", LanguageCodes.normalizeLanguage(" ger_DE "));
        assertEquals("sr", LanguageCodes.normalizeLanguage("srp"));
        assertEquals("nl", LanguageCodes.normalizeLanguage("nld"));
        assertEquals("", LanguageCodes.normalizeLanguage(null));
    }
}
