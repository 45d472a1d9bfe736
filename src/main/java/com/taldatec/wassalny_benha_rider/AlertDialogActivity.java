/*
 * Holds an activity that does nothing beyond the base setup when created. A private helper builds
 * a non-cancelable alert whose "OK" and "Close" buttons both finish the activity and then cancel
 * the dialog.
 */
package com.taldatec.wassalny_benha_rider;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class AlertDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    private void displayAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // setCancelable(false) stops back presses and outside taps from dismissing the dialog, so
        // one of the two buttons must be used, and both end the activity.
        builder.setMessage("You Message here").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.cancel();
            }
        }).setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
