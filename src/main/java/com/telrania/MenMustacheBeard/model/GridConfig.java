package com.telrania.MenMustacheBeard.model;

import org.json.JSONArray;

public class GridConfig {
    String name;
    String url;

    int minSize;
    int maxSize;

    int margin;
    int spacing;

    JSONArray items;

    public String getName() {
        return this.name;
    }

    public void setSpacing(int value) {
        this.spacing = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setItems(JSONArray value) {
        this.items = value;
    }

    public String getUrl() {
        return this.url;
    }

    public void setMargin(int value) {
        this.margin = value;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public int getMaxSize() {
        return this.maxSize;
    }

    public void setMinSize(int value) {
        this.minSize = value;
    }

    public void setMaxSize(int value) {
        this.maxSize = value;
    }
}
