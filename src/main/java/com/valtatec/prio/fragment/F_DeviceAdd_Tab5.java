/*
 * Finishes adding a device in two Wi-Fi stages. First it joins the device's own access point,
 * binds the process to that network and runs a fixed socket exchange. Then it rejoins the user's
 * Wi-Fi, binds again and registers the device with the server. Each stage runs a delayed connect,
 * then a network-state receiver, then a polling runnable on its own handler, then a bind whose
 * result comes back through setOnBindNetWorkInterface. The socket replies on sHandler, the two
 * retry buttons and the back button all read and set the shared isConnect flag and the
 * intProgressBar value.
 */
package com.valtatec.prio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valtatec.prio.A_DeviceAdd;
import com.valtatec.prio.A_Main;
import com.valtatec.prio.R;
import com.valtatec.prio.common.AsyncWorkTask;
import com.valtatec.prio.common.AsyncWorkTaskService;
import com.valtatec.prio.common.CommonBindNetWork;
import com.valtatec.prio.common.Utils;
import com.valtatec.prio.enums.ServiceEnum;
import com.valtatec.prio.items.DeviceItem;
import com.valtatec.prio.items.UserInfoItem;
import com.valtatec.prio.items.WifiItem;
import com.valtatec.prio.socket.T_Socket;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Hosted by A_DeviceAdd, which forwards back presses here and supplies mWifiItem with the
 * credentials and set-up strings for both stages.
 */
public class F_DeviceAdd_Tab5 extends Fragment implements A_DeviceAdd.OnBackPressedListener {
    // Log Cat
    private static final String TAG = "F_DeviceAdd_Tab5";

    // 현재 실행되고 있는 Activity
    private Context mContext;

    // 데이터 핸들러
    private Handler wifiHandler = new Handler();
    /**
     * Each stage's delayed set-up and polling loop have their own handler, so removeCallbacks on
     * one loop never cancels the other.
     */
    private Handler deviceHandler = new Handler();

    // 인터페이스 Server Info
    private WifiItem mWifiItem = null;

    // 레이아웃
    private LinearLayout layoutProgress, layoutComplete;
    private ProgressBar prssProgressBar;
    private TextView textProgressBar;
    private TextView textSocketMsg;
    private Button btnNext, btnReconnect, btnReconnect2;
    /**
     * Percentage shown by the bar. It moves in steps of 25 over the four accepted replies (alarm,
     * server IP, connect AP, set-up), so a full run goes 0, 25, 50, 75, 100. It is a field so
     * onCreateView can restore it when the view is rebuilt.
     */
    private int intProgressBar = 0;

    // 소켓 통신 클라이언트
    private T_Socket mT_Socket;
    /**
     * True while a stage is running, and then back presses only show a message. Bind failures,
     * socket failures, rejected replies, the socket finish message and any account result set it
     * false, which lets the double-press exit work.
     */
    private boolean isConnect = true;

    // 와이파이 정보 구조체
    private WifiManager mWifiManager;
    /**
     * Last connection info read by the polling runnables; the receivers read theirs into locals of
     * the same name instead.
     */
    private WifiInfo mWifiInfo;
    private ConnectivityManager mConnectivityManager;

    /**
     * Request codes passed to SetBindProcessToNetwork and handed back to the bind listener, which
     * uses them to tell the device-network bind from the user-network bind.
     */
    private static final int BIND_NETWORK_SOCKET = 1234;
    private static final int BIND_NETWORK_USER = 1235;

    /**
     * Follows setUserVisibleHint; back presses are ignored unless this tab is the visible one.
     */
    private boolean mIsVisible;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container's context is kept for every later toast, receiver registration, bind and
        // server call, so those assume the view was created first.
        mContext = container.getContext();
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.f_device_add_tab5, container, false);

        // Taken from the host activity only once, so a rebuilt view keeps the same item.
        if( mWifiItem == null ){
            mWifiItem = ((A_DeviceAdd) getActivity()).mWifiItem;
        }

        layoutProgress = rootView.findViewById(R.id.f_device_add_tab5_layout_progress);
        layoutComplete = rootView.findViewById(R.id.f_device_add_tab5_layout_complete);

        prssProgressBar = rootView.findViewById(R.id.f_device_add_tab5_progressBar);
        // Restores the bar and its label from the field, which keeps the progress when the view is
        // rebuilt partway through.
        prssProgressBar.setProgress(intProgressBar);

        textProgressBar = rootView.findViewById(R.id.f_device_add_tab5_text_progressBar);
        textProgressBar.setText(String.format("%d", intProgressBar) + "%");

        textSocketMsg = rootView.findViewById(R.id.f_device_add_tab5_text_socketMsg);

        btnNext = rootView.findViewById(R.id.f_device_add_tab5_btn_next);
        // Shown only on the completion layout. It returns to the main screen and ends the add
        // flow.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, A_Main.class);
                // Brings an existing main activity forward rather than stacking a new copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);

                getActivity().finish();
            }
        });

        btnReconnect = rootView.findViewById(R.id.f_device_add_tab5_btn_Reconnect);
        btnReconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks a stage as running again, so back presses are blocked until the retry
                // ends.
                isConnect = true;

                textSocketMsg.setText(getString(R.string.f_device_add_tab5_wifi_msg));

                btnReconnect.setVisibility(View.GONE);

                // The retry starts again from RS, so the progress starts again from 0.
                intProgressBar = 0;
                prssProgressBar.setProgress(intProgressBar);
                textProgressBar.setText(String.format("%d", intProgressBar) + "%");

                // Restarts the whole device stage: it joins the device network again, registers
                // deviceReceiver and, after a new bind, starts a fresh socket that begins again
                // from the RS step.
                SetDeviceSetup();
            }
        });

        btnReconnect2 = rootView.findViewById(R.id.f_device_add_tab5_btn_Reconnect2);
        // Retries only the user stage, used after a failed user bind or a failed account call. The
        // device is already configured, so the progress is left as it was.
        btnReconnect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isConnect = true;

                textSocketMsg.setText(getString(R.string.f_device_add_tab5_wifi_msg_10));

                btnReconnect2.setVisibility(View.GONE);

                SetWifiSetup();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The socket exists only once a device bind has succeeded. The helper below tolerates
        // receivers that were never registered or that were already removed.
        if (mT_Socket != null) {
            mT_Socket.close();
        }

        unregisterReceiver(wifiReceiver);
        unregisterReceiver(deviceReceiver);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * such as wifiReceiver when the device stage never finished, or a receiver already
     * unregistered once its stage found its network. That case is only logged.
     */
    private void unregisterReceiver(BroadcastReceiver receiver) {
        // Each receiver is registered only inside a delayed runnable and is removed when its stage
        // finds its network, so at stop time either one may be absent.
        try {
            mContext.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "와이파이 찾기 브로드캐스터 오류 : " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The pending set-up and polling would go on after this screen is gone and bind to the
        // next device's AP.
        deviceHandler.removeCallbacksAndMessages(null);
        wifiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Every time the pager reports the tab as visible, a device set-up is started, including when
     * the tab becomes visible a second time.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        this.mIsVisible = isVisibleToUser;

        if( this.mIsVisible ){
            SetDeviceSetup();
        }
    }

    /**
     * Time of the last back press that did not exit; at 0 the first interval is very large, so the
     * first press never exits.
     */
    private long backPressedTime = 0;
    /**
     * Length in milliseconds of the window in which a second back press exits.
     */
    private final long FINISH_INTERVAL_TIME = 2000;

    /**
     * While isConnect is true, back only shows a toast. Otherwise a press at 11500 after one at
     * 10000 gives an interval of 1500, which is within 2000, so the activity finishes. A press at
     * 13000 after one at 10000 gives 3000, so that press only records its time and shows the hint.
     */
    @Override
    public void onBackPressed() {
        if( this.mIsVisible ){
            long tempTime		= System.currentTimeMillis();
            long intervalTime	= tempTime - backPressedTime;


            if( isConnect ){
                Toast.makeText(mContext, mContext.getString(R.string.f_device_add_tab5_wifi_msg_12), Toast.LENGTH_SHORT).show();
            }else {
                // The lower bound rejects a negative interval, which a clock set backwards could
                // produce.
                if ( 0 <= intervalTime && FINISH_INTERVAL_TIME >= intervalTime ){
                    getActivity().finish();
                }else{
                    backPressedTime = tempTime;
                    Toast.makeText(mContext, mContext.getString(R.string.f_device_add_tab5_wifi_msg_11), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /** 장치와 페어링 설정 시작 */
    public void SetDeviceSetup() {
        // Runs after 1 s on deviceHandler, so onDestroy can cancel it before it connects or
        // registers anything.
        deviceHandler.postDelayed(new Runnable() {
            public void run() {

                String mSSID = mWifiItem.getDeviceSSID();
                String mPASS = mWifiItem.getDevicePASS();
                String mCAPA = mWifiItem.getDeviceCAPA();

                // The returned manager is stored for the receiver and the polling runnable, which
                // both read the Wi-Fi state and connection info through it.
                mWifiManager = Utils.SetConnectWiFi(mContext, mSSID, mPASS, mCAPA);

                // BroadcastReceiver를 등록하기 전에 필터를 설정 해주어야 합니다.
                IntentFilter mFilter = new IntentFilter();

                mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);		// 와이파이 연결이 바뀌었을 때
                mContext.registerReceiver(deviceReceiver, mFilter);
            }
        }, 1000);
    }

    /** 와이파이 설정 및 장치저장 시작 */
    public void SetWifiSetup() {
        // Same steps as the device stage but with the user's network credentials, a 3 s delay and
        // wifiHandler, so the two stages can be cancelled on their own.
        wifiHandler.postDelayed(new Runnable() {
            public void run() {

                String mSSID = mWifiItem.getWifiSSID();
                String mPASS = mWifiItem.getWifiPASS();
                String mCAPA = mWifiItem.getWifiCAPA();

                // Replaces the manager used by the device stage, and wifiReceiver and
                // wifiHandlerCallBack read it from here on.
                mWifiManager = Utils.SetConnectWiFi(mContext, mSSID, mPASS, mCAPA);

                // BroadcastReceiver를 등록하기 전에 필터를 설정 해주어야 합니다.
                IntentFilter mFilter = new IntentFilter();

                mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);		// 와이파이 연결이 바뀌었을 때
                mContext.registerReceiver(wifiReceiver, mFilter);
            }
        }, 3000);
    }

    /** 응용 프로그램이 장치에 있는 와이파이 정보에 연결이 될까지 반복해서 조사한다. */
    private BroadcastReceiver deviceReceiver	= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A network id of -1 means no configured network is associated yet. Each connected
            // broadcast posts another poll 2 s later. Once Wi-Fi is off, the pending poll is
            // cancelled.
            if( mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED ){
                WifiInfo		mWifiInfo	=  mWifiManager.getConnectionInfo();
                String			mSSID		= mWifiInfo.getSSID();

                if( mWifiInfo.getNetworkId() != -1 ){
                    deviceHandler.postDelayed(deviceHandlerCallBack, 2000);
                }

            }else{
                deviceHandler.removeCallbacks(deviceHandlerCallBack);
            }
        }
    };

    /** 장치 와이파이 정보를 3초에 한번씩 불러와서 찾아본다. */
    private Runnable deviceHandlerCallBack = new Runnable() {
        @Override
        public void run() {

            if( mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED ){
                mWifiInfo					=  mWifiManager.getConnectionInfo();
                String 			mSSID		= mWifiInfo.getSSID();
                int 			mLinkSpeed	= mWifiInfo.getLinkSpeed();						// 와이파이 네트워크 링크 속도

                // The device access point is recognised by "Prio" in the SSID. Until it matches,
                // the check repeats every 3 s. On a match the poll and the receiver stop and the
                // bind runs with BIND_NETWORK_SOCKET; the result arrives in
                // setOnBindNetWorkInterface.
                if( mSSID.contains("Prio") ){

                    // deviceReceiver can queue several polls, one for each connected broadcast.
                    // removeCallbacks drops every pending copy, so only this run goes on to bind.
                    deviceHandler.removeCallbacks(deviceHandlerCallBack);
                    unregisterReceiver(deviceReceiver);

                    // A new binder is made for each bind. The shared listener tells this bind
                    // apart from the user bind only by BIND_NETWORK_SOCKET.
                    CommonBindNetWork setNetWork = new CommonBindNetWork(mContext);
                    setNetWork.SetOnBindNetWorkInterface(setOnBindNetWorkInterface);
                    setNetWork.SetBindProcessToNetwork(BIND_NETWORK_SOCKET);
                }else{
                    deviceHandler.postDelayed(deviceHandlerCallBack, 3000);
                }
            }else{
                deviceHandler.removeCallbacks(deviceHandlerCallBack);
            }

        }
    };

    /** 응용 프로그램이 와이파이 정보에 연결이 될까지 반복해서 조사한다. */
    private BroadcastReceiver wifiReceiver	= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if( mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED ){
                WifiInfo		mWifiInfo	=  mWifiManager.getConnectionInfo();
                int				mNetWorkID	= mWifiInfo.getNetworkId();

                if( mNetWorkID != -1 ){
                    // Unlike the device stage, the first poll is posted with no delay. It then
                    // repeats every 3 s until the link speed check passes.
                    wifiHandler.post(wifiHandlerCallBack);
                }

            }else{
                wifiHandler.removeCallbacks(wifiHandlerCallBack);
            }
        }
    };

    /** 와이파이 정보를 3초에 한번씩 불러와서 찾아본다. */
    private Runnable wifiHandlerCallBack = new Runnable() {
        @Override
        public void run() {

            if( mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED ){
                mWifiInfo					=  mWifiManager.getConnectionInfo();
                String 			mSSID		= mWifiInfo.getSSID();
                int 			mLinkSpeed	= mWifiInfo.getLinkSpeed();						// 와이파이 네트워크 링크 속도

                // getLinkSpeed is in Mbps. A speed above 50 is taken as the user's Wi-Fi being
                // ready, and the poll and the receiver stop; otherwise the check repeats every 3 s.
                if( mLinkSpeed > 50 ){

                    wifiHandler.removeCallbacks(wifiHandlerCallBack);
                    unregisterReceiver(wifiReceiver);

                    CommonBindNetWork setNetWork = new CommonBindNetWork(mContext);
                    setNetWork.SetOnBindNetWorkInterface(setOnBindNetWorkInterface);
                    setNetWork.SetBindProcessToNetwork(BIND_NETWORK_USER);
                }else{
                    wifiHandler.postDelayed(wifiHandlerCallBack, 3000);
                }
            }else{
                wifiHandler.removeCallbacks(wifiHandlerCallBack);
            }

        }
    };

    /** 콜백 인터페이스 구조체 */
    private CommonBindNetWork.OnBindNetWorkInterface setOnBindNetWorkInterface = new CommonBindNetWork.OnBindNetWorkInterface() {
        // Both cases wait 1 s after the bind. A socket bind starts T_Socket, which reports to
        // sHandler and so starts the message sequence. A user bind sends the account registration.
        @Override
        public void OnBindSuccessListener( int type ) {

            if( type == BIND_NETWORK_SOCKET ){
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        mT_Socket = new T_Socket(mContext, sHandler);
                        mT_Socket.start();

                    }
                }, 1000);
            }else if( type == BIND_NETWORK_USER ){
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        AddNodeAccount();
                    }
                }, 1000);
            }
        }

        @Override
        public void OnBindFailListener( int type ) {
            if( type == BIND_NETWORK_SOCKET ) {
                isConnect = false;
                textSocketMsg.setText(getString(R.string.f_device_add_tab5_wifi_msg_7));
                btnReconnect.setVisibility(View.VISIBLE);
            }else if( type == BIND_NETWORK_USER ){
                isConnect = false;
                textSocketMsg.setText(getString(R.string.f_device_add_tab5_wifi_msg_9));
                btnReconnect2.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Bound to the main looper so socket messages can update views. The sequence runs:
     * SOCKET_START sends the alarm tagged RS; an OK on SOCKET_ALARM adds 25 and sends the server
     * IP tagged IP; an OK on SOCKET_SERVEIP adds 25 and sends the connect AP tagged ID; an OK on
     * SOCKET_CONNECTAP adds 25 and sends the set-up tagged ST; a "Software" reply on SOCKET_SETUP
     * adds the last 25 and starts the user stage.
     */
    private Handler sHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case T_Socket.SocketTypeClass.SOCKET_CONNECTED: {
                    String strInfo = (String) msg.obj;
                    Log.i(TAG, "연결 : " + strInfo + "\n");
                    textSocketMsg.setText(strInfo);
                    break;
                }
                // A socket failure offers the device-stage retry, which restarts from RS with the
                // progress reset.
                case T_Socket.SocketTypeClass.SOCKET_FAIL: {
                    String strErr = (String) msg.obj;
                    Log.i(TAG, "실패 : " + strErr + "\n");
                    isConnect = false;
                    textSocketMsg.setText(strErr);
                    btnReconnect.setVisibility(View.VISIBLE);
                    break;
                }
                case T_Socket.SocketTypeClass.SOCKET_SEND_MESSAGE: {
                    String strSend = (String) msg.obj;
                    Log.i(TAG, "호출 : " + strSend + "\n");
                    textSocketMsg.setText(strSend);
                    break;
                }
                case T_Socket.SocketTypeClass.SOCKET_RECEIVE_MESSAGE: {
                    String strReceive = (String) msg.obj;
                    Log.i(TAG, "리턴 : " + strReceive + "\n");
                    textSocketMsg.setText(strReceive);
                    break;
                }
                // Ends the running state but shows no retry button, so the user can then leave
                // with a double back press.
                case T_Socket.SocketTypeClass.SOCKET_FINISH_MESSAGE: {
                    String strReceive = (String) msg.obj;
                    Log.i(TAG, "종료 : " + strReceive + "\n");
                    isConnect = false;
                    textSocketMsg.setText(strReceive);
                    break;
                }
                case T_Socket.SocketTypeClass.SOCKET_ALARM: {
                    String strResult = (String) msg.obj;
                    Log.i(TAG, "알람 리턴 : " + strResult + "\n");
                    textSocketMsg.setText(strResult);

                    // A reply counts only if it contains "OK". Otherwise the text is shown with the
                    // retry button, and no further step is sent.
                    if (strResult.contains("OK")) {
                        intProgressBar = intProgressBar + 25;
                        prssProgressBar.setProgress(intProgressBar);
                        textProgressBar.setText(String.format("%d", intProgressBar) + "%");

                        // Each send waits 1 s on a handler and then runs on a new thread, so
                        // sendString never runs on the main looper.
                        if (mT_Socket != null) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String strContext = mWifiItem.getServerIP();
                                            mT_Socket.sendString(strContext, "IP");
                                        }
                                    }).start();
                                }
                            }, 1000);
                        }
                    } else {
                        isConnect = false;
                        btnReconnect.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case T_Socket.SocketTypeClass.SOCKET_SERVEIP: {
                    String strResult = (String) msg.obj;
                    Log.i(TAG, "서버 IP 리턴 : " + strResult + "\n");
                    textSocketMsg.setText(strResult);

                    // Same rule as the alarm step: only an "OK" reply adds 25 and sends the next
                    // step, here the connect AP tagged ID.
                    if (strResult.contains("OK")) {
                        intProgressBar = intProgressBar + 25;
                        prssProgressBar.setProgress(intProgressBar);
                        textProgressBar.setText(String.format("%d", intProgressBar) + "%");

                        if (mT_Socket != null) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String strContext = mWifiItem.getConnectAP();
                                            mT_Socket.sendString(strContext, "ID");
                                        }
                                    }).start();
                                }
                            }, 1000);
                        }
                    } else {
                        isConnect = false;
                        btnReconnect.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case T_Socket.SocketTypeClass.SOCKET_CONNECTAP: {
                    String strResult = (String) msg.obj;
                    Log.i(TAG, "연결 AP 리턴 : " + strResult + "\n");
                    textSocketMsg.setText(strResult);

                    // An "OK" here adds 25 and sends the set-up string tagged ST, the last socket
                    // step.
                    if (strResult.contains("OK")) {
                        intProgressBar = intProgressBar + 25;
                        prssProgressBar.setProgress(intProgressBar);
                        textProgressBar.setText(String.format("%d", intProgressBar) + "%");

                        if (mT_Socket != null) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String strContext = mWifiItem.getSetup();
                                            mT_Socket.sendString(strContext, "ST");
                                        }
                                    }).start();
                                }
                            }, 1000);
                        }
                    } else {
                        isConnect = false;
                        btnReconnect.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case T_Socket.SocketTypeClass.SOCKET_SETUP: {
                    String strResult = (String) msg.obj;
                    Log.i(TAG, "설정완료 리턴 : " + strResult + "\n");
                    textSocketMsg.setText(strResult);

                    // The set-up reply counts only if it contains "Software". Then the bar reaches
                    // 100 and SetWifiSetup switches to the user's network; any other text is only
                    // shown.
                    if (strResult.contains("Software")) {
                        Log.i(TAG, "디바이스 연결중입니다.\n");
                        textSocketMsg.setText(getString(R.string.f_device_add_tab5_wifi_msg_8));
                        intProgressBar = intProgressBar + 25;
                        prssProgressBar.setProgress(intProgressBar);
                        textProgressBar.setText(String.format("%d", intProgressBar) + "%");
                        SetWifiSetup();
                    }
                    break;
                }
                // The first message after the socket starts. It opens the sequence by sending the
                // alarm string tagged RS.
                case T_Socket.SocketTypeClass.SOCKET_START: {
                    String strStart = (String) msg.obj;
                    Log.i(TAG, "시작 : " + strStart + "\n");
                    textSocketMsg.setText(getString(R.string.f_device_add_tab_msg) + " : " + strStart);

                    if (mT_Socket != null) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String strContext = mWifiItem.getAlarm();
                                        mT_Socket.sendString(strContext, "RS");
                                    }
                                }).start();
                            }
                        }, 1000);
                    }

                    break;
                }
                default: {
                    Log.i(TAG, "기본값입니다.\n");
                    break;
                }
            }
        }
    };

    /** 노드 계정 추가 결과 처리 */
    private AsyncWorkTaskService setAsyncWorkTaskService = new AsyncWorkTaskService() {

        // Only the ADDNODEACCOUNT result is handled. A JSONException from reading it is thrown on
        // to the caller, as the signature declares.
        @Override
        public void onComplate(ServiceEnum se, JSONObject jsonObject) throws JSONException {

            if( se == ServiceEnum.ADDNODEACCOUNT ){

                // The running state ends whatever the result is, so back presses work on both the
                // completion and the failure screens.
                isConnect = false;

                // The response is read as an object "result" with a boolean "value"; a missing key
                // throws JSONException.
                JSONObject result = jsonObject.getJSONObject("result");

                // On success, after 1 s the device is added to the local list and the progress
                // layout is replaced by the completion layout holding btnNext.
                if( result.getBoolean("value") ){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The empty list made here is replaced at once by the stored list from
                            // Utils.GetDeviceList.
                            ArrayList<DeviceItem> alDeviceList = new ArrayList<DeviceItem>();
                            alDeviceList = Utils.GetDeviceList();

                            // The device SSID is split on "_" in the same way as AddNodeAccount:
                            // part 0 is the product name and part 1 the node ID. For example,
                            // "Prio_1234" gives "Prio" and "1234". An SSID with no underscore
                            // makes index 1 throw.
                            String[] aryDev = mWifiItem.getDeviceSSID().split("_");
                            Utils.SetDeviceList(0, aryDev[1], aryDev[0], alDeviceList);

                            layoutProgress.setVisibility(View.GONE);
                            layoutComplete.setVisibility(View.VISIBLE);
                        }
                    }, 1000);
                }else{
                    Toast.makeText(mContext, getString(R.string.f_device_add_tab5_wifi_msg_9), Toast.LENGTH_LONG).show();

                    isConnect = false;

                    textSocketMsg.setText(getString(R.string.f_device_add_tab5_wifi_msg_9));
                    btnReconnect2.setVisibility(View.VISIBLE);
                }
            }
        }

        // A transport error shows the raw message and offers only the user-stage retry.
        @Override
        public void onWorkingError(String errMsg) {
            Toast.makeText(mContext, "onWorkingError : " + errMsg, Toast.LENGTH_LONG).show();

            isConnect = false;

            textSocketMsg.setText(getString(R.string.f_device_add_tab5_wifi_msg_9));
            btnReconnect2.setVisibility(View.VISIBLE);
        }
    };



    /** 사용자 정보를 전송합니다. */
    private void AddNodeAccount(){

        String strNodeName	= mWifiItem.getDeviceSSID();
        // For example, an SSID of "Prio_1234" gives node ID "1234" and product name "Prio".
        // Without an underscore, aryDev[1] throws ArrayIndexOutOfBoundsException.
        String[] aryDev = strNodeName.split("_");

        String strNodeID	= aryDev[1];
        String strUserID	= UserInfoItem.getInstance(mContext).getUserInfo("UserID");
        String strUserType	= UserInfoItem.getInstance(mContext).getUserInfo("UserType");
        String strPrdName	= aryDev[0];

        try {

            // The body sends the node, the user and user type from UserInfoItem, and the product,
            // with Flag "I".
            JSONStringer jsonData = new JSONStringer()
                    .object()
                    .key("NodeID").value(strNodeID)
                    .key("UserID").value(strUserID)
                    .key("UserType").value(strUserType)
                    .key("ProductName").value(strPrdName)
                    .key("Flag").value("I")
                    .endObject();

            // The call runs asynchronously, and its result or error arrives in
            // setAsyncWorkTaskService, which updates the screen.
            AsyncWorkTask addNodeAccount = new AsyncWorkTask(mContext, ServiceEnum.ADDNODEACCOUNT, "INNO.Prio.AP.API/api/Product/AddNodeAccount", jsonData);
            addNodeAccount.setAsyncWorkTaskService(setAsyncWorkTaskService);
            addNodeAccount.execute();


        } catch (JSONException e) {
            Toast.makeText(mContext, "JSONException Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
