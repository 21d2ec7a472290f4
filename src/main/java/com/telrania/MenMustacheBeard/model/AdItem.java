/*
 * Plain mutable holder for an ad entry's url, version and name, each assigned through its setter
 * with no checks or defaults.
 */
package com.telrania.MenMustacheBeard.model;

public class AdItem {
    private String url;
    private String version;
    private String name;

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String value) {
        this.url = value;
    }


    public void setVersion(String value) {
        this.version = value;
    }


    public void setName(String value) {
        this.name = value;
    }

}
