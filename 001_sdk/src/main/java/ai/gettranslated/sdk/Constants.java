/*
 * Holds fixed values the SDK reads: the version string sent as "version" in every request body,
 * the endpoint URLs, preference and JSON key names, and the log tag.
 */
package ai.gettranslated.sdk;

/**
 * Constants class containing all SDK configuration values
 */
public class Constants {
    // Version information
    public static final String VERSION = "J1.0.0";
    
    // API Endpoints
    public static final String SERVER = "https://www.gettranslated.ai";
    /**
     * Each endpoint is SERVER plus a path, so changing SERVER moves all four requests: init,
     * login, single-string translation and bulk sync.
     */
    public static final String INIT_URI = SERVER + "/client/init";
    public static final String LOGIN_URI = SERVER + "/client/login";
    public static final String TRANSLATE_URI = SERVER + "/client/string";
    public static final String SYNC_URI = SERVER + "/client/sync";
    
    // Storage keys
    public static final String PREF_KEY = "ai.gettranslated.sdk";
    /**
     * Several of these keys are also field names read from server JSON, such as the languages list
     * and base language in the init response.
     */
    public static final String LANGUAGE_OVERRIDE_KEY = "language_override";
    public static final String LANGUAGES_KEY = "languages";
    public static final String BASE_LANGUAGE_KEY = "base_language";
    public static final String TRANSLATION_KEY = "translation";
    public static final String USER_ID_KEY = "user_id";
    public static final String LAST_SYNC_KEY = "last_sync";
    public static final String VERSION_KEY = "version";
    public static final String APP_NAME_KEY = "app_name";
    
    // Log tag
    public static final String TAG = "GetTranslated";
    
    // Private constructor to prevent instantiation
    private Constants() {
        // Throwing, rather than leaving the body empty, also stops instantiation through
        // reflection.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
