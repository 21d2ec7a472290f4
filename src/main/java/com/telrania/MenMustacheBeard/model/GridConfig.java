/*
 * Holds one grid entry's name, image, numeric version and id, pixel width and height, and its
 * sub-categories as a raw JSON array. Fields have package access, so classes in the model package
 * can reach them directly; setters store values unchanged.
 */
package com.telrania.MenMustacheBeard.model;

import org.json.JSONArray;

public class GridConfig {
    String name;
    String image;

    int version;
    int id;

    int height;
    int width;

    /**
     * Kept as the unparsed JSONArray handed to the setter, so any caller must walk the array
     * itself.
     */
    JSONArray subCategories;

    public String getName() {
        return this.name;
    }

    public void setWidth(int value) {
        this.width = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setSubCategories(JSONArray value) {
        this.subCategories = value;
    }

    public String getImage() {
        return this.image;
    }

    public void setHeight(int value) {
        this.height = value;
    }

    public void setImage(String value) {
        this.image = value;
    }

    public int getId() {
        return this.id;
    }

    public void setVersion(int value) {
        this.version = value;
    }

    public void setId(int value) {
        this.id = value;
    }
}
