package com.fenbefen.osfordering;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app under Robolectric, its host here, and prints what the start screen shows. Run
 * by the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Activity start = AppTestSupport.launch();
        System.out.println("== " + start.getTitle() + " (" + start.getClass().getSimpleName() + ")");
        print(start.getWindow().getDecorView().findViewById(android.R.id.content), "");
        // The items that the action bar's menu holds.
        Menu menu = new PopupMenu(start, start.getWindow().getDecorView()).getMenu();
        start.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu \"" + menu.getItem(i).getTitle() + "\"");
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog: " + shadowOf(dialog).getTitle());
            System.out.println(shadowOf(dialog).getMessage());
            System.out.println("[" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
                    + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
        }
    }

    private static void print(View view, String indent) {
        String what = view.getClass().getSimpleName();
        if (view instanceof TextView) {
            what += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view.getContentDescription() != null) {
            what += " (" + view.getContentDescription() + ")";
        }
        if (view instanceof Button || view.hasOnClickListeners()) {
            what += view.isEnabled() ? " enabled" : " disabled";
        }
        System.out.println(indent + what);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
