/*
 * Shows a two-button alert whose buttons share one listener, this object itself, so onClick tells
 * them apart by the button constant. The store address is the Play Store details page for the
 * package the Activity runs under, and it opens through an ACTION_VIEW intent.
 */
package com.gardetec.MagicGirlEn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks for a review. OK opens this app's store page; the other button only closes.
 */
public class SmathReviewAlert implements DialogInterface.OnClickListener {
    private Activity context;

    public SmathReviewAlert(Context context) {
        // The cast throws ClassCastException for a Context that is not an Activity. An Activity
        // can start the store intent without a new-task flag.
        this.context = (Activity) context;
    }

    public void onClick(DialogInterface dialog, int which) {
        // BUTTON_POSITIVE is -1 and BUTTON_NEGATIVE is -2. Only the positive value acts here, and
        // the dialog dismisses itself after either button.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // OKを押した時、ストアのアプリページを開く
            String url = "https://play.google.com/store/apps/details?id=" + this.context.getPackageName();
            // Throws ActivityNotFoundException when nothing on the device can view the link.
            this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public void onDrawReviewAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context);
        alertDialogBuilder.setTitle("Please review this app.");
        alertDialogBuilder.setMessage("If you enjoy it, please rate it on the store.");
        alertDialogBuilder.setPositiveButton("OK", this);
        alertDialogBuilder.setNegativeButton("Later", this);
        alertDialogBuilder.show();
    }
}
