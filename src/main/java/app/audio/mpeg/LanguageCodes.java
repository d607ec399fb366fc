/*
 * Reduces language tags to two-letter codes. A fixed switch of alternative three-letter codes is
 * checked first. Other codes go to a map that the static block builds once from the platform's
 * locale data. Unknown codes pass through unchanged.
 */
package app.audio.mpeg;

import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.regex.Pattern;

public abstract class LanguageCodes {

   public static final HashMap iso3ToIso2;
   /**
    * Case-insensitive, dot-all match of a div with a quoted class attribute. Group 1 is the quote,
    * reused by the backreference so the value ends at the same quote. Group 2 is the class value
    * and group 3 the content up to the first closing div.
    */
   public static final Pattern htmlDivPattern = Pattern.compile("(?is)<div\\b[^>]*\\bclass\\s*=\\s*([\"'])([^\"']*)\\1[^>]*>(.*?)</div>");


   public static String normalizeLanguage(String language) {
      String code;
      if(language == null) {
         code = "";
      } else {
         code = language.trim().toLowerCase(Locale.ROOT).replace('_', '-');
      }

      // Only the primary subtag is kept, so "pt_BR" becomes "pt". A dash at index 0 leaves the
      // string whole.
      int dash = code.indexOf('-');
      if(dash > 0) {
         code = code.substring(0, dash);
      }

      switch(code) {
      case "alb":
      case "sqi":
         return "sq";
      case "bos":
         return "bs";
      case "chi":
      case "zho":
         return "zh";
      case "cro":
      case "hrv":
      case "scr":
         return "hr";
      case "deu":
      case "ger":
         return "de";
      case "eng":
         return "en";
      case "fra":
      case "fre":
         return "fr";
      case "ita":
         return "it";
      case "mac":
      case "mkd":
         return "mk";
      case "scc":
      case "srp":
         return "sr";
      case "slv":
         return "sl";
      case "spa":
         return "es";
      case "tur":
         return "tr";
      default:
         // Codes with no entry, including two-letter ones like "pt", come back as normalized. Null
         // input yields the empty string.
         String mapped = (String)iso3ToIso2.get(code);
         if(mapped != null) {
            code = mapped;
         }

         return code;
      }
   }

   static {
      iso3ToIso2 = new HashMap();
      String[] languages = Locale.getISOLanguages();

      for(String iso2 : languages) {
         try {
            // Locales with no three-letter code throw MissingResourceException and are skipped.
            iso3ToIso2.put((new Locale(iso2)).getISO3Language(), iso2);
         } catch (MissingResourceException ignored) {
         }
      }

      // ISO 639-2 bibliographic codes
      String[][] bibliographicCodes = new String[][]{{"dut", "nl"}, {"cze", "cs"}, {"rum", "ro"}, {"gre", "el"}, {"wel", "cy"}, {"ice", "is"}, {"baq", "eu"}, {"per", "fa"}, {"slo", "sk"}, {"arm", "hy"}, {"geo", "ka"}, {"may", "ms"}, {"bur", "my"}, {"tib", "bo"}};
      // These entries are added last, so they overwrite any entry with the same key.
      for(String[] pair : bibliographicCodes) {
         iso3ToIso2.put(pair[0], pair[1]);
      }
   }
}
