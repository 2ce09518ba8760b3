package com.valtatec.prio;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valtatec.prio.base.BaseActionBarActivity;

/**
 * Terms of use that the sign-up agreement box opens; back returns to the sign-up form.
 */
public class A_Join_Agree extends BaseActionBarActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTextView.setText(getString(R.string.a_join_agree_title));

        TextView textTerms = new TextView(this);
        textTerms.setPadding(32, 32, 32, 32);
        textTerms.setText(getString(R.string.a_join_agree_text));
        mLinearLayout.addView(textTerms);
    }
}
