/*
 * Second setup step: it shows the SSID already stored in the host's shared WifiItem and collects a
 * password for it. Next saves the typed text into the WifiItem, refuses an empty entry with a
 * toast, and otherwise calls setTabCount(3) on A_DeviceAdd.
 */
package com.valtatec.prio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valtatec.prio.A_DeviceAdd;
import com.valtatec.prio.R;
import com.valtatec.prio.items.WifiItem;

public class F_DeviceAdd_Tab2 extends Fragment {

    public F_DeviceAdd_Tab2() {}
    private static final String TAG = "F_DeviceAdd_Tab2";

    private Context mContext;
    private WifiItem mWifiItem = null;
    private TextView textWifiSSID;
    private EditText editWifiPASS;
    private Button btnNext;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = container.getContext();

        /*E: 레이아웃 설정  */
        ViewGroup layoutView = (ViewGroup) inflater.inflate(R.layout.f_device_add_tab2,container,false);
        // Shares the activity's WifiItem reference, so the SSID chosen earlier is visible here. It
        // is assigned in onCreateView, before onResume reads it.
        if (mWifiItem == null) {
            mWifiItem = ((A_DeviceAdd) getActivity()).mWifiItem;
        }

        textWifiSSID = layoutView.findViewById(R.id.f_device_add_tab2_text_wifiSSID);
        editWifiPASS = layoutView.findViewById(R.id.f_device_add_tab2_text_wifiPASS);
        btnNext = layoutView.findViewById(R.id.f_device_add_tab2_btn_next);
        btnNext.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The password is written before the length check, so pressing Next on an empty
                // field still clears any earlier password even though the step is refused.
                mWifiItem.setWifiPASS(editWifiPASS.getText().toString());

                if ( editWifiPASS.getText().length() <= 0 ) {
                    Toast.makeText(mContext,getResources().getString(R.string.f_device_add_tab2_wifi_msg),Toast.LENGTH_SHORT).show();
                    return ;
                }
                ((A_DeviceAdd)getActivity()).setTabCount(3) ;
            }
        });

        return layoutView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read on every resume so a changed SSID from the earlier step appears. A null SSID leaves
        // the label blank.
        String getWifiSSID = mWifiItem.getWifiSSID();
        textWifiSSID.setText(getWifiSSID);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
