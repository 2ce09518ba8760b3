// Stand-in for the Facebook SDK's LoginButton view, which can't be had here (the app only
// declares a field of this type).
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LoginButton extends View {
    public LoginButton(Context context) { super(context); }

    public LoginButton(Context context, AttributeSet attrs) { super(context, attrs); }
}
