package ai.gettranslated.sdk;

/**
 * User agent generation for HTTP requests
 * Pattern: GetTranslated-SDK/{SDK_VERSION} (Android) {appId}
 * <p>
 * Example: {@code "GetTranslated-SDK/J1.0.0 (Android) com.example.app"}
 */
public class UserAgent {
    
    private UserAgent() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
    
    // Format constants
    private static final String SDK_VERSION = "J1.0.0";
    private static final String PLATFORM = "Android";
    private static final String USER_AGENT_FORMAT = "GetTranslated-SDK/%s (%s) %s";
    private static final String USER_AGENT_FORMAT_NO_APP = "GetTranslated-SDK/%s (%s)";
    
    /**
     * Generate User-Agent string for HTTP requests
     * @param appId Application identifier (optional). If null or empty, the User-Agent
     *              is generated without the appId part.
     * @return Formatted User Agent string following the pattern:
     *         GetTranslated-SDK/JX.X.X (Android) {appId}
     */
    static String generate(String appId) {
        // A null or empty appId drops the last part, giving "GetTranslated-SDK/J1.0.0 (Android)"
        // with no trailing space.
        if (appId == null || appId.isEmpty()) {
            return String.format(USER_AGENT_FORMAT_NO_APP, SDK_VERSION, PLATFORM);
        }
        
        // appId is inserted verbatim, so "com.example.app" gives "GetTranslated-SDK/J1.0.0
        // (Android) com.example.app".
        return String.format(USER_AGENT_FORMAT, SDK_VERSION, PLATFORM, appId);
    }
    
}
