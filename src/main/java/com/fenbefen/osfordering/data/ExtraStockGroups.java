package com.fenbefen.osfordering.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtraStockGroups {

    /**
     * A list of extra stock group links.
     */
    public static List<ExtraStockGroupItem> ITEMS = new ArrayList<ExtraStockGroupItem>();

    /**
     * A map of extra stock group links, by ID.
     */
    public static Map<String, ExtraStockGroupItem> ITEM_MAP = new HashMap<String, ExtraStockGroupItem>();

    /**
     * Keyed by link id, so one stock item can appear in several links, one per group. A repeated
     * link id replaces the map entry, but the list keeps both.
     */
    public static void addItem(ExtraStockGroupItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    /**
     * Links a stock item to an extra group.
     */
    public static class ExtraStockGroupItem {
        public  String id ;

        public  String stockid ;

        public  String groupid;

        public ExtraStockGroupItem(String id, String stockid, String groupid) {
            this.id = id;
            this.stockid = stockid;
            this.groupid = groupid;
        }


    }
}
