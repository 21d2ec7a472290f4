/*
 * Shows a one-column list of categories and a two-column grid of templates for the selected
 * category, built from JSON documents that a Parse query finds by refCode. onCreate calls
 * queryMasterXml, and onMasterXmlFetched compares the server's jsonChangeTag with the tag kept in
 * SharedPreferences. If they match, it parses a saved copy with parseCategoriesJson; otherwise it
 * fetches the file URL with Volley into parseCategories and saves the bytes to disk through
 * saveFile. Category selection repeats the same cycle through queryTemplateXml,
 * onTemplateXmlFetched and the template parsers, which also set imageBaseUrl and nextPageUrl. A
 * template tap stores the selection in public static fields, starts a Volley request that fills
 * the static layers list, and opens FrameActivity, so other classes can read that state.
 */
package com.telrania.MenMustacheBeard.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.MenMustacheBeard.AdDialog;
import com.telrania.MenMustacheBeard.R;
import com.telrania.MenMustacheBeard.StachyApplication;
import com.telrania.MenMustacheBeard.model.GridConfig;
import com.telrania.MenMustacheBeard.model.PageLayout;
import com.telrania.MenMustacheBeard.model.Screen;
import com.telrania.MenMustacheBeard.utils.NetworkUtils;
import com.telrania.MenMustacheBeard.utils.SpacingItemDecoration;
import com.google.android.gms.common.util.IOUtils;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateActivity extends AppCompatActivity {


    public static ArrayList<Screen.Slot> subFrames;
    /**
     * Set from the tapped template's frameJson, which already includes the resolved image base
     * URL, just before FrameActivity starts.
     */
    public static String selectedFrameJsonUrl;
    /**
     * Id of the category whose templates are shown. It is set from the first category during
     * binding and from row taps, then passed as the refCode to queryTemplateXml.
     */
    public static int selectedCategoryId;
    /**
     * Index within the templates list of the template tapped last.
     */
    public static int selectedTemplatePosition = 0;
    public static boolean loaded;
    /**
     * A new empty list is created on each template tap, and parseLayers fills it when the layers
     * response arrives, which can be after FrameActivity has started.
     */
    public static ArrayList<PageLayout> layers;
    /**
     * Set to 1200 on every template tap, before FrameActivity starts.
     */
    public static int frameSize;
    /**
     * imageBaseUrl followed by the response's nextPage value, or null when the last parsed
     * template document had no nextPage key.
     */
    public static String nextPageUrl;
    /**
     * Resolved imageUrl of the last parsed template document, set by both template parsers before
     * the list is built.
     */
    public static String imageBaseUrl;
    /**
     * Name of the SharedPreferences file that holds the change tags and saved file paths.
     */
    public static String prefName = "MyPref";
    /**
     * Stream currently being drained by whichever download callback ran last; each callback closes
     * it after reading all bytes.
     */
    static InputStream currentStream;
    @SuppressLint("StaticFieldLeak")
    public static Activity instance;
    private String TAG = "TemplateActivity";
    TextView titleTextView;
    String savedFilePath;
    LayoutInflater inflater;
    private RecyclerView categoryRecyclerView;
    private String parseFileUrl;
    private RecyclerView templateRecyclerView;
    Typeface boldTypeface;
    File cachedFile;
    private int screenWidth;
    private ProgressBar progressBar;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    private ArrayList<GridConfig> categories;
    private ArrayList<Screen> templates;
    AdDialog adDialog;
    /**
     * Request code passed with the storage permission request in onCreate.
     */
    int permissionRequestCode = 1;
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Adapter position of the highlighted category. While it is 0, every category row bind queries
     * the first category's templates again.
     */
    int selectedCategoryIndex = 0;

    /**
     * Returns false as soon as one permission is not granted. Below API 23, or with a null context
     * or array, it skips the check and returns true, since runtime grants start at API 23.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reads the downloaded template JSON fully into memory and saves it under SUBTHUMBFrameIt plus
     * the refCode; saveFile also records its path in preferences. Read failures are only printed,
     * while a download error shows a toast. The template grid itself is filled by the parallel
     * Volley request, not by this copy.
     */
    private void storeSubThumbnail(int refCode, InputStream inputStream, ParseException ex) {
        if (ex == null) {
            try {

                currentStream = inputStream;

                final byte[] bytes = IOUtils.toByteArray(currentStream);
                currentStream.close();

                // For example, refCode 12 gives the file SUBTHUMBFrameIt12.txt and the preference
                // key SUBTHUMBFrameIt12 holding its path.
                String fileName = "SUBTHUMBFrameIt" + refCode;

                saveFile(bytes, fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(this, "Try Again Later", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Chooses where a category's template JSON comes from. If the stored tag for this refCode
     * equals the server tag and a saved path exists, a regular file at that path is parsed and the
     * method returns. If that file is gone, the JSON is fetched and saved again and the stored tag
     * is left as is. On a tag mismatch the new tag is stored first, then the JSON is fetched with
     * Volley for display and downloaded to disk in parallel.
     */
    private void onTemplateXmlFetched(int refCode, boolean showAd, ParseObject object, ParseException e) {
        if (e == null) {
            try {

                System.out.println("XML FILE:" + object.get("jsonFile"));
                System.out.println("changetag:" + object.get("jsonChangeTag"));


                // If jsonChangeTag is absent, get returns null and toString throws; the outer
                // catch then hides the spinner and shows a toast.
                String changeTag = object.get("jsonChangeTag").toString();

                System.out.println("ctobject:" + changeTag);


                // The tag key adds the refCode, so each category keeps its own tag; refCode 12
                // reads SUBTHUMBFrameItCHANGETAG12.
                String storedChangeTag = preferences.getString("SUBTHUMBFrameItCHANGETAG" + refCode, null);

                // An unchanged tag means the locally saved JSON can be reused, if it was saved
                if (storedChangeTag != null && storedChangeTag.equals(changeTag) && preferences.getString("SUBTHUMBFrameIt" + refCode, null) != null) {

                    try {

                        String preferecePath = preferences.getString("SUBTHUMBFrameIt" + refCode, null);

                        System.out.println("Path From Preferences =" + preferecePath);


                        // The enclosing condition already requires this preference to be non-null.
                        assert preferecePath != null;
                        cachedFile = new File(preferecePath);

                        // A path whose file no longer exists falls through to the network refetch
                        // below instead of failing.
                        if (cachedFile.exists() && !cachedFile.isDirectory()) {
                            FileInputStream fin = new FileInputStream(cachedFile);

                            // readStream closes fin once it has read all lines.
                            String response = readStream(fin);
                            System.out.println("responseee" + response);
                            parseTemplatesJson(response, showAd);
                            return;
                        }

                        ParseFile parsefileobject = (ParseFile) object.get("jsonFile");
                        parseFileUrl = parsefileobject.getUrl();

                        System.out.println("PARSEOBJECTURLLLMorgan" + parseFileUrl);
                        // The Volley request fills the grid, while the background stream below
                        // only rewrites the saved copy for later visits.
                        requestTemplates(parseFileUrl, showAd);
                        // Uses the FromCallback variant, which performs the same steps as
                        // storeSubThumbnail.
                        parsefileobject.getDataStreamInBackground((inputStream, ex) -> storeSubThumbnailFromCallback(refCode, inputStream, ex));
                    } catch (IllegalStateException ex) {
                        // ignored
                    }

                } else {

                    preferencesEditor = preferences.edit();
                    // Storing the new tag now, before the download ends, lets the next visit take
                    // the cached branch once saveFile has recorded the path.
                    preferencesEditor.putString("SUBTHUMBFrameItCHANGETAG" + refCode, changeTag).apply();

                    System.out.println("valueeee" + changeTag);

                    try {

                        ParseFile parsefileobject = (ParseFile) object.get("jsonFile");
                        parseFileUrl = parsefileobject.getUrl();

                        System.out.println("PARSEOBJECTURLLL" + parseFileUrl);
                        requestTemplates(parseFileUrl, showAd);
                        // The lambda captures refCode, so the file is saved under the category
                        // that started this fetch even if another category is tapped meanwhile.
                        parsefileobject.getDataStreamInBackground((inputStream, ex) -> storeSubThumbnail(refCode, inputStream, ex));
                    } catch (
                            IllegalStateException e2) {
                        // ignored
                    }
                }


            } catch (Exception e1) {
                // Handles failures such as a missing jsonFile or jsonChangeTag, or a saved file
                // that cannot be opened, by hiding the spinner with a toast.
                showTemplateError();
            }


        } else {
            showTemplateError();
        }
    }

    /**
     * Shared by query failures and unexpected exceptions while choosing the template source; it
     * hides the spinner that queryTemplateXml showed.
     */
    private void showTemplateError() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, "Try Again Later", Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads the selected category's templates once the ad dialog closes, with showAd false for the
     * new adapter.
     */
    private void onAdDismissed(DialogInterface dialog) {
        queryTemplateXml(selectedCategoryId, false);
    }

    /**
     * Handler for the No button of the exit dialog; cancelling only closes the dialog and keeps
     * this screen open.
     */
    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * Error path of the layers request; unlike hideProgressOnError it leaves the progress bar
     * alone.
     */
    private void showRequestError(VolleyError error) {
        VolleyLog.e(TAG, "Error: " + error.getMessage());
        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Makes the same cache decision as onTemplateXmlFetched, but for the single category document,
     * using fixed keys with no refCode suffix, and passes results to the category parsers. A query
     * error shows the exception message. Any other exception shows a generic toast. Nothing here
     * shows or hides the progress bar.
     */
    private void onMasterXmlFetched(ParseObject object, ParseException e) {
        if (e == null) {
            try {
                System.out.println("XML FILE:" + object.get("jsonFile"));
                System.out.println("changetag:" + object.get("jsonChangeTag"));


                String changeTag = object.get("jsonChangeTag").toString();

                System.out.println("ctobject:" + changeTag);


                // Serves as both the path key and the tag prefix; the store callbacks pass the
                // same string to saveFile, which keeps the path key in line with it.
                String prefKey = "MASTERTHUMBFrameIt";

                // Same key as prefKey plus CHANGETAG, which the mismatch branch below writes.
                String storedChangeTag = preferences.getString("MASTERTHUMBFrameItCHANGETAG", null);

                // An unchanged tag means the locally saved JSON can be reused, if it was saved
                if (storedChangeTag != null && storedChangeTag.equals(changeTag) && preferences.getString(prefKey, null) != null) {

                    try {

                        String preferecePath = preferences.getString("MASTERTHUMBFrameIt", null);

                        System.out.println("Path From Preferences =" + preferecePath);


                        assert preferecePath != null;
                        cachedFile = new File(preferecePath);

                        if (cachedFile.exists() && !cachedFile.isDirectory()) {
                            FileInputStream fin = new FileInputStream(cachedFile);

                            String response = readStream(fin);
                            System.out.println("responseee" + response);
                            // Parsing the saved copy skips the network fetch completely; the list
                            // then comes from parseCategoriesJson.
                            parseCategoriesJson(response);
                            return;
                        }

                        ParseFile parsefileobject = (ParseFile) object.get("jsonFile");
                        parseFileUrl = parsefileobject.getUrl();

                        System.out.println("PARSEOBJECTURLLL" + parseFileUrl);
                        requestCategories(parseFileUrl);
                        parsefileobject.getDataStreamInBackground((inputStream, ex) -> storeMasterThumbnailFromCallback(inputStream, ex));
                    } catch (IllegalStateException ex) {
                        // ignored
                    }

                } else {

                    preferencesEditor = preferences.edit();
                    // The tag is stored before the download finishes; the cached branch also needs
                    // the path that saveFile records.
                    preferencesEditor.putString(prefKey + "CHANGETAG", changeTag).apply();

                    System.out.println("valueeee" + changeTag);

                    try {

                        ParseFile parsefileobject = (ParseFile) object.get("jsonFile");
                        parseFileUrl = parsefileobject.getUrl();

                        System.out.println("PARSEOBJECTURLLL" + parseFileUrl);
                        requestCategories(parseFileUrl);
                        parsefileobject.getDataStreamInBackground((inputStream, ex) -> storeMasterThumbnail(inputStream, ex));
                    } catch (
                            IllegalStateException e2) {
                        // ignored
                    }
                }


            } catch (Exception e1) {
                Toast.makeText(this, "Try Again Later", Toast.LENGTH_SHORT).show();
            }


        } else {
            Toast.makeText(TemplateActivity.this, "Exception in Connection" + e.getMessage(), Toast.LENGTH_SHORT).show();
            System.out.println("Exception in Connection" + e.getMessage());
        }
    }

    /**
     * Saves the downloaded category JSON as MASTERTHUMBFrameIt.txt and records its path under
     * MASTERTHUMBFrameIt, which onMasterXmlFetched reads when the tag is unchanged on a later
     * start. A failed download shows a toast; read errors are only printed.
     */
    private void storeMasterThumbnail(InputStream inputStream, ParseException ex) {
        if (ex == null) {
            try {

                currentStream = inputStream;

                final byte[] bytes = IOUtils.toByteArray(currentStream);
                currentStream.close();

                String fileName = "MASTERTHUMBFrameIt";

                saveFile(bytes, fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(TemplateActivity.this, "Try Again Later", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Queues a GET on the application-wide Volley queue. Success rebuilds templates from the body
     * and passes showAd on to the adapter. Failure hides the spinner and shows the error message.
     */
    private void requestTemplates(String url, boolean showAd) {
        JsonObjectRequest postRequestObject = new JsonObjectRequest(
                JsonObjectRequest.Method.GET,
                url,
                null,
                response -> parseTemplates(showAd, response),
                error -> hideProgressOnError(error)
        );
        StachyApplication.getInstance().addToRequestQueue(postRequestObject);
    }

    /**
     * Turns frame JSON into PageLayout objects added to the static layers list, three levels deep:
     * top-level layers, their sections and each section's items, each level read from a nested
     * array named layers. Every field is optional and is copied only when present. A missing
     * top-level layers key, or a value that cannot be converted to the requested type, ends the
     * loop with JSONException, keeps the layers already added and shows a toast.
     */
    private void parseLayers(JSONObject response) {
        Log.d(TAG, response.toString());
        JSONArray jsonArray;
        try {
            jsonArray = response.getJSONArray("layers");

            for (int i = 0; i < jsonArray.length(); i++) {

                PageLayout layer = new PageLayout();

                JSONObject menuObject = jsonArray.getJSONObject(i);

                if (menuObject.has("x")) {

                    layer.setX(menuObject.getInt("x"));
                }

                if (menuObject.has("y")) {

                    layer.setY(menuObject.getInt("y"));
                }

                if (menuObject.has("width")) {
                    layer.setWidth(menuObject.getInt("width"));
                }

                if (menuObject.has("height")) {
                    layer.setHeight(menuObject.getInt("height"));
                }

                if (menuObject.has("type")) {

                    layer.setType(menuObject.getString("type"));
                }

                if (menuObject.has("name")) {
                    layer.setName(menuObject.getString("name"));
                }


                // Sections exist only when a layer has its own nested layers array; without it,
                // setSections is not called and the layer has no sections.
                if (menuObject.has("layers")) {
                    JSONArray jsonArray2 = menuObject.getJSONArray("layers");

                    ArrayList<PageLayout.Section> sections = new ArrayList<>();

                    for (int i2 = 0; i2 < jsonArray2.length(); i2++) {

                        PageLayout.Section section = new PageLayout.Section();

                        JSONObject sectionJson = jsonArray2.getJSONObject(i2);

                        if (sectionJson.has("x")) {

                            section.setX(sectionJson.getInt("x"));
                        }

                        if (sectionJson.has("y")) {

                            section.setY(sectionJson.getInt("y"));
                        }

                        if (sectionJson.has("width")) {

                            section.setWidth(sectionJson.getInt("width"));
                        }

                        if (sectionJson.has("height")) {

                            section.setHeight(sectionJson.getInt("height"));
                        }

                        if (sectionJson.has("rotation")) {

                            section.setRotation(sectionJson.getInt("rotation"));
                        }

                        if (sectionJson.has("color")) {

                            section.setColor(sectionJson.getString("color"));
                        }

                        if (sectionJson.has("shapeType")) {

                            section.setShapeType(sectionJson.getString("shapeType"));
                        }

                        if (sectionJson.has("type")) {

                            section.setType(sectionJson.getString("type"));
                        }

                        if (sectionJson.has("name")) {

                            section.setName(sectionJson.getString("name"));
                        }

                        if (sectionJson.has("justification")) {

                            section.setJustification(sectionJson.getString("justification"));
                        }

                        if (sectionJson.has("uppercase")) {

                            section.setUppercase(sectionJson.getBoolean("uppercase"));
                        }

                        if (sectionJson.has("style")) {

                            section.setStyle(sectionJson.getString("style"));
                        }

                        if (sectionJson.has("weight")) {

                            section.setWeight(sectionJson.getString("weight"));
                        }

                        if (sectionJson.has("font")) {

                            section.setFont(sectionJson.getString("font"));
                        }

                        if (sectionJson.has("lineHeight")) {

                            section.setLineHeight(sectionJson.getInt("lineHeight"));
                        }

                        if (sectionJson.has("src")) {

                            section.setSrc(sectionJson.getString("src"));
                        }

                        if (sectionJson.has("size")) {

                            section.setSize(sectionJson.getInt("size"));
                        }

                        if (sectionJson.has("text")) {

                            section.setText(sectionJson.getString("text"));
                        }

                        // Items are the third level, again read from a key named layers inside the
                        // section.
                        if (sectionJson.has("layers")) {
                            JSONArray jsonArray3 = sectionJson.getJSONArray("layers");

                            ArrayList<PageLayout.Section.Item> itemData = new ArrayList<>();

                            for (int i3 = 0; i3 < jsonArray3.length(); i3++) {

                                PageLayout.Section.Item item = new PageLayout.Section.Item();
                                JSONObject itemJson = jsonArray3.getJSONObject(i3);


                                if (itemJson.has("x")) {
                                    item.setX(itemJson.getInt("x"));

                                }

                                if (itemJson.has("y")) {
                                    item.setY(itemJson.getInt("y"));

                                }

                                if (itemJson.has("width")) {
                                    item.setWidth(itemJson.getInt("width"));

                                }

                                if (itemJson.has("height")) {
                                    item.setHeight(itemJson.getInt("height"));

                                }

                                if (itemJson.has("src")) {
                                    item.setSrc(itemJson.getString("src"));
                                    System.out.println("SRcccccccc" + itemJson.getString("src"));

                                }

                                if (itemJson.has("type")) {
                                    item.setType(itemJson.getString("type"));

                                }

                                if (itemJson.has("name")) {
                                    item.setName(itemJson.getString("name"));

                                }

                                itemData.add(item);
                            }

                            section.setItems(itemData);


                        }

                        sections.add(section);


                    }
                    layer.setSections(sections);


                }

                System.out.println("kjsakjgkjs" + layer);

                // Appends rather than replaces; the template tap creates a fresh list before it
                // starts each request.
                layers.add(layer);


            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Posts the parse error toast to the UI thread.
            runOnUiThread(this::showParseError);
        }

    }

    /**
     * Rebuilds the grid only when at least one template passed the version filter. If none did,
     * the previous grid stays and the spinner shown by queryTemplateXml stays visible.
     */
    private void displayTemplates(boolean showAd) {
        if (templates.size() != 0) {
            setTemplates(templates, showAd);

        }
    }

    /**
     * Builds a new templates list from the Volley response. imageUrl is resolved once and put in
     * front of each relative path: previewurl, frameJson, thumbnail, foreground and sub-frame
     * masks. For example, with resolved base base/ and thumbnail t1.png, the thumbnail becomes
     * base/t1.png. Templates whose version is above StachyApplication.getTemplateVersion() are
     * dropped.
     */
    private void parseTemplates(boolean showAd, JSONObject response) {
        Log.d(TAG, response.toString());
        JSONArray menuArray;
        templates = new ArrayList<>();
        try {
            String baseUrl = response.getString("imageUrl");
            baseUrl = NetworkUtils.resolveBaseUrl(baseUrl);
            imageBaseUrl = baseUrl;
            String appUrl = response.getString("templates");
            try {
                // nextPage is optional: any exception, including the one for a missing key, sets
                // nextPageUrl to null instead of stopping the parse.
                nextPageUrl = response.getString("nextPage");
                nextPageUrl = imageBaseUrl + nextPageUrl;
            } catch (Exception e) {
                e.printStackTrace();
                nextPageUrl = null;
            }
            System.out.println("ICONURLLLL" + baseUrl);
            System.out.println("APPURLLLL" + appUrl);

            menuArray = response.getJSONArray("templates");

            for (int i = 0; i < menuArray.length(); i++) {
                Screen catObj;
                catObj = new Screen();

                // An entry that is not a JSON object leaves menuObject null and is skipped, so one
                // bad entry does not discard the others.
                JSONObject menuObject = null;
                try {
                    menuObject = menuArray.getJSONObject(i);
                } catch (JSONException e) {
                    // entries that are not objects are skipped
                }

                if (menuObject != null) {
                    int version = 0;
                    if (menuObject.has("version")) {
                        // version arrives as a string; a missing version counts as 0 and is kept.
                        // For example, with getTemplateVersion() returning 3, version 4 is skipped
                        // while 3 is kept.
                        version = Integer.parseInt(menuObject.getString("version"));
                    }
                    if (version <= StachyApplication.getTemplateVersion()) {
                        if (menuObject.has("frameType")) {

                            catObj.setFrameType(Integer.parseInt(menuObject.getString("frameType")));
                        }
                        if (menuObject.has("productId")) {

                            catObj.setProductId(menuObject.getString("productId"));
                        }
                        if (menuObject.has("version")) {

                            catObj.setVersion(Integer.parseInt(menuObject.getString("version")));
                        }
                        if (menuObject.has("name")) {
                            catObj.setName(menuObject.getString("name"));
                        }
                        if (menuObject.has("changeTag")) {

                            catObj.setChangeTag(Integer.parseInt(menuObject.getString("changeTag")));
                        }
                        if (menuObject.has("packageId")) {
                            catObj.setPackageId(menuObject.getString("packageId"));
                        }
                        if (menuObject.has("previewurl")) {
                            catObj.setPreviewUrl(baseUrl + menuObject.getString("previewurl"));
                        }
                        if (menuObject.has("name")) {
                            catObj.setName(menuObject.getString("name"));
                        }
                        if (menuObject.has("frameJson")) {
                            catObj.setFrameJson(baseUrl + menuObject.getString("frameJson"));
                        }
                        if (menuObject.has("itemNew")) {
                            catObj.setItemNew(menuObject.getInt("itemNew"));
                        }
                        if (menuObject.has("thumbnail")) {
                            catObj.setThumbnail(baseUrl + menuObject.getString("thumbnail"));
                        }
                        if (menuObject.has("foreground")) {
                            catObj.setForeground(baseUrl + menuObject.getString("foreground"));
                        }
                        if (menuObject.has("width")) {
                            catObj.setWidth(Integer.parseInt(menuObject.getString("width")));
                        }
                        if (menuObject.has("height")) {
                            catObj.setHeight(Integer.parseInt(menuObject.getString("height")));
                        }
                        if (menuObject.has("supportBGImg")) {
                            catObj.setSupportBGImg(menuObject.getBoolean("supportBGImg"));
                        }

                        // Each sub-frame reads its x and y as floats and its width, height and
                        // subFrameType as ints; mask also gets the base URL.
                        if (menuObject.has("subFrames")) {

                            ArrayList<Screen.Slot> subFrames = new ArrayList<>();

                            for (int j = 0; j < menuObject.getJSONArray("subFrames").length(); j++) {
                                Screen.Slot subFrame = new Screen.Slot();
                                if (menuObject.getJSONArray("subFrames").getJSONObject(j).has("x")) {
                                    subFrame.setX(Float.parseFloat(menuObject.getJSONArray("subFrames").getJSONObject(j).getString("x")));
                                }
                                if (menuObject.getJSONArray("subFrames").getJSONObject(j).has("y")) {
                                    subFrame.setY(Float.parseFloat(menuObject.getJSONArray("subFrames").getJSONObject(j).getString("y")));
                                }
                                if (menuObject.getJSONArray("subFrames").getJSONObject(j).has("width")) {
                                    subFrame.setWidth(Integer.parseInt(menuObject.getJSONArray("subFrames").getJSONObject(j).getString("width")));
                                }
                                if (menuObject.getJSONArray("subFrames").getJSONObject(j).has("height")) {
                                    subFrame.setHeight(Integer.parseInt(menuObject.getJSONArray("subFrames").getJSONObject(j).getString("height")));
                                }
                                if (menuObject.getJSONArray("subFrames").getJSONObject(j).has("mask")) {
                                    subFrame.setMask(baseUrl + menuObject.getJSONArray("subFrames").getJSONObject(j).getString("mask"));
                                }
                                if (menuObject.getJSONArray("subFrames").getJSONObject(j).has("subFrameType")) {
                                    subFrame.setSubFrameType(Integer.parseInt(menuObject.getJSONArray("subFrames").getJSONObject(j).getString("subFrameType")));
                                }


                                subFrames.add(subFrame);


                            }
                            catObj.setSubFrames(subFrames);

                        }


                        templates.add(catObj);


                        System.out.println("LISTTTTAPPSETTING" + templates);
                    }
                }
            }

            // Hands off to the UI thread, where the grid is rebuilt only if the list is not empty.
            runOnUiThread(() -> displayTemplatesOnUi(showAd));
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    "Error: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
            // On this path imageBaseUrl and nextPageUrl may already hold values from this response
            // while templates stays empty.
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Performs the same steps as storeSubThumbnail; used when the tag matched but the saved file
     * was missing.
     */
    private void storeSubThumbnailFromCallback(int refCode, InputStream inputStream, ParseException ex) {
        if (ex == null) {
            try {

                currentStream = inputStream;

                final byte[] bytes = IOUtils.toByteArray(currentStream);
                currentStream.close();

                String fileName = "SUBTHUMBFrameIt" + refCode;

                saveFile(bytes, fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(this, "Try Again Later", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Yes button of the exit dialog: starts MainActivity2 and finishes this activity, which
     * removes it from the back stack.
     */
    private void onExitConfirmed(DialogInterface dialog, int id) {
        dialog.dismiss();
        startActivity(new Intent(TemplateActivity.this, MainActivity2.class));
        finish();
    }

    /**
     * Error path of requestTemplates; it also hides the spinner that queryTemplateXml showed.
     */
    private void hideProgressOnError(VolleyError error) {
        VolleyLog.e(TAG, "Error: " + error.getMessage());
        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Performs the same steps as storeMasterThumbnail; used when the tag matched but the saved
     * category file was missing.
     */
    private void storeMasterThumbnailFromCallback(InputStream inputStream, ParseException ex) {
        if (ex == null) {
            try {

                currentStream = inputStream;

                final byte[] bytes = IOUtils.toByteArray(currentStream);
                currentStream.close();

                String fileName = "MASTERTHUMBFrameIt";

                saveFile(bytes, fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "Try Again Later", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the category document; unlike the template path, no progress bar is shown or hidden.
     */
    private void requestCategories(String url) {
        JsonObjectRequest postRequestObject = new JsonObjectRequest(
                JsonObjectRequest.Method.GET,
                url,
                null,
                response -> parseCategories(response),
                error -> showCategoryError(error)
        );
        StachyApplication.getInstance().addToRequestQueue(postRequestObject);
    }

    /**
     * Reads the saved template copy, using the same field mapping and version filter as
     * parseTemplates on text from disk. It differs only in the first step, where text that is not
     * a JSON object throws JSONException, and in the error path, which hides the spinner without a
     * toast.
     */
    private void parseTemplatesJson(String response, boolean showAd) {


        JSONArray menuArray;
        templates = new ArrayList<>();
        try {
            JSONObject jsonresp = new JSONObject(response);

            String baseUrl = jsonresp.getString("imageUrl");
            baseUrl = NetworkUtils.resolveBaseUrl(baseUrl);
            imageBaseUrl = baseUrl;
            String appUrl = jsonresp.getString("templates");

            try {
                nextPageUrl = jsonresp.getString("nextPage");
                nextPageUrl = imageBaseUrl + nextPageUrl;
            } catch (Exception e) {
                e.printStackTrace();
                nextPageUrl = null;
            }

            System.out.println("ICONURLLLL" + baseUrl);
            System.out.println("APPURLLLL" + appUrl);

            menuArray = jsonresp.getJSONArray("templates");

            for (int i = 0; i < menuArray.length(); i++) {
                Screen catObj;
                catObj = new Screen();

                JSONObject menuObject = null;
                try {
                    menuObject = menuArray.getJSONObject(i);
                } catch (JSONException e) {
                    // entries that are not objects are skipped
                }

                if (menuObject != null) {
                    int version = 0;
                    if (menuObject.has("version")) {
                        version = Integer.parseInt(menuObject.getString("version"));
                    }
                    if (version <= StachyApplication.getTemplateVersion()) {
                        if (menuObject.has("frameType")) {

                            catObj.setFrameType(Integer.parseInt(menuObject.getString("frameType")));
                        }
                        if (menuObject.has("productId")) {

                            catObj.setProductId(menuObject.getString("productId"));
                        }
                        if (menuObject.has("version")) {

                            catObj.setVersion(Integer.parseInt(menuObject.getString("version")));
                        }
                        if (menuObject.has("name")) {
                            catObj.setName(menuObject.getString("name"));
                        }
                        if (menuObject.has("changeTag")) {

                            catObj.setChangeTag(Integer.parseInt(menuObject.getString("changeTag")));
                        }
                        if (menuObject.has("packageId")) {
                            catObj.setPackageId(menuObject.getString("packageId"));
                        }
                        if (menuObject.has("previewurl")) {
                            catObj.setPreviewUrl(baseUrl + menuObject.getString("previewurl"));
                        }
                        if (menuObject.has("name")) {
                            catObj.setName(menuObject.getString("name"));
                        }
                        if (menuObject.has("frameJson")) {
                            catObj.setFrameJson(baseUrl + menuObject.getString("frameJson"));
                        }
                        if (menuObject.has("itemNew")) {
                            catObj.setItemNew(menuObject.getInt("itemNew"));
                        }
                        if (menuObject.has("thumbnail")) {
                            catObj.setThumbnail(baseUrl + menuObject.getString("thumbnail"));
                        }
                        if (menuObject.has("foreground")) {
                            catObj.setForeground(baseUrl + menuObject.getString("foreground"));
                        }
                        if (menuObject.has("width")) {
                            catObj.setWidth(Integer.parseInt(menuObject.getString("width")));
                        }
                        if (menuObject.has("height")) {
                            catObj.setHeight(Integer.parseInt(menuObject.getString("height")));
                        }
                        if (menuObject.has("supportBGImg")) {
                            catObj.setSupportBGImg(menuObject.getBoolean("supportBGImg"));
                        }

                        if (menuObject.has("subFrames")) {

                            ArrayList<Screen.Slot> subFrames = new ArrayList<>();

                            for (int j = 0; j < menuObject.getJSONArray("subFrames").length(); j++) {
                                Screen.Slot subFrame = new Screen.Slot();
                                if (menuObject.getJSONArray("subFrames").getJSONObject(j).has("x")) {
                                    subFrame.setX(Float.parseFloat(menuObject.getJSONArray("subFrames").getJSONObject(j).getString("x")));
                                }
                                if (menuObject.getJSONArray("subFrames").getJSONObject(j).has("y")) {
                                    subFrame.setY(Float.parseFloat(menuObject.getJSONArray("subFrames").getJSONObject(j).getString("y")));
                                }
                                if (menuObject.getJSONArray("subFrames").getJSONObject(j).has("width")) {
                                    subFrame.setWidth(Integer.parseInt(menuObject.getJSONArray("subFrames").getJSONObject(j).getString("width")));
                                }
                                if (menuObject.getJSONArray("subFrames").getJSONObject(j).has("height")) {
                                    subFrame.setHeight(Integer.parseInt(menuObject.getJSONArray("subFrames").getJSONObject(j).getString("height")));
                                }
                                if (menuObject.getJSONArray("subFrames").getJSONObject(j).has("mask")) {
                                    subFrame.setMask(baseUrl + menuObject.getJSONArray("subFrames").getJSONObject(j).getString("mask"));
                                }
                                if (menuObject.getJSONArray("subFrames").getJSONObject(j).has("subFrameType")) {
                                    subFrame.setSubFrameType(Integer.parseInt(menuObject.getJSONArray("subFrames").getJSONObject(j).getString("subFrameType")));
                                }


                                subFrames.add(subFrame);


                            }
                            catObj.setSubFrames(subFrames);

                        }


                        templates.add(catObj);


                        System.out.println("LISTTTTAPPSETTING" + templates);
                    }
                }
            }


            // After this, displayTemplates decides whether the grid changes.
            runOnUiThread(() -> displayTemplates(showAd));
        } catch (JSONException e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds categories from the response and drops entries whose version is above
     * StachyApplication.getCategoryVersion(). Only image gets the base URL, and subCategories is
     * kept as a raw JSONArray. Parse errors show the message in a toast.
     */
    private void parseCategories(JSONObject response) {
        Log.d(TAG, response.toString());
        JSONArray menuArray;
        categories = new ArrayList<>();
        try {
            String baseUrl = response.getString("imageUrl");
            baseUrl = NetworkUtils.resolveBaseUrl(baseUrl);
            String appUrl = response.getString("categories");


            System.out.println("ICONURLLLL" + baseUrl);
            System.out.println("APPURLLLL" + appUrl);

            menuArray = response.getJSONArray("categories");

            for (int i = 0; i < menuArray.length(); i++) {
                JSONObject menuObject;
                GridConfig catObj;
                catObj = new GridConfig();

                // Unlike the template parsers, an entry that is not an object throws here and ends
                // the whole parse in the catch below.
                menuObject = menuArray.getJSONObject(i);
                int version = 0;
                if (menuObject.has("version")) {
                    version = Integer.parseInt(menuObject.getString("version"));
                }
                if (version <= StachyApplication.getCategoryVersion()) {
                    if (menuObject.has("name")) {
                        catObj.setName(menuObject.getString("name"));
                    }
                    if (menuObject.has("version")) {

                        catObj.setVersion(Integer.parseInt(menuObject.getString("version")));
                    }
                    if (menuObject.has("image")) {
                        catObj.setImage(baseUrl + menuObject.getString("image"));
                    }
                    if (menuObject.has("id")) {

                        // This id later becomes selectedCategoryId, and through it the refCode of
                        // the template query.
                        catObj.setId(Integer.parseInt(menuObject.getString("id")));
                    }

                    if (menuObject.has("width")) {

                        catObj.setWidth(Integer.parseInt(menuObject.getString("width")));
                    }

                    if (menuObject.has("height")) {

                        catObj.setHeight(Integer.parseInt(menuObject.getString("height")));
                    }
                    if (menuObject.has("subCategories")) {

                        catObj.setSubCategories(menuObject.getJSONArray("subCategories"));
                    }


                    categories.add(catObj);


                    System.out.println("LISTTTTAPPSETTING" + categories);
                }
            }


            // Adapter setup runs on the UI thread; an empty result leaves the current list.
            runOnUiThread(this::displayCategoriesOnUi);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    "Error: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * UI-thread step of the network template path, following the same empty-list rule as
     * displayTemplates.
     */
    private void displayTemplatesOnUi(boolean showAd) {
        if (templates.size() != 0) {
            setTemplates(templates, showAd);
        }
    }

    /**
     * Failure of the category request only logs and shows a toast; no list is built.
     */
    private void showCategoryError(VolleyError error) {
        VolleyLog.e(TAG, "Error: " + error.getMessage());
        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the saved category copy by parsing the file text first. Otherwise it follows
     * parseCategories, except that a parse failure only prints the stack trace and shows no toast.
     */
    private void parseCategoriesJson(String response) {

        JSONArray menuArray;
        categories = new ArrayList<>();
        try {
            JSONObject jsonresp = new JSONObject(response);

            String baseUrl = jsonresp.getString("imageUrl");
            baseUrl = NetworkUtils.resolveBaseUrl(baseUrl);
            String appUrl = jsonresp.getString("categories");


            System.out.println("ICONURLLLL" + baseUrl);
            System.out.println("APPURLLLL" + appUrl);

            menuArray = jsonresp.getJSONArray("categories");

            for (int i = 0; i < menuArray.length(); i++) {
                JSONObject menuObject;
                GridConfig catObj;
                catObj = new GridConfig();

                menuObject = menuArray.getJSONObject(i);
                int version = 0;
                if (menuObject.has("version")) {
                    version = Integer.parseInt(menuObject.getString("version"));
                }
                if (version <= StachyApplication.getCategoryVersion()) {
                    if (menuObject.has("name")) {
                        catObj.setName(menuObject.getString("name"));
                    }
                    if (menuObject.has("version")) {

                        catObj.setVersion(Integer.parseInt(menuObject.getString("version")));
                    }
                    if (menuObject.has("image")) {
                        catObj.setImage(baseUrl + menuObject.getString("image"));
                    }
                    if (menuObject.has("id")) {

                        catObj.setId(Integer.parseInt(menuObject.getString("id")));
                    }

                    if (menuObject.has("width")) {

                        catObj.setWidth(Integer.parseInt(menuObject.getString("width")));
                    }

                    if (menuObject.has("height")) {

                        catObj.setHeight(Integer.parseInt(menuObject.getString("height")));
                    }
                    if (menuObject.has("subCategories")) {

                        catObj.setSubCategories(menuObject.getJSONArray("subCategories"));
                    }

                    categories.add(catObj);

                    System.out.println("LISTTTTAPPSETTING" + categories);
                }
            }

            runOnUiThread(this::displayCategories);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dismiss listener is what loads templates after the ad, so it is set before show. When
     * offline, the ad is skipped and templates are queried directly.
     */
    private void showAdOrLoadTemplates() {
        adDialog.setOnDismissListener(this::onAdDismissed);

        if (NetworkUtils.isNetworkAvailable(TemplateActivity.this)) {

            adDialog.show();
        } else {
            queryTemplateXml(selectedCategoryId, false);
        }
    }

    private void showParseError() {
        Toast.makeText(TemplateActivity.this, "Prblm occurred while parsing json, please try again.", Toast.LENGTH_SHORT).show();
    }

    /**
     * A new adapter rebinds every row; while selectedCategoryIndex is 0 this also starts the first
     * category's template query.
     */
    private void displayCategories() {
        if (categories.size() != 0) {
            setCategories(categories);
        }
    }

    /**
     * Network counterpart of displayCategories, with the same empty-list rule.
     */
    private void displayCategoriesOnUi() {
        if (categories.size() != 0) {
            setCategories(categories);
        }
    }

    /**
     * Joins lines with their line breaks removed and decodes with the platform default charset,
     * then closes the stream. For example, the lines {"a": and 1} become {"a":1}, which stays
     * valid JSON because JSON strings cannot hold raw line breaks.
     */
    public String readStream(InputStream is) throws IOException {
        BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
        String line;
        StringBuilder response = new StringBuilder();
        while ((line = bReader.readLine()) != null) {
            response.append(line);
        }
        is.close();
        return response.toString();
    }

    /**
     * Finds the first AppXML row whose refCode matches and fetches only jsonFile and
     * jsonChangeTag; the result arrives in onMasterXmlFetched. The catch covers exceptions while
     * the query is built; network failures arrive as the callback's exception.
     */
    public void queryMasterXml(int refCode) {

        try {


            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");

            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));


            query.whereEqualTo("refCode", refCode);


            query.getFirstInBackground((object, e) -> onMasterXmlFetched(object, e));

        } catch (Exception e) {


            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Shows the spinner first; setTemplates and the template error handlers hide it again. The
     * catch covers only exceptions thrown while building the query.
     */
    public void queryTemplateXml(int refCode, boolean showAd) {

        progressBar.setVisibility(View.VISIBLE);


        try {


            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));

            query.whereEqualTo("refCode", refCode);


            query.getFirstInBackground((object, e) -> onTemplateXmlFetched(refCode, showAd, object, e));

        } catch (Exception e) {


            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Fills the static layers list from a frame JSON URL; the template tap calls it just before
     * FrameActivity starts.
     */
    public void requestLayers(String url) {
        JsonObjectRequest postRequestObject = new JsonObjectRequest(
                JsonObjectRequest.Method.GET,
                url,
                null,
                response -> parseLayers(response),
                error -> showRequestError(error)
        );
        StachyApplication.getInstance().addToRequestQueue(postRequestObject);
    }

    /**
     * Builds and attaches a new adapter on each call, which makes the list rebind every row.
     */
    public void setCategories(ArrayList<GridConfig> categories) {
        this.categories = categories;
        CategoryAdapter adapter = new CategoryAdapter(this.categories, this);
        adapter.notifyDataSetChanged();
        categoryRecyclerView.setAdapter(adapter);
    }

    /**
     * Success end of both template paths: attaches a new TemplateAdapter carrying showAd and hides
     * the spinner.
     */
    public void setTemplates(ArrayList<Screen> templates, boolean showAd) {
        this.templates = templates;

        TemplateAdapter adapter = new TemplateAdapter(this.templates, this, showAd);


        adapter.notifyDataSetChanged();


        templateRecyclerView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Writes data to Files/<filename>.txt in the app-private mydir directory, replacing any
     * earlier copy, and stores the file's path in preferences under the bare filename. For
     * example, MASTERTHUMBFrameIt becomes Files/MASTERTHUMBFrameIt.txt under the key
     * MASTERTHUMBFrameIt. The path is recorded before the bytes are written, and the change-tag
     * branches check exists before reading.
     */
    public void saveFile(byte[] data, String filename) {
        try {
            File dir = getDir("mydir", Context.MODE_PRIVATE);
            File filesDir = new File(dir, "Files");

            if (!filesDir.exists()) {
                filesDir.mkdirs();

            }
            File savedFile = new File(filesDir, filename + ".txt");

            savedFilePath = savedFile.getPath();

            preferencesEditor = preferences.edit();
            preferencesEditor.putString(filename, savedFilePath).apply();
            System.out.println("YourFILEPATH =" + savedFilePath);


            // try-with-resources closes the stream even when the write fails; that exception
            // reaches the outer catch and is only printed.
            try (OutputStream outputStream = new FileOutputStream(savedFile)) {
                outputStream.write(data);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces the default back action with a confirmation dialog that cannot be dismissed by
     * touching outside it; Yes opens MainActivity2 instead of just closing.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(TemplateActivity.this);
        builder.setTitle("Exit");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage("Do you really want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, which) -> TemplateActivity.this.onExitConfirmed(dialog, which))
                .setNegativeButton("No", (dialog, which) -> TemplateActivity.cancelDialog(dialog, which));
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this call and the
        // fullscreen flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The permission prompt is asynchronous; startup continues without waiting for the answer.
        if (!TemplateActivity.hasPermissions(TemplateActivity.this, permissions)) {
            ActivityCompat.requestPermissions(TemplateActivity.this,
                    permissions, permissionRequestCode);
        }

        setContentView(R.layout.activity_template);
        TemplateActivity.instance = this;

        // Opened before any query, because both change-tag callbacks and saveFile read or write
        // it.
        preferences = TemplateActivity.this.getApplicationContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);


        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Kept to size the square template cells in bindTemplate.
        screenWidth = displayMetrics.widthPixels;

        inflater = LayoutInflater.from(this);

        titleTextView = findViewById(R.id.mytemplate_textview);
        templateRecyclerView = findViewById(R.id.templatesupersubcategrecyclerview);
        progressBar = findViewById(R.id.progress_bar2);
        boldTypeface = Typeface.createFromAsset(getAssets(), "Montserrat-Bold.ttf");
        titleTextView.setTypeface(boldTypeface);


        categoryRecyclerView = findViewById(R.id.templaterecyclerView);
        // One column for categories; the template grid below uses two.
        GridLayoutManager categoryLayoutManager = new GridLayoutManager(TemplateActivity.this, 1);
        categoryRecyclerView.setLayoutManager(categoryLayoutManager);
        SpacingItemDecoration itemOffsetDecoration = new SpacingItemDecoration(this, R.dimen.item_offset);
        categoryRecyclerView.addItemDecoration(itemOffsetDecoration);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        categoryRecyclerView.setHasFixedSize(true);
        categoryRecyclerView.setItemViewCacheSize(20);
        categoryRecyclerView.setDrawingCacheEnabled(true);
        categoryRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        GridLayoutManager templateLayoutManager = new GridLayoutManager(TemplateActivity.this, 2);

        templateRecyclerView.setLayoutManager(templateLayoutManager);
        SpacingItemDecoration templDecoration = new SpacingItemDecoration(this, R.dimen.item_offset);
        templateRecyclerView.addItemDecoration(templDecoration);
        templateRecyclerView.setItemAnimator(new DefaultItemAnimator());
        templateRecyclerView.setHasFixedSize(true);
        templateRecyclerView.setItemViewCacheSize(20);
        templateRecyclerView.setDrawingCacheEnabled(true);
        templateRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Created once here and reused by showAdOrLoadTemplates on every category tap.
        adDialog = new AdDialog(TemplateActivity.this, false, null, getString(R.string.ad_mob_full));
        adDialog.setCancelable(false);
        // The master query runs only when a network is reported; offline, no list is loaded and
        // only a toast appears.
        if (NetworkUtils.isNetworkAvailable(TemplateActivity.this)) {

            // The master lookup uses the fixed refCode 1182; its category ids then act as refCodes
            // for template lookups.
            queryMasterXml(1182);

        } else {
            Toast.makeText(this, "Plz Check your internet connection", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds templates into the two-column grid. Each cell gets a square image sized from the
     * screen width, loaded from the preview URL or else the thumbnail, and a tap passes that
     * template's frame JSON on to FrameActivity.
     */
    public class TemplateAdapter extends RecyclerView.Adapter {

        private ArrayList<Screen> items;
        Context context;
        boolean showAd;

        TemplateAdapter(ArrayList<Screen> items, Context context, boolean showAd) {
            this.items = items;
            this.context = context;
            this.showAd = showAd;
        }

        /**
         * Order matters: layers is replaced before requestLayers so the response fills the new
         * list, and the static selection fields are set before FrameActivity starts. The layers
         * request may still be running when that activity opens. Templates without frameJson only
         * show a toast.
         */
        private void onTemplateClicked(@SuppressLint("RecyclerView") int index, View view) {
            if (NetworkUtils.isNetworkAvailable(TemplateActivity.this)) {
                if (items.get(index).getFrameJson() != null) {


                    selectedFrameJsonUrl = items.get(index).getFrameJson();

                    layers = new ArrayList<>();

                    requestLayers(selectedFrameJsonUrl);
                    frameSize = 1200;
                    selectedTemplatePosition = index;
                    Intent intent = new Intent(TemplateActivity.this, FrameActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, "Invalid", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(TemplateActivity.this, "Plz Check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }

        public TemplateViewHolder inflateTemplateItem(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_template_items, parent, false);
            return new TemplateViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        public void bindTemplate(TemplateViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Square cell one third of the screen width plus 50 px; a screen 1080 px wide gives
            // 360 + 50 = 410 px on each side.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth / 3 + 50, screenWidth / 3 + 50);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            holder.imageLayout.setLayoutParams(layoutParams);
            // previewurl wins over thumbnail. With neither, Picasso is not called, so a recycled
            // holder keeps its last image.
            if (items.get(position).getPreviewUrl() == null) {
                if (items.get(position).getThumbnail() != null) {
                    Picasso.with(TemplateActivity.this).
                            load(items.get(position).getThumbnail()).
                            into(holder.thumbnail);
                }
            } else {
                Picasso.with(TemplateActivity.this).
                        load(items.get(position).getPreviewUrl()).
                        into(holder.thumbnail);

            }

            // The position is captured at bind time; each bind replaces the listener, so a rebound
            // holder uses its new position.
            holder.thumbnail.setOnClickListener(v -> {
                TemplateAdapter.this.onTemplateClicked(position, v);
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            TemplateViewHolder viewHolder = (TemplateViewHolder) holder;
            bindTemplate(viewHolder, position);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateTemplateItem(parent, viewType);
        }

        /**
         * Holds the views of category_template_items; bindTemplate resizes imageLayout each time a
         * cell is bound.
         */
        class TemplateViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            TextView rightText;
            RelativeLayout imageLayout;

            TemplateViewHolder(View view) {
                super(view);
                thumbnail = (ImageView) view.findViewById(R.id.thumbnail_view);
                rightText = (TextView) view.findViewById(R.id.right_text);

                imageLayout = (RelativeLayout) view.findViewById(R.id.imagelayout);


            }
        }

    }

    /**
     * Binds categories into the one-column list and highlights the selected row. Through
     * bindCategory, it also starts the first load of the first category's templates.
     */
    public class CategoryAdapter extends RecyclerView.Adapter {
        Typeface typeface;
        private ArrayList<GridConfig> items;
        Context context;

        CategoryAdapter(ArrayList<GridConfig> items, Context context) {
            this.items = items;
            this.context = context;
        }

        /**
         * Records the tapped id, runs the ad-or-load step, then moves the highlight and rebinds
         * all rows. Tapping the first row sets selectedCategoryIndex to 0, so the rebind that
         * follows also queries the first category once per bound row.
         */
        private void onCategoryClicked(CategoryViewHolder holder, View view) {
            if (NetworkUtils.isNetworkAvailable(TemplateActivity.this)) {
                selectedCategoryId = items.get(holder.getAdapterPosition()).getId();
                showAdOrLoadTemplates();
                selectedCategoryIndex = holder.getAdapterPosition();
                notifyDataSetChanged();
            } else {
                Toast.makeText(TemplateActivity.this, "Plz Check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }

        public CategoryViewHolder inflateCategoryItem(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_row_items, parent, false);
            return new CategoryViewHolder(view);
        }

        /**
         * Fills a row from the item at holder.getAdapterPosition() and sets the highlight by
         * comparing the bind position with selectedCategoryIndex, so notifyDataSetChanged after a
         * tap repaints each row.
         */
        public void bindCategory(CategoryViewHolder holder, int position) {
            Picasso.with(TemplateActivity.this)
                    .load(items.get(holder.getAdapterPosition()).getImage())
                    .into(holder.productImage);
            typeface = Typeface.createFromAsset(getAssets(),
                    "Montserrat-Regular.ttf");
            holder.productName.setTypeface(typeface);
            holder.productName.setText(items.get(holder.getAdapterPosition()).getName());
            holder.productImage.setTag(holder.getAdapterPosition());
            holder.productName.setTag(holder.getAdapterPosition());

            // This is where the first template load happens: while the index is 0, binding any row
            // selects the first category and queries it. For example, three rows bound on first
            // display start three queries for the same category.
            if (selectedCategoryIndex == 0) {
                selectedCategoryId = items.get(0).getId();
                queryTemplateXml(selectedCategoryId, false);

            }
            holder.productName.setOnClickListener(view -> onCategoryClicked(holder, view));
            if (selectedCategoryIndex == position) {
                holder.productName.setBackgroundColor(getResources().getColor(R.color.blue));

            } else {
                holder.productName.setBackgroundColor(getResources().getColor(R.color.selectedcolor));

            }

        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
            bindCategory(viewHolder, position);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateCategoryItem(parent, viewType);
        }


        /**
         * Holds the views of category_row_items; the tap listener goes on productName, not on the
         * image.
         */
        class CategoryViewHolder extends RecyclerView.ViewHolder {
            ImageView productImage;
            TextView productName;
            RelativeLayout layout;

            CategoryViewHolder(View view) {
                super(view);
                productImage = (ImageView) view.findViewById(R.id.idProductImage);
                productName = (TextView) view.findViewById(R.id.idProductName);
                layout = (RelativeLayout) view.findViewById(R.id.imagelayout);


            }
        }
    }


}
