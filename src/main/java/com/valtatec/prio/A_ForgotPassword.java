/*
 * Collects an email address and a user name and asks the server's FindPassword endpoint to start
 * password recovery, then shows the result. The button's click runs setFindPassword, which checks
 * the input and sends the request through AsyncWorkTask. The reply comes back to
 * setAsyncWorkTaskService, which picks a message from the integer result.
 */
package com.valtatec.prio;

import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.valtatec.prio.base.BaseActionBarActivity;
import com.valtatec.prio.common.AsyncWorkTask;
import com.valtatec.prio.common.AsyncWorkTaskService;
import com.valtatec.prio.enums.ServiceEnum;
import com.valtatec.prio.preferences.SettingPreferences;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class A_ForgotPassword extends BaseActionBarActivity {

    private Context mContext;

    private EditText textUserEmail;
    private EditText textUserName;
    private Button btnNext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        BaseActionBarInit();
        Init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void BaseActionBarInit() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.a_forgot_password, null);
        if (mLinearLayout != null) {
            mLinearLayout.removeAllViews();
            mLinearLayout.addView(view);
        }
        if (mTextView != null) {
            mTextView.setText(getResources().getString(R.string.a_forgot_password_title));
        }
    }

    private void Init() {
        textUserEmail = findViewById(R.id.a_forgot_password_text_userEmail);
        textUserName = findViewById(R.id.a_forgot_password_text_userName);
        btnNext = findViewById(R.id.a_forgot_password_btn_next);
        btnNext.setOnClickListener(setOnClickListener);
    }

    /**
     * Shared click handler that compares the clicked view to btnNext, so only that button triggers
     * a request.
     */
    private View.OnClickListener setOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == btnNext) {
                setFindPassword();
            }
        }
    };

    /**
     * Checks the email format first and the name second, so input with both wrong shows only the
     * email message. A request is sent only when both checks pass.
     */
    private void setFindPassword() {
        String mStrEmail = textUserEmail.getText().toString();
        String mStrUserName = textUserName.getText().toString();
        // Language sent with the request: the "SETTING_LANGUAGE" setting if present, otherwise the
        // device's default language code, such as "en".
        String mLANG = SettingPreferences.getPreferences().getString("SETTING_LANGUAGE", Locale.getDefault().getLanguage());

        // Patterns.EMAIL_ADDRESS also rejects an empty string, so a blank field ends up here.
        if(!Patterns.EMAIL_ADDRESS.matcher(mStrEmail).matches()) {
            Toast.makeText(mContext, getResources().getString(R.string.a_join_value_msg_16), Toast.LENGTH_LONG).show();

        } else if(mStrUserName.isEmpty()) {
            Toast.makeText(mContext, getResources().getString(R.string.a_join_value_msg_2), Toast.LENGTH_LONG).show();

        } else {
            try {
                JSONStringer mJSONStringer = new JSONStringer();
                mJSONStringer.object()
                        .key("Email").value(mStrEmail)
                        .key("UserName").value(mStrUserName)
                        .key("Lang").value(mLANG)
                        .endObject();

                AsyncWorkTask asyncWorkTask = new AsyncWorkTask(mContext, ServiceEnum.FINDPASSWORD, "INNO.Prio.AP.API/api/Auth/FindPassword", mJSONStringer);
                asyncWorkTask.setAsyncWorkTaskService(setAsyncWorkTaskService);
                asyncWorkTask.execute();
            } catch(JSONException e) {
                Toast.makeText(mContext, "JSONException Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Handles the FindPassword reply, whose "result" object must hold an integer "value",
     * otherwise getInt throws JSONException.
     */
    private AsyncWorkTaskService setAsyncWorkTaskService = new AsyncWorkTaskService() {
        @Override
        public void onComplate(ServiceEnum eService, JSONObject mJsonObj) throws JSONException {
            if(eService == ServiceEnum.FINDPASSWORD) {
                JSONObject mJson_Result = mJsonObj.getJSONObject("result");
                int mValue = mJson_Result.getInt("value");

                // A value of 0 shows the first message, and any other integer shows the second.
                if(mValue == 0) {
                    Toast.makeText(mContext, getString(R.string.a_forgot_password_msg_1), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, getString(R.string.a_forgot_password_msg_2), Toast.LENGTH_LONG).show();
                }
            }
        }

        // Called when the request fails. It shows the error, and the fields keep their text so the
        // user can retry.
        @Override
        public void onWorkingError(String errMsg) {
            Toast.makeText(mContext, "onWorkingError : " + errMsg, Toast.LENGTH_LONG).show();
        }
    };
}
