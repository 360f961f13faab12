/*
 * Checks two pure helpers: Constants.setServer trims spaces and a trailing slash and refuses blank
 * or null input while keeping the earlier value, and UserAgent.generate appends the app name after
 * a space only when one is given.
 */
package ai.gettranslated.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ConstantsAndUserAgentTest {

    @Test
    public void setServerDropsTheTrailingSlashAndRefusesBlank() {
        Constants.setServer(" http://localhost:8080/ ");
        assertEquals("http://localhost:8080/client/sync", Constants.getSyncUri());
        // Both refusals throw before the stored value is touched, so getServer still returns the
        // URL set on the first line.
        assertThrows(IllegalArgumentException.class, () -> Constants.setServer("  "));
        assertThrows(IllegalArgumentException.class, () -> Constants.setServer(null));
        assertEquals("http://localhost:8080", Constants.getServer());
    }

    @Test
    public void userAgentNamesTheAppOnlyWhenGiven() {
        assertEquals("GetTranslated-SDK/J1.0.1 (Android) MyApp", UserAgent.generate("MyApp"));
        assertEquals("GetTranslated-SDK/J1.0.1 (Android)", UserAgent.generate(""));
        assertEquals("GetTranslated-SDK/J1.0.1 (Android)", UserAgent.generate(null));
    }
}
