// Stand-in for the maker's logging helper com.belrazo.util.MessageFormatter (not obtainable):
// fills "{}" placeholders in order, as Log does.
package com.belrazo.util;

public final class MessageFormatter {
    private MessageFormatter() {
    }

    public static final class FormattingTuple {
        private final String message;

        FormattingTuple(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static FormattingTuple arrayFormat(String format, Object[] arguments) {
        return new FormattingTuple(Log.format(format, arguments));
    }
}
