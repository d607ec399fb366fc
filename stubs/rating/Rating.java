// Stand-in for an SDK item with a rank and a score (origin unclear in the decompiled code), imported here
// as rating.Rating; the sorting code orders by rank ascending or by score.
package rating;

public class Rating {
    public final int rank;
    public final float score;

    public Rating(int rank, float score) {
        this.rank = rank;
        this.score = score;
    }
}
