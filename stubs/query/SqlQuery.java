// Stand-in for AndroidX SQLite's SupportSQLiteQuery (androidx.sqlite.db.SupportSQLiteQuery), imported here
// as query.SqlQuery: the SQL text and the binding of its arguments.
package query;

import statement.SqlProgram;

public interface SqlQuery {
    String getSql();

    void bindTo(SqlProgram program);
}
