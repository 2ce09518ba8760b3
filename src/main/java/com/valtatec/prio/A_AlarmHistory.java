/*
 * Shows the alarm (push message) history for one device as a list. onCreate puts this screen's
 * layout inside the base action bar's container and sets up the RecyclerView. It then requests the
 * log for the NodeID passed in the launching Intent, together with the saved or system language.
 * The request runs through AsyncWorkTask; its completion callback unwraps result.value.Table and
 * hands the rows to SetPushMessageLogList, which builds AlarmItem objects and installs a fresh
 * adapter. Errors from building or running the request are shown as long toasts.
 */
package com.valtatec.prio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtatec.prio.adapter.AlarmHistoryAdapter;
import com.valtatec.prio.base.BaseActionBarActivity;
import com.valtatec.prio.common.AsyncWorkTask;
import com.valtatec.prio.common.AsyncWorkTaskService;
import com.valtatec.prio.enums.ServiceEnum;
import com.valtatec.prio.items.AlarmItem;
import com.valtatec.prio.preferences.SettingPreferences;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class A_AlarmHistory extends BaseActionBarActivity {
    private final static String TAG = "A_AlarmHistory";

    /**
     * Holds the activity itself, so listeners and the task get a Context without qualifying this.
     */
    private Context mContext;

    private RecyclerView mRecyclerView;
    private AlarmHistoryAdapter mAlarmHistoryAdapter;
    /**
     * Stays null until a server reply arrives; each reply replaces it rather than adding to it.
     */
    private ArrayList<AlarmItem> mAlarmList = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // Must run before Init, because Init's findViewById looks inside the sub view this step
        // attaches.
        BaseActionBarInit();
        Init();
        InitData();
        GetPushMessageLogList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void InitData() {
    }

    /**
     * Places the screen's own layout in the base class's mLinearLayout, clearing what it held, and
     * sets the title in mTextView; either step is skipped when that base view is null.
     */
    private void BaseActionBarInit() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View subView = inflater.inflate(R.layout.a_alarm_history, null);

        if (mLinearLayout != null) {
            mLinearLayout.removeAllViews();
            mLinearLayout.addView(subView);
        }

        if (mTextView != null)
            mTextView.setText(getString(R.string.a_main_title_alarm));
    }

    private void Init() {
        mRecyclerView = findViewById(R.id.a_alarm_history_rec_alarmList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    private void GetPushMessageLogList() {
        Intent intent = getIntent();
        // The extra may be absent, in which case nodeID is null and goes into the request as a
        // JSON null.
        String nodeID = intent.getStringExtra("NodeID");

        SharedPreferences preferences = SettingPreferences.getPreferences();
        // A stored SETTING_LANGUAGE wins; otherwise the device locale's language code, such as
        // "en", is sent as Lang.
        String language = preferences.getString("SETTING_LANGUAGE", Locale.getDefault().getLanguage());

        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object().key("NodeID").value(nodeID)
                    .key("Lang").value(language)
                    .endObject();

            // The body is {"NodeID":…,"Lang":…}; GETPUSHMESSAGELOGLIST travels with the task so
            // the shared callback can tell which reply it received.
            AsyncWorkTask task = new AsyncWorkTask(mContext, ServiceEnum.GETPUSHMESSAGELOGLIST, "INNO.Prio.AP.API/api/Product/GetPushMessageLogList", stringer);
            task.setAsyncWorkTaskService(setAsyncWorkTaskService);
            task.execute();
        }
        catch (JSONException e) {
            Toast.makeText(mContext, "JSONException Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /********************************************************************************************
     * Set
     ********************************************************************************************/

    private void SetPushMessageLogList(JSONArray resultTable) {
        // A new list for each reply, so a repeated load does not duplicate rows.
        mAlarmList = new ArrayList<>();

        for (int i = 0; i < resultTable.length(); i++) {
            // The try sits inside the loop, so a row missing a field is logged and skipped while
            // the other rows still load.
            try {
                JSONObject value = resultTable.getJSONObject(i);
                // ImageName picks a drawable by naming pattern: a value of "fire" looks up
                // ic_fire_alarm. getIdentifier returns 0 when no such drawable exists, and that 0
                // is stored as the image.
                String imageName = String.format("ic_%s_alarm", value.getString("ImageName"));
                int imageResId = getResources().getIdentifier(imageName, "drawable", mContext.getPackageName());

                AlarmItem item = new AlarmItem();
                // The date and time setters both receive the same RegtTime string.
                item.setAlarmSendDate(value.getString("RegtTime"));
                item.setAlarmSendTime(value.getString("RegtTime"));
                item.setAlarmImg(imageResId);
                item.setAlarmTitle(value.getString("Alarm4"));

                mAlarmList.add(item);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A new adapter is built each time instead of notifying an old one; an empty Table gives
        // an empty list.
        mAlarmHistoryAdapter = new AlarmHistoryAdapter(mContext, mAlarmList);
        mRecyclerView.setAdapter(mAlarmHistoryAdapter);
    }

    /********************************************************************************************
     * Listener
     ********************************************************************************************/
    private AsyncWorkTaskService setAsyncWorkTaskService = new AsyncWorkTaskService() {
        @Override
        public void onComplate(ServiceEnum se, JSONObject jsonObject) throws JSONException {
            // Only the push-message reply is handled; other ServiceEnum values are ignored.
            if (se == ServiceEnum.GETPUSHMESSAGELOGLIST) {
                // A missing result, value or Table key throws JSONException out of this callback
                // before the list is touched.
                JSONObject result = jsonObject.getJSONObject("result");
                JSONObject value  = result.getJSONObject("value");

                JSONArray resultTable = value.getJSONArray("Table");
                SetPushMessageLogList(resultTable);
            }
        }

        @Override
        public void onWorkingError(String errorMsg) {
            Toast.makeText(mContext, "onWorkingError : " + errorMsg, Toast.LENGTH_LONG).show();
        }
    };
}
