/*
 * Lets the user paint hair colour over a bitmap in a KtStickerPaintView. The bitmap is passed in
 * and out through the static resultBitmap field: onCreate gives its current value to the paint
 * view. On Done, the brush is hidden, the view's drawing cache is captured back into resultBitmap,
 * and the activity finishes with RESULT_OK. A horizontal list offers brush colours from two
 * parallel resource arrays indexed by adapter position. A bottom bar of five tools runs undo,
 * redo, single or multi colour mode and done, with selectToolButton highlighting the last one
 * tapped.
 */
package com.telrania.MenMustacheBeard.activities;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.MenMustacheBeard.R;
import com.telrania.MenMustacheBeard.view.CircleImageView;
import com.telrania.MenMustacheBeard.view.KtStickerPaintView;

public class StickerPaintActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this activity and carries the bitmap both ways: read in onCreate,
     * replaced when Done is tapped.
     */
    public static Bitmap resultBitmap;
    private RecyclerView hairColorList;

    /**
     * Highlight colour (colorPrimary) and normal colour (black), shared by the tool bar and the
     * colour-name labels in the list.
     */
    private int selectedColor;
    private int unselectedColor;
    private ImageView undoIcon;
    private ImageView redoIcon;
    private ImageView singleModeIcon;
    private ImageView multiModeIcon;
    private ImageView doneIcon;
    private TextView undoText;
    private TextView redoText;
    private TextView singleModeText;
    private TextView multiModeText;
    private TextView doneText;

    private KtStickerPaintView paintView;

    /**
     * Tints for the list's circle thumbnails; entry i here, entry i in colorIds and entry i in
     * hair_color_names describe the same colour, so the three must stay in the same order.
     */
    private final int[] thumbnailColorIds = {R.color.colorBrownThumbnail, R.color.colorCoffeeThumbnail,
            R.color.colorMochaThumbnail, R.color.colorPeanutThumbnail,
            R.color.colorCarobThumbnail, R.color.colorHickoryThumbnail,
            R.color.colorWoodThumbnail, R.color.colorPecanThumbnail,
            R.color.colorWalnutThumbnail, R.color.colorCaramelThumbnail,
            R.color.colorGingerBreadThumbnail, R.color.colorSyrupThumbnail,
            R.color.colorChocolateThumbnail, R.color.colorTortillaThumbnail,
            R.color.colorUmberThumbnail, R.color.colorTawnyThumbnail,
            R.color.colorBrunetteThumbnail, R.color.colorCinnamonThumbnail,
            R.color.colorPennyThumbnail, R.color.colorCedarThumbnail};

    /**
     * Brush colours applied on tap, indexed by the tapped row's adapter position; 20 entries,
     * matching thumbnailColorIds.
     */
    private final int[] colorIds = {R.color.colorBrown, R.color.colorCoffee,
            R.color.colorMocha, R.color.colorPeanut,
            R.color.colorCarob, R.color.colorHickory,
            R.color.colorWood, R.color.colorPecan,
            R.color.colorWalnut, R.color.colorCaramel,
            R.color.colorGingerBread, R.color.colorSyrup,
            R.color.colorChocolate, R.color.colorTortilla,
            R.color.colorUmber, R.color.colorTawny,
            R.color.colorBrunette, R.color.colorCinnamon,
            R.color.colorPenny, R.color.colorCedar};


    /**
     * Resets all five icons and labels to the normal colour, then highlights only the pair
     * matching id; an id not listed leaves all five in the normal colour.
     */
    private void selectToolButton(int id) {
        undoIcon.setColorFilter(unselectedColor);
        redoIcon.setColorFilter(unselectedColor);
        singleModeIcon.setColorFilter(unselectedColor);
        multiModeIcon.setColorFilter(unselectedColor);
        doneIcon.setColorFilter(unselectedColor);

        undoText.setTextColor(unselectedColor);
        redoText.setTextColor(unselectedColor);
        singleModeText.setTextColor(unselectedColor);
        multiModeText.setTextColor(unselectedColor);
        doneText.setTextColor(unselectedColor);

        switch (id) {
            case R.id.ll_undo:
                undoIcon.setColorFilter(selectedColor);
                undoText.setTextColor(selectedColor);
                break;
            case R.id.ll_redo:
                redoIcon.setColorFilter(selectedColor);
                redoText.setTextColor(selectedColor);
                break;
            case R.id.ll_single_mode:
                singleModeIcon.setColorFilter(selectedColor);
                singleModeText.setTextColor(selectedColor);
                break;
            case R.id.ll_multi_mode:
                multiModeIcon.setColorFilter(selectedColor);
                multiModeText.setTextColor(selectedColor);
                break;
            case R.id.ll_done:
                doneIcon.setColorFilter(selectedColor);
                doneText.setTextColor(selectedColor);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_paint);
        selectedColor = ContextCompat.getColor(this, R.color.colorPrimary);
        unselectedColor = ContextCompat.getColor(this, R.color.black);
        undoIcon = findViewById(R.id.image_undo);
        redoIcon = findViewById(R.id.image_redo);
        singleModeIcon = findViewById(R.id.image_single_mode);
        multiModeIcon = findViewById(R.id.image_multi_mode);
        doneIcon = findViewById(R.id.image_done);

        undoText = findViewById(R.id.text_undo);
        redoText = findViewById(R.id.text_redo);
        singleModeText = findViewById(R.id.text_single_mode);
        multiModeText = findViewById(R.id.text_multi_mode);
        doneText = findViewById(R.id.text_done);
        // Single-colour mode is the tool shown as highlighted when the screen opens.
        selectToolButton(R.id.ll_single_mode);

        hairColorList = findViewById(R.id.rv_hair_colors);
        hairColorList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        hairColorList.setAdapter(new HairColorAdapter());

        paintView = findViewById(R.id.sticker_paint_view);
        // Hands over whatever resultBitmap holds at this moment; the view is found first because
        // setBitmap is called on it.
        paintView.setBitmap(resultBitmap);
    }

    @Override
    protected void onDestroy() {
        // Detaches the adapter before the activity is torn down, so the list drops its reference
        // to it.
        hairColorList.setAdapter(null);
        super.onDestroy();
    }

    public void onStickerPaintActivityClick(View view) {
        // Each branch highlights the tapped tool and then applies its action to the paint view;
        // undo and redo stay highlighted after they run.
        switch (view.getId()) {
            case R.id.ll_undo:
                selectToolButton(R.id.ll_undo);
                paintView.undo();
                break;
            case R.id.ll_redo:
                selectToolButton(R.id.ll_redo);
                paintView.redo();
                break;
            case R.id.ll_single_mode:
                selectToolButton(R.id.ll_single_mode);
                paintView.setMultiColorMode(false);
                break;
            case R.id.ll_multi_mode:
                selectToolButton(R.id.ll_multi_mode);
                paintView.setMultiColorMode(true);
                break;
            case R.id.ll_done:
                selectToolButton(R.id.ll_done);

                // Brush visibility is turned off before the capture below, so the capture is taken
                // with it off.
                paintView.setBrushVisibility(false);

                // The drawing cache is on only long enough for createBitmap to build resultBitmap
                // from it, then it is turned off again.
                paintView.setDrawingCacheEnabled(true);
                resultBitmap = Bitmap.createBitmap(paintView.getDrawingCache());
                paintView.setDrawingCacheEnabled(false);

                // RESULT_OK tells the caller that resultBitmap now holds the painted image.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    private class HairColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Starts at 0, so the first colour's name is highlighted at first; the brush colour itself
         * is not set by the adapter until a row is tapped.
         */
        private int selectedPosition = 0;

        /**
         * Its length sets getItemCount, so it should match the 20 entries of the two colour
         * arrays; rows past 20 throw ArrayIndexOutOfBoundsException, which is caught and logged.
         */
        private final String[] colorNames = getResources().getStringArray(R.array.hair_color_names);

        /**
         * Reads the position at click time rather than bind time, so it stays right after rows
         * move; NO_POSITION (-1) throws ArrayIndexOutOfBoundsException, which is caught, so that
         * tap is ignored.
         */
        private void onColorClick(@NonNull ColorViewHolder holder, View v) {
            try {
                paintView.setBrushColor(ContextCompat.getColor(StickerPaintActivity.this, colorIds[holder.getAdapterPosition()]));
                selectedPosition = holder.getAdapterPosition();
                // Rebinds every row so the old selection's label goes back to black and the new
                // one takes the highlight colour.
                notifyDataSetChanged();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        @NonNull
        public ColorViewHolder createColorHolder(@NonNull ViewGroup ignoredParent, int ignoredViewType) {
            return new ColorViewHolder(getLayoutInflater().inflate(R.layout.item_rv_hair_colors, ignoredParent, false));
        }

        public void bindColorHolder(@NonNull ColorViewHolder holder, int position) {
            try {
                // SCREEN blends the thumbnail colour over the circle's image instead of replacing
                // it.
                holder.colorCircle.setColorFilter(ContextCompat.getColor(StickerPaintActivity.this, thumbnailColorIds[position]), PorterDuff.Mode.SCREEN);
                holder.colorName.setText(colorNames[position]);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            // The listener is set on every bind because holders are recycled between rows.
            holder.container.setOnClickListener(v -> onColorClick(holder, v));

            // Set on every bind, since a recycled holder may still carry the highlight from its
            // previous row.
            holder.colorName.setTextColor((selectedPosition == position) ? selectedColor : unselectedColor);
        }


        public int getItemCount() {
            return colorNames.length;
        }

        /**
         * The cast holds because onCreateViewHolder only ever creates ColorViewHolder.
         */
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder v, int pos) {
            bindColorHolder((ColorViewHolder) v, pos);
        }

        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup p, int vType) {
            return createColorHolder(p, vType);
        }

        class ColorViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout container;
            private final CircleImageView colorCircle;
            private final TextView colorName;

            ColorViewHolder(View v) {
                super(v);
                // View ids come from item_rv_hair_colors; the whole row container takes the click,
                // not just the circle.
                container = v.findViewById(R.id.ll);
                colorCircle = v.findViewById(R.id.civ_hair_color);
                colorName = v.findViewById(R.id.text_name);
            }
        }
    }
}
