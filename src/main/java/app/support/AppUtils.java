package app.support;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.audio.mpeg.LanguageCodes;

/**
 * Small app-wide helpers: portal host clean-up, the South Slavic language family used by subtitle
 * choice and display, Serbian Cyrillic to Latin, and the Play Integrity token for licence calls.
 */
public abstract class AppUtils {

    /**
     * Reduces what a user typed as a portal to host[:port]: surrounding spaces, a scheme such as
     * "http://" and anything from the first '/', '?' or '#' on are dropped. For example
     * " http://tv.example.com:8080/c/ " gives "tv.example.com:8080". Null gives "".
     */
    public static String extractHost(String input) {
        if (input == null) return "";
        String host = input.trim();
        int scheme = host.indexOf("://");
        if (scheme >= 0) host = host.substring(scheme + 3);
        for (char stop : new char[]{'/', '?', '#'}) {
            int index = host.indexOf(stop);
            if (index >= 0) host = host.substring(0, index);
        }
        return host.trim();
    }

    /**
     * True for the languages that share one standard and read each other's subtitles: Croatian,
     * Bosnian, Serbian, Montenegrin and the old Serbo-Croatian code, in any tag form ("sr-Latn",
     * "hrv", "bos").
     */
    public static boolean isSouthSlavicLanguage(String language) {
        String code = LanguageCodes.normalizeLanguage(language);
        return code.equals("hr") || code.equals("bs") || code.equals("sr") || code.equals("sh")
                || code.equals("cnr");
    }

    private static final String CYRILLIC = "АБВГДЂЕЖЗИЈКЛЉМНЊОПРСТЋУФХЦЧЏШабвгдђежзијклљмнњопрстћуфхцчџш";
    private static final String[] LATIN = {
            "A", "B", "V", "G", "D", "Đ", "E", "Ž", "Z", "I", "J", "K", "L", "Lj", "M", "N", "Nj", "O",
            "P", "R", "S", "T", "Ć", "U", "F", "H", "C", "Č", "Dž", "Š",
            "a", "b", "v", "g", "d", "đ", "e", "ž", "z", "i", "j", "k", "l", "lj", "m", "n", "nj", "o",
            "p", "r", "s", "t", "ć", "u", "f", "h", "c", "č", "dž", "š"};

    /**
     * Serbian Cyrillic to Gaj's Latin alphabet; every other character is kept. A capital digraph
     * letter before another capital is written all in capitals ("ЉУБАВ" gives "LJUBAV", "Љубав"
     * gives "Ljubav"). Null gives "".
     */
    public static String transliterateCyrillic(String text) {
        if (text == null) return "";
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int index = CYRILLIC.indexOf(c);
            if (index < 0) {
                out.append(c);
                continue;
            }
            String latin = LATIN[index];
            if (latin.length() == 2 && Character.isUpperCase(c) && i + 1 < text.length()
                    && Character.isUpperCase(text.charAt(i + 1))) {
                latin = latin.toUpperCase(Locale.ROOT);
            }
            out.append(latin);
        }
        return out.toString();
    }

    /**
     * Ranks a subtitle track for the app language; lower is better. The app language itself
     * scores 0, another language of the South Slavic family 10 (when the app language is one),
     * English 20, a track without a language 60 and any other language 80. A default track
     * (selection flag 1) gains 1 and a forced one (flag 2), or one whose label says forced, loses
     * 5, as it covers only foreign dialogue. For example, app "hr" and a track "srp" give 10.
     */
    public static int scoreLanguageMatch(String appLanguage, String trackLanguage, int selectionFlags, String label) {
        String app = LanguageCodes.normalizeLanguage(appLanguage);
        String track = LanguageCodes.normalizeLanguage(trackLanguage);
        int score;
        if (track.isEmpty() || track.equals("und") || track.equals("mul") || track.equals("zxx")) {
            score = 60;
        } else if (track.equals(app)) {
            score = 0;
        } else if (isSouthSlavicLanguage(app) && isSouthSlavicLanguage(track)) {
            score = 10;
        } else if (track.equals("en")) {
            score = 20;
        } else {
            score = 80;
        }
        if ((selectionFlags & 1) != 0) score -= 1;
        boolean forced = (selectionFlags & 2) != 0
                || (label != null && label.toLowerCase(Locale.ROOT).contains("forced"));
        if (forced) score += 5;
        return score;
    }

    /**
     * Asks Google Play for an integrity token bound to one signed licence request: the nonce is
     * the SHA-256 of the signed text, URL-safe Base64 without padding, so the server can check the
     * token belongs to that request. Blocks up to 15 s, so it runs off the UI thread (the licence
     * client's request thread). Any failure (no Play services, no answer, refusal) throws
     * IOException("INTEGRITY_UNAVAILABLE"); the licence client then sends an empty token and the
     * server decides.
     */
    public static String requestIntegrityToken(Context context, String signedText) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signedText.getBytes(StandardCharsets.UTF_8));
            String nonce = Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            Task<IntegrityTokenResponse> task = IntegrityManagerFactory.create(context.getApplicationContext())
                    .requestIntegrityToken(IntegrityTokenRequest.builder().setNonce(nonce).build());
            String token = Tasks.await(task, 15, TimeUnit.SECONDS).token();
            if (token == null || token.isEmpty()) throw new IOException("INTEGRITY_UNAVAILABLE");
            return token;
        } catch (Exception e) {
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            throw new IOException("INTEGRITY_UNAVAILABLE", e);
        }
    }
}
