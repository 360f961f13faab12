/*
 * Keeps one shared logger that filters messages by level, then either records them in memory (test
 * mode) or formats them and writes them to Android's Log. The static log methods all go through
 * getInstance, which creates a WARN-level console logger on first use if no init ran. The init
 * overloads build a config and pass it to init(LoggerConfig), which swaps the whole instance. Test
 * mode persists: once the current instance is in test mode, later inits keep it on. Captured
 * entries live in a static list that replacing the instance does not clear; only clearCapturedLogs
 * and initTestMode empty it.
 */
package ai.gettranslated.sdk;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Core logging class with configurable log levels
 */
public class Logger {
    
    /**
     * Tag passed to every android.util.Log call in logToConsole.
     */
    private static final String TAG = "GetTranslated";
    
    /**
     * Standard log levels
     */
    public enum LogLevel {
        /**
         * Numbers rise with verbosity; shouldLog compares them, so a configured level enables
         * itself and every level with a smaller number.
         */
        ERROR(0),
        WARN(1),
        INFO(2),
        DEBUG(3),
        VERBOSE(4);
        
        private final int value;
        
        LogLevel(int value) {
            this.value = value;
        }
        
        public int getValue() {
            return value;
        }
    }
    
    /**
     * Log entry interface for structured logging
     */
    public interface LogEntry {
        LogLevel getLevel();
        String getMessage();
        Date getTimestamp();
        Object getData();
    }
    
    /**
     * Log formatter interface
     */
    public interface LogFormatter {
        String format(LogEntry entry);
    }
    
    /**
     * Logger configuration interface
     */
    public interface LoggerConfig {
        LogLevel getLevel();
        boolean isEnableConsole();
        boolean isEnableRemoteLogging();
        boolean isTestMode();
        LogFormatter getFormatter();
    }
    
    /**
     * Default log formatter implementation
     */
    private static class DefaultFormatter implements LogFormatter {
        /**
         * The trailing 'Z' is quoted, so it prints as a literal letter rather than a zone offset;
         * the UTC zone set in the constructor makes that letter accurate.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        
        DefaultFormatter() {
            // The pattern marks the time as UTC, so it is formatted in UTC.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        
        @Override
        public String format(LogEntry entry) {
            String timestamp = dateFormat.format(entry.getTimestamp());
            String levelName = entry.getLevel().name();
            // Data is appended after a space through toString, and only when non-null. For
            // example, message "Using system properties:" with data "fr" at DEBUG yields
            // "[<timestamp>] [GetTranslated] DEBUG: Using system properties: fr".
            String dataStr = entry.getData() != null ? " " + entry.getData().toString() : "";
            return String.format("[%s] [GetTranslated] %s: %s%s", timestamp, levelName, entry.getMessage(), dataStr);
        }
    }
    
    /**
     * Default logger configuration implementation
     */
    private static class DefaultLoggerConfig implements LoggerConfig {
        private final LogLevel level;
        private final boolean enableConsole;
        private final boolean enableRemoteLogging;
        private final boolean testMode;
        private final LogFormatter formatter;
        
        public DefaultLoggerConfig(LogLevel level, boolean enableConsole, boolean enableRemoteLogging, 
                                  boolean testMode, LogFormatter formatter) {
            this.level = level;
            this.enableConsole = enableConsole;
            this.enableRemoteLogging = enableRemoteLogging;
            this.testMode = testMode;
            this.formatter = formatter;
        }
        
        @Override
        public LogLevel getLevel() { return level; }
        
        @Override
        public boolean isEnableConsole() { return enableConsole; }
        
        @Override
        public boolean isEnableRemoteLogging() { return enableRemoteLogging; }
        
        @Override
        public boolean isTestMode() { return testMode; }
        
        @Override
        public LogFormatter getFormatter() { return formatter; }
    }
    
    /**
     * Log entry implementation
     */
    private static class LogEntryImpl implements LogEntry {
        private final LogLevel level;
        private final String message;
        private final Date timestamp;
        private final Object data;
        
        public LogEntryImpl(LogLevel level, String message, Object data) {
            this.level = level;
            this.message = message;
            // The time is taken when the entry is built, which happens in log only after the level
            // check passes.
            this.timestamp = new Date();
            this.data = data;
        }
        
        @Override
        public LogLevel getLevel() { return level; }
        
        @Override
        public String getMessage() { return message; }
        
        @Override
        public Date getTimestamp() { return timestamp; }
        
        @Override
        public Object getData() { return data; }
    }
    
    // Singleton instance
    private static Logger instance = null;
    /**
     * Not final: setLevel and updateConfig replace it in place, while init replaces the whole
     * instance.
     */
    private LoggerConfig config;
    
    // Captured logs for testing
    private static List<LogEntry> capturedLogs = new ArrayList<>();
    
    /**
     * Private constructor for singleton pattern
     */
    private Logger(LoggerConfig config) {
        this.config = config;
    }
    
    /**
     * Initialize the logger with configuration
     * Preserves test mode when reinitializing
     */
    public static void init(LoggerConfig config) {
        // True if either the existing instance or the new config is in test mode, so no init call
        // can switch test mode off.
        boolean preserveTestMode = (instance != null && instance.config.isTestMode()) || config.isTestMode();
        
        // The previous instance was in test mode but the new config is not. Only the caller's
        // level is kept; console and remote are turned off and a fresh DefaultFormatter is used.
        if (preserveTestMode && !config.isTestMode()) {
            LogFormatter formatter = new DefaultFormatter();
            LoggerConfig testConfig = new DefaultLoggerConfig(
                config.getLevel(), false, false, true, formatter
            );
            instance = new Logger(testConfig);
        } else {
            // Used as given, including when the new config itself asks for test mode.
            instance = new Logger(config);
        }
    }
    
    /**
     * Quick initialization with default formatter
     */
    public static void init(LogLevel level, boolean enableConsole, boolean enableRemoteLogging) {
        LogFormatter formatter = new DefaultFormatter();
        // Copies the current test mode so this quick init keeps it; init(LoggerConfig) would also
        // keep it.
        boolean testMode = instance != null && instance.config.isTestMode();
        LoggerConfig config = new DefaultLoggerConfig(level, enableConsole, enableRemoteLogging, testMode, formatter);
        init(config);
    }
    
    /**
     * Initialize with explicit test mode parameter
     */
    public static void init(LogLevel level, boolean enableConsole, boolean enableRemoteLogging, boolean testMode) {
        LogFormatter formatter = new DefaultFormatter();
        // The testMode argument can switch test mode on but never off.
        boolean preserveTestMode = (instance != null && instance.config.isTestMode()) || testMode;
        LoggerConfig config = new DefaultLoggerConfig(level, enableConsole, enableRemoteLogging, preserveTestMode, formatter);
        init(config);
    }
    
    /**
     * Simple initialization with default settings (remote logging disabled)
     */
    public static void init(LogLevel level, boolean enableConsole) {
        init(level, enableConsole, false);
    }
    
    /**
     * Get singleton instance
     */
    public static Logger getInstance() {
        // Lazy default is WARN with console on and remote off, so DEBUG and INFO calls made before
        // any init are dropped.
        if (instance == null) {
            init(LogLevel.WARN, true, false);
        }
        return instance;
    }
    
    /**
     * Update the logger configuration
     */
    public void updateConfig(LoggerConfig newConfig) {
        // Assigns directly, without the test-mode preservation that init applies, so a new config
        // can turn test mode off here.
        this.config = newConfig;
    }
    
    /**
     * Check if a log level is enabled
     */
    private boolean shouldLog(LogLevel level) {
        // Example: with the config at DEBUG (3), WARN (1) passes because 1 <= 3, while VERBOSE (4)
        // is dropped.
        return level.getValue() <= config.getLevel().getValue();
    }
    
    /**
     * Create a log entry
     */
    private LogEntry createLogEntry(LogLevel level, String message, Object data) {
        return new LogEntryImpl(level, message, data);
    }
    
    /**
     * Core logging method
     */
    private void log(LogLevel level, String message, Object data) {
        // Filtered messages are neither built into entries nor captured in test mode.
        if (!shouldLog(level)) {
            return;
        }
        
        LogEntry entry = createLogEntry(level, message, data);
        
        // Use test mode behavior if explicitly set
        if (config.isTestMode()) {
            capturedLogs.add(entry);
        } else {
            // Formatting happens once and feeds console output. Outside test mode the config must
            // return a non-null formatter.
            String formattedMessage = config.getFormatter().format(entry);
            
            // Console logging
            if (config.isEnableConsole()) {
                logToConsole(level, formattedMessage, data);
            }
            
            // Remote logging (placeholder)
            if (config.isEnableRemoteLogging()) {
                logToRemote(entry);
            }
        }
    }
    
    /**
     * Log to console using Android's Log
     */
    private void logToConsole(LogLevel level, String message, Object data) {
        switch (level) {
            case ERROR:
                // Only ERROR hands a Throwable to Log so its stack trace is printed; other levels
                // get data only as the toString text already in the formatted message.
                if (data instanceof Throwable) {
                    Log.e(TAG, message, (Throwable) data);
                } else {
                    Log.e(TAG, message);
                }
                break;
            case WARN:
                Log.w(TAG, message);
                break;
            case INFO:
                Log.i(TAG, message);
                break;
            case DEBUG:
                Log.d(TAG, message);
                break;
            case VERBOSE:
                Log.v(TAG, message);
                break;
        }
    }
    
    /**
     * Log to remote service (placeholder, does nothing)
     */
    private void logToRemote(LogEntry entry) {
    }
    
    /**
     * Public logging methods
     */
    
    public void error(String message) {
        log(LogLevel.ERROR, message, null);
    }
    
    public void error(String message, Object data) {
        log(LogLevel.ERROR, message, data);
    }
    
    public void warn(String message) {
        log(LogLevel.WARN, message, null);
    }
    
    public void warn(String message, Object data) {
        log(LogLevel.WARN, message, data);
    }
    
    public void info(String message) {
        log(LogLevel.INFO, message, null);
    }
    
    public void info(String message, Object data) {
        log(LogLevel.INFO, message, data);
    }
    
    public void debug(String message) {
        log(LogLevel.DEBUG, message, null);
    }
    
    public void debug(String message, Object data) {
        log(LogLevel.DEBUG, message, data);
    }
    
    public void verbose(String message) {
        log(LogLevel.VERBOSE, message, null);
    }
    
    public void verbose(String message, Object data) {
        log(LogLevel.VERBOSE, message, data);
    }
    
    /**
     * Utility methods
     */
    
    /**
     * Get current log level
     */
    public LogLevel getLevel() {
        return config.getLevel();
    }
    
    /**
     * Set log level
     */
    public void setLevel(LogLevel level) {
        // Rebuilds the config as a DefaultLoggerConfig, copying every other setting from the
        // current one, whatever type that config was.
        LoggerConfig newConfig = new DefaultLoggerConfig(
            level, config.isEnableConsole(), config.isEnableRemoteLogging(), config.isTestMode(), config.getFormatter()
        );
        updateConfig(newConfig);
    }
    
    /**
     * Check if a log level is enabled
     */
    public boolean isLevelEnabled(LogLevel level) {
        return shouldLog(level);
    }
    
    /**
     * Convenience methods that use the singleton instance
     */
    
    public static void logError(String message) {
        getInstance().error(message);
    }
    
    public static void logError(String message, Object data) {
        getInstance().error(message, data);
    }
    
    public static void logWarn(String message) {
        getInstance().warn(message);
    }
    
    public static void logWarn(String message, Object data) {
        getInstance().warn(message, data);
    }
    
    public static void logInfo(String message) {
        getInstance().info(message);
    }
    
    public static void logInfo(String message, Object data) {
        getInstance().info(message, data);
    }
    
    public static void logDebug(String message) {
        getInstance().debug(message);
    }
    
    public static void logDebug(String message, Object data) {
        getInstance().debug(message, data);
    }
    
    public static void logVerbose(String message) {
        getInstance().verbose(message);
    }
    
    public static void logVerbose(String message, Object data) {
        getInstance().verbose(message, data);
    }
    
    /**
     * Test utilities
     */
    
    /**
     * Initialize logger in test mode for testing
     */
    public static void initTestMode(LogLevel level) {
        // Switches to test mode with console and remote off, then empties the shared list so that
        // earlier entries do not count.
        init(level, false, false, true);
        clearCapturedLogs();
    }
    
    /**
     * Check if logger is in test mode
     */
    public boolean isTestMode() {
        return config.isTestMode();
    }
    
    /**
     * Get captured logs for testing
     */
    public static List<LogEntry> getCapturedLogs() {
        // Returns a copy of the list, so callers cannot change the stored entries list; the entry
        // objects themselves are shared.
        return new ArrayList<>(capturedLogs);
    }
    
    /**
     * Clear captured logs
     */
    public static void clearCapturedLogs() {
        capturedLogs.clear();
    }
    
    /**
     * Get captured logs filtered by level
     */
    public static List<LogEntry> getCapturedLogs(LogLevel level) {
        // Matches the exact level only, not that level and the less verbose ones.
        List<LogEntry> filtered = new ArrayList<>();
        for (LogEntry entry : capturedLogs) {
            if (entry.getLevel() == level) {
                filtered.add(entry);
            }
        }
        return filtered;
    }
    
    /**
     * Get captured log count
     */
    public static int getCapturedLogCount() {
        return capturedLogs.size();
    }
    
    /**
     * Get captured log count filtered by level
     */
    public static int getCapturedLogCount(LogLevel level) {
        // Counts exact-level matches, the same rule as getCapturedLogs(LogLevel); with no matching
        // entries it returns 0.
        int count = 0;
        for (LogEntry entry : capturedLogs) {
            if (entry.getLevel() == level) {
                count++;
            }
        }
        return count;
    }
}
