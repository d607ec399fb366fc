/*
 * Holds a fixed table of exit-dialog strings for each language code and returns one string for a
 * given language and key, falling back to English when the language has no row. Each row is a
 * four-element array in the order yes, no, exit, then the close prompt, and localize picks the
 * slot from the key.
 */
package app.ui;

import java.util.HashMap;

public abstract class DialogStrings {
    /**
     * Raw map from language code to String[]; it is filled once by the static block when the class
     * loads, and localize casts values back to String[], so every row must be a String array of at
     * least four entries in the yes, no, exit, prompt order.
     */
    public static final HashMap TRANSLATIONS = new HashMap();

    static {
        // The English row is the fallback for every unlisted language, so localize depends on it
        // being present.
        TRANSLATIONS.put("en", new String[]{"Yes", "No", "Exit", "Close Nimbus TV?"});
        TRANSLATIONS.put("hr", new String[]{"Da", "Ne", "Izlaz", "Želite li zatvoriti Nimbus TV?"});
        TRANSLATIONS.put("bs", new String[]{"Da", "Ne", "Izlaz", "Želite li zatvoriti Nimbus TV?"});
        TRANSLATIONS.put("sr", new String[]{"Da", "Ne", "Izlaz", "Želite li zatvoriti Nimbus TV?"});
        TRANSLATIONS.put("sl", new String[]{"Da", "Ne", "Izhod", "Želite zapreti Nimbus TV?"});
        TRANSLATIONS.put("de", new String[]{"Ja", "Nein", "Beenden", "Nimbus TV schließen?"});
        TRANSLATIONS.put("fr", new String[]{"Oui", "Non", "Quitter", "Fermer Nimbus TV ?"});
        TRANSLATIONS.put("it", new String[]{"Sì", "No", "Esci", "Chiudere Nimbus TV?"});
        TRANSLATIONS.put("es", new String[]{"Sí", "No", "Salir", "¿Cerrar Nimbus TV?"});
        TRANSLATIONS.put("pt", new String[]{"Sim", "Não", "Sair", "Fechar Nimbus TV?"});
        TRANSLATIONS.put("nl", new String[]{"Ja", "Nee", "Afsluiten", "Nimbus TV afsluiten?"});
        TRANSLATIONS.put("pl", new String[]{"Tak", "Nie", "Wyjście", "Zamknąć Nimbus TV?"});
        TRANSLATIONS.put("cs", new String[]{"Ano", "Ne", "Ukončit", "Zavřít Nimbus TV?"});
        TRANSLATIONS.put("sk", new String[]{"Áno", "Nie", "Ukončiť", "Zavrieť Nimbus TV?"});
        TRANSLATIONS.put("hu", new String[]{"Igen", "Nem", "Kilépés", "Bezárja a Nimbus TV-t?"});
        TRANSLATIONS.put("ro", new String[]{"Da", "Nu", "Ieșire", "Închideți Nimbus TV?"});
        TRANSLATIONS.put("bg", new String[]{"Да", "Не", "Изход", "Да се затвори ли Nimbus TV?"});
        TRANSLATIONS.put("el", new String[]{"Ναι", "Όχι", "Έξοδος", "Κλείσιμο του Nimbus TV;"});
        TRANSLATIONS.put("ru", new String[]{"Да", "Нет", "Выход", "Закрыть Nimbus TV?"});
        TRANSLATIONS.put("uk", new String[]{"Так", "Ні", "Вихід", "Закрити Nimbus TV?"});
        TRANSLATIONS.put("tr", new String[]{"Evet", "Hayır", "Çıkış", "Nimbus TV kapatılsın mı?"});
        TRANSLATIONS.put("ar", new String[]{"نعم", "لا", "خروج", "هل تريد إغلاق Nimbus TV؟"});
        TRANSLATIONS.put("he", new String[]{"כן", "לא", "יציאה", "לסגור את Nimbus TV?"});
        TRANSLATIONS.put("fa", new String[]{"بله", "خیر", "خروج", "Nimbus TV بسته شود؟"});
        TRANSLATIONS.put("ur", new String[]{"ہاں", "نہیں", "باہر نکلیں", "کیا Nimbus TV بند کرنا ہے؟"});
        TRANSLATIONS.put("hi", new String[]{"हाँ", "नहीं", "बाहर निकलें", "Nimbus TV बंद करें?"});
        TRANSLATIONS.put("bn", new String[]{"হ্যাঁ", "না", "প্রস্থান", "Nimbus TV বন্ধ করবেন?"});
        TRANSLATIONS.put("zh", new String[]{"是", "否", "退出", "关闭 Nimbus TV？"});
        TRANSLATIONS.put("ja", new String[]{"はい", "いいえ", "終了", "Nimbus TVを終了しますか？"});
        TRANSLATIONS.put("ko", new String[]{"예", "아니요", "종료", "Nimbus TV를 종료할까요?"});
        TRANSLATIONS.put("id", new String[]{"Ya", "Tidak", "Keluar", "Tutup Nimbus TV?"});
        TRANSLATIONS.put("ms", new String[]{"Ya", "Tidak", "Keluar", "Tutup Nimbus TV?"});
        TRANSLATIONS.put("vi", new String[]{"Có", "Không", "Thoát", "Đóng Nimbus TV?"});
        TRANSLATIONS.put("th", new String[]{"ใช่", "ไม่", "ออก", "ปิด Nimbus TV หรือไม่?"});
        TRANSLATIONS.put("sw", new String[]{"Ndiyo", "Hapana", "Ondoka", "Funga Nimbus TV?"});
        TRANSLATIONS.put("af", new String[]{"Ja", "Nee", "Sluit", "Sluit Nimbus TV?"});
    }

    /**
     * Looks up the row for the language after passing it through LanguageUtils.baseLanguage, then
     * maps the key to a slot; localize("de", "no") reads the German row at index 1.
     */
    public static String localize(String language, String key) {
        int index;
        String[] strings = (String[]) TRANSLATIONS.get(LanguageUtils.baseLanguage(language));
        if (strings == null) {
            strings = (String[]) TRANSLATIONS.get("en");
        }
        // Keys match exactly and case-sensitively, and calling equals on the literal keeps a null
        // key from being dereferenced.
        if ("yes".equals(key)) {
            index = 0;
        } else if ("no".equals(key)) {
            index = 1;
        } else if ("exit".equals(key)) {
            index = 2;
        } else {
            // Any other key, including null or a misspelling, lands on slot 3, so it returns the
            // close question instead of failing.
            index = 3;
        }
        // Index is always 0 to 3 and every row has four entries, so this read stays in bounds.
        return strings[index];
    }
}
