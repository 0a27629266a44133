/*
 * Helpers for Robolectric tests that drive the app through its real screens. A test resets the
 * static state, seeds the files dir, launches the start screen and then follows each screen the
 * previous one started. Clicks and taps always drain the main looper, so posted work has run
 * before a test asserts. Server runs SupplierServer.java in a child JVM on a free port, while
 * silentServer gives a port that accepts connections and never replies, for checking that a
 * refresh does not block the screen.
 */
package com.fenbefen.osfordering;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbefen.osfordering.data.ClientContent;
import com.fenbefen.osfordering.data.CountryContent;
import com.fenbefen.osfordering.data.ExtraStockGroups;
import com.fenbefen.osfordering.data.GroupContent;
import com.fenbefen.osfordering.data.ImgContent;
import com.fenbefen.osfordering.data.OrderContent;
import com.fenbefen.osfordering.data.StockContent;
import com.fenbefen.osfordering.data.TaxContent;
import com.fenbefen.osfordering.data.UnitContent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android would, follows the screens it opens, and runs the supplier's server
 * stand-in. The app keeps its data in static fields, so each test starts from a fresh process
 * state.
 */
final class AppTestSupport {

    /**
     * A relative path, so tests must run with the project dir as working directory.
     */
    static final Path SAMPLE_DATA = Paths.get("stubs", "data");

    private AppTestSupport() {
    }

    /** What a new process has: the static data empty and the settings at their defaults. */
    static void freshProcess() {
        // Each content class keeps a list and a map side by side; both are cleared so that a
        // lookup by id cannot find an item left by an earlier test.
        StockContent.ITEMS.clear();
        StockContent.ITEM_MAP.clear();
        ClientContent.ITEMS.clear();
        ClientContent.ITEM_MAP.clear();
        CountryContent.ITEMS.clear();
        CountryContent.ITEM_MAP.clear();
        GroupContent.ITEMS.clear();
        GroupContent.ITEM_MAP.clear();
        ExtraStockGroups.ITEMS.clear();
        ExtraStockGroups.ITEM_MAP.clear();
        ImgContent.ITEMS.clear();
        ImgContent.ITEM_MAP.clear();
        TaxContent.ITEMS.clear();
        TaxContent.ITEM_MAP.clear();
        UnitContent.ITEMS.clear();
        UnitContent.ITEM_MAP.clear();
        OrderContent.ITEMS.clear();
        OrderContent.ITEM_MAP.clear();
        // The next document id starts again at 1.
        OrderContent.iNExtDocid = 1;
        OrderContent.linkpassword = "";
        OrderContent.emailtemplate = "";
        OrderContent.limitEditLine = false;
        OrderContent.sendfilewithmail = false;
        OrderContent.osfpriceexcl = false;
        OrderContent.osfgroupstocklookup = false;
        // Fields that one screen sets for the next are reset too, so a test inherits no picked
        // item or forced group.
        StockItemListActivity.myitem = null;
        AltStockLookupActivity.myitem = null;
        AltStockLookupActivity.forcegroup = "0";
        DetailImageActivity.LastImage = null;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Puts the sample data into the app's files dir as Setup's download leaves it. */
    static void putSampleData() throws IOException {
        File dir = context().getFilesDir();
        for (String name : new String[] {"clients", "products", "groups", "extragroups", "tax", "img",
                "countries", "units"}) {
            // Every \n is stripped before writing, so the app reads each file as one unbroken
            // line; a \r would stay.
            String text = new String(Files.readAllBytes(SAMPLE_DATA.resolve(name)), StandardCharsets.UTF_8);
            Files.write(new File(dir, name).toPath(), text.replace("\n", "").getBytes(StandardCharsets.UTF_8));
        }
        // Files.copy without options throws FileAlreadyExistsException if the target exists, so
        // this needs a files dir without these names.
        Files.copy(SAMPLE_DATA.resolve("HAM01.png"), new File(dir, "1.png").toPath());
        Files.copy(SAMPLE_DATA.resolve("BRU04.png"), new File(dir, "4.png").toPath());
    }

    /** Launches the manifest's launcher activity and accepts the agreement. */
    static MainSetupSelectActivity startApp() {
        MainSetupSelectActivity start = launch();
        // The dialog shows only while acceptance is not stored, so the null and isShowing checks
        // cover a run where it was already accepted.
        AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (eula != null && eula.isShowing()) {
            eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        return start;
    }

    /** Launches the manifest's launcher activity as the home screen would. */
    static MainSetupSelectActivity launch() {
        // The launcher is found through the package manager; found.get(0) throws if the manifest
        // declares no launcher activity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context().getPackageName());
        List<ResolveInfo> found = context().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(context(), found.get(0).activityInfo.name);
        // setup() takes the activity through create, start, resume and visible, so it is ready for
        // clicks.
        return Robolectric.buildActivity(MainSetupSelectActivity.class, main).setup().get();
    }

    /** Builds the activity that {@code from} started last, as Android would show it. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        return nextController(from, expected).get();
    }

    /** The same, with the controller that pauses and resumes it. */
    static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call sees
        // the one after it; null means nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        // Class names are compared so that a wrong screen fails here with the name actually
        // started, not later with a ClassCastException.
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        // The started intent is passed on, so the new activity sees the extras its starter put in.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** A new order's screen, opened from the start screen's orders button. */
    static ActivityController<OrderDetailActivity> openNewOrder() {
        // Start screen, bDoOrder to the orders screen, BNew to the order; the controller is
        // returned so a test can pause and resume the order.
        MainSetupSelectActivity start = startApp();
        click(start, R.id.bDoOrder);
        OrderscreenActivity orders = next(start, OrderscreenActivity.class);
        click(orders, R.id.BNew);
        return nextController(orders, OrderDetailActivity.class);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets work posted to the main looper run before the call returns.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays out a list so that its rows exist, then taps row {@code position}. */
    static void tapRow(ListView list, int position) {
        // Without measure and layout a list has no child views and getChildAt returns null;
        // position is used as a child index, which holds while the list is at the top, as it is
        // after this first layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 8000);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        // Reads the adapter, not the views, so no layout is needed; each row is the item's
        // toString.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i).toString());
        }
        return rows;
    }

    /** Every text that a view tree shows, in order. */
    static List<String> texts(View view) {
        List<String> found = new ArrayList<String>();
        // Depth first, a parent's own text before its children's; a Button is a TextView, so its
        // label is included.
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    static Button button(View root, String text) {
        // Returns the first Button in depth-first order whose label equals text exactly, or null
        // when none does.
        if (root instanceof Button && ((Button) root).getText().toString().equals(text)) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Idles the main looper until {@code done} holds, for at most a minute. */
    static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long until = System.currentTimeMillis() + 60000;
        // The condition is checked before each sleep, so one that already holds returns at once;
        // after 60 s the loop returns without failing and leaves the caller's assertion to report
        // it.
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Clicks a refresh button with the server set to one that never answers: it must not wait. */
    static void assertRefreshDoesNotWaitForTheServer(Activity activity, int id) throws IOException {
        // lastipused in the "setup" preferences is pointed at the silent server, so the refresh
        // connects there.
        context().getSharedPreferences("setup", Context.MODE_PRIVATE).edit()
                .putString("lastipused", silentServer()).commit();
        long before = System.currentTimeMillis();
        click(activity, id);
        // One second is under the two seconds the silent server stays open, so a refresh that
        // waited on the main thread for a reply fails here.
        assertTrue("a server that does not answer leaves the screen free",
                System.currentTimeMillis() - before < 1000);
    }

    /** The URL of a server that takes connections and never answers; it goes away after 2 s. */
    static String silentServer() throws IOException {
        // Port 0 lets the system pick a free port; nothing calls accept, yet connections still
        // complete into the backlog, so a client connects and then waits for a reply that never
        // comes.
        final ServerSocket socket = new ServerSocket(0);
        // A daemon timer closes the socket after 2000 ms and does not keep the JVM alive.
        new java.util.Timer(true).schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }, 2000);
        return "http://localhost:" + socket.getLocalPort();
    }

    /** The supplier's server stand-in, started on a free loopback port. */
    static final class Server implements AutoCloseable {
        final Process process;
        final String url;
        final Path data;

        Server(Path data, String password) throws Exception {
            this.data = data;
            int port;
            // The port is found by opening and closing a socket on port 0; it is closed before the
            // child starts so that the child can bind it.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            url = "http://localhost:" + port;
            List<String> command = new ArrayList<String>();
            // The child uses the same java as the tests and runs the single source file directly.
            command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
            command.add("stubs/SupplierServer.java");
            command.add(data.toString());
            command.add(Integer.toString(port));
            // With a null password no password argument is passed.
            if (password != null) {
                command.add(password);
            }
            // Output is discarded, so a child that writes a lot cannot fill a pipe and stall.
            process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            long until = System.currentTimeMillis() + 60000;
            while (true) {
                // A connection that succeeds means the server is listening, and the constructor
                // returns; the probe socket closes at once.
                try (Socket probe = new Socket("127.0.0.1", port)) {
                    return;
                } catch (IOException notYet) {
                    // If the child has exited or 60 s have passed, it is destroyed and
                    // construction fails.
                    if (!process.isAlive() || System.currentTimeMillis() > until) {
                        close();
                        throw new IllegalStateException("the server stand-in did not start");
                    }
                    Thread.sleep(100);
                }
            }
        }

        /** A copy of the sample data in {@code dir}, served with {@code password}. */
        static Server withSampleData(Path dir, String password) throws Exception {
            // The sample files are copied, so the server works on its own copy and stubs/data
            // stays as it is; createDirectories accepts an existing dir.
            Path data = Files.createDirectories(dir.resolve("data"));
            try (java.util.stream.Stream<Path> files = Files.list(SAMPLE_DATA)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Files.copy(file, data.resolve(file.getFileName()));
                }
            }
            return new Server(data, password);
        }

        @Override
        public void close() {
            // destroy asks the child to stop and does not wait for it to end.
            process.destroy();
        }
    }
}
