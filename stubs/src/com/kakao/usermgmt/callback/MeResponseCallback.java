// Stand-in for the Kakao SDK's MeResponseCallback, which can't be had here: the answer to
// UserManagement.requestMe().
package com.kakao.usermgmt.callback;

import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.response.model.UserProfile;

public abstract class MeResponseCallback {
    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onNotSignedUp();

    public abstract void onSuccess(UserProfile result);

    public abstract void onFailure(ErrorResult errorResult);
}
