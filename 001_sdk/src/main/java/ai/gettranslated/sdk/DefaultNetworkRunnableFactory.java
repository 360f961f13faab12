package ai.gettranslated.sdk;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Default network layer: POSTs the JSON payload with HttpURLConnection
 */
class DefaultNetworkRunnableFactory implements NetworkRunnableFactory {

    @Override
    public NetworkRunnable create(URL url, JsonObject jsonPayload, String bearerToken, String userAgent, NetworkRunnable.Callback callback) {
        return () -> {
            // A 2xx body parsed as a JSON object goes to onSuccess; any other status to
            // onError(status); a failed connection or an unreadable body to onError(0). The
            // callback runs outside the try, so its own exceptions are not reported as errors.
            JsonObject response = null;
            int status = 0;
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Authorization", "Bearer " + bearerToken);
                    connection.setRequestProperty("User-Agent", userAgent);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(jsonPayload.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    status = connection.getResponseCode();
                    if (status >= 200 && status < 300) {
                        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                            response = JsonParser.parseReader(reader).getAsJsonObject();
                        }
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                Logger.logWarn("Request to " + url + " failed:", e);
                status = 0;
            }

            if (response != null) {
                callback.onSuccess(response);
            } else {
                callback.onError(status);
            }
        };
    }
}
