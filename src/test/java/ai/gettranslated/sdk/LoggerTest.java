/*
 * Checks that Logger in test mode counts only messages at or above its level in severity, and that
 * raising the level on the instance takes effect for later calls.
 */
package ai.gettranslated.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoggerTest {

    @Test
    public void onlyLevelsUpToTheSetOneAreLogged() {
        Logger.initTestMode(Logger.LogLevel.WARN);
        Logger.logError("error");
        Logger.logWarn("warn");
        Logger.logInfo("info");
        Logger.logDebug("debug");
        // At WARN only the error and warn messages are captured, so info and debug drop out.
        assertEquals(2, Logger.getCapturedLogCount());
        assertEquals(0, Logger.getCapturedLogCount(Logger.LogLevel.INFO));

        Logger.getInstance().setLevel(Logger.LogLevel.DEBUG);
        Logger.logDebug("debug");
        Logger.logVerbose("verbose");
        // Only the debug message sent after the level change counts; the earlier one at WARN was
        // never captured, and verbose is still below DEBUG.
        assertEquals(1, Logger.getCapturedLogCount(Logger.LogLevel.DEBUG));
        assertEquals(0, Logger.getCapturedLogCount(Logger.LogLevel.VERBOSE));
    }
}
