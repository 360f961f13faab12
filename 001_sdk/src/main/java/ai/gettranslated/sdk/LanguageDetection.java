package ai.gettranslated.sdk;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Language detection utilities for automatic language selection
 * Provides fallback methods to detect device language when explicit language setting fails
 */
public class LanguageDetection {
    
    private LanguageDetection() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
    
    /**
     * Get the best available device language using ContextProvider
     * @param contextProvider The context provider to get device locale
     * @return The best language code for translations
     */
    static String getDeviceLanguage(ContextProvider contextProvider) {
        // Try to get language from ContextProvider first
        Locale deviceLocale = contextProvider.getDeviceLocale();
        if (deviceLocale != null) {
            String language = deviceLocale.getLanguage();
            // Locale.getLanguage() returns an empty string, not null, for a locale without a
            // language, so the empty check is what sends such locales on to the fallback.
            if (language != null && !language.isEmpty()) {
                Logger.logDebug("Using ContextProvider locale:", language);
                return language;
            }
        }
        
        // Fallback to other methods
        return getDeviceLanguageFallback();
    }
    
    /**
     * Fallback method to get best available device language when ContextProvider is not available
     * @return The best language code for translations
     */
    private static String getDeviceLanguageFallback() {
        try {
            // Try Locale.getDefault() first
            Locale defaultLocale = Locale.getDefault();
            if (defaultLocale != null) {
                String language = defaultLocale.getLanguage();
                if (language != null && !language.isEmpty()) {
                    Logger.logDebug("Using Locale.getDefault():", language);
                    return language;
                }
            }
            
            // Try system properties as final fallback
            String systemLanguage = System.getProperty("user.language");
            if (systemLanguage != null && !systemLanguage.isEmpty()) {
                Logger.logDebug("Using system properties:", systemLanguage);
                return systemLanguage;
            }
            
        } catch (Exception error) {
            // Any exception, such as a SecurityException from reading the system property, is
            // logged, and detection then falls through to "en".
            Logger.logWarn("Language detection failed:", error);
        }
        
        // Final fallback to English if all detection methods fail
        Logger.logWarn("All language detection methods failed, using fallback: en");
        return "en";
    }
    
    /**
     * Match device language to supported languages with intelligent fallback
     * Prioritizes exact matches, then base language matches (e.g., 'en-US' matches 'en')
     * @param availableLanguages Array of supported language codes
     * @param fallbackLanguage Fallback language if no match found
     * @return Best matching language from the available list
     */
    static String findBestLanguageMatch(String[] availableLanguages, String fallbackLanguage) {
        if (availableLanguages == null || availableLanguages.length == 0) {
            // With nothing to match against, the fallback is returned unchecked, and "en" when it
            // is null.
            return fallbackLanguage != null ? fallbackLanguage : "en";
        }
        
        Set<String> supportedLanguages = new HashSet<>();
        for (String lang : availableLanguages) {
            if (lang != null && !lang.isEmpty()) {
                supportedLanguages.add(lang);
            }
        }
        
        // Reads only Locale.getDefault() and the user.language property; no ContextProvider is
        // consulted here. The result is never null or empty, since at worst it is "en".
        String deviceLanguage = getDeviceLanguageFallback();
        
        // First try exact match (e.g., 'en-US' -> 'en-US')
        if (supportedLanguages.contains(deviceLanguage)) {
            Logger.logDebug("Exact language match found:", deviceLanguage);
            return deviceLanguage;
        }
        
        // Try matching base language (e.g., 'en-US' -> 'en')
        String[] parts = deviceLanguage.split("[-_]");
        // For "pt_BR" or "pt-BR" the base is "pt"; a value with no separator is its own base, so
        // the next check repeats the exact one.
        String baseLanguage = parts[0];
        if (supportedLanguages.contains(baseLanguage)) {
            Logger.logDebug("Base language match found:", baseLanguage);
            return baseLanguage;
        }
        
        // Try to find a language that starts with the base language
        for (String supportedLang : supportedLanguages) {
            // HashSet order is unspecified, so with several candidates such as "zh-Hans" and
            // "zh-Hant" for base "zh", either may be returned. This is a plain prefix test, not a
            // subtag match.
            if (supportedLang.startsWith(baseLanguage)) {
                Logger.logDebug("Partial language match found:", supportedLang);
                return supportedLang;
            }
        }
        
        // Fallback to specified fallback language if available
        if (fallbackLanguage != null && supportedLanguages.contains(fallbackLanguage)) {
            // Reached only when the caller's fallback is itself supported; an unsupported fallback
            // is ignored.
            Logger.logDebug("Using fallback language:", fallbackLanguage);
            return fallbackLanguage;
        }
        
        // Final fallback - return the first supported language
        String firstSupported = availableLanguages[0];
        // firstSupported comes from the raw array, not the filtered set, so a null or empty first
        // entry can be returned even when later entries were valid.
        Logger.logDebug("Using first supported language:", firstSupported);
        return firstSupported;
    }
    
    /**
     * Get the best device language for translations from a list of available languages
     * @param availableLanguages Array of supported language codes
     * @param fallback Fallback language if detection fails
     * @return Best language code from the available list
     */
    static String getBestDeviceLanguage(String[] availableLanguages, String fallback) {
        if (availableLanguages == null || availableLanguages.length == 0) {
            return fallback != null ? fallback : "en";
        }
        
        return findBestLanguageMatch(availableLanguages, fallback);
    }
    
    /**
     * Get the best device language for translations from a list of available languages (with English fallback)
     * @param availableLanguages Array of supported language codes
     * @return Best language code from the available list
     */
    static String getBestDeviceLanguage(String[] availableLanguages) {
        return getBestDeviceLanguage(availableLanguages, "en");
    }
}
