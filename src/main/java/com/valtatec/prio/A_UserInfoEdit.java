/*
 * Lets the signed-in user edit their name and email, prefilled from the UserInfoItem store, and
 * sends the change to the server. onCreate inflates the layout into the base activity's container,
 * binds the views, starts a background photo load, then fills the fields. The photo load posts its
 * bitmap back through sHandler. The next button runs setUpdateUser, which validates the input and
 * runs an AsyncWorkTask. Its callback, setAsyncWorkTaskService, saves the new name and email
 * locally and closes the screen only when the server's result value is true.
 */
package com.valtatec.prio;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.valtatec.prio.base.BaseActionBarActivity;
import com.valtatec.prio.common.AsyncWorkTask;
import com.valtatec.prio.common.AsyncWorkTaskService;
import com.valtatec.prio.enums.ServiceEnum;
import com.valtatec.prio.items.UserInfoItem;
import com.valtatec.prio.socket.T_PhotoConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class A_UserInfoEdit extends BaseActionBarActivity
{
    private Context mContext;

    private EditText
            textUserId,
            textUserName,
            textUserEmail,
            textUserPhone,
            textCurrentPassword,
            textNewPassword,
            textConfirmPassword;

    private Button
            btnNext;

    private ImageView
            imgUserPhoto;

    /**
     * Wired only to btnNext in Init, so tapping that button is the single path that starts an
     * update request.
     */
    private View.OnClickListener setOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            setUpdateUser();
        }
    };

    /**
     * Receives the parsed response for requests started in setUpdateUser. The response is expected
     * to look like {"result":{"value":true|false}}. A missing key makes getJSONObject or
     * getBoolean throw JSONException out of onComplate before any local state changes.
     */
    private AsyncWorkTaskService setAsyncWorkTaskService = new AsyncWorkTaskService()
    {
        @Override
        public void onComplate(ServiceEnum serviceEnum, JSONObject root) throws JSONException
        {
            if (serviceEnum ==  ServiceEnum.UPDATEUSER)
            {
                JSONObject jsonResult = root.getJSONObject("result");
                Boolean bValue = jsonResult.getBoolean("value");

                // Name and email are read from the fields when the response arrives, not copied
                // from the request. The local store is written only after the server accepts the
                // change.
                if (bValue)
                {
                    String strUserName = textUserName.getText().toString();
                    String strUserEmail = textUserEmail.getText().toString();

                    UserInfoItem.getInstance(mContext).setUserInfo("UserName", strUserName);
                    UserInfoItem.getInstance(mContext).setUserInfo("Email", strUserEmail);

                    Toast.makeText(mContext, getString(R.string.a_userinfo_edit_msg_1), Toast.LENGTH_LONG).show();
                    // Closing happens only on success. On a false result the screen stays open
                    // with the user's input, so they can retry.
                    finish();
                }
                else
                {
                    Toast.makeText(mContext, getString(R.string.a_userinfo_edit_msg_2), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onWorkingError(String Message)
        {
            Toast.makeText(mContext, "onWorkingError : " + Message, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Bound to the main looper, so messages posted by the photo loader are handled on the UI
     * thread, where views may be changed. Message code 0 carries the Bitmap in obj, and any other
     * code is ignored.
     */
    private Handler sHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0 :
                    Bitmap bitmap = (Bitmap) msg.obj;
                    imgUserPhoto.setImageBitmap(bitmap);
                    break;
                default :
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mContext = this;

        // Order matters. Init's findViewById calls need the layout added by BaseActionBarInit, and
        // InitPhoto and InitData use the views that Init binds.
        BaseActionBarInit();
        Init();
        InitPhoto();
        InitData();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private void BaseActionBarInit()
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then placed into the inherited container mLinearLayout. If
        // the base class has not created that container, the layout is never shown.
        View view = inflater.inflate(R.layout.a_userinfo_edit, null);

        if (mLinearLayout != null)
        {
            mLinearLayout.removeAllViews();
            mLinearLayout.addView(view);
        }

        if (mTextView != null)
        {
            mTextView.setText(getResources().getString(R.string.a_userinfo_edit_title));
        }
    }

    private void Init()
    {
        imgUserPhoto = findViewById(R.id.a_userinfo_edit_img_userPhoto);

        textUserId = findViewById(R.id.a_userinfo_edit_text_userId);
        textUserName = findViewById(R.id.a_userinfo_edit_text_userName);
        textUserEmail = findViewById(R.id.a_userinfo_edit_text_userEmail);
        textUserPhone = findViewById(R.id.a_userinfo_edit_text_userPhone);

        textCurrentPassword = findViewById(R.id.a_userinfo_edit_text_currentPassword);
        textNewPassword = findViewById(R.id.a_userinfo_edit_text_newPassword);
        textConfirmPassword = findViewById(R.id.a_userinfo_edit_text_confirmPassword);

        btnNext = findViewById(R.id.a_userinfo_edit_btn_next);
        btnNext.setOnClickListener(setOnClickListener);
    }

    private void InitPhoto()
    {
        String UserPhoto = UserInfoItem.getInstance(mContext).getUserInfo("UserPhoto");
        // The photo load starts only when a stored photo value exists. Otherwise the image view
        // keeps whatever the layout gives it.
        if (UserPhoto != null)
        {
            new T_PhotoConnection(UserPhoto, sHandler).start();
        }
    }

    private void InitData()
    {
        String UserId = UserInfoItem.getInstance(mContext).getUserInfo("UserID");
        String UserName = UserInfoItem.getInstance(mContext).getUserInfo("UserName");
        String Email = UserInfoItem.getInstance(mContext).getUserInfo("Email");
        String UserPhone = UserInfoItem.getInstance(mContext).getUserInfo("UserPhine");

        textUserId.setText(UserId);
        textUserName.setText(UserName);
        textUserEmail.setText(Email);
        textUserPhone.setText(UserPhone);
    }

    private void setUpdateUser()
    {
        String strUserId = textUserId.getText().toString();
        String strUserName = textUserName.getText().toString();
        String strUserEmail = textUserEmail.getText().toString();
        // The user type cannot be edited on this screen. It is taken from the stored user info and
        // sent back as it is.
        String strUserType = UserInfoItem.getInstance(mContext).getUserInfo("UserType");

        if (strUserName.isEmpty())
        {
            Toast.makeText(mContext, getResources().getString(R.string.a_join_value_msg_2), Toast.LENGTH_LONG).show();
            return;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(strUserEmail).matches())
        {
            Toast.makeText(mContext, getResources().getString(R.string.a_join_value_msg_16), Toast.LENGTH_LONG).show();
            return;
        }


        try
        {
            // The request body holds four keys: UserID, UserType, Email and UserName.
            JSONStringer data = new JSONStringer()
                    .object()
                    .key("UserID").value(strUserId)
                    .key("UserType").value(strUserType)
                    .key("Email").value(strUserEmail)
                    .key("UserName").value(strUserName)
                    .endObject();

            // The UPDATEUSER tag is handed back to onComplate so the callback can tell which
            // request finished. The callback must be attached before execute.
            AsyncWorkTask workTask = new AsyncWorkTask(mContext, ServiceEnum.UPDATEUSER,
                    "INNO.Prio.AP.API/api/Auth/UpdateUser", data);
            workTask.setAsyncWorkTaskService(setAsyncWorkTaskService);
            workTask.execute();
        }
        catch (JSONException e)
        {
            Toast.makeText(mContext, "JSONException Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
