package com.fenbefen.osfordering;

import static com.fenbefen.osfordering.AppTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    private static final int[] CONTROLS = {R.id.ImageView21, R.id.bOrderok, R.id.ImageView1,
            R.id.BEditOrder, R.id.lpassword, R.id.bDoOrder};

    @Before
    public void setUp() {
        AppTestSupport.freshProcess();
    }

    @Test
    public void agreementFirstThenControlsFollowTheProductsFile() throws Exception {
        Activity start = launch();
        AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(eula.isShowing());
        assertEquals(start.getString(R.string.eula),
                ((TextView) eula.findViewById(android.R.id.message)).getText().toString());

        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertFalse(eula.isShowing());
        for (int id : CONTROLS) {
            assertFalse(start.findViewById(id).isEnabled());
        }

        new File(start.getFilesDir(), "products").createNewFile();
        ShadowDialog.reset();
        Activity again = launch();
        assertEquals("accepted once, the agreement shows no more", null, ShadowAlertDialog.getLatestDialog());
        for (int id : CONTROLS) {
            assertTrue(again.findViewById(id).isEnabled());
        }
    }

    @Test
    public void decliningTheAgreementClosesTheStartScreen() {
        Activity start = launch();
        AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        eula.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle();
        assertTrue(start.isFinishing());

        ShadowDialog.reset();
        launch();
        assertTrue("still not accepted", ShadowAlertDialog.getLatestDialog().isShowing());
    }
}
