/*
 * Plain data holder describing an app by name, version, package id, id and url. Setters store
 * values as given without checks, so any field stays null until set, and getters return exactly
 * the stored value.
 */
package com.telrania.MenMustacheBeard.model;

public class MoreApp {
    private String name;
    private String version;
    private String packageId;
    private String id;
    private String url;

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public String getId() {
        return this.id;
    }

    public void setPackageId(String value) {
        this.packageId = value;
    }

    public String getName() {
        return this.name;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public void setName(String value) {
        this.name = value;
    }

}
