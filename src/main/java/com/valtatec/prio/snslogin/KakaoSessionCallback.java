/*
 * Relays Kakao session events to a shared work item. An opened session calls onComplate(true). A
 * failed one shows a short toast with the error message and then passes the exception to
 * onWorkingError.
 */
package com.valtatec.prio.snslogin;

import android.content.Context;
import android.widget.Toast;

import com.kakao.auth.ISessionCallback;
import com.kakao.util.exception.KakaoException;
import com.valtatec.prio.common.AsyncWorkTaskItem;

import org.json.JSONException;

public class KakaoSessionCallback implements ISessionCallback {
    private static final String TAG = "KakaoSessionCallback";
    private AsyncWorkTaskItem mAsyncWorkTaskItem;
    private Context mContext;

    public KakaoSessionCallback(Context mContext, AsyncWorkTaskItem asyncWorkTaskItem) {
        this.mContext = mContext;
        this.mAsyncWorkTaskItem = asyncWorkTaskItem;
    }

    // 로그인에 성공한 상태
    @Override
    public void onSessionOpened() {
        try {
            // A JSONException thrown while the work item completes goes through the same error
            // path as a failed session.
            mAsyncWorkTaskItem.onComplate(true);
        } catch (JSONException e) {
            mAsyncWorkTaskItem.onWorkingError(e);
        }

    }

    // 로그인에 실패한 상태
    @Override
    public void onSessionOpenFailed(KakaoException exception) {
        Toast.makeText(mContext, "카카오 로그인 실패 : " + exception.getMessage(),
                        Toast.LENGTH_SHORT).show();
        mAsyncWorkTaskItem.onWorkingError(exception);
    }
}
