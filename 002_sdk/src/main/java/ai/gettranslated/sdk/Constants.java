/*
 * Holds the SDK version string, the server base URL that every endpoint URI is built from, the
 * SharedPreferences key names and the logging tag. The base URL is mutable static state, so a
 * setServer call changes the result of each URI getter called after it.
 */
package ai.gettranslated.sdk;

class Constants {
    public static final String VERSION = "J1.0.1";

    // Server Configuration
    private static String SERVER = "https://www.gettranslated.ai";

    static String getInitUri() {
        return SERVER + "/client/init";
    }

    static String getLoginUri() {
        return SERVER + "/client/login";
    }

    static String getTranslateUri() {
        return SERVER + "/client/string";
    }

    static String getSyncUri() {
        return SERVER + "/client/sync";
    }

    // Configuration methods
    static void setServer(String serverUrl) {
        // A blank value is rejected here, so the stored base URL never becomes empty.
        if (serverUrl == null || serverUrl.trim().isEmpty()) {
            throw new IllegalArgumentException("Server URL cannot be null or empty");
        }

        String normalizedUrl = serverUrl.trim();
        // Only one trailing slash is removed, so "host/" becomes "host" and joining "/client/..."
        // gives no double slash, while "host//" still keeps one slash.
        if (normalizedUrl.endsWith("/")) {
            normalizedUrl = normalizedUrl.substring(0, normalizedUrl.length() - 1);
        }

        SERVER = normalizedUrl;
    }

    static String getServer() {
        return SERVER;
    }

    // SharedPreferences Keys
    static final String PREF_KEY = "ai.gettranslated.sdk";
    static final String LANGUAGE_OVERRIDE_KEY = "language_override";
    static final String LANGUAGES_KEY = "languages";
    static final String BASE_LANGUAGE_KEY = "base_language";
    static final String TRANSLATION_KEY = "translation";
    static final String USER_ID_KEY = "user_id";
    static final String LAST_SYNC_KEY = "last_sync";
    static final String VERSION_KEY = "version";
    static final String APP_NAME_KEY = "app_name";


    // Logging
    static final String TAG = "GetTranslated";

    private Constants() {
        // Throwing here also blocks instantiation through reflection, not just ordinary
        // construction.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
