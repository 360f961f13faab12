package ai.gettranslated.sdk;

/**
 * Version information for the GetTranslated SDK
 */
class Version {
    
    /**
     * Sent as "version" in every request body and in the User-Agent.
     */
    static final String VERSION = "J1.0.1";
    
    private Version() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
