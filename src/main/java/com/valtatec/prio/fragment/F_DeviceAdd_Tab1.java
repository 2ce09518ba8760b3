/*
 * Runs the first step of device setup: it finds the Wi-Fi network the phone is connected to and
 * shows it, then asks for that network's password. It looks the connected SSID up in the latest
 * scan results and copies the matching SSID and capabilities into the host A_DeviceAdd's shared
 * WifiItem. Next stores the typed password and calls setTabCount(2) on the host. CommonGPS is
 * started once the activity exists. If location settings need a user decision, a resolution dialog
 * is launched with request code 1, and onActivityResult starts GPS again. Back finishes the
 * activity only while this tab is marked visible.
 */
package com.valtatec.prio.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.valtatec.prio.A_DeviceAdd;
import com.valtatec.prio.R;
import com.valtatec.prio.common.CommonGPS;
import com.valtatec.prio.items.WifiItem;

import java.util.List;

public class F_DeviceAdd_Tab1 extends Fragment implements A_DeviceAdd.OnBackPressedListener {

    public F_DeviceAdd_Tab1() {}
    private static final String TAG = "F_DeviceAdd_Tab1";

    /**
     * Set from the container in onCreateView and used by the toasts, the WifiManager lookup and
     * CommonGPS. The fragment lifecycle runs onCreateView before onActivityCreated and onResume,
     * so it is ready when those need it.
     */
    private Context mContext;
    private WifiManager mWifiManager;
    /**
     * Holds the host activity's own WifiItem reference, not a copy. Values written here are
     * therefore what the later tabs read from A_DeviceAdd.mWifiItem.
     */
    private WifiItem mWifiItem = null;
    private CommonGPS mCommonGPS;
    private ImageButton btnWifiSSID;
    private TextView textWifiSSID;
    private EditText editWifiPASS;
    private Button btnNext;
    /**
     * Changed only by setUserVisibleHint. It starts false, so onBackPressed does nothing until the
     * pager marks this tab visible.
     */
    private boolean mIsVisible;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*E: gps 켜기용 델레게이트 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 matches the startResolutionForResult call in the GPS listener. GPSStart runs
        // whatever resultCode arrives, so it retries even if the user declined the dialog.
        switch (requestCode) {
            case 1:
                mCommonGPS.GPSStart();
                break;
            default:
                break;
        }

    }
    /*X: gps 켜기용 델레게이트 End */

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = container.getContext();

        /*E: 레이아웃 설정  */
        ViewGroup layoutView = (ViewGroup) inflater.inflate(R.layout.f_device_add_tab1,container,false);

        btnWifiSSID = layoutView.findViewById(R.id.f_device_add_tab1_btn_wifiSSID);
        // Both buttons share one listener, which tells them apart by view identity.
        btnWifiSSID.setOnClickListener(setOnClickListener);
        textWifiSSID = layoutView.findViewById(R.id.f_device_add_tab1_text_wifiSSID);
        editWifiPASS = layoutView.findViewById(R.id.f_device_add_tab1_text_wifiPASS);
        btnNext = layoutView.findViewById(R.id.f_device_add_tab1_btn_next);
        btnNext.setOnClickListener(setOnClickListener);
        /*X: 레이아웃 설정  */

        return layoutView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /*E: GPS 초기화 */
        mCommonGPS = new CommonGPS(mContext);
        // The listener is attached before GPSStart, so a status reported by the start already
        // reaches the resolution handling below.
        mCommonGPS.setOnGPSListener(setOnGPSInterfaceListener);
        mCommonGPS.GPSStart();

        /*X: GPS 초기화 End*/
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the connection on every resume, including a return from system settings or the
        // GPS dialog, so a network joined meanwhile shows up.
        SetWifiSSID();
    }

    @Override
    public void onPause() {
        super.onPause();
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

    /**
     * Shows a searching toast, turns Wi-Fi on if it is off, then fills the shared WifiItem from
     * the scan entry whose SSID equals the current connection. Also called by the SSID button.
     */
    public void SetWifiSSID() {

        String tWiFiScanSearch = getResources().getString(R.string.f_device_add_tab1_wifi_search);
        Toast.makeText(mContext, tWiFiScanSearch, Toast.LENGTH_SHORT).show();

        mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if(!mWifiManager.isWifiEnabled()){
            mWifiManager.setWifiEnabled(true);
        }

        if (mWifiItem == null) {
            // Linked lazily on the first call, because this method can run from onResume before
            // any other code has set the field.
            mWifiItem = ((A_DeviceAdd) getActivity()).mWifiItem;
        }

        // WifiManager reports a named SSID wrapped in double quotes, while ScanResult.SSID has
        // none. For example, "\"HomeNet\"" becomes HomeNet so the equals check below can match.
        String currentSSID = mWifiManager.getConnectionInfo().getSSID().replace("\"","");

        List<ScanResult> list = mWifiManager.getScanResults();

        // The first matching entry wins. With an empty list or no match, mWifiItem keeps whatever
        // SSID and capabilities it already held.
        for(int i=0; i<list.size(); i++){
            if ( list.get(i).SSID.equals(currentSSID)) {
                mWifiItem.setWifiSSID(list.get(i).SSID);
                mWifiItem.setWifiCAPA(list.get(i).capabilities);
                break;
            }
        }

        String getWifiSSID = mWifiItem.getWifiSSID();

        // The fallback message only fills the label; the WifiItem SSID stays empty, so Next still
        // refuses to continue.
        if (getWifiSSID == null || getWifiSSID.isEmpty() ) {
            getWifiSSID = getString(R.string.f_device_add_tab1_wifi_msg_1);
        }

        textWifiSSID.setText(getWifiSSID);
    }

    private View.OnClickListener setOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ( v == btnWifiSSID) {
                SetWifiSSID();
            }else if ( v == btnNext) {
                String tWifiSSID = mWifiItem.getWifiSSID();
                String tWifiPASS = editWifiPASS.getText().toString();
                String tWifiCAPA = mWifiItem.getWifiCAPA();

                // Only the SSID is required here; an empty password is accepted and stored.
                if (tWifiSSID == null || tWifiSSID.isEmpty()) {
                    Toast.makeText(mContext, getResources().getString(R.string.f_device_add_tab1_wifi_msg_1), Toast.LENGTH_SHORT).show();
                    return;
                }

                mWifiItem.setWifiPASS(tWifiPASS);
                ((A_DeviceAdd)getActivity()).setTabCount(2) ;
            }

        }
    };

    private CommonGPS.OnGPSInterfaceListener setOnGPSInterfaceListener = new CommonGPS.OnGPSInterfaceListener() {
        @Override
        public void OnGPSConnectListener(@NonNull Status status) {
            // SUCCESS needs no action, and any status code other than the two listed is ignored.
            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    break;
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    // 사용자 단말기내 gps가 꺼져 있을때 처리
                    // Location request를 위한 다이얼로그를 보여줍니다.
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        status.startResolutionForResult(getActivity(), 1);
                    } catch (IntentSender.SendIntentException e) {
                        // Ignore the error.
                    }
                    // A SendIntentException leaves GPS off without notice, and onActivityResult is
                    // not called for request 1.
                    break;
            }
        }
    };



}
