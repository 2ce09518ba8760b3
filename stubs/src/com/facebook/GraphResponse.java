// Stand-in for the Facebook SDK's GraphResponse, which can't be had here: a Graph answer (the
// JSON object, or null and an error message).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject mObject;
    private final String mError;

    GraphResponse(JSONObject object, String error) {
        mObject = object;
        mError = error;
    }

    @Override public String toString() { return "GraphResponse{" + (mError != null ? mError : mObject) + "}"; }
}
