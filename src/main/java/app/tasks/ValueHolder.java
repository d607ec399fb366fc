/*
 * Mutable holder for one flag and five untyped values.
 */
package app.tasks;

public final class ValueHolder {
    public boolean flag;
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
    public Object fifth;
}
