/*
 * Runs a sign-up screen that checks an email address with a code before it registers the user. The
 * send button posts the entered address and the language to the server. A positive sequence number
 * in the reply replaces the send button with the check button. The check button then posts that
 * sequence with the typed code and stores the server's answer in mIsCheckAuth. The next button
 * validates the form and posts the new user only after the code was confirmed for the same
 * address. All three requests share one click listener and one completion callback, which picks
 * its branch by ServiceEnum.
 */
package com.valtatec.prio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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

public class A_join extends BaseActionBarActivity {

    private ImageView imgUserPhoto;

    private EditText textUserName;

    private EditText textUserEmail;

    private EditText textUserPhone;

    private EditText textPassword;

    private EditText textConfirmPassword;

    private EditText textSendNumber;

    private Button btnSendEmail;

    private Button btnCheckEmail;

    private CheckBox cheAgree;

    private Button btnNext;

    private Context mContext;

    /**
     * Sequence id from the server for the last code sent. It stays 0 until a send succeeds, and
     * setCheckAuthNum refuses to post while it is 0 or below.
     */
    private int mSeq;

    /**
     * Set only from the server's reply to a code check. setAddUser will not register the user
     * unless it is true.
     */
    private boolean mIsCheckAuth = false;

    /**
     * Address the last code was sent to. setAddUser registers only this address.
     */
    private String mAuthEmail;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // Must run before Init, because Init finds its views in the layout that this step attaches
        // to the base container.
        BaseActionBarInit();

        Init();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    private void BaseActionBarInit() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.a_join, null);

        // mLinearLayout and mTextView come from the base class. When either is null, its step is
        // skipped and the layout or title is not shown.
        if(mLinearLayout != null) {
            mLinearLayout.removeAllViews();
            mLinearLayout.addView(contentView);
        }
        if(mTextView != null) {
            mTextView.setText(getResources().getString(R.string.a_join_title));
        }
    }


    private void Init() {

        imgUserPhoto = findViewById(R.id.a_join_img_userPhoto);

        textUserName = findViewById(R.id.a_join_text_userName);

        textUserEmail = findViewById(R.id.a_join_text_userEmail);

        textUserPhone = findViewById(R.id.a_join_text_userPhone);

        textPassword = findViewById(R.id.a_join_text_password);

        textConfirmPassword = findViewById(R.id.a_join_text_confirmPassword);

        textSendNumber = findViewById(R.id.a_join_text_sendNumber);

        btnSendEmail = findViewById(R.id.a_join_btn_sendEmail);
        // Both buttons, the next button and the checkbox share one listener, which tells them
        // apart by comparing references.
        btnSendEmail.setOnClickListener(setOnClickListener);

        btnCheckEmail = findViewById(R.id.a_join_btn_checkEmail);
        btnCheckEmail.setOnClickListener(setOnClickListener);

        cheAgree = findViewById(R.id.a_join_che_agree);
        cheAgree.setOnClickListener(setOnClickListener);

        btnNext = findViewById(R.id.a_join_btn_next);
        btnNext.setOnClickListener(setOnClickListener);
    }


    // 이메일 인증번호 발송
    private void setSendAuthNum()
    {
        String userEmail = textUserEmail.getText().toString();

        // Uses the device locale's language code when no language setting is stored.
        String lang = SettingPreferences.getPreferences().getString("SETTING_LANGUAGE", Locale.getDefault().getLanguage());

        // Only emptiness is checked here. The address format is checked later, in setAddUser.
        if(userEmail.isEmpty()) {
            Toast.makeText(mContext, getResources().getString(R.string.a_join_value_msg_1), Toast.LENGTH_LONG).show();
            return;
        }
        // Stored before the request goes out, so a send that fails still replaces the previously
        // recorded address.
        mAuthEmail = userEmail;

        try {
            JSONStringer JS = new JSONStringer();
            JS.object()
                    .key("Email").value(userEmail)
                    .key("Lang").value(lang)
                    .endObject();

            // The reply comes back to setAsyncWorkTaskService under SENDAUTHNUM, which sets mSeq
            // and switches the buttons.
            AsyncWorkTask task = new AsyncWorkTask(mContext, ServiceEnum.SENDAUTHNUM, "INNO.Prio.AP.API/api/Auth/SendAuthNum", JS);
            task.setAsyncWorkTaskService(setAsyncWorkTaskService);
            task.execute();
        } catch (JSONException e) {
            Toast.makeText(mContext, "JSONException Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    // 인증번호 체크
    private void setCheckAuthNum()
    {
        // The code is sent exactly as typed, as a string. Only emptiness is checked.
        String AuthNum = textSendNumber.getText().toString();

        if (AuthNum.isEmpty()) {
            Toast.makeText(mContext, getResources().getString(R.string.a_join_value_msg_7), Toast.LENGTH_LONG).show();
            return;
        }

        // With no sequence from a successful send, the buttons return to the send step and no
        // check request is made.
        if (mSeq <= 0) {
            btnSendEmail.setVisibility(View.VISIBLE);
            btnCheckEmail.setVisibility(View.GONE);

            Toast.makeText(mContext, getResources().getString(R.string.a_join_value_msg_8), Toast.LENGTH_LONG).show();
            return;
        }

        try {
            JSONStringer JS = new JSONStringer();
            JS.object()
                    .key("Seq").value(mSeq)
                    .key("AuthNum").value(AuthNum)
                    .endObject();

            // The reply is handled under CHECKAUTHNUM, which overwrites mIsCheckAuth with the
            // server's boolean. A later failed check therefore clears an earlier success.
            AsyncWorkTask task = new AsyncWorkTask(mContext, ServiceEnum.CHECKAUTHNUM, "INNO.Prio.AP.API/api/Auth/CheckAuthNum", JS);
            task.setAsyncWorkTaskService(setAsyncWorkTaskService);
            task.execute();
        } catch (JSONException e) {
            Toast.makeText(mContext, "JSONException Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }


    // 회원 등록 하기
    private void setAddUser() {

        // The user id and the email are both read from the email field, so they always hold the
        // same text.
        String userId     = textUserEmail.getText().toString();
        String userEmail  = textUserEmail.getText().toString();
        String userName   = textUserName.getText().toString();
        String Password   = textPassword.getText().toString();
        String confirmPwd = textConfirmPassword.getText().toString();

        boolean isChecked = cheAgree.isChecked();


        // The checks run in this order, and the first failure shows its message and stops. For
        // example, a valid email with a 5-character password stops at the length check, before the
        // confirmation, verification and agreement checks.
        if(!Patterns.EMAIL_ADDRESS.matcher(userEmail).matches()) {
            Toast.makeText(mContext, getResources().getString(R.string.a_join_value_msg_16), Toast.LENGTH_LONG).show();
            return;
        }

        if(userName.isEmpty()) {
            Toast.makeText(mContext, getResources().getString(R.string.a_join_value_msg_2), Toast.LENGTH_LONG).show();
            return;
        }

        // At least 6 characters, counted by String.length() in UTF-16 units.
        if(Password.length() < 6) {
            Toast.makeText(mContext, getResources().getString(R.string.a_join_value_msg_17), Toast.LENGTH_LONG).show();
            return;
        }

        if(!Password.equals(confirmPwd)) {
            Toast.makeText(mContext, getResources().getString(R.string.a_join_value_msg_4), Toast.LENGTH_LONG).show();
            return;
        }

        if(!mIsCheckAuth || !userEmail.equals(mAuthEmail)) {
            Toast.makeText(mContext, getResources().getString(R.string.a_join_value_msg_5), Toast.LENGTH_LONG).show();
            return;
        }

        if(!isChecked) {
            Toast.makeText(mContext, getResources().getString(R.string.a_join_value_msg_6), Toast.LENGTH_LONG).show();
            return;
        }

        try {
            JSONStringer JS = new JSONStringer();
            // UserType is always the string "0". The password is sent as entered.
            JS.object()
                    .key("UserID").value(userId)
                    .key("UserType").value("0")
                    .key("Email").value(userEmail)
                    .key("UserName").value(userName)
                    .key("Password").value(Password)
                    .endObject();

            AsyncWorkTask task = new AsyncWorkTask(mContext, ServiceEnum.ADDUSER, "INNO.Prio.AP.API/api/Auth/AddUser", JS);
            task.setAsyncWorkTaskService(setAsyncWorkTaskService);
            task.execute();
        } catch (JSONException e) {
            Toast.makeText(mContext, "JSONException Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * The comparisons use the fields assigned in Init, so clicks are only recognized after Init
     * has run. Any other view falls through and does nothing.
     */
    private View.OnClickListener setOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == btnSendEmail) {
                setSendAuthNum();

            } else if (v == btnCheckEmail) {
                setCheckAuthNum();

            } else if (v == btnNext) {
                setAddUser();

            } else if (v == cheAgree) {
                // A checkbox toggles before its click listener runs, so this sees the new state.
                // Unchecking the box does not open the agreement screen.
                if(cheAgree.isChecked()) {
                    Intent intent = new Intent(mContext, A_Join_Agree.class);
                    startActivity(intent);
                }
            }

        }
    };


    /**
     * One callback serves all three requests. The ServiceEnum the task was built with picks the
     * branch. A missing key makes the JSON getters throw a JSONException, which leaves this method
     * to the task.
     */
    private AsyncWorkTaskService setAsyncWorkTaskService = new AsyncWorkTaskService() {
        @Override
        public void onComplate(ServiceEnum serviceEnum, JSONObject result) throws JSONException {
            if(serviceEnum == ServiceEnum.ADDUSER) {
                // The server's result.value decides the message: 0 shows one message and closes
                // the screen, 1 shows another, and any other value shows a third.
                int value = result.getJSONObject("result").getInt("value");
                if(value == 0) {
                    Toast.makeText(mContext, getString(R.string.a_join_value_msg_9), Toast.LENGTH_LONG).show();
                    // Closes this activity only on value 0. Other values leave the form open so it
                    // can be sent again.
                    finish();
                } else if(value == 1) {
                    Toast.makeText(mContext, getString(R.string.a_join_value_msg_10), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, getString(R.string.a_join_value_msg_11), Toast.LENGTH_LONG).show();
                }

            } else if(serviceEnum == ServiceEnum.SENDAUTHNUM) {
                // Only this branch reads the top-level success flag. The other two branches go
                // straight to result.value.
                Boolean success = result.getBoolean("success");

                if(success) {
                    mSeq = result.getJSONObject("result").getInt("value");
                    // A value of 0 or below counts as a failure even when success is true. mSeq
                    // keeps that value and the buttons stay as they are, so setCheckAuthNum will
                    // refuse to post.
                    if(mSeq > 0) {
                        btnSendEmail.setVisibility(View.GONE);
                        btnCheckEmail.setVisibility(View.VISIBLE);

                        Toast.makeText(mContext, getString(R.string.a_join_value_msg_12), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, getString(R.string.a_join_value_msg_13), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(mContext, getString(R.string.a_join_value_msg_13), Toast.LENGTH_LONG).show();
                }

            } else if(serviceEnum == ServiceEnum.CHECKAUTHNUM) {
                mIsCheckAuth = result.getJSONObject("result").getBoolean("value");

                if(mIsCheckAuth) {
                    Toast.makeText(mContext, getString(R.string.a_join_value_msg_14), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, getString(R.string.a_join_value_msg_15), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onWorkingError(String errorMsg) {
            // A transport error only shows a toast. mSeq, mIsCheckAuth and the buttons keep their
            // previous state.
            Toast.makeText(mContext, "onWorkingError : " + errorMsg, Toast.LENGTH_LONG).show();
        }

    };


}
