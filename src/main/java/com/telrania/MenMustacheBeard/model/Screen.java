package com.telrania.MenMustacheBeard.model;

import java.util.ArrayList;

public class Screen {
   private ArrayList<Slot> entries;
    String url;
    String title;
    String caption;
    int position;
    int minCount;
    int maxCount;
    int count;

    int duration;
    int delay;
    boolean enabled;

    String label;
    String message;
    String description;

    String footer;

    public String getTitle() {
        return title;
    }

    public void setDelay(int value) {
        this.delay = value;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public void setEntries(ArrayList<Slot> value) {
        this.entries = value;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public String getMessage() {

        return message;
    }

    public void setDuration(int value) {
        this.duration = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getCaption() {
        return this.caption;
    }

    public void setMaxCount(int value) {
        this.maxCount = value;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public void setCount(int value) {
        this.count = value;
    }

    public void setMessage(String value) {
        this.message = value;
    }

    public void setMinCount(int value) {
        this.minCount = value;
    }

    public void setFooter(String value) {
        this.footer = value;
    }

    public void setPosition(int value) {
        this.position = value;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public void setCaption(String value) {
        this.caption = value;
    }

    public static class Slot {
         int columns;
         int rows;
         String label;
        int index;
        float scaleX;
        float scaleY;

        public void setScaleX(float value) {
            this.scaleX = value;
        }

        public void setIndex(int value) {
            this.index = value;
        }

        public void setLabel(String value) {
            this.label = value;
        }

        public void setScaleY(float value) {
            this.scaleY = value;
        }

        public void setColumns(int value) {
            this.columns = value;
        }

        public void setRows(int value) {
            this.rows = value;
        }
    }
}
