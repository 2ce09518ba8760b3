/*
 * Shows a modal progress dialog while the WebView loads a page, and dismisses it when loading
 * ends. It also keeps every navigation inside the same WebView, logs load errors, and answers SSL
 * errors through a dialog. onPageStarted posts a show task to the main looper; onPageFinished
 * dismisses the dialog and removes that task, so the two share the dialog and runnable fields. The
 * context must be an Activity, because both page callbacks cast it to check whether it is
 * finishing.
 */
package com.valtatec.prio.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valtatec.prio.R;

public class ProxyWebViewClient extends WebViewClient {

    private Context mContext;
    private ProgressDialog mProgressDialog;
    private Handler mProgressHandler;
    private Runnable mProgressRunnable;

    public ProxyWebViewClient(Context context) {
        mContext = context;

        // The handler is bound to the main looper, so the dialog is created on the UI thread
        // whichever thread reports the page start.
        mProgressHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps every link inside this WebView instead of
        // handing it to another app.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        super.onUnhandledKeyEvent(view, event);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return super.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url,favicon);

        // The runnable is kept in a field so that onPageFinished can remove it if it is still
        // pending.
        mProgressHandler.post(mProgressRunnable = new Runnable() {
            @Override
            public void run() {
                // A redirect starts the page again before it finishes: keep the one dialog shown.
                if (!((Activity) mContext).isFinishing() && (mProgressDialog == null || !mProgressDialog.isShowing())) {
                    mProgressDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.service_progress_msg), true);
                    mProgressDialog.setCustomTitle(null);
                    mProgressDialog.show();
                }
            }
        });
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Once the activity is finishing, the dialog is left alone.
        if (((Activity)mContext).isFinishing())
            return;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog.cancel();

            // trying to prevent possible leak...
            mProgressHandler.removeCallbacks(mProgressRunnable);
        }
    }

    /**
     * The overload taking a request and a WebResourceError exists only from API 23, hence the
     * target annotation.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Every error code, host lookup included, reaches the same log line.
        switch (error.getErrorCode()) {
            case ERROR_HOST_LOOKUP:
            default:
                Log.d(getClass().getName(),"WebView onReceivedError : " + error.getErrorCode());
                break;
        }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // Either button cancels the handler, so a page with a certificate error does not load
        // whichever button is pressed. The dialog is built on mContext, so it appears over that
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.alert_dialog_ssl_msg);
        builder.setPositiveButton(R.string.alert_dialog_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                handler.cancel();
            }
        });

        builder.setNegativeButton(R.string.alert_dialog_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                handler.cancel();
            }
        });

        builder.create().show();
    }
}
