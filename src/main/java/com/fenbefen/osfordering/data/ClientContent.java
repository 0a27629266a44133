/*
 * Keeps an in-memory registry of clients, held twice: in insertion order in ITEMS and keyed by id
 * in ITEM_MAP, and addItem fills both together. ClientItem carries a client's code, name, postal
 * and delivery address, phone, mail, pricing and tax fields. Unset fields start as empty strings
 * or zero. Its toString builds a multi-line text card from the postal fields, using the client
 * label from OrderContent and a country name from CountryContent.
 */
package com.fenbefen.osfordering.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientContent {

    /**
     * A list of Client items.
     */
    public static List<ClientItem> ITEMS = new ArrayList<ClientItem>();

    /**
     * A map of Client items, by ID.
     */
    public static Map<String, ClientItem> ITEM_MAP = new HashMap<String, ClientItem>();

    /**
     * A repeated id adds a second list entry while the map keeps only the newest, so ITEMS can
     * then hold more entries than ITEM_MAP.
     */
    public static void addItem(ClientItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    /**
     * A Client item representing a piece of content.
     */
    public static class ClientItem {
        public  String id = "";
        public  String code = "";
        public  String name = "";
        public Integer group1 = 0;

        public Integer group2 = 0;

        public  String postal1 = "";
        public  String postal2 = "";
        public  String postal3 = "";

        public  String postalcode = "";

        public Integer postalCounty = 0;

        public String Del1 = "";
        public String Del2 = "";
        public String Del3 = "";
        public String Delcode = "";
        public Integer DelCounty = 0;

        public String telephone1 = "";
        public String telephone2 = "";
        public String fax = "";
        public String email = "";
        public String reference = "";


        public String website = "";
        public Integer priceid = 0;

        public String language = "";
        /**
         * Unlike the other text fields, the default here is the text "0".
         */
        public String deftaxidid = "0";

        public ClientItem(String id, String code, String name) {
            this.id = id;
            this.code = code;
            this.name = name;
        }

        @Override
        public String toString() {

            String myreturn = OrderContent.lclient + ":" +code + '\n'+name + '\n'+postal1+'\n'
                    + postalcode+" "+postal2+'\n'+postal3;
            // The Integer postalCounty is the lookup key, so the default 0 adds a name only if
            // CountryContent holds an entry for 0.
            if(CountryContent.ITEM_MAP.get(postalCounty)!=null)
                myreturn+=" "+CountryContent.ITEM_MAP.get(postalCounty).name;
            myreturn=myreturn+
                    '\n' +reference;
            // Trimming before the underline drops trailing blank lines left by empty trailing
            // fields, such as an empty reference; blank lines in the middle stay.
            myreturn=myreturn.trim();
            myreturn=myreturn+
                    '\n' +"___________________________";

            return myreturn;
        }
    }
}
