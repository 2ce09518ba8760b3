// Stand-in for the Kakao SDK's ISessionCallback, which can't be had here: told when a Kakao
// log-in opens the session or fails.
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
