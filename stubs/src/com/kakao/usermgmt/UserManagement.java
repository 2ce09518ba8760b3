// Stand-in for the Kakao SDK's UserManagement, which can't be had here: answers "me" with the
// profile of the account the Kakao session was opened with, and logs out (closes the session).
// Callbacks come on the main looper.
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

public final class UserManagement {
    private static final UserManagement INSTANCE = new UserManagement();

    private UserManagement() { }

    public static UserManagement getInstance() { return INSTANCE; }

    public void requestMe(final MeResponseCallback callback) {
        final UserProfile user = Session.getCurrentSession().getUser();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (user != null) callback.onSuccess(user);
            else callback.onSessionClosed(new ErrorResult(-401, "session is closed"));
        });
    }

    public void requestLogout(final LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        new Handler(Looper.getMainLooper()).post(callback::onCompleteLogout);
    }
}
