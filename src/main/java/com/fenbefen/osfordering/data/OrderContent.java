/*
 * Holds app-wide order settings, the label texts used when rendering, and the in-memory registry
 * of orders kept both as a list and as a map by id. Each OrderItem owns its detail lines in its
 * own list and map, and every add or delete of a line recomputes the order totals as the sum of
 * the line totals. toDataFileString writes an order as one tab- and "@_@"-separated record, and
 * dataStringToOrder reads that record back, rebuilding the lines through addItem.
 * toEmailTextString fills a placeholder template, and toHtmlString and toString render the order
 * for display. Labels are read at render time, so assigning them changes every later output.
 */
package com.fenbefen.osfordering.data;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.fenbefen.osfordering.data.OrderDetail.OrderDetailItem;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the orders, the order settings and the label texts.
 */
public class OrderContent {

    public static int iNExtDocid= 1;
    public static String linkpassword="";
    public static String emailtemplate="";
    /**
     * emailtemplate is read by toEmailTextString, and osfpriceexcl by OrderDetailItem.toString to
     * choose which total it shows.
     */
    public static boolean limitEditLine=false;
    public static boolean sendfilewithmail=false;
    public static boolean osfpriceexcl=false;
    public static boolean osfgroupstocklookup=false;

    /**
     * Label prefixes for the rendering methods here and in ClientItem and OrderDetailItem; each is
     * a plain mutable static.
     */
    public static String lid="Id";
    public static String lAddITemText="Item added";
    public static String leOrdStockcode="Stockcode";
    public static String ldocid="Docid";
    public static String lsreference="Reference";
    public static String lstockid="Stockid";
    public static String lsdescription="Description";
    public static String litemprice="Itemprice";
    public static String lqtyorder="qty";
    public static String ltotalexl="Excl";
    public static String ltotalinc="Incl";
    public static String ltaxid="Tax";
    public static String lorderdate="Orderdate";
    public static String lclientid="Client";
    public static String lgroup1="Group 1";
    public static String lgroup2="Group 2";
    public static String lemail="e-mail";
    public static String lcompanyname="companyname";
    public static String lcontact="contact";
    public static String lPostal1="postal 1";
    public static String lPostal2="postal 2";
    public static String lPostal3="postal 3";
    public static String lPostalcode="postal code";
    public static String lDeliver1="delivery 1";
    public static String lDeliver2="delivery 2";
    public static String lDeliver3="delivery 3";
    public static String lDelivercode="deliverycode";
    public static String lclient="client";
    public static String ltelephone1="phone number1";
    public static String ltelephone2="phone number2";
    public static String lwebsite="website";
    public static String lManufacturer="Manufacturer";
    public static String lExtraDesc="Extra description";

    /**
     * A list of order items.
     */
    public static List<OrderItem> ITEMS = new ArrayList<OrderItem>();

    /**
     * A map of order items, by ID.
     */
    public static Map<String, OrderItem> ITEM_MAP = new HashMap<String, OrderItem>();

    /**
     * As in ClientContent, a repeated id leaves two list entries but only the newest in the map.
     */
    public static void addItem(OrderItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    /**
     * An order with its detail lines.
     */
    public static class OrderItem {
        public  String id="";

        public  String orderno="";
        public  String sreference="";

        public boolean exclusive=false;

        /**
         * Both totals are overwritten by RecalcTotals on every line add or delete, so values set
         * directly last only until the next line change.
         */
        public Double totalexl=0.0;

        public Double totalinc=0.0;
        /**
         * Defaults to the moment the order object is created.
         */
        public Date orderdate = new Date();
        public String clientid="";
        public String group1 ="";

        public String group2="";
        public String email="";
         public String companyname="";

        public String contact="";
        public String Postal1 = "";
        public String Postal2 = "";
        public String Postal3 = "";
        public String Postalcode = "";

        public String Deliver1 = "";
        public String Deliver2 = "";
        public String Deliver3 = "";

        public String Delivercode = "";
        public String taxid="";

        /**
         * Inside OrderItem, an unqualified ITEMS or ITEM_MAP means these per-order lines, not the
         * static order registry of the outer class.
         */
        public List<OrderDetailItem> ITEMS = new ArrayList<OrderDetailItem>();

        /**
         * A map of the order lines, by ID.
         */
        public Map<String, OrderDetailItem> ITEM_MAP = new HashMap<String, OrderDetailItem>();


        public OrderItem(String id, String orderno,String sreference) {
            this.id = id;
            this.orderno=orderno;
            this.sreference=sreference;

        }
        /**
         * After adding the line, the order totals are recomputed from all lines.
         */
        public void addItem(OrderDetailItem item){
            ITEMS.add(item);
            ITEM_MAP.put(item.id,item);
            this.RecalcTotals();
        }
        /**
         * The map entry goes by id, but ITEMS.remove uses equals, which OrderDetailItem does not
         * override, so the list entry goes only when this exact object is passed.
         */
        public void DeleteItem(OrderDetailItem item){
            ITEM_MAP.remove(item.id);
            ITEMS.remove(item);
            totalexl=0.0;
            totalinc=0.0;
            this.RecalcTotals();

        }
        /**
         * Sums every line, e.g. lines with totalexl 10.0 and 5.5 give 15.5. A line holding a null
         * total would throw when unboxed; lines default to 0.0.
         */
        public void RecalcTotals(){
            totalexl=0.0;
            totalinc=0.0;
            for(int i=0;i<ITEMS.size();i++)  {
                this.totalexl+=ITEMS.get(i).totalexl;
                this.totalinc+=ITEMS.get(i).totalinc;
            }
        }
        /**
         * Reads an order written by toDataFileString: header and lines are
         * separated by "@_@", fields by tabs.
         */
        public void dataStringToOrder(String astring){
            // Segment 0 is the header, and each further segment is one line. A string made only of
            // "@_@" splits to an empty array, so the length check then skips everything.
            String[] data =astring.split("@_@");
            if (data.length>0) {
                 String[] line = data[0].split("\t");
                // Needs at least 20 header fields (indices 0 to 19); a shorter header leaves the
                // order unchanged and reads no lines. The trailing "END" written by
                // toDataFileString keeps String.split from dropping empty trailing fields.
                if (line.length>19){
                    this.id = line[0];
                    this.orderno=line[1];
                    this.sreference=line[2];
                    // A non-numeric total throws NumberFormatException, which is not caught here,
                    // leaving id, orderno and sreference already overwritten.
                    this.totalexl=Double.valueOf(line[3]);
                    this.totalinc=Double.valueOf(line[4]);
                    // Same pattern that toDataFileString writes; an unparseable field, e.g. an
                    // empty one, falls back to the current time.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                    try {
                        Date date = formatter.parse( line[5] );
                        this.orderdate=date;
                    }
                    catch (ParseException e){
                        this.orderdate= new Date();
                    }
                    this.clientid=line[6];
                    this.group1 =line[7];
                    this.group2=line[8];
                    this.email=line[9] ;
                    this.companyname=line[10] ;
                    this.contact=line[11] ;
                    this.Postal1=line[12] ;
                    this.Postal2=line[13] ;
                    this.Postal3=line[14] ;
                    this.Postalcode=line[15] ;
                    this.Deliver1=line[16] ;
                    this.Deliver2=line[17] ;
                    this.Deliver3=line[18] ;
                    this.Delivercode=line[19] ;
                    // Reset first so that shorter records without fields 20 and 21 get these
                    // defaults rather than keeping the old values.
                    this.exclusive=false;
                    this.taxid="";
                    if (line.length>20){
                        this.exclusive=line[20].contentEquals("true");
                    }
                    if (line.length>21){
                        this.taxid=line[21] ;
                    }
                    // Each line segment needs at least 10 fields; shorter segments are skipped
                    // without notice. Lines are appended to any lines the order already holds.
                    for (int i=1; i<data.length;i++ ) {
                        line = data[i].split("\t");
                        if (line.length>9) {
                            // The constructor order is (id, sreference, sdescription, docid),
                            // hence indices 0, 2, 4, 1; the assignments below repeat those values
                            // and add stockid.
                            OrderDetailItem newitem = new OrderDetailItem(line[0], line[2], line[4], line[1]);
                            newitem.docid = line[1];
                            newitem.sreference = line[2];
                            newitem.stockid = line[3];
                            newitem.sdescription = line[4];
                            try {
                                // Only a bad price is caught, leaving itemprice at 0.0; bad
                                // quantity or totals below throw out of the whole load.
                                newitem.itemprice = Double.valueOf(line[5]);

                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            newitem.qtyorder = Double.valueOf(line[6]);
                            newitem.totalexl = Double.valueOf(line[7]);
                            newitem.totalinc=Double.valueOf(line[8]);
                            newitem.taxid=line[9];
                            if (line.length>10){
                                newitem.unitid=line[10] ;
                            }
                            if (line.length>11){
                                newitem.comment=line[11] ;
                            }
                            // addItem recalculates totals, so once any line is read the header
                            // totals from fields 3 and 4 are replaced by the sum of the lines.
                            this.addItem(newitem);
                        }
                    }
                }

            }
        }
        /**
         * Uses the configured template, or a default layout when it is empty. Each placeholder is
         * replaced everywhere it occurs. The default has no delivery or taxid placeholders, so
         * those replacements take effect only in a custom template. Every field used must be
         * non-null, since String.replace throws on a null replacement.
         */
        public String toEmailTextString() {
            DecimalFormat df = new DecimalFormat("0.00");
            // A pattern ending in the separator always prints it, e.g. 3.0 becomes "3.", and the
            // substring below cuts that last character off again.
            DecimalFormat dfqty = new DecimalFormat("0.");
            String outresult = OrderContent.emailtemplate;
            if (outresult.isEmpty()) {
                outresult = OrderContent.lsreference + ":" + "<@sreference@>" +
                        '\n' + OrderContent.ltotalexl + ":" + "<@totalexl@>" +
                        '\n' + OrderContent.ltotalinc + ":" + "<@totalinc@>" +
                        '\n' + OrderContent.lorderdate + ":" + "<@orderdate@>" +
                        '\n' + OrderContent.lcompanyname + ":" + "<@companyname@>" +
                        '\n' + OrderContent.lcontact + ":" + "<@contact@>" +
                        '\n' + OrderContent.lPostal1 + ":" + "<@Postal1@>" +
                        '\n' + OrderContent.lPostal2 + ":" + "<@Postal2@>" +
                        '\n' + OrderContent.lPostal3 + ":" + "<@Postal3@>" +
                        '\n' + OrderContent.lPostalcode + ":" + "<@Postalcode@>" +
                        '\n' + "<@items@>";
            };
            outresult = outresult.replace("<@sreference@>", this.sreference);
            outresult = outresult.replace("<@totalexl@>", df.format(this.totalexl));
            outresult = outresult.replace("<@totalinc@>", df.format(this.totalinc));
            outresult = outresult.replace("<@orderdate@>", DateFormat.format("yyyy/MM/dd",this.orderdate));
            outresult = outresult.replace("<@companyname@>", this.companyname);
            outresult = outresult.replace("<@contact@>", this.contact);
            outresult = outresult.replace("<@Postal1@>", this.Postal1);
            outresult = outresult.replace("<@Postal2@>", this.Postal2);
            outresult = outresult.replace("<@Postal3@>", this.Postal3);
            outresult = outresult.replace("<@Postalcode@>", this.Postalcode);
            outresult = outresult.replace("<@Deliver1@>", this.Deliver1);
            outresult = outresult.replace("<@Deliver2@>", this.Deliver2);
            outresult = outresult.replace("<@Deliver3@>", this.Deliver3);
            outresult = outresult.replace("<@Delivercode@>", this.Delivercode);
            outresult = outresult.replace("<@taxid@>", this.taxid);
            String itemlines = "";

            // one fixed-width text line per order line: qty, reference, description, total incl
            for (int i = 0; i < ITEMS.size(); i++) {

                OrderDetailItem aitem = ITEMS.get(i);
                // Right-aligns the quantity in 7 characters, e.g. "3." padded to "        3." and
                // cut at [2,9) gives six spaces then "3".
                String padded = ("        " + dfqty.format(aitem.qtyorder));
                itemlines += padded.substring(padded.length() - 8, padded.length() - 1);
                // Pads or cuts the reference to exactly 15 characters and the description below to
                // 20, so long texts are truncated.
                padded = (aitem.sreference + "                                                  ");
                itemlines += " " + padded.substring(0, 15);
                padded = (aitem.sdescription + "                                                ");
                itemlines += " " + padded.substring(0, 20);
                // Right-aligns the inclusive total in the last 14 characters, e.g. "12.50" becomes
                // 9 spaces plus "12.50"; each line is thus 59 characters wide.
                padded = ("                              " + df.format(aitem.totalinc));
                itemlines += " " + padded.substring(padded.length() - 14, padded.length());
                itemlines += '\n';
                // A non-empty comment goes on its own unpadded line under its item; a null comment
                // would throw.
                if (!aitem.comment.isEmpty()) {
                    itemlines += aitem.comment + '\n';
                }
            }
            outresult=outresult.replace("<@items@>", itemlines);
            return outresult;
        }

        /**
         * HTML-escapes the text before wrapping it in a white font tag, so characters such as '<'
         * in order fields cannot alter the markup.
         */
        public String FormatFont(String datain) {
            return "<FONT color=#ffffff>" + TextUtils.htmlEncode(datain) + "</FONT>";
        }
        /**
         * Builds a two-column table: document number and exclusive total, the inclusive total as a
         * heading, date and company, contact and postal label, then the address.
         */
        public String toHtmlString() {
            DecimalFormat df = new DecimalFormat("0.00");

            String outresult = "<table>";
            outresult += "<tr><td>" + FormatFont(OrderContent.ldocid + ":" + this.orderno)
                    +  "</td><td align=right>" +  FormatFont(OrderContent.ltotalexl + ":" + df.format(this.totalexl)) + "</td></tr>";
            outresult += "<tr><td><h2>" + FormatFont(OrderContent.ltotalinc)
                    + "</h2></td><td align=right><h2>" + FormatFont(df.format(this.totalinc)) + "</h2></td></tr>";
            outresult += "<td>" +  FormatFont(OrderContent.lorderdate + ":" + DateFormat.format("yyyy/MM/dd", this.orderdate)) +  "</td>"
                    +"<td>" + FormatFont(OrderContent.lcompanyname + ":" + this.companyname) + "</td></tr>";
            outresult += "<td>" + FormatFont(OrderContent.lcontact + ":" + this.contact) +  "</td>"
                    + "<td>" +  FormatFont(OrderContent.lPostal1) + "</td></tr>";
            outresult += "<td>" +  FormatFont(this.Postal1+" "+this.Postal2) + "</td>"
                    + "<td>" + FormatFont(this.Postal3+" "+this.Postalcode ) + "</td></tr>";
            outresult += "</table>";

            return outresult;
        }
        public String toDataFileString(){
            String outresult = this.id + '\t' + this.orderno+'\t'+this.sreference+ '\t'
                    +this.totalexl.toString()+'\t'+this.totalinc.toString()+'\t';
            outresult+=DateFormat.format("yyyy/MM/dd", this.orderdate).toString()+'\t';
            outresult+=this.clientid + '\t' + this.group1 + '\t' + this.group2+ '\t'
                    +  this.email +  '\t' + this.companyname +  '\t' + this.contact+'\t';
            outresult+= this.Postal1 + '\t' + this.Postal2+ '\t' +  this.Postal3 +
                    '\t' + this.Postalcode +'\t' + this.Deliver1  + '\t' + this.Deliver2  +  '\t' + this.Deliver3  +
                    '\t' + this.Delivercode+ '\t' + Boolean.toString(this.exclusive) + '\t' + this.taxid
                    + '\t' + "END";
            for (int i = 0; i < ITEMS.size(); i++) {
                OrderDetailItem aitem = ITEMS.get(i);
                outresult+="@_@" + aitem.id+ '\t' + aitem.docid+'\t'+aitem.sreference+ '\t'+aitem.stockid + '\t' +
                        aitem.sdescription + '\t' +aitem.itemprice+ '\t' + aitem.qtyorder + '\t' + aitem.totalexl
                        + '\t' + aitem.totalinc +'\t' + aitem.taxid + '\t' + aitem.unitid +'\t' + aitem.comment+'\t'
                        + "END";

            }
            return  outresult;
        }
        @Override
        public String  toString(){
            DecimalFormat df = new DecimalFormat("0.00");
            String Aresult="";
            // With a known client the client card is included, and it ends with its own underline;
            // otherwise that line is left empty.
            ClientContent.ClientItem clitem=ClientContent.ITEM_MAP.get(this.clientid);
            if (clitem!=null){
                Aresult = OrderContent.ldocid + ":" + orderno + '\n'+ OrderContent.lorderdate + ":" +DateFormat.format("yyyy/MM/dd", orderdate)+ '\n'
                    + OrderContent.ltotalinc + ":" +df.format(totalinc)+ '\n'
                    + OrderContent.lclientid + ":" +clitem.toString() +'\n'+ this.email+ " "+ this.companyname+ " "+ this.contact+ " "+ this.Postal1+ " " +this.Postalcode+ " " +this.Postal2+" " +this.Postal3;
            }else Aresult = OrderContent.ldocid + ":" + orderno + '\n'+ OrderContent.lorderdate + ":" +DateFormat.format("yyyy/MM/dd", orderdate)+ '\n'
                    + OrderContent.ltotalinc + ":" +df.format(totalinc)+ '\n'
                    +'\n'+ this.email+ " "+ this.companyname+ " "+ this.contact+ " "+ this.Postal1+ " " +this.Postalcode+ " " +this.Postal2+" " +this.Postal3;
            // The reference line is added only when the reference is non-empty.
            if (!this.sreference.isEmpty()) {
                Aresult = Aresult + '\n' +lsreference+":" + sreference;
            }
            Aresult = Aresult + '\n' + "----------------------------------";
            return Aresult;
        }
    }
}
