/*
 * OrderDetailItem is one order line with stock reference, description, unit price, quantity,
 * totals, unit, tax and comment; OrderDetail only encloses it. Its toString renders the line for
 * display, using OrderContent labels and setting and UnitContent unit names.
 */
package com.fenbefen.osfordering.data;

import java.text.DecimalFormat;

public class OrderDetail {
    public static class OrderDetailItem {
        public String id;
        public String sreference="";
        public String docid;
        public String stockid="";
        public String sdescription="";
        public Double itemprice=0.0;

        /**
         * Quantity starts at 1.
         */
        public Double qtyorder=1.0;
        public Double totalexl=0.0;
        public Double totalinc=0.0;
        public String unitid="";
        public String taxid ="";
        public String comment = "";

        /**
         * Only these four fields are set here; stockid stays "" and the amounts stay zero until
         * assigned.
         */
        public OrderDetailItem(String id, String sreference, String sdescription, String docid) {
            this.id = id;
            this.sdescription = sdescription;
            this.sreference=sreference;
            this.docid=docid;
        }

        @Override

        public String toString() {
            // ".00" prints 0.5 as ".50" with no leading zero; "0.######" drops trailing zeros,
            // e.g. 2.0 as "2" and 1.25 as "1.25".
            DecimalFormat df = new DecimalFormat(".00");
            DecimalFormat df2 = new DecimalFormat("0.######");
            String myreturndesc;
            // stockid defaults to "", so the description-only branch runs only when it was set to
            // null.
            if (this.stockid!=null) {
                myreturndesc=OrderContent.leOrdStockcode+":" + this.sreference + " " + this.sdescription +'\n'
                        +OrderContent.lqtyorder+" " + df2.format(this.qtyorder);
                // The unit name is added only when unitid is found in UnitContent.
                if (UnitContent.ITEM_MAP.get(unitid)!=null){
                    myreturndesc+=" "+UnitContent.ITEM_MAP.get(unitid).name;}

                // The setting picks the exclusive or the inclusive total for every line shown.
                if (OrderContent.osfpriceexcl){
                    myreturndesc+=" "+OrderContent.ltotalexl + " " + df.format(this.totalexl)+'\n';
                }else {
                    myreturndesc+=" "+OrderContent.ltotalinc + " " + df.format(this.totalinc)+'\n';}
           }else{
                myreturndesc="description :" + this.sdescription + "\n";
        }
            if (!this.comment.isEmpty()) {
                myreturndesc+='\n'  + this.comment +'\n';
            }
            myreturndesc+="____________________";
        return myreturndesc;
    }

    }
}
