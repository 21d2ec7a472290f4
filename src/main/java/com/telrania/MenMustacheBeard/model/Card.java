/*
 * Plain holder for a card entry's name, change tag, image URL and product id; values are stored as
 * given, and the image URL is the one read back.
 */
package com.telrania.MenMustacheBeard.model;

public class Card {
    private String name;
    private String changeTag;
    private String imageUrl;
    private String productId;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setProductId(String value) {
        this.productId = value;
    }

    public void setImageUrl(String value) {
        this.imageUrl = value;
    }

    public void setChangeTag(String value) {
        this.changeTag = value;
    }

    public void setName(String value) {
        this.name = value;
    }
}
