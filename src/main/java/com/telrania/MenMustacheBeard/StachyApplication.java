package com.telrania.MenMustacheBeard;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.parse.Parse;

// The app: one Volley queue for every JSON request, and Parse (the backend) set up once.
public class StachyApplication extends Application {

    // Highest template / category "version" this build can show; newer items in the JSON are hidden.
    private static final int TEMPLATE_VERSION = 1;
    private static final int CATEGORY_VERSION = 1;

    private static StachyApplication instance;
    private static boolean parseInitialized;
    private RequestQueue requestQueue;

    public static StachyApplication getInstance() {
        return instance;
    }

    public static int getTemplateVersion() {
        return TEMPLATE_VERSION;
    }

    public static int getCategoryVersion() {
        return CATEGORY_VERSION;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Parse keeps static state: initialise once per process
        if (!parseInitialized) {
            Parse.initialize(new Parse.Configuration.Builder(this)
                    .applicationId(getString(R.string.parse_app_id))
                    .clientKey(getString(R.string.parse_client_key))
                    .server(getString(R.string.parse_server_url))
                    .build());
            parseInitialized = true;
        }
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }
}
