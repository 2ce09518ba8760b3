/*
 * Shows the logged-in user's profile from UserInfoItem, with a photo loaded in the background. In
 * onCreate the views are bound and, if a photo path is stored, a T_PhotoConnection thread is
 * started with sHandler. The handler sets the bitmap on the main thread. onResume refills the text
 * fields, so values changed in A_UserInfoEdit appear on return, while the photo is loaded only
 * once in onCreate.
 */
package com.valtatec.prio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valtatec.prio.base.BaseActionBarActivity;
import com.valtatec.prio.items.UserInfoItem;
import com.valtatec.prio.socket.T_PhotoConnection;

public class A_UserInfo extends BaseActionBarActivity {

    private Context mContext;

    //사용자 정보 클래스 변수 추가
    private ImageView imgUserPhoto;
    private TextView textUserId;
    private TextView textUserName;
    private TextView textUserEmail;
    private TextView textUserPhone;
    private Button btnNext;

    // 화면시작
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        BaseActionBarInit();
        Init();
        // Called only from onCreate, so a photo changed elsewhere is not reloaded when this screen
        // resumes.
        InitPhoto();
    }

    //화면 resume 될때
    @Override
    protected void onResume() {
        super.onResume();

        InitData();
    }

    /**
     *  ActionBar 설정
     */
    private void BaseActionBarInit()
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v1 = inflater.inflate(R.layout.a_userinfo, null);
        if( mLinearLayout != null )
        {
            mLinearLayout.removeAllViews();
            mLinearLayout.addView(v1);
        }
        if( mTextView != null )
        {
            mTextView.setText(getResources().getString(R.string.a_userinfo_title));
        }
    }

    //화면 초기화
    private void Init()
    {
        //사용자 정보 뷰
        imgUserPhoto = findViewById(R.id.a_userinfo_img_userPhoto);
        textUserId = findViewById(R.id.a_userinfo_text_userId);
        textUserName = findViewById(R.id.a_userinfo_text_userName);
        textUserEmail = findViewById(R.id.a_userinfo_text_userEmail);
        textUserPhone = findViewById(R.id.a_userinfo_text_userPhone);
        btnNext = findViewById(R.id.a_userinfo_btn_next);
        btnNext.setOnClickListener(setOnClickListener);
    }

    private void InitPhoto()
    {
        //공유메모리에서 사용자 사진 경로 가져오기
        String userPhoto = UserInfoItem.getInstance(mContext).getUserInfo("UserPhoto");
        // With no stored photo path, no thread starts and the image view keeps its layout default.
        if(userPhoto != null)
        {
            T_PhotoConnection photoConnection = new T_PhotoConnection(userPhoto, sHandler);
            photoConnection.start();
        }
    }

    //버튼 클릭시
    private View.OnClickListener setOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) { //클릭을 하면

            // Started without expecting a result; returning from the edit screen refreshes the
            // text through onResume.
            Intent changeInfo = new Intent(mContext, A_UserInfoEdit.class);
            startActivity(changeInfo);

        }
    };

    @SuppressLint("HandlerLeak")
    private Handler sHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what == 0)
            {
                Bitmap bitmap = (Bitmap)msg.obj;
                imgUserPhoto.setImageBitmap(bitmap);
            }
        }
    };
    //데이터 초기화
    private void InitData()
    {
        //공유메모리에서 로그인 정보 가져오기
        String userId = UserInfoItem.getInstance(mContext).getUserInfo("UserID");
        String userName = UserInfoItem.getInstance(mContext).getUserInfo("UserName");
        String userEmail = UserInfoItem.getInstance(mContext).getUserInfo("Email");
        // Read with the key "UserPhine" exactly as written; this key must match the one used when
        // the login info is saved.
        String userPhine = UserInfoItem.getInstance(mContext).getUserInfo("UserPhine");
        textUserId.setText(userId);
        textUserName.setText(userName);
        textUserEmail.setText(userEmail);
        textUserPhone.setText(userPhine);
    }
}
