/*
 * Password change screen. A tap on the next button reads the current, new and confirmation
 * passwords and checks them locally. It then sends them with the stored user ID to the
 * UpdatePassword endpoint. The AsyncWorkTaskService callback reads the response's success flag and
 * result value, then either shows a message or closes the screen on success.
 */
package com.valtatec.prio;

import android.content.Context;
import android.os.Bundle;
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
import com.valtatec.prio.items.UserInfoItem;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class A_UpdatePassword extends BaseActionBarActivity{   //비밀번호 변경 화면

    private Context mContext;

    //비밀번호 입력 및 버튼 변수
    private Button btnNext;
    private EditText textCurrentPassword;
    private EditText textNewPassword;
    private EditText textConfirmPassword;

    // 화면시작
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        BaseActionBarInit();
        Init();
    }

    //화면 resume 될때
    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     *  ActionBar 설정
     */
    private void BaseActionBarInit()
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v1 = inflater.inflate(R.layout.a_update_password, null);
        if( mLinearLayout != null )
        {
            mLinearLayout.removeAllViews();
            mLinearLayout.addView(v1);
        }
        if( mTextView != null )
        {
            mTextView.setText(getResources().getString(R.string.a_update_password_title));
        }
    }

    //화면 초기화
    private void Init()
    {
        //비밀번호
        textCurrentPassword = findViewById(R.id.a_update_password_text_currentPassword);
        textNewPassword = findViewById(R.id.a_update_password_text_newPassword);
        textConfirmPassword = findViewById(R.id.a_update_password_text_confirmPassword);
        btnNext = findViewById(R.id.a_update_password_btn_next);
        btnNext.setOnClickListener(setOnClickListener);
    }

    //버튼 클릭시
    private View.OnClickListener setOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) { //클릭을 하면
            // Only btnNext is registered with this listener, so the check always passes for clicks
            // it receives.
            if(view == btnNext){ //Next 값을 누르면
                setUpdatePassword();
            }
        }
    };

    //입력값 검사 후 비밀번호 변경 요청
    private void
    setUpdatePassword()
    {
        // The user ID comes from the stored login info, not from an input field.
        String mUserID = UserInfoItem.getInstance(mContext).getUserInfo("UserID");
        String mCurrentPassword = textCurrentPassword.getText().toString();
        String mNewPassword = textNewPassword.getText().toString();
        String mConfirmPassword = textConfirmPassword.getText().toString();

        // Both length checks require at least 6 characters and show the same message. For example,
        // a 5-character current password such as "abc12" is rejected before the new password is
        // looked at.
        if(mCurrentPassword.length() < 6)
        {
            Toast.makeText(mContext,getResources().getString(R.string.a_join_value_msg_17),Toast.LENGTH_LONG).show();
            return;
        }
        if(mNewPassword.length() < 6)
        {
            Toast.makeText(mContext,getResources().getString(R.string.a_join_value_msg_17),Toast.LENGTH_LONG).show();
            return;
        }
        // Exact, case-sensitive comparison; "Secret1" and "secret1" do not match, and the request
        // is not sent.
        if(!mNewPassword.equals(mConfirmPassword))
        {
            Toast.makeText(mContext,getResources().getString(R.string.a_join_value_msg_4),Toast.LENGTH_LONG).show();
            return;
        }

        try {
            JSONStringer jsonStringer = null;
            jsonStringer = new JSONStringer();
            // UserType is sent as the literal "0" here, while A_SplashScreen sends the stored
            // UserType.
            jsonStringer.object()
                    .key("UserID").value(mUserID)
                    .key("UserType").value("0")
                    .key("OldPassword").value(mCurrentPassword)
                    .key("NewPassword").value(mNewPassword)
                    .endObject();
            // Uses the four-argument AsyncWorkTask constructor, whereas the splash screen calls
            // pass an extra false.
            AsyncWorkTask exeWork = new AsyncWorkTask(mContext, ServiceEnum.UPDATEPASSWORD, "INNO.Prio.AP.API/api/Auth/UpdatePassword", jsonStringer);
            exeWork.setAsyncWorkTaskService(setAsyncWorkTaskService);
            exeWork.execute();
        } catch (JSONException e) {
            Toast.makeText(mContext,"JSONException Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    //서비스용 클래스
    private AsyncWorkTaskService setAsyncWorkTaskService = new AsyncWorkTaskService() {

        @Override
        public void onComplate(ServiceEnum mEnum, JSONObject jsonObject) throws JSONException {
            //비밀번호 변경 결과 처리
            if(mEnum == ServiceEnum.UPDATEPASSWORD)
            {
                // A false success flag shows msg_3. With success true, a result value of 0 shows
                // msg_1 and closes the screen, and 1 shows msg_2 and keeps the screen open. Any
                // other value shows nothing.
                boolean value = jsonObject.getBoolean("success");
                if(value)
                {
                    JSONObject result = jsonObject.getJSONObject("result");
                    int resultValue = result.getInt("value");
                    if(resultValue == 0)
                    {
                        Toast.makeText(mContext, getString(R.string.a_update_password_msg_1), Toast.LENGTH_LONG).show();
                        finish();
                    }
                    else if(resultValue == 1)
                    {
                        Toast.makeText(mContext, getString(R.string.a_update_password_msg_2), Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(mContext, getString(R.string.a_update_password_msg_3), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onWorkingError(String errMsg) {
            // Network or service errors only toast, and the entered fields are kept for a retry.
            Toast.makeText(mContext, "onWorkingError : " + errMsg, Toast.LENGTH_LONG).show();
        }
    };
}
