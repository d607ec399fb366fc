package app.ui;

import java.io.File;
import java.util.function.ToLongFunction;

import app.audio.mpeg.FileRecord;

public final class LongExtractor implements ToLongFunction<Object> {
    public final int kind;

    public LongExtractor(int kind) {
        this.kind = kind;
    }

    @Override
    public long applyAsLong(Object value) {
        // kind 0: fecha de modificacion de un File; otro: valor long del registro.
        switch (kind) {
            case 0: return ((File) value).lastModified();
            default: return ((FileRecord) value).timestamp;
        }
    }
}
