package ai.gettranslated.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Main class for the GetTranslated SDK.
 * Provides translation services for Android apps.
 */
public class GetTranslated {

    static GetTranslated instance;
    static final String ID_ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
    static final int ID_LENGTH = 12;
    
    private static final Random RANDOM = new Random();
    
    // Logger
    private static Logger logger;
    
    // Network layer instance
    private static NetworkRunnableFactory networkFactory = new DefaultNetworkRunnableFactory();

    // Every request runs on this pool, which reuses idle threads; one left unused for a minute ends.
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final SharedPreferences prefs;
    private final Set<String> supportedLanguages = ConcurrentHashMap.newKeySet();
    private final String userId;
    private final ContextProvider contextProvider;
    private final String key;
    private final boolean isAnonymousUserId;

    private volatile String language;
    private volatile String baseLanguage;
    private volatile boolean initialized = false;


    // Interfaces for callbacks
    public interface InitCallback {
        void onInitSuccess();
        void onInitError(int errorCode, String errorMessage);
    }

    public interface TranslationCallback {
        void onTranslationReady(String translation);
        void onTranslationError(String message);
    }

    /**
     * The user id is resolved in order: a non-blank argument, trimmed; then the stored anonymous
     * id; then a new random id, persisted so it survives restarts.
     */
    private GetTranslated(@NonNull ContextProvider contextProvider, String key, @Nullable String userId) {
        this.contextProvider = contextProvider;
        this.prefs = contextProvider.getSharedPreferences();
        this.key = key;

        // Whitespace-only ids count as absent.
        if (userId != null && !userId.trim().isEmpty()) {
            this.userId = userId.trim();
            this.isAnonymousUserId = false;
        } else {
            String stored = StorageKeys.getStoredUserId(prefs);
            if (stored != null) {
                this.userId = stored;
            } else {
                this.userId = getRandomUserId(contextProvider.getPackageName());
                StorageKeys.storeUserId(prefs, this.userId);
            }
            // This is true for both a reused and a freshly generated id.
            this.isAnonymousUserId = true;
        }
        Logger.logInfo("User id " + this.userId);
    }

    public static void init(Context context, String key) {
        // Passing the application context avoids holding the caller's Activity and avoids the
        // warning in DefaultContextProvider.
        Context appContext = context.getApplicationContext();
        ContextProvider contextProvider = new DefaultContextProvider(appContext);
        init(contextProvider, key, null, Logger.LogLevel.WARN, null);
    }

    public static void init(Context context, String key, @Nullable InitCallback callback) {
        Context appContext = context.getApplicationContext();
        ContextProvider contextProvider = new DefaultContextProvider(appContext);
        init(contextProvider, key, null, Logger.LogLevel.WARN, callback);
    }

    public static void init(Context context, String key, String userId) {
        Context appContext = context.getApplicationContext();
        ContextProvider contextProvider = new DefaultContextProvider(appContext);
        init(contextProvider, key, userId, Logger.LogLevel.WARN, null);
    }

    public static void init(Context context, String key, String userId, @Nullable InitCallback callback) {
        Context appContext = context.getApplicationContext();
        ContextProvider contextProvider = new DefaultContextProvider(appContext);
        init(contextProvider, key, userId, Logger.LogLevel.WARN, callback);
    }

    public static void init(Context context, String key, String userId, Logger.LogLevel logLevel) {
        Context appContext = context.getApplicationContext();
        ContextProvider contextProvider = new DefaultContextProvider(appContext);
        init(contextProvider, key, userId, logLevel, null);
    }

    public static void init(Context context, String key, String userId, Logger.LogLevel logLevel, @Nullable InitCallback callback) {
        Context appContext = context.getApplicationContext();
        ContextProvider contextProvider = new DefaultContextProvider(appContext);
        init(contextProvider, key, userId, logLevel, callback);
    }

    /**
     * A second call is ignored even if key, userId or logLevel differ. The callback reports
     * success at once, even while the first init is pending or after it failed.
     */
    static void init(ContextProvider contextProvider, String key, String userId, Logger.LogLevel logLevel, @Nullable InitCallback callback) {
        if (instance != null) {
            Logger.logWarn("Already initialized");
            if (callback != null) {
                callback.onInitSuccess();
            }
            return;
        }
        
        // Initialize logger
        Logger.init(logLevel, true, false);
        logger = Logger.getInstance();

        // The instance is published before the network call, so while init is in flight the static
        // methods see it in base-language mode and return original text.
        instance = new GetTranslated(contextProvider, key, userId);
        instance.init(callback);
    }

    static void init(ContextProvider contextProvider, String key, String userId, Logger.LogLevel logLevel) {
        init(contextProvider, key, userId, logLevel, null);
    }

    /**
     * Set a custom network runnable factory for testing
     * @param factory The factory to use for creating NetworkRunnable instances
     */
    public static void setNetworkFactory(NetworkRunnableFactory factory) {
        // This only affects requests created after the call.
        networkFactory = factory;
    }
    
    /**
     * Reset the network factory to the default
     */
    public static void resetNetworkFactory() {
        networkFactory = new DefaultNetworkRunnableFactory();
    }

    public static void login(String userId) {
        login(userId, null);
    }

    public static void login(String userId, @Nullable InitCallback callback) {
        // A blank id is rejected here, while init falls back to an anonymous id.
        if (userId == null || userId.trim().isEmpty()) {
            throw new IllegalArgumentException("User id cannot be null or empty");
        }
        if (instance == null) {
            throw new IllegalStateException("GetTranslated SDK has not been initialized");
        }
        
        userId = userId.trim();
        // The comparison uses the trimmed id, so logging in again as the same user does not re-run
        // init.
        if (userId.equals(instance.userId)) {
            Logger.logInfo(userId + " already logged in");
            if (callback != null) {
                callback.onInitSuccess();
            }
            return;
        }

        // Only an anonymous-to-named switch is reported, linking the old anonymous id to the new
        // one.
        if (instance.isAnonymousUserId) {
            instance.logLogin(instance.userId, userId);
        }

        // The known languages are carried over so setLanguage and getLanguages keep working while
        // the new init is in flight.
        final Set<String> supportedLanguages = new HashSet<>(instance.supportedLanguages);
        // The new instance starts uninitialized, so translations return the original text until
        // its init succeeds.
        instance = new GetTranslated(instance.contextProvider, instance.key, userId);
        instance.supportedLanguages.addAll(supportedLanguages);
        instance.init(callback);
    }

    public static void logout() {
        logout(null);
    }

    public static void logout(@Nullable InitCallback callback) {
        if (instance == null) {
            throw new IllegalStateException("GetTranslated SDK has not been initialized");
        }
        
        Logger.logInfo("Logging out and returning to anonymous user");
        final Set<String> supportedLanguages = new HashSet<>(instance.supportedLanguages);

        // The stored id must be removed before construction, or the constructor would reuse the
        // previous anonymous id.
        StorageKeys.removeStoredUserId(instance.prefs);

        instance = new GetTranslated(instance.contextProvider, instance.key, null);
        instance.supportedLanguages.addAll(supportedLanguages);
        instance.init(callback);
    }

    /**
     * Static method to set the language
     * @param language The language code
     */
    public static void setLanguage(String language) {
        if (instance == null) {
            Logger.logWarn("Not initialized");
            return;
        }

        instance.setLanguage(language, true);
    }

    /**
     * Get all supported languages
     * @return An unmodifiable set of supported language codes
     */
    public static Set<String> getLanguages() {
        if (instance == null) {
            return Collections.emptySet();
        }
        
        Logger.logDebug("getLanguages() returning " + instance.supportedLanguages.size() + " languages: " + instance.supportedLanguages);
        // This is a read-only view, so it reflects languages added later by init.
        return Collections.unmodifiableSet(instance.supportedLanguages);
    }

    /**
     * Get the current language
     * @return The current language code
     */
    public static String getCurrentLanguage() {
        // Returns "en" before init.
        return instance != null ? instance.language : "en";
    }

    /**
     * Get a translation for the given message
     * @param message The message to translate
     * @return The translated message
     */
    public static String getDynamicString(String message) {
        return getDynamicString(message, null);
    }
    
    /**
     * Get a translation for the given message with a callback
     * @param message The message to translate
     * @param callback The callback to notify when the translation is ready
     * @return The translated message (or the original message if translation is not available yet)
     */
    public static String getDynamicString(String message, TranslationCallback callback) {
        // Before init, the callback receives an error but the original message is still returned.
        if (instance == null) {
            String errorMsg = "Not initialized";
            Logger.logWarn(errorMsg);
            if (callback != null) {
                callback.onTranslationError(errorMsg);
            }
            return message;
        }

        return instance.getTranslation(message, callback);
    }

    /**
     * Initialize the SDK with the server
     * @param callback Callback for initialization result
     */
    void init(@Nullable InitCallback callback) {
        try {
            // The device language is sent with the init request and used until the response
            // replaces it.
            language = LanguageDetection.getDeviceLanguage(contextProvider);

            JsonObject data = new JsonObject();
            data.addProperty("userId", userId);
            data.addProperty("lang", language);
            data.addProperty("version", Constants.VERSION);
            data.addProperty("app_name", getAppName());
            data.addProperty("app_package", contextProvider.getPackageName());

            String userAgent = UserAgent.generate(getAppName());
            // The request runs on the shared executor, not on the calling thread.
            // A MalformedURLException or any other throw here lands in the outer catch, which
            // prints it and calls neither callback method.
            EXECUTOR.execute(networkFactory.create(URI.create(Constants.INIT_URI).toURL(), data, key, userAgent, new NetworkRunnable.Callback() {
                @Override
                public void onSuccess(JsonObject response) {
                    logger.debug("Init response", response.toString());

                    // Handle languages list - may be an array of strings
                    // The key check uses Constants.LANGUAGES_KEY (which is "languages")
                    if (response.has(Constants.LANGUAGES_KEY)) {
                        JsonArray languagesArray = response.getAsJsonArray(Constants.LANGUAGES_KEY);
                        
                        if (languagesArray != null) {
                            int addedCount = 0;
                            for (int i = 0; i < languagesArray.size(); i++) {
                                JsonElement langElement = languagesArray.get(i);
                                if (langElement == null || langElement.isJsonNull()) {
                                    continue;
                                }
                                
                                String langCode = null;
                                
                                // The 'languages' key returns an array of language code strings
                                if (langElement.isJsonPrimitive() && langElement.getAsJsonPrimitive().isString()) {
                                    langCode = langElement.getAsString();
                                } else if (langElement.isJsonObject()) {
                                    // Fallback: Handle case where the array contains objects with a "code" field
                                    JsonObject langObject = langElement.getAsJsonObject();
                                    // getAsString on a numeric primitive such as 5 yields "5".
                                    if (langObject.has("code") && langObject.get("code").isJsonPrimitive()) {
                                        langCode = langObject.get("code").getAsString();
                                    }
                                }
                                
                                if (langCode != null && !langCode.isEmpty()) {
                                    supportedLanguages.add(langCode);
                                    addedCount++;
                                }
                            }
                            logger.info("Loaded " + addedCount + " languages from init response. Total: " + supportedLanguages.size());
                            
                            // Also check for base_language and add it if not already in the list
                            if (response.has(Constants.BASE_LANGUAGE_KEY)) {
                                String baseLang = response.get(Constants.BASE_LANGUAGE_KEY).getAsString();
                                if (baseLang != null && !baseLang.isEmpty() && !supportedLanguages.contains(baseLang)) {
                                    supportedLanguages.add(baseLang);
                                }
                            }
                        } else {
                            logger.warn("Languages key exists but array is null");
                        }
                    } else {
                        logger.warn("No 'languages' key found in init response. Available keys: " + response.keySet());
                    }
                    
                    // baseLanguage must be assigned before resolveLanguage, whose last fallback
                    // reads it.
                    baseLanguage = response.has(Constants.BASE_LANGUAGE_KEY) ? response.get(Constants.BASE_LANGUAGE_KEY).getAsString() : "en";
                    // This runs after supportedLanguages is filled because the saved preference is
                    // checked against that set.
                    language = resolveLanguage(response);

                    // Update the context provider's language configuration
                    Locale locale = Locale.forLanguageTag(language);
                    contextProvider.updateLanguageConfiguration(locale);
                    
                    // Store the project name as app name if provided
                    String serverAppName = response.has("project") ? response.get("project").getAsString() : null;
                    if (serverAppName != null && !serverAppName.isEmpty()) {
                        StorageKeys.storeAppName(prefs, serverAppName);
                    }

                    // This must be set before the callback and before syncTranslations. Until it
                    // is true, isInBaseLanguage returns true and the sync would be skipped.
                    initialized = true;
                    
                    // Call the callback if provided
                    if (callback != null) {
                        callback.onInitSuccess();
                    }
                    
                    // The callback fires before the sync returns, so early lookups can miss the
                    // cache and go to TRANSLATE_URI.
                    syncTranslations();
                }

                @Override
                public void onError(int errorCode) {
                    String errorMessage = getErrorMessage(errorCode);
                    logger.error("Initialization error code " + errorCode + ": " + errorMessage);
                    // On error the instance stays in place, so later init calls are ignored and
                    // every lookup returns the original text.
                    initialized = false;
                    
                    // Call the callback if provided
                    if (callback != null) {
                        callback.onInitError(errorCode, errorMessage);
                    }
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Log a user login
     * @param previousId The previous user ID
     * @param userId The new user ID
     */
    void logLogin(String previousId, String userId) {
        try {
            JsonObject data = new JsonObject();
            data.addProperty("userId", previousId);
            data.addProperty("loginUserId", userId);
            data.addProperty("version", Constants.VERSION);
            data.addProperty("app_name", getAppName());

            String userAgent = UserAgent.generate(getAppName());
            EXECUTOR.execute(networkFactory.create(URI.create(Constants.LOGIN_URI).toURL(), data, key, userAgent, new NetworkRunnable.Callback() {
                @Override
                public void onSuccess(JsonObject response) {
                    logger.info(userId + " logged in.");
                }

                @Override
                public void onError(int errorCode) {
                    logger.error("Login for " + userId + " error code " + errorCode);
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check if we're in the base language
     * @return true if we're in the base language, false otherwise
     */
    boolean isInBaseLanguage() {
        if (!initialized) {
            return true;
        }
        // This is an exact string comparison, so "en-US" and "en" differ.
        return language.equals(baseLanguage);
    }

    /**
     * Sync translations from the server
     */
    void syncTranslations() {
        if (isInBaseLanguage()) {
            return;
        }

        try {
            // The timestamp is stored per language.
            String syncLanguage = language;
            long last = StorageKeys.getLastSyncTimestamp(prefs, syncLanguage);
            // It is taken before sending and saved only on success, so a failed sync keeps the
            // previous timestamp.
            long time = System.currentTimeMillis();
            JsonObject data = new JsonObject();
            data.addProperty("lang", syncLanguage);
            data.addProperty("version", Constants.VERSION);
            data.addProperty("app_name", getAppName());
            data.addProperty("last_sync", last);

            String userAgent = UserAgent.generate(getAppName());
            EXECUTOR.execute(networkFactory.create(URI.create(Constants.SYNC_URI).toURL(), data, key, userAgent, new NetworkRunnable.Callback() {
                @Override
                public void onSuccess(JsonObject response) {
                    logger.debug("Sync response", response.toString());
                    StorageKeys.setLastSyncTimestamp(prefs, syncLanguage, time);
                    SharedPreferences.Editor editor = prefs.edit();
                    JsonArray translations = response.getAsJsonArray("translations");
                    if (translations != null && translations.size() > 0) {
                        for (int i = 0; i < translations.size(); i++) {
                            JsonObject obj = translations.get(i).getAsJsonObject();
                            // Each entry is cached under its own lang, which may differ from the
                            // current language. Entries with an empty field are skipped.
                            String targetLanguage = obj.get("lang").getAsString();
                            String original = obj.get("string").getAsString();
                            String translation = obj.get(Constants.TRANSLATION_KEY).getAsString();
                            if (targetLanguage.isEmpty() || original.isEmpty() || translation.isEmpty()) {
                                continue;
                            }
                            StorageKeys.cacheTranslation(prefs, targetLanguage, original, translation);
                        }
                    }
                    editor.apply();
                }

                @Override
                public void onError(int errorCode) {
                    logger.error("Sync error code " + errorCode);
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get a translation for the given text
     * @param text The text to translate
     * @param callback Optional callback for the translation result
     * @return The translated text (or the original text if translation is not available yet)
     */
    String getTranslation(String text, @Nullable TranslationCallback callback) {
        // In base language, or before init, the callback is invoked synchronously with the
        // original text.
        if (isInBaseLanguage()) {
            if (callback != null) {
                callback.onTranslationReady(text);
            }
            return text;
        }

        // On a cache hit the callback runs synchronously, before this method returns.
        String translation = StorageKeys.getCachedTranslation(prefs, language, text);
        if (translation != null) {
            if (callback != null) {
                callback.onTranslationReady(translation);
            }
            return translation;
        }

        // On a miss the original text is returned now and the callback fires later. Concurrent
        // calls for the same text each send a request.
        try {
            String requestLanguage = language;
            JsonObject data = new JsonObject();
            data.addProperty("text", text);
            data.addProperty("lang", requestLanguage);
            data.addProperty("app_name", getAppName());
            data.addProperty("version", Constants.VERSION);

            String userAgent = UserAgent.generate(getAppName());
            EXECUTOR.execute(networkFactory.create(URI.create(Constants.TRANSLATE_URI).toURL(), data, key, userAgent, new NetworkRunnable.Callback() {
                @Override
                public void onSuccess(JsonObject response) {
                    if (!response.has(Constants.TRANSLATION_KEY) || response.get(Constants.TRANSLATION_KEY).isJsonNull()) {
                        if (callback != null) {
                            callback.onTranslationError("Missing translation key in response");
                        }
                        return;
                    }
                    
                    String translation = response.get(Constants.TRANSLATION_KEY).getAsString();
                    // An empty translation is not cached, so the next call asks the server again.
                    if (translation == null || "".equals(translation)) {
                        if (callback != null) {
                            callback.onTranslationError("Empty translation response");
                        }
                        return;
                    }
                    
                    StorageKeys.cacheTranslation(prefs, requestLanguage, text, translation);
                    if (callback != null) {
                        callback.onTranslationReady(translation);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    String errorMsg = "getDynamicString error code " + errorCode;
                    logger.error(errorMsg);
                    if (callback != null) {
                        callback.onTranslationError(errorMsg);
                    }
                }
            }));
        } catch (Exception e) {
            // The callback gets the error, and the original text is still returned below.
            e.printStackTrace();
            if (callback != null) {
                callback.onTranslationError(e.getMessage());
            }
        }

        return text;
    }

    /**
     * Set the language for translations
     * @param language The language code
     * @param isUserOverride Whether this is a user-initiated language override
     */
    void setLanguage(String language, boolean isUserOverride) {
        // While no languages are known, any code is accepted; afterwards only listed codes are.
        // Matching is case-sensitive.
        if (!supportedLanguages.isEmpty() && !supportedLanguages.contains(language)) {
            Logger.logWarn(language + " is not one of " + printSet(supportedLanguages));
            return;
        }

        Logger.logInfo("Language override: " + language);
        this.language = language;
        
        // Update the context provider's language configuration
        Locale locale = Locale.forLanguageTag(language);
        contextProvider.updateLanguageConfiguration(locale);
        
        if (isUserOverride) {
            // The override is keyed by user id, so it does not carry over to another login.
            // resolveLanguage only honours it at init if it is still supported.
            StorageKeys.setUserLanguageOverride(prefs, userId, language);
        }
    }

    /**
     * Remove the language override
     */
    void unsetLanguage() {
        Logger.logInfo("Language override: none");
        // The current language is not changed here; removal takes effect at the next init.
        StorageKeys.removeUserLanguageOverride(prefs, userId);
    }

    /**
     * Generate a random user ID
     * @param packageName The package name to append to the user ID
     * @return A random user ID
     */
    static String getRandomUserId(String packageName) {
        StringBuilder sb = new StringBuilder(ID_LENGTH);
        for (int i = 0; i < ID_LENGTH; i++) {
            sb.append(ID_ALPHABET.charAt(RANDOM.nextInt(ID_ALPHABET.length())));
        }
        return sb + "@" + packageName;
    }

    /**
     * Resolve the language to use based on server response, saved preferences, and device settings
     * @param data The init response from the server
     * @return The language code to use
     */
    private String resolveLanguage(JsonObject data) {
        // Priority 1: Server always wins
        if (data.has(Constants.LANGUAGE_OVERRIDE_KEY)) {
            // The server value is persisted and used even if it is not in supportedLanguages.
            String serverLang = data.get(Constants.LANGUAGE_OVERRIDE_KEY).getAsString();
            StorageKeys.setServerLanguageOverride(prefs, userId, serverLang);
            Logger.logInfo("Using server language override: " + serverLang);
            return serverLang;
        }

        // This is cleared when the server sends no override, so a withdrawn override does not
        // persist.
        StorageKeys.removeServerLanguageOverride(prefs, userId);

        // Priority 2: Saved preference only if supported
        String saved = StorageKeys.getUserLanguageOverride(prefs, userId);
        // A saved choice is honoured when no languages are known or when it is listed.
        if (saved != null && (supportedLanguages.isEmpty() || supportedLanguages.contains(saved))) {
            Logger.logInfo("Using saved language preference: " + saved);
            return saved;
        }

        // Priority 3: Smart device language matching with fallback chain
        String[] availableLanguages = supportedLanguages.toArray(new String[0]);
        // Use baseLanguage if available, otherwise fallback to English
        String defaultFallback = baseLanguage != null ? baseLanguage : "en";
        // The fallback is baseLanguage when set, otherwise "en".
        String bestMatch = LanguageDetection.getBestDeviceLanguage(availableLanguages, defaultFallback);
        Logger.logInfo("Using device language with smart matching: " + bestMatch);
        return bestMatch;
    }

    /**
     * Print a set of strings in a readable format
     * @param s The set to print
     * @return A formatted string representation of the set
     */
    static String printSet(Set<String> s) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (String l : s) {
            sb.append(l).append(", ");
        }
        if (!s.isEmpty()) {
            // Drops the trailing ", ", so {"fr","de"} prints as "[fr, de]" in set iteration order,
            // and an empty set prints "[]".
            sb.setLength(sb.length() - 2);
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Get app name using multiple fallback strategies:
     * Strategy 1: Package manager label
     * Strategy 2: App name stored from a previous server response
     * 
     * @return The app name, or null if all strategies fail
     */
    String getAppName() {
        // Strategy 1: Get from context provider
        String appName = contextProvider.getAppName();
        if (appName != null && !appName.isEmpty()) {
            return appName;
        }

        // Strategy 2: Fall back to stored app name from previous server response
        if (prefs != null) {
            // This is the project name saved from an earlier init response. On a first run with no
            // label, null is returned and sent as JSON null.
            String stored = StorageKeys.getStoredAppName(prefs);
            if (stored != null && !stored.isEmpty()) {
                Logger.logDebug("Using stored app name as fallback:", stored);
                return stored;
            }
        }

        // All strategies failed
        return null;
    }

    /**
     * Gets a human-readable error message for an HTTP error code
     */
    private static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            // Code 0 stands for a failed connection rather than an HTTP status.
            case 0:
                return "Network error or connection failed";
            case 400:
                return "Bad request - invalid parameters";
            case 401:
                return "Unauthorized - invalid API key";
            case 403:
                return "Permission denied - API key lacks required permissions";
            case 404:
                return "Not found - endpoint or resource not found";
            case 500:
                return "Internal server error";
            case 503:
                return "Service unavailable";
            default:
                return "HTTP error " + errorCode;
        }
    }
}
