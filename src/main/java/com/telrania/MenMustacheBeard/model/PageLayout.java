package com.telrania.MenMustacheBeard.model;

import java.util.ArrayList;

public class PageLayout {
   private ArrayList<Section> sections;
    int width;
    int height;

    int columns;
    int rows;

    String header;
    String footer;

    public ArrayList<Section> getSections() {
        return sections;
    }

    public void setSections(ArrayList<Section> value) {
        this.sections = value;
    }

    public void setColumns(int value) {
        this.columns = value;
    }

    public void setHeader(String value) {
        this.header = value;
    }

    public int getWidth() {
        return this.width;
    }

    public void setRows(int value) {
        this.rows = value;
    }

    public void setFooter(String value) {
        this.footer = value;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int value) {
        this.width = value;
    }

    public String getHeader() {
        return this.header;
    }

    public void setHeight(int value) {
        this.height = value;
    }

    public static class Section {
        int row;
        int column;
        int level;

        int rank;
        int padding;
        int span;
        int offset;

        String title;
        String subtitle;
        String imageUrl;
        String iconUrl;

        String body;
        String caption;
        String footnote;
        String hint;

        String badge;
        String label;
        Boolean visible;

        ArrayList<Item> items;

        public ArrayList<Item> getItems() {
            return items;
        }

        public void setPadding(int value) {
            this.padding = value;
        }

        public void setVisible(Boolean value) {
            this.visible = value;
        }

        public void setIconUrl(String value) {
            this.iconUrl = value;
        }

        public void setItems(ArrayList<Item> value) {
            this.items = value;
        }

        public String getLabel() {
            return this.label;
        }

        public void setRank(int value) {
            this.rank = value;
        }

        public void setImageUrl(String value) {
            this.imageUrl = value;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setLevel(int value) {
            this.level = value;
        }

        public void setFootnote(String value) {
            this.footnote = value;
        }

        public String getBody() {
            return this.body;
        }

        public void setRow(int value) {
            this.row = value;
        }

        public void setBadge(String value) {
            this.badge = value;
        }

        public String getCaption() {
            return caption;
        }

        public void setColumn(int value) {
            this.column = value;
        }

        public void setLabel(String value) {
            this.label = value;
        }

        public int getRank() {
            return this.rank;
        }

        public void setSpan(int value) {
            this.span = value;
        }

        public void setHint(String value) {
            this.hint = value;
        }

        public int getLevel() {
            return level;
        }

        public void setOffset(int value) {
            this.offset = value;
        }

        public void setTitle(String value) {
            this.title = value;
        }

        public int getRow() {
            return row;
        }

        public void setSubtitle(String value) {
            this.subtitle = value;
        }

        public int getColumn() {
            return column;
        }

        public void setBody(String value) {
            this.body = value;
        }

        public void setCaption(String value) {
            this.caption = value;
        }

        public static class Item {
            String url;
            int order;
            int priority;
            int span;
            String icon;
            String name;
            int index;

            public String getName() {
                return name;
            }

            public void setIndex(int value) {
                this.index = value;
            }

            public void setName(String value) {
                this.name = value;
            }

            public int getIndex() {
                return this.index;
            }

            public void setSpan(int value) {
                this.span = value;
            }

            public String getIcon() {
                return this.icon;
            }

            public void setIcon(String value) {
                this.icon = value;
            }

            public String getUrl() {
                return this.url;
            }

            public void setPriority(int value) {
                this.priority = value;
            }

            public void setUrl(String value) {
                this.url = value;
            }

            public void setOrder(int value) {
                this.order = value;
            }

            public int getSpan() {
                return this.span;
            }

            public int getPriority() {
                return this.priority;
            }

            public int getOrder() {
                return this.order;
            }
        }
    }
}
