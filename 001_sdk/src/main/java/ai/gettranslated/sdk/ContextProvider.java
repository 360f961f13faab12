package ai.gettranslated.sdk;

import android.content.SharedPreferences;

import java.util.Locale;

/**
 * Interface for providing context-related information to the SDK.
 * This interface abstracts Android-specific context operations to make the SDK package independent
 * and enable easier testing.
 */
public interface ContextProvider {
    /**
     * Get the application name from the context
     * @return The application name, or null if not available
     */
    String getAppName();
    
    /**
     * Get the package name from the context
     * @return The package name
     */
    String getPackageName();
    
    /**
     * Get the device locale
     * @return The device locale
     */
    Locale getDeviceLocale();
    
    /**
     * Get the shared preferences for storage
     * @return The shared preferences
     */
    SharedPreferences getSharedPreferences();
    
    /**
     * Update the language configuration
     * @param language The language to set
     */
    void updateLanguageConfiguration(Locale language);
}
