package com.fenbefen.osfordering;

import static com.fenbefen.osfordering.AppTestSupport.button;
import static com.fenbefen.osfordering.AppTestSupport.click;
import static com.fenbefen.osfordering.AppTestSupport.next;
import static com.fenbefen.osfordering.AppTestSupport.openNewOrder;
import static com.fenbefen.osfordering.AppTestSupport.rows;
import static com.fenbefen.osfordering.AppTestSupport.startApp;
import static com.fenbefen.osfordering.AppTestSupport.tapRow;
import static com.fenbefen.osfordering.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.fenbefen.osfordering.data.OrderContent;
import com.fenbefen.osfordering.data.OrderDetail;
import com.fenbefen.osfordering.data.StockContent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StockTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
        AppTestSupport.putSampleData();
    }

    private static StockItemListActivity openStock() {
        MainSetupSelectActivity start = startApp();
        click(start, R.id.bOrderok);
        return next(start, StockItemListActivity.class);
    }

    private static ListView list(StockItemListActivity stock) {
        return ((StockItemListFragment) stock.getSupportFragmentManager()
                .findFragmentById(R.id.stockitem_list)).getListView();
    }

    /** The search view: the two-pane layout's, or the one the activity adds above the list. */
    private static SearchView search(StockItemListActivity stock) {
        SearchView found = (SearchView) stock.findViewById(R.id.seSearchStock);
        if (found != null) {
            return found;
        }
        ViewGroup parent = (ViewGroup) stock.findViewById(R.id.stockitem_list).getParent();
        return (SearchView) parent.getChildAt(parent.getChildCount() - 1);
    }

    @Test
    public void listShowsReferencePriceWithTaxUnitAndQuantity() {
        List<String> rows = rows(list(openStock()));
        assertEquals(6, rows.size());
        assertEquals("Reference:HAM01\nPrice:115.00\nUnit : Each\nQty onhand :25\nDescription:Claw hammer\n",
                rows.get(0));
        assertEquals("a box of 6 shows its boxes on hand too",
                "Reference:BRU04\nPrice:13.80\nUnit : Box of 6\nUnit Qty onhand :20\nQty onhand :120\n"
                        + "Description:Paint brush 50mm\n", rows.get(3));
        assertTrue("a zero rate adds nothing", rows.get(4).contains("Price:45.00\n"));

        OrderContent.osfpriceexcl = true;
        assertTrue(StockContent.ITEMS.get(0).toString().contains("Price:100.00\n"));
    }

    @Test
    public void searchMatchesCodeTextOrPriceInAnyCase() {
        StockItemListActivity stock = openStock();
        SearchView search = search(stock);
        search.setQuery("PAINT", true);
        assertEquals(3, list(stock).getCount());
        search.setQuery("ham01", true);
        assertEquals(1, list(stock).getCount());
        search.setQuery("55.5", true);
        assertEquals("price", 1, list(stock).getCount());
        search.setQuery("Box", true);
        assertEquals("the unit is not searched", 0, list(stock).getCount());
        search.setQuery("*", true);
        assertEquals(6, list(stock).getCount());
        search.setQuery("drill", true);
        search.setQuery("", false);
        assertEquals(6, list(stock).getCount());
    }

    @Test
    public void aTapOpensTheDetailsWithTheImageShownFullSizeOnATap() {
        StockItemListActivity stock = openStock();
        tapRow(list(stock), 0);
        StockItemDetailActivity detail = next(stock, StockItemDetailActivity.class);
        String text = ((TextView) detail.findViewById(R.id.stockitem_detail)).getText().toString();
        assertTrue(text, text.endsWith("Extra description\nSteel claw hammer, 450 g\nManufacturer:Acme Tools"));
        ImageView image = (ImageView) detail.findViewById(R.id.detailImg);
        assertNotNull(image.getDrawable());

        image.performClick();
        DetailImageActivity full = next(detail, DetailImageActivity.class);
        assertSame(DetailImageActivity.LastImage,
                ((android.graphics.drawable.BitmapDrawable) ((ImageView) full.findViewById(R.id.imgScale))
                        .getDrawable()).getBitmap());

        tapRow(list(stock), 2);
        next(stock, StockItemDetailActivity.class);
        assertNull("an item with no image", DetailImageActivity.LastImage);
    }

    @Test
    @Config(qualifiers = "large")
    public void onALargeScreenTheDetailsShowBesideAndRefreshFetchesTheQuantity() throws Exception {
        try (AppTestSupport.Server server = AppTestSupport.Server.withSampleData(temp.getRoot().toPath(), null)) {
            AppTestSupport.context().getSharedPreferences("setup", Context.MODE_PRIVATE).edit()
                    .putString("lastipused", server.url).commit();
            StockItemListActivity stock = openStock();
            assertEquals(View.GONE, stock.findViewById(R.id.bselectItem).getVisibility());
            assertFalse(stock.findViewById(R.id.bRefreshStockqty).isEnabled());
            tapRow(list(stock), 0);
            tapRow(list(stock), 2);
            stock.findViewById(R.id.imgtwopain).performClick();
            assertNull("the cleared image of an item without one starts nothing",
                    shadowOf(stock).getNextStartedActivity());
            assertTrue(detailText(stock).contains("Reference:DRL03"));

            java.nio.file.Path products = server.data.resolve("products");
            Files.write(products, new String(Files.readAllBytes(products), StandardCharsets.UTF_8)
                    .replace("\t8\t", "\t5\t").getBytes(StandardCharsets.UTF_8));
            click(stock, R.id.bRefreshStockqty);
            AppTestSupport.waitUntil(() -> detailText(stock).contains("Qty onhand :5\n"));
            assertEquals(Double.valueOf(5), StockContent.ITEM_MAP.get("3").qtyonhand);
            assertTrue(detailText(stock).contains("Qty onhand :5\n"));

            AppTestSupport.assertRefreshDoesNotWaitForTheServer(stock, R.id.bRefreshStockqty);
        }
    }

    private static String detailText(StockItemListActivity stock) {
        return ((TextView) stock.findViewById(R.id.stockitem_detail_container)
                .findViewById(R.id.stockitem_detail)).getText().toString();
    }

    @Test
    @Config(qualifiers = "large")
    public void onALargeScreenSelectAddsTheShownItemToTheOrder() {
        OrderDetailActivity order = openNewOrder().get();
        click(order, R.id.BNewStock);
        StockItemListActivity stock = next(order, StockItemListActivity.class);
        assertFalse(stock.findViewById(R.id.bselectItem).isEnabled());
        tapRow(list(stock), 1);
        click(stock, R.id.bselectItem);
        OrderContent.OrderItem item = OrderContent.ITEMS.get(0);
        assertEquals(1, item.ITEMS.size());
        assertEquals("SCR02", item.ITEMS.get(0).sreference);
    }

    @Test
    public void afterAnOrderHasUsedTheStockListTheStartScreenStillOpensDetails() {
        ActivityController<OrderDetailActivity> order = openNewOrder();
        click(order.get(), R.id.BNewStock);
        StockItemListActivity lookup = next(order.get(), StockItemListActivity.class);
        tapRow(list(lookup), 0);
        assertEquals(1, OrderContent.ITEMS.get(0).ITEMS.size());
        lookup.onBackPressed();
        order.pause().resume();

        StockItemListActivity stock = openStock();
        tapRow(list(stock), 1);
        next(stock, StockItemDetailActivity.class);
        assertEquals(1, OrderContent.ITEMS.get(0).ITEMS.size());
    }

    /** Group lookup: the start screen's stock button opens the groups. */
    private static AltGroupLookup openGroups() {
        AppTestSupport.context().getSharedPreferences("setup", Context.MODE_PRIVATE).edit()
                .putString("groupstocklookup", "true").commit();
        MainSetupSelectActivity start = startApp();
        click(start, R.id.bOrderok);
        return next(start, AltGroupLookup.class);
    }

    private static View root(android.app.Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void groupLookupShowsSubGroupsThenTheItemsOfAGroupWithNone() {
        AltGroupLookup groups = openGroups();
        List<String> shown = texts(root(groups));
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Start", "Show items", "Tools", "Paint")));
        assertFalse(shown.contains("Hand tools"));

        button(root(groups), "Tools").performClick();
        shown = texts(root(groups));
        assertTrue(shown.toString(), shown.contains("Hand tools") && shown.contains("Tools"));
        assertNull(shadowOf(groups).getNextStartedActivity());

        button(root(groups), "Hand tools").performClick();
        AltStockLookupActivity items = next(groups, AltStockLookupActivity.class);
        assertEquals(1, items.tabhost.getTabWidget().getTabCount());
        List<String> tab = texts(items.tabhost.getTabContentView());
        assertTrue(tab.toString(), tab.contains("Tools@Hand tools"));
        assertEquals("two items of the group and one linked to it", 3, stockTexts(items).size());
        assertNull("without an order there is nothing to add to", button(items.tabhost.getTabContentView(), "Add"));

        ImageView image = images(items.tabhost.getTabContentView()).get(0);
        image.performClick();
        next(items, DetailImageActivity.class);
        assertNotNull(DetailImageActivity.LastImage);

        button(root(groups), "Start").performClick();
        button(root(groups), "Show items").performClick();
        AltStockLookupActivity all = next(groups, AltStockLookupActivity.class);
        assertEquals("a tab per group", 4, all.tabhost.getTabWidget().getTabCount());
    }

    private static List<String> stockTexts(AltStockLookupActivity items) {
        List<String> found = new ArrayList<String>();
        for (String text : texts(items.tabhost.getTabContentView())) {
            if (text.startsWith(OrderContent.lsreference + ":")) {
                found.add(text);
            }
        }
        return found;
    }

    private static List<ImageView> images(View view) {
        List<ImageView> found = new ArrayList<ImageView>();
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            found.add((ImageView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(images(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    @Test
    public void pagingAndThePageSizeThatIsKept() {
        AltGroupLookup groups = openGroups();
        button(root(groups), "Tools").performClick();
        button(root(groups), "Hand tools").performClick();
        AltStockLookupActivity items = next(groups, AltStockLookupActivity.class);
        View tab = items.tabhost.getTabContentView();
        button(tab, "0 / 3").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText size = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        size.setText("2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertEquals(2, stockTexts(items).size());
        button(items.tabhost.getTabContentView(), "0 / 3").performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertEquals("an empty size keeps the size", 2, stockTexts(items).size());

        button(items.tabhost.getTabContentView(), ">").performClick();
        assertEquals(1, stockTexts(items).size());
        assertNotNull(button(items.tabhost.getTabContentView(), "2 / 3"));
        button(items.tabhost.getTabContentView(), "<").performClick();
        button(items.tabhost.getTabContentView(), "<").performClick();
        assertNotNull("previous stops at the first page", button(items.tabhost.getTabContentView(), "0 / 3"));

        button(root(groups), "Hand tools").performClick();
        AltStockLookupActivity again = next(groups, AltStockLookupActivity.class);
        assertEquals(2, again.maxdisp);
        assertEquals(2, stockTexts(again).size());
    }

    @Test
    public void groupLookupWithNoItemGroupsShowsNoTabs() throws Exception {
        Files.write(new File(AppTestSupport.context().getFilesDir(), "groups").toPath(), new byte[0]);
        AltGroupLookup groups = openGroups();
        button(root(groups), "Show items").performClick();
        assertEquals(0, next(groups, AltStockLookupActivity.class).tabhost.getTabWidget().getTabCount());
    }

    @Test
    public void groupLookupFromAnOrderAddsAnItemOrRaisesItsQuantity() {
        AppTestSupport.context().getSharedPreferences("setup", Context.MODE_PRIVATE).edit()
                .putString("groupstocklookup", "true").commit();
        OrderDetailActivity order = openNewOrder().get();
        click(order, R.id.BNewStock);
        AltGroupLookup groups = next(order, AltGroupLookup.class);
        button(root(groups), "Paint").performClick();
        button(root(groups), "Brushes").performClick();
        AltStockLookupActivity items = next(groups, AltStockLookupActivity.class);

        button(items.tabhost.getTabContentView(), "Add").performClick();
        button(items.tabhost.getTabContentView(), "Add").performClick();
        OrderContent.OrderItem item = OrderContent.ITEMS.get(0);
        assertEquals(1, item.ITEMS.size());
        OrderDetail.OrderDetailItem line = item.ITEMS.get(0);
        assertEquals("BRU04", line.sreference);
        assertEquals(Double.valueOf(2), line.qtyorder);
        assertEquals("a box of 6 at 12.00", 72.0, line.itemprice, 1e-9);
        assertEquals(144.0, item.totalexl, 1e-9);
        assertEquals(165.6, item.totalinc, 1e-9);
    }
}
