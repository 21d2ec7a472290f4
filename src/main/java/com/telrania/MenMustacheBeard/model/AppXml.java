/*
 * Image-URL holder annotated with the Parse class name AppXML, the class the loaders query.
 */
package com.telrania.MenMustacheBeard.model;

import com.parse.ParseClassName;

@ParseClassName("AppXML")
public final class AppXml {
    private String imageUrl;

    public final String getImageUrl() {
        return imageUrl;
    }

    public final void setImageUrl(String value) {
        imageUrl = value;
    }
}
