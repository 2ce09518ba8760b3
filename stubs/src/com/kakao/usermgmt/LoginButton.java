// Stand-in for the Kakao SDK's LoginButton view, which can't be had here: a click (or
// performClick()) opens the Kakao session like Kakao's log-in screen would; see Session.
package com.kakao.usermgmt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.kakao.auth.Session;

public class LoginButton extends View {
    public LoginButton(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    public boolean performClick() {
        super.performClick();
        Session.getCurrentSession().open();
        return true;
    }
}
