/*
 * Gives every RecyclerView item an equal inset on all four sides, read once as whole pixels from a
 * dimension resource.
 */
package com.telrania.MenMustacheBeard.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

// The same space, from a dimension resource, around every item
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(Context context, @DimenRes int spacingId) {
        spacing = context.getResources().getDimensionPixelSize(spacingId);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Neighbours each add their own inset, so two adjacent items end up 2 × spacing apart
        // while the list edges get spacing once.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
