// Stand-in for the Naver login SDK's OAuthLoginHandler, which can't be had here: a main-looper
// Handler told whether the Naver log-in succeeded.
package com.nhn.android.naverlogin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class OAuthLoginHandler extends Handler {
    public OAuthLoginHandler() { super(Looper.getMainLooper()); }

    public abstract void run(boolean success);

    @Override
    public void handleMessage(Message msg) { run(msg.what == 1); }
}
