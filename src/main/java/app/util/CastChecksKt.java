/*
 * Throws ClassCastException for failed casts to Kotlin map types, with messages of the form
 * "<runtime class> cannot be cast to <target>". Each exception is passed through
 * StackTraceSanitizer with this class's name before it is thrown.
 */
package app.util;

import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.jvm.internal.markers.KMutableMap;

import java.util.Map;

public class CastChecksKt {

    private static <T extends Throwable> T attachClassName(T th) {
        return StackTraceSanitizer.sanitizeStackTrace(th, CastChecksKt.class.getName());
    }

    public static void throwCastError(Object obj, String str) {
        StringBuilder sb = new StringBuilder();
        // A null value is reported as "null" rather than by class name.
        sb.append(obj == null ? "null" : obj.getClass().getName());
        sb.append(" cannot be cast to ");
        sb.append(str);
        throwClassCast(sb.toString());
    }

    public static void throwClassCast(String str) {
        throw attachClassName(new ClassCastException(str));
    }

    /**
     * Declared to return an exception but always throws, so callers can write "throw
     * rethrowClassCast(e)" and the compiler treats that branch as ending.
     */
    public static ClassCastException rethrowClassCast(ClassCastException e) {
        throw ((ClassCastException) attachClassName(e));
    }

    public static Map asMutableMap(Object obj) {
        // Kotlin read-only maps carry KMappedMarker without KMutableMap, so they are refused here
        // even though they implement java.util.Map.
        if ((obj instanceof KMappedMarker) && !(obj instanceof KMutableMap)) {
            throwCastError(obj, "kotlin.collections.MutableMap");
        }
        return asMap(obj);
    }

    public static Map asMap(Object obj) {
        try {
            return (Map) obj;
        } catch (ClassCastException e) {
            throw rethrowClassCast(e);
        }
    }

}
