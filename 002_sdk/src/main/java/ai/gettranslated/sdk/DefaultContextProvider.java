/*
 * Supplies app and device details from an Android Context: the application label, the package name
 * and the current resource locale. It also exposes one SharedPreferences instance and applies a
 * chosen locale. The preferences are opened once in the constructor under Constants.PREF_KEY in
 * private mode, and every getSharedPreferences call returns that same instance. Failures are
 * logged through Logger and turn into null or Locale.getDefault() instead of propagating.
 */
package ai.gettranslated.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

class DefaultContextProvider implements ContextProvider {
    private final Context context;
    private final SharedPreferences sharedPreferences;

    public DefaultContextProvider(@NonNull Context context) {
        if (context instanceof Activity) {
            // This only logs a warning; the Activity is still stored and held for the lifetime of
            // this provider.
            Logger.logWarn("Warning: Using Activity context may cause memory leaks. Consider using getApplicationContext() instead.");
        }
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences(Constants.PREF_KEY, Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public String getAppName() {
        if (context == null) return null;

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            String appName = packageManager.getApplicationLabel(applicationInfo).toString();
            // An empty label is mapped to null, so callers only need to handle one "no name"
            // result.
            return (appName != null && !appName.isEmpty()) ? appName : null;
        } catch (Exception e) {
            Logger.logWarn("Failed to get app name from package manager:", e);
            return null;
        }
    }

    @Nullable
    @Override
    public String getPackageName() {
        if (context == null) return null;
        return context.getPackageName();
    }

    @Nullable
    @Override
    public Locale getDeviceLocale() {
        if (context == null) return Locale.getDefault();

        try {
            Configuration config = context.getResources().getConfiguration();
            // When the configuration or its locale is missing, control falls through to the JVM
            // default below.
            if (config != null && config.locale != null) {
                return config.locale;
            }
        } catch (Exception error) {
            Logger.logWarn("Failed to get locale from context:", error);
        }

        return Locale.getDefault();
    }

    @Nullable
    @Override
    public SharedPreferences getSharedPreferences() {
        return this.sharedPreferences;
    }

    @Override
    public void updateLanguageConfiguration(@NonNull Locale locale) {
        if (context == null) return;

        try {
            // The JVM default is set first so later Locale.getDefault() callers see the new
            // locale. If a later step throws, that default change stays in place.
            Locale.setDefault(locale);

            Configuration config = context.getResources().getConfiguration();
            // This changes the Configuration object obtained from the resources, then
            // updateConfiguration applies it, so lookups through this context's resources use the
            // new locale.
            config.setLocale(locale);
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

            Logger.logInfo("Locale set to: " + locale);
        } catch (Exception e) {
            Logger.logWarn("Failed to update language configuration:", e);
        }
    }
}
