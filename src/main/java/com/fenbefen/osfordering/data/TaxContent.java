/*
 * Tax registry with the same shape: a shared list plus a map by id, updated together by addItem.
 * StockItem.toString reads rates from the map using its Taxid.
 */
package com.fenbefen.osfordering.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaxContent {

    public static List<TaxItem> ITEMS = new ArrayList<TaxItem>();

    public static Map<String, TaxItem> ITEM_MAP = new HashMap<String, TaxItem>();

    public static void addItem(TaxItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    public static class TaxItem {
        public String id;
        public String code;
        public String name;
        /**
         * Percentage, so 15 means 15%; the constructor leaves it null, which sends a tax-inclusive
         * StockItem.toString to its short form.
         */
        public Double rate;

        public TaxItem(String id, String code, String name) {
            this.id = id;
            this.code = code;
            this.name = name;
        }

        @Override
        public String toString() {
            return "Code :" + code + " name " + name;
        }
    }
}
