// Stand-in for the Naver login SDK's OAuthLogin, which can't be had here. The account the user
// logs in with on Naver's screen is given by the run: OAuthLogin.setAccount(...) before
// startOauthLoginActivity (with none set, the user cancels). requestApi answers the profile API
// (getUserProfile.xml) for the issued token with an XML whose value tags come in the order
// enc_id, profile_image, email, name.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

public final class OAuthLogin {
    private static final OAuthLogin INSTANCE = new OAuthLogin();

    private static volatile String[] sPicked; // {encId, profileImage, email, name}; null = cancel

    private volatile String[] mUser;
    private volatile String mAccessToken;
    private volatile String mLastErrorCode = "NONE";
    private volatile String mLastErrorDesc = "";
    private boolean mLog;

    /** Error code as returned by getLastErrorCode. */
    public static final class ErrorCode {
        private final String mCode;

        ErrorCode(String code) { mCode = code; }

        public String getCode() { return mCode; }
    }

    private OAuthLogin() { }

    public static OAuthLogin getInstance() { return INSTANCE; }

    /** Test/launcher hook: the Naver account the user logs in with next. */
    public static void setAccount(String encId, String name, String email, String profileImage) {
        sPicked = new String[] {encId, profileImage, email, name};
    }

    public void showDevelopersLog(boolean show) { mLog = show; }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        if (mLog) Log.d("OAuthLogin", "init " + clientName);
    }

    /** What Naver's log-in screen does; the handler runs on the main looper. */
    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        String[] picked = sPicked;
        if (picked != null) {
            mUser = picked;
            mAccessToken = "naver-" + UUID.randomUUID();
            mLastErrorCode = "NONE";
            mLastErrorDesc = "";
        } else {
            mUser = null;
            mAccessToken = null;
            mLastErrorCode = "user_cancel";
            mLastErrorDesc = "user cancelled Naver log-in";
        }
        handler.sendEmptyMessage(picked != null ? 1 : 0);
    }

    public String getAccessToken(Context context) { return mAccessToken; }

    public ErrorCode getLastErrorCode(Context context) { return new ErrorCode(mLastErrorCode); }

    public String getLastErrorDesc(Context context) { return mLastErrorDesc; }

    /** Naver's open API: the profile XML for a valid token, an error XML otherwise. */
    public String requestApi(Context context, String accessToken, String url) {
        String[] user = mUser;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><data><result>");
        if (user == null || accessToken == null || !accessToken.equals(mAccessToken)) {
            return sb.append("<resultcode>024</resultcode><message>Authentication failed</message></result></data>").toString();
        }
        sb.append("<resultcode>00</resultcode><message>success</message></result><response>");
        String[] tags = {"enc_id", "profile_image", "email", "name"};
        for (int i = 0; i < tags.length; i++) {
            // an empty value is sent as one space so that the tag still carries text
            String v = user[i] == null || user[i].isEmpty() ? " " : escape(user[i]);
            sb.append('<').append(tags[i]).append('>').append(v).append("</").append(tags[i]).append('>');
        }
        return sb.append("</response></data>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
