/*
 * Backs ContextProvider with an Android Context: it opens the SDK's private preferences file once
 * at construction, reads the app label, package name and configured locale from the context, and
 * applies a language by changing the JVM default locale. Failed lookups and a null context fall
 * back to null or Locale.getDefault() instead of throwing.
 */
package ai.gettranslated.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Default implementation of ContextProvider that uses Android Context.
 */
class DefaultContextProvider implements ContextProvider {
    private final Context context;
    private final SharedPreferences sharedPreferences;
    
    /**
     * Create a new DefaultContextProvider
     * @param context The Android context
     */
    public DefaultContextProvider(Context context) {
        // Warn if the context is an Activity context
        if (context instanceof Activity) {
            // Only a warning is logged; the Activity is still kept in the final field below, so it
            // stays reachable for as long as this provider does.
            Logger.logWarn("Warning: Using Activity context may cause memory leaks. Consider using getApplicationContext() instead.");
        }
        
        this.context = context;
        // Opened once here, so getSharedPreferences hands back this same object on every call.
        this.sharedPreferences = context.getSharedPreferences(Constants.PREF_KEY, Context.MODE_PRIVATE);
    }
    
    @Override
    public String getAppName() {
        if (context == null) {
            return null;
        }
        
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            String appName = pm.getApplicationLabel(applicationInfo).toString();
            // An empty label becomes null, so GetTranslated.getAppName falls through to the app
            // name stored from a server response.
            return (appName != null && !appName.isEmpty()) ? appName : null;
        } catch (Exception e) {
            Logger.logWarn("Failed to get app name from package manager:", e);
            return null;
        }
    }
    
    @Override
    public String getPackageName() {
        if (context == null) {
            return null;
        }
        return context.getPackageName();
    }
    
    @Override
    public Locale getDeviceLocale() {
        if (context == null) {
            return Locale.getDefault();
        }
        
        try {
            Configuration config = context.getResources().getConfiguration();
            // If the configuration or its locale is missing, control drops to the JVM default
            // below.
            if (config != null && config.locale != null) {
                return config.locale;
            }
        } catch (Exception e) {
            Logger.logWarn("Failed to get locale from context:", e);
        }
        
        return Locale.getDefault();
    }
    
    @Override
    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }
    
    @Override
    public void updateLanguageConfiguration(Locale language) {
        if (context == null) {
            return;
        }
        
        try {
            // Update the default locale so system-level functions use it
            Locale.setDefault(language);
            Logger.logInfo("Locale set to: " + language);
        } catch (Exception e) {
            Logger.logWarn("Failed to update language configuration:", e);
        }
    }
}
