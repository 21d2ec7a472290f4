/*
 * Fetches a JSON config for a refCode: a Parse query reads the matching AppXML row's change tag
 * and file URL, then either returns a stored copy from JsonFileStore whose change tag still
 * matches, or downloads the file with Volley and, when a save key is set, stores it with the
 * change tag. Loading starts in the constructor; failures in the query, the lookup or the download
 * report null to onJsonFetched.
 */
package com.telrania.MenMustacheBeard.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.MenMustacheBeard.StachyApplication;
import com.telrania.MenMustacheBeard.utils.JsonFileStore;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Arrays;

import org.json.JSONObject;

public class ConfigLoader {

    private int refCode;
    private Context context;
    private JsonCallback listener;
    private String jsonUrl;
    private String savedTag;
    private String changeTag;
    private JsonFileStore cache;

    public ConfigLoader(Context context, int refCode, JsonCallback listener) {
        this.context = context;
        this.listener = listener;
        this.refCode = refCode;
        this.savedTag = null;
        loadAppXml();
    }


    private void loadAppXml() {
        // The store is created before the query is sent, so it already exists when the result
        // callback reads or writes through it.
        cache = new JsonFileStore();
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", refCode);
            query.getFirstInBackground((object, e) -> onAppXmlResult(object, e));
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    private void onAppXmlResult(ParseObject object, ParseException e) {
        if (e != null) {
            listener.onJsonFetched(null);
            return;
        }
        try {
            // String.valueOf turns a missing value into the text "null" instead of throwing, so
            // the change-tag comparison still runs.
            changeTag = String.valueOf(object.get("jsonChangeTag"));
            // Use the stored copy while its change tag is still current
            if (savedTag != null && cache.isPreferenceMatching(savedTag, changeTag, context)) {
                listener.onJsonFetched(cache.readJsonFile(savedTag, context));
            } else {
                jsonUrl = ((ParseFile) object.get("jsonFile")).getUrl();
                JsonObjectRequest jsRequest = new JsonObjectRequest(Request.Method.GET, jsonUrl, null, result -> onJsonLoaded(result), err -> onVolleyError(err));
                StachyApplication.getInstance().addToRequestQueue(jsRequest);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
            listener.onJsonFetched(null);
        }
    }


    private void onVolleyError(VolleyError err) {
        listener.onJsonFetched(null);
    }


    private void onJsonLoaded(JSONObject json) {
        // Saving needs the key, so with savedTag null the JSON is passed on without being stored.
        if (savedTag != null) {
            cache.saveJsonFile(savedTag, changeTag, json, context);
        }
        listener.onJsonFetched(json);
    }

}
