package com.telrania.MenMustacheBeard.model;

public class AdItem {
    private String name;
    private String icon;
    private String url;

    public String getName() {
        return this.name;
    }

    public void setName(String value) {
        this.name = value;
    }


    public void setIcon(String value) {
        this.icon = value;
    }


    public void setUrl(String value) {
        this.url = value;
    }

}
