/*
 * Lets the user pick the app language from three radio buttons and stores the pick in
 * SettingPreferences under "SETTING_LANGUAGE". onCreate inflates the layout into the base action
 * bar container, wires the radio group, then checks the button that matches the stored code. Every
 * check change writes the new code. Only a change made after onResume also relaunches A_Main and
 * closes the task. The mIsFirst flag keeps the setup checks made in onCreate from triggering that
 * relaunch.
 */
package com.valtatec.prio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.valtatec.prio.base.BaseActionBarActivity;
import com.valtatec.prio.preferences.SettingPreferences;

import java.util.Locale;

public class A_SettingLanguage extends BaseActionBarActivity {

    private Context mContext;

    private RadioGroup radioLanguage;
    private RadioButton radioKO;
    private RadioButton radioZH;
    private RadioButton radioEN;

    /**
     * Stays false through onCreate, so the setChecked calls in InitData only write the preference
     * and never relaunch; onResume arms it.
     */
    private boolean mIsFirst = false;

    // 화면시작
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        BaseActionBarInit();
        Init();
        InitData();
    }

    //화면 resume 될때
    @Override
    protected void onResume() {
        super.onResume();

        // Armed here because onResume runs after InitData has already made its setup check.
        mIsFirst = true;
    }
    //화면 pause 될때
    @Override
    protected void onPause() {
        super.onPause();


    }

    /**
     *  ActionBar 설정
     */
    private void BaseActionBarInit()
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v1 = inflater.inflate(R.layout.a_setting_language, null);
        // mLinearLayout and mTextView come from BaseActionBarActivity; when either is null that
        // step is skipped, and the findViewById calls in Init then depend on the layout having
        // been attached.
        if( mLinearLayout != null )
        {
            mLinearLayout.removeAllViews();
            mLinearLayout.addView(v1);
        }
        if( mTextView != null )
        {
            mTextView.setText(getResources().getString(R.string.a_setting_language_title));
        }
    }

    //화면 초기화
    private void Init()
    {
        //언어설정 전환
        radioLanguage = findViewById(R.id.a_setting_language_radio_group);
        radioLanguage.setOnCheckedChangeListener(setOnCheckedChangeListener);

        radioKO = findViewById(R.id.a_setting_language_radio_ko);
        radioZH = findViewById(R.id.a_setting_language_radio_zh);
        radioEN = findViewById(R.id.a_setting_language_radio_en);
    }

    //데이터 초기화
    private void InitData()
    {
        // clearCheck fires the listener with checkedId -1, which matches no branch, so nothing is
        // written for it.
        radioLanguage.clearCheck();

        // With nothing stored, the default is the device locale's language code. For a device
        // locale of "fr", no branch matches, English is checked, and the listener then stores
        // "en".
        String mSettingLang = SettingPreferences.getPreferences().getString("SETTING_LANGUAGE", Locale.getDefault().getLanguage());
        if(mSettingLang.equals("ko"))
        {
            radioKO.setChecked(true);
        }
        else if(mSettingLang.equals("zh"))
        {
            radioZH.setChecked(true);
        }
        else if(mSettingLang.equals("en"))
        {
            radioEN.setChecked(true);
        }
        else
        {
            radioEN.setChecked(true);
        }
    }

    //라디오버튼 선택시 이벤트
    private RadioGroup.OnCheckedChangeListener setOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            String mSettingLang = SettingPreferences.getPreferences().getString("SETTING_LANGUAGE", Locale.getDefault().getLanguage());

            if(checkedId == R.id.a_setting_language_radio_ko)
            {
                SettingPreferences.getPreferences().setString("SETTING_LANGUAGE", "ko");
            }
            else if(checkedId == R.id.a_setting_language_radio_zh)
            {
                SettingPreferences.getPreferences().setString("SETTING_LANGUAGE", "zh");
            }
            else if(checkedId == R.id.a_setting_language_radio_en)
            {
                SettingPreferences.getPreferences().setString("SETTING_LANGUAGE", "en");
            }

            // The flag is cleared before relaunching, so only the first user change after a resume
            // starts A_Main.
            if( mIsFirst ) {
                mIsFirst = false;

                Intent intent = new Intent(A_SettingLanguage.this, A_Main.class);
                startActivity(intent);
                // finishAffinity closes this activity and the ones below it in the task, leaving
                // the fresh A_Main as the only screen.
                finishAffinity();
            }
        }
    };
}
