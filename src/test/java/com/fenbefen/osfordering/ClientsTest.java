/*
 * Robolectric tests of the client list opened from the start screen's BEditOrder button, each run
 * on freshly reset statics and sample files. They check the text of each row, the search box's
 * matching, that a tap opens the details on a normal screen, and that on a large screen the
 * details show beside the list.
 */
package com.fenbefen.osfordering;

import static com.fenbefen.osfordering.AppTestSupport.click;
import static com.fenbefen.osfordering.AppTestSupport.next;
import static com.fenbefen.osfordering.AppTestSupport.openNewOrder;
import static com.fenbefen.osfordering.AppTestSupport.rows;
import static com.fenbefen.osfordering.AppTestSupport.startApp;
import static com.fenbefen.osfordering.AppTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
        AppTestSupport.putSampleData();
    }

    private static ClientItemListActivity openClients() {
        MainSetupSelectActivity start = startApp();
        click(start, R.id.BEditOrder);
        // next fails unless the button started the client list.
        return next(start, ClientItemListActivity.class);
    }

    private static ListView list(ClientItemListActivity clients) {
        // The fragment is found by the id of the list it fills.
        return ((ClientItemListFragment) clients.getSupportFragmentManager()
                .findFragmentById(R.id.clientitem_list)).getListView();
    }

    @Test
    public void listShowsEachClientWithItsCountryName() {
        List<String> rows = rows(list(openClients()));
        assertEquals(3, rows.size());
        // The whole of row 0 fixes the order of the fields, the country name with a leading space
        // and the underscore line that ends the row.
        assertEquals("Client:C001\nCape Hardware\n12 Long Street\n8001 Cape Town\n South Africa\nVAT4001\n"
                + "___________________________", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).contains(" Namibia\nNA7002"));
    }

    @Test
    public void searchMatchesAnyFieldInAnyCaseStarKeepsAllAndClearingShowsAll() {
        ClientItemListActivity clients = openClients();
        // setQuery with submit true runs the search at once, and each assertion after it reads the
        // refilled list.
        clients.seSearchClient.setQuery("NAMIBIA", true);
        assertEquals(1, list(clients).getCount());
        clients.seSearchClient.setQuery("orders@CAPE", true);
        assertTrue(rows(list(clients)).get(0).contains("C001"));
        clients.seSearchClient.setQuery("vat400", true);
        // vat400 matches two clients, so the reference field is searched and a part of a word is
        // enough.
        assertEquals("reference", 2, list(clients).getCount());
        clients.seSearchClient.setQuery("smith street", true);
        assertEquals("address", 1, list(clients).getCount());
        clients.seSearchClient.setQuery("c002", true);
        assertEquals("code", 1, list(clients).getCount());
        clients.seSearchClient.setQuery("nobody", true);
        assertEquals(0, list(clients).getCount());
        // A lone * keeps every row rather than matching a literal star.
        clients.seSearchClient.setQuery("*", true);
        assertEquals(3, list(clients).getCount());
        clients.seSearchClient.setQuery("nobody", true);
        // Clearing the text without submitting still brings back all three rows.
        clients.seSearchClient.setQuery("", false);
        assertEquals(3, list(clients).getCount());
    }

    @Test
    public void aTapOpensTheDetailsAndUpReturnsToTheList() {
        // First an order's client lookup, left with Back: it is over once the order resumes.
        ActivityController<OrderDetailActivity> order = openNewOrder();
        click(order.get(), R.id.borderselectclient);
        next(order.get(), ClientItemListActivity.class).onBackPressed();
        // Pausing and resuming the order ends that lookup, so the client list opened next from the
        // start screen must open details on a tap.
        order.pause().resume();

        ClientItemListActivity clients = openClients();
        tapRow(list(clients), 1);
        ClientItemDetailActivity detail = next(clients, ClientItemDetailActivity.class);
        String text = ((TextView) detail.findViewById(R.id.clientitem_detail)).getText().toString();
        assertTrue(text, text.contains("Windhoek Tools"));
        // An empty Phone 2 still shows its label, with nothing after the colon.
        assertTrue(text, text.contains("Phone 1 :061 555 0202\nPhone 2 :\nE-mail :buy@windhoektools.example\n"
                + "Website :www.windhoektools.example"));

        // android.R.id.home is the action bar's Up button; the screen must finish, and if it
        // starts anything it must be the list.
        detail.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(detail.isFinishing());
        Intent up = shadowOf(detail).getNextStartedActivity();
        assertTrue(up == null || up.getComponent().getClassName().equals(ClientItemListActivity.class.getName()));
    }

    @Test
    @Config(qualifiers = "large")
    public void onALargeScreenTheDetailsShowBesideTheList() {
        ClientItemListActivity clients = openClients();
        tapRow(list(clients), 2);
        // The large qualifier gives the two-pane layout with clientitem_detail_container, so a tap
        // fills that pane and starts no activity.
        assertNull(shadowOf(clients).getNextStartedActivity());
        TextView detail = (TextView) clients.findViewById(R.id.clientitem_detail_container)
                .findViewById(R.id.clientitem_detail);
        assertTrue(detail.getText().toString().contains("Durban Supplies"));
    }
}
