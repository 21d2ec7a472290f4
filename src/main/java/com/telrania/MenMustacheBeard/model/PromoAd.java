/*
 * Holds a promotional entry's name, icon and url; each getter returns exactly what its setter
 * stored, so unset fields read as null.
 */
package com.telrania.MenMustacheBeard.model;

public class PromoAd {
    private String name;
    private String icon;
    private String url;

    public String getName() {
        return this.name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String value) {
        this.icon = value;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String value) {
        this.url = value;
    }
}
