package com.telrania.MenMustacheBeard.model;

public class MoreApp {
    private String appId;
    private String name;
    private String description;
    private String icon;
    private String url;

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getAppId() {
        return this.appId;
    }

    public void setIcon(String value) {
        this.icon = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setAppId(String value) {
        this.appId = value;
    }

}
