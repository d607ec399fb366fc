/*
 * Predicate that accepts any string not equal to the stored value; both modes give the same
 * result. A non-String argument throws ClassCastException and a null argument throws
 * NullPointerException.
 */
package app.ui;

import java.util.function.Predicate;

import pe.allerix.iptv.MainActivity;

public final class NotEqualsPredicate implements Predicate {
    public final int mode;
    public final String value;

    public NotEqualsPredicate(String value, int mode) {
        this.mode = mode;
        this.value = value;
    }

    @Override
    public final boolean test(Object obj) {
        String value = this.value;
        int mode = this.mode;
        String candidate = (String) obj;
        switch (mode) {
            case 0: {
                String[] strings = MainActivity.stringTable;
                return !candidate.equals(value);
            }
            default: {
                String[] strings = MainActivity.stringTable;
                return !candidate.equals(value);
            }
        }
    }
}
