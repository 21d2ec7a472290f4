/*
 * Single callback that receives a url string, as passed on MoreAppsAdapter taps.
 */
package com.telrania.MenMustacheBeard.listeners;

public interface OpenUrlListener {
    void openUrl(String url);
}
