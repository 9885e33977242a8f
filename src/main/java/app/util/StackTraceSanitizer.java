package app.util;

import java.util.Arrays;

public class StackTraceSanitizer {

    /**
     * Drops the innermost frames up to and including the last frame of className, so the trace
     * starts at that class's caller. A trace without such a frame is left as it is.
     */
    public static <T extends Throwable> T sanitizeStackTrace(T th, String className) {
        StackTraceElement[] trace = th.getStackTrace();
        int last = -1;
        for (int i = 0; i < trace.length; i++) {
            if (className.equals(trace[i].getClassName())) {
                last = i;
            }
        }
        th.setStackTrace(Arrays.copyOfRange(trace, last + 1, trace.length));
        return th;
    }
}
