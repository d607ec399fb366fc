/*
 * Single-method contract for anything exposing an int identifier.
 */
package app.ads.model;

public interface Identified {
    int getId();
}
