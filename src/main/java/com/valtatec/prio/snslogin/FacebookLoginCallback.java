/*
 * Relays the outcome of a Facebook login to a shared work item. On success the access token is
 * handed to doWorking, and an IOException from it is passed to onWorkingError. Cancel and error
 * are only logged, so the work item hears nothing in those two cases.
 */
package com.valtatec.prio.snslogin;

import android.content.Context;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.valtatec.prio.common.AsyncWorkTaskItem;

import java.io.IOException;

public class FacebookLoginCallback implements FacebookCallback<LoginResult> {
    private AsyncWorkTaskItem mAsyncWorkTaskItem;
    private Context mContext;
    final String TAG = "FacebookLoginCallback";

    public FacebookLoginCallback(Context mContext, AsyncWorkTaskItem asyncWorkTaskItem) {
        this.mContext = mContext;
        this.mAsyncWorkTaskItem = asyncWorkTaskItem;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        try {
            mAsyncWorkTaskItem.doWorking(loginResult.getAccessToken());
        } catch (IOException e) {
            mAsyncWorkTaskItem.onWorkingError(e);
        }
    }

    @Override
    public void onCancel() {
        Log.i(TAG, "Facebook onCancel");
    }

    @Override
    public void onError(FacebookException exception) {
        Log.i(TAG, "Facebook Exception : " + exception.getMessage());
    }
}
