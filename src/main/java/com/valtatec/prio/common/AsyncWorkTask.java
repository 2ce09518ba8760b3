/*
 * Runs one POST request off the main thread and hands the result back on the main thread through
 * AsyncWorkTaskService. RestClient sends the JSONStringer body in doInBackground. An HTTP 200
 * response is parsed into a JSONObject and reported with the ServiceEnum given to the constructor.
 * Any other status, or any exception, is reported as an error string. A progress dialog is shown
 * before the request and dismissed after it unless the second constructor turns it off, and
 * setAsyncWorkTaskService must be called before execution.
 */
package com.valtatec.prio.common;

import android.content.Context;
import android.os.AsyncTask;

import com.valtatec.prio.enums.RequestMethodEnum;
import com.valtatec.prio.enums.ServiceEnum;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import java.net.HttpURLConnection;

public class AsyncWorkTask extends AsyncTask <Object, Object, Boolean> {
    private static String TAG = "AsyncWorkTask";

    private Context mContext;
    private ServiceEnum mConfig;
    private String mUrl, mErrorMsg;
    private AsyncWorkTaskService mAsyncWorkTaskService;
    private JSONObject mJSONObject;
    private JSONStringer mJSONStringer;
    private CommonProgressDialog mCommonProgressDialog;
    /**
     * Defaults to true, so the four-argument constructor always shows the dialog.
     */
    private boolean mIsProgress = true;

    public AsyncWorkTask(Context context, ServiceEnum config, String url, JSONStringer data) {
        this.mContext  = context;
        this.mConfig   = config;
        this.mUrl      = url;
        this.mJSONStringer = data;
    }

    public AsyncWorkTask(Context context, ServiceEnum config, String url, JSONStringer data, boolean isProgress) {
        this.mContext     = context;
        this.mConfig      = config;
        this.mUrl         = url;
        this.mJSONStringer   = data;
        this.mIsProgress  = isProgress;
    }

    public void setAsyncWorkTaskService(AsyncWorkTaskService service) {
        mAsyncWorkTaskService = service;
    }

    @Override
    protected void onPreExecute() {
        if(mIsProgress) {
            mCommonProgressDialog = new CommonProgressDialog(mContext);
            // show the progress dialog
            mCommonProgressDialog.sendEmptyMessage(1000);
        }
    }

    @Override
    protected Boolean doInBackground(Object... objects) {
        try {
            RestClient restClient = new RestClient(mContext, mUrl);
            restClient.SetPostData(mJSONStringer.toString());
            restClient.Execute(RequestMethodEnum.POST);

            // Only 200 counts as success; other 2xx codes take the error path with the response
            // body as the message.
            if (restClient.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String jsonResult = restClient.getResponse();
                // A 200 body that is not valid JSON throws here and is caught below, becoming an
                // error result.
                mJSONObject = new JSONObject(jsonResult);
                return true;
            } else {
                mErrorMsg = restClient.getResponse();
                return false;
            }
        } catch (Exception e) {
            // Any failure, whether network or parsing, is reported as the exception's string form.
            mErrorMsg = e.toString();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if(mIsProgress) {
            // Guards the case where onPreExecute created no dialog.
            if(mCommonProgressDialog != null) {
                // dismiss the progress dialog
                mCommonProgressDialog.sendEmptyMessage(1001);
            }
        }

        if(result) {
            try {
                mAsyncWorkTaskService.onComplate(mConfig, mJSONObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mAsyncWorkTaskService.onWorkingError(mErrorMsg);
        }

        cancel(true);
    }

    @Override
    protected void onCancelled() {
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onCancelled();
    }
}
