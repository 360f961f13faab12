package ai.gettranslated.sdk;

import com.google.gson.JsonObject;

/**
 * Abstraction layer for network operations
 */
public interface NetworkRunnable extends Runnable {
    
    /**
     * Callback interface for network operations
     */
    interface Callback {
        /**
         * Called when the network request completes successfully
         * @param response JSON response from the server
         */
        void onSuccess(JsonObject response);
        
        /**
         * Called when the network request fails
         * @param responseCode Error response code
         */
        void onError(int responseCode);
    }
}
