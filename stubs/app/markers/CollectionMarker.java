// Stand-in for Kotlin's KMappedMarker (kotlin.jvm.internal.markers.KMappedMarker), imported here as
// app.markers.CollectionMarker: a marker interface with no members.
package app.markers;

public interface CollectionMarker {
}
