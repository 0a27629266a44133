/*
 * Unit registry with the same shape: a shared list plus a map by id, updated together by addItem.
 * StockItem.toString uses a unit's name and qty.
 */
package com.fenbefen.osfordering.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnitContent {

    public static List<UnitItem> ITEMS = new ArrayList<UnitItem>();

    public static Map<String, UnitItem> ITEM_MAP = new HashMap<String, UnitItem>();

    public static void addItem(UnitItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    public static class UnitItem {
        public String id;
        public String name;
        /**
         * StockItem divides its on-hand quantity by this when it is above 1; it is null until set.
         */
        public Double qty;

        public UnitItem(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return "Unit : " + name;
        }
    }

}
