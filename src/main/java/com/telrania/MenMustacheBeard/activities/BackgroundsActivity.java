/*
 * Runs a photo-editing screen. It loads a saved photo and lets the user place it over a downloaded
 * background, add image stickers or overlays, add styled text stickers and apply tone-curve
 * effects. It then captures the composed frame, saves it and opens MainActivity2. Each remote list
 * follows one chain: a Parse query on AppXML by refCode yields a jsonFile, Volley downloads it, a
 * parse method appends rows to a shared list, and an inner RecyclerView adapter draws them. A
 * bottom bar switches panels through hideAllPanels, and interstitial ads deferred some fetches
 * until their onAdClosed callbacks run.
 */
package com.telrania.MenMustacheBeard.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TextSticker.DeleteIconAction;
import com.TextSticker.FlipHorizontalIconAction;
import com.TextSticker.FlipVerticalIconAction;
import com.TextSticker.FontManager;
import com.TextSticker.FontPickerAdapter;
import com.TextSticker.ResizeIconAction;
import com.TextSticker.Sticker;
import com.TextSticker.StickerIcon;
import com.TextSticker.StickerView;
import com.TextSticker.TextSticker;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.MenMustacheBeard.CurveFilters;
import com.telrania.MenMustacheBeard.ImageTouchListener;
import com.telrania.MenMustacheBeard.R;
import com.telrania.MenMustacheBeard.StachyApplication;
import com.telrania.MenMustacheBeard.adapters.EffectsAdapter;
import com.telrania.MenMustacheBeard.listeners.OnCurveSelectedListener;
import com.telrania.MenMustacheBeard.listeners.OnPositionChangedListener;
import com.telrania.MenMustacheBeard.model.AdItem;
import com.telrania.MenMustacheBeard.model.AppInfo;
import com.telrania.MenMustacheBeard.model.Card;
import com.telrania.MenMustacheBeard.model.MoreApp;
import com.telrania.MenMustacheBeard.utils.ImageSaver;
import com.telrania.MenMustacheBeard.view.StickerImageViewOne;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundsActivity extends AppCompatActivity implements OnCurveSelectedListener, OnPositionChangedListener {
    /**
     * Holds the opacity slider for the photo. It is shown for most panels and hidden while the
     * background grid or the effects panel is open.
     */
    LinearLayout alphaLayout;
    SeekBar alphaSeekBar;
    /**
     * Pass-through vertex shader that copies each vertex position and texture coordinate
     * unchanged. Paired with the fragment shader below, it draws the photo with no effect.
     */
    private static final String ASSET_SHADER_VERTEX = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    /**
     * Samples the input texture at the interpolated coordinate and outputs that color as it is.
     * applyCurveFilter uses this shader pair for effect position 0.
     */
    private static final String ASSET_SHADER_FRAGMENT = "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";
    /**
     * Canvas for text stickers and their handle icons. Its current sticker is what every text
     * tool, text slider and the double-tap editor act on.
     */
    private StickerView stickerView;
    /**
     * Built in onCreate and replaced by a fresh instance each time an edit is confirmed in the
     * double-tap dialog. The add-text tool creates the stickers that are placed on the canvas.
     */
    private TextSticker textSticker;
    private String editedText;
    private String originalText;
    private FontManager fontManager;
    private LinearLayout shadowControls;
    private LinearLayout opacityControls;
    private LinearLayout sizeControls;
    /**
     * Photo being edited. LoadSavedImageTask fills it from the image saved under MyImage, the
     * Effects tab hands it to GPUImage, and onSaveClicked overwrites it with the captured
     * composition.
     */
    public Bitmap photoBitmap;
    private RecyclerView bgImagesRecycler;
    private BackgroundImageAdapter backgroundAdapter;
    private RecyclerView bgItemsRecycler;
    private TextView bgLineLabel;
    private RecyclerView textToolsRecycler;
    private RecyclerView overlaysRecycler;
    private OverlayStickerAdapter overlayAdapter;
    private FrameLayout bgImagesContainer;
    private ImageView backgroundImageView;
    /**
     * Index into stickerViews of the highlighted image sticker. It is static, so it outlives this
     * activity, and onDestroy resets it to 0 for the next instance.
     */
    public static int selectedStickerIndex;
    private FrameLayout stickerContainer;
    private ImageView mainImageView;
    ImageView effectsDoneButton;
    LinearLayout saveButton;
    private RecyclerView mainCategoryRecycler;
    private LinearLayout loadingBar;
    private Dialog overlayDialog;
    /**
     * Highlight color for the chosen main tab and background category. unselectedColor below
     * colors every other cell.
     */
    private int selectedColor;
    private int unselectedColor;
    /**
     * Screen width in pixels, read once in onCreate. It is used to size each main-tab cell at one
     * sixth of this width.
     */
    private int screenWidth;
    /**
     * Tells the overlay ad's onAdClosed which list pendingItemIndex points into: true for
     * stickerCategories, false for overlayCategories. The category click sets it before the ad is
     * shown.
     */
    private boolean showingStickers;
    private RecyclerView effectsRecycler;
    private SurfaceView effectsSurface;
    private GPUImage gpuImage;
    /**
     * Curve presets in effect order, offset by one. Effect position n picks entry n - 1, because
     * position 0 is the pass-through filter. With 24 entries, positions 1 to 24 are valid.
     */
    private CurveFilters.CurveType[] curveFilters = {
            CurveFilters.CurveType.ACV_FUGU,
            CurveFilters.CurveType.ACV_DANHUANG,
            CurveFilters.CurveType.ACV_DANLAN,
            CurveFilters.CurveType.ACV_AIMEI,
            CurveFilters.CurveType.ACV_GAOLENG,
            CurveFilters.CurveType.ACV_HUAIJIU,
            CurveFilters.CurveType.ACV_JIAOPIAN,
            CurveFilters.CurveType.ACV_KEAI,
            CurveFilters.CurveType.ACV_LOMO,
            CurveFilters.CurveType.ACV_MORENJIAQIANG,
            CurveFilters.CurveType.ACV_NUANXIN,
            CurveFilters.CurveType.ACV_QINGXIN,
            CurveFilters.CurveType.ACV_RIXI,
            CurveFilters.CurveType.ACV_WENNUAN,
            CurveFilters.CurveType.ACV_CURVES01,
            CurveFilters.CurveType.ACV_CURVES02,
            CurveFilters.CurveType.ACV_CURVES03,
            CurveFilters.CurveType.ACV_AQUA,
            CurveFilters.CurveType.ACV_ARROW,
            CurveFilters.CurveType.ACV_BERRY,
            CurveFilters.CurveType.ACV_GREEN,
            CurveFilters.CurveType.ACV_MIXED,
            CurveFilters.CurveType.ACV_YELLOW,
            CurveFilters.CurveType.ACV_ZEEBRA
    };

    private ProgressDialog progressDialog;
    /**
     * Icons of the bottom bar, matched by index with mainCategoryNames. The click switch in
     * MainCategoryAdapter relies on this order: 0 BG, 1 Overlays, 2 Stickers, 3 Text, 4 Effects.
     */
    private int[] mainCategoryIcons = {
            R.drawable.icon_bg,
            R.drawable.icon_overlays,
            R.drawable.icon_stickers,
            R.drawable.icon_text,
            R.drawable.icon_effects
    };
    private String[] mainCategoryNames = {
            "BG",
            "Overlays",
            "Stickers",
            "Text",
            "Effects"
    };
    /**
     * Position of the chosen background category. It stays -1 until a category is tapped, so no
     * cell is highlighted. It also indexes categoryRefCodes when the background ad closes.
     */
    private int selectedCategory = -1;
    /**
     * Backgrounds of the last fetched category. FetchBackgroundsTask clears it before each fetch,
     * and parseBackgroundList appends to it.
     */
    private ArrayList<AdItem> backgroundImages = new ArrayList<>();
    /**
     * categoryIcons, categoryNames and categoryRefCodes are parallel arrays of 14 entries matched
     * by index. For example, position 2 shows the Beach icon and label and fetches with refCode
     * 300.
     */
    private int[] categoryIcons = {
            R.drawable.icon_background_gym,
            R.drawable.icon_background_animal,
            R.drawable.icon_background_beach,
            R.drawable.icon_background_bike,
            R.drawable.icon_background_boat,
            R.drawable.icon_background_buggy,
            R.drawable.icon_background_car,
            R.drawable.icon_background_fashion,
            R.drawable.icon_background_kid,
            R.drawable.icon_background_love,
            R.drawable.icon_background_movie,
            R.drawable.icon_background_nature,
            R.drawable.icon_background_party,
            R.drawable.icon_background_sunset
    };
    private String[] categoryNames = {
            "Gym",
            "Animal",
            "Beach",
            "Bike",
            "Boat",
            "Buggy",
            "Car",
            "Fashion",
            "kid",
            "Love",
            "Movie",
            "Nature",
            "Party",
            "Sunset"
    };
    /**
     * Each value is passed unchanged as the refCode filter of the AppXML query. Reordering this
     * array without the other two would fetch the wrong list for a tile.
     */
    private int[] categoryRefCodes = {
            575,
            299,
            300,
            569,
            570,
            564,
            563,
            566,
            565,
            298,
            571,
            305,
            306,
            623
    };
    /**
     * Overlay categories, shown by adapter type 0. Each id field is parsed as an integer and
     * becomes the refCode of that category's item fetch.
     */
    private ArrayList<AppInfo> overlayCategories = new ArrayList<>();
    /**
     * Image items of the chosen overlay or sticker category, shown by adapter type 1. Every
     * category tap clears it, and parseItems refills it.
     */
    private ArrayList<Card> stickerItems = new ArrayList<>();
    /**
     * Sticker categories, shown by adapter type 3 and built like overlayCategories.
     */
    private ArrayList<MoreApp> stickerCategories = new ArrayList<>();
    /**
     * Image stickers placed on the photo, in stacking order. The last entry is drawn on top, and
     * it is the one selected after an add or a removal.
     */
    private ArrayList<StickerImageViewOne> stickerViews = new ArrayList<>();
    /**
     * Category position saved while the overlay interstitial is showing. Its onAdClosed reads it
     * back to start the item fetch.
     */
    private int pendingItemIndex;
    /**
     * Text tool icons. Their order is the case order in onToolClicked: add, bold, italic,
     * underline, font, color, size, shadow, opacity.
     */
    private int[] textToolIcons = {
            R.drawable.icon_text_add,
            R.drawable.icon_text_bold,
            R.drawable.icon_text_italic,
            R.drawable.icon_text_underline,
            R.drawable.icon_text_font,
            R.drawable.icon_text_color,
            R.drawable.icon_text_size,
            R.drawable.icon_text_shadow,
            R.drawable.icon_text_opacity
    };
    /**
     * The three interstitials use one ad unit. bgInterstitial gates background fetches,
     * overlayInterstitial gates overlay and sticker item fetches, and exitInterstitial opens
     * mainIntent when it closes. Each one reloads itself in onAdClosed so the next tap can show it
     * again.
     */
    private InterstitialAd bgInterstitial;
    private InterstitialAd overlayInterstitial;
    private InterstitialAd exitInterstitial;
    /**
     * SaveImageTask sets this to MainActivity2, and exitInterstitial starts it again when that ad
     * closes.
     */
    private Intent mainIntent;
    private RelativeLayout bannerContainer;
    private AdView bannerAd;
    /**
     * Frame whose drawing cache becomes the saved image, so anything meant to be saved has to sit
     * inside it.
     */
    private FrameLayout saveArea;
    /**
     * Last index refreshSelectedSticker acted on. Comparing it with selectedStickerIndex avoids
     * reselecting when nothing has changed.
     */
    private int previousSelectedIndex;
    // the image loader holds its targets weakly: the last one is kept here so that it lives until its image arrives
    private Target overlayTarget;

    /**
     * Starts the item fetch for one overlay or sticker category. It finds the AppXML row whose
     * refCode matches, reading only jsonFile and jsonChangeTag, and passes the row to
     * onItemsFetched together with type. type is also the JSON array key read later. The query
     * runs in the background, so this returns at once; the toast appears only if building the
     * query throws.
     */
    private void fetchItemsByRefCode(int refCode, final String type)
    {
        try {
            ParseQuery query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", refCode);
            query.getFirstInBackground((GetCallback<ParseObject>) (ParseObject jsonFileObject, ParseException parseErr) -> onItemsFetched(type, jsonFileObject, parseErr));
        }
        catch (Exception unused) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps a downloaded bitmap in a new sticker view, appends it and makes it the selected one.
     * Each sticker gets a callback that removes it by index, and this activity as its position
     * listener.
     */
    private void addStickerFromBitmap(Bitmap bm)
    {
        stickerViews.add(new StickerImageViewOne(
                this,
                index -> removeStickerAt(index),
                this
        ));
        stickerViews.get(stickerViews.size() - 1).setImageBitmap(bm);
        // Removing every sticker view and adding them back in list order rebuilds the container.
        // Its children then match stickerViews, with the newest on top.
        for(StickerImageViewOne stickerView: stickerViews)
         stickerContainer.removeView(stickerView);

        for(StickerImageViewOne stickerView: stickerViews)
         stickerContainer.addView(stickerView);

        // Deselects all stickers and highlights the new one. With a negative index this step is
        // skipped, but the index is still pointed at the new sticker below.
        if(selectedStickerIndex >= 0)
        {
            for(StickerImageViewOne stickerView: stickerViews)
             stickerView.deselect();
            stickerViews.get(stickerViews.size() - 1).select();
        }
        // Closes the picker dialog. The image-loaded callback dismisses it again, and a second
        // dismiss has no further effect.
        overlayDialog.dismiss();
        // Points both indices at the new sticker, so refreshSelectedSticker sees no change until
        // another sticker is chosen. Example: with two stickers already placed, the third gets
        // index 2.
        selectedStickerIndex = stickerViews.size() - 1;
        previousSelectedIndex = selectedStickerIndex;
    }

    /**
     * Closes the opacity slider and brings back the text tool row. The size and shadow OK buttons
     * below do the same for their panels.
     */
    private void onOpacityOkClicked(View ignored)
    {
        opacityControls.setVisibility(View.GONE);
        textToolsRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Only closes the loading dialog; the grid keeps whatever it already shows.
     */
    private void onBackgroundListError(VolleyError ignored) {
        progressDialog.dismiss();
    }

    /**
     * Callback of the overlay-category query. On success it takes the row's jsonFile and downloads
     * it when online. A Parse error is ignored with no message, and a missing or non-file field
     * throws inside the try and is only printed.
     */
    private void onOverlayCategoriesFetched(ParseObject jsonFileObject, ParseException parseErr) {
        if (parseErr == null) {
            try {
                try {
                    ParseFile file = (ParseFile) jsonFileObject.get("jsonFile");
                    if (isNetworkAvailable()) {
                        requestOverlayCategories(file.getUrl());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues a GET for the background JSON on the app-wide Volley queue. Volley runs the success
     * and error callbacks on the main thread, so they may touch views.
     */
    private void requestBackgroundList(String url) {
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                (JSONObject response) -> parseBackgroundList(response),
                (VolleyError error) -> onBackgroundListError(error)
        );
        StachyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Follows the same pattern as onOverlayCategoriesFetched, carrying type through to
     * requestItems so the parser knows which array to read.
     */
    private void onItemsFetched(String type, ParseObject fileObject, ParseException err) {
        if(err == null) {
            try {
                try {
                    ParseFile file = (ParseFile) fileObject.get("jsonFile");
                    if (isNetworkAvailable()) {
                        requestItems(file.getUrl(), type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the category's item list. A network error is dropped, which leaves stickerItems
     * empty and the picker dialog closed.
     */
    private void requestItems(String url, final String type) {
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                (JSONObject response) -> parseItems(type, response),
                (VolleyError error) -> ignoreItemsError(error)
        );
        StachyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Turns the item JSON into Card rows and reopens the picker dialog on them. Each image URL is
     * imageUrl, with one host name replaced by another, followed by the item's image path. Fields
     * missing from an entry are left unset.
     */
    private void parseItems(String type, JSONObject json) {
        try {
            String imageHost = json.getString("imageUrl").replace("legacy-cdn.example", "cdn.example");
            // type is the array name, overlays or stickers, so the JSON must hold an array under
            // exactly that key. Otherwise the whole parse stops here.
            JSONArray itemsArray = json.getJSONArray(type);
            for(int i = 0; i < itemsArray.length(); ++i) {
                Card itemCard = new Card();
                JSONObject itemJson = itemsArray.getJSONObject(i);
                if(itemJson.has("name"))
                    itemCard.setName(itemJson.getString("name"));
                if(itemJson.has("changeTag"))
                    itemCard.setChangeTag(itemJson.getString("changeTag"));
                if(itemJson.has("image"))
                    itemCard.setImageUrl(imageHost + itemJson.getString("image"));
                if(itemJson.has("productId"))
                    itemCard.setProductId(itemJson.getString("productId"));
                // Cards are appended, so stickerItems must be cleared first; both category click
                // handlers do that before fetching.
                stickerItems.add(itemCard);
            }
            // Type 1 makes the adapter show stickerItems. A new adapter replaces the category grid
            // in the same dialog with the item grid.
            overlayAdapter = new OverlayStickerAdapter(1);
            overlaysRecycler.setAdapter(overlayAdapter);
            overlayAdapter.notifyDataSetChanged();
            overlayDialog.show();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills overlayCategories from the category JSON at startup. Nothing is redrawn here; the list
     * is read when the user opens the Overlays tab. Entries are appended, so a second call would
     * duplicate them.
     */
    private void parseOverlayCategories(JSONObject json) {
        try {
            String imageHost = json.getString("imageUrl").replace("legacy-cdn.example", "cdn.example");
            JSONArray categoriesArray = json.getJSONArray("categories");
            for(int i = 0; i < categoriesArray.length(); ++i) {
                JSONObject categoryJson = categoriesArray.getJSONObject(i);
                AppInfo category = new AppInfo();
                if(categoryJson.has("name"))
                    category.setName(categoryJson.getString("name"));
                if(categoryJson.has("version"))
                    category.setVersion(categoryJson.getString("version"));
                if(categoryJson.has("packageId"))
                    category.setPackageId(categoryJson.getString("packageId"));
                // id must be an integer string, because the click handlers parse it into the
                // refCode of the category's items.
                if(categoryJson.has("id"))
                    category.setId(categoryJson.getString("id"));
                if(categoryJson.has("image"))
                    category.setUrl(imageHost + categoryJson.getString("image"));
                overlayCategories.add(category);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancel button of the exit dialog: closes it and stays on this screen.
     */
    private static void cancelDialog(DialogInterface dialog, int ignored1) { dialog.dismiss(); }

    /**
     * Exit button: opens MainActivity2 and finishes this screen without saving.
     */
    private void goToMainActivity(DialogInterface dialog, int ignored1) {
        startActivity(new Intent(this, MainActivity2.class));
        dialog.dismiss();
        finish();
    }

    private void onShadowOkClicked(View ignored)
    {
        shadowControls.setVisibility(View.GONE);
        textToolsRecycler.setVisibility(View.VISIBLE);
    }

    private static void ignoreItemsError(VolleyError ignored) {
    }

    /**
     * Same as onOverlayCategoriesFetched, but for the sticker-category file.
     */
    private void onStickerCategoriesFetched(ParseObject jsonFileObject, ParseException parseErr) {
        if (parseErr == null) {
            try {
                try {
                    ParseFile file = (ParseFile) jsonFileObject.get("jsonFile");
                    if (isNetworkAvailable()) {
                        requestStickerCategories(file.getUrl());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Errors are dropped. stickerCategories then stays empty, and the Stickers tab shows an empty
     * grid.
     */
    private void requestStickerCategories(String url) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url, null,
                (JSONObject response) -> parseStickerCategories(response),
                (VolleyError error) -> ignoreStickerCategoryError(error));
        StachyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Builds MoreApp rows like parseOverlayCategories, with the same host rewrite and the same
     * rule that id holds an integer refCode.
     */
    private void parseStickerCategories(JSONObject json) {
        try {
            String imageHost = json.getString("imageUrl").replace("legacy-cdn.example", "cdn.example");
            JSONArray categoriesArray = json.getJSONArray("categories");
            for(int i = 0; i < categoriesArray.length(); ++i) {
                JSONObject categoryJson = categoriesArray.getJSONObject(i);
                MoreApp category = new MoreApp();
                if(categoryJson.has("name"))
                    category.setName(categoryJson.getString("name"));
                if(categoryJson.has("version"))
                    category.setVersion(categoryJson.getString("version"));
                if(categoryJson.has("image"))
                    category.setUrl(imageHost + categoryJson.getString("image"));
                if(categoryJson.has("packageId"))
                    category.setPackageId(categoryJson.getString("packageId"));
                if(categoryJson.has("id"))
                    category.setId(categoryJson.getString("id"));
                stickerCategories.add(category);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback from a sticker view asking to be dropped. It removes that entry from the list and
     * selects the last remaining one. When the list becomes empty, both indices keep their old
     * values.
     */
    private void removeStickerAt(int index) {
        stickerViews.remove(index);
        if(stickerViews.size() > 0) {
            stickerViews.get(stickerViews.size() - 1).select();
            selectedStickerIndex = stickerViews.size() - 1;
            previousSelectedIndex = selectedStickerIndex;
        }
    }

    private void onSizeOkClicked(View ignored)
    {
        sizeControls.setVisibility(View.GONE);
        textToolsRecycler.setVisibility(View.VISIBLE);
    }

    private static void ignoreStickerCategoryError(VolleyError ignored) {}

    /**
     * Callback of the background query. Unlike the other fetch callbacks, a Parse error here
     * dismisses the loading dialog, since FetchBackgroundsTask has already shown it.
     */
    private void onBackgroundListFetched(ParseObject jsonFileObject, ParseException parseErr) {
        if (parseErr == null) {
            try {
                try {
                    ParseFile file = (ParseFile) jsonFileObject.get("jsonFile");
                    if (isNetworkAvailable()) {
                        requestBackgroundList(file.getUrl());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Overlay category download. Errors are dropped, and overlayCategories stays empty.
     */
    private void requestOverlayCategories(String url) {
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                (JSONObject response) -> parseOverlayCategories(response),
                (VolleyError error) -> ignoreOverlayCategoryError(error)
        );
        StachyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Fills backgroundImages for the chosen category and refreshes the grid; the images' own load
     * callbacks then close the loading dialog. This JSON is read with the lowercase key imageurl,
     * and its host is kept as given, unlike the other lists.
     */
    private void parseBackgroundList(JSONObject json) {
        try {
            String imageHost = json.getString("imageurl");
            JSONArray backgroundsArray = json.getJSONArray("backgrounds");
            for(int i = 0; i < backgroundsArray.length(); ++i) {
                AdItem background = new AdItem();
                JSONObject backgroundJson = backgroundsArray.getJSONObject(i);
                if(backgroundJson.has("name"))
                    background.setName(backgroundJson.getString("name"));
                if(backgroundJson.has("version"))
                    background.setVersion(backgroundJson.getString("version"));
                if(backgroundJson.has("image"))
                    background.setUrl(imageHost + backgroundJson.getString("image"));
                backgroundImages.add(background);
            }
            // The redraw runs bindHolder for the visible cells, and their Picasso callbacks
            // dismiss progressDialog.
            backgroundAdapter.notifyDataSetChanged();
        }
        catch (JSONException e) {
            e.printStackTrace();
            // Closes the loading dialog so a bad file does not leave the non-cancelable dialog on
            // screen.
            progressDialog.dismiss();
        }
    }

    /**
     * Close button of the overlay and sticker dialog.
     */
    private void onOverlayDialogHide(View ignored) {
        overlayDialog.dismiss();
    }

    private static void ignoreOverlayCategoryError(VolleyError ignored) {}

    /**
     * Captures the visible composition and saves it. Selection frames are cleared, the text canvas
     * is locked and the ll_bg_hide_when_save area is hidden first, so the capture holds only the
     * composed picture.
     */
    private void onSaveClicked(View ignored)
    {
        for(StickerImageViewOne stickerView: stickerViews)
            stickerView.deselect();
        stickerView.setLocked(true);
        findViewById(R.id.ll_bg_hide_when_save).setVisibility(View.GONE);
        if (stickerViews.size() > 0)
            stickerViews.get(selectedStickerIndex).deselect();
        // The drawing cache is enabled only long enough to build photoBitmap from it. The save
        // task then receives a bitmap created from photoBitmap.
        saveArea.setDrawingCacheEnabled(true);
        photoBitmap = Bitmap.createBitmap(saveArea.getDrawingCache());
        saveArea.setDrawingCacheEnabled(false);
        // Writing runs on a worker thread. The task then opens MainActivity2 and finishes this
        // screen.
        new BackgroundsActivity.SaveImageTask().execute(new Bitmap[]{
                Bitmap.createBitmap(photoBitmap)
        });
    }

    /**
     * Hide button of the background grid: puts the grid away and brings back the opacity slider
     * without changing the background.
     */
    private void onHideClicked(View ignored)
    {
        bgImagesContainer.setVisibility(View.INVISIBLE);
        alphaLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Done button of the effects panel. Only while the effects row is showing does it copy the
     * filtered picture into the main image and close all panels; otherwise it only shows the
     * opacity slider.
     */
    private void onEffectsDoneClicked(View ignored)
    {
        alphaLayout.setVisibility(View.VISIBLE);
        if(effectsRecycler.getVisibility() == View.VISIBLE) {
            applyEffectToMainImage();
            hideAllPanels();
            return;
        }
        System.out.println("Do Nothing");
    }

    /**
     * Renders the photo through the current GPUImage filter into a new bitmap and shows it in the
     * main view, leaving photoBitmap as it was. Any exception is printed, and the view keeps its
     * previous image.
     */
    private void applyEffectToMainImage()
    {
        try {
            mainImageView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
        }
        catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the background picture and shows plain white behind the photo. onBackgroundClicked
     * sets the color back to transparent when a new picture is chosen.
     */
    private void onDeleteBackgroundClicked(View ignored)
    {
        backgroundImageView.setImageBitmap(null);
        backgroundImageView.setBackgroundColor(Color.WHITE);
        bgImagesContainer.setVisibility(View.INVISIBLE);
        alphaLayout.setVisibility(View.VISIBLE);
    }

    /**
     * True only when an active network exists and reports connected. A missing connectivity
     * service counts as offline.
     */
    private boolean isNetworkAvailable()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean netAvail = false;
        if(cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if(activeNetwork != null && activeNetwork.isConnected())
                netAvail = true;
        }
        return netAvail;
    }

    /**
     * Only onAdClosed does any work. It reloads the ad for next time, then runs the fetch the tap
     * deferred, using selectedCategory, which onCategoryClicked set before showing the ad. When
     * the ad is not loaded, onCategoryClicked fetches directly instead.
     */
    private void setupBgInterstitial()
    {
        bgInterstitial.setAdListener(new AdListener() {

            public void onAdFailedToLoad(int ignored) {
            }

            public void onAdLeftApplication() {
            }

            public void onAdOpened() {
            }

            public void onAdLoaded() {
            }

            public void onAdClosed() {
                bgInterstitial.loadAd(new AdRequest.Builder().build());
                new BackgroundsActivity.FetchBackgroundsTask().execute(new Integer[]{
                        categoryRefCodes[selectedCategory]
                });
            }
        });
    }

    /**
     * On close, reloads the ad and starts the deferred item fetch; showingStickers picks the list
     * and JSON key, and pendingItemIndex picks the row. Example: tapping the third sticker
     * category stores 2, and closing the ad fetches with the integer id of stickerCategories entry
     * 2 and type stickers.
     */
    private void setupOverlayInterstitial()
    {
        overlayInterstitial.setAdListener(new AdListener() {
            public void onAdClosed() {
                overlayInterstitial.loadAd(new AdRequest.Builder().build());
                overlayDialog.dismiss();
                int refCode;
                String type;
                if(showingStickers) {
                    refCode = Integer.parseInt((stickerCategories.get(pendingItemIndex)).getId());
                    type = "stickers";
                } else {
                    refCode = Integer.parseInt((overlayCategories.get(pendingItemIndex)).getId());
                    type = "overlays";
                }
                fetchItemsByRefCode(refCode, type);
            }
        });
    }

    /**
     * When this ad closes, it reloads and then starts mainIntent, so mainIntent must already be
     * set.
     */
    private void setupExitInterstitial()
    {
        exitInterstitial.setAdListener(new AdListener() {
            public void onAdClosed() {
                exitInterstitial.loadAd(new AdRequest.Builder().build());
                startActivity(mainIntent);
                finish();
            }
        });
    }

    /**
     * Attaches the banner to its layout and requests an ad. onCreate calls this only when online
     * and hides the container otherwise.
     */
    private void loadBannerAd()
    {
        bannerContainer.addView(bannerAd);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

    /**
     * Looks up the sticker-category file by the fixed refCode 201 and sends the result to
     * onStickerCategoriesFetched.
     */
    private void fetchStickerCategories() {
        try {
            ParseQuery query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 201);
            query.getFirstInBackground((GetCallback<ParseObject>) (ParseObject jsonFileObject, ParseException parseErr) -> onStickerCategoriesFetched(jsonFileObject, parseErr));
        }
        catch (Exception unused) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same lookup for overlay categories, with refCode 270.
     */
    private void fetchOverlayCategories()
    {
        try {
            ParseQuery query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 270);
            query.getFirstInBackground((GetCallback<ParseObject>) (ParseObject jsonFileObject, ParseException parseErr) -> onOverlayCategoriesFetched(jsonFileObject, parseErr));
        }
        catch (Exception unused) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Background lookup for one category's refCode. It is called from FetchBackgroundsTask's
     * worker thread, but the query itself still runs asynchronously and reports to
     * onBackgroundListFetched.
     */
    public void fetchBackgroundsByRef(int id)
    {
        try {
            ParseQuery query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", id);
            query.getFirstInBackground((GetCallback<ParseObject>) (ParseObject jsonFileObject, ParseException parseErr) -> onBackgroundListFetched(jsonFileObject, parseErr));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the GPUImage filter for effect position which. Position 0 selects the pass-through
     * shader pair, and any other n builds curve preset curveFilters[n - 1]; for example, which 5
     * gives ACV_GAOLENG. A position past 24 hits the array bound, is only printed and keeps the
     * previous filter. The result shows on the effects surface, and applyEffectToMainImage copies
     * it to the photo view.
     */
    @Override
    public void applyCurveFilter(int which)
    {
        GPUImageFilter filter;
        try {
            if(which == 0)
            {
                filter = new GPUImageFilter(ASSET_SHADER_VERTEX, ASSET_SHADER_FRAGMENT);

            }
            else
            {
                filter = CurveFilters.createFilter(this, curveFilters[which - 1]);
            }
            gpuImage.setFilter(filter);
        }
        catch (ArrayIndexOutOfBoundsException aioobe) {
            aioobe.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called through OnPositionChangedListener. When selectedStickerIndex has moved since the last
     * call, every sticker is deselected and only the one at the new index is highlighted.
     */
    @Override
    public void refreshSelectedSticker() {
        if(previousSelectedIndex != selectedStickerIndex) {
            Log.e("position",""+selectedStickerIndex);
            for(StickerImageViewOne stickerView:stickerViews)
             stickerView.deselect();
            stickerViews.get(selectedStickerIndex).select();
            previousSelectedIndex = selectedStickerIndex;
        }
    }

    /**
     * Back asks for confirmation instead of leaving; confirming opens MainActivity2 without
     * saving.
     */
    public void onBackPressed()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Exit?").setMessage("Are you sure want to exit And Save Croped Image?")
                .setIcon(R.mipmap.ic_launcher);
        dialog.setPositiveButton("Exit", (DialogInterface dialog2, int which) -> goToMainActivity(dialog2, which));
        dialog.setNegativeButton("Cancel", (DialogInterface dialog2, int which) -> cancelDialog(dialog2, which));
        dialog.create().show();
    }
    /**
     * Wires the whole screen. It finds views, builds the adapters, starts loading the saved photo,
     * requests the overlay and sticker category files, prepares three interstitials and the
     * banner, and sets up the text canvas and its sliders. The photo loads asynchronously, so
     * photoBitmap may still be null while the rest of onCreate runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backgrounds);
        selectedColor = getResources().getColor(R.color.colorPrimary);
        unselectedColor = getResources().getColor(R.color.black);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        loadingBar = (LinearLayout) findViewById(R.id.bgloadbaritem);
        mainCategoryRecycler = (RecyclerView) findViewById(R.id.rvBgMainCategory);
        MainCategoryAdapter mainCategoryAdapter = new MainCategoryAdapter();
        mainCategoryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mainCategoryRecycler.setAdapter(mainCategoryAdapter);
        mainCategoryAdapter.notifyDataSetChanged();
        // Non-cancelable, so once shown it blocks the screen until a fetch callback or an image
        // callback dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("loading backgrounds...");
        progressDialog.setCancelable(false);
        backgroundImageView = (ImageView) findViewById(R.id.ivBackgroundImage);
        alphaLayout = (LinearLayout) findViewById(R.id.alphalayout);
        alphaSeekBar = (SeekBar) findViewById(R.id.alphaseekbar);
        mainImageView = (ImageView) findViewById(R.id.image_bg_main_image);
        // Starts reading the saved photo off the main thread; the loading bar shows until it
        // finishes.
        new BackgroundsActivity.LoadSavedImageTask().execute(new String[0]);
        effectsRecycler = (RecyclerView) findViewById(R.id.rv_effects);
        effectsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        effectsRecycler.setAdapter(new EffectsAdapter(getLayoutInflater(), this, this));
        effectsSurface = (SurfaceView) findViewById(R.id.sv_effects);
        // GPUImage renders into the effects surface. The layout must declare sv_effects as a
        // GLSurfaceView, or the cast below throws.
        gpuImage = new GPUImage(this);
        gpuImage.setGLSurfaceView((GLSurfaceView) effectsSurface);
        // photoBitmap may still be null here. The Effects tab hands GPUImage the current photo
        // again each time it opens.
        gpuImage.setImage(photoBitmap);
        gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        effectsDoneButton = (ImageView) findViewById(R.id.image_effects_done);
        effectsDoneButton.setOnClickListener((View v) -> onEffectsDoneClicked(v));
        // Slider and image start at the same value, 235, on the 0 to 255 image-alpha scale, so the
        // background shows faintly through the photo.
        alphaSeekBar.setProgress(235);
        mainImageView.setImageAlpha(235);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar ignored, int progress, boolean ignored2)
            {
                // Values of 20 or below are ignored, so the photo cannot fade out completely; the
                // image keeps the last alpha above 20.
                if(progress > 20)
                {
                    mainImageView.setImageAlpha(progress);
                }
            }

            public void onStartTrackingTouch(SeekBar ignored){}

            public void onStopTrackingTouch(SeekBar ignored){}

        });
        findViewById(R.id.ivBgDelete).setOnClickListener((View v) -> onDeleteBackgroundClicked(v));
        findViewById(R.id.ivBgHide).setOnClickListener((View v) -> onHideClicked(v));
        saveButton = (LinearLayout) findViewById(R.id.save);
        saveButton.setOnClickListener((View v) -> onSaveClicked(v));
        bgLineLabel = (TextView) findViewById(R.id.tvBgLine);
        bgLineLabel.setVisibility(View.GONE);
        bgImagesContainer = (FrameLayout) findViewById(R.id.flRvBgImages);
        stickerContainer = (FrameLayout) findViewById(R.id.flSticker);
        bgItemsRecycler = (RecyclerView) findViewById(R.id.rvBgItems);
        bgItemsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        BackgroundCategoryAdapter categoryAdapter = new BackgroundCategoryAdapter();
        bgItemsRecycler.setAdapter(categoryAdapter);
        categoryAdapter.notifyDataSetChanged();
        bgImagesRecycler = (RecyclerView) findViewById(R.id.rvBgItemsImages);
        bgImagesRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        backgroundAdapter = new BackgroundImageAdapter();
        bgImagesRecycler.setAdapter(backgroundAdapter);
        backgroundAdapter.notifyDataSetChanged();
        textToolsRecycler = (RecyclerView) findViewById(R.id.rv_text);
        TextToolsAdapter textToolsAdapter = new TextToolsAdapter();
        textToolsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        textToolsRecycler.setAdapter(textToolsAdapter);
        textToolsAdapter.notifyDataSetChanged();
        // Full-screen dialog shared by overlays, stickers and their items. The current adapter of
        // rv_overlays decides which list it shows.
        overlayDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        overlayDialog.setContentView(R.layout.dialog_stickers_or_overlays);
        if (overlayDialog.getWindow() != null) {
            overlayDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(getResources().getColor(R.color.t_color)));
        }

        overlaysRecycler = (RecyclerView) overlayDialog.findViewById(R.id.rv_overlays);
        overlayDialog.findViewById(R.id.ivHide).setOnClickListener((View v) -> onOverlayDialogHide(v));
        overlaysRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        // Both category lists download in the background at startup, so the Overlays and Stickers
        // tabs can show them later without waiting.
        fetchOverlayCategories();
        fetchStickerCategories();
        // Each interstitial starts loading now so it may be ready by the first tap. Its listener
        // is set right after, before any code path can show it.
        bgInterstitial = new InterstitialAd(getApplicationContext());
        bgInterstitial.setAdUnitId(getResources().getString(R.string.ad_mob_sticker_full));
        bgInterstitial.loadAd(new AdRequest.Builder().build());
        setupBgInterstitial();
        overlayInterstitial = new InterstitialAd(getApplicationContext());
        overlayInterstitial.setAdUnitId(getResources().getString(R.string.ad_mob_sticker_full));
        overlayInterstitial.loadAd(new AdRequest.Builder().build());
        setupOverlayInterstitial();
        exitInterstitial = new InterstitialAd(getApplicationContext());
        exitInterstitial.setAdUnitId(getResources().getString(R.string.ad_mob_sticker_full));
        exitInterstitial.loadAd(new AdRequest.Builder().build());
        setupExitInterstitial();
        bannerContainer = (RelativeLayout) findViewById(R.id.rl_banner);
        bannerAd = new AdView(this);
        bannerAd.setAdSize(AdSize.BANNER);
        bannerAd.setAdUnitId(getString(R.string.ad_mob_banner));
        // If offline at startup, the banner area is hidden and is not loaded again during this
        // screen's life.
        if (isNetworkAvailable()) {
            loadBannerAd();
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
        // The background category row stays hidden until the BG tab is chosen.
        bgItemsRecycler.setVisibility(View.GONE);
        saveArea = (FrameLayout) findViewById(R.id.fl_bg_save);
        stickerView = (StickerView) findViewById(R.id.sv_main);
        shadowControls = (LinearLayout) findViewById(R.id.ll_shadow);
        opacityControls = (LinearLayout) findViewById(R.id.ll_opacity);
        sizeControls = (LinearLayout) findViewById(R.id.ll_size);
        ((SeekBar) findViewById(R.id.sb_size)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar ignored, int progress, boolean ignored2)
            {
                // Size slider: text size is progress plus 100, so progress 0 gives 100 and
                // progress 50 gives 150. Only a current sticker that is a TextSticker is changed.
                if(stickerView.getCurrentSticker() instanceof TextSticker)
                {
                    ((TextSticker)stickerView.getCurrentSticker()).setTextSize((float)(progress + 100));
                    stickerView.invalidate();
                }
            }

            public void onStartTrackingTouch(SeekBar ignored){}

            public void onStopTrackingTouch(SeekBar ignored){}

        });
        ((SeekBar) findViewById(R.id.sb_shadow)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar ignored, int progress, boolean ignored2)
            {
                // Shadow radius is progress divided by 8 in integer math: progress 7 gives 0, and
                // progress 20 gives 2.
                if(stickerView.getCurrentSticker() instanceof TextSticker)
                {
                    ((TextSticker)stickerView.getCurrentSticker()).setShadowRadius(progress / 8);
                    stickerView.invalidate();
                }
            }
            public void onStartTrackingTouch(SeekBar ignored){}
            public void onStopTrackingTouch(SeekBar ignored){}
        });
        SeekBar opacitySBar = (SeekBar) findViewById(R.id.sb_opacity);
        // The opacity slider starts at 255, matching a fully visible sticker before any change.
        opacitySBar.setProgress(255);
        opacitySBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar ignored, int progress, boolean ignored2)
            {
                // Sticker alpha is progress divided by 1.2, truncated to an int: 255 becomes 212,
                // and 120 becomes 100.
                if(stickerView.getCurrentSticker() instanceof TextSticker)
                {
                    ((TextSticker)stickerView.getCurrentSticker()).setAlpha((int)(progress / 1.2));
                    stickerView.invalidate();
                }
            }

            public void onStartTrackingTouch(SeekBar ignored){}

            public void onStopTrackingTouch(SeekBar ignored){}

        });
        findViewById(R.id.button_size_ok).setOnClickListener((View v) -> onSizeOkClicked(v));
        findViewById(R.id.button_shadow_ok).setOnClickListener((View v) -> onShadowOkClicked(v));
        findViewById(R.id.button_opacity_ok).setOnClickListener((View v) -> onOpacityOkClicked(v));
        // Four handle icons: delete, resize and the two flips. The second constructor argument
        // places each icon, and each value is used once.
        StickerIcon deleteIcon = new StickerIcon(ContextCompat
                .getDrawable(this, R.drawable.icon_sticker_delete), 1);
        deleteIcon.setIconEvent(new DeleteIconAction());
        StickerIcon resizeIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_resize), 3);
        resizeIcon.setIconEvent(new ResizeIconAction());
        StickerIcon flipHIcon = new StickerIcon(ContextCompat
                .getDrawable(this, R.drawable.icon_flip_horizontal), 0);
        flipHIcon.setIconEvent(new FlipHorizontalIconAction());
        StickerIcon flipVIcon = new StickerIcon(ContextCompat
                .getDrawable(this, R.drawable.icon_flip_vertical), 2);
        flipVIcon.setIconEvent(new FlipVerticalIconAction());
        stickerView.setIcons(Arrays.asList(deleteIcon, resizeIcon, flipHIcon, flipVIcon));
        // Unlocked so stickers can be moved while editing; onSaveClicked locks it before
        // capturing.
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        // Template text sticker with a transparent background and black, centered text.
        // updateLayout runs after the setters, as in the add-text tool.
        textSticker = new TextSticker(this);
        fontManager =  new FontManager(getResources());
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.sticker_transparent_background);

        if(drawable != null) {
            textSticker.setDrawable(drawable);
        }
        textSticker.setText("Hello, world!");
        textSticker.setTextColor(Color.BLACK);
        textSticker.setTextAlignment(Layout.Alignment.ALIGN_CENTER);
        textSticker.updateLayout();
        // Only the double-tap and move events have behavior; all other sticker events are ignored.
        stickerView.setStickerListener(new StickerView.StickerListener()
        {
            @Override
            public void onStickerFlipped(Sticker sticker){}

            @Override
            public void onStickerDragged(Sticker sticker){}

            @Override
            public void onStickerZoomed(Sticker sticker){}

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
                // Double-tapping a text sticker opens an edit box prefilled with its current text.
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    View dialogView = LayoutInflater.from(BackgroundsActivity.this).inflate(R.layout.dialog_edit_on_double_tap, null);
                    originalText = ((TextSticker) stickerView.getCurrentSticker()).getText();
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(BackgroundsActivity.this);
                    alertBuilder.setView(dialogView);
                    EditText dialogEditText = (EditText) dialogView.findViewById(R.id.dialogEditText);
                    dialogEditText.setText(originalText);
                    dialogEditText.requestFocus();

                    // The dialog cannot be closed with back or an outside tap, only with its two
                    // buttons.
                    alertBuilder.setCancelable(false)
                            .setPositiveButton("Update Text", (DialogInterface dialog, int which) -> {
                                    textSticker = new TextSticker(BackgroundsActivity.this);
                                    editedText = dialogEditText.getText().toString();
                                    // An empty entry leaves the sticker unchanged. Otherwise the
                                    // text is replaced and the layout recomputed so the sticker's
                                    // bounds fit the new text.
                                    if (editedText.length() > 0) {
                                        ((TextSticker) stickerView.getCurrentSticker()).setText("" + editedText);
                                        ((TextSticker) stickerView.getCurrentSticker()).updateLayout();
                                        stickerView.invalidate();
                                        float tHeight = textSticker.getTextHeight();
                                        System.out.println("height of mSticker " + tHeight);
                                    }
                            })
                            .setNegativeButton("Cancel", (DialogInterface dialogInterface, int which) -> cancelEdit(dialogInterface, which));
                    AlertDialog dialog = alertBuilder.create();
                    dialog.show();
                }
            }

            // Cancel closes the editor and leaves the text as it was.
            private static void cancelEdit(DialogInterface dialogInterface, int which) {
                dialogInterface.cancel();
            }

            @Override
            public void onStickerClicked(Sticker sticker) {}

            @Override
            public void onStickerDeleted(Sticker sticker) {}

            @Override
            public void onStickerAdded(Sticker sticker) {}

            @Override
            public void onStickerTouchUp(Sticker sticker){}

            @Override
            public void onStickerMoved()
            {
                // Redraws the canvas after a move, but only when the current sticker is text.
                if(stickerView.getCurrentSticker() instanceof TextSticker)
                {
                    stickerView.invalidate();
                }
            }
        });
    }

    /**
     * Detaches every adapter so the recyclers release them, destroys the banner and drops two
     * interstitial references. It also resets the static sticker index so the next instance starts
     * at 0.
     */
    protected void onDestroy()
    {
        mainCategoryRecycler.setAdapter(null);
        if (bgItemsRecycler != null) {
            bgItemsRecycler.setAdapter(null);
        }
        if (bgImagesRecycler != null) {
            bgImagesRecycler.setAdapter(null);
        }
        if (overlaysRecycler != null) {
            overlaysRecycler.setAdapter(null);
        }
        if (textToolsRecycler != null) {
            textToolsRecycler.setAdapter(null);
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (bgInterstitial != null) {
            bgInterstitial = null;
        }

        if(overlayInterstitial != null) {
            overlayInterstitial = null;
        }
        selectedStickerIndex = 0;
        super.onDestroy();
    }

    /**
     * Pauses the banner with the activity; onResume below resumes it after the activity has
     * resumed.
     */
    protected void onPause()
    {
        if(bannerAd != null)
        {
            bannerAd.pause();
        }
        super.onPause();
    }

    protected void onResume()
    {
        super.onResume();
        if(bannerAd != null)
        {
            bannerAd.resume();
        }
    }

    /**
     * Loads the photo saved under MyImage, the same name SaveImageTask writes to.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadSavedImageTask extends AsyncTask<String, String, Boolean>
    {
        /**
         * Worker-thread step: reads the bitmap into photoBitmap and reports success whatever the
         * result. A missing image shows up later as a null photoBitmap.
         */
        protected Boolean loadSavedBitmap(String... params)
        {
            ImageSaver imageSaver = new ImageSaver(BackgroundsActivity.this);
            photoBitmap = imageSaver.loadImage("MyImage");
            return true;
        }

        /**
         * Main-thread step: hides the loading bar and shows the photo with its touch listener, or
         * shows a toast when nothing was loaded.
         */
        @SuppressLint("ClickableViewAccessibility")
        protected void onLoadComplete(Boolean isSuccess)
        {
            super.onPostExecute(isSuccess);
            if(isSuccess)
            {
                loadingBar.setVisibility(View.GONE);
                if (photoBitmap != null) {
                    mainImageView.setImageBitmap(photoBitmap);
                    mainImageView.setOnTouchListener(new ImageTouchListener());
                    return;
                }
                Toast.makeText(BackgroundsActivity.this, "unable to load image...", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(BackgroundsActivity.this, "Image Not Supported", Toast.LENGTH_SHORT).show();
            finish();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            loadingBar.setVisibility(View.VISIBLE);
        }

        @SuppressLint("ClickableViewAccessibility")
        protected void onPostExecute(Boolean isSuccess) {
            onLoadComplete(isSuccess);
        }

        protected Boolean doInBackground(String... params) {
            return loadSavedBitmap(params);
        }
    }

    /**
     * Writes the captured bitmap under MyImage on a worker thread, then opens MainActivity2 and
     * finishes. The loading bar covers the wait.
     */
    @SuppressLint("StaticFieldLeak")
    class SaveImageTask extends AsyncTask<Bitmap, String, Boolean>
    {
        protected Boolean saveInBackground(Bitmap... bitmap)
        {
            ImageSaver imageSaver = new ImageSaver(BackgroundsActivity.this);
            imageSaver.saveImage(bitmap[0], "MyImage");
            return true;
        }

        protected void onSaveComplete(Boolean isSuccess)
        {
            super.onPostExecute(isSuccess);
            if(isSuccess)
            {
                loadingBar.setVisibility(View.GONE);
                mainIntent = new Intent(BackgroundsActivity.this, MainActivity2.class);
                startActivity(mainIntent);
                finish();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            loadingBar.setVisibility(View.VISIBLE);
        }

        protected void onPostExecute(Boolean isSuccess) {
            onSaveComplete(isSuccess);
        }

        protected Boolean doInBackground(Bitmap... bitmap) {
            return saveInBackground(bitmap);
        }
    }

    /**
     * Bottom bar of five main tabs. selectedIndex colors the chosen tab, and a tap switches panels
     * through hideAllPanels.
     */
    public class MainCategoryAdapter extends RecyclerView.Adapter<MainCategoryAdapter.MainCategoryViewHolder>
    {
        int selectedIndex = -1;
        public MainCategoryViewHolder createHolder(ViewGroup parent, int viewType)
        {
            return new MainCategoryViewHolder(getLayoutInflater().inflate(R.layout.item_bg_main_category, parent, false));
        }

        public void bindHolder(MainCategoryViewHolder holder, int position) {
            Picasso.with(BackgroundsActivity.this).load(mainCategoryIcons[position]).into(holder.iconView);
            holder.labelView.setText(mainCategoryNames[position]);
            holder.itemLayout.setOnClickListener((View v) -> onMainCategoryClicked(holder, v));
            // Rebinding recolors the cells: only the cell at selectedIndex gets selectedColor.
            holder.iconView.setColorFilter(selectedIndex == position ? selectedColor : unselectedColor);
            holder.labelView.setTextColor(selectedIndex == position ? selectedColor : unselectedColor);
        }

        public int getItemCount()
        {
            return mainCategoryIcons.length;
        }

        public void onBindViewHolder(MainCategoryViewHolder viewHolder, int position)
        {
            bindHolder(viewHolder, position);
        }

        public MainCategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            return createHolder(viewGroup, viewType);
        }

        /**
         * Every tab first closes all panels, then opens its own. The cases follow the order of
         * mainCategoryIcons.
         */
        private void onMainCategoryClicked(MainCategoryViewHolder holder, View ignored)
        {
            // The opacity slider is shown for every tab, and the Effects case hides it again
            // below.
            alphaLayout.setVisibility(View.VISIBLE);
            boolean connected;
            switch(holder.getAdapterPosition())
            {
                case 0:
                    hideAllPanels();

                    // BG shows the category row; the image grid opens only after a category is
                    // tapped.
                    if(bgItemsRecycler.getVisibility() == View.GONE)
                    {
                        bgItemsRecycler.setVisibility(View.VISIBLE);
                    }

                    if(bgLineLabel.getVisibility() == View.GONE)
                    {
                        bgLineLabel.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    hideAllPanels();
                    // Overlays and Stickers need a connection. A new adapter of type 0 or 3 shows
                    // the category list downloaded at startup in the full-screen dialog.
                    connected = isNetworkAvailable();
                    if(connected) {
                        overlayAdapter = new OverlayStickerAdapter(0);
                        overlaysRecycler.setAdapter(overlayAdapter);
                        overlayAdapter.notifyDataSetChanged();
                        overlayDialog.show();
                        break;
                    }
                    Toast.makeText(BackgroundsActivity.this,
                            "please enable internet for more overlays",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    hideAllPanels();
                    connected = isNetworkAvailable();
                    if(connected) {
                        overlayAdapter = new OverlayStickerAdapter(3);
                        overlaysRecycler.setAdapter(overlayAdapter);
                        overlayAdapter.notifyDataSetChanged();
                        overlayDialog.show();
                        break;
                    }
                    Toast.makeText(BackgroundsActivity.this,
                            "please enable internet for more stickers",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // Text shows the tool row. Styling needs a text sticker, which the row's add
                    // tool creates.
                    hideAllPanels();
                    textToolsRecycler.setVisibility(View.VISIBLE);
                    bgLineLabel.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    hideAllPanels();
                    alphaLayout.setVisibility(View.GONE);
                    effectsDoneButton.setVisibility(View.VISIBLE);
                    effectsSurface.setVisibility(View.VISIBLE);
                    effectsRecycler.setVisibility(View.VISIBLE);
                    bgLineLabel.setVisibility(View.VISIBLE);
                    effectsDoneButton.setImageResource(R.drawable.done);
                    // Re-reads photoBitmap each time, so the preview starts from the unfiltered
                    // photo even after an earlier effect was copied into the view.
                    gpuImage.setImage(photoBitmap);
                    break;
            }
            // Stored after the switch and followed by a full redraw, so the highlight moves to the
            // tapped tab.
            selectedIndex = holder.getAdapterPosition();
            notifyDataSetChanged();
        }

        class MainCategoryViewHolder extends RecyclerView.ViewHolder
        {
            private ImageView iconView;
            private TextView labelView;
            private LinearLayout itemLayout;

            MainCategoryViewHolder(View itemView)
            {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.ivBgMainCategory);
                labelView = (TextView) itemView.findViewById(R.id.tvBgMainCategory);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.llBgMainCategory);
                // Each cell is one sixth of the screen width wide. On a 1080-pixel screen that is
                // 180 pixels, so the five tabs take up 900.
                itemLayout.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / 6, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Resets the bottom area: hides the background grid, both rows, the three text sliders and the
     * effects views. It leaves the opacity slider and the overlay dialog alone, so callers set
     * those themselves.
     */
    private void hideAllPanels()
    {
        bgImagesContainer.setVisibility(View.INVISIBLE);
        bgItemsRecycler.setVisibility(View.GONE);
        bgLineLabel.setVisibility(View.GONE);
        textToolsRecycler.setVisibility(View.GONE);
        sizeControls.setVisibility(View.GONE);
        shadowControls.setVisibility(View.GONE);
        opacityControls.setVisibility(View.GONE);
        effectsDoneButton.setVisibility(View.GONE);
        effectsSurface.setVisibility(View.GONE);
        effectsRecycler.setVisibility(View.GONE);
        bgLineLabel.setVisibility(View.GONE);
    }

    /**
     * Row of 14 background categories. Tapping one fetches its pictures into the grid, showing the
     * interstitial first when one is loaded.
     */
    public class BackgroundCategoryAdapter extends RecyclerView.Adapter<BackgroundCategoryAdapter.CategoryViewHolder>
    {
        public CategoryViewHolder createHolder(ViewGroup parent, int viewType)
        {
            return new CategoryViewHolder(getLayoutInflater().inflate(R.layout.item_bg_category, parent, false));
        }

        private void onCategoryClicked(CategoryViewHolder holder, View ignored)
        {
            try {
                // selectedCategory is set before the ad is shown, because the ad's onAdClosed
                // reads it to pick the refCode.
                selectedCategory = holder.getAdapterPosition();
                notifyDataSetChanged();
                if(isNetworkAvailable()) {
                    if(bgInterstitial.isLoaded()) {
                        bgInterstitial.show();
                        return;
                    }
                    new BackgroundsActivity.FetchBackgroundsTask().execute(new Integer[]{
                            categoryRefCodes[selectedCategory]
                    });
                    return;
                }
                Toast.makeText(BackgroundsActivity.this, "please enable internet for backgrounds...",
                        Toast.LENGTH_SHORT).show();
            }
            catch (ArrayIndexOutOfBoundsException aioobe) {
                // A position of -1, from a cell that is no longer bound, fails the array lookup
                // and is only printed.
                aioobe.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void bindHolder(CategoryViewHolder holder, int position)
        {
            holder.iconView.setImageBitmap(BitmapFactory.decodeResource(getResources(), categoryIcons[position]));
            holder.labelView.setText(categoryNames[position]);
            holder.itemLayout.setOnClickListener((View v) -> onCategoryClicked(holder, v));
            // Same highlight rule as the main bar, using selectedCategory.
            holder.iconView.setColorFilter(selectedCategory == position ? selectedColor : unselectedColor);
            holder.labelView.setTextColor(selectedCategory == position ? selectedColor : unselectedColor);
        }

        public int getItemCount()
        {
            return categoryIcons.length;
        }

        public void onBindViewHolder(CategoryViewHolder viewHolder, int position)
        {
            bindHolder(viewHolder, position);
        }

        public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            return createHolder(viewGroup, viewType);
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder
        {
            private ImageView iconView;
            private TextView labelView;
            private LinearLayout itemLayout;

            CategoryViewHolder(View itemView)
            {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.ivBgItemImage);
                labelView = (TextView) itemView.findViewById(R.id.tvBgItemText);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_bg_item);
            }
        }
    }

    /**
     * Two-column grid of background pictures for the selected category.
     */
    public class BackgroundImageAdapter extends RecyclerView.Adapter<BackgroundImageAdapter.BackgroundImageViewHolder>
    {
        public BackgroundImageViewHolder createHolder(ViewGroup parent, int viewType)
        {
            return new BackgroundImageViewHolder(getLayoutInflater().inflate(R.layout.item_bg_sub_category, parent, false));
        }

        public void bindHolder(BackgroundImageViewHolder holder, int position) {
            // The size check guards any bind that arrives after FetchBackgroundsTask has cleared
            // the list.
            if(backgroundImages.size() > 0) {
                Picasso.with(BackgroundsActivity.this).load((backgroundImages.get(position)).getUrl()).into(holder.imageView, new Callback()
                {
                    public void onSuccess() {
                        // The loading dialog closes once a cell past position 3, or the last cell,
                        // finishes loading, or on any load error. Example: with 10 pictures, the
                        // first success at position 4 or later closes it; with 2 pictures,
                        // position 1 does.
                        if(holder.getAdapterPosition() > 3 || holder.getAdapterPosition() == backgroundImages.size() - 1) {
                            progressDialog.dismiss();
                        }
                    }

                    public void onError() {
                        progressDialog.dismiss();
                    }
                });
                holder.imageView.setOnClickListener((View v) -> onBackgroundClicked(holder, v));
            }
        }

        public int getItemCount() {
            return backgroundImages.size();
        }

        public void onBindViewHolder(BackgroundImageViewHolder viewHolder, int position)
        {
            bindHolder(viewHolder, position);
        }

        public BackgroundImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            return createHolder(viewGroup, viewType);
        }

        /**
         * Loads the tapped picture into the background view behind the photo and closes the grid.
         */
        private void onBackgroundClicked(BackgroundImageViewHolder holder, View ignored)
        {
            backgroundImageView.setBackgroundColor(Color.TRANSPARENT);
            Picasso.with(BackgroundsActivity.this).load((backgroundImages.get(holder.getAdapterPosition())).getUrl()).into(backgroundImageView);
            bgImagesContainer.setVisibility(View.INVISIBLE);
            alphaLayout.setVisibility(View.VISIBLE);
        }

        class BackgroundImageViewHolder extends RecyclerView.ViewHolder
        {
            private ImageView imageView;

            BackgroundImageViewHolder(View itemView)
            {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.ivBgItemFullImage);
            }
        }
    }

    /**
     * Row of nine text tools that act on the text canvas's current sticker.
     */
    public class TextToolsAdapter extends RecyclerView.Adapter<TextToolsAdapter.ToolViewHolder>
    {
        public ToolViewHolder createHolder(ViewGroup parent, int viewType)
        {
            return new ToolViewHolder(getLayoutInflater().inflate(R.layout.item_rv_text, parent, false));
        }

        public void bindHolder(ToolViewHolder holder, int position)
        {
            Picasso.with(BackgroundsActivity.this).load(textToolIcons[position]).into(holder.iconView);
            holder.iconView.setOnClickListener((View v) -> onToolClicked(holder, v));
        }

        public int getItemCount()
        {
            return textToolIcons.length;
        }

        public void onBindViewHolder(ToolViewHolder viewHolder, int position)
        {
            bindHolder(viewHolder, position);
        }

        public ToolViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            return createHolder(viewGroup, viewType);
        }

        /**
         * The position selects the tool, in textToolIcons order. Every tool except add first
         * checks that the current sticker is a TextSticker, and otherwise asks the user to add
         * text.
         */
        private void onToolClicked(ToolViewHolder holder, View ignored)
        {
            switch(holder.getAdapterPosition())
            {
                case 0:
                    // Adds a new centered sample-text sticker with a transparent background; the
                    // toast points to double-tap editing.
                    TextSticker newSticker = new TextSticker(BackgroundsActivity.this);
                    newSticker.setText("Hello, world!");
                    Drawable drawable = ContextCompat.getDrawable(BackgroundsActivity.this,
                            R.drawable.sticker_transparent_background);
                    if(drawable != null)
                    {
                        newSticker.setDrawable(drawable);
                    }
                    newSticker.setTextAlignment(Layout.Alignment.ALIGN_CENTER);
                    newSticker.updateLayout();
                    stickerView.addSticker(newSticker);
                    Toast.makeText(BackgroundsActivity.this,
                            "Double tap text to edit text",
                            Toast.LENGTH_LONG).show();
                    break;
                // Bold, italic and underline only switch a style on; none of them turns it off
                // here. Italic is drawn as a horizontal skew of -0.25.
                case 1:
                    if(stickerView.getCurrentSticker() instanceof TextSticker)
                    {
                        ((TextSticker) stickerView.getCurrentSticker()).setBold(true);
                        stickerView.invalidate();
                        break;
                    }
                    Toast.makeText(BackgroundsActivity.this,
                            "please add text ",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    if(stickerView.getCurrentSticker() instanceof TextSticker)
                    {
                        ((TextSticker) stickerView.getCurrentSticker()).setSkewX(-0.25F);
                        stickerView.invalidate();
                        break;
                    }
                    Toast.makeText(BackgroundsActivity.this,
                            "please add text ",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    if(stickerView.getCurrentSticker() instanceof TextSticker)
                    {
                        ((TextSticker) stickerView.getCurrentSticker()).setUnderline(true);
                        stickerView.invalidate();
                        break;
                    }
                    Toast.makeText(BackgroundsActivity.this,
                            "please add text ",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    if(stickerView.getCurrentSticker() instanceof TextSticker)
                    {
                        // Shows the font list in a picker dialog; the chosen entry is applied by
                        // onFontSelected.
                        final List list = fontManager.getFontList();
                        FontPickerAdapter fontPickerAdapter = new FontPickerAdapter(BackgroundsActivity.this,
                                list, fontManager);
                        new AlertDialog.Builder(BackgroundsActivity.this)
                                .setTitle("SELECT FONT")
                                .setAdapter(fontPickerAdapter,
                                (DialogInterface dialog, int which) -> onFontSelected(list,dialog, which))
                                .show();
                        break;
                    }
                    Toast.makeText(BackgroundsActivity.this,
                            "please add text ",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    if(stickerView.getCurrentSticker() instanceof TextSticker)
                    {
                        // Color wheel starting at white. The chosen color goes to onColorSelected,
                        // and cancel does nothing.
                        ColorPickerDialogBuilder.with(BackgroundsActivity.this)
                                .setTitle("select color")
                                .initialColor(Color.WHITE)
                                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                                .density(8)
                                .setPositiveButton("ok", (dialog, selectedColor, allColors) -> onColorSelected(dialog, selectedColor, allColors))
                                .setNegativeButton("cancel", (dialogInterface, which) -> ignoreDialogClick(dialogInterface, which))
                                .build().show();
                        break;
                    }
                    Toast.makeText(BackgroundsActivity.this,
                            "please add text ",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    if(stickerView.getCurrentSticker() instanceof TextSticker)
                    {
                        // Size, shadow and opacity each swap the tool row for one slider panel,
                        // and that panel's OK button swaps it back.
                        textToolsRecycler.setVisibility(View.GONE);
                        shadowControls.setVisibility(View.GONE);
                        opacityControls.setVisibility(View.GONE);
                        sizeControls.setVisibility(View.VISIBLE);
                        break;
                    }
                    Toast.makeText(BackgroundsActivity.this,
                            "please add text ",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    if(stickerView.getCurrentSticker() instanceof TextSticker)
                    {
                        textToolsRecycler.setVisibility(View.GONE);
                        shadowControls.setVisibility(View.VISIBLE);
                        opacityControls.setVisibility(View.GONE);
                        sizeControls.setVisibility(View.GONE);
                        break;
                    }
                    Toast.makeText(BackgroundsActivity.this,
                            "please add text ",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    if(stickerView.getCurrentSticker() instanceof TextSticker)
                    {
                        textToolsRecycler.setVisibility(View.GONE);
                        shadowControls.setVisibility(View.GONE);
                        opacityControls.setVisibility(View.VISIBLE);
                        sizeControls.setVisibility(View.GONE);
                        break;
                    }
                    Toast.makeText(BackgroundsActivity.this,
                            "please add text ",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        private static void ignoreDialogClick(DialogInterface dialogInterface, int which)
        {
        }

        /**
         * Checks the current sticker again, because it may have changed while the picker was open.
         */
        private void onColorSelected(DialogInterface dialog, int selectedColor, Integer[] allColors)
        {
            if(stickerView.getCurrentSticker() instanceof TextSticker)
            {
                ((TextSticker) stickerView.getCurrentSticker()).setTextColor(selectedColor);
                stickerView.invalidate();
            }
        }

        /**
         * Builds the asset name from the tapped entry: entry X loads X.ttf, so every listed name
         * needs a matching asset. updateLayout follows because a new typeface changes the text's
         * measured bounds.
         */
        private void onFontSelected(List list, DialogInterface dialog, int which)
        {
            if(textSticker != null)
            {
                String file = list.get(which) + ".ttf";
                Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), file);
                ((TextSticker) stickerView.getCurrentSticker()).setTypeface(typeface);
                ((TextSticker) stickerView.getCurrentSticker()).updateLayout();
                stickerView.invalidate();
            }
        }

        class ToolViewHolder extends RecyclerView.ViewHolder
        {
            private ImageView iconView;

            ToolViewHolder(View itemView)
            {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.image_rv_text);
            }
        }
    }

    /**
     * Clears the grid and shows the loading dialog on the main thread, then starts the Parse
     * lookup from a worker thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class FetchBackgroundsTask extends AsyncTask<Integer, Void, Void> {

        protected Void fetchInBackground(Integer... params) {
            fetchBackgroundsByRef(params[0]);
            return null;
        }

        protected void onFetchComplete(Void result) {
            super.onPostExecute(result);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing here, before the new list arrives, keeps the pictures of two categories
            // from mixing in the grid.
            backgroundImages.clear();
            bgImagesContainer.setVisibility(View.VISIBLE);
            alphaLayout.setVisibility(View.GONE);
            progressDialog.show();
        }

        protected void onPostExecute(Void result) {
            onFetchComplete(result);
        }

        protected Void doInBackground(Integer... params) {
            return fetchInBackground(params);
        }
    }

    /**
     * One grid adapter for several lists, chosen by adapterType: 0 overlay categories, 1 items of
     * the chosen category, 3 sticker categories, and any other value an empty grid.
     */
    public class OverlayStickerAdapter extends RecyclerView.Adapter<OverlayStickerAdapter.OverlayViewHolder>
    {
        private int adapterType;
        public OverlayViewHolder createHolder(ViewGroup parent, int viewType)
        {
            View view = getLayoutInflater().inflate(R.layout.item_overlays_or_stickers, parent, false);
            return new OverlayViewHolder(view);
        }

        public void bindHolder(OverlayViewHolder holder, int position) {
            // when a list is empty, the check falls through to the next list
            switch (adapterType) {
                case 0:
                    if(overlayCategories.size() > 0) {
                        Picasso.with(BackgroundsActivity.this).load((overlayCategories.get(holder
                                .getAdapterPosition())).getUrl()).into(holder.imageView);
                        holder.titleView.setText((overlayCategories.get(holder
                                .getAdapterPosition())).getName());
                        // Category tiles take clicks on the whole cell, while item tiles below
                        // take them on the image only.
                        holder.container.setOnClickListener((View v) -> onOverlayCategoryClicked(holder, v));
                        break;
                    }
                case 1:
                    if(stickerItems.size() > 0) {
                        Picasso.with(BackgroundsActivity.this).load((stickerItems.get(holder
                                .getAdapterPosition())).getImageUrl()).into(holder.imageView);
                        holder.imageView.setOnClickListener((View v) -> onOverlayImageClicked(holder, v));
                        break;
                    }
                // Reached for type 3; when there are no sticker categories, nothing is bound.
                case 3:
                    if(stickerCategories.size() <= 0)
                    {
                        break;
                    }
                    Picasso.with(BackgroundsActivity.this).load((stickerCategories
                            .get(holder.getAdapterPosition())).getUrl()).into(holder.imageView);
                    holder.titleView.setText((stickerCategories.get(holder
                            .getAdapterPosition())).getName());
                    holder.container.setOnClickListener((View v) -> onStickerCategoryClicked(holder, v));
                    break;
            }
        }

        /**
         * Each count comes from the same list that bindHolder reads for that type, which keeps
         * bound positions in range.
         */
        public int getItemCount()
        {
            switch(adapterType)
            {
                case 0:
                    return overlayCategories.size();
                case 1:
                    return stickerItems.size();
                case 2:
                default:
                    return 0;
                case 3:
                    return stickerCategories.size();
            }
        }

        public void onBindViewHolder(OverlayViewHolder viewHolder, int position)
        {
            bindHolder(viewHolder, position);
        }

        public OverlayViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            return createHolder(viewGroup, viewType);
        }

        /**
         * Clears old items, then either shows the ad and defers the fetch to its onAdClosed, or
         * closes the dialog and fetches at once. parseItems reopens the dialog with the items.
         */
        private void onStickerCategoryClicked(OverlayViewHolder holder, View ignored)
        {
            stickerItems.clear();
            showingStickers = true;
            if(overlayInterstitial.isLoaded()) {
                pendingItemIndex = holder.getAdapterPosition();
                overlayInterstitial.show();
                return;
            }
            overlayDialog.dismiss();
            fetchItemsByRefCode(Integer.parseInt((stickerCategories.get(holder
                    .getAdapterPosition())).getId()), "stickers");
        }

        /**
         * Downloads the full item picture and, once it has loaded, turns it into a new image
         * sticker. A failed load does nothing and leaves the dialog open.
         */
        private void onOverlayImageClicked(OverlayViewHolder holder, View ignored)
        {
            Picasso.with(BackgroundsActivity.this).load((stickerItems.get(holder
                    .getAdapterPosition())).getImageUrl()).into(overlayTarget = new Target() {
                public void onPrepareLoad(Drawable placeHolderDrawable) {}

                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    addStickerFromBitmap(bitmap);
                    overlayDialog.dismiss();
                }

                public void onBitmapFailed(Drawable errorDrawable){}
            });
        }

        /**
         * Same flow as onStickerCategoryClicked, with showingStickers false and the overlays key.
         */
        private void onOverlayCategoryClicked(OverlayViewHolder holder, View ignored)
        {
            stickerItems.clear();
            showingStickers = false;
            if(overlayInterstitial.isLoaded()) {
                pendingItemIndex = holder.getAdapterPosition();
                overlayInterstitial.show();
                return;
            }
            overlayDialog.dismiss();
            fetchItemsByRefCode(Integer.parseInt((overlayCategories.get(holder
                    .getAdapterPosition())).getId()), "overlays");
        }

        private OverlayStickerAdapter(int type)
        {
            adapterType = type;
        }

        class OverlayViewHolder extends RecyclerView.ViewHolder
        {
            ImageView imageView;
            TextView titleView;
            LinearLayout container;

            OverlayViewHolder(View itemView)
            {
                super(itemView);
                container = (LinearLayout) itemView.findViewById(R.id.ll_image_grid);
                imageView = (ImageView) itemView.findViewById(R.id.iv_image_grid);
                titleView = (TextView) itemView.findViewById(R.id.tv_image_grid);
            }
        }
    }
}
