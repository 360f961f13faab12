/*
 * Checks how LanguageDetection.getBestDeviceLanguage picks a language from the listed codes: from
 * the default locale, or from the user.language property when the locale has no language, then the
 * fallback, then the first listed code. Both inputs are JVM-wide, so each test's changes are
 * undone afterwards.
 */
package ai.gettranslated.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;

public class LanguageDetectionTest {

    /**
     * Read when the instance is created, before the test changes them, so restore can put them
     * back.
     */
    private final Locale savedLocale = Locale.getDefault();
    private final String savedLanguage = System.getProperty("user.language");

    @After
    public void restore() {
        Locale.setDefault(savedLocale);
        System.setProperty("user.language", savedLanguage);
    }

    @Test
    public void deviceLanguageIsMatchedExactlyThenByBaseThenByPrefix() {
        Locale.setDefault(Locale.FRANCE);
        // A French locale matches the listed "fr" directly.
        assertEquals("fr", LanguageDetection.getBestDeviceLanguage(new String[]{"en", "fr"}, "en"));

        // A locale without a language falls back to the user.language property, which may carry a region.
        Locale.setDefault(Locale.ROOT);
        System.setProperty("user.language", "pt-BR");
        // The region in "pt-BR" is dropped, so the base "pt" matches the listed code.
        assertEquals("pt", LanguageDetection.getBestDeviceLanguage(new String[]{"en", "pt"}, "en"));

        Locale.setDefault(new Locale("pt", "BR"));
        // With "pt-BR" listed, the locale's tag including its region is matched whole.
        assertEquals("pt-BR", LanguageDetection.getBestDeviceLanguage(new String[]{"en", "pt-BR"}, "en"));
    }

    @Test
    public void unmatchedDeviceLanguageFallsBackToTheFallbackThenTheFirstListed() {
        Locale.setDefault(Locale.JAPAN);
        // Japanese matches nothing, so the fallback "fr" is used because it is listed.
        assertEquals("fr", LanguageDetection.getBestDeviceLanguage(new String[]{"en", "fr"}, "fr"));
        // Fallback "en" is not listed, so the first listed code, "de", is chosen.
        assertEquals("de", LanguageDetection.getBestDeviceLanguage(new String[]{"de", "fr"}, "en"));
        // With nothing listed the fallback is returned as is, and with no fallback either the
        // result is "en".
        assertEquals("fr", LanguageDetection.getBestDeviceLanguage(new String[0], "fr"));
        assertEquals("en", LanguageDetection.getBestDeviceLanguage(new String[0], null));
    }
}
