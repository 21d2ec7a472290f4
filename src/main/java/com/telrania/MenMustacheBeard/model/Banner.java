/*
 * Plain holder for a banner's title, subtitle and link, each with a getter and setter that store
 * and return the value unchanged, so unset fields read as null.
 */
package com.telrania.MenMustacheBeard.model;

public class Banner {
    private String title;
    private String subtitle;
    private String link;

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String value) {
        this.subtitle = value;
    }

    public String getLink() {
        return this.link;
    }

    public void setLink(String value) {
        this.link = value;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String value) {
        this.title = value;
    }
}
