/*
 * Callback that receives a list of promoted apps to show.
 */
package com.telrania.MenMustacheBeard.listeners;

import com.telrania.MenMustacheBeard.model.PromoAd;

import java.util.ArrayList;

public interface MoreAppsListener {
    void showMoreApps(ArrayList<PromoAd> promoAds);
}
