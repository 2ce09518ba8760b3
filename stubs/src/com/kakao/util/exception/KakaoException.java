// Stand-in for the Kakao SDK's KakaoException, which can't be had here: a failed Kakao log-in.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
    public KakaoException(String message) { super(message); }
}
