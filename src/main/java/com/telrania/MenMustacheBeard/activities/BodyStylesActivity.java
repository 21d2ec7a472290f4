/*
 * Lets the user lay body, chest and arm overlay stickers over a stored photo, reshape the result
 * and save it back. At start a background task reads the image stored under "MyImage" and shows
 * it. Thumbnails come from built-in drawable lists or from a remote loader and fill a two-column
 * grid, and a tapped thumbnail becomes a NewStickerView in the sticker container. Flip, erase,
 * paint, delete and the opacity slider all act on whichever sticker is selected. The first save
 * press copies the container into the BodySlimView's warp bitmap and switches to shape tools;
 * later presses capture the result, store it under the same name and return to MainActivity2.
 * Bitmaps go to and from the paint, erase-crop and height screens through static fields, and
 * onActivityResult matches them by request codes 1, 2 and 1111.
 */
package com.telrania.MenMustacheBeard.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.MenMustacheBeard.R;
import com.telrania.MenMustacheBeard.model.Cap;
import com.telrania.MenMustacheBeard.network.CapsLoader;
import com.telrania.MenMustacheBeard.utils.ImageSaver;
import com.telrania.MenMustacheBeard.utils.NetworkUtils;
import com.telrania.MenMustacheBeard.view.BodySlimView;
import com.telrania.MenMustacheBeard.view.NewStickerView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements the CapsLoader callback, so remote thumbnail lists arrive through onCapsLoaded.
 */
public class BodyStylesActivity extends AppCompatActivity implements CapsLoader.CapsCallback {
    /**
     * The image being edited: set by LoadImageTask from storage, by the height snapshot before
     * HeightActivity starts, and from pendingBitmap when that screen returns.
     */
    public Bitmap currentBitmap;
    /**
     * Static, so other classes can read it; set to 620 minus a 4dp margin in pixels each time a
     * new image is shown, e.g. 620 - 8 = 612 on a density-2 screen.
     */
    public static int warpOffset;
    ImageView backButton, bodyIcon, chestIcon, armsIcon, refineIcon, reshapeIcon, restoreIcon, heightIcon;
    TextView bodyLabel, chestLabel, armsLabel, refineLabel, reshapeLabel, restoreLabel, heightLabel;
    RelativeLayout slimViewContainer;
    public LinearLayout subCategoryLayout, refineLayout, reshapeLayout, restoreLayout, heightLayout;
    private BodySlimView slimView;
    /**
     * selectedCategory is 1 for body, 2 for chest and 3 for arms as set by onMainCategoryClick,
     * and 4 once shape mode starts; it starts at 0, and loadCategoryImages has cases only for 1 to
     * 3.
     */
    private int screenWidth, selectedCategory;
    private ImageView finalImageView;
    private LinearLayout moreBar, alphaBar, loadingBar;
    private LinearLayout stickerToolbar;
    private SeekBar alphaSeekBar;
    private FrameLayout stickerContainer;
    private RelativeLayout saveContainer;
    private RecyclerView imagesRecycler;
    private FrameLayout imagesContainer;
    private ImageView hideImagesButton;
    private ProgressDialog loadingDialog;
    private ImageView moreIcon;
    private TextView moreLabel;

    /**
     * Decides whether ImageAdapter reads its own id array or the shared remoteImages list; binding
     * and getItemCount both read this flag, so it must change together with the adapter set on the
     * recycler.
     */
    private boolean useLocalImages;

    private ArrayList<Cap> remoteImages;

    private int accentColor, darkColor;

    private ImageAdapter imageAdapter;

    /**
     * 0 until the first save press, then 1; toggleWarpMode never sets it back, so every later save
     * press goes straight to saving.
     */
    int shapeMode = 0;


    /**
     * Drawable ids for the Body category in grid order; a grid position indexes straight into this
     * array.
     */
    private int[] bodyImageIds = {R.drawable.image_body_wrestler_01,
            R.drawable.image_body_wrestler_02,
            R.drawable.image_body_wrestler_03,
            R.drawable.image_body_wrestler_04,
            R.drawable.image_body_wrestler_05,
            R.drawable.image_body_wrestler_06,
            R.drawable.image_body_wrestler_07,
            R.drawable.image_body_wrestler_08,
            R.drawable.image_body_wrestler_09,
            R.drawable.image_body_dark_01,
            R.drawable.image_body_dark_02,
            R.drawable.image_body_dark_03,
            R.drawable.image_body_dark_04,
            R.drawable.image_body_dark_05,
            R.drawable.image_body_dark_06,
            R.drawable.image_body_dark_07,
            R.drawable.image_body_dark_08,
            R.drawable.image_body_manly_01,
            R.drawable.image_body_manly_02,
            R.drawable.image_body_manly_03,
            R.drawable.image_body_manly_04,
            R.drawable.image_body_manly_05,
            R.drawable.image_body_manly_06,
            R.drawable.image_body_manly_07,
            R.drawable.image_body_manly_08,
            R.drawable.image_body_manly_09,
            R.drawable.image_body_thin_01,
            R.drawable.image_body_thin_02,
            R.drawable.image_body_thin_03,
            R.drawable.image_body_thin_04,
            R.drawable.image_body_thin_05,
            R.drawable.image_body_thin_06,
            R.drawable.image_body_thin_07,
            R.drawable.image_body_white_01,
            R.drawable.image_body_white_02,
            R.drawable.image_body_white_03,
            R.drawable.image_body_white_04,
            R.drawable.image_body_white_05,
            R.drawable.image_body_white_06,
            R.drawable.image_body_white_07,
            R.drawable.image_body_white_08,
    };


    private int[] chestImageIds = {
            R.drawable.image_chest_01,
            R.drawable.image_chest_02,
            R.drawable.image_chest_03,
            R.drawable.image_chest_04,
            R.drawable.image_chest_05,
            R.drawable.image_chest_06,
            R.drawable.image_chest_07,
            R.drawable.image_chest_08,
            R.drawable.image_chest_09,
            R.drawable.image_chest_010,
            R.drawable.image_chest_011,
            R.drawable.image_chest_012,
            R.drawable.image_chest_013,
            R.drawable.image_chest_014,
            R.drawable.image_chest_015};

    /**
     * Arms stickers are always added as new ones, so several can be on screen at once.
     */
    private int[] armsImageIds = {R.drawable.image_arms_01,
            R.drawable.image_arms_02,
            R.drawable.image_arms_03,
            R.drawable.image_arms_04,
            R.drawable.image_arms_05,
            R.drawable.image_arms_06,
            R.drawable.image_arms_07,
            R.drawable.image_arms_08,
            R.drawable.image_arms_09,
            R.drawable.image_arms_011,
            R.drawable.image_arms_012,
            R.drawable.image_arms_013,
            R.drawable.image_arms_014,
            R.drawable.image_arms_015};

    /**
     * Static hand-off from the height screen; onActivityResult for request 1 adopts it only when
     * it is not null.
     */
    public static Bitmap pendingBitmap;


    /**
     * Target of flip, erase, paint, delete and the opacity slider; the buttons check for null, and
     * the result handlers catch and print the exception a null sticker causes.
     */
    private NewStickerView selectedSticker;

    // the image loader holds its targets weakly: the last one is kept here so that it lives until its image arrives
    private Target itemTarget;


    /**
     * Feeds the thumbnail grid for one category, either from a drawable id array or from
     * remoteImages, and turns a tapped thumbnail into a sticker tagged with the category name.
     */
    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

        private int[] imageIds;
        private String category;

        /**
         * imageIds is null for adapters built from remote results; it is only read while
         * useLocalImages is true.
         */
        private ImageAdapter(@Nullable int[] imageIds, String category) {
            this.imageIds = imageIds;
            this.category = category;
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder viewHolder, int position) {

            // The size checks skip loading when the source is empty; any failure while binding is
            // printed instead of thrown.
            try {
                if (useLocalImages) {
                    if (imageIds.length > 0) {
                        Picasso.with(BodyStylesActivity.this)
                                .load(imageIds[position])
                                .into(viewHolder.thumbnail);
                    }
                } else {
                    if (remoteImages.size() > 0) {
                        Picasso.with(BodyStylesActivity.this)
                                .load(remoteImages.get(position).getImageUrl())
                                .into(viewHolder.thumbnail);
                    }
                }
                // The listener is set on every bind and reads the holder's current position when
                // tapped, so a recycled holder never acts on a stale index.
                viewHolder.thumbnail.setOnClickListener(v -> onThumbnailClick(viewHolder, v));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Counts whichever source the shared flag points to, e.g. 15 for the chest array or
            // the number of remote caps.
            return useLocalImages ? imageIds.length : remoteImages.size();
        }

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View root = getLayoutInflater().inflate(R.layout.item_rv_images, viewGroup, false);
            return new ImageViewHolder(root);
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {

            private ImageView thumbnail;

            ImageViewHolder(View itemView) {
                super(itemView);

                thumbnail = itemView.findViewById(R.id.image_rv_images);

                // Each cell is half the screen width by 100dp, matching the two grid columns; e.g.
                // a 1080px-wide screen at density 3 gives 540 by 300 pixels, plus a 5px margin on
                // each side.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 2,
                        (int) getThumbnailHeight());
                params.setMargins(5, 5, 5, 5);
                thumbnail.setLayoutParams(params);
            }
        }

        //region Callbacks

        private void onThumbnailClick(ImageViewHolder holder, View v) {

            // getAdapterPosition returns NO_POSITION (-1) while the item is being removed or the
            // data has changed but is not yet laid out, so such taps are ignored.
            if (holder.getAdapterPosition() >= 0) {

                if (useLocalImages) {
                    // The tapped image is loaded again through Picasso into a Target; storing it
                    // in itemTarget means a second quick tap replaces the held target with the
                    // newer one.
                    Picasso.with(BodyStylesActivity.this).load(
                            imageIds[holder.getAdapterPosition()]).into(itemTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            addStickerFromBitmap(bitmap, category);
                        }

                        // A failed load adds nothing and leaves the existing stickers unchanged.
                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
                } else {
                    Picasso.with(BodyStylesActivity.this).load(
                            remoteImages.get(holder.getAdapterPosition()).getImageUrl()).into(itemTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            addStickerFromBitmap(bitmap, category);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
                }
            }
        }


        //endregion

        //region Utils

        private void addStickerFromBitmap(Bitmap bitmap, String keyValue) {

            // keyValue is the category name the adapter was built with; the More bar is hidden and
            // the sticker toolbar shown before a sticker is replaced or added.
            moreBar.setVisibility(View.GONE);
            stickerToolbar.setVisibility(View.VISIBLE);
            boolean hasSticker = false;

            int stickerIndex = 0;

            // Every child of stickerContainer is cast to NewStickerView, so nothing else may be
            // added to it; the first child whose key matches ignoring case is the one reused.
            if (stickerContainer.getChildCount() > 0) {
                for (int k = 0; k < stickerContainer.getChildCount(); k++) {
                    NewStickerView nsv = (NewStickerView) stickerContainer.getChildAt(k);
                    if (nsv.getKeyValue().equalsIgnoreCase(keyValue)) {
                        hasSticker = true;
                        stickerIndex = k;
                        break;
                    }
                }
            }

            // Arms are always added as a new sticker instead of replacing the existing one
            if (hasSticker) {
                switch (keyValue) {

                    case "Arms":
                        hasSticker = false;
                        break;
                }
            }

            // For example, two Chest taps leave one Chest sticker showing the second bitmap, while
            // two Arms taps leave two separate Arms stickers.
            if (hasSticker) {
                ((NewStickerView) stickerContainer.getChildAt(stickerIndex)).setBitmap(bitmap);
            } else {
                final NewStickerView stickerView = new NewStickerView(BodyStylesActivity.this);
                stickerView.setBitmap(bitmap);
                // New stickers start at alpha 225 until the slider changes them.
                stickerView.setBitmapAlpha(225);
                stickerView.setListener(view -> onStickerTouched(view));

                //region not select previous sticker for new sticker
                for (int k = 0; k < stickerContainer.getChildCount(); k++) {
                    ((NewStickerView) stickerContainer.getChildAt(k)).setBorderVisibility(false);
                }
                // The key is what later taps in the same category match against to find this
                // sticker.
                stickerView.setKeyValue(keyValue);
                //endregion
                stickerContainer.addView(stickerView);
                // The new sticker becomes the target of the toolbar actions straight away, without
                // a tap on it.
                selectedSticker = stickerView;
                selectedSticker.setListener(view -> selectSticker(view));
            }
            // The grid closes after each pick, so another pick needs the category or More opened
            // again.
            imagesContainer.setVisibility(View.GONE);
        }

        /**
         * Clears every border and then marks this sticker; unlike onStickerTouched it does not
         * move the slider to this sticker's alpha.
         */
        private void selectSticker(NewStickerView sticker) {
            if (stickerContainer.getChildCount() > 0) {
                for (int k = 0; k < stickerContainer.getChildCount(); k++) {
                    ((NewStickerView) stickerContainer.getChildAt(k)).setBorderVisibility(false);
                }
            }
            selectedSticker = sticker;
            selectedSticker.setBorderVisibility(true);
            stickerToolbar.setVisibility(View.VISIBLE);
            alphaBar.setVisibility(View.VISIBLE);
        }

        /**
         * selectedSticker is assigned before setProgress because moving the slider fires
         * onProgressChanged, which writes the value to selectedSticker; in the other order the
         * previously selected sticker would take this one's alpha.
         */
        private void onStickerTouched(NewStickerView sticker) {
            for (int k = 0; k < stickerContainer.getChildCount(); k++) {
                ((NewStickerView) stickerContainer.getChildAt(k)).setBorderVisibility(false);
            }
            sticker.setBorderVisibility(true);
            selectedSticker = sticker;
            try {
                if (alphaBar.getVisibility() == View.GONE) {
                    alphaBar.setVisibility(View.VISIBLE);
                }
                stickerToolbar.setVisibility(View.VISIBLE);
                alphaSeekBar.setProgress(selectedSticker.getBitmapAlpha());
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //endregion
    }


    /**
     * After removal the topmost remaining sticker, the last child, becomes selected with its
     * border shown; with none left selectedSticker stays null and the toolbar actions do nothing.
     * The toolbar and slider are hidden in both cases.
     */
    private void removeSticker(View view) {
        if (selectedSticker != null) {
            stickerContainer.removeView(selectedSticker);

            selectedSticker = null;
            if (stickerContainer.getChildCount() > 0) {
                selectedSticker = (NewStickerView) stickerContainer.getChildAt(stickerContainer.getChildCount() - 1);
                selectedSticker.setBorderVisibility(true);
            }

            try {
                if (alphaBar.getVisibility() == View.VISIBLE) {
                    alphaBar.setVisibility(View.GONE);
                }
                stickerToolbar.setVisibility(View.GONE);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns false so the touch is not consumed and the container still handles it; only borders
     * are cleared, so selectedSticker stays set and toolbar actions still reach it.
     */
    private boolean clearStickerBorders(View v, MotionEvent motionEvent) {
        try {
            if (stickerContainer.getChildCount() > 0) {
                for (int k = 0; k < stickerContainer.getChildCount(); k++) {
                    ((NewStickerView) stickerContainer.getChildAt(k)).setBorderVisibility(false);
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }



    /**
     * super is not called: back only opens the confirm dialog, and leaving happens through
     * exitToMain, which starts MainActivity2 and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit?").setMessage("Are you sure want to exit?").setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton("Exit", (dialogInterface, i) -> exitToMain(dialogInterface, i));
        builder.setNegativeButton("Cancel", (dialogInterface, i) -> dismissDialog(dialogInterface, i));
        builder.create().show();
    }

    private void exitToMain(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        startActivity(new Intent(this, MainActivity2.class));
        finish();
    }

    /**
     * The bitmap goes over in the static StickerPaintActivity.resultBitmap, and onActivityResult
     * for code 1111 reads that same field back into the selected sticker.
     */
    private void openStickerPaint(View view) {
        if (selectedSticker != null) {
            StickerPaintActivity.resultBitmap = selectedSticker.getBitmap();
            startActivityForResult(
                    new Intent(this, StickerPaintActivity.class),
                    1111);
        }
    }

    /**
     * Needs a selected sticker and a non-empty container; the bitmap is handed over through
     * setSourceBitmap with isSticker set to true in the intent, and request code 2 brings
     * EraseCropActivity.resultBitmap back.
     */
    private void openEraseCrop(View view) {
        if (selectedSticker != null && stickerContainer.getChildCount() > 0) {
            try {
                EraseCropActivity.setSourceBitmap(selectedSticker.getBitmap());
                startActivityForResult(
                        new Intent(this, EraseCropActivity.class).putExtra("isSticker", true),
                        2);
            } catch (IndexOutOfBoundsException iob) {
                iob.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else Toast.makeText(this, "please add styles...", Toast.LENGTH_SHORT).show();

    }

    private void flipSticker(View view) {
        if (selectedSticker != null) {
            selectedSticker.flipHorizontal();
            selectedSticker.invalidate();
        }
    }

    /**
     * Converts 4dp to pixels with the system display density and truncates, e.g. density 2.75
     * gives 11.
     */
    private int getDpMargin() {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (4 * scale);
    }

    /**
     * Writes the finished bitmap under "MyImage", the same name LoadImageTask reads at start, so
     * the result replaces the image this screen opened with, and then returns to MainActivity2.
     */
    @SuppressLint("StaticFieldLeak")
    class SaveImageTask extends AsyncTask<Bitmap, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            ImageSaver imageSaver = new ImageSaver(BodyStylesActivity.this);

            imageSaver.saveImage(params[0], "MyImage");

            // The result is always true, so onPostExecute always hides the bar and leaves this
            // screen.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                loadingBar.setVisibility(View.GONE);
                // Turns off the cache that toggleWarpMode turned on to take the snapshot.
                saveContainer.setDrawingCacheEnabled(false);
                Intent intent = new Intent(BodyStylesActivity.this, MainActivity2.class);
                startActivity(intent);
                finish();
            }
        }
    }


    private void hideBackButton(View view) {
        backButton.setVisibility(View.GONE);
    }

    private void hideSliderBar(View view) {
        alphaBar.setVisibility(View.GONE);
    }


    /**
     * Paints all four shape tabs dark; selectTab calls it first so that at most one tab ends up
     * highlighted.
     */
    private void updateCategoryTints() {
        refineIcon.setColorFilter(darkColor);
        reshapeIcon.setColorFilter(darkColor);
        restoreIcon.setColorFilter(darkColor);
        heightIcon.setColorFilter(darkColor);
        refineLabel.setTextColor(darkColor);
        reshapeLabel.setTextColor(darkColor);
        restoreLabel.setTextColor(darkColor);
        heightLabel.setTextColor(darkColor);
    }

    /**
     * 100dp in pixels for this display, e.g. 300 at density 3.
     */
    private float getThumbnailHeight() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, getResources().getDisplayMetrics());
    }

    /**
     * The first call enters shape mode and later calls save. Entering captures whatever
     * saveContainer draws, hands it to the BodySlimView as its warp bitmap, and shows that view in
     * place of the preview image.
     */
    @SuppressLint("SetTextI18n")
    private void toggleWarpMode() {

        if (shapeMode == 0) {
            Toast.makeText(this, "Perform Body Shape Actions!", Toast.LENGTH_SHORT).show();

            shapeMode = 1;

            backButton.setVisibility(View.GONE);
            subCategoryLayout.setVisibility(View.VISIBLE);
            moreBar.setVisibility(View.GONE);

            updateCategoryTints();

            slimView.setMode(4);
            slimView.invalidate();

            if (alphaBar.getVisibility() == View.VISIBLE) {
                alphaBar.setVisibility(View.GONE);
            }
            // Category 4 has no case in loadCategoryImages, so More loads nothing while shaping.
            selectedCategory = 4;

            try {
                if (stickerContainer.getChildCount() > 0) {
                    for (int k = 0; k < stickerContainer.getChildCount(); k++) {
                        ((NewStickerView) stickerContainer.getChildAt(k)).setBorderVisibility(false);
                    }
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The cache is copied with createBitmap before it is turned off, because turning it
            // off discards the cached bitmap.
            saveContainer.setDrawingCacheEnabled(true);
            slimView.setWarpBitmap(Bitmap.createBitmap(saveContainer.getDrawingCache()));
            saveContainer.setDrawingCacheEnabled(false);
            // With the sticker views taken out, the stickers exist only as pixels in the captured
            // bitmap, and no code here adds the container back.
            slimViewContainer.removeView(stickerContainer);
            slimView.setVisibility(View.VISIBLE);

            stickerToolbar.setVisibility(View.GONE);

            finalImageView.setVisibility(View.GONE);


        } else {

            // Borders are cleared first so selection outlines are not part of the saved snapshot.
            try {
                if (stickerContainer.getChildCount() > 0) {
                    for (int k = 0; k < stickerContainer.getChildCount(); k++) {
                        ((NewStickerView) stickerContainer.getChildAt(k)).setBorderVisibility(false);
                    }
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            saveContainer.setDrawingCacheEnabled(true);

            // The cache stays on until SaveImageTask's onPostExecute turns it off.
            new BodyStylesActivity.SaveImageTask().execute(Bitmap.createBitmap(saveContainer.getDrawingCache()));

        }
    }

    /**
     * Modes 1 to 4 highlight refine, reshape, restore or height; any other value leaves all four
     * dark.
     */
    public void selectTab(int mode) {
        updateCategoryTints();
        switch (mode) {
            case 1:
                refineIcon.setColorFilter(accentColor);
                refineLabel.setTextColor(accentColor);
                break;
            case 2:
                reshapeIcon.setColorFilter(accentColor);
                reshapeLabel.setTextColor(accentColor);
                break;
            case 3:
                restoreIcon.setColorFilter(accentColor);
                restoreLabel.setTextColor(accentColor);
                break;
            case 4:
                heightIcon.setColorFilter(accentColor);
                heightLabel.setTextColor(accentColor);
                break;
        }
    }


    private void onSaveClick(View view) {

        toggleWarpMode();

    }


    private void hideImageBars(View view) {
        imagesContainer.setVisibility(View.GONE);
        moreBar.setVisibility(View.GONE);
        hideImagesButton.setVisibility(View.GONE);
    }

    /**
     * Sets the BodySlimView tool to refine 1, reshape 2, restore 3 or height 4; the first three
     * end at the invalidate below the switch.
     */
    public void onsubMainCategoryClick(View view) {
        switch (view.getId()) {
            case R.id.ll_refine:
                selectTab(1);
                slimView.setMode(1);
                break;

            case R.id.ll_reshape:
                selectTab(2);
                slimView.setMode(2);
                break;

            case R.id.ll_restore:
                selectTab(3);
                slimView.setMode(3);
                break;
            case R.id.ll_height:
                selectTab(4);
                slimView.setMode(4);
                slimView.invalidate();
                // Height works on a file instead of the live view: the current BodySlimView
                // drawing is copied and written as a JPEG, its path is passed to HeightActivity,
                // and request code 1 brings the result back through pendingBitmap.
                slimView.setDrawingCacheEnabled(true);
                slimView.buildDrawingCache();
                Bitmap drawingCache = slimView.getDrawingCache();
                currentBitmap = Bitmap.createBitmap(drawingCache);
                slimView.destroyDrawingCache();
                slimView.setDrawingCacheEnabled(false);
                String imageDirPath = saveBitmapToDir(this, currentBitmap);
                // saveBitmapToDir returns only the directory, so this file name must match the one
                // it writes.
                String imagePath = imageDirPath + "/wrapImage.jpg";

                Intent intent = new Intent(this, HeightActivity.class).putExtra("str", imagePath);
                startActivityForResult(intent, 1);
                // Returns early, so the invalidate below is skipped; the view was already
                // invalidated above.
                return;

            default:
                return;
        }

        slimView.invalidate();
    }




    /**
     * getDir returns a private folder under the app's data, named with an app_ prefix and created
     * if needed. Each call overwrites wrapImage.jpg at JPEG quality 100, and write errors are
     * printed while the directory path is still returned.
     */
    private String saveBitmapToDir(Context context, Bitmap bm) {

        ContextWrapper cw = new ContextWrapper(context);

        File dir = cw.getDir("imageDir", Context.MODE_PRIVATE);

        File file = new File(dir, "wrapImage.jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                assert fos != null;
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return dir.getAbsolutePath();
    }


    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    // Loads the stored image in the background and shows it once ready.
    @SuppressLint("StaticFieldLeak")
    class LoadImageTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... args) {

            ImageSaver imageSaver = new ImageSaver(BodyStylesActivity.this);

            // currentBitmap is written on the worker thread and read in onPostExecute, which runs
            // on the main thread after this method returns.
            currentBitmap = imageSaver.loadImage("MyImage");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                if (currentBitmap != null) {
                    loadingBar.setVisibility(View.GONE);
                    // Recomputed for each newly shown image; see the field for a worked value.
                    warpOffset = 620 - getDpMargin();

                    // The container is sized to the bitmap's width and height in pixels and
                    // centred in its parent; onActivityResult repeats this when the height screen
                    // returns a new bitmap.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight());
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    slimViewContainer.setLayoutParams(lp);
                    slimView.setVisibility(View.GONE);
                    finalImageView.setImageBitmap(currentBitmap);
                    finalImageView.setVisibility(View.VISIBLE);
                } else {
                    // An empty result from storage ends the screen, since there is nothing to
                    // edit.
                    Toast.makeText(BodyStylesActivity.this, "unable to load image...", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                Toast.makeText(BodyStylesActivity.this, "Image Not Supported", Toast.LENGTH_SHORT).show();
                BodyStylesActivity.this.finish();
                return;
            }

        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 is the height screen; without a pendingBitmap the current image is kept.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (pendingBitmap != null) {
                currentBitmap = pendingBitmap;
                warpOffset = 620 - getDpMargin();

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight());
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                slimViewContainer.setLayoutParams(lp);
                slimView.setWarpBitmap(currentBitmap);
                slimView.setMode(4);
                slimView.invalidate();
                slimView.setVisibility(View.VISIBLE);
                finalImageView.setImageBitmap(currentBitmap);
                // The preview view gets the new bitmap but stays hidden, because the BodySlimView
                // shows it in mode 4.
                finalImageView.setVisibility(View.GONE);
            }

        }


        //for erase crop
        if (requestCode == 2) {
            // With no selected sticker this throws, and the exception is caught and printed, so
            // the erase result is dropped.
            if (resultCode == RESULT_OK) {
                try {
                    selectedSticker.setBitmap(EraseCropActivity.resultBitmap);
                } catch (IndexOutOfBoundsException iob) {
                    iob.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == 1111) {
                try {
                    // Reads back the same static field openStickerPaint filled; a null
                    // selectedSticker is caught and printed.
                    selectedSticker.setBitmap(StickerPaintActivity.resultBitmap);
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCapsLoaded(ArrayList<Cap> caps, String category) {

        // The dialog is dismissed first, so a null result still closes it; with null caps the grid
        // and the image source stay as they were.
        loadingDialog.dismiss();
        if (caps != null) {
            remoteImages = caps;
            useLocalImages = false;
            // useLocalImages is set false together with the new adapter, so getItemCount and
            // binding read remoteImages; the adapter's id array is null here.
            if (imageAdapter != null) imageAdapter = null;

            imageAdapter = new ImageAdapter(null, category);
            imagesRecycler.setAdapter(imageAdapter);
            imagesContainer.setVisibility(View.VISIBLE);
        }
    }



    private void loadCategoryImages(View view) {
        // More is highlighted even when no load starts, e.g. with no network or in category 0 or
        // 4.
        moreIcon.setColorFilter(accentColor);
        moreLabel.setTextColor(accentColor);
        switch (selectedCategory) {

            case 1: //Body
                if (NetworkUtils.isNetworkAvailable(BodyStylesActivity.this)) {
                    loadingDialog.show();
                    // The activity passes itself as the callback, together with a number and the
                    // category name; the non-cancellable dialog shown above is closed in
                    // onCapsLoaded.
                    new CapsLoader(BodyStylesActivity.this, 65, "Body");
                } else Toast.makeText(this, "Plz Check your network connection!",
                        Toast.LENGTH_SHORT).show();
                break;

            case 2: //Chest
                if (NetworkUtils.isNetworkAvailable(BodyStylesActivity.this)) {
                    loadingDialog.show();
                    new CapsLoader(BodyStylesActivity.this, 1326, "Chest");
                } else Toast.makeText(this, "Plz Check your network connection!",
                        Toast.LENGTH_SHORT).show();
                break;

            case 3: //Arms
                if (NetworkUtils.isNetworkAvailable(BodyStylesActivity.this)) {
                    loadingDialog.show();
                    new CapsLoader(BodyStylesActivity.this, 1325, "Arms");
                } else Toast.makeText(this, "Plz Check your network connection!",
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public void initViews() {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // screenWidth sets each thumbnail's width, so it must be set before the grid creates any
        // holder.
        screenWidth = displayMetrics.widthPixels;

        accentColor = getResources().getColor(R.color.blue);
        darkColor = getResources().getColor(R.color.black);

        slimView = findViewById(R.id.slim_view);
        finalImageView = findViewById(R.id.finalImage);

        //Layouts
        slimViewContainer = findViewById(R.id.slimviewcontainer);
        backButton = findViewById(R.id.image_back);
        bodyIcon = findViewById(R.id.iv_body);
        chestIcon = findViewById(R.id.iv_chest);
        armsIcon = findViewById(R.id.iv_arms);

        bodyLabel = findViewById(R.id.text_body);
        chestLabel = findViewById(R.id.text_chest);
        armsLabel = findViewById(R.id.text_arms);


        refineIcon = findViewById(R.id.iv_refine);
        reshapeIcon = findViewById(R.id.iv_reshape);
        restoreIcon = findViewById(R.id.iv_restore);
        heightIcon = findViewById(R.id.iv_height);

        refineLabel = findViewById(R.id.text_refine);
        reshapeLabel = findViewById(R.id.text_reshape);
        restoreLabel = findViewById(R.id.text_restore);
        heightLabel = findViewById(R.id.text_height);


        refineLayout = findViewById(R.id.ll_refine);
        reshapeLayout = findViewById(R.id.ll_reshape);
        restoreLayout = findViewById(R.id.ll_restore);
        heightLayout = findViewById(R.id.ll_height);

        subCategoryLayout = findViewById(R.id.ll_subcategory_main);

        // Not cancellable, so the user waits until onCapsLoaded dismisses it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Loading Images...");

        //STicker stuff
        stickerContainer = findViewById(R.id.fl_stickers);
        stickerToolbar = findViewById(R.id.ll_sticker);
        loadingBar = findViewById(R.id.bstylesloadbaritem);


        // The four toolbar buttons all act on selectedSticker.
        findViewById(R.id.ll_flip).setOnClickListener(this::flipSticker);
        findViewById(R.id.ll_erase).setOnClickListener(this::openEraseCrop);
        findViewById(R.id.ll_paint).setOnClickListener(this::openStickerPaint);
        findViewById(R.id.ll_delete).setOnClickListener(this::removeSticker);


        imagesContainer = findViewById(R.id.fl_rv_images);
        imagesRecycler = findViewById(R.id.rv_images);
        // Two columns, matching the half-screen thumbnail width.
        imagesRecycler.setLayoutManager(new GridLayoutManager(this, 2));

    }

    public void tintViews() {
        bodyIcon.setColorFilter(getResources().getColor(R.color.black));
        chestIcon.setColorFilter(getResources().getColor(R.color.black));
        armsIcon.setColorFilter(getResources().getColor(R.color.black));

        bodyLabel.setTextColor(getResources().getColor(R.color.black));
        chestLabel.setTextColor(getResources().getColor(R.color.black));
        armsLabel.setTextColor(getResources().getColor(R.color.black));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_styles);
        initViews();
        tintViews();
        saveContainer = findViewById(R.id.fl_save);

        // Started only after initViews, because its pre and post steps use loadingBar,
        // slimViewContainer, slimView and finalImageView.
        new BodyStylesActivity.LoadImageTask().execute();

        // The back button only hides itself; it does not leave the screen.
        backButton.setOnClickListener(this::hideBackButton);

        moreBar = findViewById(R.id.ll_more_bar);
        LinearLayout moreLayout = findViewById(R.id.ll_more);
        moreIcon = findViewById(R.id.iv_more);
        moreLabel = findViewById(R.id.tv_more);

        hideImagesButton = findViewById(R.id.image_rv_images_hide);

        //region Opacity Slider
        alphaBar = findViewById(R.id.ll_sb);
        alphaSeekBar = findViewById(R.id.sb_alpha);
        // Slider progress goes straight into the selected sticker's alpha; onStickerTouched also
        // sets the progress, and that change passes through here too.
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    if (selectedSticker != null) {
                        selectedSticker.setBitmapAlpha(progress);
                    }
                } catch (IndexOutOfBoundsException iob) {
                    iob.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ImageView alphaSliderHide = findViewById(R.id.image_sb_hide);
        alphaSliderHide.setOnClickListener(this::hideSliderBar);
        //endregion

        ImageView saveImage = findViewById(R.id.image_save);
        saveImage.setOnClickListener(this::onSaveClick);
        // Touches on the save area clear sticker borders without consuming the event.
        saveContainer.setOnTouchListener(this::clearStickerBorders);


        hideImagesButton.setOnClickListener(this::hideImageBars);
        moreLayout.setOnClickListener(this::loadCategoryImages);

    }


    // Shows the corresponding category's accessories
    @SuppressLint("SetTextI18n")
    public void onMainCategoryClick(View view) {

        // Every category tap sets the BodySlimView to mode 4, hides the slider and toolbar, and
        // removes the More highlight before choosing the local image list.
        backButton.setVisibility(View.VISIBLE);
        slimView.setMode(4);
        slimView.invalidate();


        if (alphaBar.getVisibility() == View.VISIBLE) {
            alphaBar.setVisibility(View.GONE);
        }
        stickerToolbar.setVisibility(View.GONE);


        moreIcon.setColorFilter(darkColor);
        moreLabel.setTextColor(darkColor);

        // Unknown ids return early and keep the previous adapter and grid state.
        switch (view.getId()) {

            case R.id.ll_body: //Body

                selectedCategory = 1;

                // Switching back to local images here, together with the new adapter, undoes any
                // earlier remote load for the grid.
                useLocalImages = true;
                imageAdapter = new ImageAdapter(bodyImageIds, "Body");
                break;

            case R.id.ll_chest: //Chest
                selectedCategory = 2;

                useLocalImages = true;
                imageAdapter = new ImageAdapter(chestImageIds, "Chest");
                break;

            case R.id.ll_arms: //Arms
                selectedCategory = 3;

                useLocalImages = true;
                imageAdapter = new ImageAdapter(armsImageIds, "Arms");
                break;

            default:
                return;
        }
        imagesRecycler.setAdapter(imageAdapter);
        imagesContainer.setVisibility(View.VISIBLE);

        moreBar.setVisibility(View.VISIBLE);
    }


}
