/*
 * Robolectric tests that walk the ordering screens end to end: the saved-orders grid, a new
 * order's number and header, client and stock picks, line pricing, editing and deletion, barcode
 * scanning, saving, e-mailing and the signature pad. Each test starts from freshProcess and
 * putSampleData, then opens screens the way a user would, from the start screen or through
 * openNewOrder, and uses next to reach each screen the last step started. The open order is read
 * from OrderContent's static ITEMS and ITEM_MAP. After a pick, fields are checked only once the
 * detail screen has been paused and resumed. Orders are saved as ORD_<id>.txt files in the app's
 * files directory, which a later start reads back.
 */
package com.fenbefen.osfordering;

import static com.fenbefen.osfordering.AppTestSupport.click;
import static com.fenbefen.osfordering.AppTestSupport.next;
import static com.fenbefen.osfordering.AppTestSupport.openNewOrder;
import static com.fenbefen.osfordering.AppTestSupport.startApp;
import static com.fenbefen.osfordering.AppTestSupport.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbefen.osfordering.data.OrderContent;
import com.fenbefen.osfordering.data.OrderDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Every test begins from the same state: freshProcess first, then the sample data that the row
     * positions and prices below rely on.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
        AppTestSupport.putSampleData();
    }

    private static Context context() {
        return AppTestSupport.context();
    }

    /** A saved order of client 1 with two lines, as the order screen's OK writes it. */
    private static void saveSampleOrder() throws Exception {
        OrderContent.OrderItem order = new OrderContent.OrderItem("12", "12", "PO-77");
        order.clientid = "1";
        order.email = "orders@capehardware.example";
        order.companyname = "Cape Hardware";
        order.ITEMS.add(line("1", "HAM01", "Claw hammer", 3.0, 100.0, 345.0));
        order.ITEMS.add(line("2", "SCR02", "Screwdriver set", 1.0, 55.5, 63.83));
        // RecalcTotals runs after both lines are added so the header totals match them: excl 300 +
        // 55.5 = 355.50 and incl 345 + 63.83 = 408.83, the figures the grid and e-mail tests
        // expect.
        order.RecalcTotals();
        // The file is written straight into the app's files directory, where the orders screen
        // finds it once openOrders starts it.
        Files.write(new File(context().getFilesDir(), "ORD_12.txt").toPath(),
                order.toDataFileString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Excl is computed here as qty × price, while incl is taken as given and not derived from any
     * rate; for 3 at 100.0 that is 300 excl against the passed 345 incl. Tax and unit ids are both
     * "1".
     */
    private static OrderDetail.OrderDetailItem line(String id, String ref, String desc, double qty, double price,
            double incl) {
        OrderDetail.OrderDetailItem line = new OrderDetail.OrderDetailItem(id, ref, desc, "12");
        line.qtyorder = qty;
        line.itemprice = price;
        line.totalexl = qty * price;
        line.totalinc = incl;
        line.taxid = "1";
        line.unitid = "1";
        return line;
    }

    /**
     * With no link password set, the start screen's order button goes straight to the saved-orders
     * screen; PasswordGateTest shows the same button reaching a login once a password is set.
     */
    private static OrderscreenActivity openOrders() {
        MainSetupSelectActivity start = startApp();
        click(start, R.id.bDoOrder);
        return next(start, OrderscreenActivity.class);
    }

    /**
     * Fires the grid's item click for the given position, with a fresh TextView as the clicked row
     * view and the position passed again as the row id.
     */
    private static void tapOrder(OrderscreenActivity orders, int position) {
        GridView grid = (GridView) orders.findViewById(R.id.ordersgrid);
        grid.performItemClick(new TextView(orders), position, position);
    }

    @Test
    public void orderScreenListsTheSavedOrdersATapSelectsALongPressOpens() throws Exception {
        saveSampleOrder();
        OrderscreenActivity orders = openOrders();
        GridView grid = (GridView) orders.findViewById(R.id.ordersgrid);
        assertEquals(1, grid.getCount());
        String shown = grid.getAdapter().getItem(0).toString();
        assertTrue(shown, shown.startsWith("Doc no:12\nDate:"));
        // 408.83 is the saved order's incl total, so the entry shows the header totals rather than
        // a sum of its own.
        assertTrue(shown, shown.contains("Incl:408.83\nClient:Client:C001\nCape Hardware"));
        assertTrue(shown, shown.endsWith("Reference:PO-77\n----------------------------------"));
        // Edit, e-mail and sign stay disabled until an order is selected.
        for (int id : new int[] {R.id.bEditOrder, R.id.bsendeamil, R.id.NSignorder}) {
            assertFalse(orders.findViewById(id).isEnabled());
        }

        tapOrder(orders, 0);
        for (int id : new int[] {R.id.bEditOrder, R.id.bsendeamil, R.id.NSignorder}) {
            assertTrue(orders.findViewById(id).isEnabled());
        }
        // Edit passes the selected order's id to the detail screen in the selitem extra.
        click(orders, R.id.bEditOrder);
        assertEquals("12", next(orders, OrderDetailActivity.class).getIntent().getStringExtra("selitem"));

        // A long press clears the selection, so Edit is disabled again, and opens the same order
        // directly.
        grid.getOnItemLongClickListener().onItemLongClick(grid, new TextView(orders), 0, 0);
        assertFalse(orders.findViewById(R.id.bEditOrder).isEnabled());
        assertEquals("12", next(orders, OrderDetailActivity.class).getIntent().getStringExtra("selitem"));
    }

    @Test
    public void aNewOrderTakesTheNextNumberAndGetsTheClientPickedFromTheList() {
        // The counter is stored as a string in the setup preferences; the new order takes 57 as
        // its id and the stored value moves on to 58.
        context().getSharedPreferences("setup", Context.MODE_PRIVATE).edit().putString("nextdocid", "57").commit();
        ActivityController<OrderDetailActivity> controller = openNewOrder();
        OrderDetailActivity order = controller.get();
        OrderContent.OrderItem item = OrderContent.ITEM_MAP.get("57");
        assertNotNull(item);
        assertEquals("58", context().getSharedPreferences("setup", Context.MODE_PRIVATE).getString("nextdocid", ""));

        // Tapping client row 0 closes the client list at once, with no confirm step.
        click(order, R.id.borderselectclient);
        ClientItemListActivity clients = next(order, ClientItemListActivity.class);
        tapRow(((ClientItemListFragment) clients.getSupportFragmentManager()
                .findFragmentById(R.id.clientitem_list)).getListView(), 0);
        assertTrue(clients.isFinishing());
        // The header fields are checked only after a pause/resume cycle of the detail screen, the
        // same cycle it goes through when the list closes.
        controller.pause().resume();
        assertEquals("1", item.clientid);
        assertEquals("Cape Hardware", item.companyname);
        assertEquals("12 Long Street", item.Postal1);
        assertEquals("Cape Town", item.Postal2);
        assertEquals("8001", item.Postalcode);
        assertEquals("12 Long Street", item.Deliver1);
        assertEquals("orders@capehardware.example", item.email);
        assertEquals("the client's reference is the order's tax number", "VAT4001", item.taxid);
    }

    @Test
    public void whatARestartLeavesOpensNoLookupAndClosesAnOrderThatIsGone() {
        OrderscreenActivity orders = openOrders();
        // The lookup keys' empty values, as read back from the settings file after a restart.
        android.content.SharedPreferences keys = context().getSharedPreferences("order", Context.MODE_PRIVATE);
        // Removing the keys in a separate commit first means the next commit stores the new String
        // objects rather than keeping earlier values equal to them.
        keys.edit().remove("orderlookupstockend").remove("orderlookupclientend").commit();
        // new String gives values equal to the literal but not the same object as it.
        keys.edit().putString("orderlookupstockend", new String("")).putString("orderlookupclientend", new String("")).commit();
        // With these keys, New leaves the order screen on top with an order that has no lines and
        // client id "0".
        click(orders, R.id.BNew);
        next(orders, OrderDetailActivity.class);
        OrderContent.OrderItem item = OrderContent.ITEMS.get(0);
        assertEquals(0, item.ITEMS.size());
        assertEquals("0", item.clientid);

        // After the reset, recreating the detail screen from a saved-state bundle has no order to
        // show.
        AppTestSupport.freshProcess();
        OrderDetailActivity recreated = Robolectric.buildActivity(OrderDetailActivity.class).create(new Bundle()).get();
        assertTrue("the order is no longer in memory", recreated.isFinishing());
    }

    @Test
    public void theHeaderScreenSavesOrCancelsAndNoTaxMakesNewLinesTaxFree() {
        ActivityController<OrderDetailActivity> controller = openNewOrder();
        OrderDetailActivity order = controller.get();
        OrderContent.OrderItem item = OrderContent.ITEMS.get(0);

        // bEditLineOrder opens the order's header screen, not a line editor.
        click(order, R.id.bEditLineOrder);
        OrderClientDetaislActivity header = next(order, OrderClientDetaislActivity.class);
        ((EditText) header.findViewById(R.id.EordCompany)).setText("Walk-in");
        // Cancel finishes without copying the typed company into the order.
        click(header, R.id.bCancelDetails);
        assertTrue(header.isFinishing());
        assertEquals("", item.companyname);

        click(order, R.id.bEditLineOrder);
        header = next(order, OrderClientDetaislActivity.class);
        ((EditText) header.findViewById(R.id.EordCompany)).setText("Walk-in");
        ((EditText) header.findViewById(R.id.eOrdDel1)).setText("Gate 2");
        ((CheckBox) header.findViewById(R.id.cbNoTaxThisDoc)).setChecked(true);
        // Save copies the typed fields into the open order, and the no-tax box sets exclusive.
        click(header, R.id.bSaveDetails);
        assertEquals("Walk-in", item.companyname);
        assertEquals("Gate 2", item.Deliver1);
        assertTrue(item.exclusive);

        // A stock line added to a no-tax order gets tax id "0", so its incl total equals the 100.0
        // excl price.
        controller.pause().resume();
        addFromStockList(order, 0);
        assertEquals("0", item.ITEMS.get(0).taxid);
        assertEquals(100.0, item.totalinc, 1e-9);
    }

    /** "New" on the order screen, then a tap on a row of the stock list, then back. */
    private static void addFromStockList(OrderDetailActivity order, int row) {
        click(order, R.id.BNewStock);
        StockItemListActivity stock = next(order, StockItemListActivity.class);
        tapRow(((StockItemListFragment) stock.getSupportFragmentManager()
                .findFragmentById(R.id.stockitem_list)).getListView(), row);
        // Back closes the stock list and returns to the order screen that later steps keep using.
        stock.onBackPressed();
    }

    /**
     * The row is a position in the client list; the tests use row 0 as a client with a zero-rated
     * default tax "2", row 1 as one with no default and row 2 as one with a default of 0.
     */
    private static void pickClient(ActivityController<OrderDetailActivity> controller, int row) {
        click(controller.get(), R.id.borderselectclient);
        ClientItemListActivity clients = next(controller.get(), ClientItemListActivity.class);
        tapRow(((ClientItemListFragment) clients.getSupportFragmentManager()
                .findFragmentById(R.id.clientitem_list)).getListView(), row);
        controller.pause().resume();
    }

    @Test
    public void linesArePricedByUnitAndTaxedByTheItemOrTheClientsDefault() {
        ActivityController<OrderDetailActivity> controller = openNewOrder();
        OrderContent.OrderItem item = OrderContent.ITEMS.get(0);
        // Client row 1 has no default tax, so the box keeps its item tax "1": its unit price is 6
        // × 12.00 = 72.00, and 82.8 incl is 72 plus 15 percent. Line ids count up from "1" in the
        // order lines are added.
        pickClient(controller, 1);
        addFromStockList(controller.get(), 3);
        controller.pause().resume();
        OrderDetail.OrderDetailItem box = item.ITEMS.get(0);
        assertEquals("1", box.id);
        assertEquals("a box of 6 at 12.00", 72.0, box.itemprice, 1e-9);
        assertEquals("1", box.taxid);
        assertEquals(82.8, box.totalinc, 1e-9);

        // Client row 0's default tax "2" replaces the hammer's own, so its 100 excl gets nothing
        // added; the order's excl becomes 72 + 100 = 172.
        pickClient(controller, 0);
        addFromStockList(controller.get(), 0);
        OrderDetail.OrderDetailItem hammer = item.ITEMS.get(1);
        assertEquals("2", hammer.id);
        assertEquals("the client's default tax, zero rated", "2", hammer.taxid);
        assertEquals(100.0, hammer.totalinc, 1e-9);
        assertEquals(172.0, item.totalexl, 1e-9);

        // Client row 2's default of 0 counts as no default; row 5's line keeps tax "1", its 368
        // incl being 320 excl plus 15 percent.
        pickClient(controller, 2);
        addFromStockList(controller.get(), 4);
        assertEquals("a default of 0 leaves the item's tax", "2", item.ITEMS.get(2).taxid);
        addFromStockList(controller.get(), 5);
        assertEquals("1", item.ITEMS.get(3).taxid);
        assertEquals(368.0, item.ITEMS.get(3).totalinc, 1e-9);
    }

    @Test
    public void aSelectedLineIsEditedOrDeleted() {
        ActivityController<OrderDetailActivity> controller = openNewOrder();
        OrderDetailActivity order = controller.get();
        OrderContent.OrderItem item = OrderContent.ITEMS.get(0);
        addFromStockList(order, 0);
        addFromStockList(order, 1);
        controller.pause().resume();
        // With no line selected, both the line edit button (bCancel) and delete are disabled.
        assertFalse(order.findViewById(R.id.bCancel).isEnabled());
        assertFalse(order.findViewById(R.id.bDeleteline).isEnabled());

        ListView lines = (ListView) order.findViewById(R.id.orderitemslist_view);
        tapRow(lines, 0);
        assertTrue(order.findViewById(R.id.bCancel).isEnabled());
        assertTrue(order.findViewById(R.id.bDeleteline).isEnabled());

        // bCancel opens the line editor for the selected line.
        click(order, R.id.bCancel);
        OrderLineDetailActivity edit = next(order, OrderLineDetailActivity.class);
        EditText qty = (EditText) edit.findViewById(R.id.eOrdDetQty);
        EditText price = (EditText) edit.findViewById(R.id.eItemPrice);
        assertEquals("1", qty.getText().toString());
        assertEquals("100.00", price.getText().toString());
        // Comma decimals are accepted: once the quantity field loses focus the totals are
        // recalculated, 2.5 × 10.00 = 25.00 excl and 28.75 incl.
        qty.setText("2,5");
        price.setText("10,00");
        qty.getOnFocusChangeListener().onFocusChange(qty, false);
        assertEquals("25.00", ((EditText) edit.findViewById(R.id.eOrdDetExcl)).getText().toString());
        assertEquals("28.75", ((EditText) edit.findViewById(R.id.eOrdDetInc)).getText().toString());
        // An empty quantity blocks OK, and cancel then leaves the stored quantity at 1.
        qty.setText("");
        qty.getOnFocusChangeListener().onFocusChange(qty, false);
        click(edit, R.id.bLinedetailok);
        assertFalse("an empty quantity keeps the screen open", edit.isFinishing());
        click(edit, R.id.blinedetailcancel);
        assertEquals(Double.valueOf(1), item.ITEMS.get(0).qtyorder);

        // This time OK is pressed without the focus step and still stores the totals computed from
        // the typed text, plus the comment.
        click(order, R.id.bCancel);
        edit = next(order, OrderLineDetailActivity.class);
        ((EditText) edit.findViewById(R.id.eOrdDetQty)).setText("2,5");
        ((EditText) edit.findViewById(R.id.eItemPrice)).setText("10,00");
        ((EditText) edit.findViewById(R.id.eOrdDetComment)).setText("deliver first");
        click(edit, R.id.bLinedetailok);
        OrderDetail.OrderDetailItem first = item.ITEMS.get(0);
        assertEquals(25.0, first.totalexl, 1e-9);
        assertEquals(28.75, first.totalinc, 1e-9);
        assertEquals("deliver first", first.comment);
        // The order totals are checked after a pause/resume: 25 from the edited line plus 55.5
        // from the other.
        controller.pause().resume();
        assertEquals(25.0 + 55.5, item.totalexl, 1e-9);

        // Delete removes the selected first line, leaving SCR02, and the toast reports the new
        // incl total in 0.00 form.
        click(order, R.id.bDeleteline);
        assertEquals(1, item.ITEMS.size());
        assertEquals("SCR02", item.ITEMS.get(0).sreference);
        assertEquals(1, lines.getCount());
        assertEquals("Item deleted new total " + new java.text.DecimalFormat("0.00").format(item.totalinc),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        // A second press with no new tap also deletes, so the selection carries over to the line
        // now in row 0; with no lines left, delete is disabled.
        click(order, R.id.bDeleteline);
        assertEquals(0, item.ITEMS.size());
        assertFalse(order.findViewById(R.id.bDeleteline).isEnabled());
    }

    @Test
    public void limitLineEditLeavesOnlyQuantityAndCommentEditable() {
        // The limit flag is read from the setup preferences as the string "true".
        context().getSharedPreferences("setup", Context.MODE_PRIVATE).edit().putString("limitEditLine", "true").commit();
        ActivityController<OrderDetailActivity> controller = openNewOrder();
        OrderDetailActivity order = controller.get();
        addFromStockList(order, 0);
        controller.pause().resume();
        tapRow((ListView) order.findViewById(R.id.orderitemslist_view), 0);
        click(order, R.id.bCancel);
        Activity edit = next(order, OrderLineDetailActivity.class);
        assertTrue(edit.findViewById(R.id.eOrdDetQty).isEnabled());
        assertTrue(edit.findViewById(R.id.eOrdDetComment).isEnabled());
        // Under the limit, price, both totals and the description are locked in the line editor.
        for (int id : new int[] {R.id.eItemPrice, R.id.eOrdDetExcl, R.id.eOrdDetInc, R.id.eOrdDetDesc}) {
            assertFalse(edit.findViewById(id).isEnabled());
        }
    }

    @Test
    public void scanOffersTheScannerWhenThereIsNoneAndAddsTheScannedItem() {
        ActivityController<OrderDetailActivity> controller = openNewOrder();
        OrderDetailActivity order = controller.get();
        pickClient(controller, 1);
        // By default Robolectric does not check that a started intent resolves, so the scan button
        // starts the SCAN action for a result.
        click(order, R.id.bScanbarcode);
        Intent scan = shadowOf(order).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // Returning a code in SCAN_RESULT adds the matching stock line directly, with no list
        // shown.
        shadowOf(order).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "6001000000035"));
        OrderContent.OrderItem item = OrderContent.ITEMS.get(0);
        assertEquals(1, item.ITEMS.size());
        assertEquals("DRL03", item.ITEMS.get(0).sreference);
        assertEquals("a client with no default tax leaves the item's", 1033.85, item.totalinc, 1e-9);

        // checkActivities(true) makes starting an intent no app handles fail, so the next press
        // takes the no-scanner path and offers a download instead.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        click(order, R.id.bScanbarcode);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertEquals("Download scanner?", shadowOf(offer).getMessage().toString());
    }

    @Test
    public void okSavesTheOrderFileThatTheNextStartReloads() {
        ActivityController<OrderDetailActivity> controller = openNewOrder();
        OrderDetailActivity order = controller.get();
        // Client row 1 has no default tax, so with stock rows 0 and 3 the order comes to 100 + 72
        // = 172 excl and 115 + 82.8 = 197.8 incl.
        pickClient(controller, 1);
        addFromStockList(order, 0);
        addFromStockList(order, 3);
        controller.pause().resume();
        String id = OrderContent.ITEMS.get(0).id;
        // OK writes ORD_<id>.txt and closes the order screen.
        click(order, R.id.bOrderok);
        assertTrue(order.isFinishing());
        assertTrue(new File(order.getFilesDir(), "ORD_" + id + ".txt").exists());

        // After the reset, opening the orders screen loads the file back into ITEM_MAP, including
        // the client and each line's unit id; the box line's unit is "2".
        AppTestSupport.freshProcess();
        openOrders();
        OrderContent.OrderItem loaded = OrderContent.ITEM_MAP.get(id);
        assertEquals(2, loaded.ITEMS.size());
        assertEquals("2", loaded.clientid);
        assertEquals("Windhoek Tools", loaded.companyname);
        assertEquals(172.0, loaded.totalexl, 1e-9);
        assertEquals(197.8, loaded.totalinc, 1e-9);
        assertEquals("2", loaded.ITEMS.get(1).unitid);
    }

    @Test
    public void emailSendsTheOrderTextToTheClientWithTheSignatureAttached() throws Exception {
        saveSampleOrder();
        // The signature is made readable by its owner only; the send still attaches it, through a
        // content URI with a read grant, and leaves its permissions as they were.
        File signature = new File(context().getFilesDir(), "IMG_12.jpg");
        Files.write(signature.toPath(), new byte[] {1, 2, 3});
        signature.setReadable(false, false);
        signature.setReadable(true, true);
        OrderscreenActivity orders = openOrders();
        tapOrder(orders, 0);
        click(orders, R.id.bsendeamil);
        Intent chooser = shadowOf(orders).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The recipient is the order's e-mail, the subject carries the doc number, and the body is
        // toEmailTextString, which begins with the reference and the 355.50 excl total.
        assertArrayEquals(new String[] {"orders@capehardware.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Quote email 12", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(OrderContent.ITEM_MAP.get("12").toEmailTextString(), send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Reference:PO-77\nExcl:355.50\n"));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the URI through the content resolver returns the file's three bytes.
        assertArrayEquals(new byte[] {1, 2, 3}, read(image));
        assertFalse("the file stays private",
                Files.getPosixFilePermissions(signature.toPath()).contains(PosixFilePermission.OTHERS_READ));

        // With sendfilewithmail on, the order's data file is attached too: SEND_MULTIPLE lists the
        // signature first and the tab-separated order text second.
        OrderContent.sendfilewithmail = true;
        click(orders, R.id.bsendeamil);
        send = shadowOf(orders).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        java.util.ArrayList<Uri> both = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(image, both.get(0));
        assertTrue(new String(read(both.get(1)), StandardCharsets.UTF_8).startsWith("12\t12\tPO-77\t"));
    }

    /**
     * Opens the URI through the app's content resolver and returns all of its bytes;
     * try-with-resources closes the stream.
     */
    private static byte[] read(Uri uri) throws Exception {
        try (java.io.InputStream in = context().getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void emailTextComesFromTheTemplateFileWhenThereIsOne() throws Exception {
        saveSampleOrder();
        // A file named emailtemplate in the files directory supplies the body: each <@name@>
        // marker takes the order field of that name, and <@items@> takes one row per order line.
        Files.write(new File(context().getFilesDir(), "emailtemplate").toPath(),
                "Order <@sreference@> for <@companyname@>\n<@items@>Total <@totalinc@>".getBytes(StandardCharsets.UTF_8));
        OrderscreenActivity orders = openOrders();
        tapOrder(orders, 0);
        click(orders, R.id.bsendeamil);
        Intent send = shadowOf(orders).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Template lines end with the platform line separator, while each item row ends with "\n";
        // rows are fixed-width columns of quantity, reference, description and incl total.
        String eol = System.getProperty("line.separator");
        assertEquals("Order PO-77 for Cape Hardware" + eol
                + "      3 HAM01           Claw hammer                  345.00\n"
                + "      1 SCR02           Screwdriver set               63.83\n"
                + "Total 408.83" + eol, send.getStringExtra(Intent.EXTRA_TEXT));
        // No signature file exists in this test, and no stream is attached.
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Sends one touch gesture: DOWN at the first x,y pair, a MOVE for each later pair and UP at
     * the last pair, all with the same timestamp. The points need an even count of at least two;
     * (60,100, 100,100, 140,100) draws from x 60 to 140 along y 100, across the pixel sampled at
     * 100,100.
     */
    private static void stroke(View view, float... points) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        for (int i = 2; i < points.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, points[i], points[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                points[points.length - 2], points[points.length - 1], 0));
    }

    /**
     * Native graphics make the pad's bitmap really change when drawn on, so a single pixel read
     * can show the stroke.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signDrawsSavesClearsAndASavedSignatureOpensReadOnly() throws Exception {
        saveSampleOrder();
        OrderscreenActivity orders = openOrders();
        tapOrder(orders, 0);
        click(orders, R.id.NSignorder);
        SignMainActivity sign = next(orders, SignMainActivity.class);
        // The pad is the first child of the activity's content view.
        SignMainActivity.MyView pad = (SignMainActivity.MyView) ((android.view.ViewGroup)
                sign.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(sign.candraw);
        int before = pad.mBitmap.getPixel(100, 100);
        stroke(pad, 60, 100, 100, 100, 140, 100);
        assertTrue("the stroke is drawn", pad.mBitmap.getPixel(100, 100) != before);

        File saved = new File(sign.getFilesDir(), "IMG_12.jpg");
        assertTrue("a directory in the way makes the save fail", saved.mkdir());
        // Menu.FIRST is the save item: it fails while the directory blocks the path, then writes
        // the JPEG and finishes once the directory is removed.
        sign.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST));
        assertFalse("a failed save keeps the signature open", sign.isFinishing());
        assertTrue(saved.delete());
        sign.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST));
        assertTrue(saved.length() > 0);
        assertTrue(sign.isFinishing());

        // Reopening for an order that already has IMG_12.jpg disables drawing; Menu.FIRST + 1
        // deletes the file and allows drawing again.
        click(orders, R.id.NSignorder);
        sign = next(orders, SignMainActivity.class);
        assertFalse("a saved signature opens read-only", sign.candraw);
        sign.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST + 1));
        assertFalse(saved.exists());
        assertTrue(sign.candraw);
    }
}
