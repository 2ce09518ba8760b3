package com.valtatec.prio.web;

import android.content.Context;
import android.webkit.WebChromeClient;

/**
 * Chrome client of the data history WebView; the page's dialogs and progress use the defaults.
 */
public class ProxyWebChromeClient extends WebChromeClient {
    public ProxyWebChromeClient(Context context) {
    }
}
