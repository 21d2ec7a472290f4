/*
 * Hosts AdjustHeightFragment in R.id.fl_fragment and gives it the image path from the "str" extra
 * as "srcPath", the screen width in pixels as "width", and "Height" as "bodyType".
 */
package com.telrania.MenMustacheBeard.activities;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.telrania.MenMustacheBeard.AdjustHeightFragment;
import com.telrania.MenMustacheBeard.R;

import java.io.File;

public class HeightActivity extends AppCompatActivity {

    int screenWidth;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_height);
        // screen width is passed on to the fragment
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        Intent intent = getIntent();
        // If the "str" extra is missing this is null, and new File(imagePath) below throws a
        // NullPointerException.
        String imagePath = intent.getStringExtra("str");
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        AdjustHeightFragment fragment = new AdjustHeightFragment();
        Bundle bundle = new Bundle();
        bundle.putString("srcPath", imagePath);
        Uri destUri;
        File file = new File(imagePath);
        destUri = Uri.fromFile(file);
        bundle.putInt("width", screenWidth);
        bundle.putString("bodyType", "Height");
        fragment.setArguments(bundle);
        // The fragment is added under the tag "d", which code can later use to find it.
        transaction.add(R.id.fl_fragment, fragment, "d");
        transaction.commit();
    }
}
