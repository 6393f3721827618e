/*
 * Sends log messages to native code through a single numeric filter. Each level method passes its
 * level to _log, which forwards a message only when that level's number is at most _logLevel.
 * setLogLevel changes the filter and informs native code too. binaryToString formats a truncated
 * hex dump for logging.
 */
package com.bradero.ghsdk;

import java.io.PrintWriter;
import java.io.StringWriter;

class Logger {
    private static int _logLevel = Types.LogLevel.kLogLevelNone.toInt();

    private static void _log(Types.LogLevel level, String tag, String logStr) {
        if (level.toInt() <= _logLevel) {
            // Each % is doubled before forwarding: for example, "50%" becomes "50%%".
            BradeRoSdkLib.LoggerLog(level.toInt(), tag, logStr.replace("%", "%%"));
        }
    }

    /**
     * Dumps at most 64 bytes, 16 per line, each as two hex digits and a space. For example, 70
     * bytes give four lines followed by "... and 6 bytes more".
     */
    public static String binaryToString(byte[] ba) {
        StringBuilder sb = new StringBuilder();
        final int LINE_LEN = 16;
        int trunked = 4;
        for (int i = 0; i < Math.min(trunked * LINE_LEN, ba.length); ++i) {
            if ((i > 0) && ((i % LINE_LEN) == 0)) {
                sb.append("\n");
            }
            sb.append(String.format("%02x ", ba[i]));
        }
        if (ba.length - (trunked * LINE_LEN) > 0) {
            sb.append(String.format("\n... and %d bytes more", ba.length - (trunked * LINE_LEN)));
        }
        return sb.toString();
    }

    public static void debug(String tag, String s) {
        _log(Types.LogLevel.kLogLevelDebug, tag, s);
    }

    /**
     * Logs the exception's full stack trace text at error level.
     */
    public static void error(String tag, Exception ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        error(tag, writer.toString());
    }

    public static void error(String tag, String s) {
        _log(Types.LogLevel.kLogLevelError, tag, s);
    }

    public static void fatal(String tag, String s) {
        _log(Types.LogLevel.kLogLevelFatal, tag, s);
    }

    public static Types.LogLevel getLogLevel() {
        return Types.LogLevel.fromInt(_logLevel);
    }

    public static void info(String tag, String s) {
        _log(Types.LogLevel.kLogLevelInfo, tag, s);
    }

    /**
     * Sets _logLevel, which filtering and getLogLevel read, and informs the native side.
     */
    public static void setLogLevel(Types.LogLevel level) {
        _logLevel = level.toInt();
        BradeRoSdkLib.LoggerSetLogLevel(level.toInt());
    }

    public static void warn(String tag, String s) {
        _log(Types.LogLevel.kLogLevelWarn, tag, s);
    }

}
