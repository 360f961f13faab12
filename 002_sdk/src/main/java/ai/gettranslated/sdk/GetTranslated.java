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
 * GetTranslated SDK main class.
 *
 * Supports app name detection from:
 * - The context provider (primary)
 * - Stored app name from previous SDK calls (fallback)
 *
 * <pre>
 * Quick Init:
 * GetTranslated.init(this, "YOUR_KEY", "YOUR_USER_ID", Logger.LogLevel.DEBUG, callback);
 *
 * Minimal Init:
 * GetTranslated.init(this, "YOUR_KEY", callback);
 * </pre>
 */
public class GetTranslated {

    /**
     * errorCode is the HTTP status passed to NetworkRunnable.Callback.onError, or 0 when the
     * request could not be built or login/logout re-initialization threw.
     */
    public interface InitCallback {
        void onInitSuccess();
        void onInitError(int errorCode, String errorMessage);
    }

    /**
     * Either method may run before getDynamicString returns, on a base-language or cache hit, or
     * later, when the network reply arrives.
     */
    public interface TranslationCallback {
        void onTranslationReady(String translation);
        void onTranslationError(String errorMessage);
    }

    public static class InitOptions {
        /**
         * Override the server base URL used by the SDK.
         */
        public @Nullable String serverUrl;

        /**
         * Convenience helper to set the server URL fluently.
         * Example: InitOptions.withServerUrl("https://api.example/api/v1")
         */
        public static @NonNull InitOptions withServerUrl(@NonNull String serverUrl) {
            InitOptions opts = new InitOptions();
            opts.serverUrl = serverUrl;
            return opts;
        }
    }

    /**
     * 62 characters; with ID_LENGTH 12 the random part has 62^12 (about 3.2e21) possible values.
     */
    static final String ID_ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
    static final int ID_LENGTH = 12;

    /**
     * Replaced as a whole by init, login and logout, and set to null when login or logout fails.
     */
    static GetTranslated instance;
    private static final Random RANDOM = new Random();
    private static Logger logger;
    private static NetworkRunnableFactory networkFactory = new DefaultNetworkRunnableFactory();
    /**
     * Null means every request runs on the shared DEFAULT_EXECUTOR_SERVICE.
     */
    private static ExecutorService executorService = null;
    /**
     * Reuses idle threads; one left unused for a minute ends.
     */
    private static final ExecutorService DEFAULT_EXECUTOR_SERVICE = Executors.newCachedThreadPool();

    private final String key;
    /**
     * An empty set means no restriction in setLanguage and resolveLanguage. It is filled by the
     * init response and copied across login and logout.
     */
    private final Set<String> supportedLanguages = ConcurrentHashMap.newKeySet();
    private final String userId;
    /**
     * Only an anonymous id triggers logLogin when a named user logs in.
     */
    private final boolean isAnonymousUserId;
    private final ContextProvider contextProvider;
    private final SharedPreferences prefs;

    /**
     * Holds the device language while init is pending, then the value chosen by resolveLanguage.
     */
    private volatile String language;
    private volatile String baseLanguage;
    /**
     * Set true only by a successful init response. Until then isInBaseLanguage reports true, so
     * nothing is translated or synced.
     */
    private volatile boolean initialized = false;

    /**
     * Private constructor for dependency injection and testing
     */
    private GetTranslated(@NonNull ContextProvider contextProvider, String key, @Nullable String userId) {
        // A non-blank userId is trimmed and treated as a named user. Otherwise the stored id is
        // reused, or a random one is generated and stored so the anonymous id survives restarts.
        this.contextProvider = contextProvider;
        this.prefs = contextProvider.getSharedPreferences();

        this.key = key;

        if (userId != null && !userId.trim().isEmpty()) {
            this.userId = userId.trim();
            this.isAnonymousUserId = false;
        } else {
            String storedUserId = StorageKeys.getStoredUserId(prefs);
            if (storedUserId != null) {
                this.userId = storedUserId;
            } else {
                this.userId = getRandomUserId(contextProvider.getPackageName());
                StorageKeys.storeUserId(prefs, this.userId);
            }
            this.isAnonymousUserId = true;
        }

        Logger.logInfo("User id " + this.userId);
    }

    /**
     * Initialize GetTranslated SDK with minimal configuration (auto user ID)
     *
     * @param context Application context
     * @param apiKey Your GetTranslated API key
     */
    public static void init(Context context, String apiKey) {
        // Only the application context is kept, so the singleton never holds on to an Activity.
        // Omitted arguments default to WARN logging, no options and no callback.
        Context appContext = context.getApplicationContext();
        init(new DefaultContextProvider(appContext), apiKey, null, Logger.LogLevel.WARN, null, null);
    }

    /**
     * Initialize GetTranslated SDK with minimal configuration and callback
     *
     * @param context Application context
     * @param apiKey Your GetTranslated API key
     * @param callback Callback for initialization success or error
     */
    public static void init(Context context, String apiKey, @Nullable InitCallback callback) {
        Context appContext = context.getApplicationContext();
        init(new DefaultContextProvider(appContext), apiKey, null, Logger.LogLevel.WARN, null, callback);
    }

    /**
     * Initialize GetTranslated SDK with specific user ID
     *
     * @param context Application context
     * @param apiKey Your GetTranslated API key
     * @param userId Specific user ID
     */
    public static void init(Context context, String apiKey, String userId) {
        Context appContext = context.getApplicationContext();
        init(new DefaultContextProvider(appContext), apiKey, userId, Logger.LogLevel.WARN, null, null);
    }

    /**
     * Initialize GetTranslated SDK with specific user ID and callback
     *
     * @param context Application context
     * @param apiKey Your GetTranslated API key
     * @param userId Specific user ID
     * @param callback Callback for initialization success or error
     */
    public static void init(Context context, String apiKey, String userId, @Nullable InitCallback callback) {
        Context appContext = context.getApplicationContext();
        init(new DefaultContextProvider(appContext), apiKey, userId, Logger.LogLevel.WARN, null, callback);
    }

    /**
     * Initialize GetTranslated SDK with user ID and log level
     *
     * @param context Application context
     * @param apiKey Your GetTranslated API key
     * @param userId Specific user ID
     * @param logLevel Logging verbosity level
     */
    public static void init(Context context, String apiKey, String userId, Logger.LogLevel logLevel) {
        Context appContext = context.getApplicationContext();
        init(new DefaultContextProvider(appContext), apiKey, userId, logLevel, null, null);
    }

    /**
     * Initialize GetTranslated SDK with user ID, log level, and callback
     *
     * @param context Application context
     * @param apiKey Your GetTranslated API key
     * @param userId Specific user ID
     * @param logLevel Logging verbosity level
     * @param callback Callback for initialization success or error
     */
    public static void init(Context context, String apiKey, String userId, Logger.LogLevel logLevel,
                            @Nullable InitCallback callback) {
        Context appContext = context.getApplicationContext();
        init(new DefaultContextProvider(appContext), apiKey, userId, logLevel, null, callback);
    }

    /**
     * Initialize GetTranslated SDK with minimal configuration, custom server URL and callback
     *
     * @param context Application context
     * @param apiKey Your GetTranslated API key
     * @param initOptions Optional init options including custom server URL
     * @param callback Callback for initialization success or error
     */
    public static void init(Context context, String apiKey, @Nullable InitOptions initOptions,
                            @Nullable InitCallback callback) {
        Context appContext = context.getApplicationContext();
        init(new DefaultContextProvider(appContext), apiKey, null, Logger.LogLevel.WARN, initOptions, callback);
    }

    /**
     * Initialize GetTranslated SDK with user ID, custom server URL and callback
     *
     * @param context Application context
     * @param apiKey Your GetTranslated API key
     * @param userId Specific user ID
     * @param initOptions Optional init options including custom server URL
     * @param callback Callback for initialization success or error
     */
    public static void init(Context context, String apiKey, String userId, @Nullable InitOptions initOptions,
                            @Nullable InitCallback callback) {
        Context appContext = context.getApplicationContext();
        init(new DefaultContextProvider(appContext), apiKey, userId, Logger.LogLevel.WARN, initOptions, callback);
    }

    /**
     * Initialize GetTranslated SDK with user ID, log level, custom server URL and callback
     *
     * @param context Application context
     * @param apiKey Your GetTranslated API key
     * @param userId Specific user ID
     * @param logLevel Logging verbosity level
     * @param initOptions Optional init options including custom server URL
     * @param callback Callback for initialization success or error
     */
    public static void init(Context context, String apiKey, String userId, Logger.LogLevel logLevel,
                            @Nullable InitOptions initOptions, @Nullable InitCallback callback) {
        Context appContext = context.getApplicationContext();
        init(new DefaultContextProvider(appContext), apiKey, userId, logLevel, initOptions, callback);
    }

    /**
     * Internal init method for dependency injection and testing
     */
    static void init(ContextProvider contextProvider, String apiKey, String userId, Logger.LogLevel logLevel,
                     @Nullable InitOptions initOptions, @Nullable InitCallback callback) {
        // Applied before the already-initialized check, so the server override is set even when
        // this call returns early.
        if (initOptions != null && initOptions.serverUrl != null && !initOptions.serverUrl.trim().isEmpty()) {
            Constants.setServer(initOptions.serverUrl.trim());
        }

        // A repeat init on a live instance reports success and ignores the new key, user id and
        // log level.
        if (instance != null && instance.initialized) {
            Logger.logDebug("Already initialized");
            if (callback != null) {
                callback.onInitSuccess();
            }
            return;
        }

        // This is also true while the first init request is still pending, so that instance is
        // dropped and rebuilt.
        if (instance != null && !instance.initialized) {
            Logger.logDebug("Clearing previous failed initialization attempt");
            instance = null;
        }

        // Runs before the constructor and instance.init, so their logging and the static logger
        // used in the network callbacks are configured.
        Logger.init(logLevel, true, false);
        logger = Logger.getInstance();

        instance = new GetTranslated(contextProvider, apiKey, userId);
        instance.init(callback);
    }

    /**
     * Internal init method for dependency injection and testing
     */
    static void init(ContextProvider contextProvider, String apiKey, String userId, Logger.LogLevel logLevel) {
        init(contextProvider, apiKey, userId, logLevel, null, null);
    }

    /**
     * Set a custom network factory (useful for testing)
     */
    public static void setNetworkFactory(NetworkRunnableFactory factory) {
        networkFactory = factory;
    }

    /**
     * Reset to default network factory
     */
    public static void resetNetworkFactory() {
        networkFactory = new DefaultNetworkRunnableFactory();
    }

    /**
     * Set a custom executor service (useful for testing)
     */
    static void setExecutorService(ExecutorService executor) {
        executorService = executor;
    }

    /**
     * Reset to default executor service
     */
    static void resetExecutorService() {
        executorService = null;
    }

    /**
     * Get the executor service (for testing and production)
     */
    private static ExecutorService getExecutorService() {
        // Returns the injected executor for tests; otherwise the shared pool.
        if (executorService != null) {
            return executorService;
        }
        return DEFAULT_EXECUTOR_SERVICE;
    }

    /**
     * Log in with a user id.
     *
     * @param username The user id to login with
     */
    public static void login(String username) {
        login(username, null);
    }

    /**
     * Log in with a user id and callback.
     *
     * @param username The user id to login with
     * @param callback Callback for login success or error
     */
    public static void login(String username, @Nullable InitCallback callback) {
        if (username == null || username.trim().isEmpty())
            throw new IllegalArgumentException("User id cannot be null or empty");

        if (instance == null)
            throw new IllegalStateException("GetTranslated SDK has not been initialized");

        username = username.trim();
        // Same user after trimming: report success and send no request.
        if (username.equals(instance.userId)) {
            Logger.logInfo(username + " already logged in");
            if (callback != null) {
                callback.onInitSuccess();
            }
            return;
        }

        // Only an anonymous-to-named switch is reported to the server. A switch between named
        // users sends nothing.
        if (instance.isAnonymousUserId)
            instance.logLogin(instance.userId, username);

        // The new instance starts with an empty set, so the old languages are carried over. This
        // keeps setLanguage validation working before the new init response arrives.
        Set<String> preservedLanguages = new HashSet<>(instance.supportedLanguages);
        ContextProvider contextProvider = instance.contextProvider;
        String apiKey = instance.key;

        // instance.init catches its own errors, so this mainly covers the constructor. On failure
        // the instance is cleared, the callback gets code 0 and the exception is rethrown, so the
        // host must call init again.
        try {
            instance = new GetTranslated(contextProvider, apiKey, username);
            instance.supportedLanguages.addAll(preservedLanguages);
            instance.init(callback);
        } catch (Exception e) {
            Logger.logError("Login failed, clearing instance", e);
            instance = null;
            if (callback != null) {
                callback.onInitError(0, "Login re-initialization failed: " + e.getMessage());
            }
            throw new RuntimeException("Login failed", e);
        }
    }

    /**
     * Log out and return to an anonymous user.
     */
    public static void logout() {
        logout(null);
    }

    /**
     * Log out and return to an anonymous user with callback.
     *
     * @param callback Callback for logout success or error
     */
    public static void logout(@Nullable InitCallback callback) {
        if (instance == null) {
            throw new IllegalStateException("GetTranslated SDK has not been initialized");
        }

        Logger.logInfo("Logging out and returning to anonymous user");

        Set<String> preservedLanguages = new HashSet<>(instance.supportedLanguages);
        ContextProvider contextProvider = instance.contextProvider;
        String apiKey = instance.key;

        try {
            // Must happen before the constructor runs. Otherwise the null-userId path would reuse
            // the stored id instead of generating a fresh anonymous one.
            StorageKeys.removeStoredUserId(instance.prefs);
            instance = new GetTranslated(contextProvider, apiKey, null);
            instance.supportedLanguages.addAll(preservedLanguages);
            instance.init(callback);
        } catch (Exception e) {
            Logger.logError("Logout failed, clearing instance", e);
            instance = null;
            if (callback != null) {
                callback.onInitError(0, "Logout re-initialization failed: " + e.getMessage());
            }
            throw new RuntimeException("Logout failed", e);
        }
    }

    /**
     * Set the language to use instead of the default device language
     *
     * @param override Language code
     */
    public static void setLanguage(String override) {
        if (instance == null) {
            Logger.logWarn("Not initialized");
            return;
        }

        // The override is saved under the current user id, so it does not follow a login or
        // logout.
        instance.setLanguage(override, true);
    }

    /**
     * Returns a set of language codes supported by your API key. The set will be empty if the SDK
     * is not initialized.
     */
    public static Set<String> getLanguages() {
        if (instance == null) {
            return Collections.emptySet();
        }
        Logger.logDebug("getLanguages() returning " + instance.supportedLanguages.size() + " languages: " + instance.supportedLanguages);
        // A read-only live view: languages added later by the init response show through it.
        return Collections.unmodifiableSet(instance.supportedLanguages);
    }

    /**
     * Returns whether initialization was successful
     */
    public static boolean isInitialized() {
        return instance != null && instance.initialized;
    }

    /**
     * Return current language code
     *
     * @return Language code
     */
    public static String getCurrentLanguage() {
        // Returns "en" when there is no instance.
        return instance != null ? instance.language : "en";
    }

    /**
     * Get a translated version of the given string
     *
     * @param text Text to translate
     * @return Translated text or original text if translation not ready
     */
    public static String getDynamicString(String text) {
        return getDynamicString(text, null);
    }

    /**
     * Get a translated version of the given string with callback
     *
     * @param text Text to translate
     * @param callback Optional callback for translation ready or error
     * @return Translated text or original text if translation not ready
     */
    public static String getDynamicString(String text, TranslationCallback callback) {
        if (instance == null) {
            String message = "Not initialized";
            Logger.logWarn(message);
            if (callback != null) {
                callback.onTranslationError(message);
            }
            return text;
        }

        // Returns the original text when no cached translation exists yet; the translation then
        // arrives through the callback.
        return instance.getTranslation(text, callback);
    }

    // Private implementation methods

    void init(@Nullable InitCallback callback) {
        try {
            // Detect device language before making network call
            language = LanguageDetection.getDeviceLanguage(contextProvider);

            JsonObject data = new JsonObject();
            data.addProperty("userId", userId);
            data.addProperty("lang", language);
            data.addProperty("version", Version.VERSION);
            data.addProperty("app_name", getAppName());
            data.addProperty("app_package", contextProvider.getPackageName());

            ExecutorService executor = getExecutorService();
            // A null app name makes UserAgent use the format without an app part.
            String agent = UserAgent.generate(getAppName());

            executor.execute(networkFactory.create(URI.create(Constants.getInitUri()).toURL(), data, key, agent, new NetworkRunnable.Callback() {
                @Override
                public void onSuccess(JsonObject response) {
                    logger.debug("Init response", response.toString());

                    // Entries may be plain strings or objects with a "code" field. Nulls, other
                    // types and empty codes are skipped, and duplicates collapse in the set.
                    if (response.has("languages")) {
                        JsonArray langs = response.getAsJsonArray("languages");
                        if (langs != null) {
                            int addedCount = 0;
                            for (int i = 0; i < langs.size(); i++) {
                                JsonElement element = langs.get(i);
                                if (element != null && !element.isJsonNull()) {
                                    String languageCode = null;

                                    if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                                        languageCode = element.getAsString();
                                    } else if (element.isJsonObject()) {
                                        JsonObject langObj = element.getAsJsonObject();
                                        if (langObj.has("code") && langObj.get("code").isJsonPrimitive()) {
                                            languageCode = langObj.get("code").getAsString();
                                        }
                                    }

                                    if (languageCode != null && !languageCode.isEmpty()) {
                                        supportedLanguages.add(languageCode);
                                        addedCount++;
                                    }
                                }
                            }
                            logger.info("Loaded " + addedCount + " languages from init response. Total: " + supportedLanguages.size());

                            // The base language is added so it is always accepted by setLanguage.
                            if (response.has("base_language")) {
                                String baseLang = response.get("base_language").getAsString();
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

                    // Must be assigned before resolveLanguage, which uses it as the
                    // device-matching fallback. It defaults to "en" when the response has no
                    // base_language.
                    baseLanguage = response.has("base_language") ? response.get("base_language").getAsString() : "en";
                    String newLanguage = resolveLanguage(response);
                    language = newLanguage;

                    // Apply language configuration
                    Locale locale = Locale.forLanguageTag(newLanguage);
                    contextProvider.updateLanguageConfiguration(locale);

                    // The stored project name is the fallback that getAppName uses when the
                    // context provider reports no name.
                    String projectName = response.has("project") ? response.get("project").getAsString() : null;
                    if (projectName != null && !projectName.isEmpty()) {
                        StorageKeys.storeAppName(prefs, projectName);
                    }

                    // Must be set before syncTranslations, which returns at once while initialized
                    // is false.
                    initialized = true;
                    if (callback != null) {
                        callback.onInitSuccess();
                    }
                    syncTranslations();
                }

                @Override
                public void onError(int statusCode) {
                    String errorMessage = getErrorMessage(statusCode);
                    logger.error("Initialization error code " + statusCode + ": " + errorMessage);
                    // The instance stays in place uninitialized; the next init call discards and
                    // rebuilds it.
                    initialized = false;
                    if (callback != null) {
                        callback.onInitError(statusCode, errorMessage);
                    }
                }
            }));

        } catch (Exception e) {
            // Errors building the request, such as a malformed server URL, are reported with code
            // 0.
            logger.error("Initialization exception", e);
            initialized = false;
            if (callback != null) {
                callback.onInitError(0, "Initialization failed: " + e.getMessage());
            }
        }
    }

    /**
     * Fire-and-forget: the result is only logged, and login proceeds whether or not this request
     * succeeds.
     */
    void logLogin(String originalUserId, String loginUserId) {
        try {
            JsonObject data = new JsonObject();
            data.addProperty("userId", originalUserId);
            data.addProperty("loginUserId", loginUserId);
            data.addProperty("version", Version.VERSION);
            data.addProperty("app_name", getAppName());

            ExecutorService executor = getExecutorService();
            String agent = UserAgent.generate(getAppName());

            executor.execute(networkFactory.create(URI.create(Constants.getLoginUri()).toURL(), data, key, agent, new NetworkRunnable.Callback() {
                @Override
                public void onSuccess(JsonObject response) {
                    logger.info(loginUserId + " logged in.");
                }

                @Override
                public void onError(int statusCode) {
                    logger.error("Login for " + loginUserId + " error code " + statusCode);
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before init, everything counts as base language, so text is returned untranslated.
     */
    boolean isInBaseLanguage() {
        if (!initialized) return true; // Default to not translating before init
        return language.equals(baseLanguage);
    }

    /**
     * Does nothing in the base language. last_sync is tracked per language. timeNow is taken when
     * the request is built and stored only on success, so a failed sync is retried from the same
     * point.
     */
    void syncTranslations() {
        if (isInBaseLanguage()) {
            return;
        }

        try {
            String syncLanguage = language;
            long lastSync = StorageKeys.getLastSyncTimestamp(prefs, syncLanguage);
            long timeNow = System.currentTimeMillis();

            JsonObject data = new JsonObject();
            data.addProperty("lang", syncLanguage);
            data.addProperty("version", Version.VERSION);
            data.addProperty("app_name", getAppName());
            data.addProperty("last_sync", lastSync);

            ExecutorService executor = getExecutorService();
            String agent = UserAgent.generate(getAppName());

            executor.execute(networkFactory.create(URI.create(Constants.getSyncUri()).toURL(), data, key, agent, new NetworkRunnable.Callback() {
                @Override
                public void onSuccess(JsonObject response) {
                    logger.debug("Sync response", response.toString());

                    StorageKeys.setLastSyncTimestamp(prefs, syncLanguage, timeNow);

                    SharedPreferences.Editor editor = prefs.edit();
                    JsonArray translations = response.getAsJsonArray("translations");
                    if (translations != null && translations.size() > 0) {
                        for (int i = 0; i < translations.size(); i++) {
                            JsonObject translation = translations.get(i).getAsJsonObject();
                            String lang = translation.get("lang").getAsString();
                            String text = translation.get("string").getAsString();
                            String result = translation.get("translation").getAsString();
                            // Entries with any empty field are skipped. Each entry is cached under
                            // its own "lang" value, not necessarily the current language.
                            if (!lang.isEmpty() && !text.isEmpty() && !result.isEmpty()) {
                                StorageKeys.cacheTranslation(prefs, lang, text, result);
                            }
                        }
                    }
                    editor.apply();
                }

                @Override
                public void onError(int statusCode) {
                    logger.error("Sync error code " + statusCode);
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the original text in the base language, the cached text on a hit, and otherwise the
     * original text while a request runs. Empty or missing results are not cached, so the next
     * call requests again.
     */
    String getTranslation(String text, @Nullable TranslationCallback callback) {
        if (isInBaseLanguage()) {
            if (callback != null) {
                callback.onTranslationReady(text);
            }
            return text;
        }

        String translation = StorageKeys.getCachedTranslation(prefs, language, text);
        if (translation != null) {
            if (callback != null) {
                callback.onTranslationReady(translation);
            }
            return translation;
        }

        try {
            String requestLanguage = language;
            JsonObject data = new JsonObject();
            data.addProperty("text", text);
            data.addProperty("lang", requestLanguage);
            data.addProperty("app_name", getAppName());
            data.addProperty("version", Version.VERSION);

            ExecutorService executor = getExecutorService();
            String agent = UserAgent.generate(getAppName());

            executor.execute(networkFactory.create(URI.create(Constants.getTranslateUri()).toURL(), data, key, agent, new NetworkRunnable.Callback() {
                @Override
                public void onSuccess(JsonObject response) {
                    if (!response.has("translation") || response.get("translation").isJsonNull()) {
                        if (callback != null) {
                            callback.onTranslationError("Missing translation key in response");
                        }
                        return;
                    }

                    String translation = response.get("translation").getAsString();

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
                public void onError(int statusCode) {
                    String message = "getDynamicString error code " + statusCode;
                    logger.error(message);
                    if (callback != null) {
                        callback.onTranslationError(message);
                    }
                }
            }));

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onTranslationError(e.getMessage());
            }
        }

        return text;
    }

    /**
     * Unknown codes are ignored while the language set is non-empty. An empty set accepts any
     * code. With save, the override is stored per user and used by resolveLanguage on later inits.
     */
    void setLanguage(String override, boolean save) {
        if (!supportedLanguages.isEmpty() && !supportedLanguages.contains(override)) {
            Logger.logWarn(override + " is not one of " + printSet(supportedLanguages));
            return;
        }

        Logger.logInfo("Language override: " + override);
        language = override;
        Locale locale = Locale.forLanguageTag(override);
        contextProvider.updateLanguageConfiguration(locale);

        if (save) {
            StorageKeys.setUserLanguageOverride(prefs, userId, override);
        }
    }

    /**
     * Removes only the stored override. The current language and locale stay as they are until the
     * next init.
     */
    void unsetLanguage() {
        Logger.logInfo("Language override: none");
        StorageKeys.removeUserLanguageOverride(prefs, userId);
    }

    /**
     * Example: for package "com.example.app" the result is 12 random characters, "@", then the
     * package, 28 characters in all.
     */
    static String getRandomUserId(String appPackage) {
        StringBuilder id = new StringBuilder(ID_LENGTH);
        for(int i = 0; i < ID_LENGTH; i++) {
            int index = RANDOM.nextInt(ID_ALPHABET.length());
            id.append(ID_ALPHABET.charAt(index));
        }
        return id + "@" +  appPackage;
    }

    /**
     * Precedence: a server override (stored, and not checked against the language set), then the
     * saved user override if still supported or the set is empty, then the best device match with
     * baseLanguage as fallback. A response without a server override clears the stored one.
     */
    private String resolveLanguage(JsonObject initResponse) {
        if (initResponse.has("language_override")) {
            String serverOverride = initResponse.get("language_override").getAsString();
            StorageKeys.setServerLanguageOverride(prefs, userId, serverOverride);
            Logger.logInfo("Using server language override: " + serverOverride);
            return serverOverride;
        } else {
            StorageKeys.removeServerLanguageOverride(prefs, userId);
        }

        // Check saved preference
        String savedLanguage = StorageKeys.getUserLanguageOverride(prefs, userId);
        if (savedLanguage != null && (supportedLanguages.isEmpty() || supportedLanguages.contains(savedLanguage))) {
            Logger.logInfo("Using saved language preference: " + savedLanguage);
            return savedLanguage;
        }

        // Use device language matching with baseLanguage fallback
        String[] availableLanguages = supportedLanguages.toArray(new String[0]);
        String fallbackLanguage = baseLanguage != null ? baseLanguage : "en";
        String deviceLanguage = LanguageDetection.getBestDeviceLanguage(availableLanguages, fallbackLanguage);
        Logger.logInfo("Using device language with smart matching: " + deviceLanguage);
        return deviceLanguage;
    }

    /**
     * Example: {"de", "fr"} gives "[de, fr]" in set iteration order; an empty set gives "[]".
     */
    static String printSet(Set<String> initialSet) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (String element : initialSet) {
            sb.append(element).append(", ");
        }
        if (!initialSet.isEmpty()) {
            sb.setLength(sb.length() - 2); // Remove the last ", "
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Order: the context provider's name, then the project name stored from an init response, else
     * null.
     */
    String getAppName() {
        String detectedAppName = contextProvider.getAppName();

        if (detectedAppName != null && !detectedAppName.isEmpty()) {
            return detectedAppName;
        }

        if (prefs != null) {
            String storedAppName = StorageKeys.getStoredAppName(prefs);
            if (storedAppName != null && !storedAppName.isEmpty()) {
                Logger.logDebug("Using stored app name as fallback:", storedAppName);
                return storedAppName;
            }
        }

        return null;
    }

    /**
     * Get human-readable error message for HTTP status codes
     */
    private static String getErrorMessage(int statusCode) {
        // 0 means no HTTP status was received.
        switch (statusCode) {
            case 401:
                return "Unauthorized - invalid API key";
            case 403:
                return "Permission denied - API key lacks required permissions";
            case 400:
                return "Bad request - invalid parameters";
            case 404:
                return "Not found - endpoint or resource not found";
            case 500:
                return "Internal server error";
            case 503:
                return "Service unavailable";
            case 0:
                return "Network error or connection failed";
            default:
                return "HTTP error " + statusCode;
        }
    }
}
