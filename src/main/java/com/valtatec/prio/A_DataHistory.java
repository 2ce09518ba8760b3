/*
 * Shows a device's recorded data as a web page inside a WebView. onCreate sets up the toolbar with
 * an up arrow, then configures the WebView with proxy clients, a JavaScript bridge and permissive
 * settings. It loads a Statistics/Record page whose query is built from the Intent's NodeID and
 * Channel, the chosen language, and the time zone and unit type from Utils. Back first steps
 * through the page history and closes the screen only when none is left; the toolbar offers up and
 * a home item.
 */
package com.valtatec.prio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.valtatec.prio.base.BaseAppCompatActivity;
import com.valtatec.prio.common.Utils;
import com.valtatec.prio.preferences.SettingPreferences;
import com.valtatec.prio.web.JavaScriptInterface;
import com.valtatec.prio.web.ProxyWebChromeClient;
import com.valtatec.prio.web.ProxyWebViewClient;

import java.util.Locale;

public class A_DataHistory extends BaseAppCompatActivity {

    private Context mContext;
    private Toolbar mToolbar;

    private WebView mWebView;

    private final long FINISH_INTERVAL_TIME = 2000L;
    private long     backPressedTime = 0L;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_data_history);

        mContext = this;
        InitToolbar();
        IniWebView();
    }

    private void InitToolbar() {
        mToolbar = findViewById(R.id.a_data_history_bar_toolbar);
        // getSupportActionBar is used without a null check, relying on setSupportActionBar having
        // just installed this toolbar.
        setSupportActionBar(mToolbar);

        if (mToolbar != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // The up arrow is reported as android.R.id.home, which onOptionsItemSelected handles.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "WrongConstant"})
    private void IniWebView() {
        mWebView = findViewById(R.id.a_data_history_webview);
        mWebView.setWebViewClient(new ProxyWebViewClient(mContext));
        mWebView.setWebChromeClient(new ProxyWebChromeClient(mContext));
        // Page scripts reach the JavaScriptInterface methods through the global name Android.
        mWebView.addJavascriptInterface(new JavaScriptInterface(mContext, mWebView), "Android");

        // Mixed content mode exists from API 21; compatibility mode lets an https page load some
        // http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Hardware layers are used from API 19 and software layers below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(true);

        WebSettings websetting = mWebView.getSettings();
        websetting.setJavaScriptEnabled(true);
        websetting.setSupportMultipleWindows(true);
        websetting.setDomStorageEnabled(true);
        websetting.setLoadWithOverviewMode(true);
        websetting.setUseWideViewPort(true);
        websetting.setGeolocationEnabled(true);
        websetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // LOAD_NO_CACHE makes each load fetch from the network instead of reusing cached
        // responses.
        websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        Intent intent = getIntent();
        String nodeID = intent.getStringExtra("NodeID");
        String channel = intent.getStringExtra("Channel");

        SharedPreferences preferences = SettingPreferences.getPreferences();
        // Same language rule as the other screens: a saved SETTING_LANGUAGE, otherwise the system
        // language code.
        String language = preferences.getString("SETTING_LANGUAGE", Locale.getDefault().getLanguage());

        int timezone = Utils.GetTimeZone();

        String ondoType = Utils.GetOndoType();

        // For example, NodeID "N1", language "en", timezone 9, Channel "2" and type "C" give
        // "/Statistics/Record/?NodeID=N1&Lang=en&Timezone=9&Channel=2&Unit=C".
        String hostUrl = String.format("/Statistics/Record/?NodeID=%s&Lang=%s&Timezone=%d&Channel=%s&Unit=%s", nodeID, language, timezone, channel, ondoType);
        // Only the relative path is built here; Utils.makeHostWebViewUrl turns it into the address
        // loaded below.
        String loadUrl = Utils.makeHostWebViewUrl(mContext, hostUrl);

        mWebView.loadUrl(loadUrl);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.m_setting_home:
                // REORDER_TO_FRONT brings an existing A_Main forward instead of stacking a new
                // one, and finish then removes this screen.
                Intent intent = new Intent(mContext, A_Main.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
                break;
        }

        // The base handler still runs after either case, and for any other item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Back steps through pages opened inside the WebView first; the screen finishes only when
        // there is no earlier page.
        if (mWebView.canGoBack())
            mWebView.goBack();
        else
            finish();
    }
}
