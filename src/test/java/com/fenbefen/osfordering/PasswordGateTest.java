/*
 * Robolectric tests of the login gate. setUp stores a web password in the setup preferences and
 * creates an empty products file. With the password set, the settings menu, BEditOrder and
 * lpassword each open PasswordLoginActivity, and the right password opens Setup, the client list
 * and the orders screen respectively. An empty or wrong password is refused with an error on the
 * field, and nothing is started.
 */
package com.fenbefen.osfordering;

import static com.fenbefen.osfordering.AppTestSupport.click;
import static com.fenbefen.osfordering.AppTestSupport.next;
import static com.fenbefen.osfordering.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PasswordGateTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshProcess();
        Context context = AppTestSupport.context();
        context.getSharedPreferences("setup", Context.MODE_PRIVATE).edit().putString("webpassword", "s3cret").commit();
        new File(context.getFilesDir(), "products").createNewFile();
    }

    /**
     * Types the password, presses sign-in and returns the screen that was started, as the expected
     * class.
     */
    private static <T extends Activity> T signIn(PasswordLoginActivity login, String password, Class<T> expected) {
        EditText field = (EditText) login.findViewById(R.id.password);
        field.setText(password);
        click(login, R.id.sign_in_button);
        return next(login, expected);
    }

    @Test
    public void menuClientsAndOrdersOpenOnlyThroughThePassword() {
        MainSetupSelectActivity start = startApp();
        start.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        PasswordLoginActivity login = next(start, PasswordLoginActivity.class);
        signIn(login, "s3cret", SetupDataActivity.class);
        // A successful sign-in finishes the login screen.
        assertTrue(login.isFinishing());

        start = startApp();
        click(start, R.id.BEditOrder);
        signIn(next(start, PasswordLoginActivity.class), "s3cret", ClientItemListActivity.class);

        start = startApp();
        click(start, R.id.lpassword);
        signIn(next(start, PasswordLoginActivity.class), "s3cret", OrderscreenActivity.class);
    }

    @Test
    public void anEmptyOrWrongPasswordIsRefusedOnTheField() {
        MainSetupSelectActivity start = startApp();
        // With the password set, even the order button goes through the login first.
        click(start, R.id.bDoOrder);
        PasswordLoginActivity login = next(start, PasswordLoginActivity.class);
        EditText field = (EditText) login.findViewById(R.id.password);

        click(login, R.id.sign_in_button);
        assertEquals(login.getString(R.string.error_field_required), field.getError().toString());

        field.setText("guess");
        click(login, R.id.sign_in_button);
        assertEquals(login.getString(R.string.error_incorrect_password), field.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
