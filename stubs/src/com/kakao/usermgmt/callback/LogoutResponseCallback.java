// Stand-in for the Kakao SDK's LogoutResponseCallback, which can't be had here.
package com.kakao.usermgmt.callback;

public abstract class LogoutResponseCallback {
    public abstract void onCompleteLogout();
}
