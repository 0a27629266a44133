/*
 * Robolectric tests of the Setup screen against a local test server, AppTestSupport.Server, whose
 * sample data sits in a temporary folder. They cover a full download and the next start that loads
 * it, a wrong password or a closed server, the stock quantity refresh, the order upload, and
 * settings kept across a restart. Downloads and refreshes end after the click, so the tests poll
 * with waitUntil, either until the load button is enabled again or until the status WebView shows
 * a given text; uploads are checked right after the click. The server URL is typed into
 * EordCompany and the link password into epassword.
 */
package com.fenbefen.osfordering;

import static com.fenbefen.osfordering.AppTestSupport.click;
import static com.fenbefen.osfordering.AppTestSupport.next;
import static com.fenbefen.osfordering.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.webkit.WebView;

import com.fenbefen.osfordering.data.ClientContent;
import com.fenbefen.osfordering.data.CountryContent;
import com.fenbefen.osfordering.data.GroupContent;
import com.fenbefen.osfordering.data.ImgContent;
import com.fenbefen.osfordering.data.OrderContent;
import com.fenbefen.osfordering.data.StockContent;
import com.fenbefen.osfordering.data.UnitContent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    /**
     * Each of these files must be non-empty in the app's files directory after a full download.
     */
    private static final String[] DATA_FILES = {"clients", "products", "extragroups", "groups", "tax",
            "img", "countries", "units"};

    /**
     * Holds the server's data in a fresh folder for each test, which JUnit removes afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        AppTestSupport.freshProcess();
    }

    /** The start screen's menu opens Setup when no link password is set. */
    private SetupDataActivity openSetup() {
        MainSetupSelectActivity start = startApp();
        start.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        return next(start, SetupDataActivity.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The button is enabled again when the download ends, so waitUntil polls isEnabled, and the
     * assertion fails the test if the wait returned without that.
     */
    private static void loadData(SetupDataActivity setup) throws InterruptedException {
        Button load = (Button) setup.findViewById(R.id.bloadData);
        load.performClick();
        AppTestSupport.waitUntil(load::isEnabled);
        assertTrue("the download ended", load.isEnabled());
    }

    /**
     * Returns the text last loaded into the given WebView, read through Robolectric's shadow;
     * Setup reports its status there.
     */
    private static String shown(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadData().data;
    }

    @Test
    public void loadDataDownloadsEverythingAndTheNextStartLoadsIt() throws Exception {
        try (AppTestSupport.Server server = AppTestSupport.Server.withSampleData(temp.getRoot().toPath(), "pw")) {
            SetupDataActivity setup = openSetup();
            // On this screen EordCompany holds the server URL.
            type(setup, R.id.EordCompany, server.url);
            type(setup, R.id.epassword, "pw");
            ((CheckBox) setup.findViewById(R.id.cbDoImages)).setChecked(true);
            loadData(setup);

            File dir = setup.getFilesDir();
            for (String name : DATA_FILES) {
                assertTrue(name, new File(dir, name).length() > 0);
            }
            // With images on, stock images are saved under numbered names such as 1.png and 4.png.
            assertTrue(Files.readAllBytes(new File(dir, "1.png").toPath()).length > 0);
            assertTrue(new File(dir, "4.png").exists());

            // Images that are there are fetched again only when "force" is checked.
            Files.write(new File(dir, "4.png").toPath(), new byte[0]);
            // Without force, the existing empty 4.png is left as it is.
            loadData(setup);
            assertEquals(0, new File(dir, "4.png").length());
            ((CheckBox) setup.findViewById(R.id.cbForceImage)).setChecked(true);
            // With force, 4.png is fetched again and matches the byte count of the server's
            // BRU04.png.
            loadData(setup);
            assertEquals(Files.size(server.data.resolve("BRU04.png")), new File(dir, "4.png").length());
        }

        // After the reset the start screen enables bOrderok only because the downloaded files are
        // there; pressing it fills the static content lists, which are checked by count before the
        // stock list opens.
        AppTestSupport.freshProcess();
        MainSetupSelectActivity start = startApp();
        assertTrue(start.findViewById(R.id.bOrderok).isEnabled());
        click(start, R.id.bOrderok);
        assertEquals(6, StockContent.ITEMS.size());
        assertEquals(3, ClientContent.ITEMS.size());
        assertEquals(4, GroupContent.ITEMS.size());
        assertEquals(2, CountryContent.ITEM_MAP.size());
        assertEquals(Double.valueOf(6), UnitContent.ITEM_MAP.get("2").qty);
        assertEquals(2, ImgContent.ITEMS.size());
        next(start, StockItemListActivity.class);
    }

    @Test
    public void aWrongPasswordOrUrlLeavesNoData() throws Exception {
        try (AppTestSupport.Server server = AppTestSupport.Server.withSampleData(temp.getRoot().toPath(), "pw")) {
            SetupDataActivity setup = openSetup();
            type(setup, R.id.EordCompany, server.url);
            type(setup, R.id.epassword, "wrong");
            loadData(setup);
            assertFalse(new File(setup.getFilesDir(), "clients").exists());
            assertFalse(new File(setup.getFilesDir(), "products").exists());
            assertEquals("URL error!", shown(setup, R.id.wvSetup));

            // Closing the server and waiting for its process to exit makes the next connection be
            // refused, which the status text reports; products is still not created.
            server.close();
            server.process.waitFor();
            type(setup, R.id.epassword, "pw");
            loadData(setup);
            assertFalse(new File(setup.getFilesDir(), "products").exists());
            assertTrue(shown(setup, R.id.wvSetup), shown(setup, R.id.wvSetup).contains("refused"));
        }
    }

    @Test
    public void refreshFetchesEveryQuantityOnHand() throws Exception {
        try (AppTestSupport.Server server = AppTestSupport.Server.withSampleData(temp.getRoot().toPath(), null)) {
            Path products = server.data.resolve("products");
            String text = new String(Files.readAllBytes(products), StandardCharsets.UTF_8);
            // The server's products file gets new on-hand figures, 25 to 7 and 120 to 3; matching
            // the tabs on both sides changes only whole fields.
            Files.write(products, text.replace("\t25\t", "\t7\t").replace("\t120\t", "\t3\t")
                    .getBytes(StandardCharsets.UTF_8));
            // The local data is the unchanged sample, so item 1 starts at 25.
            AppTestSupport.putSampleData();
            MainSetupSelectActivity start = startApp();
            click(start, R.id.bOrderok);
            assertEquals(Double.valueOf(25), StockContent.ITEM_MAP.get("1").qtyonhand);
            // lastipused points the refresh at the test server; no URL is typed on the Setup
            // screen.
            AppTestSupport.context().getSharedPreferences("setup", Context.MODE_PRIVATE).edit()
                    .putString("lastipused", server.url).commit();

            start = startApp();
            start.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
            SetupDataActivity setup = next(start, SetupDataActivity.class);
            click(setup, R.id.bMyRefreshStockQty);
            // "6 done!" reports six items handled; item 3, not edited on the server, reads 8.
            waitUntilShown(setup, "6 done!");
            assertEquals(Double.valueOf(7), StockContent.ITEM_MAP.get("1").qtyonhand);
            assertEquals(Double.valueOf(3), StockContent.ITEM_MAP.get("4").qtyonhand);
            assertEquals(Double.valueOf(8), StockContent.ITEM_MAP.get("3").qtyonhand);

            // A second refresh goes through assertRefreshDoesNotWaitForTheServer; the status then
            // shows "6 processing" and later "6 done!" again, and the quantities stay as they
            // were.
            AppTestSupport.assertRefreshDoesNotWaitForTheServer(setup, R.id.bMyRefreshStockQty);
            waitUntilShown(setup, "6 processing");
            waitUntilShown(setup, "6 done!");
            assertEquals(Double.valueOf(7), StockContent.ITEM_MAP.get("1").qtyonhand);
        }
    }

    /**
     * Polls until the status WebView shows exactly the text, then asserts, so a wait that ran out
     * fails with the text actually shown.
     */
    private static void waitUntilShown(Activity activity, String text) throws InterruptedException {
        AppTestSupport.waitUntil(() -> text.equals(shown(activity, R.id.wvSetup)));
        assertEquals(text, shown(activity, R.id.wvSetup));
    }

    @Test
    public void uploadSendsEachOrderWithItsSignatureAndRemovesTheUploadedOnes() throws Exception {
        try (AppTestSupport.Server server = AppTestSupport.Server.withSampleData(temp.getRoot().toPath(), null)) {
            File dir = AppTestSupport.context().getFilesDir();
            // Two orders with default fields only; only order 5 gets a signature file.
            for (String id : new String[] {"5", "6"}) {
                OrderContent.OrderItem order = new OrderContent.OrderItem(id, id, "ref" + id);
                Files.write(new File(dir, "ORD_" + id + ".txt").toPath(),
                        order.toDataFileString().getBytes(StandardCharsets.UTF_8));
            }
            // 3000 bytes of i × 7 cast to byte, so the bytes vary and a truncated or reordered
            // upload fails the comparison.
            byte[] signature = new byte[3000];
            for (int i = 0; i < signature.length; i++) {
                signature[i] = (byte) (i * 7);
            }
            Files.write(new File(dir, "IMG_5.jpg").toPath(), signature);

            SetupDataActivity setup = openSetup();
            // Opening Setup has already loaded both order files into OrderContent.
            assertEquals(2, OrderContent.ITEMS.size());
            // The first upload goes to localhost port 1; both orders report failure and keep their
            // files.
            type(setup, R.id.EordCompany, "http://localhost:1");
            click(setup, R.id.buploadData);
            String shown = shown(setup, R.id.wvSetup);
            assertTrue(shown, shown.contains("FAIL:Order failed to upload! 6") && shown.contains("FAIL:Order failed to upload! 5"));
            assertTrue("a failed order keeps its files", new File(dir, "IMG_5.jpg").exists());
            assertTrue(new File(dir, "ORD_5.txt").exists());

            // Against the server both uploads succeed, and each uploaded order leaves memory and
            // loses its local order and signature files.
            type(setup, R.id.EordCompany, server.url);
            click(setup, R.id.buploadData);
            shown = shown(setup, R.id.wvSetup);
            assertTrue(shown, shown.contains("OK:Order uploaded ! 6") && shown.contains("OK:Order uploaded ! 5"));
            assertEquals(0, OrderContent.ITEMS.size());
            assertEquals(0, OrderContent.ITEM_MAP.size());
            assertFalse(new File(dir, "IMG_5.jpg").exists());
            assertFalse(new File(dir, "ORD_5.txt").exists());
            // The server saves uploads in a folder beside its data: order 5's text and signature
            // arrive intact, and order 6 sends no image.
            Path uploads = server.data.resolveSibling("uploads");
            assertTrue(new String(Files.readAllBytes(uploads.resolve("ORD_5.txt")), StandardCharsets.UTF_8)
                    .startsWith("5\t5\tref5\t"));
            assertArrayEqualsBytes(signature, Files.readAllBytes(uploads.resolve("IMG_5.jpg")));
            assertFalse(Files.exists(uploads.resolve("IMG_6.jpg")));
        }
    }

    /**
     * Checks the length first, then compares byte by byte, so a failure reports the first value
     * that differs.
     */
    private static void assertArrayEqualsBytes(byte[] expected, byte[] actual) {
        assertEquals(expected.length, actual.length);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], actual[i]);
        }
    }

    @Test
    public void backSavesTheSettingsForTheNextStartAndUpReturnsToTheStartScreen() {
        SetupDataActivity setup = openSetup();
        type(setup, R.id.EordCompany, "http://localhost:9999");
        type(setup, R.id.eNextDocid, "41");
        type(setup, R.id.epassword, "secret");
        ((CheckBox) setup.findViewById(R.id.cbExlprice)).setChecked(true);
        ((CheckBox) setup.findViewById(R.id.cbLimitLineEdit)).setChecked(true);
        ((CheckBox) setup.findViewById(R.id.cbGroupLookup)).setChecked(true);
        // Back saves the typed settings and finishes the screen.
        setup.onBackPressed();
        assertTrue(setup.isFinishing());

        // After the reset, start-up loads the saved settings into OrderContent's static fields.
        AppTestSupport.freshProcess();
        startApp();
        assertEquals(41, OrderContent.iNExtDocid);
        assertEquals("secret", OrderContent.linkpassword);
        assertTrue(OrderContent.osfpriceexcl);
        assertTrue(OrderContent.limitEditLine);
        assertTrue(OrderContent.osfgroupstocklookup);

        // Clearing the link password in memory lets the menu open Setup without the login, so the
        // screen can show the saved values.
        OrderContent.linkpassword = "";
        setup = openSetup();
        assertEquals("http://localhost:9999", ((EditText) setup.findViewById(R.id.EordCompany)).getText().toString());
        assertEquals("41", ((EditText) setup.findViewById(R.id.eNextDocid)).getText().toString());
        assertTrue(((CheckBox) setup.findViewById(R.id.cbExlprice)).isChecked());

        // Up, android.R.id.home, starts the start screen.
        setup.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent up = shadowOf(setup).getNextStartedActivity();
        assertEquals(MainSetupSelectActivity.class.getName(), up.getComponent().getClassName());

        // An empty next number on back leaves both the counter in memory and the stored
        // "nextdocid" at 41.
        type(setup, R.id.eNextDocid, "");
        setup.onBackPressed();
        assertTrue(setup.isFinishing());
        assertEquals("an empty number keeps the counter", 41, OrderContent.iNExtDocid);
        assertEquals("41", AppTestSupport.context().getSharedPreferences("setup", Context.MODE_PRIVATE)
                .getString("nextdocid", ""));
    }
}
