package ai.gettranslated.sdk;

import android.content.SharedPreferences;

/**
 * Utility class for generating traceable SharedPreferences storage keys
 * Follows reverse domain pattern: ai.gettranslated.sdk_<category>_<context>_<key>
 */
public class StorageKeys {
    
    /**
     * Throwing also blocks instantiation through reflection.
     */
    private StorageKeys() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
    
    
    // SharedPreferences keys prefix
    public static final String PREFIX = "ai.gettranslated.sdk";
    
    // Storage categories for organization
    public static final String CATEGORY_USER = "user";
    /**
     * Category values end up inside every key; changing one orphans data already stored under the
     * old keys.
     */
    public static final String CATEGORY_LANGUAGE = "lang";
    public static final String CATEGORY_TRANSLATION = "trans";
    public static final String CATEGORY_SYNC = "sync";
    public static final String CATEGORY_CONFIG = "config";
    
    /**
     * Generate a traceable storage key
     * @param category The category of the key (user, lang, trans, sync, etc.)
     * @param identifier Unique identifier for this key
     * @param suffix Additional suffix information
     * @return Formatted storage key
     */
    public static String generateKey(String category, String identifier, String suffix) {
        // Parts are joined with "_" and not escaped, so keys stay distinct only while identifiers
        // and suffixes cannot shift the split. Identifier "a_b" with suffix "c" and identifier "a"
        // with suffix "b_c" both give "ai.gettranslated.sdk_user_a_b_c". For example, ("lang",
        // "fr", "last_sync") gives "ai.gettranslated.sdk_lang_fr_last_sync".
        return PREFIX + "_" + category + "_" + identifier + "_" + suffix;
    }
    
    /**
     * Generate a user-specific storage key
     * @param userId User identifier
     * @param suffix Key suffix
     * @return Formatted user key
     */
    public static String generateUserKey(String userId, String suffix) {
        return generateKey(CATEGORY_USER, userId, suffix);
    }
    
    /**
     * Generate a language-specific storage key
     * @param language Language code
     * @param suffix Key suffix
     * @return Formatted language key
     */
    public static String generateLanguageKey(String language, String suffix) {
        return generateKey(CATEGORY_LANGUAGE, language, suffix);
    }
    
    /**
     * Generate a translation-specific storage key
     * @param languageCode Language code for the translation
     * @param text Original text being translated
     * @return Formatted translation key
     */
    public static String generateTranslationKey(String languageCode, String text) {
        // Only the 32-bit String.hashCode of the text is kept, so texts with equal hashes share
        // one key and one cached translation. The hash is appended to the language code with no
        // separator and may be negative. "fr" with text "a" (hash 97) gives
        // "ai.gettranslated.sdk_trans_fr97_translation". A null text throws.
        int hash = text.hashCode();
        return generateKey(CATEGORY_TRANSLATION, languageCode + hash, "translation");
    }
    
    // User association keys
    
    /**
     * Get user's selected language override from SharedPreferences
     * @param prefs SharedPreferences instance
     * @param userId User identifier
     * @return Selected language code or null if not set
     */
    public static String getUserLanguageOverride(SharedPreferences prefs, String userId) {
        String key = generateUserKey(userId, "language_override");
        // The key depends on userId, so overrides stored under one user ID are not seen once a
        // different user ID is passed.
        return prefs.getString(key, null);
    }
    

    /**
     * Set user's selected language override
     * @param prefs SharedPreferences instance
     * @param userId User identifier
     * @param language The language code to save
     */
    public static void setUserLanguageOverride(SharedPreferences prefs, String userId, String language) {
        SharedPreferences.Editor editor = prefs.edit();
        String key = generateUserKey(userId, "language_override");
        editor.putString(key, language);
        // apply() updates the in-memory map at once and writes to disk in the background without
        // reporting failure, so a following get in this process already sees the value.
        editor.apply();
    }
    
    /**
     * Remove user's language override
     * @param prefs SharedPreferences instance
     * @param userId User identifier
     */
    public static void removeUserLanguageOverride(SharedPreferences prefs, String userId) {
        SharedPreferences.Editor editor = prefs.edit();
        String key = generateUserKey(userId, "language_override");
        editor.remove(key);
        editor.apply();
    }
    
    /**
     * Get server language settings for a user from SharedPreferences
     * @param prefs SharedPreferences instance
     * @param userId User identifier
     * @return Server language settings or null if not set
     */
    public static String getServerLanguageOverride(SharedPreferences prefs, String userId) {
        // Kept under a separate suffix from the user's own override, so setting or removing one
        // never changes the other.
        String key = generateUserKey(userId, "server_override");
        return prefs.getString(key, null);
    }
    
    /**
     * Set server language settings for a user
     * @param prefs SharedPreferences instance
     * @param userId User identifier
     * @param language The language code to save
     */
    public static void setServerLanguageOverride(SharedPreferences prefs, String userId, String language) {
        SharedPreferences.Editor editor = prefs.edit();
        String key = generateUserKey(userId, "server_override");
        editor.putString(key, language);
        editor.apply();
    }
    
    /**
     * Remove server language settings for a user
     * @param prefs SharedPreferences instance
     * @param userId User identifier
     */
    public static void removeServerLanguageOverride(SharedPreferences prefs, String userId) {
        SharedPreferences.Editor editor = prefs.edit();
        String key = generateUserKey(userId, "server_override");
        editor.remove(key);
        editor.apply();
    }

    /**
     * Generate a user-associated translation key
     * @param userId User identifier
     * @param languageCode Language code
     * @param text Original text being translated
     * @return Formatted user-translation key
     */
    public static String generateUserTranslationKey(String userId, String languageCode, String text) {
        int hash = text.hashCode();
        // Uses the same hashing as generateTranslationKey, with the user ID in front. "u1", "fr"
        // and "a" give "ai.gettranslated.sdk_trans_u1_fr97_translation".
        return generateKey(CATEGORY_TRANSLATION, userId + "_" + languageCode + hash, "translation");
    }
    
    // Sync keys
    
    /**
     * Get last sync timestamp from SharedPreferences
     * @param prefs SharedPreferences instance
     * @param language Language code
     * @return Timestamp of last sync, 0 if never synced
     */
    public static long getLastSyncTimestamp(SharedPreferences prefs, String language) {
        String key = generateLanguageKey(language, "last_sync");
        // A missing key reads as 0, so a stored timestamp of 0 cannot be told apart from never
        // synced.
        return prefs.getLong(key, 0L);
    }
    
    /**
     * Set last sync timestamp
     * @param prefs SharedPreferences instance
     * @param language Language code
     * @param timestamp Timestamp to save
     */
    public static void setLastSyncTimestamp(SharedPreferences prefs, String language, long timestamp) {
        SharedPreferences.Editor editor = prefs.edit();
        String key = generateLanguageKey(language, "last_sync");
        editor.putLong(key, timestamp);
        editor.apply();
    }
    
    // Configuration keys
    
    /**
     * Get stored User ID from SharedPreferences
     * @param prefs SharedPreferences instance
     * @return Stored User ID or null if not set
     */
    public static String getStoredUserId(SharedPreferences prefs) {
        // The fixed identifier "global" means one user ID per preferences file, not one per user.
        String key = generateKey(CATEGORY_CONFIG, "global", "user_id");
        return prefs.getString(key, null);
    }
    
    /**
     * Store User ID to SharedPreferences
     * @param prefs SharedPreferences instance
     * @param userId User ID to store
     */
    public static void storeUserId(SharedPreferences prefs, String userId) {
        SharedPreferences.Editor editor = prefs.edit();
        String key = generateKey(CATEGORY_CONFIG, "global", "user_id");
        editor.putString(key, userId);
        editor.apply();
    }
    
    /**
     * Remove stored User ID from SharedPreferences
     * @param prefs SharedPreferences instance
     */
    public static void removeStoredUserId(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        String key = generateKey(CATEGORY_CONFIG, "global", "user_id");
        editor.remove(key);
        editor.apply();
    }
    
    /**
     * Get stored app name from SharedPreferences
     * @param prefs SharedPreferences instance
     * @return Stored app name or null if not set
     */
    public static String getStoredAppName(SharedPreferences prefs) {
        String key = generateKey(CATEGORY_CONFIG, "global", "app_name");
        return prefs.getString(key, null);
    }
    
    /**
     * Store app name to SharedPreferences
     * @param prefs SharedPreferences instance
     * @param appName App name to store
     */
    public static void storeAppName(SharedPreferences prefs, String appName) {
        SharedPreferences.Editor editor = prefs.edit();
        String key = generateKey(CATEGORY_CONFIG, "global", "app_name");
        editor.putString(key, appName);
        editor.apply();
    }
    
    /**
     * Remove stored app name from SharedPreferences
     * @param prefs SharedPreferences instance
     */
    public static void removeStoredAppName(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        String key = generateKey(CATEGORY_CONFIG, "global", "app_name");
        editor.remove(key);
        editor.apply();
    }
    
    // Translation cache keys
    
    /**
     * Get cached translation from SharedPreferences
     * @param prefs SharedPreferences instance
     * @param languageCode Target language
     * @param text Original text
     * @return Cached translation or null if not cached
     */
    public static String getCachedTranslation(SharedPreferences prefs, String languageCode, String text) {
        String key = generateTranslationKey(languageCode, text);
        // Looks up the user-independent cache; a translation stored with cacheUserTranslation is
        // not found here.
        return prefs.getString(key, null);
    }
    
    /**
     * Get cached translation for a specific user from SharedPreferences
     * @param prefs SharedPreferences instance
     * @param userId User identifier
     * @param languageCode Target language
     * @param text Original text
     * @return Cached translation or null if not cached
     */
    public static String getUserCachedTranslation(SharedPreferences prefs, String userId, String languageCode, String text) {
        String key = generateUserTranslationKey(userId, languageCode, text);
        return prefs.getString(key, null);
    }
    
    /**
     * Cache translation in SharedPreferences
     * @param prefs SharedPreferences instance
     * @param languageCode Target language
     * @param text Original text
     * @param translation Translated text
     */
    public static void cacheTranslation(SharedPreferences prefs, String languageCode, String text, String translation) {
        SharedPreferences.Editor editor = prefs.edit();
        String key = generateTranslationKey(languageCode, text);
        editor.putString(key, translation);
        editor.apply();
    }
    
    /**
     * Cache translation for a specific user
     * @param prefs SharedPreferences instance
     * @param userId User identifier
     * @param languageCode Target language
     * @param text Original text
     * @param translation Translated text
     */
    public static void cacheUserTranslation(SharedPreferences prefs, String userId, String languageCode, String text, String translation) {
        SharedPreferences.Editor editor = prefs.edit();
        String key = generateUserTranslationKey(userId, languageCode, text);
        editor.putString(key, translation);
        editor.apply();
    }
    
    /**
     * Remove cached translation
     * @param prefs SharedPreferences instance
     * @param languageCode Target language
     * @param text Original text
     */
    public static void removeCachedTranslation(SharedPreferences prefs, String languageCode, String text) {
        SharedPreferences.Editor editor = prefs.edit();
        // Removes by the same hashed key, so it also removes a translation cached for a different
        // text with the same hash.
        String key = generateTranslationKey(languageCode, text);
        editor.remove(key);
        editor.apply();
    }
    
    /**
     * Remove cached translation for a specific user
     * @param prefs SharedPreferences instance
     * @param userId User identifier
     * @param languageCode Target language
     * @param text Original text
     */
    public static void removeUserCachedTranslation(SharedPreferences prefs, String userId, String languageCode, String text) {
        SharedPreferences.Editor editor = prefs.edit();
        String key = generateUserTranslationKey(userId, languageCode, text);
        editor.remove(key);
        editor.apply();
    }
}
