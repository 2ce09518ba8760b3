/*
 * Shows a two-button alert dialog from any thread and routes the button presses to one static
 * OnAlertDialogInterface. Callers register that callback with SetOnAlertDialogInterface. Because
 * it is shared, the latest registration receives the presses of whichever dialog is open.
 */
package com.valtatec.prio.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.valtatec.prio.R;

public class CommonDialog {
    public static OnAlertDialogInterface mOnAlertDialogInterface;

    public static void AlertDialog(final Context context, final int titleID, final int messageID) {
        // Posting to the main looper lets callers on background threads show a dialog; the dialog
        // appears only after this method has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // alert dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
                // Closing the dialog with back or an outside touch calls neither callback.
                builder.setCancelable(true);

                // A zero id means the default text is used: AlertDialog(ctx, 0, msg) shows the
                // default title with the given message.
                if(titleID != 0) {
                    builder.setTitle(context.getResources().getString(titleID));
                } else {
                    builder.setTitle(context.getResources().getString(R.string.alert_dialog_title));
                }

                if(messageID != 0) {
                    builder.setMessage(context.getResources().getString(messageID));
                } else {
                    builder.setMessage(context.getResources().getString(R.string.alert_dialog_message));
                }

                builder.setPositiveButton(R.string.alert_dialog_positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mOnAlertDialogInterface.OnPositiveListener();
                    }
                });

                builder.setNegativeButton(R.string.alert_dialog_negative, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        mOnAlertDialogInterface.OnNegativeListener();
                    }
                });
                builder.show();
            }
        });
    }

    public interface OnAlertDialogInterface {
        public void OnPositiveListener();
        public void OnNegativeListener();
    }

    /**
     * Replaces the single shared callback for all dialogs.
     */
    public static void SetOnAlertDialogInterface(OnAlertDialogInterface onAlertDialogInterface) {
        mOnAlertDialogInterface = onAlertDialogInterface;
    }
}
