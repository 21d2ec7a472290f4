/*
 * Fetches a list of caps in two hops: a Parse query finds the AppXML row whose refCode matches,
 * the URL of its jsonFile is requested over Volley, and the returned JSON is parsed into Cap
 * objects. Work starts in the constructor and runs asynchronously, ending in an onCapsLoaded call
 * that carries either the list or null on failure, together with the tag given at construction.
 */
package com.telrania.MenMustacheBeard.network;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.MenMustacheBeard.StachyApplication;
import com.telrania.MenMustacheBeard.model.Cap;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CapsLoader {

    private int refCode;
    private String tag;
    private CapsCallback listener;
    private ArrayList<Cap> caps = new ArrayList<>();

    /**
     * Loading begins here, so the callback may fire at any point after construction; the callback
     * is invoked without a null check, so it must not be null.
     */
    public CapsLoader(CapsCallback callback, int refCode, String tag) {
        this.listener = callback;
        this.refCode = refCode;
        this.tag = tag;
        loadCaps();
    }


    private void loadCaps() {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", refCode);
            // getFirstInBackground reports either the first matching row or an error, such as when
            // no row matches, to onCapsQueryResult.
            query.getFirstInBackground((object, e) -> onCapsQueryResult(object, e));
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    private void onCapsQueryResult(ParseObject object, ParseException e) {
        if (e != null) {
            listener.onCapsLoaded(null, tag);
            return;
        }
        try {
            try {
                // A missing jsonFile value or one that is not a ParseFile throws here, and the
                // inner catch turns that into a null result.
                String jsonUrl = ((ParseFile) object.get("jsonFile")).getUrl();
                requestJson(jsonUrl);
            } catch (Exception ee) {
                ee.printStackTrace();
                listener.onCapsLoaded(null, tag);
            }
        } catch (IllegalStateException ee) {
            ee.printStackTrace();
        }
    }

    private void requestJson(String jsonUrl) {
        JsonObjectRequest jsRequest = new JsonObjectRequest(Request.Method.GET, jsonUrl, null, result -> parseCaps(result), err -> onVolleyError(err));
        StachyApplication.getInstance().addToRequestQueue(jsRequest);
    }

    private void onVolleyError(VolleyError err) {
        listener.onCapsLoaded(null, tag);
    }


    /**
     * Expects an object with a string imageUrl and a Caps array whose entries hold name,
     * changeTag, image and optionally productId; any missing required key throws JSONException.
     */
    private void parseCaps(JSONObject json) {
        try {
            String imageUrl = json.getString("imageUrl");
            JSONArray array = json.getJSONArray("Caps");

            for (int i = 0; i < array.length(); i++) {
                Cap cap = new Cap();
                JSONObject obj = array.getJSONObject(i);

                cap.setName(obj.getString("name"));
                cap.setChangeTag(obj.getString("changeTag"));
                // The base URL and file name are joined with no separator added, so base "img/"
                // and image "c1.png" give "img/c1.png".
                cap.setImageUrl(imageUrl + obj.getString("image"));

                if (obj.has("productId")) {
                    cap.setProductId(obj.getString("productId"));
                }

                // Entries go into the instance list, so if a later entry throws, earlier caps
                // remain in it while the callback receives null.
                caps.add(cap);
            }

            listener.onCapsLoaded(caps, tag);

        } catch (JSONException ex) {
            ex.printStackTrace();
            listener.onCapsLoaded(null, tag);
        }

    }

    public interface CapsCallback {
        void onCapsLoaded(ArrayList<Cap> caps, String tag);
    }
}
