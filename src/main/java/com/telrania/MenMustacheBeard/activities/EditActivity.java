/*
 * Android screen that loads a stored image, lets the user apply one of nine blur or shape-pattern
 * effects through a DrawingViewnew, and saves the result. LoadImageTask reads the image named
 * "MyImage" through ImageSaver and builds the first drawing view. The blur tools, a thumbnail
 * click or a blur-level change run BlurTask, which reloads the image, filters it in applyBlurType
 * on a background thread and updates the drawing view in onPostExecute. The fields selectedShape,
 * fullBlurMode, blurMode, blurScale and strokeSize are shared state: click handlers and seekbar
 * listeners set them on the UI thread before BlurTask reads them. Saving copies mainLayout's
 * drawing cache into SaveImageTask, which writes it under the same name and returns to
 * MainActivity2; when an interstitial ad is loaded it is shown first, and its close callback
 * continues the flow.
 */
package com.telrania.MenMustacheBeard.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.MenMustacheBeard.R;
import com.telrania.MenMustacheBeard.network.ImageDecoder;
import com.telrania.MenMustacheBeard.utils.ImageSaver;
import com.telrania.MenMustacheBeard.view.DrawingViewnew;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import effects.pattern.shapes.PatternFilter;
import effects.pattern.shapes.ShapePattern;

public class EditActivity extends AppCompatActivity {
    ImageDecoder imageDecoder;
    /**
     * Output of applyBlurType, read by BlurTask.onPostExecute once the background filtering has
     * finished.
     */
    Bitmap blurredBitmap;
    /**
     * Second copy of the stored image, reloaded by each BlurTask; onPostExecute uses it for both
     * drawing-view layers when blurMode equals 2.
     */
    public Bitmap pristineBitmap;
    /**
     * Second copy loaded once by LoadImageTask; the erase tool hands it back to the drawing view
     * as its background.
     */
    public Bitmap backgroundBitmap;
    /**
     * Reloaded by both tasks; besides being the filter input, its width and height size the
     * drawing view in createDrawingView.
     */
    public Bitmap originalBitmap;
    ImageView backButton, saveButton;
    RelativeLayout mainLayout;
    int blackColor, blueColor, screenWidth;
    /**
     * Gaussian radius for blur type 0 and the stroke width given to each new drawing view; the
     * blur-level bar sets it between 10 and 100, and blurBitmap clamps it to 25.
     */
    int strokeSize = 48;
    /**
     * blurMode starts at 2, is set to 1 by the full-blur tool and raised by one on every
     * partial-mode filter run; onPostExecute only checks whether it equals 2. selectedItem is the
     * highlighted thumbnail position, and -1 means none.
     */
    int blurMode = 2, selectedItem = -1;
    /**
     * Thumbnail drawables for the shape list; position i here is blur type i in applyBlurType, so
     * the nine entries cover types 0 to 8.
     */
    int[] shapeResources = new int[]{R.drawable.blrth9, R.drawable.blrth1, R.drawable.blrth2, R.drawable.blrth3, R.drawable.blrth4, R.drawable.blrth5, R.drawable.blrth6, R.drawable.blrth7, R.drawable.blrth8};
    /**
     * Blur type index that BlurTask reads on its background thread.
     */
    int selectedShape;
    RecyclerView blurTypesList;
    LinearLayout seekBarsLayout;
    private LinearLayout loadingLayout;
    ImageView recyclerBack;
    ShapeAdapter shapeAdapter;
    /**
     * Pattern scale taken from the blur-level bar as progress / 100, so it ranges from 0.1 to 1.0.
     */
    Float blurScale = 1f;
    SeekBar blurLevelSeekBar, brushSizeSeekBar;
    DrawingViewnew drawingView;
    /**
     * Set by the full-blur tool and cleared by the partial-blur tool; it decides whether BlurTask
     * replaces both drawing-view layers and whether a blur-level change asks for confirmation
     * first.
     */
    boolean fullBlurMode = false;

    ProgressDialog progressDialog;

    // View references
    ImageView[] toolIcons = new ImageView[4];
    /**
     * Index order shared with toolIcons: 0 blur, 1 full blur, 2 adjust, 3 erase, as bindViews
     * fills them and selectTool expects.
     */
    TextView[] toolLabels = new TextView[4];
    /**
     * saveAd gates the save action and blurAd gates the shape list; each is created and starts
     * loading in onCreate before its listener is attached.
     */
    private InterstitialAd saveAd,blurAd;


    private static void cancelDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * Click handler for saveButton that does nothing; saving goes through the ll_save case of
     * buttonClick instead.
     */
    private static void ignoreClick(View v) {
    }

    /**
     * Needs saveAd to exist already; when the ad closes, the save continues with a copy of
     * mainLayout's drawing cache, which buttonClick enabled before calling show.
     */
    private void setupSaveAd() {
        saveAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                new SaveImageTask().execute(Bitmap.createBitmap(mainLayout.getDrawingCache()));
            }
        });
    }

    private void setupBlurAd() {
        blurAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Opens the shape list and scrolls it to the first thumbnail, the same steps
                // buttonClick takes when no ad is loaded.
                blurTypesList.setVisibility(View.VISIBLE);
                recyclerBack.setVisibility(View.VISIBLE);
                blurTypesList.smoothScrollToPosition(0);
                // load the next ad
                blurAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Until a load succeeds, isLoaded stays false and buttonClick opens the shape list
                // by itself.
                super.onAdFailedToLoad(errorCode);
                // retry loading the ad
                blurAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Gaussian blur through RenderScript's ScriptIntrinsicBlur; it returns null for a null bitmap
     * and the input itself for radius 0.
     */
    public Bitmap blurBitmap(Bitmap bitmap, int radius) {
        Bitmap returnedBitmap = null;
        int blurStrength = 1;
        if (bitmap != null) {

            if (radius == 0) return bitmap;
            // ScriptIntrinsicBlur only accepts radii from just above 0 up to 25, so the value is
            // clamped: strokeSize 48 becomes 25, 10 stays 10, and a negative value becomes 1.
            if (radius < 1) radius = 1;
            if (radius > 25) radius = 25;

            float scale;
            // blurStrength is fixed at 1, so the scaled copy keeps the input's size, e.g.
            // 1080x1920 stays 1080x1920.
            scale = blurStrength;

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), false);

            // Output bitmap with the same size as the input, which the blurred allocation is later
            // copied into.
            returnedBitmap = Bitmap.createBitmap(scaledBitmap);

            RenderScript rs = RenderScript.create(this);
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            Allocation tmpIn = Allocation.createFromBitmap(rs, scaledBitmap);
            Allocation tmpOut = Allocation.createFromBitmap(rs, returnedBitmap);
            theIntrinsic.setRadius(radius);
            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpOut);
            // The result exists only in tmpOut until it is copied back; after that the
            // allocations, the script and the RenderScript context are destroyed, because each
            // call creates new ones.
            tmpOut.copyTo(returnedBitmap);
            tmpIn.destroy();
            tmpOut.destroy();
            theIntrinsic.destroy();
            rs.destroy();
        }
        return returnedBitmap;
    }

    /**
     * Tints all four tool icons and labels black, then tints the one at index blue; index must be
     * between 0 and 3.
     */
    void selectTool(int index) {
        // unselect all icons
        for (ImageView v : toolIcons) {
            v.setColorFilter(blackColor);
        }
        for (TextView t : toolLabels) {
            t.setTextColor(blackColor);
        }
        // select icon at index
        toolIcons[index].setColorFilter(blueColor);
        toolLabels[index].setTextColor(blueColor);
    }

    /**
     * Runs on BlurTask's background thread and stores a filtered version of bitmap in
     * blurredBitmap. Types 0 to 8 match the thumbnail positions; any other value leaves
     * blurredBitmap unchanged.
     */
    void applyBlurType(int blurType, Bitmap bitmap) {
        // View changes have to happen on the UI thread. This rebuild is posted before the filter
        // runs, so the unfiltered image is shown until onPostExecute applies the result.
        runOnUiThread(() -> initDrawingView(bitmap));
        // For example, blurMode 1 after the full-blur tool becomes 2 on the next partial run, and
        // 2 becomes 3.
        if (!fullBlurMode) blurMode++;

        try {


            switch (blurType) {
                case 0:
                    // Type 0 is a plain Gaussian blur whose radius is strokeSize, clamped inside
                    // blurBitmap.
                    blurredBitmap = blurBitmap(bitmap, strokeSize);
                    break;
                case 1:
                    // Types 1 to 5 build ShapePattern layers sized by blurScale and pass them
                    // together to a single PatternFilter.apply call.
                    ShapePattern diamondShape = new ShapePattern.Builder(ShapePattern.Shape.Diamond)
                            .gridSize(48).shapeSize(50).scale(blurScale).build();
                    blurredBitmap = PatternFilter.apply(bitmap, diamondShape);
                    break;

                case 2:
                    ShapePattern squareShape = new ShapePattern.Builder(ShapePattern.Shape.Square)
                            .gridSize(48).shapeSize(50).scale(blurScale).build();
                    blurredBitmap = PatternFilter.apply(bitmap, squareShape);
                    break;
                case 3:
                    ShapePattern circleShape = new ShapePattern.Builder(ShapePattern.Shape.Circle)
                            .gridSize(48).shapeSize(50).scale(blurScale).build();
                    blurredBitmap = PatternFilter.apply(bitmap, circleShape);
                    break;
                case 4:
                    // Type 4 combines a square grid of 48 with two diamond grids of 12, the second
                    // one offset by 6.
                    ShapePattern blockShape = new ShapePattern.Builder(ShapePattern.Shape.Square)
                            .gridSize(48).scale(blurScale).build();

                    ShapePattern diamondShapedGrid = new ShapePattern.Builder(ShapePattern.Shape.Diamond)
                            .gridSize(12).shapeSize(8).scale(blurScale).build();

                    ShapePattern diamondShapedGrid2 = new ShapePattern.Builder(ShapePattern.Shape.Diamond)
                            .gridSize(12).shapeSize(8).offset(6).scale(blurScale).build();

                    blurredBitmap = PatternFilter.apply(bitmap, blockShape, diamondShapedGrid, diamondShapedGrid2);
                    break;
                case 5:
                    ShapePattern largeDiamondShape = new ShapePattern.Builder(ShapePattern.Shape.Diamond)
                            .gridSize(48).shapeSize(50).scale(blurScale).build();

                    ShapePattern offsetDiamondShape = new ShapePattern.Builder(ShapePattern.Shape.Diamond)
                            .gridSize(48).offset(24).scale(blurScale).build();

                    ShapePattern dotShape = new ShapePattern.Builder(ShapePattern.Shape.Circle)
                            .gridSize(8).shapeSize(6).scale(blurScale).build();
                    blurredBitmap = PatternFilter.apply(bitmap, largeDiamondShape, offsetDiamondShape, dotShape);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If any of types 0 to 5 throws, the unfiltered input is used instead, so
            // onPostExecute still has a bitmap to show.
            blurredBitmap = bitmap;
        }

        // these patterns are applied without catching errors
        switch (blurType) {
            case 6:
                // Type 6 stacks one square layer and four circle layers on grid 32, with circle
                // sizes shrinking to 26, 18 and 12 and offsets shrinking from 15 to 8.
                ShapePattern circularSquareShape = new ShapePattern.Builder(ShapePattern.Shape.Square)
                        .gridSize(32).scale(blurScale).build();

                ShapePattern circularRingShape = new ShapePattern.Builder(ShapePattern.Shape.Circle)
                        .gridSize(32).offset(15).scale(blurScale).build();

                ShapePattern circularRingShape2 = new ShapePattern.Builder(ShapePattern.Shape.Circle)
                        .gridSize(32).shapeSize(26).scale(blurScale).offset(13).build();

                ShapePattern circularRingShape3 = new ShapePattern.Builder(ShapePattern.Shape.Circle)
                        .gridSize(32).shapeSize(18).scale(blurScale).offset(10).build();

                ShapePattern circularRingShape4 = new ShapePattern.Builder(ShapePattern.Shape.Circle)
                        .gridSize(32).shapeSize(12).scale(blurScale).offset(8).build();


                blurredBitmap = PatternFilter.apply(bitmap, circularSquareShape, circularRingShape, circularRingShape2, circularRingShape3, circularRingShape4);
                break;
            case 7:
                // Type 7 puts a small circle of size 9 at offset 12 between the full-size circles
                // of a grid-24 layer.
                ShapePattern bigPearlShape = new ShapePattern.Builder(ShapePattern.Shape.Circle)
                        .gridSize(24).scale(blurScale).build();

                ShapePattern smallPearlShape = new ShapePattern.Builder(ShapePattern.Shape.Circle)
                        .gridSize(24).shapeSize(9).offset(12).scale(blurScale).build();

                blurredBitmap = PatternFilter.apply(bitmap, bigPearlShape, smallPearlShape);
                break;
            case 8:
                ShapePattern stripShape = new ShapePattern.Builder(ShapePattern.Shape.Diamond)
                        .gridSize(24).shapeSize(25).scale(blurScale).build();

                ShapePattern dashShape = new ShapePattern.Builder(ShapePattern.Shape.Diamond)
                        .gridSize(24).offset(12).scale(blurScale).build();

                ShapePattern outerShape = new ShapePattern.Builder(ShapePattern.Shape.Square)
                        .gridSize(24).scale(0.6f).scale(blurScale).build();

                blurredBitmap = PatternFilter.apply(bitmap, stripShape, dashShape, outerShape);
                break;
        }


    }

    void initDrawingView(Bitmap bitmap) {
        // uses the same bitmap as main and background of the drawing view
        createDrawingView(bitmap, bitmap);
    }

    /**
     * Replaces whatever mainLayout holds with a new DrawingViewnew sized to originalBitmap, so it
     * must run on the UI thread after originalBitmap is loaded. mainBitmap and bgBitmap become the
     * view's two layers, and strokeSize sets its initial brush width.
     */
    void createDrawingView(Bitmap mainBitmap, Bitmap bgBitmap) {
        try {
            drawingView = new DrawingViewnew(this);
            mainLayout.removeAllViews();
            // If originalBitmap is null, this line throws after removeAllViews has run, and the
            // catch leaves mainLayout empty.
            mainLayout.addView(drawingView, new ViewGroup.LayoutParams(originalBitmap.getWidth(), originalBitmap.getHeight()));
            drawingView.setMainBitmap(mainBitmap);
            drawingView.setBackgroundBitmap(bgBitmap);
            drawingView.setStrokeSize(strokeSize);

        } catch (NullPointerException x) {
            x.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles the bottom tool buttons by view id. Every click first closes the open panel. Any
     * exception, such as a null drawingView before the image has loaded, is printed instead of
     * thrown.
     */
    public void buttonClick(View view) {
        try {
            hidePanels();
        switch (view.getId()) {
            case R.id.ll_save:
                // The cache must be enabled before getDrawingCache is called, both here and in the
                // save ad's close callback; SaveImageTask disables it again.
                mainLayout.setDrawingCacheEnabled(true);
                if (saveAd.isLoaded()) {
                    saveAd.show();
                } else {
                    // Without a loaded ad the snapshot is saved right away; otherwise
                    // setupSaveAd's callback saves it when the ad closes.
                    new SaveImageTask().execute(Bitmap.createBitmap(mainLayout.getDrawingCache()));
                }
                break;

            case R.id.ll_adjust:
                selectTool(2);
                // pop-up seekbar panel
                seekBarsLayout.setVisibility(View.VISIBLE);
                break;


            case R.id.ll_erase:
                selectTool(3);

                Toast.makeText(this, "Drag Your Finger To Erase", Toast.LENGTH_SHORT).show();
                // restore the loaded image as background
                drawingView.setBackgroundBitmap(backgroundBitmap);
                break;

            case R.id.ll_full_blur:
                selectTool(1);
                // Highlights the first thumbnail and pairs it with selectedShape 0, the Gaussian
                // blur. Setting blurMode to 1 is what makes the next partial run rebuild the view
                // from the pristine image.
                selectedItem = 0;
                fullBlurMode = true;
                shapeAdapter.notifyDataSetChanged();
                blurMode = 1;
                selectedShape = 0;
                // BlurTask starts before the ad or the shape list appears, so filtering runs
                // behind them.
                new BlurTask().execute();


                if (blurAd.isLoaded()) {
                    blurAd.show();
                }else{
                    blurTypesList.setVisibility(View.VISIBLE);
                    recyclerBack.setVisibility(View.VISIBLE);
                    blurTypesList.smoothScrollToPosition(0);
                }
                Toast.makeText(this, "Full Blur Mode ", Toast.LENGTH_SHORT).show();
                break;

            case R.id.ll_blur:
                // In partial mode blurMode is not reset; applyBlurType raises it, e.g. from the
                // initial 2 to 3, so onPostExecute only swaps the blurred image in as the
                // background.
                fullBlurMode = false;
                selectedItem = 0;
                shapeAdapter.notifyDataSetChanged();
                selectTool(0);
                Toast.makeText(this, "Drag Your Finger To Apply Blur", Toast.LENGTH_SHORT).show();
                selectedShape = 0;
                new BlurTask().execute();

                if (blurAd.isLoaded()) {
                    blurAd.show();
                }else{
                    blurTypesList.setVisibility(View.VISIBLE);
                    recyclerBack.setVisibility(View.VISIBLE);
                    blurTypesList.smoothScrollToPosition(0);
                }
                break;
        }
        }catch(NullPointerException x){
            x.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Closes the shape list, its back button and the seekbar panel, so only the panel opened by
     * the current tool is visible.
     */
    void hidePanels() {
        blurTypesList.setVisibility(View.GONE);
        seekBarsLayout.setVisibility(View.GONE);
        recyclerBack.setVisibility(View.GONE);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Looks up every view used later; it must run right after setContentView and before anything
     * touches these fields.
     */
    void bindViews() {
        toolIcons[0] = findViewById(R.id.image_blur);
        toolIcons[1] = findViewById(R.id.image_full_blur);
        toolIcons[2] = findViewById(R.id.image_adjust);
        toolIcons[3] = findViewById(R.id.image_erase);
        toolLabels[0] = findViewById(R.id.text_blur);
        toolLabels[1] = findViewById(R.id.text_full_blur);
        toolLabels[2] = findViewById(R.id.text_adjust);
        toolLabels[3] = findViewById(R.id.text_erase);
        mainLayout = findViewById(R.id.rl_main);
        blurTypesList = findViewById(R.id.rv_blurtypes);
        seekBarsLayout = findViewById(R.id.ll_seekbars);
        blurLevelSeekBar = findViewById(R.id.sb_blur_level);
        brushSizeSeekBar = findViewById(R.id.sb_brush_size);
        recyclerBack = findViewById(R.id.recyclerback);
        loadingLayout = findViewById(R.id.editloadbaritem);
        backButton = findViewById(R.id.back);
        saveButton = findViewById(R.id.save);
    }

    @Override
    public void onBackPressed() {
        // Leaving discards the edits, so back asks for confirmation first: YES opens MainActivity2
        // and finishes this screen, NO just closes the dialog.
        AlertDialog.Builder bmBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        bmBuilder.setIcon(R.mipmap.ic_launcher);
        bmBuilder.setTitle("Are you sure?");
        bmBuilder.setMessage("You will loose all of your changes!!").setPositiveButton("YES", (dialogInterface, i) -> exitToMain(dialogInterface, i)).setNegativeButton("NO", (dialog, which) -> cancelDialog(dialog, which));
        bmBuilder.create().show();
    }

    /**
     * Click on the shape list's back button: closes the panels and untints every tool, so no tool
     * is shown as selected.
     */
    private void resetToolTint(View v) {
        hidePanels();
        try {
            for (ImageView iv : toolIcons) {
                iv.setColorFilter(blackColor);
            }
            for (TextView tv : toolLabels) {
                tv.setTextColor(blackColor);
            }

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    private void exitToMain(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        startActivity(new Intent(this, MainActivity2.class));
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        bindViews();
        // Horizontal strip of shape thumbnails; the adapter reads and writes this activity's
        // selectedShape and selectedItem.
        blurTypesList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        shapeAdapter = new ShapeAdapter(shapeResources);
        blurTypesList.setAdapter(shapeAdapter);
        // Initialise progress dialog
        progressDialog = new ProgressDialog(EditActivity.this);
        imageDecoder = new ImageDecoder(EditActivity.this);

        blueColor = getResources().getColor(R.color.blue);
        blackColor = getResources().getColor(R.color.black);


        // Loads the image in the background; until it finishes, drawingView is null and
        // originalBitmap is unset.
        new LoadImageTask().execute();


        // unselect all tool icons
        for (ImageView v : toolIcons) {
            v.setColorFilter(blackColor);
        }
        // setup seekbars

        blurLevelSeekBar.setMax(100);
        // These values are set before the listeners below are attached, so they don't reach
        // blurScale or strokeSize, which stay at 1f and 48 until a bar is moved.
        blurLevelSeekBar.setProgress(100);

        brushSizeSeekBar.setMax(100);
        brushSizeSeekBar.setProgress(40);

        // The ad must exist before setupSaveAd attaches its listener; loading starts now so the ad
        // may be ready by the time the user saves.
        saveAd=new InterstitialAd(this);
        saveAd.setAdUnitId(getString(R.string.ad_mob_full));
        saveAd.loadAd(new AdRequest.Builder().build());
        setupSaveAd();

        blurAd=new InterstitialAd(this);
        blurAd.setAdUnitId(getString(R.string.ad_mob_sticker_full));
        blurAd.loadAd(new AdRequest.Builder().build());
        setupBlurAd();


        //region

        blurLevelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Cancel path of the warning: moving the bar back to 100 fires onProgressChanged, so
            // blurScale returns to 1.0 and strokeSize to 100, but no BlurTask runs.
            private void resetBlurLevel(DialogInterface dialogInterface, int i) {
                blurLevelSeekBar.setProgress(100);
                dialogInterface.cancel();
            }

            // Continue path: re-filters with the values that onProgressChanged has already stored.
            private void confirmBlurChange(DialogInterface dialogInterface, int i) {
                new BlurTask().execute();
                dialogInterface.cancel();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress has a floor of 10 so the scale never reaches 0. For example, progress 5
                // gives blurScale 0.1 and strokeSize 10, while progress 60 gives 0.6 and 60.
                if (progress <= 10) progress = 10;
                blurScale = progress / 100f;
                strokeSize = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // nothing to do here

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Each release re-filters. In full-blur mode that replaces the whole drawing view,
                // so the user must confirm first in a dialog that can't be cancelled.
                if (fullBlurMode) {
                    AlertDialog.Builder bmBuilder = new AlertDialog.Builder(new ContextThemeWrapper(EditActivity.this, R.style.AlertDialogCustom));
                    bmBuilder.setTitle("Warning");
                    bmBuilder.setMessage("Changing Blur Level will lose your current drawing progress !");
                    bmBuilder.setCancelable(false).setPositiveButton("continue", (dialog, which) -> confirmBlurChange(dialog, which)).setNegativeButton("cancel", (dialog, which) -> resetBlurLevel(dialog, which)).create();
                    bmBuilder.show();
                } else {
                    new BlurTask().execute();
                }
            }
        });

        brushSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    if (drawingView != null) {
                        // Only the current drawingView changes; strokeSize is not updated, so a
                        // drawing view rebuilt later starts with the blur-level bar's value
                        // instead.
                        drawingView.setStrokeSize(progress);
                    }
                } catch (NullPointerException x) {
                    x.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Nothing to do here..
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Nothing to do here..
            }
        });
        //endregion

        backButton.setOnClickListener(this::onBackClicked);
        saveButton.setOnClickListener(EditActivity::ignoreClick);
        recyclerBack.setOnClickListener(this::resetToolTint);
    }


    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity when it is destroyed
        // during a BlurTask.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @SuppressLint("StaticFieldLeak")
    public class BlurTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Show progress dialog
            progressDialog.setMessage("Blurring image...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... aVoid) {
            ImageSaver ioManager = new ImageSaver(EditActivity.this);
            // The image is reread from storage on each run, so the filter always starts from the
            // stored image, not from the drawing view's current content.
            originalBitmap = ioManager.loadImage("MyImage");
            pristineBitmap = ioManager.loadImage("MyImage");

            // apply the selected blur shape
            applyBlurType(selectedShape, originalBitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // In full mode both layers get the filtered image. In partial mode blurMode equals 2
            // only on the first run after a full blur, and then both layers go back to the
            // unfiltered image; otherwise only the background is replaced with the blurred image.
            if (fullBlurMode) {
                createDrawingView(blurredBitmap, blurredBitmap);
            } else {
                if (blurMode != 2) {
                    drawingView.setBackgroundBitmap(blurredBitmap);
                } else {
                    createDrawingView(pristineBitmap, pristineBitmap);
                }
            }
            super.onPostExecute(aVoid);
        }
    }

    @SuppressLint("StaticFieldLeak")
    class SaveImageTask extends AsyncTask<Bitmap, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);

        }

        @Override
        protected Boolean doInBackground(Bitmap... args) {
            ImageSaver ioManager = new ImageSaver(EditActivity.this);
            ioManager.saveImage(args[0], "MyImage");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);
            if (saved) {
                loadingLayout.setVisibility(View.GONE);
                mainLayout.setDrawingCacheEnabled(false);
                startActivity(new Intent(EditActivity.this, MainActivity2.class));
                finish();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
     class LoadImageTask extends AsyncTask<String, Boolean, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... args) {
            ImageSaver ioManager = new ImageSaver(EditActivity.this);
            originalBitmap = ioManager.loadImage("MyImage");
            backgroundBitmap = ioManager.loadImage("MyImage");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            super.onPostExecute(loaded);
            if (loaded) {
                loadingLayout.setVisibility(View.GONE);
                // A null result only shows a toast and leaves drawingView null.
                if (originalBitmap != null) {
                    initDrawingView(originalBitmap);
                } else {
                    Toast.makeText(EditActivity.this, "unable to load image...", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(EditActivity.this, "Image Not Supported", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Shows the shapeResources thumbnails. A click sets selectedShape to the item's position and
     * starts BlurTask, and selectedItem marks which item gets the blue highlight.
     */
    public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeViewHolder> {
        int[] shapeIds;

        ShapeAdapter(int[] shapes) {
            this.shapeIds = shapes;
        }

        private void onShapeClicked(ShapeViewHolder holder, View view) {
            // selectedShape must be set before execute because BlurTask reads it in the
            // background; notifyDataSetChanged rebinds every item so the previous highlight
            // clears.
            selectedShape = holder.getAdapterPosition();
            new BlurTask().execute();
            selectedItem = holder.getAdapterPosition();
            notifyDataSetChanged();
        }

        @Override
        public ShapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View viewCell = getLayoutInflater().inflate(R.layout.item_shape, parent, false);
            return new ShapeViewHolder(viewCell);
        }

        @Override
        public void onBindViewHolder(ShapeViewHolder holder, int position) {
            try {
                // getAdapterPosition returns -1 when the holder has no position, which would index
                // shapeIds out of range.
                if (holder.getAdapterPosition() >= 0) {
                    Picasso.with(EditActivity.this).load(shapeIds[holder.getAdapterPosition()]).into(holder.shapeView);
                    holder.shapeView.setOnClickListener(view -> onShapeClicked(holder, view));
                    // The highlight compares the bound position with selectedItem, so the initial
                    // -1 matches no item.
                    if (selectedItem == position)
                        holder.shapeView.setColorFilter(getResources().getColor(R.color.blue), PorterDuff.Mode.OVERLAY);
                    else
                        holder.shapeView.clearColorFilter();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return shapeIds.length;
        }

        class ShapeViewHolder extends RecyclerView.ViewHolder {
            ImageView shapeView;

            ShapeViewHolder(View itemView) {
                super(itemView);
                shapeView = itemView.findViewById(R.id.shapeview);

            }
        }
    }
}
