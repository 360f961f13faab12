package ai.gettranslated.sdk;

/**
 * Utility class for generating User-Agent headers for GetTranslated SDK requests.
 */
public class UserAgent {
    
    private static final String SDK_VERSION = Version.VERSION;
    private static final String PLATFORM = "Android";
    private static final String USER_AGENT_FORMAT = "GetTranslated-SDK/%s (%s) %s";
    private static final String USER_AGENT_FORMAT_NO_APP = "GetTranslated-SDK/%s (%s)";
    
    private UserAgent() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
    
    /**
     * Generate a User-Agent string for the GetTranslated SDK
     * 
     * @param appName The application name (optional)
     * @return A formatted User-Agent string
     */
    static String generate(String appName) {
        // Example: "GetTranslated-SDK/J1.0.1 (Android) MyApp"; null or empty appName gives
        // "GetTranslated-SDK/J1.0.1 (Android)".
        if (appName == null || appName.isEmpty()) {
            return String.format(USER_AGENT_FORMAT_NO_APP, SDK_VERSION, PLATFORM);
        } else {
            return String.format(USER_AGENT_FORMAT, SDK_VERSION, PLATFORM, appName);
        }
    }
}
