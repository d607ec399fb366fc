// Stand-in for AndroidX SQLite's SupportSQLiteProgram (androidx.sqlite.db.SupportSQLiteProgram), imported
// here as statement.SqlProgram: binds the 1-based arguments of a statement.
package statement;

public interface SqlProgram {
    void bindNull(int index);

    void bindLong(int index, long value);

    void bindDouble(int index, double value);

    void bindString(int index, String value);

    void bindBlob(int index, byte[] value);
}
