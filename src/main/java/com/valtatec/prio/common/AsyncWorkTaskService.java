/*
 * Receives AsyncWorkTask results: parsed JSON with its ServiceEnum on HTTP 200, otherwise an error
 * message.
 */
package com.valtatec.prio.common;

import com.valtatec.prio.enums.ServiceEnum;

import org.json.JSONException;
import org.json.JSONObject;

public interface AsyncWorkTaskService {
    public void onComplate(ServiceEnum config, JSONObject data) throws JSONException;
    public void onWorkingError(String message);
}
