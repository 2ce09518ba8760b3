/*
 * Fetches one image with an HTTP GET on its own thread once start() is called, and hands the
 * decoded Bitmap to a Handler as a message with what 0 and the bitmap as obj. A failed request is
 * only logged, and then the handler receives no message.
 */
package com.valtatec.prio.socket;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the image at a URL on its own thread and posts what=0 with the Bitmap to the handler.
 */
public class T_PhotoConnection extends Thread {
    private static final String TAG = "T_PhotoConnection";
    private final String mUrl;
    private final Handler mHandler;

    public T_PhotoConnection(String url, Handler handler) {
        this.mUrl = url;
        this.mHandler = handler;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null for data it cannot decode as an image, and then
                // nothing is sent.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    // The handler's looper decides which thread receives the bitmap.
                    mHandler.sendMessage(mHandler.obtainMessage(0, bitmap));
                }
            } finally {
                // Disconnects even when reading or decoding throws.
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.w(TAG, "photo " + mUrl + ": " + e);
        }
    }
}
