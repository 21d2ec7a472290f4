/*
 * Fills a RecyclerView with one text item per effect. Position 0 is "Normal", and each later
 * position is the CurveType one place earlier in declaration order. A tap passes the item's
 * current adapter position to OnCurveSelectedListener.applyCurveFilter.
 */
package com.telrania.MenMustacheBeard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.MenMustacheBeard.CurveFilters;
import com.telrania.MenMustacheBeard.R;
import com.telrania.MenMustacheBeard.listeners.OnCurveSelectedListener;

/*
    Effect list: 0 "Normal" (no curve), then one item per CurveFilters.CurveType; a tap applies it
 */
public class EffectsAdapter extends RecyclerView.Adapter<EffectsAdapter.EffectHolder> {
    private final LayoutInflater inflater;
    private final OnCurveSelectedListener listener;
    /**
     * Cached once. Position p > 0 maps to curveTypes[p − 1].
     */
    private final CurveFilters.CurveType[] curveTypes = CurveFilters.CurveType.values();

    public EffectsAdapter(LayoutInflater inflater, Context context, OnCurveSelectedListener listener) {
        this.inflater = inflater;
        this.listener = listener;
    }

    @Override
    public EffectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EffectHolder(inflater.inflate(R.layout.item_effect, parent, false));
    }

    @Override
    public void onBindViewHolder(EffectHolder holder, int position) {
        String name = position == 0 ? "Normal" : curveTypes[position - 1].getCurveName();
        // Capitalises the first letter only: "lomo" becomes "Lomo".
        holder.nameView.setText(Character.toUpperCase(name.charAt(0)) + name.substring(1));
        // The position is read at click time rather than captured at bind time, so it is current
        // if items have shifted since binding.
        holder.itemView.setOnClickListener(v -> listener.applyCurveFilter(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // Adds one for the "Normal" entry at position 0.
        return curveTypes.length + 1;
    }

    static class EffectHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        EffectHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_effect_name);
        }
    }
}
