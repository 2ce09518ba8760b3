/*
 * Converts between text and the Base64 form of its UTF-8 bytes.
 */
package com.valtatec.prio.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of UTF-8 text, without line breaks.
 */
public class Base64Coder {
    public static String encodeString(String text) {
        // NO_WRAP keeps the output on one line, e.g. "hi" becomes "aGk=".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeString(String text) {
        // DEFAULT decoding accepts input with or without line breaks.
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
