// Stand-in for an SDK item with an integer score (origin unclear in the decompiled code), imported here as
// scoring.ScoredItem; the sorting code puts higher scores first.
package scoring;

public class ScoredItem {
    public final int score;

    public ScoredItem(int score) {
        this.score = score;
    }
}
