// Stand-in for Kotlin's CharSequence iterator (kotlin.text.StringsKt.iterator, a CharIterator), imported
// here as app.text.TextIterator: yields the characters of a string one by one.
package app.text;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class TextIterator implements Iterator {
    public final CharSequence text;
    public int index;

    public TextIterator(CharSequence text) {
        this.text = text;
    }

    @Override
    public boolean hasNext() {
        return index < text.length();
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException(Integer.toString(index));
        }
        return text.charAt(index++);
    }
}
