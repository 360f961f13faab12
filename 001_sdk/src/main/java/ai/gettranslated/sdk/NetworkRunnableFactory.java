package ai.gettranslated.sdk;

import com.google.gson.JsonObject;

import java.net.URL;

/**
 * Factory interface for creating NetworkRunnable instances
 */
public interface NetworkRunnableFactory {
    /**
     * Creates a NetworkRunnable for the given request
     * @param url The URL to make the request to
     * @param jsonPayload The JSON payload to send
     * @param bearerToken The bearer token for authentication
     * @param userAgent The user agent string
     * @param callback The callback to handle the response
     * @return A NetworkRunnable that can execute the request
     */
    NetworkRunnable create(URL url, JsonObject jsonPayload, String bearerToken, String userAgent, NetworkRunnable.Callback callback);
}
