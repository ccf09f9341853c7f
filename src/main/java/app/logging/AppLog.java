/*
 * A thin static front for Timber: each call hands its message, format arguments or throwable
 * straight to one Timber level, holding no state of its own. Several names share a level: d, debug
 * and note go to debug; i, info, log(String) and logFormat go to info; w and warn go to warn; e,
 * error and log(Throwable) go to error.
 */
package app.logging;

import timber.log.Timber;

/**
 * The app's logger: every class logs through these static members, which hand on to Timber.
 */
public final class AppLog {

    private AppLog() {
    }

    /**
     * Returns Timber's tagged tree; Timber applies such a tag to the next log call made on it.
     */
    public static Timber.Tree tag(String tag) {
        return Timber.tag(tag);
    }

    public static void d(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void i(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void w(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void e(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void e(Throwable t) {
        Timber.e(t);
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void debug(Throwable t) {
        Timber.d(t);
    }

    public static void info(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void info(Throwable t) {
        Timber.i(t);
    }

    public static void warn(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void error(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void error(Throwable t) {
        Timber.e(t);
    }

    /**
     * Logs a message at info level, while the Throwable overload below logs at error level.
     */
    public static void log(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void log(Throwable t) {
        Timber.e(t);
    }

    public static void note(String message, Object... args) {
        Timber.d(message, args);
    }

    /**
     * The arguments are passed as they are to Timber.i, which formats the message with them.
     */
    public static void logFormat(String message, Object... args) {
        Timber.i(message, args);
    }
}
