package com.telrania.MenMustacheBeard.network;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.MenMustacheBeard.StachyApplication;
import com.telrania.MenMustacheBeard.listeners.MoreAppsListener;
import com.telrania.MenMustacheBeard.listeners.OpenUrlListener;
import com.telrania.MenMustacheBeard.model.PromoAd;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads promoted apps for refCode from the AppXML row's JSON file and passes them to the
 * listener's showMoreApps.
 */
public class PromoLoader {
    private int refCode;
    private ArrayList<PromoAd> promos = new ArrayList<>();
    private OpenUrlListener listener;

    /**
     * The listener must also implement MoreAppsListener, because the result is cast to that type.
     */
    public PromoLoader(OpenUrlListener listener, int refCode) {
        this.listener = listener;
        this.refCode = refCode;
        loadPromos();
    }


    private void loadPromos() {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", refCode);
            query.getFirstInBackground((object, e) -> onPromoQueryResult(object, e));
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    private void onPromoQueryResult(ParseObject object, ParseException e) {
        // Query failures are dropped and the listener is not called.
        if (e != null) {
            return;
        }
        try {
            try {
                String jsonUrl = ((ParseFile) object.get("jsonFile")).getUrl();
                requestJson(jsonUrl);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        } catch (IllegalStateException ee) {
            ee.printStackTrace();
        }
    }


    private static void onVolleyError(VolleyError err) {
    }

    private void requestJson(String jsonUrl) {
        JsonObjectRequest jsRequest = new JsonObjectRequest(Request.Method.GET, jsonUrl, null, result -> parsePromos(result), err -> onVolleyError(err));
        StachyApplication.getInstance().addToRequestQueue(jsRequest);
    }

    private void parsePromos(JSONObject json) {
        try {
            // Clearing first keeps a repeated load from appending duplicates.
            if (promos.size() > 0) {
                promos.clear();
            }
            // The icon base URL has one host swapped for another before icon names are appended to
            // it.
            String icon_url = json.getString("iconUrl").replace("legacy-host.example", "promo-host.example");
            String app_url = json.getString("appUrl");
            JSONArray array = json.getJSONArray("promoAds");

            for (int i = 0; i < array.length(); i++) {

                PromoAd promoAd = new PromoAd();
                JSONObject obj = array.getJSONObject(i);

                String name = obj.getString("name");
                String icon = obj.getString("icon");
                String package_id = obj.getString("appId");

                // Skip the entry for this app itself
                if (!package_id.equals("com.telrania.MenMustacheBeard")) {

                    promoAd.setName(name);
                    promoAd.setIcon(icon_url + icon);
                    // The store URL is appUrl followed directly by the app id. For example,
                    // "store/" and "a.b" give "store/a.b".
                    promoAd.setUrl(app_url + package_id);

                    promos.add(promoAd);
                }
            }

            ((MoreAppsListener) listener).showMoreApps(promos);

        } catch (JSONException ex) {
            // Any JSON error drops the whole list, and showMoreApps is not called.
            ex.printStackTrace();
        }
    }

}
