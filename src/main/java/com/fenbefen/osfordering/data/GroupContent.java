package com.fenbefen.osfordering.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupContent {

    /**
     * A list of group items.
     */
    public static List<GroupItem> ITEMS = new ArrayList<GroupItem>();

    /**
     * A map of group items, by ID.
     */
    public static Map<String, GroupItem> ITEM_MAP = new HashMap<String, GroupItem>();

    public static void addItem(GroupItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    /**
     * A group item representing a piece of content.
     */
    public static class GroupItem {
        public  String id;
        public String parentid;
        public  String description;
        public int grtype;
        public int colorfont;
        public int colorback;

        public GroupItem(String id, int grtype, String description) {
            this.id = id;
            this.description = description;
            this.grtype = grtype;
        }

        /**
         * Builds the description path from the top parent down, joined with "@".
         */
        public String nesteledname(){
            // parentid must be set before calling, since the constructor leaves it null. Example:
            // C with parent B, B with parent A, and A with parent "0" gives "A@B@C".
            String endresult=description;
            String nextid=parentid;
            // Stops at an empty or "0" parent id, or at an id not in ITEM_MAP. A cycle of parent
            // ids never ends.
            while (!((nextid.isEmpty()) | (nextid.contentEquals("0")))){
                GroupItem myitem =ITEM_MAP.get(nextid);
                if (myitem!=null){
                    endresult=myitem.description+"@" +endresult;
                    nextid=myitem.parentid;
                } else nextid="";}
            return endresult;

        }


        @Override
        public String toString() {
            return description;
        }
    }
}
