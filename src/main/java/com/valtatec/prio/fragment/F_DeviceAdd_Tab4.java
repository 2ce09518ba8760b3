/*
 * Shows the alarm thresholds for the device being added and lets the user edit and save them.
 * After the activity is created, GetProductInfo asks the server for the node's sensor list. The
 * callback passes the returned Table to SetDeviceSettingInit, which builds a two-column grid
 * through SetCreateView and fills mSensorAlarmList. Pressing Next reads the fields from mEditList
 * back into that list and into the host activity's WifiItem, then AddSensorAlarm posts them. A
 * successful save moves the host to the next tab. mEditList, mSensorAlarmList and mTotal are
 * shared between the build step and the Next handler, so Next depends on the grid having been
 * built first.
 */
package com.valtatec.prio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import com.valtatec.prio.A_DeviceAdd;
import com.valtatec.prio.R;
import com.valtatec.prio.common.AsyncWorkTask;
import com.valtatec.prio.common.AsyncWorkTaskService;
import com.valtatec.prio.common.Utils;
import com.valtatec.prio.enums.ServiceEnum;
import com.valtatec.prio.items.SensorAlarmItem;
import com.valtatec.prio.items.WifiItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class F_DeviceAdd_Tab4 extends Fragment implements A_DeviceAdd.OnBackPressedListener {
    private static final String TAG = "F_DeviceAdd_Tab4";

    /**
     * Sets the size of mEditList and the number of slots the Next handler walks and records into
     * the WifiItem.
     */
    public static final int mAlarmCount = 11;                       // 현재 알람 항목

    private Context mContext;
    private GridLayout mGridLayout;
    /**
     * Each field's slot comes from the sensor's Slope plus the shift added by each Min field, so
     * slots that no sensor uses stay null.
     */
    private EditText[] mEditList;                                   // EditText List
    private EditText editTemperatureMin;                            // Temperature - Min
    private EditText editTemperatureMax;                            // Temperature - Max
    private EditText editHumidityMin;                               // Humidity - Min
    private EditText editHumidityMax;                               // Humidity - Max
    private EditText editFineDust;                                  // Fine Dust
    private EditText editCO2;                                       // CO2
    private EditText editCO;                                        // CO
    private EditText editVOC;                                       // VOC
    private EditText editLPG;                                       // LPG
    private Button btnNext;                                         // Next Button

    /**
     * Written only by setUserVisibleHint and read by onBackPressed.
     */
    private boolean mIsVisible;                                     // Fragment Visible Check
    /**
     * Holds the number of Table entries, counting sensors whose UseAlarm is not "Y"; it stays 0
     * until a non-empty table arrives.
     */
    private int mTotal = 0;

    /**
     * Taken from the host activity, so the values written by setAlarmList reach the activity's own
     * object.
     */
    private WifiItem mWifiItem = null;
    /**
     * Holds one item per alarm-enabled sensor; it is rebuilt on each load, updated by Next and
     * serialized by AddSensorAlarm.
     */
    private List<SensorAlarmItem> mSensorAlarmList;         // Sensor Alarm List

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container must be non-null, since its context is what every later Toast, inflation
        // and request uses.
        mContext = container.getContext();

        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.f_device_add_tab4, container, false);

        // The item is fetched from A_DeviceAdd only once and kept across view re-creation.
        if(mWifiItem == null){
            mWifiItem = ((A_DeviceAdd)getActivity()).mWifiItem;
        }

        mGridLayout = viewGroup.findViewById(R.id.f_device_add_tab4_layout_grid);
        viewGroup.findViewById(R.id.f_device_add_tab4_layout_country).setVisibility(View.GONE);

        // btnNext Click Event
        btnNext = viewGroup.findViewById(R.id.f_device_add_tab4_btn_next);
        btnNext.setOnClickListener(setOnClickListener);
        return viewGroup;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mContext and mWifiItem are already set when the request is
        // built.
        GetProductInfo();           // 알람 리스트를 가져온다.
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
    public void onBackPressed() {
        // Back closes the whole add flow, but only while this tab has been marked visible;
        // otherwise this listener does nothing.
        if (mIsVisible) {
            getActivity().finish();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisible = isVisibleToUser;
    }

    // 현재 제품의 문턱 값을 가져온다.
    private void GetProductInfo(){
        // SSID 구조: Prefix_NodeID_Suffix
        // 0 ==> Prefix, 1 ==> Node ID ,2 ==> suffix
        String[] SSID = mWifiItem.getDeviceSSID().split("_");
        // The current temperature unit setting goes into the request body as Unit.
        String Unit = Utils.GetOndoType();

        try{
            JSONStringer stringer = new JSONStringer();
            // Builds {"NodeID": SSID[1], "Unit": Unit}; for an SSID such as "P_123_S", NodeID is
            // "123", so the SSID needs at least one underscore.
            stringer.object().key("NodeID").value(SSID[1]).key("Unit").value(Unit).endObject();

            // CALL API

            AsyncWorkTask asyncWorkTask = new AsyncWorkTask(
                mContext
                , ServiceEnum.GETPRODUCTINFO
                , "INNO.Prio.AP.API/api/Product/GetProductInfo"
                , stringer);

            // The response comes back through onComplate with type GETPRODUCTINFO.
            asyncWorkTask.setAsyncWorkTaskService(setAsyncWorkTaskService);
            asyncWorkTask.execute();

        }catch (JSONException e){
            Toast.makeText(mContext,"JSONException Error : " + e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    // 센서 알람 저장
    private void AddSensorAlarm(){
        // SSID 구조: Prefix_NodeID_Suffix
        // 0 ==> Prefix, 1 ==> Node ID ,2 ==> suffix
        String[] SSID = mWifiItem.getDeviceSSID().split("_");

        try {
            JSONArray dataArray = new JSONArray();

            // Each item becomes {SensorID, Slope, UpperAlarm, LowerAlarm}; Channel and ChannelName
            // are not sent.
            for(int i = 0; i < mSensorAlarmList.size(); i++){
                JSONObject dataObject = new JSONObject();
                dataObject.put("SensorID",mSensorAlarmList.get(i).getSensorID());
                dataObject.put("Slope",mSensorAlarmList.get(i).getSlope());
                dataObject.put("UpperAlarm",mSensorAlarmList.get(i).getUpperAlarm());
                dataObject.put("LowerAlarm",mSensorAlarmList.get(i).getLowerAlarm());

                dataArray.put(dataObject);
            }

            JSONStringer stringer = new JSONStringer();
            // Builds {"NodeID": SSID[1], "Data": [...]} from the same SSID segment as the load
            // request.
            stringer.object().key("NodeID").value(SSID[1]).key("Data").value(dataArray).endObject();

            // CALL API

            AsyncWorkTask asyncWorkTask = new AsyncWorkTask(
                mContext,
                ServiceEnum.ADDSENSORALARM,
                "INNO.Prio.AP.API/api/Product/AddSensorAlarm",
                stringer);
            // The response comes back through onComplate with type ADDSENSORALARM.
            asyncWorkTask.setAsyncWorkTaskService(setAsyncWorkTaskService);
            asyncWorkTask.execute();
        }catch (JSONException e){
            Toast.makeText(mContext,"JSONException Error : " + e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    // 디바이스에서 가져온 센서 리스트에 따라서 화면을 자동으로 구성한다.
    private void SetDeviceSettingInit(JSONArray dataArray){
        // Clearing the list and the grid lets a repeated load rebuild the screen instead of adding
        // to it.
        mSensorAlarmList = new ArrayList<>();       // 센서 리스트
        mGridLayout.removeAllViews();               // Grid Layout을 지운다.
        // Starting at -1 maps Slope 1 to slot 0; each added Min field raises it by one and shifts
        // the slots of later sensors.
        int DataIndex = -1;                         // Min 항목이 추가될 때마다 늘어나는 View Index 보정값
        mTotal = dataArray.length();                // 등록된 전체 센서 수

        // 필요한 Row 수를 계산한다.
        int rowcount = (int) Math.ceil((double)dataArray.length() / 2);                                     // 2열로만 표시함으로 2로 나눈다.

        // Grid Layout의 Row 수에 따라서 표시되는 크기를 자동으로 조정한다.
        LinearLayout.LayoutParams gridparent = (LinearLayout.LayoutParams)mGridLayout.getLayoutParams();    // Layout Parent Property
        // Three rows give a grid 900 pixels high.
        gridparent.height = rowcount * 300;                                                                 // 하나의 Row의 높이는 300
        mGridLayout.setLayoutParams(gridparent);                                                            // Layout Parent 속성 적용

        // 알람 항목 수만큼 크기를 정해 놓는다.
        mEditList = new EditText[mAlarmCount];
        mGridLayout.setColumnCount(2);
        mGridLayout.setRowCount(rowcount);

        for(int i = 0; i < dataArray.length(); i++){
            try{
                JSONObject dataObject = dataArray.getJSONObject(i);
                String SensorID = dataObject.getString("SensorID");                                                 // Sensor ID
                String Channel = dataObject.getString("Channel");                                                 // Channel
                String ChannelName = dataObject.getString("ChannelName");                                           // Channel Name
                String UpperAlarm = dataObject.getString("UpperAlarm");                                             // Max Alarm
                String LowerAlarm = dataObject.getString("LowerAlarm");                                             // Min Alarm
                String Unit = dataObject.getString("Unit");                                                         // 단위
                int Slope = dataObject.getInt("Slope");                                                             // 인덱스
                String UseAlarm = dataObject.getString("UseAlarm");                                                 // 센서 사용 유무
                String ImageName = dataObject.getString("ImageName");                                               // 이미지 명

                // Example: temperature (ID 18) with Slope 1 gets Max at slot 0, then DataIndex
                // becomes 0 and Min goes to slot 1; a next sensor with Slope 2 lands at 0 + 2 = 2.
                int ListIndex = DataIndex + Slope;

                if (UseAlarm.equals("Y")) {
                    SetCreateView(SensorID, ChannelName, UpperAlarm,Unit, ListIndex, " Max", ImageName);
                    SensorAlarmItem sensorAlarmItem = new SensorAlarmItem();
                    sensorAlarmItem.setSensorID(Integer.parseInt(SensorID));
                    sensorAlarmItem.setChanne(Integer.parseInt(Channel));
                    sensorAlarmItem.setChannelName(ChannelName);
                    sensorAlarmItem.setSlope(Slope);
                    // A JSON null read with getString arrives as the text "null", which is stored
                    // as 0 so parseDouble does not fail.
                    sensorAlarmItem.setUpperAlarm(Double.parseDouble("null".equals(UpperAlarm) ? "0" : UpperAlarm));
                    sensorAlarmItem.setLowerAlarm(Double.parseDouble("null".equals(LowerAlarm) ? "0" : LowerAlarm));
                    mSensorAlarmList.add(sensorAlarmItem);

                    // Only sensors 18 and 19 get a separate Min field; for the others the server's
                    // LowerAlarm is kept and sent back unchanged.
                    if(SensorID.equals("18") || SensorID.equals("19")){
                        DataIndex++;
                        SetCreateView(SensorID, ChannelName, LowerAlarm, Unit, DataIndex + Slope, " Min", ImageName);
                    }
                }
            }
            catch (JSONException e){
                // An entry missing a key is skipped and the loop goes on with the next one.
                e.printStackTrace();
            }
        }
    }

    // 센서 리스트에 따라서 차례대로 화면을 구성한다.
    private void SetCreateView(final String SensorID , String ChannelName, String SensorAlarm,String Unit,int ListIndex, String Text, String imgSrc){
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The grid is passed only for layout parameters; the view is attached later with its own
        // GridLayout parameters.
        View view = inflater.inflate(R.layout.f_device_add_tab4_item, mGridLayout, false);

        // f_device_add_tab4_item 레이아웃의 xml에서 정의한 View Item들을 가져옴
        final TextView textChannelName = view.findViewById(R.id.f_device_add_tab4_item_text_channelname);
        final EditText textData = view.findViewById(R.id.f_device_add_tab4_item_text_data);
        TextView textUnit = view.findViewById(R.id.f_device_add_tab4_item_text_unit);

        // Temperature and humidity fields get the " Max" or " Min" suffix, since each has two
        // fields with the same channel name.
        if(SensorID.equals("18")){                                      // 온도일 경우 Min, Max를 붙인다.
            textChannelName.setText(ChannelName + Text);
        }
        else if(SensorID.equals("19")){                                 // 습도일 경우 Min, Max를 붙인다.
            textChannelName.setText(ChannelName + Text);
        }
        else{
            textChannelName.setText(ChannelName);
        }
        // The icon is looked up as drawable "ic_" + ImageName; if no such drawable exists the ID
        // is 0 and the field shows no icon.
        int resID = getResources().getIdentifier(String.format("ic_%s", imgSrc),"drawable",mContext.getPackageName());
        textData.setCompoundDrawablesWithIntrinsicBounds(resID,0,0,0);
        textData.setText(SensorAlarm);
        mEditList[ListIndex] = textData;
        // The tag, such as "18_ Min", is how Next finds the sensor ID and whether the field sets
        // the lower or the upper alarm.
        mEditList[ListIndex].setTag(SensorID + "_" + Text);
        textUnit.setText(Unit);

        // LayoutParamter, Layout_row, Layout_Column 속성을 적용
        GridLayout.LayoutParams param =new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1F),GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1F));
        param.height = 0;
        param.width = 0;
        mGridLayout.addView(view,param);                                    // 정의된 param을 적용한다.
    }

    private View.OnClickListener setOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) { // 다음 버튼
            // mTotal is still 0 when no non-empty table has arrived, so there is nothing to save.
            if(  mTotal <=0){
                Toast.makeText(mContext, getString(R.string.f_device_add_tab4_alram_notmsg), Toast.LENGTH_LONG).show();
            }
            else{
                String getSensorID = null;
                String getSensorAlram = null;
                // Walks all 11 slots. A null slot ends in the catch, keeps alarmValue at 0 and
                // matches no sensor; a field that does not hold a number stops here with a message.
                for (int i = 0; i < mEditList.length; i++){
                    double alarmValue = 0;

                    try{
                        String tag = mEditList[i].getTag().toString();
                        String temp[] = tag.split("_");
                        getSensorID = temp[0];
                        getSensorAlram = temp[1];

                        if(getSensorID.equals("18")){
                            // Temperature is the only value that is unit-converted; with the F
                            // setting, the text is converted to Celsius before parsing.
                            boolean isF = Utils.GetOndoType().equals("F");

                            if(isF){    // 처리할 수 있는 단위는 C
                                String u = Utils.GetOndoChanges("C", mEditList[i].getText().toString());
                                alarmValue = Double.parseDouble(u);
                            }
                            else {
                                alarmValue = Double.parseDouble(mEditList[i].getText().toString());
                            }
                        }
                        else{
                            alarmValue = Double.parseDouble(mEditList[i].getText().toString());
                        }
                    }catch(Exception e){
                        if (mEditList[i] != null) {
                            Toast.makeText(mContext, getString(R.string.f_device_add_tab4_alram_valuemsg), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // 값을 읽지 못한 항목은 어떤 센서에도 적용하지 않는다.
                        getSensorID = "";
                    }

                    // Every list item with a matching ID is updated: tags containing "Min" set the
                    // lower alarm and all other tags set the upper alarm.
                    for(int j = 0; j < mSensorAlarmList.size(); j++){
                        if(String.valueOf(mSensorAlarmList.get(j).getSensorID()).equals(getSensorID)){
                            if(getSensorAlram.contains("Min")){
                                mSensorAlarmList.get(j).setLowerAlarm(alarmValue);
                            }
                            else{
                                mSensorAlarmList.get(j).setUpperAlarm(alarmValue);
                            }
                        }
                    }
                    // Records alarmValue for slot i even when it has no field, in which case the
                    // value is 0.
                    mWifiItem.setAlarmList(i, alarmValue);
                }
                // Reached only when every existing field parsed as a number.
                AddSensorAlarm();
            }
        }
    };

    private AsyncWorkTaskService setAsyncWorkTaskService = new AsyncWorkTaskService() {
        @Override
        public void onComplate(ServiceEnum type, JSONObject result) throws JSONException {
            if(type == ServiceEnum.GETPRODUCTINFO){
                // Reads result.value.Table; if any of these keys is missing, a JSONException is
                // thrown out of onComplate.
                JSONArray table = result.getJSONObject("result").getJSONObject("value").getJSONArray("Table");
                // 현재 등록된 알람 리스트를 가져온다.
                if ( table.length() > 0 ){
                    SetDeviceSettingInit(table);
                }
            }
            else if(type == ServiceEnum.ADDSENSORALARM){
                // The tab changes only when the server reports success; otherwise the user can
                // press Next again.
                if (result.getBoolean("success")) {
                    ((A_DeviceAdd) getActivity()).setTabCount(4);
                } else {
                    Toast.makeText(mContext, getString(R.string.f_device_add_tab4_alram_savemsg), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onWorkingError(String errorMeassge) {
            // The failure is only shown to the user and nothing is retried; pressing Next again
            // sends a new request.
            Toast.makeText(mContext,"onWorkingError : " + errorMeassge,Toast.LENGTH_LONG).show();
        }
    };
}
