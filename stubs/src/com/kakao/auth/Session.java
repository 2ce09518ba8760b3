// Stand-in for the Kakao SDK's Session, which can't be had here: the Kakao log-in state. The
// account the user logs in with on Kakao's screen is given by the run: Session.setAccount(...)
// or Session.setCancelled() before the log-in button is pressed. Callbacks come on the main looper.
package com.kakao.auth;

import android.os.Handler;
import android.os.Looper;

import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Session {
    private static final Session CURRENT = new Session();

    private static volatile UserProfile sPicked; // null: the user backs out of Kakao's screen

    private final List<ISessionCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private volatile UserProfile mUser;          // signed-in account, null when closed

    private Session() { }

    public static Session getCurrentSession() { return CURRENT; }

    /** Test/launcher hook: the Kakao account the user logs in with next. */
    public static void setAccount(long id, String nickname, String email, String profileImagePath) {
        sPicked = new UserProfile(id, nickname, email, profileImagePath);
    }

    /** Test/launcher hook: the user cancels Kakao's log-in screen. */
    public static void setCancelled() { sPicked = null; }

    /** Test hook: a new install (no account, no callbacks of screens from an earlier run). */
    public static void reset() { sPicked = null; CURRENT.mUser = null; CURRENT.mCallbacks.clear(); }

    public void addCallback(ISessionCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) mCallbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) { mCallbacks.remove(callback); }

    public boolean isOpened() { return mUser != null; }

    public void close() { mUser = null; }

    /** What Kakao's log-in screen does (started by the LoginButton). */
    public void open() {
        final UserProfile picked = sPicked;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (picked != null) {
                mUser = picked;
                for (ISessionCallback c : mCallbacks) c.onSessionOpened();
            } else {
                mUser = null;
                KakaoException e = new KakaoException("CANCELED_OPERATION: the user cancelled Kakao log-in");
                for (ISessionCallback c : mCallbacks) c.onSessionOpenFailed(e);
            }
        });
    }

    /** The signed-in account, or null (used by UserManagement). */
    public UserProfile getUser() { return mUser; }
}
