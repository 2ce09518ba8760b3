/*
 * Shows one saved device so its name can be edited, and shows its sensor alarm thresholds fetched
 * from the server. onCreate builds the view, fills it from the locally stored device list using
 * the "DeviceID" intent extra, and then requests the alarms for that ID. Both server calls report
 * back through the single setAsyncWorkTaskService callback, which tells them apart by ServiceEnum.
 * A successful rename replaces the device's entry in the list, writes the whole list back to
 * preferences as JSON, and returns to A_Main.
 */
package com.valtatec.prio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;

import com.google.gson.Gson;
import com.valtatec.prio.base.BaseActionBarActivity;
import com.valtatec.prio.common.AsyncWorkTask;
import com.valtatec.prio.common.AsyncWorkTaskService;
import com.valtatec.prio.common.Utils;
import com.valtatec.prio.enums.ServiceEnum;
import com.valtatec.prio.items.DeviceItem;
import com.valtatec.prio.items.UserInfoItem;
import com.valtatec.prio.preferences.DeviceInfoPreferences;
import com.valtatec.prio.preferences.SettingPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class A_DeviceManagerEdit extends BaseActionBarActivity {

    private static final String TAG = A_DeviceManagerEdit.class.getSimpleName();
    private Context mContext;

    final static public int mAlarmCount = 11;

    private ImageView imgDevice;
    private TextView textDeviceId;
    private EditText editDeviceName;
    private Button btnNext;

    private GridLayout mGridLayout;
    private EditText[] mEditList;

    private String mDeviceID;
    private String mDeviceName;
    /**
     * Device list loaded from Utils.GetDeviceList(); after a successful rename it is serialized as
     * a whole into preferences, so its order must match the stored order.
     */
    private ArrayList<DeviceItem> mDeviceList = null;

    /**
     * Position in mDeviceList of the device being edited. InitData sets it when a device ID
     * matches, otherwise it stays 0, and the save callback overwrites the entry at this index.
     */
    private int mIndex = 0;
    /**
     * Image of the edited device, copied into the replacement DeviceItem on save so the picture
     * survives the rename.
     */
    private int mDeviceImg = R.drawable.ico_main_device;

    /**
     * Order matters: GetSensorAlarm reads the device ID from textDeviceId, which InitData must
     * fill first, and InitData writes into views that Init must bind first.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        BaseActionBarInit();
        Init();
        InitData();
        GetSensorAlarm();
    }

    /**
     * Inflates this screen's layout into the container provided by BaseActionBarActivity and sets
     * the bar title; each call replaces any views already in that container.
     */
    private void BaseActionBarInit() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.a_device_manager_edit, null);
        if (mLinearLayout != null) {
            mLinearLayout.removeAllViews();
            mLinearLayout.addView(view);
        }
        if (mTextView != null) {
            mTextView.setText(getResources().getString(R.string.a_device_manager_edit_title));
        }
    }

    private void Init() {
        imgDevice = findViewById(R.id.a_device_manager_edit_img_device);
        textDeviceId = findViewById(R.id.a_device_manager_edit_text_deviceId);
        editDeviceName = findViewById(R.id.a_device_manager_edit_text_deviceName);
        mGridLayout = findViewById(R.id.a_device_manager_edit_gridLayout);
        btnNext = findViewById(R.id.a_device_manager_edit_btn_Next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AddNodeAccount();
            }
        });
    }

    /**
     * Looks up the device named by the "DeviceID" extra and copies its image, ID and name into the
     * views. It stops at the first match; without the extra or a match, the views keep their
     * layout defaults.
     */
    private void InitData() {
        mDeviceList = new ArrayList<>();
        mDeviceList = Utils.GetDeviceList();

        mDeviceID = getIntent().getStringExtra("DeviceID");
        if(mDeviceID != null) {
            for(int i = 0; i < mDeviceList.size(); i++) {
                if(mDeviceID.equals(mDeviceList.get(i).getDeviceId())) {
                    mIndex = i;
                    mDeviceImg = mDeviceList.get(i).getDeviceImg();
                    imgDevice.setImageDrawable(getResources().getDrawable(mDeviceImg));
                    textDeviceId.setText(mDeviceList.get(i).getDeviceId());
                    editDeviceName.setText(mDeviceList.get(i).getDeviceName());
                    return;
                }
            }
        }
    }

    /**
     * Rebuilds the two-column alarm grid from the server's "Table" rows. It sizes the grid at 300
     * px per row, then adds one cell per alarm that is in use, or two cells for sensors 18 and 19.
     */
    private void SetDeviceSettingInit(JSONArray mJsonArray) {

        mGridLayout.removeAllViews();

        int mGridSize = mJsonArray.length();
        // Rows are ceil(entries / 2). For example, 5 entries give 3 rows and a height of 900 px.
        // The count is taken from the table entries, not from the number of cells actually added.
        int mGridCount = (int) Math.ceil(((double) mGridSize / (double) 2));

        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mGridLayout.getLayoutParams();
        mParams.height = 300 * mGridCount;
        mGridLayout.setLayoutParams(mParams);

        mGridLayout.setColumnCount(2);
        mGridLayout.setRowCount(mGridCount);

        mEditList = new EditText[mAlarmCount];

        // Offset added to each row's "Slope". It starts at -1 and rises by one for each extra Min
        // cell, so later positions shift along. For example, a sensor 18 with Slope 3 gives Max 2
        // and Min 3, and a following Slope 5 row gives 5.
        int mAddSlope = -1;

        for(int i = 0; i < mJsonArray.length(); i++) {
            try {
                JSONObject mJsonObj = mJsonArray.getJSONObject(i);
                String mSensorId = mJsonObj.getString("SensorID");
                String mChannel = mJsonObj.getString("Channel");
                String mChannelName = mJsonObj.getString("ChannelName");
                String mUpperAlarm = mJsonObj.getString("UpperAlarm");
                String mLowerAlarm = mJsonObj.getString("LowerAlarm");
                String mUnit = mJsonObj.getString("Unit");
                int mSlope = mJsonObj.getInt("Slope");
                String mUseAlarm = mJsonObj.getString("UseAlarm");
                String mImageName = mJsonObj.getString("ImageName");

                // Cells are placed in the order they are added, because SetCreateView uses
                // UNDEFINED row and column specs.
                int position = mSlope + mAddSlope;

                if(mUseAlarm.equals("Y")) {
                    SetCreateView(mSensorId, mChannelName, mUpperAlarm, mUnit, position, " Max", mImageName);
                    // Only sensors 18 and 19 get a second cell for the lower alarm. Rows with
                    // UseAlarm other than "Y" add no cell at all.
                    if(mSensorId.equals("18") || mSensorId.equals("19")) {
                        SetCreateView(mSensorId, mChannelName, mLowerAlarm, mUnit, mSlope+(++mAddSlope), " Min", mImageName);
                    }
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates one alarm cell (label, editable value with an icon, and unit) and appends it to
     * mGridLayout.
     */
    private void SetCreateView(String mSensorId, String mChannelName, String mAlarmText, String mUnit, int ListIndex, String mSpecial, String mImageName) {
        LayoutInflater inflater = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        View itemView = inflater.inflate(R.layout.a_device_manager_edit_item, mGridLayout, false);
        TextView textChannelName = itemView.findViewById(R.id.a_device_manager_edit_item_text_channelname);
        EditText textData = itemView.findViewById(R.id.a_device_manager_edit_item_text_data);
        TextView textUnit = itemView.findViewById(R.id.a_device_manager_edit_item_text_unit);

        // Only sensors 18 and 19 get the " Max"/" Min" suffix, which tells their paired cells
        // apart.
        if(mSensorId.equals("18")) {
            textChannelName.setText(mChannelName + mSpecial);
        } else if(mSensorId.equals("19")) {
            textChannelName.setText(mChannelName + mSpecial);
        } else {
            textChannelName.setText(mChannelName);
        }

        // The icon is found by resource name "ic_" + ImageName. getIdentifier returns 0 when no
        // such drawable exists, and a 0 id leaves the field without an icon.
        int id = getResources().getIdentifier(String.format("ic_%s", mImageName), "drawable", mContext.getPackageName());
        textData.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
        textData.setText(mAlarmText);
        textUnit.setText(mUnit);

        // Zero width and height with a weight of 1 make every cell share its row and column space
        // equally.
        GridLayout.LayoutParams mParams = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f),
                GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f));
        mParams.height = 0;
        mParams.width = 0;

        mGridLayout.addView(itemView, mParams);
    }

    /**
     * Sends the edited name to the server. An empty name shows a message and sends nothing, and
     * the local list changes only after the server replies with success.
     */
    private void AddNodeAccount() {
        String NodeID = textDeviceId.getText().toString();
        String UserID = UserInfoItem.getInstance(mContext).getUserInfo("UserID");
        String UserType = UserInfoItem.getInstance(mContext).getUserInfo("UserType");
        String ProductName = editDeviceName.getText().toString();

        if(ProductName.isEmpty()) {
            Toast.makeText(mContext, getString(R.string.a_device_manager_edit_msg1), Toast.LENGTH_SHORT).show();
        } else {

            try {
                JSONStringer mJSONStringer = new JSONStringer();
                // Request body holds the node ID, the user's ID and type from UserInfoItem, the
                // new name and a fixed "I" flag.
                mJSONStringer.object()
                        .key("NodeID").value(NodeID)
                        .key("UserID").value(UserID)
                        .key("UserType").value(UserType)
                        .key("ProductName").value(ProductName)
                        .key("Flag").value("I")
                        .endObject();

                AsyncWorkTask asyncWorkTask = new AsyncWorkTask(mContext, ServiceEnum.ADDNODEACCOUNT, "INNO.Prio.AP.API/api/Product/AddNodeAccount", mJSONStringer);
                asyncWorkTask.setAsyncWorkTaskService(setAsyncWorkTaskService);
                asyncWorkTask.execute();

            } catch(JSONException e) {

                Toast.makeText(mContext, "JSONException Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Requests alarm thresholds for the shown device ID. The temperature unit comes from the
     * "SETTING_ONDO" setting and defaults to "C". The reply arrives in onComplate as
     * GETSENSORALARM.
     */
    private void GetSensorAlarm() {
        String NodeID = textDeviceId.getText().toString();
        String mUnit = SettingPreferences.getPreferences().getString("SETTING_ONDO", "C");
        try {
            JSONStringer mJSONStringer = new JSONStringer();
            mJSONStringer.object()
                    .key("NodeID").value(NodeID)
                    .key("Unit").value(mUnit)
                    .endObject();

            AsyncWorkTask asyncWorkTask = new AsyncWorkTask(mContext, ServiceEnum.GETSENSORALARM, "INNO.Prio.AP.API/api/Product/GetSensorAlarm", mJSONStringer);
            asyncWorkTask.setAsyncWorkTaskService(setAsyncWorkTaskService);
            asyncWorkTask.execute();

        } catch(JSONException e) {
            Toast.makeText(mContext, "JSONException Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shared handler for both requests. A missing "result", "value" or "Table" key throws
     * JSONException out of onComplate.
     */
    private AsyncWorkTaskService setAsyncWorkTaskService = new AsyncWorkTaskService() {
        @Override
        public void onComplate(ServiceEnum eService, JSONObject mJsonObj) throws JSONException {
            if(eService == ServiceEnum.ADDNODEACCOUNT) {

                JSONObject mJson_Result = mJsonObj.getJSONObject("result");
                Boolean mValue = mJson_Result.getBoolean("value");

                // On a true result the entry at mIndex is replaced with a new DeviceItem built
                // from the current views, keeping mDeviceImg.
                if (mValue) {
                    DeviceItem mDeviceItem = new DeviceItem();
                    mDeviceItem.setDeviceImg(mDeviceImg);
                    mDeviceItem.setDeviceId(textDeviceId.getText().toString());
                    mDeviceItem.setDeviceName(editDeviceName.getText().toString());

                    mDeviceList.set(mIndex, mDeviceItem);

                    // The whole list is stored as JSON under "DEVICE_HASHMAP", which is where the
                    // list for later screens is persisted.
                    Gson mGson = new Gson();
                    String mDeviceList_STR = mGson.toJson(mDeviceList);
                    DeviceInfoPreferences.getPreferences().put("DEVICE_HASHMAP", mDeviceList_STR);

                    Toast.makeText(mContext, getString(R.string.a_device_manager_edit_msg), Toast.LENGTH_LONG).show();

                    // REORDER_TO_FRONT reuses an existing A_Main instance if there is one.
                    // finishAffinity then closes this activity and the others below it in the same
                    // task.
                    Intent main = new Intent(A_DeviceManagerEdit.this, A_Main.class);
                    main.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(main);

                    finishAffinity();

                } else {
                    Toast.makeText(mContext, getString(R.string.f_device_add_tab5_wifi_msg_9), Toast.LENGTH_LONG).show();
                }

            } else if(eService == ServiceEnum.GETSENSORALARM) {
                JSONObject mJson_Result = mJsonObj.getJSONObject("result");
                JSONObject mJson_Value = mJson_Result.getJSONObject("value");
                JSONArray mJsonArray = mJson_Value.getJSONArray("Table");

                // An empty table leaves the grid as the layout defines it.
                if(mJsonArray.length() > 0) {
                    SetDeviceSettingInit(mJsonArray);
                }
            }
        }

        // Called by AsyncWorkTask when the request fails. It only shows the error text, and the
        // screen keeps its current state.
        @Override
        public void onWorkingError(String errMsg) {
            Toast.makeText(mContext, "onWorkingError : " + errMsg, Toast.LENGTH_LONG).show();
        }
    };
}
