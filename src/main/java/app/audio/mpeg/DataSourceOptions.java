package app.audio.mpeg;

/** Options an OptionsDataSource applies to each opened stream: how many bytes may be read at most (-1: no limit). */
public final class DataSourceOptions {
    public final long maxBytes;

    public DataSourceOptions(long maxBytes) {
        this.maxBytes = maxBytes;
    }
}
