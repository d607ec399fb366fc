/*
 * The four categories an AdCloseInfo can return from getPurpose.
 */
package app.ads.model;

public enum ClosePurpose {
    VIDEO_CONTROLS,
    CLOSE_AD,
    NOT_VISIBLE,
    OTHER
}
