/*
 * Runnable that fetches an assistant reply through MainActivity.fetchReply and strips brackets
 * from it. For South Slavic languages it also rewrites gendered first-person verb and adjective
 * forms to match the speaker's gender. That gender comes from the gender field, or, when the field
 * is 0, from the persona text. The adjusted text and the thread-local reply info are posted as a
 * TranslationResultTask through runOnUiThread.
 */
package app.ui;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.support.AppUtils;
import pe.allerix.iptv.MainActivity;
import app.util.CommonUtils;

public final class TextGenderAdjuster implements Runnable {
    public final MainActivity activity;
    public final String question;
    public final String context;
    public final String language;
    public final boolean useWeb;
    public final String persona;
    public final int gender;
    public final int requestId;
    public final String tag;
    public final int mode;

    public TextGenderAdjuster(MainActivity activity, String question, String context, String language, boolean useWeb, String persona, int gender, int requestId, String tag, int mode) {
        this.activity = activity;
        this.question = question;
        this.context = context;
        this.language = language;
        this.useWeb = useWeb;
        this.persona = persona;
        this.gender = gender;
        this.requestId = requestId;
        this.tag = tag;
        this.mode = mode;
    }

    @Override
    public final void run() {
        String answer;
        int speakerGender;
        MainActivity activity = this.activity;
        String result = "";
        try {
            // A failed fetch yields an empty answer, so a result task is still posted.
            answer = activity.fetchReply(this.question, this.context, this.useWeb, this.language);
        } catch (Exception e) {
            answer = "";
        }
        ThreadLocal threadLocal = activity.replyInfo;
        // The value is read and then removed on this thread right after the fetch, so a later run
        // on the same thread starts without it.
        String info = (String) threadLocal.get();
        threadLocal.remove();
        String text = CommonUtils.stripBrackets(answer);
        int requestedGender = this.gender;
        // Without an explicit gender, infer it from the persona text (1 = female, 2 = male)
        if (requestedGender != 0 || this.persona == null) {
            speakerGender = requestedGender;
        } else {
            String lowerCase = this.persona.trim().toLowerCase(Locale.ROOT);
            // Prefix tags are tried first, for example "[female] ..." or "woman: ..." give 1. Only
            // if neither prefix form matches is a first-person statement searched for anywhere in
            // the text; with no match the gender stays 0 and no rewriting happens.
            if (lowerCase.matches("(?s)^(?:\\[(?:woman|female|frau|femme)\\]|(?:woman|female|frau|femme):).*")) {
                speakerGender = 1;
            } else if (lowerCase.matches("(?s)^(?:\\[(?:man|male|mann|homme)\\]|(?:man|male|mann|homme):).*")) {
                speakerGender = 2;
            } else {
                speakerGender = lowerCase.matches("(?s).*\\b(?:i am a woman|i'm a woman|ich bin eine frau|je suis une femme)\\b.*") ? 1 : lowerCase.matches("(?s).*\\b(?:i am a man|i'm a man|ich bin ein mann|je suis un homme)\\b.*") ? 2 : 0;
            }
        }
        // If stripBrackets returns null, result stays empty.
        if (text != null) {
            // Switch gendered first-person word forms to match the speaker
            if (speakerGender != 0 && AppUtils.isSouthSlavicLanguage(this.language)) {
                for (String[] pair : new String[][]{new String[]{"bio", "bila"}, new String[]{"rekao", "rekla"}, new String[]{"htio", "htjela"}, new String[]{"hteo", "htela"}, new String[]{"mogao", "mogla"}, new String[]{"došao", "došla"}, new String[]{"otišao", "otišla"}, new String[]{"vidio", "vidjela"}, new String[]{"video", "videla"}, new String[]{"čuo", "čula"}, new String[]{"znao", "znala"}, new String[]{"radio", "radila"}, new String[]{"gledao", "gledala"}, new String[]{"pitao", "pitala"}, new String[]{"sretan", "sretna"}, new String[]{"siguran", "sigurna"}, new String[]{"spreman", "spremna"}}) {
                    // A female speaker turns masculine forms into feminine ones and a male speaker
                    // the reverse. Each pair is applied in two passes.
                    String from = speakerGender == 1 ? pair[0] : pair[1];
                    String to = speakerGender == 1 ? pair[1] : pair[0];
                    // The first pass replaces the form after "sam" or "nisam", optionally preceded
                    // by "ja" and one listed adverb, and keeps that prefix as group 1. Example
                    // with speaker 1: "Ja sam bio" becomes "Ja sam bila".
                    String replaced = Pattern.compile("(?iu)(\\b(?:ja\\s+)?(?:ni)?sam\\s+(?:(?:već|samo|uvijek|tada|jučer)\\s+)?)" + Pattern.quote(from) + "\\b").matcher(text).replaceAll("$1" + to);
                    // The second pass handles the form placed before "sam" or "nisam": with
                    // speaker 1, "Bio sam" becomes "Bila sam". The capital is copied from the
                    // match, and quoteReplacement keeps the text literal.
                    Matcher matcher = Pattern.compile("(?iu)\\b" + Pattern.quote(from) + "(\\s+(?:ni)?sam\\b)").matcher(replaced);
                    StringBuffer buffer = new StringBuffer();
                    while (matcher.find()) {
                        String match = matcher.group();
                        String word = to;
                        if (Character.isUpperCase(match.charAt(0))) {
                            word = Character.toUpperCase(to.charAt(0)) + to.substring(1);
                        }
                        matcher.appendReplacement(buffer, Matcher.quoteReplacement(word + matcher.group(1)));
                    }
                    matcher.appendTail(buffer);
                    text = buffer.toString();
                }
            }
            result = text;
        }
        // requestId, language, tag and mode pass unchanged to the result task.
        activity.runOnUiThread(new TranslationResultTask(activity, this.requestId, this.language, info, this.question, result, this.tag, this.mode));
    }
}
