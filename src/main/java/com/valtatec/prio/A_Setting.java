/*
 * Settings screen showing the user's name and email, the push switch, the language, the
 * temperature unit and the app version. onCreate attaches the layout to the base container and
 * wires listeners once. onResume re-reads every displayed value from UserInfoItem,
 * SettingPreferences and Utils, so changes made in A_SettingLanguage or A_SettingOndo appear on
 * return. The push switch writes SETTING_PUSH immediately. Logout asks for confirmation through
 * CommonDialog before calling A_Main.LogOut, and the other rows route to sub-screens through one
 * shared click listener.
 */
package com.valtatec.prio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.valtatec.prio.base.BaseActionBarActivity;
import com.valtatec.prio.common.CommonDialog;
import com.valtatec.prio.common.Utils;
import com.valtatec.prio.items.UserInfoItem;
import com.valtatec.prio.preferences.SettingPreferences;

import java.util.Locale;

public class A_Setting extends BaseActionBarActivity {
    private Context mContext;

    private TextView textUserName;
    private TextView textUserEmail;
    private TextView textLanguageText;
    private TextView textOndoText;
    private TextView textVersionText;
    private LinearLayout layoutCountry;
    private LinearLayout layoutUserinfo;
    private LinearLayout layoutPassword;
    private LinearLayout layoutLanguage;
    private LinearLayout layoutOndo;
    private LinearLayout layoutPrivacy;
    private LinearLayout layoutVersion;
    private Button btnLogout;
    private Switch swhPush;

    /**
     * Shows the confirmation dialog and then registers its callbacks. Only the positive answer
     * logs out, passing this activity to A_Main.LogOut; the negative answer does nothing.
     */
    private View.OnClickListener setLogOutOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            CommonDialog.AlertDialog(mContext, 0, R.string.a_main_logout_msg);
            CommonDialog.SetOnAlertDialogInterface(new CommonDialog.OnAlertDialogInterface() {
                public void OnPositiveListener() {
                    A_Main.LogOut(A_Setting.this);
                }
                public void OnNegativeListener() {}
            });
        }
    };

    /**
     * Saves every toggle at once. It also fires when InitData calls setChecked with a changed
     * value, which simply writes back the value just read.
     */
    private CompoundButton.OnCheckedChangeListener setOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            SettingPreferences.getPreferences().set("SETTING_PUSH", isChecked);
        }
    };

    /**
     * One listener serves every row and matches the clicked view by reference. The country,
     * privacy and version rows have no action, and the country row is hidden in Init.
     */
    private View.OnClickListener setListOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if(view == layoutCountry) {
            }else if(view == layoutUserinfo) {
                Intent intent = new Intent(mContext, A_UserInfo.class);
                startActivity(intent);
            }else if(view == layoutPassword) {
                // Only users whose UserType is "0" may change their password here; any other type
                // gets a short toast instead.
                String login_type = UserInfoItem.getInstance(mContext).getUserInfo("UserType");
                if(login_type.equals("0")) {
                    Intent intent = new Intent(mContext, A_UpdatePassword.class);
                    startActivity(intent);
                }else {
                    String message = getString(R.string.a_setting_password_msg);
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
            }else if(view == layoutLanguage) {
                Intent intent = new Intent(mContext, A_SettingLanguage.class);
                startActivity(intent);
            }else if(view == layoutOndo) {
                Intent intent = new Intent(mContext, A_SettingOndo.class);
                startActivity(intent);
            }else if(view == layoutPrivacy) {
            }else if(view == layoutVersion) {
            }
        }
    };

    /**
     * Listeners are attached once here; the displayed values are filled in onResume so they
     * refresh every time the screen returns.
     */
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
        InitData();
    }

    private void BaseActionBarInit() {
        LayoutInflater inflater =  (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.a_setting, null);
        if(mLinearLayout != null) {
            mLinearLayout.removeAllViews();
            mLinearLayout.addView(view);
        }
        if(mTextView != null) {
            mTextView.setText(getResources().getString(R.string.a_main_title_setting));
        }
    }

    private void Init() {
        textUserName = findViewById(R.id.a_setting_text_userName);
        textUserEmail = findViewById(R.id.a_setting_text_userEmail);

        btnLogout = findViewById(R.id.a_setting_btn_logout);
        btnLogout.setOnClickListener(setLogOutOnClickListener);

        swhPush = findViewById(R.id.a_setting_swh_push);
        swhPush.setOnCheckedChangeListener(setOnCheckedChangeListener);

        textLanguageText = findViewById(R.id.a_setting_text_languageText);
        textOndoText = findViewById(R.id.a_setting_text_ondoText);
        textVersionText = findViewById(R.id.a_setting_text_versionText);

        layoutCountry = findViewById(R.id.a_setting_layout_country);
        layoutCountry.setOnClickListener(setListOnClickListener);
        // The country row keeps its click listener but is hidden, so it never receives clicks
        // while GONE.
        layoutCountry.setVisibility(View.GONE);

        layoutUserinfo = findViewById(R.id.a_setting_layout_userinfo);
        layoutUserinfo.setOnClickListener(setListOnClickListener);

        layoutPassword = findViewById(R.id.a_setting_layout_password);
        layoutPassword.setOnClickListener(setListOnClickListener);

        layoutLanguage = findViewById(R.id.a_setting_layout_language);
        layoutLanguage.setOnClickListener(setListOnClickListener);

        layoutOndo = findViewById(R.id.a_setting_layout_ondo);
        layoutOndo.setOnClickListener(setListOnClickListener);

        layoutPrivacy = findViewById(R.id.a_setting_layout_privacy);
        layoutPrivacy.setOnClickListener(setListOnClickListener);

        layoutVersion = findViewById(R.id.a_setting_layout_version);
        layoutVersion.setOnClickListener(setListOnClickListener);
    }

    /**
     * Fills the labels from stored state. Push defaults to on when never set. The language code
     * maps ko, zh and en to their labels, and any other code (for example "ja") shows the English
     * label. A temperature type of "C" shows the Celsius label and any other value shows
     * Fahrenheit.
     */
    private void InitData() {
        String userName = UserInfoItem.getInstance(mContext).getUserInfo("UserName");
        String email = UserInfoItem.getInstance(mContext).getUserInfo("Email");

        textUserName.setText(userName);
        textUserEmail.setText(email);

        boolean isPush = SettingPreferences.getPreferences().getBoolean("SETTING_PUSH", true);
        swhPush.setChecked(isPush);

        String defaultLanguage = Locale.getDefault().getLanguage();
        String mLanguage = SettingPreferences.getPreferences().getString("SETTING_LANGUAGE", defaultLanguage);
        String mLanguageText = "";
        if(mLanguage.equals("ko")) {
            mLanguageText = getResources().getString(R.string.a_setting_language_ko);
        }else if(mLanguage.equals("zh")) {
            mLanguageText = getResources().getString(R.string.a_setting_language_zh);
        }else if(mLanguage.equals("en")) {
            mLanguageText = getResources().getString(R.string.a_setting_language_en);
        }else {
            mLanguageText = getResources().getString(R.string.a_setting_language_en);
        }
        textLanguageText.setText(mLanguageText);

        String mOndo = "";
        if(Utils.GetOndoType().equals("C")) {
            mOndo = getString(R.string.a_setting_ondo_c);
        }else {
            mOndo = getString(R.string.a_setting_ondo_f);
        }
        textOndoText.setText(mOndo);

        // The version text is whatever Utils.GetVersionInfo returns for this context.
        String mVersion = Utils.GetVersionInfo(mContext);
        textVersionText.setText(mVersion);
    }
}
