// Stand-in for the Kakao SDK's ErrorResult, which can't be had here: an API error code and message.
package com.kakao.network;

public class ErrorResult {
    private final int mErrorCode;
    private final String mErrorMessage;

    public ErrorResult(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() { return mErrorMessage; }

    @Override public String toString() { return "ErrorResult{" + mErrorCode + ", " + mErrorMessage + "}"; }
}
