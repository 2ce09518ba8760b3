/*
 * Lets the user choose Celsius or Fahrenheit and stores "C" or "F" in SettingPreferences under
 * "SETTING_ONDO". onCreate attaches the layout, wires the radio group and checks the button for
 * the current unit from Utils.GetOndoType. After onResume has set mIsFirst, the first change
 * writes the unit, starts A_Main and finishes the task's activities. Checks made during setup only
 * write the preference.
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
import com.valtatec.prio.common.Utils;
import com.valtatec.prio.preferences.SettingPreferences;

public class A_SettingOndo extends BaseActionBarActivity {

    private Context mContext;

    private RadioGroup radioOndo;
    private RadioButton radioC;
    private RadioButton radioF;

    /**
     * Kept false until onResume, so the setup check in InitData does not relaunch the app.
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
        View v1 = inflater.inflate(R.layout.a_setting_ondo, null);
        if( mLinearLayout != null )
        {
            mLinearLayout.removeAllViews();
            mLinearLayout.addView(v1);
        }
        if( mTextView != null )
        {
            mTextView.setText(getResources().getString(R.string.a_setting_ondo_title));
        }
    }

    //화면 초기화
    private void Init()
    {
        //온도단위 설정 전환
        radioOndo = findViewById(R.id.a_setting_ondo_radio_group);
        radioOndo.setOnCheckedChangeListener(setOnCheckedChangeListener);

        radioC = findViewById(R.id.a_setting_ondo_radio_c);
        radioF = findViewById(R.id.a_setting_ondo_radio_f);
    }

    //데이터 초기화
    private void InitData()
    {
        // clearCheck reports checkedId -1 to the listener, which matches neither id, so no unit is
        // written.
        radioOndo.clearCheck();
        String mOndoType = Utils.GetOndoType();
        // Any value other than "C" or "F" falls through to Celsius. The listener then stores "C",
        // so an unknown value is replaced once the screen opens.
        if(mOndoType.equals("C"))
        {
            radioC.setChecked(true);
        }
        else if(mOndoType.equals("F"))
        {
            radioF.setChecked(true);
        }
        else
        {
            radioC.setChecked(true);
        }
    }

    private RadioGroup.OnCheckedChangeListener setOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            if(checkedId == R.id.a_setting_ondo_radio_c)
            {
                SettingPreferences.getPreferences().setString("SETTING_ONDO", "C");
            }
            else if(checkedId == R.id.a_setting_ondo_radio_f)
            {
                SettingPreferences.getPreferences().setString("SETTING_ONDO", "F");
            }

            // One relaunch per resume: the flag is cleared before A_Main starts.
            if( mIsFirst )
            {
                mIsFirst = false;

                Intent intent = new Intent(A_SettingOndo.this, A_Main.class);
                startActivity(intent);
                finishAffinity();
            }
        }
    };
}
