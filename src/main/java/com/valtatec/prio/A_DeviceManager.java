/*
 * Lists the user's devices and opens the edit screen or the add flow for them. onCreate places the
 * layout in the base container and wires the buttons and RecyclerView. onResume rebuilds the
 * adapter from Utils.GetDeviceList each time the screen is shown, so changes made on other screens
 * appear on return. Tapping a row passes its id and name to A_DeviceManagerEdit.
 * GetProductInfoByUser sends UserID and UserType to the server; the reply is routed through the
 * shared AsyncWorkTaskService, and SetProduct turns it into DeviceItem rows pushed into the
 * existing adapter. A second button appends a generated PrioA100 entry through
 * Utils.SetDeviceList.
 */
package com.valtatec.prio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtatec.prio.adapter.DeviceManagerAdapter;
import com.valtatec.prio.base.BaseActionBarActivity;
import com.valtatec.prio.common.AsyncWorkTask;
import com.valtatec.prio.common.AsyncWorkTaskService;
import com.valtatec.prio.common.Utils;
import com.valtatec.prio.enums.ServiceEnum;
import com.valtatec.prio.interfaces.SelectView;
import com.valtatec.prio.items.DeviceItem;
import com.valtatec.prio.items.UserInfoItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class A_DeviceManager extends BaseActionBarActivity {
    private final static String TAG = "A_DeviceManager";

    private Context mContext;

    /**
     * Opens the A_DeviceAdd flow.
     */
    private ImageButton btnAddDevice;

    private DeviceManagerAdapter mDeviceManagerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Replaced as a whole by InitData, SetProduct and the add button; the adapter is handed each
     * new list.
     */
    private ArrayList<DeviceItem> mDeviceList = null;

    /********************************************************************************************
     * onCreat ~
     ********************************************************************************************/
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // Must precede Init, whose findViewById calls look inside the sub view attached here.
        BaseActionBarInit();
        Init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, and replaces the adapter with one built from
        // the current stored list.
        InitData();
    }

    private void BaseActionBarInit() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View subView = inflater.inflate(R.layout.a_device_manager, null);

        if (mLinearLayout != null) {
            mLinearLayout.removeAllViews();
            mLinearLayout.addView(subView);
        }

        if (mTextView != null)
            mTextView.setText(getString(R.string.a_main_title_device));
    }

    private void Init() {
        btnAddDevice = findViewById(R.id.a_device_manager_btn_addDevice);
        btnAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, A_DeviceAdd.class);
                startActivity(intent);
            }
        });

        Button btnAdd = findViewById(R.id.a_device_manager_addDevice);
        btnAdd.setOnClickListener(setBtnOnClickListener);

        mRecyclerView = findViewById(R.id.a_device_manager_rec_deviceList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    private void InitData() {
        mDeviceList = new ArrayList<>();
        // The empty list is replaced at once by the list Utils returns.
        mDeviceList = Utils.GetDeviceList();

        mDeviceManagerAdapter = new DeviceManagerAdapter(mContext, mDeviceList);
        // Row taps come back through setOnSelectItemListener.
        mDeviceManagerAdapter.setOnSelectItemListener(setOnSelectItemListener);
        mRecyclerView.setAdapter(mDeviceManagerAdapter);
    }

    private void GetProductInfoByUser() {
        // Both values come from the UserInfoItem singleton and are sent as
        // {"UserID":…,"UserType":…}.
        String userID   = UserInfoItem.getInstance(mContext).getUserInfo("UserID");
        String userType = UserInfoItem.getInstance(mContext).getUserInfo("UserType");

        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object().key("UserID").value(userID)
                    .key("UserType").value(userType)
                    .endObject();

            AsyncWorkTask task = new AsyncWorkTask(mContext, ServiceEnum.GETPRODUCTINFOBYUSER, "INNO.Prio.AP.API/api/Product/GetProductInfoByUser", stringer);
            task.setAsyncWorkTaskService(setAsyncWorkTaskService);
            task.execute();
        }
        catch (JSONException e) {
            Toast.makeText(mContext, "JSONException Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills the list from value.Table, where each row gives NodeID as the id and ProductName1 as
     * the shown name, while ProductName picks the icon. Uses the adapter created in InitData, so
     * onResume must have run first.
     */
    private void SetProduct(JSONObject value) {
        // A missing key in any row ends the rebuild at that row, and the adapter keeps showing its
        // previous results.
        try {
            mDeviceList = new ArrayList<>();

            JSONArray tableArray = value.getJSONArray("Table");

            for (int i = 0; i < tableArray.length(); i++) {
                JSONObject deviceItem = tableArray.getJSONObject(i);

                String deviceId   = deviceItem.getString("NodeID");
                String productName = deviceItem.getString("ProductName");
                String deviceName = deviceItem.getString("ProductName1");

                DeviceItem item = new DeviceItem();
                item.setDeviceId(deviceId);
                item.setDeviceName(deviceName);

                // PrioA100 and any unknown product share ico_main_device; PrioA10 maps to
                // ico_main_device3 and PrioA1 to ico_main_device2.
                if (productName.equals("PrioA100"))
                    item.setDeviceImg(R.drawable.ico_main_device);
                else if (productName.equals("PrioA10"))
                    item.setDeviceImg(R.drawable.ico_main_device3);
                else if (productName.equals("PrioA1"))
                    item.setDeviceImg(R.drawable.ico_main_device2);
                else
                    item.setDeviceImg(R.drawable.ico_main_device);

                mDeviceList.add(item);
            }

            mDeviceManagerAdapter.setResults(mDeviceList);
            mDeviceManagerAdapter.notifyDataSetChanged();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /********************************************************************************************
     * Listener
     ********************************************************************************************/

    private SelectView.OnSelectItemListener setOnSelectItemListener = new SelectView.OnSelectItemListener() {
        @Override
        public void OnSelectItem(View v) {
            // Each row view must carry its DeviceManagerAdapter.ViewHolder as its tag; the id and
            // name are read back from the holder's text views as displayed.
            DeviceManagerAdapter.ViewHolder holder = ((DeviceManagerAdapter.ViewHolder)v.getTag());

            String deviceId = holder.textDeviceID.getText().toString();
            String deviceName = holder.textDeviceName.getText().toString();

            Intent intent = new Intent(mContext, A_DeviceManagerEdit.class);
            intent.putExtra("DeviceID", deviceId);
            intent.putExtra("DeviceName", deviceName);
            startActivity(intent);
        }
    };

    private View.OnClickListener setBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.a_device_manager_addDevice:
                    // Joins "PrioA100_", a fixed text and the current list size, then splits on
                    // the underscore. parts[0] is PrioA100 and parts[1] is the fixed text with the
                    // size appended, so with 2 devices it ends in 2 and each press yields a
                    // different id.
                    String[] parts = ("PrioA100_" + "2f8b39" + mDeviceList.size()).split("_");
                    // The returned list replaces mDeviceList and is pushed into the existing
                    // adapter without rebuilding it.
                    mDeviceList = Utils.SetDeviceList(0, parts[1], parts[0], mDeviceList);
                    mDeviceManagerAdapter.setResults(mDeviceList);
                    mDeviceManagerAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private AsyncWorkTaskService setAsyncWorkTaskService = new AsyncWorkTaskService() {
        @Override
        public void onComplate(ServiceEnum se, JSONObject jsonObject) throws JSONException {
            // Only the product-info reply is handled; a missing result or value throws out of the
            // callback.
            if (se == ServiceEnum.GETPRODUCTINFOBYUSER) {
                JSONObject result = jsonObject.getJSONObject("result");
                JSONObject value  = result.getJSONObject("value");
                SetProduct(value);
            }
        }

        @Override
        public void onWorkingError(String errorMsg) {
            // Request failures are shown as a long toast with the task's message.
            Toast.makeText(mContext, "onWorkingError : " + errorMsg, Toast.LENGTH_LONG).show();
        }
    };
}
