/*
 * Records one queued list change: type selects the kind (1, 2, 4, 8, printed as add, rm, up, mv),
 * positionStart the first position and itemCount the count. Equality and hashing use all three
 * fields, except that two one-step moves that reverse each other count as equal.
 */
package license;

import apptext.MessageFormat;

public final class UpdateOp {
    public int positionStart;
    public int itemCount;
    public int type;

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UpdateOp)) {
            return false;
        }
        // Example: mv with start 3 and count 4 equals mv with start 4 and count 3, since they
        // differ by 1; starts 3 and 5 with counts 5 and 3 are unequal.
        UpdateOp other = (UpdateOp) o;
        int i = this.type;
        if (i != other.type) {
            return false;
        }
        // a move by one position equals the reversed move
        if (i != 8 || Math.abs(this.itemCount - this.positionStart) != 1 || this.itemCount != other.positionStart || this.positionStart != other.itemCount) {
            return this.itemCount == other.itemCount && this.positionStart == other.positionStart;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return (((this.type * 31) + this.positionStart) * 31) + this.itemCount;
    }

    @Override
    public final String toString() {
        int i = this.type;
        // Any type other than 1, 2, 4 or 8 prints as ??.
        String str = i != 1 ? i != 2 ? i != 4 ? i != 8 ? "??" : "mv" : "up" : "rm" : "add";
        StringBuilder sb = new StringBuilder();
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        sb.append("[");
        sb.append(str);
        sb.append(",s:");
        sb.append(this.positionStart);
        sb.append("c:");
        // Produces text like 1a2b3c[mv,s:3c:4,p:null], with the identity hash in hex first.
        return MessageFormat.appendNumber(sb, this.itemCount, ",p:null]");
    }
}
