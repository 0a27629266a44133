/*
 * Each test starts from reset statics and sample files. The first test drives the real screens: an
 * ORD_20.txt written beforehand is opened for editing, and a scan result is fed back to add a
 * line. The other tests use OrderContent.OrderItem directly, for totals on add and delete, the
 * order file written and read back, and the layout of the e-mail text.
 */
package com.fenbefen.osfordering;

import static com.fenbefen.osfordering.AppTestSupport.click;
import static com.fenbefen.osfordering.AppTestSupport.next;
import static com.fenbefen.osfordering.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.fenbefen.osfordering.data.OrderContent;
import com.fenbefen.osfordering.data.OrderDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

/** The rules that the order jobs rest on: line ids, totals, the order file and the e-mail text. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
        AppTestSupport.putSampleData();
    }

    /**
     * Unit price is derived as excl / qty, so a qty of 0 gives an infinite price; incl is set as
     * given and not worked out from a tax rate.
     */
    private static OrderDetail.OrderDetailItem line(String id, String ref, String desc, double qty, double excl,
            double incl) {
        OrderDetail.OrderDetailItem line = new OrderDetail.OrderDetailItem(id, ref, desc, "20");
        line.qtyorder = qty;
        line.itemprice = excl / qty;
        line.totalexl = excl;
        line.totalinc = incl;
        return line;
    }

    @Test
    public void aNewLineTakesTheHighestNumericLineIdPlusOne() throws Exception {
        OrderContent.OrderItem saved = new OrderContent.OrderItem("20", "20", "");
        saved.addItem(line("1", "A", "a", 1, 1, 1));
        saved.addItem(line("3", "B", "b", 1, 1, 1));
        // With line ids 1, 3 and x, the new line must get 4; the id x is not a number and must not
        // stop the numbering.
        saved.addItem(line("x", "C", "c", 1, 1, 1));
        // The file is written before the app starts, so the orders screen finds it in the files
        // dir when it opens.
        Files.write(new File(AppTestSupport.context().getFilesDir(), "ORD_20.txt").toPath(),
                saved.toDataFileString().getBytes(StandardCharsets.UTF_8));
        MainSetupSelectActivity start = startApp();
        click(start, R.id.bDoOrder);
        OrderscreenActivity orders = next(start, OrderscreenActivity.class);
        GridView grid = (GridView) orders.findViewById(R.id.ordersgrid);
        // performItemClick with a bare TextView picks grid item 0 without laying out the grid.
        grid.performItemClick(new TextView(orders), 0, 0);
        click(orders, R.id.bEditOrder);
        OrderDetailActivity order = next(orders, OrderDetailActivity.class);

        click(order, R.id.bScanbarcode);
        // receiveResult hands the scanner request back with SCAN_RESULT set, as a scanner would
        // return it.
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "6001000000011"));
        OrderContent.OrderItem item = OrderContent.ITEM_MAP.get("20");
        // The line is added to the order in the static map, found by id 20.
        assertEquals(4, item.ITEMS.size());
        assertEquals("4", item.ITEMS.get(3).id);
    }

    @Test
    public void totalsAreTheSumOfTheLinesAndDeletingRecalculates() {
        OrderContent.OrderItem order = new OrderContent.OrderItem("1", "1", "");
        OrderDetail.OrderDetailItem first = line("1", "A", "a", 1, 10.0, 11.5);
        order.addItem(first);
        order.addItem(line("2", "B", "b", 1, 5.0, 5.75));
        // 15.0 is 10.0 + 5.0 and 17.25 is 11.5 + 5.75; the 1e-9 delta allows for double rounding.
        assertEquals(15.0, order.totalexl, 1e-9);
        assertEquals(17.25, order.totalinc, 1e-9);
        order.DeleteItem(first);
        // After the first line is removed only the 5.0 line is left, and deleting that one too
        // brings the incl total to 0.
        assertEquals(5.0, order.totalexl, 1e-9);
        order.DeleteItem(order.ITEMS.get(0));
        assertEquals(0.0, order.totalinc, 1e-9);
    }

    @Test
    public void theOrderFileReadsBackAsWritten() throws Exception {
        OrderContent.OrderItem order = new OrderContent.OrderItem("31", "A-31", "PO 9");
        order.orderdate = new SimpleDateFormat("yyyy/MM/dd").parse("2026/03/04");
        order.clientid = "3";
        order.email = "info@durbansupplies.example";
        order.companyname = "Durban Supplies";
        order.Postal1 = "40 Smith Street";
        order.Delivercode = "4001";
        order.exclusive = true;
        order.taxid = "VAT4003";
        OrderDetail.OrderDetailItem box = line("1", "BRU04", "Paint brush 50mm", 2, 144.0, 144.0);
        box.stockid = "4";
        box.unitid = "2";
        box.taxid = "0";
        box.comment = "blue handles";
        order.addItem(box);
        order.addItem(line("2", "ROL05", "Paint roller", 1, 45.0, 45.0));

        OrderContent.OrderItem back = new OrderContent.OrderItem("0", "0", "");
        back.dataStringToOrder(order.toDataFileString());
        // Writing the read-back order again must give the same string; the field checks after it
        // catch a field that both directions could drop alike.
        assertEquals(order.toDataFileString(), back.toDataFileString());
        assertEquals("A-31", back.orderno);
        assertEquals(order.orderdate, back.orderdate);
        assertTrue(back.exclusive);
        assertEquals("VAT4003", back.taxid);
        assertEquals("blue handles", back.ITEMS.get(0).comment);
        assertEquals("2", back.ITEMS.get(0).unitid);
        // 189.0 is 144.0 + 45.0 from the two lines read back.
        assertEquals(189.0, back.totalexl, 1e-9);

        OrderContent.OrderItem untouched = new OrderContent.OrderItem("7", "7", "");
        // Only five tab-separated fields, so the receiving order must keep what it had; its id is
        // the field checked.
        untouched.dataStringToOrder("8\t8\tshort header\t1.0\t1.0");
        assertEquals("a header of fewer than 20 fields is ignored", "7", untouched.id);
    }

    @Test
    public void emailLinesAreFixedWidthWithTheCommentOnItsOwnRow() {
        OrderContent.OrderItem order = new OrderContent.OrderItem("5", "5", "R1");
        OrderDetail.OrderDetailItem longOne = line("1", "REFERENCE-LONGER-THAN-15", "A description longer than twenty",
                12, 1200.0, 1380.0);
        longOne.comment = "fragile";
        order.addItem(longOne);
        String text = order.toEmailTextString();
        // The header gives the reference R1 and the excl total with two decimals; the line row is
        // qty right-aligned in 7 characters, the reference cut to 15 (REFERENCE-LONGE), the
        // description cut to 20, then 8 spaces and the incl total 1380.00, with the comment on the
        // next row.
        assertTrue(text, text.startsWith(OrderContent.lsreference + ":R1\n" + OrderContent.ltotalexl + ":1200.00\n"));
        assertTrue(text, text.endsWith(OrderContent.lPostalcode + ":\n"
                + "     12 REFERENCE-LONGE A description longer        1380.00\nfragile\n"));
    }
}
