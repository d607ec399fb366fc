/*
 * Turns language tags from the user or the system into a canonical form and answers questions
 * about them: base language, display name, right-to-left direction, locale code and
 * java.util.Locale. Every public helper passes its input through normalizeTag first, which maps
 * null or blank input to "en", keeps the marker "system", and rewrites legacy and Chinese
 * variants. Where "system" survives normalization, baseLanguage, isRtl, localeCode and toLocale
 * replace it with systemLanguage(), which reads the device's first locale and clamps it to
 * supportedLanguages through supportedLanguage. savedLanguage reads the stored choice from
 * EncryptedPreferences and passes it through the same clamp.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public abstract  class LanguageUtils {
 /**
  * Cuts the tag at the first hyphen and maps "fil" to "tl"; for example "pt_BR" becomes "pt-BR"
  * and then "pt", and "tl" is normalized to "fil" and comes back as "tl". A hyphen at index 0 is
  * left in place.
  */
 public static String baseLanguage(String str) {
        String normalizeTag = normalizeTag(str);
        if ("system".equals(normalizeTag)) {
            normalizeTag = systemLanguage();
        }
        int indexOf = normalizeTag.indexOf('-');
        if (indexOf > 0) {
            normalizeTag = normalizeTag.substring(0, indexOf);
        }
        return "fil".equals(normalizeTag) ? "tl" : normalizeTag;
    }

    /**
     * Names the language in its own locale, so "de" is named in German. Null and any case of
     * "system" get a fixed label. A blank name, or an exception while building the locale, falls
     * back to the normalized tag.
     */
    public static String displayName(String str) {
        if (str == null || "system".equalsIgnoreCase(str)) {
            return "Automatski (Android sistem)";
        }
        String normalizeTag = normalizeTag(str);
        try {
            Locale locale = toLocale(normalizeTag);
            String displayName = locale.getDisplayName(locale);
            return (displayName == null || displayName.trim().isEmpty()) ? normalizeTag : displayName;
        } catch (Throwable ignored) {
            return normalizeTag;
        }
    }

    /**
     * Returns true when the base language is in rtlLanguages, e.g. "ar-EG" through "ar". Otherwise
     * it asks Android for the locale's layout direction, where 1 means right-to-left, and treats
     * any exception as left-to-right.
     */
    public static boolean isRtl(String str) {
        String normalizeTag = normalizeTag(str);
        if ("system".equals(normalizeTag)) {
            normalizeTag = systemLanguage();
        }
        if (!rtlLanguages.contains(baseLanguage(normalizeTag))) {
            try {
                if (TextUtils.getLayoutDirectionFromLocale(toLocale(normalizeTag)) == 1) {
                    return true;
                }
            } catch (Throwable ignored) {
            }
            return false;
        }
        return true;
    }

    /**
     * Reduces a tag to a locale code: the two Chinese script tags become region tags, Filipino in
     * either spelling becomes "tl", and every other tag becomes its base language, so "ar-EG"
     * yields "ar" and "pt-BR" yields "pt".
     */
    public static String localeCode(String str) {
        String normalizeTag = normalizeTag(str);
        if ("system".equals(normalizeTag)) {
            normalizeTag = systemLanguage();
        }
        if ("zh-Hans".equalsIgnoreCase(normalizeTag)) {
            return "zh-CN";
        }
        if ("zh-Hant".equalsIgnoreCase(normalizeTag)) {
            return "zh-TW";
        }
        String baseLanguage = baseLanguage(normalizeTag);
        if (!"fil".equalsIgnoreCase(normalizeTag) && !"fil".equals(baseLanguage)) {
            return "ar".equals(baseLanguage) ? "ar" : baseLanguage;
        }
        return "tl";
    }

    /**
     * Trims the tag, turns underscores into hyphens, lower-cases the language, maps legacy codes,
     * collapses Chinese regional tags into script tags, upper-cases a two-letter region and
     * title-cases a four-letter script. Examples: "en_us" gives "en-US", "sr-latn" gives
     * "sr-Latn", "zh_TW" gives "zh-Hant", "ar-eg-x" gives "ar-EG". Null or blank input returns
     * "en".
     */
    public static String normalizeTag(String str) {
        if (str != null && !str.trim().isEmpty()) {
            String replace = str.trim().replace('_', '-');
            if ("system".equalsIgnoreCase(replace)) {
                return "system";
            }
            String lowerCase = replace.toLowerCase(Locale.ROOT);
            // Legacy ISO codes
            if (lowerCase.equals("in")) {
                return "id";
            }
            if (lowerCase.equals("iw")) {
                return "he";
            }
            if (lowerCase.equals("tl")) {
                // "tl" becomes "fil" because "fil" is the spelling listed in supportedLanguages.
                return "fil";
            }
            if (!lowerCase.equals("zh-cn") && !lowerCase.equals("zh-sg") && !lowerCase.equals("zh-hans") && !lowerCase.startsWith("zh-hans-")) {
                if (!lowerCase.equals("zh-tw") && !lowerCase.equals("zh-hk") && !lowerCase.equals("zh-mo") && !lowerCase.equals("zh-hant") && !lowerCase.startsWith("zh-hant-")) {
                    if (lowerCase.startsWith("ar-")) {
                        String[] parts = lowerCase.split("-", 3);
                        // For Arabic only the first subtag after "ar" is kept, upper-cased as a
                        // region, and anything after it is dropped.
                        return parts.length >= 2 ? "ar-" + parts[1].toUpperCase(Locale.ROOT) : "ar";
                    }
                    // Indexing replace is valid because lowercasing keeps positions.
                    int indexOf = replace.indexOf('-');
                    if (indexOf <= 0) {
                        return lowerCase;
                    }
                    String lowerCase2 = replace.substring(0, indexOf).toLowerCase(Locale.ROOT);
                    String substring = replace.substring(indexOf + 1);
                    // Two letters: region code; four letters: script code
                    if (substring.length() == 2) {
                        return AppText.StringConcat.builderOf(lowerCase2, "-").append(substring.toUpperCase(Locale.ROOT)).toString();
                    }
                    if (substring.length() == 4) {
                        return AppText.StringConcat.builderOf(lowerCase2, "-").append(Character.toUpperCase(substring.charAt(0))).append(substring.substring(1).toLowerCase(Locale.ROOT)).toString();
                    }
                    return com.google.ads.interactivemedia.v3.impl.data.a_2.k(lowerCase2, "-", substring);
                }
                return "zh-Hant";
            }
            return "zh-Hans";
        }
        return "en";
    }

    /**
     * Reads the "app_language" preference. A value that is unset, blank or "system" means the
     * device language; any other value is clamped to a supported tag. An exception while reading
     * also falls back to the device language.
     */
    public static String savedLanguage(Context context) {
        try {
            String string = EncryptedPreferences.getInstance(context).getString("app_language", "system");
            return (string == null || string.trim().isEmpty() || "system".equalsIgnoreCase(string)) ? systemLanguage() : supportedLanguage(string);
        } catch (Throwable ignored) {
            return systemLanguage();
        }
    }

    /**
     * Compares the normalized tag case-insensitively with each table entry. If none matches, it
     * retries with the part before the first hyphen and otherwise returns "en". For example
     * "de-AT" has no entry and gives "de", "ar-EG" is listed and kept, and "xx-YY" gives "en". The
     * "system" entry is never returned; it ends as "en".
     */
    public static String supportedLanguage(String str) {
        String normalizeTag = normalizeTag(str);
        boolean found = false;
        int i = 0;
        while (true) {
            // The bound is a fixed 124, which equals the table's current length, so it has to
            // change together with the table.
            if (i >= 124) {
                break;
            } else if (supportedLanguages[i].equalsIgnoreCase(normalizeTag)) {
                found = true;
                break;
            } else {
                i++;
            }
        }
        if (found && !"system".equals(normalizeTag)) {
            return normalizeTag;
        }
        // Fall back to the base language without region or script
        int indexOf = normalizeTag.indexOf('-');
        if (indexOf > 0) {
            normalizeTag = normalizeTag.substring(0, indexOf);
        }
        int j = 0;
        while (true) {
            if (j < 124) {
                if (supportedLanguages[j].equalsIgnoreCase(normalizeTag)) {
                    if ("system".equals(normalizeTag)) {
                        return "en";
                    }
                    return normalizeTag;
                }
                j++;
            } else {
                return "en";
            }
        }
    }

    /**
     * Uses the first locale of the system-wide configuration rather than the app's, clamped
     * through supportedLanguage; a null locale or any exception gives "en".
     */
    public static String systemLanguage() {
        try {
            Locale locale = Resources.getSystem().getConfiguration().getLocales().get(0);
            return locale == null ? "en" : supportedLanguage(locale.toLanguageTag());
        } catch (Throwable ignored) {
            return "en";
        }
    }

    /**
     * Builds the Locale from the normalized tag. If forLanguageTag throws, the fallback uses the
     * base language, plus everything after the first hyphen as the region when at least two
     * characters follow the hyphen.
     */
    public static Locale toLocale(String str) {
        String normalizeTag = normalizeTag(str);
        if ("system".equals(normalizeTag)) {
            normalizeTag = systemLanguage();
        }
        try {
            return Locale.forLanguageTag(normalizeTag);
        } catch (Throwable ignored) {
            String baseLanguage = baseLanguage(normalizeTag);
            int indexOf = normalizeTag.indexOf('-');
            if (indexOf > 0 && normalizeTag.length() >= indexOf + 3) {
                return new Locale(baseLanguage, normalizeTag.substring(indexOf + 1));
            }
            return new Locale(baseLanguage);
        }
    }

    /**
     * Tags offered for selection, written in the canonical form that normalizeTag produces, so the
     * case-insensitive comparison in supportedLanguage can find them.
     */
    public static final String[] supportedLanguages = {"system", "bs", "hr", "sr", "sl", "en", "de", "it", "fr", "es", "pt", "nl", "pl", "cs", "sk", "hu", "ro", "bg", "el", "da", "sv", "fi", "et", "lv", "lt", "ga", "mt", "sq", "mk", "uk", "ru", "tr", "zh-Hans", "zh-Hant", "ja", "ko", "mn", "bo", "ug", "hi", "bn", "te", "mr", "ta", "gu", "kn", "ml", "pa", "or", "as", "mai", "sat", "ks", "ne", "sa", "doi", "kok", "mni", "brx", "ur", "sd", "ps", "id", "jv", "su", "ms", "fil", "ceb", "vi", "th", "my", "ha", "yo", "ig", "sw", "am", "om", "ti", "so", "ln", "kg", "lu", "fa", "az", "ku", "ckb", "cy", "af", "zu", "xh", "st", "tn", "ts", "ss", "ve", "nr", "nso", "he", "yi", "dv", "ar", "ar-SA", "ar-EG", "ar-AE", "ar-IQ", "ar-MA", "ar-DZ", "ar-TN", "ar-LY", "ar-SD", "ar-JO", "ar-LB", "ar-SY", "ar-YE", "ar-OM", "ar-QA", "ar-KW", "ar-BH", "ar-PS", "ar-MR", "ar-DJ", "ar-SO", "ar-KM", "ar-TD"};
    /**
     * isRtl checks these base languages before it consults the platform; it compares after
     * baseLanguage, so a regional tag such as "ar-SA" matches through "ar".
     */
    public static final HashSet rtlLanguages = new HashSet(Arrays.asList("ar", "fa", "ur", "he", "yi", "ps", "sd", "ug", "dv", "ckb", "ks"));
}
