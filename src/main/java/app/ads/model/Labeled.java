/*
 * Single-method contract for a string label, extended by AdContent and AdData.
 */
package app.ads.model;

public interface Labeled {
    String getLabel();
}
