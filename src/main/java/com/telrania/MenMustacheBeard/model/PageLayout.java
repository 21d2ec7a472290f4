/*
 * Describes a page layout as a tree: the page has a type, name, position and size plus a list of
 * sections, and each section carries placement, rotation and text styling (font, size, weight,
 * style, colour, justification, line height, uppercase) or an image source, and may hold its own
 * list of items with position, size, type and source. The section and item lists are stored and
 * returned by reference, so changes made through a getter's list show up in the layout. Setters do
 * no validation, and int fields read 0 when never set.
 */
package com.telrania.MenMustacheBeard.model;

import java.util.ArrayList;

public class PageLayout {
   /**
    * Null until setSections is called; getSections then returns this same list object, not a copy.
    */
   private ArrayList<Section> sections;
    /**
     * Page size, read back through getWidth and getHeight; both read 0 until their setters run.
     */
    int width;
    int height;

    int x;
    int y;

    String type;
    String name;

    public ArrayList<Section> getSections() {
        return sections;
    }

    public void setSections(ArrayList<Section> value) {
        this.sections = value;
    }

    public void setX(int value) {
        this.x = value;
    }

    public void setType(String value) {
        this.type = value;
    }

    public int getWidth() {
        return this.width;
    }

    public void setY(int value) {
        this.y = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int value) {
        this.width = value;
    }

    public String getType() {
        return this.type;
    }

    public void setHeight(int value) {
        this.height = value;
    }

    /**
     * One block on the page; a single class carries fields for text (text, font, size, colour,
     * justification), shapes (shapeType) and images (src) alike, and fields a section does not use
     * keep their defaults of 0 or null.
     */
    public static class Section {
        int width;
        int height;
        int y;

        int x;
        int rotation;
        int lineHeight;
        int size;

        String shapeType;
        String type;
        String weight;
        String style;

        String name;
        String color;
        String justification;
        String text;

        String font;
        String src;
        /**
         * Boxed Boolean, so it stays null rather than false when never set; unboxing it into a
         * boolean while null would throw NullPointerException.
         */
        Boolean uppercase;

        /**
         * Child elements of this section; null unless setItems was called, and getItems hands back
         * this same list.
         */
        ArrayList<Item> items;

        public ArrayList<Item> getItems() {
            return items;
        }

        public void setRotation(int value) {
            this.rotation = value;
        }

        public void setUppercase(Boolean value) {
            this.uppercase = value;
        }

        public void setStyle(String value) {
            this.style = value;
        }

        public void setItems(ArrayList<Item> value) {
            this.items = value;
        }

        public String getSrc() {
            return this.src;
        }

        public void setX(int value) {
            this.x = value;
        }

        public void setWeight(String value) {
            this.weight = value;
        }

        public String getType() {
            return type;
        }

        public void setY(int value) {
            this.y = value;
        }

        public void setJustification(String value) {
            this.justification = value;
        }

        public String getName() {
            return this.name;
        }

        public void setWidth(int value) {
            this.width = value;
        }

        public void setFont(String value) {
            this.font = value;
        }

        public String getColor() {
            return color;
        }

        public void setHeight(int value) {
            this.height = value;
        }

        public void setSrc(String value) {
            this.src = value;
        }

        public int getX() {
            return this.x;
        }

        public void setLineHeight(int value) {
            this.lineHeight = value;
        }

        public void setText(String value) {
            this.text = value;
        }

        public int getY() {
            return y;
        }

        public void setSize(int value) {
            this.size = value;
        }

        public void setShapeType(String value) {
            this.shapeType = value;
        }

        public int getWidth() {
            return width;
        }

        public void setType(String value) {
            this.type = value;
        }

        public int getHeight() {
            return height;
        }

        public void setName(String value) {
            this.name = value;
        }

        public void setColor(String value) {
            this.color = value;
        }

        /**
         * A child element of a section, holding a name, type, source and an integer rectangle of
         * x, y, width and height, each settable and readable.
         */
        public static class Item {
            String name;
            int height;
            int width;
            int y;
            String type;
            String src;
            int x;

            public String getSrc() {
                return src;
            }

            public void setX(int value) {
                this.x = value;
            }

            public void setSrc(String value) {
                this.src = value;
            }

            public int getX() {
                return this.x;
            }

            public void setY(int value) {
                this.y = value;
            }

            public String getType() {
                return this.type;
            }

            public void setType(String value) {
                this.type = value;
            }

            public String getName() {
                return this.name;
            }

            public void setWidth(int value) {
                this.width = value;
            }

            public void setName(String value) {
                this.name = value;
            }

            public void setHeight(int value) {
                this.height = value;
            }

            public int getY() {
                return this.y;
            }

            public int getWidth() {
                return this.width;
            }

            public int getHeight() {
                return this.height;
            }
        }
    }
}
