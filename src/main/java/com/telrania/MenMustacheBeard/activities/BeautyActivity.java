/*
 * Lets the user retouch a previously saved photo. A background task loads the image stored under
 * "MyImage", sizes the container, image view and drawing overlay to its pixel dimensions, and
 * shows it. Six tabs switch modes: foundation and hair dye pick a painting pattern for the overlay
 * from a horizontal list, remove gives the overlay the source bitmap as its pattern, and zoom lets
 * the container take touches. Blemish and whitening run the skin-smoothing SDK off the main thread
 * when the seek bar is released. The shared sourceBitmap is the input to every SDK run and to the
 * original preview, and Done snapshots the container into it, saves it back under the same name
 * and returns to MainActivity2.
 */
package com.telrania.MenMustacheBeard.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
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

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amnix.skinsmoothness.AmniXSkinSmooth;
import com.telrania.MenMustacheBeard.R;
import com.telrania.MenMustacheBeard.TouchInterceptor;
import com.telrania.MenMustacheBeard.utils.ImageSaver;
import com.telrania.MenMustacheBeard.utils.ViewUtils;
import com.telrania.MenMustacheBeard.view.CircleImageView;
import com.telrania.MenMustacheBeard.view.ContainerLayout;
import com.telrania.MenMustacheBeard.view.DrawView;
import com.squareup.picasso.Picasso;

public class BeautyActivity extends AppCompatActivity {
    /**
     * Thumbnails shown in hair-dye mode; index 0 is the no-effect button, and every index must
     * line up with hairFullImages because a click on thumbnail n decodes hairFullImages[n] as the
     * pattern.
     */
    private int[] hairThumbs = new int[]{
            R.drawable.btn_noeffect, R.drawable.image_hair_thumb01, R.drawable.image_hair_thumb02, R.drawable.image_hair_thumb03
            , R.drawable.image_hair_thumb04, R.drawable.image_hair_thumb05, R.drawable.image_hair_thumb06,
            R.drawable.image_hair_thumb07, R.drawable.image_hair_thumb08, R.drawable.image_hair_thumb09, R.drawable.image_hair_thumb10,
            R.drawable.image_hair_thumb11, R.drawable.image_hair_thumb12, R.drawable.image_hair_thumb13, R.drawable.image_hair_thumb14,
            R.drawable.image_hair_thumb15, R.drawable.image_hair_thumb16, R.drawable.image_hair_thumb17, R.drawable.image_hair_thumb18,
            R.drawable.image_hair_thumb19, R.drawable.image_hair_thumb20, R.drawable.image_hair_thumb21, R.drawable.image_hair_thumb22,
            R.drawable.image_hair_thumb23, R.drawable.image_hair_thumb24, R.drawable.image_hair_thumb25
    };

    /**
     * Full-size hair patterns used for painting, in the same 26-entry order as hairThumbs.
     */
    private int[] hairFullImages = new int[]{
            R.drawable.btn_noeffect, R.drawable.image_hair_full01, R.drawable.image_hair_full02, R.drawable.image_hair_full03,
            R.drawable.image_hair_full04, R.drawable.image_hair_full05, R.drawable.image_hair_full06,
            R.drawable.image_hair_full07, R.drawable.image_hair_full08, R.drawable.image_hair_full09, R.drawable.image_hair_full10,
            R.drawable.image_hair_full11, R.drawable.image_hair_full12,
            R.drawable.image_hair_full13, R.drawable.image_hair_full14, R.drawable.image_hair_full15, R.drawable.image_hair_full16,
            R.drawable.image_hair_full17, R.drawable.image_hair_full18, R.drawable.image_hair_full19, R.drawable.image_hair_full20,
            R.drawable.image_hair_full21, R.drawable.image_hair_full22, R.drawable.image_hair_full23, R.drawable.image_hair_full24,
            R.drawable.image_hair_full25
    };

    /**
     * Foundation list, where each image serves as both thumbnail and painting pattern; picking
     * index 0, the no-effect entry, leaves the overlay transparent.
     */
    private int[] foundationImages = new int[]{
            R.drawable.btn_noeffect, R.drawable.image_blush01, R.drawable.image_blush02, R.drawable.image_blush03
            , R.drawable.image_blush04, R.drawable.image_blush05, R.drawable.image_blush06, R.drawable.image_blush07
            , R.drawable.image_blush08, R.drawable.image_blush09, R.drawable.image_blush10
            , R.drawable.image_blush11, R.drawable.image_blush12, R.drawable.image_blush13
            , R.drawable.image_blush14, R.drawable.image_blush15, R.drawable.image_blush16
            , R.drawable.image_blush17, R.drawable.image_blush18, R.drawable.image_blush19
            , R.drawable.image_blush20, R.drawable.image_blush21, R.drawable.image_blush22,
    R.drawable.image_blush23, R.drawable.image_blush24, R.drawable.image_blush25};
    @BindView(R.id.original)
    ImageView original;
    @BindView(R.id.beutybar)
    SeekBar beutybar;
    /**
     * Chooses the array onItemClicked decodes from: hairFullImages when true, otherwise the
     * adapter's own effects.
     */
    private boolean isHairDye = false;
    /**
     * Adapter position that shows the tick overlay; resetEffectList puts it back to 0 on each tab
     * switch.
     */
    private int selectedIndex = 0;
    @BindView(R.id.rl_rootview_beauty)
    RelativeLayout rlRootView;
    @BindView(R.id.rv_beauty)
    RecyclerView rvBeauty;
    @BindView(R.id.finalImage)
    ImageView finalImage;
    @BindView(R.id.cl_main_beauty)
    ContainerLayout clMain;
    @BindColor(R.color.blue)
    int mActiveColor;
    @BindColor(R.color.black)
    int mDeactiveColor;
    /**
     * Image being edited: set by LoadImageTask, fed to every smoothing or whitening run and to the
     * original preview, and replaced by the container snapshot in doneClick.
     */
    Bitmap sourceBitmap;
    /**
     * Written on the background thread of the SDK tasks and read in their onPostExecute; holds the
     * last SDK output, or null when the SDK returned none.
     */
    private Bitmap resultBitmap;
    private LinearLayout loadBar;
    private EffectAdapter effectAdapter;
    @BindView(R.id.dv_beauty)
    DrawView mDrawingView;
    /**
     * Indexes 0 to 5 pair icon and label for foundation, hair dye, remove, zoom, blemish and
     * whitening, the order highlightTab relies on.
     */
    private TextView[] labelViews = new TextView[6];
    private ImageView[] iconViews = new ImageView[6];
    private LinearLayout beautyLoadBar;
    /**
     * One SDK instance shared by applySmoothing and applyWhitening; each run stores a bitmap,
     * initialises, processes and uninitialises it.
     */
    private final AmniXSkinSmooth skinSmoother = AmniXSkinSmooth.getInstance();

    /**
     * Negative-button handler for the exit dialog; closes it and stays on this screen.
     */
    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_beauty);
        // Fills rlRootView, rvBeauty, clMain and the other annotated fields that the setup below
        // dereferences, so it must run first.
        ButterKnife.bind(this);
        findEffectViews();
        // Any exception while wiring views or starting the load finishes the activity; the
        // listeners below are still attached afterwards.
        try {
            loadBar = findViewById(R.id.loadbaritem);
            new ViewUtils(this).applyTypefaceRecursively(rlRootView);
            rvBeauty.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            clMain.setOnTouchListener(new TouchInterceptor());
            // Starts on the foundation list; the adapter is only attached to rvBeauty once the
            // image has loaded.
            effectAdapter = new EffectAdapter(foundationImages);
            beautyLoadBar = findViewById(R.id.beautyloadbaritem);
            // The rest of the setup waits in LoadImageTask.onPostExecute until the bitmap is read.
            new LoadImageTask().execute();
        } catch (NullPointerException e) {
            e.printStackTrace();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        // Set after binding, so this replaces the debounced listener bound to the same view; both
        // hide the seek bar and show sourceBitmap.
        original.setOnClickListener(v -> {
            showOriginalImage(v);
        });
        beutybar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The SDK runs only when the thumb is released, not on every progress step;
                // isBlemishMode, set by the blemish and whitening tabs, picks the effect, and the
                // int progress widens to the float value.
                if (isBlemishMode) {
                    applySmoothing(seekBar.getProgress());
                } else {
                    applyWhitening(seekBar.getProgress());
                }
            }
        });
    }

    private void showOriginalImage(View v) {
        beutybar.setVisibility(View.GONE);
        finalImage.setImageBitmap(sourceBitmap);
    }

    /**
     * Positive-button handler for the exit dialog: opens MainActivity2 and finishes this activity
     * so Back does not return here.
     */
    private void exitToMain(DialogInterface dialog, int id) {
        dialog.dismiss();
        startActivity(new Intent(this, MainActivity2.class));
        finish();
    }

    /**
     * The order of these lookups fixes the tab indexes used by highlightTab and the tab handlers.
     */
    private void findEffectViews() {
        iconViews[0] = findViewById(R.id.image_foundation);
        iconViews[1] = findViewById(R.id.image_hairdye);
        iconViews[2] = findViewById(R.id.image_remove);
        iconViews[3] = findViewById(R.id.image_zoom);
        iconViews[4] = findViewById(R.id.blemishimg);
        iconViews[5] = findViewById(R.id.whitningimg);
        labelViews[0] = findViewById(R.id.text_foundation);
        labelViews[1] = findViewById(R.id.text_hairdye);
        labelViews[2] = findViewById(R.id.text_remove);
        labelViews[3] = findViewById(R.id.text_zoom);
        labelViews[4] = findViewById(R.id.blemishtext);
        labelViews[5] = findViewById(R.id.whitningtext);
    }

    @SuppressLint({"StaticFieldLeak", "SetTextI18n"})
    public void applySmoothing(float value) {
        // Nothing to process until LoadImageTask has produced a bitmap.
        if (this.sourceBitmap == null)
            return;
        loadBar.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, Void>() {
            @SuppressLint("WrongThread")
            @Override
            protected Void doInBackground(Void... params) {
                // Each run restarts from sourceBitmap, so results do not stack: releasing the bar
                // at 500 and then at 800 gives smoothing 800 on the source, not a second pass on
                // the first result.
                skinSmoother.storeBitmap(sourceBitmap, false);
                skinSmoother.initSdk();
                // Smoothing takes the seek value while whiteness is held at 0, the mirror image of
                // applyWhitening.
                skinSmoother.startFullBeauty(value, 0.0F);
                skinSmoother.startSkinSmoothness(value);
                skinSmoother.startSkinWhiteness(0.0F);
                resultBitmap = skinSmoother.getBitmapAndFree();
                skinSmoother.unInitSdk();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread, so it may hide the progress bar and update finalImage;
                // sourceBitmap stays unprocessed, so the original preview still shows the input.
                loadBar.setVisibility(View.GONE);
                if (resultBitmap != null) {
                    finalImage.setImageBitmap(resultBitmap);
                } else {
                    Toast.makeText(BeautyActivity.this, "Process Failed!", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Also turns off container touch interception, so zoom mode ends whenever a tab is
     * highlighted; a negative tabIndex greys every tab, and indexes above 5 would overrun the
     * six-entry arrays.
     */
    public void highlightTab(int tabIndex) {
        clMain.setInterceptTouch(false);
        for (ImageView icon : iconViews) {
            icon.setColorFilter(mDeactiveColor);
        }
        for (TextView label : labelViews) {
            label.setTextColor(mDeactiveColor);
        }
        if (tabIndex >= 0) {
            iconViews[tabIndex].setColorFilter(mActiveColor);
            labelViews[tabIndex].setTextColor(mActiveColor);
        }
    }

    @SuppressLint({"StaticFieldLeak", "SetTextI18n"})
    public void applyWhitening(float value) {
        if (this.sourceBitmap == null)
            return;
        loadBar.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, Void>() {
            @SuppressLint("WrongThread")
            @Override
            protected Void doInBackground(Void... params) {
                skinSmoother.storeBitmap(sourceBitmap, false);
                skinSmoother.initSdk();
                skinSmoother.startFullBeauty(0.0F, value);
                skinSmoother.startSkinSmoothness(0.0F);
                skinSmoother.startSkinWhiteness(value);
                resultBitmap = skinSmoother.getBitmapAndFree();
                skinSmoother.unInitSdk();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                loadBar.setVisibility(View.GONE);
                if (resultBitmap != null) {
                    finalImage.setImageBitmap(resultBitmap);
                } else {
                    Toast.makeText(BeautyActivity.this, "Process Failed!", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    @OnClick(R.id.ll_blemish)
    void blemishClick() {
        // Hides the effect list and shows the original button and the seek bar, whose range 0 to
        // 1000 starting at 500 then feeds applySmoothing.
        rvBeauty.setVisibility(View.GONE);
        original.setVisibility(View.VISIBLE);
        beutybar.setVisibility(View.VISIBLE);
        highlightTab(4);
        beutybar.setMax(1000);
        // Setting progress here starts no processing, since only onStopTrackingTouch calls the
        // SDK.
        beutybar.setProgress(500);
        isBlemishMode = true;
    }

    /**
     * True after the blemish tab, false after whitening; selects which SDK call the seek bar
     * makes.
     */
    boolean isBlemishMode = false;

    @OnClick(R.id.ib_done)
    void doneClick() {
        // The drawing cache captures the container as drawn, overlay painting included, and that
        // snapshot becomes the new sourceBitmap.
        clMain.setDrawingCacheEnabled(true);
        sourceBitmap = Bitmap.createBitmap(clMain.getDrawingCache());
        // A further copy goes to the save task, separate from the sourceBitmap field.
        new SaveImageTask().execute(Bitmap.createBitmap(sourceBitmap));
    }

    @SuppressLint("StaticFieldLeak")
    class SaveImageTask extends AsyncTask<Bitmap, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {
            new ImageSaver(BeautyActivity.this)
                    .saveImage(bitmaps[0], "MyImage");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                beautyLoadBar.setVisibility(View.GONE);
                // Releases the cache enabled in doneClick.
                clMain.destroyDrawingCache();
                Intent it = new Intent(BeautyActivity.this, MainActivity2.class);
                startActivity(it);
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            beautyLoadBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the effect list to its no-effect state: tick on position 0, transparent pattern at
     * alpha 100, list visible; callers swap effectAdapter.effects first so the refresh binds the
     * new array.
     */
    public void resetEffectList() {
        try {
            selectedIndex = 0;
            Bitmap pattern = BitmapFactory.decodeResource(getResources(), R.drawable.image_transparent);
            mDrawingView.setPattern(pattern);
            mDrawingView.setAlpha(100);
            effectAdapter.notifyDataSetChanged();
            rvBeauty.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.ll_foundation)
    void foundationClick() {
        highlightTab(0);
        original.setVisibility(View.GONE);
        beutybar.setVisibility(View.GONE);
        // Clearing the flag makes list clicks paint the blush image itself.
        isHairDye = false;
        effectAdapter.effects = foundationImages;
        resetEffectList();
    }

    @OnClick(R.id.ll_hairdye)
    void hairDyeClick() {
        highlightTab(1);
        original.setVisibility(View.GONE);
        beutybar.setVisibility(View.GONE);
        // Hair dye lists the thumbnails but, through this flag, paints with the matching full
        // image.
        isHairDye = true;
        effectAdapter.effects = hairThumbs;
        resetEffectList();
    }

    @OnClick(R.id.original)
    void originalClick() {
        beutybar.setVisibility(View.GONE);
        finalImage.setImageBitmap(sourceBitmap);
    }

    @OnClick(R.id.ll_remove)
    void removeClick() {
        // Hides the list and bar, ends zoom, then wipes earlier strokes and gives the drawing view
        // the source bitmap as its pattern.
        highlightTab(2);
        original.setVisibility(View.GONE);
        beutybar.setVisibility(View.GONE);
        rvBeauty.setVisibility(View.GONE);
        clMain.setInterceptTouch(false);
        mDrawingView.setPattern(sourceBitmap);
        mDrawingView.clearDrawing();
    }

    @OnClick(R.id.ll_whitning)
    void whitningClick() {
        rvBeauty.setVisibility(View.GONE);
        original.setVisibility(View.VISIBLE);
        beutybar.setVisibility(View.VISIBLE);
        // Whitening uses a much smaller range, 0 to 20 starting at 5, and clears the blemish flag
        // so releasing the bar calls applyWhitening.
        highlightTab(5);
        isBlemishMode = false;
        beutybar.setMax(20);
        beutybar.setProgress(5);
    }

    @OnClick(R.id.ll_zoom)
    void zoomClick() {
        original.setVisibility(View.GONE);
        beutybar.setVisibility(View.GONE);
        highlightTab(3);
        // Enabled after highlightTab, which would otherwise turn interception straight back off.
        clMain.setInterceptTouch(true);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation; Exit goes to MainActivity2 and Cancel only closes the
        // dialog.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Exit?")
                .setMessage("Are you sure want to exit?")
                .setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton("Exit", (dialog, id) -> exitToMain(dialog, id));
        builder.setNegativeButton("Cancel", (dialog, id) -> dismissDialog(dialog, id));
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    @SuppressLint("StaticFieldLeak")
    class LoadImageTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            ImageSaver imageSaver = new ImageSaver(BeautyActivity.this);
            sourceBitmap = imageSaver.loadImage("MyImage");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                if (sourceBitmap != null) {
                    beautyLoadBar.setVisibility(View.GONE);
                    finalImage.setImageBitmap(sourceBitmap);
                    // The container takes the bitmap's pixel size, so a 720 by 960 image gives a
                    // 720 by 960 container, and the image and drawing views share a copy of those
                    // params so strokes line up with image pixels.
                    ViewGroup.LayoutParams p = clMain.getLayoutParams();
                    p.width = sourceBitmap.getWidth();
                    p.height = sourceBitmap.getHeight();
                    clMain.setLayoutParams(p);
                    finalImage.setLayoutParams(new RelativeLayout.LayoutParams(p));
                    mDrawingView.setLayoutParams(finalImage.getLayoutParams());
                    // The adapter is attached only now, after an image exists to paint on.
                    rvBeauty.setAdapter(effectAdapter);
                    effectAdapter.notifyDataSetChanged();
                    Bitmap pattern = BitmapFactory.decodeResource(getResources(), R.drawable.image_blush01);
                    mDrawingView.setPattern(pattern);
                    mDrawingView.setAlpha(100);
                    highlightTab(0);
                } else {
                    Toast.makeText(BeautyActivity.this, "unable to load image...", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                Toast.makeText(BeautyActivity.this, "Image Not Supported", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            beautyLoadBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lists the current effect array as round thumbnails; the tab handlers swap effects, and the
     * selection lives in the activity's selectedIndex.
     */
    private class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ItemHolder> {
        int[] effects;

        EffectAdapter(int[] effects) {
            this.effects = effects;
        }

        private void bindItem(ItemHolder holder, int position) {
            try {
                // Each thumbnail is decoded at 60 by 60.
                Picasso.with(BeautyActivity.this)
                        .load(effects[holder.getAdapterPosition()])
                        .resize(60, 60)
                        .into(holder.thumbView);

                holder.thumbView.setOnClickListener(v -> {
                    onItemClicked(holder, v);
                });
                // The selected item gets a second load into the same view, so the tick image
                // replaces its thumbnail.
                if (selectedIndex == position) {
                    Picasso.with(BeautyActivity.this)
                            .load(R.drawable.tickhighlight2)
                            .into(holder.thumbView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Strokes are cleared and a transparent pattern set first, so picking position 0 leaves
         * nothing to paint; any other position paints with its image at alpha 100, and rebinding
         * the whole list moves the tick.
         */
        private void onItemClicked(ItemHolder holder, View v) {
            mDrawingView.clearDrawing();
            mDrawingView.setPattern(BitmapFactory.decodeResource(getResources(), R.drawable.image_transparent));
            if (holder.getAdapterPosition() != 0) {
                Bitmap pattern;
                // Hair dye thumbnails paint with their full-size counterpart
                if (isHairDye) {
                    pattern = BitmapFactory.decodeResource(getResources(), hairFullImages[holder.getAdapterPosition()]);
                } else {
                    pattern = BitmapFactory.decodeResource(getResources(), effects[holder.getAdapterPosition()]);
                }
                mDrawingView.setPattern(pattern);
                mDrawingView.setAlpha(100);
            }
            selectedIndex = holder.getAdapterPosition();
            notifyDataSetChanged();
        }


        @Override
        public EffectAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItem(parent, viewType);
        }

        @Override
        public void onBindViewHolder(EffectAdapter.ItemHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            // 26 for each of the three arrays the adapter can hold.
            return effects.length;
        }

        public EffectAdapter.ItemHolder inflateItem(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_blush, parent, false);
            return new ItemHolder(view);
        }

        class ItemHolder extends RecyclerView.ViewHolder {

            CircleImageView thumbView;

            ItemHolder(View itemView) {
                super(itemView);
                thumbView = itemView.findViewById(R.id.itemblush);
            }
        }
    }
}
