/*
 * Bridges a WebView page to native Android UI. The page calls ShowDatePicker or ShowTimePicker
 * with a preset value and the name of a JavaScript function. The matching dialog is shown on the
 * UI thread, and the chosen value is sent back by loading a javascript: URL that calls that
 * function. The picker listeners store the callback name, URL format and argument in shared fields
 * just before posting the load, so the posted task reads whatever was stored last. The other
 * methods run a script in a given WebView or open a file in another app through an ACTION_VIEW
 * intent.
 */
package com.valtatec.prio.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class JavaScriptInterface {

    private Context m_Context;
    private WebView m_Browser;
    private String m_CallbackFuncName;
    private String m_Format;
    private String m_Arg;

    /**
     * Keeps the context used for dialogs and intents, and the WebView that receives the callback
     * URLs.
     */
    public JavaScriptInterface(Context context, WebView view) {
        m_Context = context;
        m_Browser = view;
    }

    // Inject JS
    @JavascriptInterface
    public void loadJavascript(Context context, WebView p_webview, String script, ValueCallback<String> callback) {
        final WebView view = p_webview;
        // From KitKat on, the script runs through evaluateJavascript on the activity's UI thread,
        // which requires context to be an Activity. Below that it is loaded as a URL, so there it
        // must be a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ((Activity )context).runOnUiThread(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.KITKAT)
                public void run() {
                    view.evaluateJavascript(script, null);
                }
            });
        } else {
            view.loadUrl(script);
        }
    }

    /**
     * Static counterpart of loadJavascript for callers without an instance, with the same thread
     * and version handling.
     */
    public static void JavascriptCallback(Context context, WebView p_webview, String script) {
        final WebView view = p_webview;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ((Activity )context).runOnUiThread(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.KITKAT)
                public void run() {
                    view.evaluateJavascript(script, null);
                }
            });
        } else {
            view.loadUrl(script);
        }
    }

    @JavascriptInterface
    public void ShowDatePicker(String dateString, final String callbackFuncName) {
        int year;
        int month;
        int date;

        // A null or empty string opens the picker on the current date.
        if (dateString == null  || dateString.equals("")) {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            date = calendar.get(Calendar.DATE);
        } else {
            // Expects year, month and day joined by hyphens, with at least three numeric parts.
            // The month is lowered by one because the dialog counts months from zero, so "07"
            // opens as month 6.
            String tok[] = dateString.split("-");
            year = Integer.parseInt(tok[0]);
            month = Integer.parseInt(tok[1]) - 1;
            date = Integer.parseInt(tok[2]);
        }


        DatePickerDialog.OnDateSetListener callback = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int newYear, int newMonth, int newDate) {
                // Each escaped hyphen becomes "\-" in the Java string, which the JavaScript string
                // literal reads as a plain hyphen. The month is raised back by one and padded, so
                // picker month 0 and day 5 give "01" and "05".
                String date = String.format(Locale.getDefault(), "%d\\-%02d\\-%02d", newYear, newMonth + 1, newDate);
                m_CallbackFuncName = callbackFuncName;
                m_Format = "javascript:%s('%s')";
                m_Arg = date;
                // Posting to the WebView runs the URL load on the UI thread rather than in the
                // dialog callback.
                m_Browser.post(new Runnable() {
                    @Override
                    public void run() {
                        m_Browser.loadUrl(String.format(m_Format,m_CallbackFuncName,m_Arg));
                    }
                });
            }
        };

        // The page calls this on the bridge's thread: the dialog is made and shown on the UI thread.
        m_Browser.post(new Runnable() {
            @Override
            public void run() {
                DatePickerDialog datePickerDialog = new DatePickerDialog(m_Context, callback, year, month, date);
                datePickerDialog.show();
            }
        });

    }

    @JavascriptInterface
    public void ShowTimePicker(String timeString, final String callbackFuncName) {
        int hour;
        int minute;
        // A null or empty string opens the picker at the current hour and minute.
        if (timeString == null || timeString.equals("")) {
            Calendar calendar = Calendar.getInstance();
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        } else {
            // Expects "hour:minute"; only the first two parts are read.
            String tok[] = timeString.split(":");
            hour = Integer.parseInt(tok[0]);
            minute = Integer.parseInt(tok[1]);
        }
        TimePickerDialog.OnTimeSetListener callback = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int newHour, int newMinute) {
                // The numbers are not padded, so 9 hours 5 minutes gives "9\:5", which the
                // JavaScript literal reads as "9:5".
                String time = String.format(Locale.getDefault(), "%d\\:%d", newHour, newMinute);
                m_CallbackFuncName = callbackFuncName;
                m_Format = "javascript:%s('%s')";
                m_Arg = time;
                m_Browser.post(new Runnable() {
                    @Override
                    public void run() {
                        m_Browser.loadUrl(String.format(m_Format,m_CallbackFuncName,m_Arg));
                    }
                });
            }
        };

        m_Browser.post(new Runnable() {
            @Override
            public void run() {
                // The final true selects the 24-hour clock, matching the HOUR_OF_DAY value used
                // above.
                TimePickerDialog timePickerDialog = new TimePickerDialog(m_Context, callback, hour, minute, true);
                timePickerDialog.show();
            }
        });
    }

    @JavascriptInterface
    public void startFileIntent(File file) {
        String mimetype;
        // The extension is whatever follows the last dot, so "report.pdf" yields "pdf" and
        // MimeTypeMap returns "application/pdf". With no dot the index is -1 and the whole path is
        // looked up.
        int index = file.getPath().lastIndexOf(".");
        String strResourceName = file.getPath().substring(index + 1);
        mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(strResourceName);

        // When no type is found, a generic application type is used so that a viewer can still be
        // offered.
        if (mimetype == null || mimetype == "")
            mimetype = "application/*";

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),mimetype);
        // setFlags replaces any flags already on the intent with FLAG_ACTIVITY_CLEAR_TOP alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        m_Context.startActivity(intent);
    }
}
