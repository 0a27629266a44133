package com.fenbefen.osfordering.data;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImgContent {

    /**
     * A list of image items.
     */
    public static List<ImgItem> ITEMS = new ArrayList<ImgItem>();

    /**
     * A map of  items, by ID.
     */
    public static Map<String, ImgItem> ITEM_MAP = new HashMap<String, ImgItem>();

    /**
     * A repeated id replaces the map entry, but ITEMS keeps both items.
     */
    public static void addItem(ImgItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    /**
     * An image item representing a piece of content.
     */
    public static class ImgItem {
        public  String id;
        public  String name;

        /**
         * Null means no image file has been set for this item.
         */
        public File bmpfile=null;

        public ImgItem(String id, String name) {
            this.id = id;
            this.name = name;
        }



        @Override
        public String toString() {
            return name;
        }
    }
}
