/*
 * Builds an editable photo collage on screen from the template layers in TemplateActivity.layers,
 * lets the user drop picked photos into its slots and move, pinch and twist them, then saves the
 * composed result. onCreate starts LoadTemplateTask, which reads the stored "MyImage" bitmap; only
 * when that bitmap exists, the network is up and the template list is set does it start
 * BuildLayoutTask, which prefetches template images off the UI thread and then adds shape, slot,
 * mask and background views to the container, scaled to the screen width. Tapping a slot stores
 * its id in selectedLayoutId and opens the image picker; onActivityResult decodes the chosen file
 * into selectedBitmap and ApplySandboxTask swaps a new SandboxView into that slot. Activity and
 * SandboxView share touchDownX/touchDownY, the scale factors and the id lists, so the build must
 * finish before taps mean anything. Saving snapshots the container, writes it back under "MyImage"
 * through SaveCollageTask and moves on to MainActivity2.
 */
package com.telrania.MenMustacheBeard.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.telrania.MenMustacheBeard.R;
import com.telrania.MenMustacheBeard.network.ImageDecoder;
import com.telrania.MenMustacheBeard.model.PageLayout;
import com.telrania.MenMustacheBeard.loader.core.BitmapLoader;
import com.telrania.MenMustacheBeard.loader.core.LoaderConfig;
import com.esafirm.imagepicker.model.Image;
import com.telrania.MenMustacheBeard.utils.ImageSaver;
import com.telrania.MenMustacheBeard.utils.MaskableFrameLayout;
import com.telrania.MenMustacheBeard.utils.MultiTouchTracker;
import com.telrania.MenMustacheBeard.utils.NetworkUtils;
import com.telrania.MenMustacheBeard.utils.SquareLayout;
import com.telrania.MenMustacheBeard.utils.Vector2;
import com.esafirm.imagepicker.features.ImagePicker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FrameActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Parent of every view the template build creates; its size is reset for each layer and its
     * drawing cache is what saveCollage turns into the saved image.
     */
    RelativeLayout container;
    ImageView backButton, saveButton;
    private LinearLayout loadingBar;
    Context context;
    /**
     * Holds the same list object as TemplateActivity.layers, not a copy, and may be null;
     * BuildLayoutTask walks it on the background thread and again on the UI thread.
     */
    private ArrayList<PageLayout> templateItems;
    /**
     * Pixel width of the display; every layer is fitted to it, and the picked photo is decoded
     * against it plus 200.
     */
    private int screenWidth;
    /**
     * Last touch position in the touched view's own coordinates, written by onTouch on ACTION_DOWN
     * and by SandboxView.onTouch on every event; onClick reads it to check that the tap fell
     * inside the view.
     */
    private int touchDownX, touchDownY;
    RelativeLayout.LayoutParams containerParams, containerParamsCopy;
    /**
     * Factors from template units to pixels, recomputed for each layer; every section and item box
     * is multiplied by them and rounded with Math.round.
     */
    private float scaleX = 0.0f, scaleY = 0.0f;
    /**
     * Holds the BitmapLoader singleton; it is configured in onCreate before any task can call
     * loadBitmap on it.
     */
    private static BitmapLoader bitmapLoader;
    /**
     * Image read from storage under "MyImage" by LoadTemplateTask; the build only starts when it
     * is non-null, and slots with no downloaded image fall back to it.
     */
    private Bitmap userBitmap;
    /**
     * Set while building when a "user_blur" shape section appears; ApplySandboxTask then puts a
     * blurred copy of the picked photo behind the slot.
     */
    boolean hasBlur = false;
    /**
     * Reset to false before each build; when true, ApplySandboxTask drops a plain slot's
     * background instead of re-adding the new image view.
     */
    boolean clearBackground = false;
    /**
     * Ids of the gray shape placeholders; onClick opens the picker only for views whose id is in
     * this list.
     */
    private List<Integer> editableViewIds = new ArrayList<>();
    /**
     * Ids of every SandboxView created here; SandboxView.onTouch treats a view as a picker target
     * only when its id is found in this list.
     */
    private List<Integer> sandboxViewIds = new ArrayList<>();
    /**
     * Ids of the slot SandboxViews made during the build, added alongside sandboxViewIds but not
     * for views added later by ApplySandboxTask.
     */
    private List<Integer> maskedViewIds = new ArrayList<>();
    /**
     * Ids of coloured shape sections and full-size background images; onClick only prints a line
     * for them.
     */
    private List<Integer> clickableIds = new ArrayList<Integer>();
    /**
     * Compared with the request code in onActivityResult to pick the path that reads the
     * "selectedImages" extra.
     */
    private int pickRequestCode = 1010;
    /**
     * Id of the view the user last asked to fill; ApplySandboxTask looks it up with findViewById,
     * so it must be set before the picker opens.
     */
    private int selectedLayoutId = 0;

    /**
     * Drawing cache of the container taken when saving; it is copied before being handed to
     * SaveCollageTask.
     */
    private Bitmap cachedDrawing = null;

    /**
     * Picked photo after decoding and scaling; null until a pick succeeds, and ApplySandboxTask
     * does nothing while it is null.
     */
    private Bitmap selectedBitmap = null;
    RelativeLayout nativeAdContainer;
    AdView adView;
    ImageDecoder bitmapDecoder = new ImageDecoder();
    /**
     * Replaced wholesale by the "selectedImages" extra in onActivityResult; only its first entry
     * is read.
     */
    private ArrayList<Image> selectedImages;
    private String selectedImagePath;

    /**
     * Binds the views, measures the screen, configures the shared loader and starts the load
     * chain; the loader is initialised before LoadTemplateTask because that task can start
     * BuildLayoutTask, whose background work calls loadBitmap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        container = (RelativeLayout) findViewById(R.id.container);
        backButton = (ImageView) findViewById(R.id.back);
        saveButton = (ImageView) findViewById(R.id.save);
        loadingBar = findViewById(R.id.loadbaritem2);
        nativeAdContainer = findViewById(R.id.native_ad_container);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // widthPixels is the full display width in pixels, so a square layer becomes screenWidth
        // by screenWidth.
        screenWidth = displayMetrics.widthPixels;
        context = this;
        selectedImages = new ArrayList<>();
        bitmapLoader = BitmapLoader.getInstance();
        BitmapLoader.getInstance().init(LoaderConfig.createDefault(this));
        // May be null if TemplateActivity has not filled its list; LoadTemplateTask checks for
        // that before starting the build.
        templateItems = TemplateActivity.layers;


        // Runs first so userBitmap is known before any template views are built; the build itself
        // is started from this task's onPostExecute.
        new LoadTemplateTask().execute();


        backButton.setOnClickListener(view -> {
            closeActivity(view);
        });
        saveButton.setOnClickListener(view -> {
            saveCollage(view);
        });

        // The banner is made in code and added to nativeAdContainer, then given a default request;
        // loading happens asynchronously and does not delay the template build.
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.ad_mob_banner));

        nativeAdContainer.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


    }


    /**
     * Returns a blurred copy of source through RenderScript's intrinsic Gaussian blur, or null for
     * null input. Input and output allocations wrap the two bitmaps, the blur writes into the
     * output allocation, and copyTo moves those pixels into the returned bitmap. Every allocation,
     * the script and the RenderScript context are destroyed before returning, so each call sets up
     * and tears down its own native state.
     */
    public  Bitmap blurBitmap(Bitmap source) {
        if(source==null){
            return  null;
        }

        Bitmap outputBitmap = Bitmap.createBitmap(source);
        final RenderScript renderScript = RenderScript.create(this);
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, source);
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);
        //Intrinsic Gausian blur filter
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        // 25 is the largest radius the intrinsic blur accepts; its valid range is above 0 up to
        // 25.
        theIntrinsic.setRadius(25f);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // Without this copy the blurred pixels would stay in the allocation and the returned
        // bitmap would keep the unblurred content.
        tmpOut.copyTo(outputBitmap);
        theIntrinsic.destroy();
        tmpIn.destroy();
        tmpOut.destroy();
        renderScript.destroy();
        return outputBitmap;
    }

    /**
     * Builds the template's views in two phases: doInBackground fetches every image the layout
     * needs into downloads, then onPostExecute on the UI thread creates the views in template
     * order, so later sections draw over earlier ones. decodedBitmap, fillBitmap and maskBitmap
     * are shared by all branches; fillBitmap keeps its value across items, sections and layers, so
     * a mask slot uses the most recent bg_ image seen before it, or falls back when none was.
     */
    class BuildLayoutTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog = new ProgressDialog(context);
        Bitmap decodedBitmap = null;
        Bitmap fillBitmap = null;
        Bitmap maskBitmap = null;
        /**
         * Keyed by the full URL, imageBaseUrl plus src, built the same way in both phases; a URL
         * never fetched looks up as null and sends the slot to its fallback image.
         */
        Map<String, Bitmap> downloads = new HashMap<>();


        /**
         * Shows a non-cancelable progress dialog only while the activity is alive, and clears both
         * blur flags so a previous build's settings do not leak into this one.
         */
        @Override
        protected void onPreExecute() {

            if (!isFinishing()) {
                progressDialog.setTitle(R.string.creating);
                progressDialog.setCancelable(false);
                String message = context.getString(R.string.message);
                SpannableString styledMessage = new SpannableString(message);
                // Loads the font from the app's assets on every build; the file must exist there
                // or createFromAsset throws.
                Typeface font = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.ttf");
                styledMessage.setSpan(font, 0, message.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                progressDialog.setMessage(styledMessage);
                progressDialog.setIcon(R.mipmap.ic_launcher);
                progressDialog.show();
                hasBlur = false;
                clearBackground = false;
            }
        }

        /**
         * Holds the worker thread for about two seconds by polling the clock, then prefetches
         * images. The walk mirrors the tests onPostExecute uses, so every lookup there finds its
         * entry. Any exception stops the prefetch silently; images not yet fetched then look up as
         * null later.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            long startTime = System.currentTimeMillis();
            while ((System.currentTimeMillis() - startTime) < 2000) {
            }
            // the images onPostExecute places are downloaded here, off the UI thread
            try {
                for (PageLayout page : templateItems) {
                    // Only layers of type "group" are walked, because onPostExecute builds
                    // children only for those.
                    if (page.getType().equalsIgnoreCase("group")) {
                        for (PageLayout.Section section : page.getSections()) {
                            // Image sections named user_ or bg_ are the only ones onPostExecute
                            // looks up, so only they are fetched.
                            if (section.getType().equalsIgnoreCase("image") && (section.getName().startsWith("user_") || section.getName().startsWith("bg_"))) {
                                download(section.getSrc());
                            }
                            if (section.getType().equalsIgnoreCase("group")) {
                                for (PageLayout.Section.Item item : section.getItems()) {
                                    // Fetches mask_ items of any type, image items named bg_, and
                                    // non-image items when the section has more than one item. For
                                    // example, a one-item section whose only item is a non-image
                                    // "frame" is skipped, matching onPostExecute, which handles
                                    // only bg_ and mask_ in one-item sections.
                                    if (item.getName().startsWith("mask_") || (item.getType().equalsIgnoreCase("image") ? item.getName().startsWith("bg_") : section.getItems().size() > 1)) {
                                        download(item.getSrc());
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // onPostExecute meets the same template data and says so
            }
            return null;
        }

        /**
         * Builds the same URL key onPostExecute builds and stores whatever the loader returns;
         * fetching the same name twice just overwrites the entry.
         */
        private void download(String name) {
            String url = TemplateActivity.imageBaseUrl + name;
            downloads.put(url, bitmapLoader.loadBitmap(url));
        }

        /**
         * Lays out each layer on the UI thread. It first sizes the container so the longer
         * template side becomes screenWidth, then turns each section into views: shapes become
         * gray editable placeholders or coloured blocks, group sections become fill slots, masked
         * slots or plain images, and image sections become user slots or full-size backgrounds.
         * Any uncaught exception abandons the remaining layers with a toast; the dialog is
         * dismissed either way.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        protected void onPostExecute(Void unused) {



            // Every image branch is gated on API level above 8, the level where StrictMode became
            // available.
            int sdk = Build.VERSION.SDK_INT;


            try {


                for (int i = 0; i < templateItems.size(); i++) {
                    int width = 0;
                    int height = 0;
                    RelativeLayout.LayoutParams layoutParams = null;
                    // Both factors work out to screenWidth divided by the longer template side.
                    // Example on a 1080-pixel screen: 1000x1000 gives 1.08 and a 1080x1080
                    // container; 1200x800 gives aspect 0.667, scaleX 0.9 and scaleY 1080*0.667/800
                    // = 0.9, and a 1080x720 container; 800x1200 gives 0.9 and 0.9 with a 720x1080
                    // container.
                    if (templateItems.get(i).getWidth() == templateItems.get(i).getHeight()) {
                        scaleX = (float) screenWidth / templateItems.get(i).getWidth();
                        scaleY = (float) screenWidth / templateItems.get(i).getHeight();
                        width = screenWidth;
                        height = screenWidth;
                    } else if (templateItems.get(i).getWidth() >= templateItems.get(i).getHeight()) {
                        if (templateItems.get(i).getWidth() > templateItems.get(i).getHeight()) {
                            float aspectRatio = (float) templateItems.get(i).getHeight() / templateItems.get(i).getWidth();
                            scaleY = (float) screenWidth * aspectRatio / templateItems.get(i).getHeight();
                            scaleX = (float) screenWidth / templateItems.get(i).getWidth();
                            width = screenWidth;
                            height = (int) (screenWidth * aspectRatio);
                        }
                    } else {
                        float aspectRatio = (float) templateItems.get(i).getWidth() / templateItems.get(i).getHeight();
                        scaleY = (float) screenWidth / templateItems.get(i).getHeight();
                        scaleX = (float) screenWidth * aspectRatio / templateItems.get(i).getWidth();
                        width = (int) (screenWidth * aspectRatio);
                        height = screenWidth;
                    }

                    // Both params objects center the container at the fitted size; the later one
                    // is what stays applied, while the first is kept in layoutParams for bg_ image
                    // sections, which take the whole layer's size.
                    layoutParams = new RelativeLayout.LayoutParams(width, height);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    container.setLayoutParams(layoutParams);

                    RelativeLayout.LayoutParams layoutParamsCopy = new RelativeLayout.LayoutParams(width, height);
                    layoutParamsCopy.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    container.setLayoutParams(layoutParamsCopy);

                    containerParams = layoutParams;
                    containerParamsCopy = layoutParamsCopy;

                    if (templateItems.get(i).getType().equalsIgnoreCase("group")) {

                        for (int sectionIndex = 0; sectionIndex < templateItems.get(i).getSections().size(); sectionIndex++) {
                            // Shape sections are placed by their scaled box. The colour string has
                            // "0x" swapped for "#" so Color.parseColor accepts it, e.g.
                            // "0xFF336699" becomes "#FF336699"; a string that parseColor rejects
                            // throws and aborts the build.
                            if (templateItems.get(i).getSections().get(sectionIndex).getType().equalsIgnoreCase("shape")) {
                                int left = Math.round(templateItems.get(i).getSections().get(sectionIndex).getX() * scaleX);
                                int top = Math.round(templateItems.get(i).getSections().get(sectionIndex).getY() * scaleY);
                                width = Math.round(templateItems.get(i).getSections().get(sectionIndex).getWidth() * scaleX);
                                height = Math.round(templateItems.get(i).getSections().get(sectionIndex).getHeight() * scaleY);
                                String shapeColor = templateItems.get(i).getSections().get(sectionIndex).getColor().replace("0x", "#");
                                if (templateItems.get(i).getSections().get(sectionIndex).getName().startsWith("user_")) {

                                    FrameLayout shapeLayout;
                                    // A user_blur shape only sets hasBlur and becomes a touch-only
                                    // placeholder; unlike other user_ shapes it gets no click
                                    // listener, so onTouch's performClick has no onClick to reach.
                                    if (templateItems.get(i).getSections().get(sectionIndex).getName().startsWith("user_blur")) {
                                        hasBlur = true;
                                        shapeLayout = new FrameLayout(context);
                                        RelativeLayout.LayoutParams shapeParams = new RelativeLayout.LayoutParams(width, height);
                                        shapeParams.leftMargin = left;
                                        shapeParams.topMargin = top;
                                        shapeLayout.setLayoutParams(shapeParams);
                                        // onTouch records the down point and turns short taps into
                                        // performClick, which reaches onClick for views that have
                                        // the click listener.
                                        shapeLayout.setOnTouchListener(FrameActivity.this);
                                        int viewId = View.generateViewId();
                                        shapeLayout.setId(viewId);
                                        // Registering the id is what lets onClick open the picker
                                        // for this placeholder.
                                        editableViewIds.add(viewId);
                                        shapeLayout.setBackgroundColor(Color.GRAY);
                                        container.addView(shapeLayout);

                                    }else {
                                        shapeLayout = new FrameLayout(context);
                                        RelativeLayout.LayoutParams shapeParams = new RelativeLayout.LayoutParams(width, height);
                                        shapeParams.leftMargin = left;
                                        shapeParams.topMargin = top;
                                        shapeLayout.setLayoutParams(shapeParams);
                                        shapeLayout.setOnTouchListener(FrameActivity.this);
                                        shapeLayout.setOnClickListener(FrameActivity.this);
                                        int viewId = View.generateViewId();
                                        shapeLayout.setId(viewId);
                                        editableViewIds.add(viewId);
                                        shapeLayout.setBackgroundColor(Color.GRAY);
                                        container.addView(shapeLayout);
                                    }

                                } else {
                                    // Any other shape is a solid block in the template's colour;
                                    // its id goes to clickableIds, which onClick only logs.
                                    FrameLayout shapeLayout;
                                    shapeLayout = new FrameLayout(context);
                                    RelativeLayout.LayoutParams shapeParams = new RelativeLayout.LayoutParams(width, height);
                                    shapeParams.leftMargin = left;
                                    shapeParams.topMargin = top;
                                    shapeLayout.setLayoutParams(shapeParams);
                                    shapeLayout.setOnClickListener(FrameActivity.this);
                                    int viewId = View.generateViewId();
                                    shapeLayout.setId(viewId);
                                    clickableIds.add(viewId);
                                    shapeLayout.setBackgroundColor(Color.parseColor(shapeColor));
                                    container.addView(shapeLayout);

                                }
                            }
                            // Group sections start from the section's own scaled box; items in
                            // multi-item sections can replace these bounds as they are read.
                            if (templateItems.get(i).getSections().get(sectionIndex).getType().equalsIgnoreCase("group")) {
                                int left = 0;
                                int top = 0;
                                int itemWidth = 0;
                                int itemHeight = 0;
                                left = Math.round(templateItems.get(i).getSections().get(sectionIndex).getX() * scaleX);
                                top = Math.round(templateItems.get(i).getSections().get(sectionIndex).getY() * scaleY);
                                itemWidth = Math.round(templateItems.get(i).getSections().get(sectionIndex).getWidth() * scaleX);
                                itemHeight = Math.round(templateItems.get(i).getSections().get(sectionIndex).getHeight() * scaleY);



                                // A one-item section becomes a single slot: a bg_ image item
                                // becomes a fill slot, and a mask_ item becomes a masked slot.
                                if (templateItems.get(i).getSections().get(sectionIndex).getItems().size() == 1) {

                                    for (int itemPosition = 0; itemPosition < templateItems.get(i).getSections().get(sectionIndex).getItems().size(); itemPosition++) {
                                        if (templateItems.get(i).getSections().get(sectionIndex).getItems().get(itemPosition).getType().equalsIgnoreCase("image")
                                                && templateItems.get(i).getSections().get(sectionIndex).getItems().get(itemPosition).getName().startsWith("bg_")) {
                                            String url = TemplateActivity.imageBaseUrl + templateItems.get(i).getSections().get(sectionIndex).getItems().get(itemPosition).getSrc();
                                            if (sdk > 8) {
                                                try {
                                                    // Relaxes the UI thread's policy for the rest of the
                                                    // thread's life; the image itself comes from the
                                                    // downloads map fetched earlier.
                                                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                                    StrictMode.setThreadPolicy(policy);
                                                    fillBitmap = downloads.get(url);

                                                    try {
                                                        FrameLayout fillLayout;
                                                        fillLayout = new FrameLayout(context);
                                                        RelativeLayout.LayoutParams fillParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
                                                        fillParams.leftMargin = left;
                                                        fillParams.topMargin = top;
                                                        fillLayout.setLayoutParams(fillParams);
                                                        SandboxView sandboxView;
                                                        // Fallback order: the downloaded fill scaled to the
                                                        // slot, then the stored user image at its own size,
                                                        // then a dark grey placeholder with an 80x80 add
                                                        // icon centred. For a 400x300 slot the icon lands at
                                                        // ((400-80)/2, (300-80)/2) = (160, 110).
                                                        if (fillBitmap != null) {
                                                            Bitmap resizedFillBitmap = Bitmap.createScaledBitmap(fillBitmap, itemWidth, itemHeight, false);
                                                            sandboxView = new SandboxView(context, resizedFillBitmap);
                                                        } else if (userBitmap != null) {
                                                            sandboxView = new SandboxView(context, userBitmap);
                                                        } else {
                                                            Bitmap emptyBitmap = Bitmap.createBitmap(itemWidth, itemHeight, Bitmap.Config.ARGB_8888);
                                                            Canvas canvas = new Canvas(emptyBitmap);
                                                            Paint paint = new Paint();
                                                            paint.setColor(getResources().getColor(R.color.darkgrey));
                                                            paint.setStyle(Paint.Style.FILL);
                                                            canvas.drawPaint(paint);
                                                            Bitmap addBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.add), 80, 80, false);
                                                            int x = (canvas.getWidth() - addBitmap.getWidth()) / 2;
                                                            int y = (canvas.getHeight() - addBitmap.getHeight()) / 2;
                                                            canvas.drawBitmap(addBitmap, x, y, null);
                                                            sandboxView = new SandboxView(context, emptyBitmap);
                                                        }
                                                        // The wrapper gets the same id as its SandboxView. A
                                                        // view group matches its own id before searching
                                                        // children, so findViewById on this id returns the
                                                        // FrameLayout and ApplySandboxTask takes its
                                                        // FrameLayout branch for this slot.
                                                        int viewId = View.generateViewId();
                                                        sandboxView.setId(viewId);
                                                        sandboxViewIds.add(viewId);
                                                        maskedViewIds.add(viewId);
                                                        fillLayout.setId(viewId);
                                                        fillLayout.removeAllViews();
                                                        fillLayout.addView(sandboxView);
                                                        container.addView(fillLayout);
                                                    } catch (Exception e) {
                                                        Log.i("TAG", "onPostExecute: 1 is null");
                                                    }
                                                } catch (Exception e) {
                                                    Log.i("TAG", "onPostExecute: 1 is null");
                                                    Toast.makeText(context, "exception10" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }

                                        // A masked slot nests the SandboxView inside a
                                        // MaskableFrameLayout inflated from
                                        // R.layout.maskableframelayout, inside a SquareLayout
                                        // added to the container; the mask bitmap comes from
                                        // downloads.
                                        if (templateItems.get(i).getSections().get(sectionIndex).getItems().get(itemPosition).getName().startsWith("mask_")) {
                                            String url = TemplateActivity.imageBaseUrl + templateItems.get(i).getSections().get(sectionIndex).getItems().get(itemPosition).getSrc();
                                            if (sdk > 8) {
                                                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                                StrictMode.setThreadPolicy(policy);
                                                maskBitmap = downloads.get(url);
                                                try {
                                                    SquareLayout maskedSquareLayout = new SquareLayout(context);
                                                    FrameLayout.LayoutParams squareParams;
                                                    // For a square layer both factors come from the same
                                                    // division, so the wrapper spans screenWidth by
                                                    // screenWidth with no margins; otherwise it takes
                                                    // the slot's box and position.
                                                    if (scaleX == scaleY) {
                                                        squareParams = new FrameLayout.LayoutParams(screenWidth, screenWidth);
                                                    } else {
                                                        squareParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
                                                        squareParams.leftMargin = left;
                                                        squareParams.topMargin = top;
                                                    }
                                                    maskedSquareLayout.setLayoutParams(squareParams);

                                                    FrameLayout.LayoutParams maskLayoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
                                                    maskLayoutParams.leftMargin = left;
                                                    maskLayoutParams.topMargin = top;
                                                    // Inflating with a root attaches the inflated layout
                                                    // to maskedSquareLayout and returns that root, so
                                                    // the mask layout is found by id inside it.
                                                    View maskView = LayoutInflater.from(FrameActivity.this).inflate(R.layout.maskableframelayout, maskedSquareLayout);
                                                    MaskableFrameLayout maskableFrameLayout = (MaskableFrameLayout) maskView.findViewById(R.id.maskimage);
                                                    maskableFrameLayout.setLayoutParams(maskLayoutParams);
                                                    try {
                                                        // If the mask cannot be set, the failure is only
                                                        // logged and the slot is still built.
                                                        maskableFrameLayout.setMask(new BitmapDrawable(maskBitmap));
                                                    } catch (Exception e) {
                                                        Log.i("TAG", "onPostExecute: 5 is null");

                                                    }

                                                    SandboxView sandboxView;
                                                    try {
                                                        // fillBitmap may hold an image from an earlier bg_
                                                        // item or section, which then fills this masked
                                                        // slot.
                                                        if (fillBitmap != null) {
                                                            Bitmap resizedFillBitmap = Bitmap.createScaledBitmap(fillBitmap, itemWidth, itemHeight, false);
                                                            sandboxView = new SandboxView(context, resizedFillBitmap);
                                                        } else {
                                                            if (userBitmap != null) {
                                                                sandboxView = new SandboxView(context, userBitmap);

                                                            } else {
                                                                Bitmap emptyBitmap = Bitmap.createBitmap(itemWidth, itemHeight, Bitmap.Config.ARGB_8888);
                                                                Canvas canvas = new Canvas(emptyBitmap);
                                                                Paint paint = new Paint();
                                                                paint.setColor(getResources().getColor(R.color.darkgrey));
                                                                paint.setStyle(Paint.Style.FILL);
                                                                canvas.drawPaint(paint);
                                                                Bitmap addIcon = BitmapFactory.decodeResource(getResources(), R.drawable.add);

                                                                Bitmap addBitmap = Bitmap.createScaledBitmap(addIcon, 80, 80, false);
                                                                int x = (emptyBitmap.getWidth() - addBitmap.getWidth()) / 2;
                                                                int y = (emptyBitmap.getHeight() - addBitmap.getHeight()) / 2;
                                                                canvas.drawBitmap(addBitmap, x, y, null);
                                                                sandboxView = new SandboxView(context, emptyBitmap);
                                                            }

                                                        }
                                                        // Only the SandboxView gets this id, not its
                                                        // wrappers, so tapping this slot makes
                                                        // ApplySandboxTask find the SandboxView itself and
                                                        // take its SandboxView branch.
                                                        int viewId = View.generateViewId();
                                                        sandboxView.setId(viewId);
                                                        sandboxViewIds.add(viewId);
                                                        maskedViewIds.add(viewId);
                                                        // addView throws IllegalStateException for a child
                                                        // that already has a parent, so the inflated tree is
                                                        // cleared before the mask layout is attached again
                                                        // as the square's only child.
                                                        maskableFrameLayout.removeAllViews();
                                                        maskableFrameLayout.addView(sandboxView);
                                                        maskedSquareLayout.removeAllViews();
                                                        maskedSquareLayout.addView(maskableFrameLayout);
                                                        container.addView(maskedSquareLayout);
                                                    } catch (Exception e) {
                                                        Log.i("TAG", "onPostExecute: 1 is null");
                                                        Toast.makeText(context, "exception10" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                                    }


                                                } catch (Exception e) {
                                                    Log.i("TAG", "onPostExecute: 1 is null");
                                                    Toast.makeText(context, "exception10" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    }

                                } else {

                                    for (int itemPosition = 0; itemPosition < templateItems.get(i).getSections().get(sectionIndex).getItems().size(); itemPosition++) {
                                        if (templateItems.get(i).getSections().get(sectionIndex).getItems().get(itemPosition).getType().equalsIgnoreCase("image")) {

                                            // No view is created here; the fetched image waits in
                                            // fillBitmap for a mask_ item that comes after it.
                                            if (templateItems.get(i).getSections().get(sectionIndex).getItems().get(itemPosition).getName().startsWith("bg_")) {
                                                String url = TemplateActivity.imageBaseUrl + templateItems.get(i).getSections().get(sectionIndex).getItems().get(itemPosition).getSrc();
                                                if (sdk > 8) {
                                                    try {
                                                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                                        StrictMode.setThreadPolicy(policy);
                                                        fillBitmap = downloads.get(url);
                                                    } catch (Exception e) {
                                                        Log.i("TAG", "onPostExecute: 1 is null");
                                                        Toast.makeText(context, "exception10" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }

                                            if (templateItems.get(i).getSections().get(sectionIndex).getItems().get(itemPosition).getName().startsWith("mask_")) {
                                                String url = TemplateActivity.imageBaseUrl + templateItems.get(i).getSections().get(sectionIndex).getItems().get(itemPosition).getSrc();
                                                if (sdk > 8) {
                                                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                                    StrictMode.setThreadPolicy(policy);
                                                    maskBitmap = downloads.get(url);
                                                    try {
                                                        SquareLayout maskedSquareLayout = new SquareLayout(context);
                                                        FrameLayout.LayoutParams squareParams;
                                                        if (scaleX == scaleY) {
                                                            squareParams = new FrameLayout.LayoutParams(screenWidth, screenWidth);
                                                        } else {
                                                            squareParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
                                                            squareParams.leftMargin = left;
                                                            squareParams.topMargin = top;
                                                        }
                                                        maskedSquareLayout.setLayoutParams(squareParams);

                                                        FrameLayout.LayoutParams maskLayoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
                                                        maskLayoutParams.leftMargin = left;
                                                        maskLayoutParams.topMargin = top;
                                                        View maskView = LayoutInflater.from(FrameActivity.this).inflate(R.layout.maskableframelayout, maskedSquareLayout);
                                                        MaskableFrameLayout maskableFrameLayout = (MaskableFrameLayout) maskView.findViewById(R.id.maskimage);
                                                        maskableFrameLayout.setLayoutParams(maskLayoutParams);
                                                        try {
                                                            maskableFrameLayout.setMask(new BitmapDrawable(maskBitmap));
                                                        } catch (Exception e) {
                                                            Log.i("TAG", "onPostExecute: 5 is null");

                                                        }

                                                        SandboxView sandboxView;
                                                        try {
                                                            if (fillBitmap != null) {
                                                                Bitmap resizedFillBitmap = Bitmap.createScaledBitmap(fillBitmap, itemWidth, itemHeight, false);
                                                                sandboxView = new SandboxView(context, resizedFillBitmap);
                                                            } else {
                                                                if (userBitmap != null) {
                                                                    sandboxView = new SandboxView(context, userBitmap);

                                                                } else {
                                                                    Bitmap emptyBitmap = Bitmap.createBitmap(itemWidth, itemHeight, Bitmap.Config.ARGB_8888);
                                                                    Canvas canvas = new Canvas(emptyBitmap);
                                                                    Paint paint = new Paint();
                                                                    paint.setColor(getResources().getColor(R.color.darkgrey));
                                                                    paint.setStyle(Paint.Style.FILL);
                                                                    canvas.drawPaint(paint);
                                                                    Bitmap addIcon = BitmapFactory.decodeResource(getResources(), R.drawable.add);

                                                                    Bitmap addBitmap = Bitmap.createScaledBitmap(addIcon, 80, 80, false);
                                                                    int x = (emptyBitmap.getWidth() - addBitmap.getWidth()) / 2;
                                                                    int y = (emptyBitmap.getHeight() - addBitmap.getHeight()) / 2;
                                                                    canvas.drawBitmap(addBitmap, x, y, null);
                                                                    sandboxView = new SandboxView(context, emptyBitmap);
                                                                }

                                                            }
                                                            int viewId = View.generateViewId();
                                                            sandboxView.setId(viewId);
                                                            sandboxViewIds.add(viewId);
                                                            maskedViewIds.add(viewId);
                                                            maskableFrameLayout.removeAllViews();
                                                            maskableFrameLayout.addView(sandboxView);
                                                            maskedSquareLayout.removeAllViews();
                                                            maskedSquareLayout.addView(maskableFrameLayout);
                                                            container.addView(maskedSquareLayout);
                                                        } catch (Exception e) {
                                                            Log.i("TAG", "onPostExecute: 1 is null");
                                                            Toast.makeText(context, "exception10" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                                        }


                                                    } catch (Exception e) {
                                                        Log.i("TAG", "onPostExecute: 1 is null");
                                                        Toast.makeText(context, "exception10" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }

                                        } else {
                                            // These bounds replace the section's box for this item
                                            // and for any later items of the section.
                                            left = Math.round(templateItems.get(i).getSections().get(sectionIndex).getItems().get(itemPosition).getX() * scaleX);
                                            top = Math.round(templateItems.get(i).getSections().get(sectionIndex).getItems().get(itemPosition).getY() * scaleY);
                                            itemWidth = Math.round(templateItems.get(i).getSections().get(sectionIndex).getItems().get(itemPosition).getWidth() * scaleX);
                                            itemHeight = Math.round(templateItems.get(i).getSections().get(sectionIndex).getItems().get(itemPosition).getHeight() * scaleY);
                                            String url = TemplateActivity.imageBaseUrl + templateItems.get(i).getSections().get(sectionIndex).getItems().get(itemPosition).getSrc();
                                            if (sdk > 8) {
                                                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                                StrictMode.setThreadPolicy(policy);
                                                decodedBitmap = downloads.get(url);

                                                try {
                                                    // A plain image layer with no listeners or id, so it
                                                    // takes no part in picking; a missing download
                                                    // simply leaves it out.
                                                    if (decodedBitmap != null) {
                                                        FrameLayout bgLayout;
                                                        bgLayout = new FrameLayout(context);
                                                        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(itemWidth, itemHeight);
                                                        layoutParams1.leftMargin = left;
                                                        layoutParams1.topMargin = top;
                                                        bgLayout.setLayoutParams(layoutParams1);
                                                        bgLayout.setBackground(new BitmapDrawable(decodedBitmap));
                                                        container.addView(bgLayout);
                                                    }
                                                } catch (Exception e) {
                                                    Log.i("TAG", "onPostExecute: 1 is null");
                                                }
                                            }

                                        }
                                    }


                                }


                            }
                            // Image sections named user_ become photo slots at their scaled box;
                            // those named bg_ become a background filling the whole layer.
                            if (templateItems.get(i).getSections().get(sectionIndex).getType().equalsIgnoreCase("image")) {

                                if (templateItems.get(i).getSections().get(sectionIndex).getName().startsWith("user_")) {
                                    int left = 0, top = 0, itemWidth = 0, itemHeight = 0;
                                    left = Math.round(templateItems.get(i).getSections().get(sectionIndex).getX() * scaleX);
                                    top = Math.round(templateItems.get(i).getSections().get(sectionIndex).getY() * scaleY);
                                    itemWidth = Math.round(templateItems.get(i).getSections().get(sectionIndex).getWidth() * scaleX);
                                    itemHeight = Math.round(templateItems.get(i).getSections().get(sectionIndex).getHeight() * scaleY);

                                    String url = TemplateActivity.imageBaseUrl + templateItems.get(i).getSections().get(sectionIndex).getSrc();
                                    if (sdk > 8) {
                                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                        StrictMode.setThreadPolicy(policy);
                                        decodedBitmap = downloads.get(url);

                                        try {

                                            FrameLayout userLayout;
                                            userLayout = new FrameLayout(context);
                                            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(itemWidth, itemHeight);
                                            layoutParams1.leftMargin = left;
                                            layoutParams1.topMargin = top;
                                            userLayout.setLayoutParams(layoutParams1);
                                            SandboxView sandboxView;
                                            if (decodedBitmap != null) {
                                                // The downloaded image is passed unscaled, so
                                                // SandboxView draws it at its own pixel size centred
                                                // in the slot, unlike the fill slots, whose image is
                                                // scaled first.
                                                sandboxView = new SandboxView(context, decodedBitmap);
                                            } else {
                                                if (userBitmap != null) {
                                                    sandboxView = new SandboxView(context, userBitmap);

                                                } else {
                                                    Bitmap emptyBitmap = Bitmap.createBitmap(itemWidth, itemHeight, Bitmap.Config.ARGB_8888);
                                                    Canvas canvas = new Canvas(emptyBitmap);
                                                    Paint paint = new Paint();
                                                    paint.setColor(getResources().getColor(R.color.darkgrey));
                                                    paint.setStyle(Paint.Style.FILL);
                                                    canvas.drawPaint(paint);

                                                    Bitmap addIcon = BitmapFactory.decodeResource(getResources(), R.drawable.add);

                                                    Bitmap addBitmap = Bitmap.createScaledBitmap(addIcon, 80, 80, false);
                                                    int x = (emptyBitmap.getWidth() - addBitmap.getWidth()) / 2;
                                                    int y = (emptyBitmap.getHeight() - addBitmap.getHeight()) / 2;
                                                    canvas.drawBitmap(addBitmap, x, y, null);
                                                    sandboxView = new SandboxView(context, emptyBitmap);
                                                }

                                            }
                                            int viewId = View.generateViewId();
                                            sandboxView.setId(viewId);
                                            sandboxViewIds.add(viewId);
                                            maskedViewIds.add(viewId);
                                            // Same id on wrapper and SandboxView, so a later pick
                                            // for this slot takes ApplySandboxTask's FrameLayout
                                            // branch.
                                            userLayout.setId(viewId);
                                            userLayout.removeAllViews();
                                            userLayout.addView(sandboxView);
                                            container.addView(userLayout);
                                        } catch (Exception e) {
                                            Log.i("TAG", "onPostExecute: 1 is null");

                                        }
                                    }
                                }
                                if (templateItems.get(i).getSections().get(sectionIndex).getName().startsWith("bg_")) {
                                    String url = TemplateActivity.imageBaseUrl + templateItems.get(i).getSections().get(sectionIndex).getSrc();
                                    if (sdk > 8) {
                                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                        StrictMode.setThreadPolicy(policy);
                                        decodedBitmap = downloads.get(url);
                                        try {
                                            FrameLayout bgLayout;
                                            bgLayout = new FrameLayout(context);
                                            // layoutParams holds this layer's full container size
                                            // with the centre rule, so the background covers the
                                            // entire layer.
                                            bgLayout.setLayoutParams(layoutParams);
                                            bgLayout.setOnClickListener(FrameActivity.this);
                                            int viewId = View.generateViewId();
                                            bgLayout.setId(viewId);
                                            clickableIds.add(viewId);
                                            bgLayout.setBackgroundDrawable(new BitmapDrawable(decodedBitmap));
                                            container.addView(bgLayout);
                                        } catch (Exception e) {
                                            Log.i("TAG", "onPostExecute: 1 is null");
                                        }
                                    }

                                }

                            }


                        }


                    }


                }

            } catch (Exception e) {
                // One failure anywhere stops every remaining section and layer; views already
                // added stay in the container.
                Toast.makeText(context, "Unable to build this template", Toast.LENGTH_SHORT).show();
            }


            // Dismissing a dialog of an activity that is finishing can fail, so it is skipped in
            // that case.
            if (!isFinishing()) {
                progressDialog.dismiss();
            }


        }
    }


    /**
     * Places selectedBitmap into the view whose id is selectedLayoutId; the background step does
     * no work, so the real work happens on the UI thread in onPostExecute. The branch taken
     * depends on the view type findViewById returns: a FrameLayout wrapping a mask layout, a plain
     * FrameLayout, or a SandboxView inside a masked slot.
     */
    class ApplySandboxTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog = new ProgressDialog(FrameActivity.this);

        @Override
        protected void onPreExecute() {
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
            // Nothing happens when decoding the pick failed and left selectedBitmap null.
            if (selectedBitmap != null) {
                SandboxView sandboxView = new SandboxView(FrameActivity.this, selectedBitmap);
                int viewId = View.generateViewId();
                sandboxView.setId(viewId);
                // The new view joins sandboxViewIds so its own taps can reopen the picker; it is
                // not added to maskedViewIds.
                sandboxViewIds.add(viewId);

                if (findViewById(selectedLayoutId) instanceof FrameLayout) {
                    FrameLayout frameLayout = (FrameLayout) findViewById(selectedLayoutId);
                    // A FrameLayout whose first child is a mask layout has its image replaced
                    // inside the mask, and the enclosing SquareLayout may get a blurred backdrop.
                    if(frameLayout.getChildAt(0) instanceof MaskableFrameLayout){

                        MaskableFrameLayout maskableFrameLayout = (MaskableFrameLayout) frameLayout.getChildAt(0);
                        if(maskableFrameLayout!=null){
                            maskableFrameLayout.removeAllViews();
                            maskableFrameLayout.addView(sandboxView);
                            SquareLayout squareLayout = (SquareLayout) frameLayout.getParent();
                            // Copying keeps selectedBitmap, which the new SandboxView draws,
                            // untouched by the blur calls below.
                            Bitmap bMap = selectedBitmap.copy(selectedBitmap.getConfig(), selectedBitmap.isMutable());

                            // When the template screen reports sub-frames and its loaded flag, the
                            // square gets a blurred copy as background; if hasBlur is also set,
                            // the already blurred copy is blurred again and replaces it.
                            if(TemplateActivity.subFrames!=null) {
                                if (TemplateActivity.loaded) {
                                    bMap = blurBitmap(bMap);
                                    if (squareLayout != null) {
                                        squareLayout.setBackground(new BitmapDrawable(bMap));
                                    }
                                }
                            }
                            if (hasBlur) {

                                Bitmap blurredBitmap;
                                blurredBitmap = blurBitmap(bMap);
                                if(squareLayout!=null){
                                    squareLayout.setBackground(new BitmapDrawable(blurredBitmap));
                                }

                            }
                        }
                    }
                        else {

                            if (hasBlur) {

                                Bitmap bMap = selectedBitmap.copy(selectedBitmap.getConfig(), selectedBitmap.isMutable());
                                Bitmap blurredBitmap;
                                blurredBitmap = blurBitmap(bMap);
                                frameLayout.setBackground(new BitmapDrawable(blurredBitmap));

                            } else {
                                frameLayout.removeAllViews();
                                frameLayout.addView(sandboxView);
                            }
                            if (clearBackground) {
                                frameLayout.setBackground(null);
                            } else {
                                frameLayout.removeAllViews();
                                frameLayout.addView(sandboxView);
                            }


                        }

                } else if (findViewById(selectedLayoutId) instanceof SandboxView) {
                    SandboxView selectedSandboxView = (SandboxView) findViewById(selectedLayoutId);
                    if (selectedSandboxView.getParent() instanceof FrameLayout) {
                        try {
                            FrameLayout frameLayout = (FrameLayout) selectedSandboxView.getParent();
                            frameLayout.removeAllViews();
                            frameLayout.addView(sandboxView);
                            SquareLayout squareLayout = (SquareLayout) frameLayout.getParent();
                            Bitmap bMap = selectedBitmap.copy(selectedBitmap.getConfig(), selectedBitmap.isMutable());

                            if(TemplateActivity.subFrames!=null) {
                                if (TemplateActivity.loaded) {
                                    bMap = blurBitmap(bMap);
                                    if (squareLayout != null) {
                                        squareLayout.setBackground(new BitmapDrawable(bMap));
                                    }
                                }
                            }
                            if (hasBlur) {

                                Bitmap blurredBitmap;
                                blurredBitmap = blurBitmap(bMap);
                                if(squareLayout!=null){
                                    squareLayout.setBackground(new BitmapDrawable(blurredBitmap));
                                }

                            }

                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                    }

                }

            }

        }
    }



    /**
     * Asks before leaving instead of closing at once; Yes finishes the activity, No closes the
     * dialog, and setCancelable(false) keeps back presses and outside touches from dismissing it.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle("Exit");
        alertDialog.setIcon(R.mipmap.ic_launcher);

        alertDialog.setMessage("Do you really want to exit?").setCancelable(false).setPositiveButton("Yes", (dialogInterface, which) -> dismissAndFinish(dialogInterface, which)).setNegativeButton("No", (dialogInterface, which) -> cancelDialog(dialogInterface, which));

        android.app.AlertDialog alert = alertDialog.create();
        alert.show();
    }

    private void dismissAndFinish(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        finish();
    }

    private static void cancelDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }


    /**
     * Writes the snapshot passed as the first parameter under the name "MyImage", the same name
     * LoadTemplateTask reads, so the saved collage becomes the stored user image. doInBackground
     * returns true whenever saveImage returns normally, and then the result hides the loading bar,
     * opens MainActivity2 and finishes this screen.
     */
    class SaveCollageTask extends AsyncTask<Object, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            Bitmap bitmap = (Bitmap) params[0];
            ImageSaver imageSaver = new ImageSaver(FrameActivity.this);
            imageSaver.saveImage(bitmap, "MyImage");
            return true;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                loadingBar.setVisibility(View.GONE);
                Intent intent = new Intent(FrameActivity.this, MainActivity2.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Loads the stored "MyImage" bitmap off the UI thread, then decides on the UI thread whether
     * to build: a missing bitmap, no network or a null template list each stop the chain, the
     * first two with a toast. userBitmap is written in doInBackground and read in onPostExecute;
     * AsyncTask makes such writes visible to onPostExecute.
     */
    class LoadTemplateTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            ImageSaver imageSaver = new ImageSaver(FrameActivity.this);
            userBitmap = imageSaver.loadImage("MyImage");
            return true;
        }

        @SuppressLint("ClickableViewAccessibility")
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                loadingBar.setVisibility(View.GONE);
                if (userBitmap != null) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        if (templateItems != null) {
                            new BuildLayoutTask().execute();
                        }
                    } else {
                        Toast.makeText(context, "Plz Check your internet connection", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(FrameActivity.this, "unable to load image...", Toast.LENGTH_SHORT).show();

                }


            } else {
                Toast.makeText(FrameActivity.this, "Image Not Supported", Toast.LENGTH_SHORT).show();
                finish();
            }

        }
    }


    private void closeActivity(View view) {
        finish();
    }

    /**
     * Snapshots the container's drawing cache and saves a copy in the background. If the cache is
     * null, for instance before layout, creating the copy throws and the activity finishes without
     * saving.
     */
    private void saveCollage(View view) {
        container.setDrawingCacheEnabled(true);
        cachedDrawing = container.getDrawingCache();
        try {
            Bitmap bitmap = Bitmap.createBitmap(cachedDrawing);
            new SaveCollageTask().execute(bitmap);
        } catch (NullPointerException poe) {
            poe.printStackTrace();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }


    }


    /**
     * Listener for the shape placeholders: it stores the down point, and on the up event a
     * movement of at most 5 pixels per axis counts as a tap and calls performClick, which reaches
     * onClick. Returning true for every event keeps the later MOVE and UP events of the gesture
     * coming to this view.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        super.onTouchEvent(motionEvent);
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) motionEvent.getX();
                touchDownY = (int) motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                float longpressEndX = motionEvent.getX();
                float longpressEndY = motionEvent.getY();
                boolean isTap = isTap(touchDownX, longpressEndX, touchDownY, longpressEndY);
                if (isTap) {
                    view.performClick();
                }
                break;
        }
        return true;
    }

    /**
     * Inclusive limit: down at (100,100) and up at (105,103) is a tap, while up at (106,100) is
     * not.
     */
    private boolean isTap(float longpressStartX, float longpressEndX, float longpressStartY, float longpressEndY) {
        float maxScrollDistance = 5.0f;
        float diffX = Math.abs(longpressStartX - longpressEndX);
        float diffY = Math.abs(longpressStartY - longpressEndY);

        return !(diffX > maxScrollDistance || diffY > maxScrollDistance);
    }

    @Override
    public void onClick(View view) {

        if (view.getTag() != null) {
            Integer.parseInt(view.getTag().toString());
        }
        // Linear scans of the id lists; ids come from View.generateViewId, so a match means this
        // activity registered the view.
        boolean isEditableView = false;
        for (Integer editableViewId : editableViewIds) {
            if (editableViewId.equals(view.getId())) {
                isEditableView = true;
                break;
            }
        }
        boolean isClickable = false;
        for (Integer clickableId : clickableIds) {
            if (clickableId.equals(view.getId())) {
                isClickable = true;
                break;
            }
        }

        // For an editable placeholder the stored down point must lie strictly inside the view: on
        // a 300x200 view, (150,50) opens the picker, while (0,50) or (300,50) does not. The
        // drawing cache built for this check is destroyed and recycled before returning.
        if (isEditableView) {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap bitmap = view.getDrawingCache();
            if (touchDownX != 0 && touchDownY != 0) {
                if (touchDownX > 0 && touchDownY > 0 && touchDownX < view.getWidth() && touchDownY < view.getHeight()) {
                    bitmap.getPixel(touchDownX, touchDownY);
                    selectedLayoutId = view.getId();
                    openImagePicker();
                }
            }
            view.destroyDrawingCache();
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        if(isClickable){
            System.out.println("Quentin Touch new Up");
        }
    }

    /**
     * Starts a single-image picker in folder mode without the camera option; the choice comes back
     * through onActivityResult, and selectedLayoutId must already name the target slot.
     */
    public void openImagePicker() {

        ImagePicker.create(this)
                .showCamera(false)
                .folderMode(true)
                .single()
                .start();
    }

    /**
     * Case-sensitive suffix test: "a.gif" and "a.GIF" match, "a.Gif" does not.
     */
    public boolean isGifFile(String path) {
        return path.endsWith(".GIF") || path.endsWith(".gif");
    }

    /**
     * Handles two result shapes. A result with pickRequestCode and a "selectedImages" extra is
     * checked for GIF and decodability before ApplySandboxTask runs with the current
     * selectedBitmap. A result ImagePicker recognises supplies the first chosen path, which is
     * decoded and applied. A successful first path does not return, so execution continues to the
     * ImagePicker check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == pickRequestCode && resultCode == RESULT_OK && data != null) {
            selectedImages.clear();

            selectedImages = data.getParcelableArrayListExtra("selectedImages");

            if (isGifFile(selectedImages.get(0).getPath())) {
                Toast.makeText(this, "Image format not supported.", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!isDecodable(selectedImages.get(0).getPath())) {
                Toast.makeText(this, "Image format not supported.", Toast.LENGTH_SHORT).show();
            } else {
                new ApplySandboxTask().execute();
            }
        }

        selectedImagePath = null; // a cancelled pick must not reuse the previous image
        // shouldHandle decides from the request code, result code and intent whether this result
        // came from the picker started in openImagePicker.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {

            try {

                List<com.esafirm.imagepicker.model.Image> images = ImagePicker.getImages(data);
                selectedImagePath = images.get(0).getPath();
            } catch (Exception e) {
                // Any failure reading the picked list, such as an empty list making get(0) throw,
                // ends handling silently with selectedImagePath left null.
                return;
            }

        }

        if (selectedImagePath != null) {
            // The decoder gets screenWidth + 200 as its size argument, e.g. 1280 on a 1080-pixel
            // screen.
            selectedBitmap = bitmapDecoder.scaleImage(selectedImagePath, screenWidth + 200);

            new ApplySandboxTask().execute();
        } else {
            Toast.makeText(this, "please select image again", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Reads only the file header, since inJustDecodeBounds skips allocating pixels, and reports
     * the file undecodable when either reported dimension is zero. An IOException is printed and
     * the same dimension check then decides.
     */
    private boolean isDecodable(String imagePath) {
        boolean decodable = true;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (FileInputStream stream = new FileInputStream(imagePath)) {
            BitmapFactory.decodeStream(stream, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (options.outWidth == 0 || options.outHeight == 0) {
            decodable = false;
        }
        return decodable;
    }
    /**
     * Image view that draws one bitmap through its own matrix instead of the image view's scaling:
     * centred on the first draw, dragged with one finger, scaled and rotated with two. Its touch
     * handler also turns a tap into a picker request for its slot, using the mask bitmap of an
     * enclosing mask layout to ignore taps on transparent mask pixels.
     */
    public class SandboxView extends AppCompatImageView implements View.OnClickListener, View.OnTouchListener {

        private final Bitmap sourceBitmap;
        /**
         * Fed every touch event; onTouch asks it whether one or two pointers are active and for
         * their current and previous positions.
         */
        public MultiTouchTracker touchTracker = new MultiTouchTracker(2);
        Paint paint;
        private final int bitmapWidth;
        private final int bitmapHeight;
        private GestureDetector gestureDetector;
        /**
         * Set once this view's id is found in sandboxViewIds and not cleared afterwards in this
         * class.
         */
        boolean isSelectedView = false;
        private Matrix transform = new Matrix(); // used to position the image
        private Vector2 translation = new Vector2(); // x, y
        private float scale = 1f;
        private float rotation = 0f; // in radians
        private boolean centered = false; // have we centered the image in the canvas?
        /**
         * Pointer snapshots for the current event, cleared at the start of each event's tracking
         * step and filled according to the active pointer count.
         */
        private Vector2 pointer0Current = null;
        private Vector2 pointer1Current = null;
        private Vector2 pointer0Previous = null;
        private Vector2 pointer1Previous = null;
        /**
         * True only for the event the gesture detector reports as handled, which with
         * TapGestureListener is the up event of a single tap.
         */
        private Boolean gestureHandled = false;


        /**
         * bitmap must be non-null, since its size is read here; that size is captured once and
         * used by onDraw to put the bitmap's centre at the origin.
         */
        public SandboxView(Context context, Bitmap bitmap) {
            super(context);
            sourceBitmap = bitmap;
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            setOnTouchListener(this); // inherited method from View called when this view is touched
            paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            paint.setDither(true);
            gestureDetector = new GestureDetector(FrameActivity.this, new TapGestureListener());
        }

        /**
         * Example: π/2 radians gives 90 degrees, the unit Matrix.postRotate expects.
         */
        private float radiansToDegrees(float radians) {
            return (float) (radians * 180.0 / Math.PI);
        }

        @Override
        public void onClick(View view) {

        }

        /**
         * The matrix moves the bitmap centre to the origin, rotates, scales, then moves it to
         * translation. Example: a 200x100 bitmap in a 400x300 view at scale 2 maps its top-left
         * corner from (-100,-50) to (-200,-100) and then to (0,50), so it spans (0,50) to
         * (400,250).
         */
        @Override // inherited method from View
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // place the image at the center of the view the first time it is drawn
            if (!centered) {
                // Integer division: a 401-pixel-wide view centres at x = 200.
                int x = getWidth();
                int y = getHeight();
                translation.set(x / 2, y / 2);
                centered = true;
            }

            // reset transform matrix
            transform.reset();
            // translate (move center of bitmap to 0,0)
            transform.postTranslate(-bitmapWidth / 2f, -bitmapHeight / 2f);
            // rotate about the center (0,0)
            transform.postRotate(radiansToDegrees(rotation));
            // scale about the center (0,0)
            transform.postScale(scale, scale);
            // translate again to put the bitmap into position
            transform.postTranslate(translation.getX(), translation.getY());
            // draw the bitmap to the canvas
            canvas.drawBitmap(sourceBitmap, transform, paint);
        }

        /**
         * Runs the tap logic first, then the drag, pinch and twist tracking, and consumes the
         * event. A tap inside a registered view opens the picker for it, unless the view sits in a
         * mask layout whose mask pixel under the touch is fully transparent. In that case the
         * method returns false before tracking, so the image neither moves nor opens the picker
         * for that event.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            gestureHandled = gestureDetector.onTouchEvent(event);


            for (Integer sandboxViewId : sandboxViewIds) {
                if (sandboxViewId.equals(view.getId())) {
                    isSelectedView = true;
                    break;
                }
            }
            if (isSelectedView) {
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();

                // The touch point indexes the mask bitmap directly in this view's coordinates, and
                // only points strictly inside the view are tested.
                if (view.getParent() instanceof MaskableFrameLayout) {
                    MaskableFrameLayout maskableFrameLayout = (MaskableFrameLayout) view.getParent();

                    if (touchDownX > 0 && touchDownY > 0 && touchDownX < view.getWidth() && touchDownY < view.getHeight()) {
                        assert maskableFrameLayout.getMaskBitmap() != null;
                        int pixel = maskableFrameLayout.getMaskBitmap().getPixel(touchDownX, touchDownY);
                        // Exact ARGB comparison: only opaque black matches, and any other
                        // non-transparent pixel reaches the same picker call through the else
                        // branch.
                        if (pixel == Color.BLACK) {
                            if (gestureHandled) {
                                selectedLayoutId = view.getId();
                                openImagePicker();
                            }
                        } else {
                            // Returning false leaves the event unconsumed, so views beneath can
                            // receive it instead.
                            if (pixel == Color.TRANSPARENT) {
                                return false;
                            } else {
                                if (gestureHandled) {
                                    selectedLayoutId = view.getId();
                                    openImagePicker();
                                }
                            }
                        }
                    }
                } else if ((view.getParent() instanceof FrameLayout) && event.getAction() == MotionEvent.ACTION_UP) {
                    if (gestureHandled) {
                        selectedLayoutId = view.getId();
                        openImagePicker();
                    }
                }

            }

            // Cleared before tracking so a pointer count other than one or two leaves all four
            // null.
            pointer0Current = null;
            pointer1Current = null;
            pointer0Previous = null;
            pointer1Previous = null;

            try {
                // update our touch tracker with the new data
                touchTracker.onTouchEvent(event);
                // check how many fingers are touching the screen
                if (touchTracker.activePointerCount() == 1) {
                    // one finger was used therefore move the image
                    pointer0Current = touchTracker.getCurrentPoint(0);
                    pointer0Previous = touchTracker.getPreviousPoint(0);

                    // get a vector of how to move the image
                    Vector2 movementVector = touchTracker.getMovementVector(0);

                    // actually move the image
                    translation.add(movementVector);
                } else if (touchTracker.activePointerCount() == 2) {
                    // two fingers were used therefore scale and rotate the image

                    // get the current and previous positions of the 2 touch pointers
                    pointer0Current = touchTracker.getCurrentPoint(0);
                    pointer0Previous = touchTracker.getPreviousPoint(0);
                    pointer1Current = touchTracker.getCurrentPoint(1);
                    pointer1Previous = touchTracker.getPreviousPoint(1);

                    // a vector between the pointers
                    Vector2 pointerDiffCurrent = touchTracker.getCurrentVector(0, 1);
                    Vector2 pointerDiffPrevious = touchTracker.getPreviousVector(0, 1);

                    float diffPrevious = pointerDiffPrevious.length();
                    float diffCurrent = pointerDiffCurrent.length();

                    // scale the image
                    if (diffPrevious != 0) {
                        // Scales by the ratio of finger distances: fingers 100 pixels apart that
                        // move to 120 multiply scale by 1.2. The zero check skips the division
                        // when the previous distance is zero.
                        scale *= (diffCurrent / diffPrevious);
                    }

                    // calculate the change in heading
                    float angleDiff = Vector2.angleBetween(pointerDiffCurrent, pointerDiffPrevious);
                    // The heading change from Vector2.angleBetween is taken off rotation, which is
                    // kept in radians and converted in onDraw.
                    rotation -= angleDiff;
                }

                invalidate(); // inherited from View, redraws this view
            } catch (Throwable e) {
            }

            // Consuming every event keeps MOVE and UP events coming for the rest of the gesture;
            // any error during tracking is swallowed and the event is still consumed.
            return true;
        }

        /**
         * Returning true from onSingleTapUp makes the detector report the up event of a tap as
         * handled, which is what gestureHandled tests; the inherited onDown returns false, so down
         * events never count.
         */
        private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }


        }
    }
}
