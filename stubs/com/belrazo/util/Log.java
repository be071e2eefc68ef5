// Stand-in for the maker's logging helper com.belrazo.util.Log (not obtainable): formats
// "{}" placeholders in order and writes through android.util.Log.
package com.belrazo.util;

public final class Log {
    private Log() {
    }

    static String format(String msg, Object... args) {
        if (msg == null || args == null || args.length == 0) return msg;
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int i = 0;
        int at;
        while (i < args.length && (at = msg.indexOf("{}", from)) >= 0) {
            sb.append(msg, from, at).append(args[i++]);
            from = at + 2;
        }
        return sb.append(msg.substring(from)).toString();
    }

    private static Throwable error(Object... args) {
        return args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
    }

    public static void v(String tag, String msg, Object... args) {
        android.util.Log.v(tag, format(msg, args), error(args));
    }

    public static void d(String tag, String msg, Object... args) {
        android.util.Log.d(tag, format(msg, args), error(args));
    }

    public static void i(String tag, String msg, Object... args) {
        android.util.Log.i(tag, format(msg, args), error(args));
    }

    public static void w(String tag, String msg, Object... args) {
        android.util.Log.w(tag, format(msg, args), error(args));
    }

    public static void e(String tag, String msg, Object... args) {
        android.util.Log.e(tag, format(msg, args), error(args));
    }
}
