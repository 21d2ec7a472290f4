/*
 * Describes one screen entry: identity (name, product and package ids), version and change markers
 * as ints, pixel size, preview and thumbnail URLs, a foreground value, a flag for background-image
 * support, the raw frame JSON text and a list of slots. Each Slot gives a sub-area with integer
 * size, float position, a mask string and a sub-frame type. Values are stored as given with no
 * checks.
 */
package com.telrania.MenMustacheBeard.model;

import java.util.ArrayList;

public class Screen {
   private ArrayList<Slot> subFrames;
    String packageId;
    String previewUrl;
    /**
     * Kept as unparsed JSON text; getFrameJson returns the same string for callers to parse.
     */
    String frameJson;
    int frameType;
    int version;
    int changeTag;
    int itemNew;

    int height;
    int width;
    /**
     * Primitive boolean, so it reads false until setSupportBGImg is called.
     */
    boolean supportBGImg;

    String name;
    String thumbnail;
    String productId;

    String foreground;

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setWidth(int value) {
        this.width = value;
    }

    public void setPreviewUrl(String value) {
        this.previewUrl = value;
    }

    public void setSubFrames(ArrayList<Slot> value) {
        this.subFrames = value;
    }

    public void setSupportBGImg(boolean value) {
        this.supportBGImg = value;
    }

    public String getThumbnail() {

        return thumbnail;
    }

    public void setHeight(int value) {
        this.height = value;
    }

    public void setProductId(String value) {
        this.productId = value;
    }

    public String getFrameJson() {
        return this.frameJson;
    }

    public void setChangeTag(int value) {
        this.changeTag = value;
    }

    public void setPackageId(String value) {
        this.packageId = value;
    }

    public void setItemNew(int value) {
        this.itemNew = value;
    }

    public void setThumbnail(String value) {
        this.thumbnail = value;
    }

    public void setVersion(int value) {
        this.version = value;
    }

    public void setForeground(String value) {
        this.foreground = value;
    }

    public void setFrameType(int value) {
        this.frameType = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setFrameJson(String value) {
        this.frameJson = value;
    }

    /**
     * Position is float while size is int, so a slot can sit at fractional coordinates but always
     * has whole-number width and height.
     */
    public static class Slot {
         int width;
         int height;
         String mask;
        int subFrameType;
        float x;
        float y;

        public void setX(float value) {
            this.x = value;
        }

        public void setSubFrameType(int value) {
            this.subFrameType = value;
        }

        public void setMask(String value) {
            this.mask = value;
        }

        public void setY(float value) {
            this.y = value;
        }

        public void setWidth(int value) {
            this.width = value;
        }

        public void setHeight(int value) {
            this.height = value;
        }
    }
}
