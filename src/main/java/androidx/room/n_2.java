package androidx.room;

/**
 * Outcome of a description translation (app.tasks.DispatchTask kinds 10 and 11): a is the text
 * (the translation, or the original when it failed), b whether it succeeded, c the reason code
 * ("OK", "EMPTY", "DEADLINE", …).
 */
public final class n_2 {
    public final String a;
    public final boolean b;
    public final String c;

    public n_2(String text, boolean success, String reason) {
        this.a = text;
        this.b = success;
        this.c = reason;
    }
}
