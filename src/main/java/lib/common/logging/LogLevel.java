package lib.common.logging;

/**
 * How much the SDK logs: messages below the level are dropped.
 */
public enum LogLevel {
    DEBUG, INFO, WARN, ERROR
}
