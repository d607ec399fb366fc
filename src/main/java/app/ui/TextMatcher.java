/*
 * normalize turns text into a comparable form: decomposed, lower-cased, with marks removed, đ
 * written as dj, and each run of non-letters and non-digits made one space. matchScore normalizes
 * its three inputs and returns -1 as soon as any query token finds no match. Otherwise it returns
 * a whole-name bonus plus each token's best score against the words of the name and the search
 * text.
 */
package app.ui;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

/** Normalizes titles and queries and scores how well a title matches a search query. */
public abstract class TextMatcher {
    public static final Pattern DIACRITICS_PATTERN = Pattern.compile("\\p{M}+");
    public static final Pattern NON_ALPHANUMERIC_PATTERN = Pattern.compile("[^\\p{L}\\p{N}]+");
    public static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");

    public static String normalize(String value) {
        String text = value == null ? "" : value;
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFKD);
        String lower = decomposed.toLowerCase(Locale.ROOT);
        // đ has no decomposition, so NFKD leaves it alone. It is replaced after lower-casing so
        // that Đ is caught too: "Đorđe" becomes "djordje".
        lower = lower.replace("đ", "dj");

        // NFKD split accented letters into a base and combining marks (\p{M}), so removing the
        // marks turns "č" into "c".
        lower = DIACRITICS_PATTERN.matcher(lower).replaceAll("");
        // Punctuation and symbols become spaces, so "Star-Wars: IV" gives the tokens "star",
        // "wars" and "iv".
        lower = NON_ALPHANUMERIC_PATTERN.matcher(lower).replaceAll(" ");
        lower = lower.trim();
        return WHITESPACE_PATTERN.matcher(lower).replaceAll(" ");
    }

    public static int matchScore(String name, String searchText, String query) {
        String normalizedName = normalize(name);
        String normalizedQuery = normalize(query);
        String normalizedSearch = normalize(searchText);
        // An empty query, including null or one made only of punctuation, returns 0 rather than
        // the -1 of a failed match.
        if (normalizedQuery.isEmpty()) return 0;

        int score = 0;
        // Whole-name bonus: exact match 10 000, prefix 5 000, substring 3 000. These outweigh the
        // per-token scores, which add at most 100 each.
        if (normalizedName.equals(normalizedQuery)) {
            score += 10_000;
        } else if (normalizedName.startsWith(normalizedQuery)) {
            score += 5_000;
        } else if (normalizedName.contains(normalizedQuery)) {
            score += 3_000;
        }

        // Name and search text are joined, so each query token may match a word from either.
        String[] targets = (normalizedName + " " + normalizedSearch).split(" ");
        for (String queryToken : normalizedQuery.split(" ")) {
            boolean numeric = false;
            boolean cjk = false;
            // numeric is set by any ASCII digit and rules out all but exact matches. cjk is set by
            // a character in U+3040–U+9FFF and lets the token match anywhere inside a word.
            for (int i = 0; i < queryToken.length(); i++) {
                char c = queryToken.charAt(i);
                numeric |= c >= '0' && c <= '9';
                cjk |= c >= 0x3040 && c <= 0x9fff;
            }
            int tokenScore = -1;
            for (String targetToken : targets) {
                int candidate;
                // Per target word: exact 100; prefix, or for cjk any substring, 50 if not numeric;
                // within one edit 10, for non-numeric tokens of 5 or more chars whose lengths
                // differ by at most 1; otherwise -1. The token keeps its best candidate.
                if (targetToken.equals(queryToken)) {
                    candidate = 100;
                } else if (!numeric && (targetToken.startsWith(queryToken) || cjk && targetToken.contains(queryToken))) {
                    candidate = 50;
                } else if (queryToken.length() >= 5 && !numeric && Math.abs(queryToken.length() - targetToken.length()) <= 1) {
                    // Accept tokens that differ by at most one edit.
                    int differences = 0;
                    // On a mismatch the longer side advances, or both if the lengths are equal,
                    // and one edit is counted; a second edit stops early. Example: "matrix"
                    // against "matrx" differs at i/x, skips the query's i, then matches x, so
                    // there is one difference.
                    int left = 0;
                    int right = 0;
                    while (left < queryToken.length() && right < targetToken.length()) {
                        if (queryToken.charAt(left) == targetToken.charAt(right)) {
                            left++;
                            right++;
                        } else {
                            differences++;
                            if (differences > 1) break;
                            if (queryToken.length() >= targetToken.length()) left++;
                            if (targetToken.length() >= queryToken.length()) right++;
                        }
                    }
                    // Leftover tail characters count as edits too: "matrixx" against "matrix"
                    // matches fully with one char left over, so the total is 1 and it scores 10.
                    candidate = differences + (queryToken.length() - left) + (targetToken.length() - right) <= 1 ? 10 : -1;
                } else {
                    candidate = -1;
                }
                if (candidate > tokenScore) tokenScore = candidate;
            }
            // One unmatched token rejects the whole title, whatever the bonus. "star trek" against
            // "Star Wars" gives -1: "star" scores 100, but "trek" is too short to match "wars"
            // within one edit.
            if (tokenScore < 0) return -1;
            // Example: "star wa" against "Star Wars" scores 5 000 (prefix) + 100 ("star") + 50
            // ("wa" prefix) = 5 150.
            score += tokenScore;
        }
        return score;
    }
}
