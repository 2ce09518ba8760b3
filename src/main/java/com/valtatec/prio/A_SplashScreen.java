/*
 * Runs the startup sequence: check location permissions, start GPS, then route to login or to the
 * main screen. When both permissions are held, a one-second timer creates CommonGPS and waits for
 * its settings status. If the user has to enable location settings, the system dialog result comes
 * back through onActivityResult and GPS starts again. A logged-in user goes through two server
 * calls in a fixed order, UpdatePushKey and then GetProductInfoByUser, chained by the shared
 * AsyncWorkTaskService callback. The device list is then saved and A_Main opens; otherwise A_Login
 * opens. Missing permissions show a dialog, and the permission result recreates the activity so
 * the whole check runs again.
 */
package com.valtatec.prio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.valtatec.prio.base.BaseAppCompatActivity;
import com.valtatec.prio.common.AsyncWorkTask;
import com.valtatec.prio.common.AsyncWorkTaskService;
import com.valtatec.prio.common.CommonGPS;
import com.valtatec.prio.enums.ServiceEnum;
import com.valtatec.prio.items.DeviceItem;
import com.valtatec.prio.items.UserInfoItem;
import com.valtatec.prio.preferences.DeviceInfoPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class A_SplashScreen extends BaseAppCompatActivity {

    private static final String TAG = "A_SplashScreen";
    private Context mContext;

    //로딩 메시지
    TextView textLoading;

    // 공통설정
    private CommonGPS mCommonGPS;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final int REQUEST_FOR_PERMISSION = 200;

    //GPS 권한 체크 변수
    private boolean mBoolPermissions = true;

    //퍼미션 종류
    private String[] mPermissions  = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    // 화면시작
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_splash_screen);

        mContext = this;

        Init();

        // When setPermission returns false, the dialog is showing and GPS is not started; the flow
        // resumes only after recreate.
        if(setPermission())
        {
            // The task runs once on the Timer's background thread after 1000 ms, so CommonGPS is
            // created and started off the main thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run()
                {
                    mCommonGPS = new CommonGPS(mContext);
                    mCommonGPS.setOnGPSListener(setOnGPSInterfaceListener);
                    mCommonGPS.GPSStart();
                    // One-shot: ends the Timer's thread.
                    timer.cancel();
                }
            }, 1000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used by startResolutionForResult. GPSStart runs again whatever
        // resultCode the settings dialog returned, so the status is checked afresh.
        switch (requestCode)
        {
            case 1:
                mCommonGPS.GPSStart();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Reset before scanning, so only the denials in this result decide the value.
        mBoolPermissions = true;

        switch (requestCode)
        {
            case REQUEST_FOR_PERMISSION :
                // An empty grantResults array skips recreate, and the splash screen stays as it
                // is.
                if(grantResults.length > 0)
                {
                    for(int i = 0; i < grantResults.length; i++)
                    {
                        if(grantResults[i] == PackageManager.PERMISSION_DENIED)
                        {
                            mBoolPermissions = false;
                            break;
                        }
                    }
                    // recreate builds a new instance whose onCreate calls setPermission again and
                    // reads the real permission state.
                    recreate();
                }
                break;
        }
    }

    /*
        모델 초기화 클래스
     */
    private void Init()
    {
        textLoading = findViewById(R.id.a_splash_text_msg);
        textLoading.setText(getString(R.string.a_splash_screen_loading_msg));
    }

    // 로그인 상태면 푸쉬키 업데이트, 아니면 로그인 화면 이동
    private void nextActivity()
    {
        if(UserInfoItem.isLogon(mContext))
        {
            UpdatePushKey();
        }
        else
        {
            Intent loginActivity = new Intent(mContext, A_Login.class);
            startActivity(loginActivity);
            finish();
        }
    }

    /*
        퍼미션용 함수
     */
    private boolean setPermission()
    {
        // Below API 23 permissions are granted at install, so the method returns true without
        // checking.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            for(String permission : mPermissions)
            {
                if(mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED)
                {
                    mBoolPermissions = false;
                    break;
                }
            }

            // The dialog cannot be dismissed by tapping outside. The positive button starts the
            // system permission request; the negative button finishes the splash screen.
            if(!mBoolPermissions)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.a_splash_screen_loading_msg2))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.a_splash_screen_loading_btn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                ActivityCompat.requestPermissions((Activity)mContext, mPermissions, REQUEST_FOR_PERMISSION);
                            }
                        })
                        .setNegativeButton(getString(R.string.a_splash_screen_loading_btn1), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                finish();
                                return;
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }

        return mBoolPermissions;
    }

    /*
        GPS 연결 결과 처리
     */
    private CommonGPS.OnGPSInterfaceListener setOnGPSInterfaceListener = new CommonGPS.OnGPSInterfaceListener() {
        @Override
        public void OnGPSConnectListener(Status mStatus) {
            int statusCode = mStatus.getStatusCode();

            // SUCCESS and CANCELED both go on to nextActivity. RESOLUTION_REQUIRED opens the
            // system settings dialog with request code 1. Any other status code leaves the splash
            // screen waiting.
            switch (statusCode)
            {
                case LocationSettingsStatusCodes
                        .SUCCESS:
                    nextActivity();
                    break;
                case LocationSettingsStatusCodes
                        .RESOLUTION_REQUIRED:
                    try {
                        // Show the dialog by calling startResolutionForResult(), and check the
                        // result in onActivityResult().
                        mStatus.startResolutionForResult(A_SplashScreen.this, 1);
                    } catch (IntentSender.SendIntentException e) {
                        // Ignore the error.
                    }
                    break;
                case LocationSettingsStatusCodes
                        .CANCELED:
                    nextActivity();
                    break;
            }
        }
    };

    /*
        유저 푸쉬 업데이트
     */
    private void UpdatePushKey()
    {
        // First step of the logged-in chain; its completion in onComplate triggers
        // GetProductInfoByUser.
        textLoading.setText(getString(R.string.a_splash_screen_loading_msg_1));

        String mUserID = UserInfoItem.getInstance(mContext).getUserInfo("UserID");
        String mUserType = UserInfoItem.getInstance(mContext).getUserInfo("UserType");
        String mPushKey = FirebaseInstanceId.getInstance().getToken();

        try {
            JSONStringer jsonStringer = null;
            jsonStringer = new JSONStringer();
            jsonStringer.object()
                    .key("UserID").value(mUserID)
                    .key("UserType").value(mUserType)
                    .key("PushKey").value(mPushKey)
                    .endObject();
            // Results and errors both come back through setAsyncWorkTaskService, keyed by
            // ServiceEnum.UPDATEPUSHKEY.
            AsyncWorkTask exeWork = new AsyncWorkTask(mContext, ServiceEnum.UPDATEPUSHKEY, "INNO.Prio.AP.API/api/Auth/UpdatePushKey", jsonStringer, false);
            exeWork.setAsyncWorkTaskService(setAsyncWorkTaskService);
            exeWork.execute();
        } catch (JSONException e) {
            Toast.makeText(mContext,"JSONException Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /*
        유저 기기 정보 받아오기
     */
    private void GetProductInfoByUser()
    {
        // Second step of the chain; its completion is the GETPRODUCTINFOBYUSER branch that saves
        // devices and opens A_Main.
        textLoading.setText(getString(R.string.a_login_step_3));
        String mUserID = UserInfoItem.getInstance(mContext).getUserInfo("UserID");
        String mUserType = UserInfoItem.getInstance(mContext).getUserInfo("UserType");
        try {
            JSONStringer jsonStringer = null;
            jsonStringer = new JSONStringer();
            jsonStringer.object()
                    .key("UserID").value(mUserID)
                    .key("UserType").value(mUserType)
                    .endObject();
            AsyncWorkTask exeWork = new AsyncWorkTask(mContext, ServiceEnum.GETPRODUCTINFOBYUSER,
                    "INNO.Prio.AP.API/api/Product/GetProductInfoByUser", jsonStringer, false);
            exeWork.setAsyncWorkTaskService(setAsyncWorkTaskService);
            exeWork.execute();
        } catch (JSONException e) {
            Toast.makeText(mContext,"JSONException Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /*
        유저 기기 셋팅 정보
     */
    private void SetProduct(JSONObject JsonObj)
    {
        try {
            ArrayList<DeviceItem> deviceMaps = new ArrayList<DeviceItem>();
            // Each row of the "Table" array becomes one DeviceItem. NodeID becomes the id and
            // ProductName1 the display name. ProductName picks the icon, and unknown names get the
            // same icon as "PrioA100".
            JSONArray table = JsonObj.getJSONArray("Table");
            for(int i=0; i<table.length(); i++)
            {
                JSONObject WorkJsonObject = table.getJSONObject(i);
                String NodeID = WorkJsonObject.getString("NodeID");
                String ProductName = WorkJsonObject.getString("ProductName");
                String ProductName1 = WorkJsonObject.getString("ProductName1");

                DeviceItem item = new DeviceItem();

                item.setDeviceId(NodeID);
                item.setDeviceName(ProductName1);
                if(ProductName.equals("PrioA100"))
                    item.setDeviceImg(R.drawable.ico_main_device);
                else if(ProductName.equals("PrioA10"))
                    item.setDeviceImg(R.drawable.ico_main_device3);
                else if(ProductName.equals("PrioA1"))
                    item.setDeviceImg(R.drawable.ico_main_device2);
                else
                    item.setDeviceImg(R.drawable.ico_main_device);

                deviceMaps.add(item);
            }
            // The list is stored as one Gson JSON string under "DEVICE_HASHMAP", replacing any
            // earlier list. An empty table stores "[]".
            Gson gson = new Gson();
            String json = gson.toJson(deviceMaps);
            DeviceInfoPreferences.getPreferences().put("DEVICE_HASHMAP", json);
        } catch (JSONException e) {
            // On a parse error nothing is stored, but the caller still opens A_Main afterwards.
            e.printStackTrace();
        }
    }

    /*
        서비스용 클래스
     */
    private ArrayList<HashMap<String, Object>> deviceMaps = new ArrayList<HashMap<String, Object>>();
    private AsyncWorkTaskService setAsyncWorkTaskService = new AsyncWorkTaskService() {

        @Override
        public void onComplate(ServiceEnum mEnum, JSONObject jsonObject) throws JSONException {
            //푸쉬키 업데이트 후 기기 정보 요청, 기기 정보 수신 후 메인 이동
            if(mEnum == ServiceEnum.UPDATEPUSHKEY)
            {
                GetProductInfoByUser();
            }
            else if(mEnum == ServiceEnum.GETPRODUCTINFOBYUSER)
            {
                // Expects the device table at result.value. A missing key throws JSONException out
                // of onComplate before A_Main is started.
                JSONObject result = jsonObject.getJSONObject("result");
                JSONObject JsonObj = result.getJSONObject("value");
                SetProduct(JsonObj);
                Intent mainActivity = new Intent(mContext, A_Main.class);
                startActivity(mainActivity);
                finish();
            }
        }

        @Override
        public void onWorkingError(String errMsg) {
            // On a failed request only a toast is shown, and the flow stays on the splash screen.
            Toast.makeText(mContext, "onWorkingError : " + errMsg, Toast.LENGTH_LONG).show();
        }
    };
}
