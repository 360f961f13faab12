/*
 * Checks StorageKeys' key names and its reads and writes against the same preferences file the SDK
 * uses. Keys are built from a common prefix, a category, an identifier and a suffix, so values for
 * different users, languages and texts never share a key. Absent values read as null, or 0 for
 * sync timestamps.
 */
package ai.gettranslated.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageKeysTest {

    /**
     * The same file name the SDK tests read through, so the values written here are the ones the
     * SDK would see.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("ai.gettranslated.sdk", Context.MODE_PRIVATE);

    @Test
    public void keysFollowThePrefixCategoryIdentifierSuffixForm() {
        assertEquals("ai.gettranslated.sdk_lang_fr_last_sync", StorageKeys.generateLanguageKey("fr", "last_sync"));
        assertEquals("ai.gettranslated.sdk_user_u1_language_override", StorageKeys.generateUserKey("u1", "language_override"));
        // The text itself is not written into the key: "a" appears as 97 after the language code.
        assertEquals("ai.gettranslated.sdk_trans_fr97_translation", StorageKeys.generateTranslationKey("fr", "a"));
        // The user id comes before the language and text part, which keeps per-user translations
        // apart from the global ones.
        assertEquals("ai.gettranslated.sdk_trans_u1_fr97_translation", StorageKeys.generateUserTranslationKey("u1", "fr", "a"));
    }

    @Test
    public void globalAndPerUserTranslationCachesAreSeparate() {
        StorageKeys.cacheTranslation(prefs, "fr", "Hello", "Bonjour");
        // A global entry is not visible through the per-user lookup for the same language and
        // text.
        assertNull(StorageKeys.getUserCachedTranslation(prefs, "u1", "fr", "Hello"));
        StorageKeys.cacheUserTranslation(prefs, "u1", "fr", "Hello", "Salut");
        assertEquals("Bonjour", StorageKeys.getCachedTranslation(prefs, "fr", "Hello"));
        assertEquals("Salut", StorageKeys.getUserCachedTranslation(prefs, "u1", "fr", "Hello"));

        StorageKeys.removeCachedTranslation(prefs, "fr", "Hello");
        assertNull(StorageKeys.getCachedTranslation(prefs, "fr", "Hello"));
        // Removing the global entry leaves the per-user one in place.
        assertEquals("Salut", StorageKeys.getUserCachedTranslation(prefs, "u1", "fr", "Hello"));
        StorageKeys.removeUserCachedTranslation(prefs, "u1", "fr", "Hello");
        assertNull(StorageKeys.getUserCachedTranslation(prefs, "u1", "fr", "Hello"));
    }

    @Test
    public void storedValuesAreKeptPerUserAndPerLanguage() {
        // The id is stored exactly as given, including the "@".
        StorageKeys.storeUserId(prefs, "anon@app");
        StorageKeys.storeAppName(prefs, "Demo App");
        StorageKeys.setUserLanguageOverride(prefs, "u1", "fr");
        StorageKeys.setServerLanguageOverride(prefs, "u1", "de");
        StorageKeys.setLastSyncTimestamp(prefs, "fr", 42L);
        assertEquals("anon@app", StorageKeys.getStoredUserId(prefs));
        assertEquals("Demo App", StorageKeys.getStoredAppName(prefs));
        assertEquals("fr", StorageKeys.getUserLanguageOverride(prefs, "u1"));
        // A user with no stored override reads as null.
        assertNull(StorageKeys.getUserLanguageOverride(prefs, "u2"));
        assertEquals(42L, StorageKeys.getLastSyncTimestamp(prefs, "fr"));
        // A language never synced reads as 0, not null, so the value can be sent as a last_sync
        // time straight away.
        assertEquals(0L, StorageKeys.getLastSyncTimestamp(prefs, "de"));

        StorageKeys.removeServerLanguageOverride(prefs, "u1");
        assertNull(StorageKeys.getServerLanguageOverride(prefs, "u1"));
        // Server and user overrides have separate keys, so removing the server one keeps the
        // user's choice.
        assertEquals("fr", StorageKeys.getUserLanguageOverride(prefs, "u1"));
        StorageKeys.removeStoredUserId(prefs);
        StorageKeys.removeStoredAppName(prefs);
        assertNull(StorageKeys.getStoredUserId(prefs));
        assertNull(StorageKeys.getStoredAppName(prefs));
    }
}
