/*
 * Decides on each show() call, from the private "eula" preferences, whether the agreement is
 * needed; if it is, it shows a dialog that Back and outside taps cannot close. Acceptance is
 * stored before the dialog closes. Declining finishes the owning activity and stores nothing, so
 * the dialog comes back on the next show().
 */
package com.fenbefen.osfordering;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Shows the end-user agreement until it is accepted. Yes stores the acceptance, so the dialog
 * shows no more; No closes the screen that asked.
 */
public class SimpleEula {

    private static final String EULA_ACCEPTED = "eulaaccepted";
    private final Activity mActivity;

    public SimpleEula(Activity context) {
        mActivity = context;
    }

    public void show() {
        final SharedPreferences prefs = mActivity.getSharedPreferences("eula", Activity.MODE_PRIVATE);
        // The default false means a new install, or one whose data was cleared, shows the dialog.
        if (prefs.getBoolean(EULA_ACCEPTED, false)) {
            return;
        }
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.eula)
                .setCancelable(false)
                .setPositiveButton(R.string.byes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // commit writes at once, so the flag is already stored when the next
                        // show() reads it.
                        prefs.edit().putBoolean(EULA_ACCEPTED, true).commit();
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(R.string.bno, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.finish();
                    }
                })
                .show();
    }
}
