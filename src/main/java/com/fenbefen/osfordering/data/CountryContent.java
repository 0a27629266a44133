package com.fenbefen.osfordering.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountryContent {

    /**
     * A list of country items.
     */
    public static List<CountryItem> ITEMS = new ArrayList<CountryItem>();

    /**
     * A map of country items, by their numeric ID, the key that ClientItem.postalCounty holds.
     */
    public static Map<Integer, CountryItem> ITEM_MAP = new HashMap<Integer, CountryItem>();

    /**
     * An id that is not a number throws before the item is added to either collection.
     */
    public static void addItem(CountryItem item) {
        ITEM_MAP.put(Integer.valueOf(item.id.trim()), item);
        ITEMS.add(item);
    }

    /**
     * A country item representing a piece of content.
     */
    public static class CountryItem {
        public String id;
        public String name;

        public CountryItem(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
