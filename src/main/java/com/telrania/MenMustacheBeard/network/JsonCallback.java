/*
 * Callback for ConfigLoader results: the fetched JSON, or null when loading fails.
 */
package com.telrania.MenMustacheBeard.network;

import org.json.JSONObject;

public interface JsonCallback {
    void onJsonFetched(JSONObject json);
}
