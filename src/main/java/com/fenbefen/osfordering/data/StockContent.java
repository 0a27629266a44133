/*
 * Keeps the stock catalogue in two shared static collections: a list in insertion order and a map
 * keyed by id, which addItem updates together. Each StockItem renders itself as a multi-line text
 * block. The price is raised by the rate of the tax found in TaxContent unless
 * OrderContent.osfpriceexcl is set. The unit comes from UnitContent, and the labels are static
 * fields on OrderContent.
 */
package com.fenbefen.osfordering.data;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockContent {

    public static List<StockItem> ITEMS = new ArrayList<StockItem>();

    public static Map<String, StockItem> ITEM_MAP = new HashMap<String, StockItem>();

    public static void addItem(StockItem item) {
        ITEMS.add(item);
        // A duplicate id replaces the map entry but leaves the earlier item in the list, so the
        // two collections can differ in size.
        ITEM_MAP.put(item.id, item);
    }

    public static class StockItem {
        public String id;
        public String content;
        public String code;
        public String barcode;
        public String description;
        public String group1;
        public String group2;
        public Double Price1;
        public Double Price2;
        public Double Price3;
        public String manufacturer;
        public String Taxid;
        public String unitid;
        public Double qtyonhand;

        /**
         * Prices and quantity start at zero and unitid at empty so toString has values to format;
         * barcode, groups, manufacturer and Taxid stay null.
         */
        public StockItem(String id, String code, String content) {
            this.id = id;
            this.content = content;
            this.code = code;
            Price1 = 0.0;
            Price2 = 0.0;
            Price3 = 0.0;
            unitid = "";
            qtyonhand = 0.0;
        }

        @Override
        public String toString() {
            DecimalFormat df = new DecimalFormat("0.00");
            DecimalFormat df2 = new DecimalFormat("0.#####");
            Double Price = Price1;

            String thereturnstring = "";
            try {
                // A null or unknown Taxid yields null here, and the price is then shown untaxed.
                TaxContent.TaxItem mytax = TaxContent.ITEM_MAP.get(Taxid);
                // Show the price including tax unless prices are shown excluding tax
                if (!OrderContent.osfpriceexcl)
                    if (mytax!=null)
                        if (mytax.rate!=0.0)
                            Price = Price * ((mytax.rate / 100) +1);
                // Example: Price1 10 with a rate of 15 becomes 10 * 1.15 = 11.50, printed with two
                // fixed decimals.
                thereturnstring = OrderContent.lsreference+":" + code + '\n'+OrderContent.litemprice+ ":" + df.format(Price)+'\n';
                if (UnitContent.ITEM_MAP.get(unitid) != null) {
                    thereturnstring += UnitContent.ITEM_MAP.get(unitid).toString() +'\n';
                    // Example: 24 on hand with a unit qty of 12 shows 2; df2 drops trailing zeros
                    // and keeps up to five decimals.
                    if (UnitContent.ITEM_MAP.get(unitid).qty>1)
                        thereturnstring += "Unit Qty onhand " + ":" + df2.format(qtyonhand / UnitContent.ITEM_MAP.get(unitid).qty) + '\n';
                }
                thereturnstring += "Qty onhand "+ ":" + df2.format(qtyonhand)+ '\n';
                thereturnstring += OrderContent.lsdescription + ":" + content + '\n';
            } catch (Exception e) {
                // Any exception, for example from a null price or unit qty, falls back to the
                // reference and description alone.
                thereturnstring = OrderContent.lsreference+":" + code + '\n'+OrderContent.lsdescription + ":" + content + '\n';
            }
            return thereturnstring;
        }
    }
}
