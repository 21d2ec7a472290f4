/*
 * Shows promoted apps in a RecyclerView, one item per PromoAd with its name and icon. The caller
 * supplies the item layout, which must contain iv_more_app_icon and tv_more_app_name. A tap passes
 * that app's url to OpenUrlListener.
 */
package com.telrania.MenMustacheBeard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.telrania.MenMustacheBeard.R;
import com.telrania.MenMustacheBeard.listeners.OpenUrlListener;
import com.telrania.MenMustacheBeard.model.PromoAd;

import java.util.ArrayList;

/*
    Promoted apps: icon and name; a tap opens the app's url
 */
public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.AppHolder> {
    private final LayoutInflater inflater;
    /**
     * The caller picks the item layout, so one adapter serves different list styles.
     */
    private final int layoutId;
    /**
     * Kept by reference, so the caller's later changes to the list show up after a notify call.
     */
    private final ArrayList<PromoAd> promoAds;
    private final Context context;
    private final OpenUrlListener listener;

    public MoreAppsAdapter(LayoutInflater inflater, @LayoutRes int layoutId, ArrayList<PromoAd> promoAds,
                           Context context, OpenUrlListener listener) {
        this.inflater = inflater;
        this.layoutId = layoutId;
        this.promoAds = promoAds;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppHolder(inflater.inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        PromoAd promoAd = promoAds.get(position);
        holder.nameView.setText(promoAd.getName());
        // Picasso loads the icon asynchronously and sets it on the ImageView when it arrives.
        Picasso.with(context).load(promoAd.getIcon()).into(holder.iconView);
        // Captures the PromoAd bound here. Rebinding a recycled holder replaces this listener.
        holder.itemView.setOnClickListener(v -> listener.openUrl(promoAd.getUrl()));
    }

    @Override
    public int getItemCount() {
        return promoAds.size();
    }

    static class AppHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        AppHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_more_app_icon);
            nameView = itemView.findViewById(R.id.tv_more_app_name);
        }
    }
}
