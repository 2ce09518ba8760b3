/*
 * Receives push messages and, for a logged-in user with push enabled, reads EventCode and NodeID
 * from the data payload. It then asks the server for the message text in the chosen language and
 * shows it. The reply reaches the task callback, which passes the result array to setPushMessage.
 * That method saves the text, forwards it through a main-looper handler to the static listener
 * when one is set, and posts a notification that opens A_Main. mProductName carries the product
 * name from the incoming message to that later step.
 */
package com.valtatec.prio;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valtatec.prio.common.AsyncWorkTask;
import com.valtatec.prio.common.AsyncWorkTaskService;
import com.valtatec.prio.enums.ServiceEnum;
import com.valtatec.prio.items.UserInfoItem;
import com.valtatec.prio.preferences.PushPreferences;
import com.valtatec.prio.preferences.SettingPreferences;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class FirebaseInstanceIDService extends FirebaseMessagingService {

    private static final String TAG = "Firebase";

    private PendingIntent mPendingIntent;

    private Context mContext;
    private String mProductName = "";

    //Push 메세지 수신시 발생 화면 처리
    public static OnPrioAlarmListener mOnPrioAlarmListener;

    /**
     * Receives the combined title and message on the main thread. This class always passes empty
     * strings for the icon and time.
     */
    public interface OnPrioAlarmListener {
        void OnPrioAlarmListener(String StringTitle, String StringIcon, String StringMessage, String StringTime);
    }

    /**
     * Runs on the main looper, so the listener is called on the UI thread. The static listener is
     * read when the message is handled, not when it is sent.
     */
    @SuppressLint("HandlerLeak")
    public Handler mPrioAlarmHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String StringTitle = ((Bundle) msg.obj).getString("AlarmTitle");
            String StringMsg = ((Bundle) msg.obj).getString("AlarmMsg");
            mOnPrioAlarmListener.OnPrioAlarmListener(StringTitle, "", StringMsg, "");
        }
    };


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The new token is only logged. Nothing here sends it anywhere.
        Log.i("Firebase", "onNewToken : " + token);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The application context is used for the request, the pending intent and the error
        // toasts.
        mContext = this.getApplication();

        // PushMessage 설정 및 로그인 상태 정보가 false 일경우
        if (!UserInfoItem.isLogon(mContext) || !SettingPreferences.getPreferences().getBoolean("SETTING_PUSH", true))
            return;

        //receive message
        if (remoteMessage != null && remoteMessage.getData().size() > 0) {
            // Reached only when the user is logged in, SETTING_PUSH is on (true when unset), and
            // the data map is not empty. Notification-only messages are ignored.
            sendNotification(remoteMessage);
        }
    }


    private void sendNotification(RemoteMessage remoteMessage) {
        // Each missing key gives null. A null NodeID is still sent with the request.
        String EventCode = remoteMessage.getData().get("EventCode");
        String NodeID    = remoteMessage.getData().get("NodeID");
        mProductName     = remoteMessage.getData().get("ProductName");

        // Without an EventCode, nothing is requested or shown.
        if(EventCode != null) {
            GetPushMessage(EventCode, NodeID);
        }
    }


    public static void setOnPrioAlarmListener(OnPrioAlarmListener onPrioAlarmListener) {
        // The listener is static, so one listener serves every instance. A new call replaces the
        // previous one, and null stops in-app forwarding.
        mOnPrioAlarmListener = onPrioAlarmListener;
    }


    private void GetPushMessage(String EventCode, String NodeID) {
        String Lang = SettingPreferences.getPreferences().getString("SETTING_LANGUAGE", Locale.getDefault().getLanguage());

        try {
            JSONStringer JS = new JSONStringer();
            JS.object()
                    .key("EventCode").value(EventCode)
                    .key("Lang").value(Lang)
                    .key("NodeID").value(NodeID)
                    .endObject();

            // The reply goes to setAsyncWorkTaskService under GETPUSHMESSAGE.
            AsyncWorkTask task = new AsyncWorkTask(mContext, ServiceEnum.GETPUSHMESSAGE, "INNO.Prio.AP.API/api/Product/GetPushMessage", JS, false);
            task.setAsyncWorkTaskService(setAsyncWorkTaskService);
            task.execute();
        } catch (JSONException e) {
            Toast.makeText(mContext, "JSONException Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    private void setPushMessage(JSONArray jsonArray) {
        // The title is a marker followed by the product name, or the marker alone when the message
        // carried no name.
        String Title = "■ " + (mProductName != null ? mProductName : "");
        String Msg = "";
        try {
            // Only the first element of the array is used. If the array is empty, the
            // JSONException is caught and Msg stays "".
            Msg = jsonArray.getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //푸시메세지 저장
        PushPreferences.getPreferences().put("PUSH_MESSAGE", Title + "\n" + Msg);

        // The stored text, both intent extras and the forwarded title all use title plus newline
        // plus message. Each new push replaces the stored value.
        Intent intent = new Intent(mContext, A_Main.class);
        intent.putExtra("AlarmTitle", Title + "\n" + Msg);
        intent.putExtra("AlarmMsg", Title + "\n" + Msg);
        // Brings an A_Main already in the task to the front instead of starting another one on top
        // of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once; FLAG_UPDATE_CURRENT gives an
        // untapped one this message's extras.
        mPendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // Without a listener, only the notification is shown. The listener gets the combined text
        // as its title and the bare message as its body.
        if (mOnPrioAlarmListener != null) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("AlarmTitle", Title + "\n" + Msg);
            bundle.putString("AlarmMsg", Msg);
            msg.obj = bundle;
            mPrioAlarmHandler.sendMessage(msg);
        }

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.noticon)
                .setContentTitle(Title)
                .setContentText(Msg)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                .setStyle(new NotificationCompat.BigTextStyle()  // BigText 형식 푸시알람 설정
                        .setBigContentTitle(Title)
                        .bigText(Msg))
                .setContentIntent(mPendingIntent)
                .setNumber(0)
        ;

        NotificationManager notificationManager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel on every message is allowed. A channel that already exists
            // keeps its importance and other settings the user has changed.
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationChannel channel = new NotificationChannel(channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(false);   // 배지설정
            notificationManager.createNotificationChannel(channel);
        }

        // Always uses id 0, so each new notification replaces the one before instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }


    private AsyncWorkTaskService setAsyncWorkTaskService = new AsyncWorkTaskService() {
        @Override
        public void onComplate(ServiceEnum serviceEnum, JSONObject result) throws JSONException {
            if(serviceEnum == ServiceEnum.GETPUSHMESSAGE) {
                // Expects result.value to be an array. Any other shape throws a JSONException out
                // of this callback, and nothing is shown.
                JSONArray value = result.getJSONObject("result").getJSONArray("value");
                setPushMessage(value);
            }
        }

        @Override
        public void onWorkingError(String errorMsg) {
            // A failed request only shows a toast. No text is stored and no notification is
            // posted.
            Toast.makeText(mContext, "onWorkingError : " + errorMsg, Toast.LENGTH_LONG).show();
        }

    };


}
