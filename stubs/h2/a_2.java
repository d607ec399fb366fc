// Stand-in for Google datatransport's event store configuration, shrunk to h2.a_2:
// b = how many events one load returns at most.
package h2;

public final class a_2 {
    public final int b;

    public a_2(int loadBatchSize) {
        this.b = loadBatchSize;
    }
}
