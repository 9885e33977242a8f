/*
 * Builds and shows an AlertDialog on the given activity with up to three buttons. Each click goes
 * to one AlertButtonListener together with the caller's flag, so one listener can tell the dialogs
 * apart. The newest dialog is kept in a field, which the click handlers dismiss and the posted
 * runnable reads. The context passed in must be an Activity, because the constructor casts it.
 */
package com.TelleTor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

public class AlertDialogHelper {
    Context context;
    Activity activity;
    AlertButtonListener callback;
    /**
     * Replaced by each showDialog call; handlers and the posted task act on whichever dialog is
     * current when they run.
     */
    AlertDialog dialog = null;

    /**
     * Each method receives the flagForButton that was given to the showDialog call that built the
     * clicked dialog.
     */
    public interface AlertButtonListener {
        void onPositiveClick(int from);
        void onNegativeClick(int from);
        void onNeutralClick(int from);
    }

    public AlertDialogHelper(Context context, AlertButtonListener callback) {
        this.context = context;
        this.activity = (Activity) context;
        this.callback = callback;
    }

    /**
     * The negative label is null here, so this form never adds a negative button.
     */
    public void showDialog(String title, String message, final String positive_button, String neutral_button, final int flagForButton, boolean isItUsingPinCode) {
        showDialog(title,message,positive_button,neutral_button,null,flagForButton, isItUsingPinCode);
    }

    public void showDialog(String title, String message, final String positive_button, String neutral_button, String negative_button, final int flagForButton, boolean isItUsingPinCode) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // A null or empty title, message or button label is left out of the dialog.
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        if (!TextUtils.isEmpty(message)) builder.setMessage(message);

        if (!TextUtils.isEmpty(positive_button))
        {
            builder.setPositiveButton(positive_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    callback.onPositiveClick(flagForButton);
                    // The listener runs first; the dismiss is skipped once the activity is
                    // finishing, so a finishing activity is not asked to touch its dialog.
                    if (!activity.isFinishing()) {
                        AlertDialogHelper.this.dialog.dismiss();
                    }
                }
            });
        }

        if (!TextUtils.isEmpty(negative_button))
        {
            builder.setNegativeButton(negative_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    callback.onNegativeClick(flagForButton);
                    if (!activity.isFinishing()) {
                        AlertDialogHelper.this.dialog.dismiss();
                    }
                }
            });
        }


        if (!TextUtils.isEmpty(neutral_button))
        {
            builder.setNeutralButton(neutral_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    callback.onNeutralClick(flagForButton);
                    if (!activity.isFinishing()) {
                        AlertDialogHelper.this.dialog.dismiss();
                    }
                }
            });
        }
        else
        {
            try {
                // Runs on the main thread once the one dialog below is shown, to hide its
                // negative button.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {


                        // This branch runs whenever there is no neutral label, so a negative
                        // button passed with no neutral one is hidden too.
                        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        negativeButton.setVisibility(View.GONE);
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The back key can cancel the dialog only when isItUsingPinCode is true; otherwise only
        // the buttons close it.
        builder.setCancelable(isItUsingPinCode);

        // create alert dialog and show it
        dialog = builder.create();
        dialog.show();

    }
}
