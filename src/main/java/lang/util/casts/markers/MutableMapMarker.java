package lang.util.casts.markers;

/**
 * Marks a map that may be changed.
 */
public interface MutableMapMarker {
}
