/*
 * Shows and hides a blocking progress dialog from any thread: callers send message code 1000
 * before their work and 1001 after it. Both codes are handled on the main looper, so the dialog is
 * only touched there.
 */
package com.valtatec.prio.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valtatec.prio.R;

/**
 * Progress dialog driven by messages on the main looper: 1000 shows it, 1001 dismisses it.
 */
public class CommonProgressDialog extends Handler {
    private final Context mContext;
    private ProgressDialog mProgressDialog;

    public CommonProgressDialog(Context context) {
        // Bound to the main looper whatever thread creates the object.
        super(Looper.getMainLooper());
        this.mContext = context;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setMessage(mContext.getString(R.string.service_progress_msg));
                // The back key cannot close it; only a 1001 message does.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                break;
            case 1001:
                // A 1001 that arrives before any 1000, or after the dialog is gone, does nothing.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                break;
        }
    }
}
