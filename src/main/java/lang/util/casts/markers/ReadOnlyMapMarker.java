package lang.util.casts.markers;

/**
 * Marks a map that is read-only.
 */
public interface ReadOnlyMapMarker {
}
