package com.telrania.MenMustacheBeard.model;

public class Card {
    private String title;
    private String subtitle;
    private String imageUrl;
    private String linkUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setLinkUrl(String value) {
        this.linkUrl = value;
    }

    public void setImageUrl(String value) {
        this.imageUrl = value;
    }

    public void setSubtitle(String value) {
        this.subtitle = value;
    }

    public void setTitle(String value) {
        this.title = value;
    }
}
