/*
 * Lets the user pick the device's own access point from a list of nearby Wi-Fi networks. A scan
 * starts when the activity is created and again on the Scan button. A receiver registered in
 * onResume and unregistered in onPause pushes each result set into WifiScanAdapter. It also
 * re-sends network-state changes under the app-defined action "wifi.ON_NETWORK_STATE_CHANGED".
 * Tapping a row stores that SSID, a fixed password and the row's capabilities in the host's shared
 * WifiItem, and Next requires that a row was chosen before calling setTabCount(3).
 */
package com.valtatec.prio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtatec.prio.A_DeviceAdd;
import com.valtatec.prio.R;
import com.valtatec.prio.adapter.WifiScanAdapter;
import com.valtatec.prio.interfaces.SelectView;
import com.valtatec.prio.items.WifiItem;

import java.util.List;

public class F_DeviceAdd_Tab3 extends Fragment implements A_DeviceAdd.OnBackPressedListener {

    public F_DeviceAdd_Tab3() {}
    private static final String TAG = "F_DeviceAdd_Tab1";
    public static String mDeviceAP = null;

    private Context mContext;
    private WifiManager mWifiManager;
    /**
     * Null until the first SCAN_RESULTS_AVAILABLE broadcast arrives; after that, each broadcast
     * replaces it with the newest results.
     */
    private List<ScanResult> mScanList = null;

    private String mDevicePassword = "DEVICE_AP_PASSWORD";
    /**
     * Same reference as A_DeviceAdd.mWifiItem, so the device fields set by a row selection are
     * shared with the other tabs.
     */
    private WifiItem mWifiItem = null;
    private WifiScanAdapter mWifiScanAdapter;

    /**
     * Changed only by setUserVisibleHint, so back finishes the activity only while this tab is
     * marked visible.
     */
    private boolean mIsVisible;

    private Button btnScan;
    private Button btnNext;
    private RecyclerView rcyWifiView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = container.getContext();

        /*E: 레이아웃 설정  */
        ViewGroup layoutView = (ViewGroup) inflater.inflate(R.layout.f_device_add_tab3,container,false);

        if (mWifiItem == null) {
            // Linked here because the selection listener and Next can both run as soon as the view
            // exists.
            mWifiItem = ((A_DeviceAdd) getActivity()).mWifiItem;
        }

        btnScan = layoutView.findViewById(R.id.f_device_add_tab3_btn_scan);
        btnScan.setOnClickListener(setOnClickListener);
        btnNext = layoutView.findViewById(R.id.f_device_add_tab3_btn_next);
        btnNext.setOnClickListener(setOnClickListener);

        /*E: 기기 SSID 리스트 뷰  */
        rcyWifiView = layoutView.findViewById(R.id.f_device_tab3_view_wifList);
        rcyWifiView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter starts with a null list; rows appear only after the receiver calls
        // setResults.
        mWifiScanAdapter = new WifiScanAdapter(mContext,mScanList);
        mWifiScanAdapter.setOnSelectItemListener(setOnSelectItemListener);

        rcyWifiView.setAdapter(mWifiScanAdapter);
        /*X: 기기 SSID 리스트 뷰  End*/

        return layoutView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        String tWiFiScanSearch = getResources().getString(R.string.f_device_add_tab3_wifi_search);
        Toast.makeText(mContext, tWiFiScanSearch, Toast.LENGTH_SHORT).show();
        // startScan only requests a scan. Its results come later through
        // SCAN_RESULTS_AVAILABLE_ACTION to the receiver registered in onResume.
        mWifiManager.startScan();
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // One receiver handles both scan completion and connection-state changes.
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        // Registered on the application context on every resume, so unregistering must use that
        // same context, as onPause does.
        mContext.getApplicationContext().registerReceiver(setBroadcastReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // That case is logged instead of crashing.
        try {
            // Must use the application context because onResume registered the receiver on it.
            mContext.getApplicationContext().unregisterReceiver(setBroadcastReceiver);
        }catch(IllegalArgumentException e){
            Log.e(TAG, "기기찾기 브로드캐스터 오류 : " + e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        if(mIsVisible) {
            getActivity().finish();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        mIsVisible = visible;
    }

    private BroadcastReceiver setBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // getScanResults returns the full latest list, so the adapter is given a
                // replacement rather than additions and then redraws every row.
                mScanList = mWifiManager.getScanResults();
                mWifiScanAdapter.setResults(mScanList);
                mWifiScanAdapter.notifyDataSetChanged();
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // Forwards the change as an app-defined action through mContext so that any
                // receiver in the app can react to it.
                mContext.sendBroadcast(new Intent("wifi.ON_NETWORK_STATE_CHANGED"));
            }
        }
    };

    private View.OnClickListener setOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ( v == btnScan) {
                String tWiFiScanSearch = getResources().getString(R.string.f_device_add_tab3_wifi_search);
                Toast.makeText(mContext, tWiFiScanSearch, Toast.LENGTH_SHORT).show();
                mWifiManager.startScan();
            }else if ( v == btnNext) {
                // The device SSID is set only by a row selection, so this stays empty until the
                // user taps a scanned network.
                String tDeviceSSID = mWifiItem.getDeviceSSID();

                if ( tDeviceSSID == null || tDeviceSSID.isEmpty() ) {
                    String msg = getResources().getString(R.string.f_device_add_tab3_wifi_msg_3);
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    return ;
                }

                ((A_DeviceAdd)getActivity()).setTabCount(3) ;
            }
        }
    };

    private SelectView.OnSelectItemListener setOnSelectItemListener = new SelectView.OnSelectItemListener() {
        @Override
        public void OnSelectItem(View v) {
            // The row's tag must be a WifiScanAdapter.ViewHolder; any other tag makes this cast
            // throw ClassCastException.
            WifiScanAdapter.ViewHolder tagitem = (WifiScanAdapter.ViewHolder) v.getTag();
            String tSSID = tagitem.textSSID.getText().toString();
            // The capabilities come from the ViewHolder field, not from the displayed text, so
            // they follow the row that was tapped.
            String tCapa = tagitem.strCapabilities;

            mWifiItem.setDeviceSSID(tSSID);
            // Every selected device gets the same fixed password from mDevicePassword.
            mWifiItem.setDevicePASS(mDevicePassword);
            mWifiItem.setDeviceCAPA(tCapa);

            // Formats the chosen SSID into the confirmation string resource; the selection is not
            // checked against anything before it is stored.
            String msg = String.format(getString(R.string.f_device_add_tab3_wifi_msg_2), tSSID);
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    };
}
