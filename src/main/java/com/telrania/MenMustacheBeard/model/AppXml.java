package com.telrania.MenMustacheBeard.model;

import com.parse.ParseClassName;

@ParseClassName("AppXML")
public final class AppXml {
    private String xml;

    public final String getXml() {
        return xml;
    }

    public final void setXml(String value) {
        xml = value;
    }
}
