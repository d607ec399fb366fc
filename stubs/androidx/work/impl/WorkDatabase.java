// Stand-in for WorkManager's WorkDatabase (androidx.work.impl.WorkDatabase), a Room database:
// transactions and the preference DAO.
package androidx.work.impl;

public abstract class WorkDatabase {
    public abstract void beginTransaction();

    public abstract void setTransactionSuccessful();

    public abstract void endTransaction();

    public abstract Object preferenceDao();
}
