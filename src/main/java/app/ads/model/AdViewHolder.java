/*
 * Marker interface that adds no members beyond ViewGroupHolder's getViewGroup.
 */
package app.ads.model;

public interface AdViewHolder extends ViewGroupHolder {}
