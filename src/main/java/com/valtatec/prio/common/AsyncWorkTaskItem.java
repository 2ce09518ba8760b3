/*
 * Contract for a job: doWorking reports success, onComplate receives it, and onWorkingError
 * receives the exception.
 */
package com.valtatec.prio.common;

import java.io.IOException;

import org.json.JSONException;

public interface AsyncWorkTaskItem {
    public boolean doWorking(Object... data) throws IOException;
    public void onComplate(boolean result) throws JSONException;
    public void onWorkingError(Exception e);
}
