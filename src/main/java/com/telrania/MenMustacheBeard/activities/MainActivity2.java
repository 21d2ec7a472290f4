/*
 * The central screen: it loads the saved working image "MyImage", shows it, and starts an editing
 * screen for each button. Most tools replace this screen. The crop and final screens are opened on
 * top of it.
 */
package com.telrania.MenMustacheBeard.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.telrania.MenMustacheBeard.R;
import com.telrania.MenMustacheBeard.utils.ImageSaver;

// The hub: shows the working image "MyImage" and opens each tool on it.
public class MainActivity2 extends AppCompatActivity {

    private ImageView imageView;
    private Bitmap image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        imageView = findViewById(R.id.iv_main_image);
        image = new ImageSaver(this).loadImage("MyImage");
        imageView.setImageBitmap(image);

        // This array and tools are paired by index. Both must keep the same length and order, or a
        // button opens the wrong screen.
        int[] buttonIds = {R.id.btn_stachy, R.id.btn_accesories, R.id.btn_suit, R.id.btn_beauty,
                R.id.btn_body_styles, R.id.btn_blur, R.id.btn_backgrounds, R.id.btn_crop,
                R.id.btn_free_crop, R.id.btn_template, R.id.btn_final};
        Class<?>[] tools = {StachyActivity.class, AccesoriesActivity.class, SuitKActivity.class,
                BeautyActivity.class, BodyStylesActivity.class, EditActivity.class, BackgroundsActivity.class,
                CropActivity.class, FreeCropActivity.class, TemplateActivity.class, FinalActivity.class};
        for (int i = 0; i < buttonIds.length; i++) {
            Class<?> tool = tools[i];
            // The class is copied into a local so each lambda captures its own entry rather than
            // the loop index.
            findViewById(buttonIds[i]).setOnClickListener(v -> openTool(tool));
        }
    }

    private void openTool(Class<?> tool) {
        if (tool == CropActivity.class) {
            // SomeView2 draws this bitmap unscaled at (0,0): fit it to the view first
            float scale = Math.min((float) imageView.getWidth() / image.getWidth(),
                    (float) imageView.getHeight() / image.getHeight());
            CropActivity.imageBitmap = Bitmap.createScaledBitmap(image,
                    Math.max(1, Math.round(image.getWidth() * scale)),
                    Math.max(1, Math.round(image.getHeight() * scale)), true);
        }
        startActivity(new Intent(this, tool));
        // editors return through a new hub; Crop and Final only finish(), so the hub stays beneath them
        if (tool != CropActivity.class && tool != FinalActivity.class) {
            finish();
        }
    }
}
