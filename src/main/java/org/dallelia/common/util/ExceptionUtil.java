/*
 * Throwable helpers: walk to the root cause, run a lambda whose checked exceptions escape
 * undeclared, rethrow any Throwable unchecked, and render a stack trace as a string.
 */
package org.dallelia.common.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import lombok.SneakyThrows;
import org.dallelia.common.function.IVoidConsumer;

public class ExceptionUtil {

    private ExceptionUtil() {
    }

    public static Throwable getRootCause(Throwable e) {
        // Throwable.getCause returns null when an exception is its own cause, so the loop ends
        // there.
        while (e.getCause() != null) {
            e = e.getCause();
        }
        return e;
    }

    @SneakyThrows
    public static void tryDo(IVoidConsumer<?> consumer) {
        consumer.accept();
    }

    /**
     * It never returns normally; the generic return type lets callers write return rethrow(ex).
     */
    public static <T> T rethrow(Throwable ex) {
        if (ex instanceof RuntimeException) {
            throw (RuntimeException) ex;
        }
        if (ex instanceof Error) {
            throw (Error) ex;
        }
        throw new RuntimeException(ex);
    }

    public static String getStackTrace(Throwable e) {
        try (StringWriter w = new StringWriter();
             PrintWriter pw = new PrintWriter(w)) {
            e.printStackTrace(pw);
            return w.toString();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }
}
