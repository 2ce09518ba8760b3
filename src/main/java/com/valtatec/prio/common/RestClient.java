/*
 * Wraps one HTTP call. The constructor resolves the full URL through Utils.makeHostServiceUrl,
 * SetPostData stores an optional JSON body, Execute sends the request and records the code and
 * body, and the getters read those results. Calls must come in that order; before Execute the
 * getters return 0 and null.
 */
package com.valtatec.prio.common;

import android.content.Context;

import com.valtatec.prio.enums.RequestMethodEnum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends one request with a JSON body to Utils.makeHostServiceUrl(url) and keeps the response code
 * and body.
 */
public class RestClient {
    private final String mUrl;
    private String mPostData;
    private int mResponseCode;
    private String mResponse;

    public RestClient(Context context, String url) {
        // The URL is fixed here, so later calls of Execute on this object all go to the same
        // address.
        this.mUrl = Utils.makeHostServiceUrl(context, url);
    }

    public void SetPostData(String data) {
        this.mPostData = data;
    }

    public void Execute(RequestMethodEnum method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            connection.setRequestMethod(method.name());
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Only POST sends a body: a body set for another method is ignored, and a POST without
            // one sends none.
            if (method == RequestMethodEnum.POST && mPostData != null) {
                connection.setDoOutput(true);
                // Closing the stream finishes the body before the response code is requested.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(mPostData.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Codes of 400 and up are read from the error stream, which can be null; a null stream
            // gives "" as the body.
            mResponseCode = connection.getResponseCode();
            InputStream in = mResponseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            mResponse = in == null ? "" : readAll(in);
        } finally {
            // Runs even when sending or reading throws, so the connection is released before the
            // IOException reaches the caller.
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            // Copies in 4096-byte chunks until read reports end of stream.
            for (int n; (n = stream.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            // Decodes the whole buffer at once, so a multi-byte UTF-8 character split across two
            // chunks stays whole.
            return buffer.toString("UTF-8");
        }
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getResponse() {
        return mResponse;
    }
}
