/*
 * Two boolean capability flags, as returned by AdData.getSupportFlags.
 */
package app.ads.model;

public interface SupportFlags {
    boolean getAboutThisAdSupport();

    boolean getSkippableSupport();
}
