/*
 * Checks the typed password against OrderContent.linkpassword. On a match it starts the screen
 * that the static TypeOfpassword selects, then closes itself. The sign-in button is the only way
 * in, through attemptLogin. An empty or wrong entry leaves an error on the field and keeps the
 * screen open.
 */
package com.fenbefen.osfordering;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenbefen.osfordering.data.OrderContent;

/**
 * Asks for the link password before a protected screen opens. TypeOfpassword, set by the caller,
 * picks the screen: 2 the client list, 3 the order screen, 4 setup.
 */
public class PasswordLoginActivity extends Activity {

    /**
     * Read only when the button is pressed, so the caller sets it before this screen is used; a
     * value other than 2, 3 or 4 starts nothing.
     */
    public static int TypeOfpassword;
    private EditText mPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_login);
        mPasswordView = (EditText) findViewById(R.id.password);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    private void attemptLogin() {
        String password = mPasswordView.getText().toString();
        // Checked first, so a blank field gets the "required" error rather than the "incorrect"
        // one.
        if (password.isEmpty()) {
            mPasswordView.setError(getString(R.string.error_field_required));
            return;
        }
        // contentEquals compares every character exactly, so case and spaces count.
        if (!password.contentEquals(OrderContent.linkpassword)) {
            mPasswordView.setError(getString(R.string.error_incorrect_password));
            return;
        }
        Class<?> next = null;
        if (TypeOfpassword == 2) next = ClientItemListActivity.class;
        if (TypeOfpassword == 3) next = OrderscreenActivity.class;
        if (TypeOfpassword == 4) next = SetupDataActivity.class;
        // With no matching type, next stays null and the screen only finishes.
        if (next != null) {
            startActivity(new Intent(this, next));
        }
        // Runs after a correct password whatever the type, so Back from the opened screen does not
        // return to the prompt.
        finish();
    }
}
