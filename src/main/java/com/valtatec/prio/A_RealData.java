/*
 * Shows live sensor readings for the user's devices and weather forecasts for one location and
 * each saved zone. onCreate puts the layout into the base activity's container and reads the
 * Address, Lat and Lon extras. It then builds a ViewPager with one fragment per device from
 * Utils.GetDeviceList and starts the weather requests. Each device page change sends a real-time
 * request, and its answer fills a two-column grid of channel cells; tapping a cell opens
 * A_DataHistory. The static A_Main.mPrevPosition is shared by the pager, the page bullets, the
 * requests and the click handler, so it must stay a valid index into mDeviceList.
 */
package com.valtatec.prio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valtatec.prio.adapter.DeviceItemAdapter;
import com.valtatec.prio.adapter.WeatherItemAdapter;
import com.valtatec.prio.base.BaseActionBarActivity;
import com.valtatec.prio.common.AsyncWorkTask;
import com.valtatec.prio.common.AsyncWorkTaskService;
import com.valtatec.prio.common.Utils;
import com.valtatec.prio.enums.ServiceEnum;
import com.valtatec.prio.enums.WeatherEnum;
import com.valtatec.prio.fragment.F_RealDeviceItem;
import com.valtatec.prio.items.DeviceItem;
import com.valtatec.prio.items.WeatherItem;
import com.valtatec.prio.items.ZoneItem;
import com.valtatec.prio.preferences.SettingPreferences;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class A_RealData extends BaseActionBarActivity {
    private Context mContext;
    /**
     * Number of pager pages, set in DeviceInit from the adapter and used by InitPageMark to decide
     * how many bullets to draw.
     */
    private int COUNT = 0;
    private String mAddress;
    /**
     * Stays null or empty when Utils.GetDeviceList returns no devices; in that case the pager is
     * never set up and no real-time request is sent.
     */
    private ArrayList<DeviceItem> mDeviceList = null;
    /**
     * Channel array from the latest real-time response, passed straight to SetRealDataInit.
     */
    private JSONArray mValueArray;
    /**
     * Coordinates come from the launching intent and fall back to 0.0 when the extra is absent.
     */
    private double mLat = 0.0;
    private double mLon = 0.0;

    private RecyclerView recWeatherView;
    private DeviceItemAdapter mPagerAdapter;
    private WeatherItemAdapter mWeatherItemAdapter;
    private ArrayList<WeatherItem> mWeatherList;

    private ViewPager mViewPager;
    private LinearLayout mPageMark;
    private GridLayout mGridLayout;
    private TextView textAddress;

    /**
     * Reads the old A_Main.mPrevPosition before overwriting it, so the previous bullet can be
     * switched off before the new one is lit. It then fetches readings for the newly shown device.
     */
    private ViewPager.OnPageChangeListener setOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageSelected(int position) {
            mPageMark.getChildAt(A_Main.mPrevPosition).setBackgroundResource(getPageSelect(false));
            mPageMark.getChildAt(position).setBackgroundResource(getPageSelect(true));
            A_Main.mPrevPosition = position;
            GetRecordRealTime();
        }
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        public void onPageScrollStateChanged(int state) {}
    };

    /**
     * A single callback serves both request types and dispatches on ServiceEnum. Both responses
     * nest their payload under result.value: real-time data is an array of channels, while weather
     * is one object per request.
     */
    private AsyncWorkTaskService setAsyncWorkTaskService = new AsyncWorkTaskService() {
        public void onComplate(ServiceEnum service, JSONObject result) throws JSONException {
            if(service == ServiceEnum.GETRECORDREALTIME) {
                mValueArray = result.getJSONObject("result").getJSONArray("value");
                SetRealDataInit(mValueArray);
            }else if(service == ServiceEnum.GETWEATHER) {
                JSONObject jsonObject = result.getJSONObject("result").getJSONObject("value");
                SetWeather(jsonObject);
            }
        }
        // Any request failure is only reported as a long toast; the grid and weather list keep
        // their previous contents.
        public void onWorkingError(String error_message) {
            Toast.makeText(mContext, "onWorkingError : " + error_message, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * The node ID comes from the device on the current page, or is empty when there are no
     * devices. The channel is the clicked view's tag, turned into text with String.valueOf.
     */
    private View.OnClickListener setOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            String mNodeID = "";
            if(mDeviceList != null) {
                if(mDeviceList.size() > 0) {
                    mNodeID = mDeviceList.get(A_Main.mPrevPosition).getDeviceId();
                }
            }

            String mTag = String.valueOf(view.getTag());

            Intent intent = new Intent(mContext, A_DataHistory.class);
            intent.putExtra("NodeID", mNodeID);
            intent.putExtra("Channel", mTag);
            startActivity(intent);
        }
    };

    /**
     * Order matters here: the layout must be inflated before Init looks up views, and the extras
     * must be read before Init (mAddress) and initZoneWeather (mLat, mLon) use them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        BaseActionBarInit();
        Intent intent = getIntent();
        mAddress = intent.getStringExtra("Address");
        mLat = intent.getDoubleExtra("Lat", 0);
        mLon = intent.getDoubleExtra("Lon", 0);
        Init();

        InitData();
        initZoneWeather();
    }

    /**
     * Nothing is reloaded on resume; data is fetched only in onCreate and on page changes.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Inflates a_real_data into the base class's mLinearLayout and sets the title on its
     * mTextView. Each step is skipped when that base view is null.
     */
    private void BaseActionBarInit() {
        LayoutInflater inflater =  (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.a_real_data, null);
        if(mLinearLayout != null) {
            mLinearLayout.removeAllViews();
            mLinearLayout.addView(view);
        }

        if(mTextView != null) {
            mTextView.setText(getResources().getString(R.string.a_main_title_rdata));
        }
    }

    private void Init() {
        textAddress = findViewById(R.id.a_real_data_text_address);
        textAddress.setText(mAddress);
        mGridLayout = findViewById(R.id.a_real_data_layout_grid);
    }

    /**
     * The empty list created first is replaced at once by the result of Utils.GetDeviceList, which
     * may be null. The pager is built only for a non-empty list.
     */
    private void InitData() {
        mDeviceList = new ArrayList<DeviceItem>();

        mDeviceList = Utils.GetDeviceList();

        if(mDeviceList != null) {
            if(mDeviceList.size() > 0) {
                DeviceInit();
            }
        }
    }

    /**
     * Sends one weather request for the activity's own coordinates plus one per saved zone. Each
     * response appends a separate WeatherItem, so the list shows items in the order the responses
     * complete.
     */
    private void initZoneWeather() {
        mWeatherList = new ArrayList<>();

        mWeatherItemAdapter = new WeatherItemAdapter(mContext, mWeatherList);
        recWeatherView = findViewById(R.id.a_real_data_rec_weatherList);
        recWeatherView.setLayoutManager(new LinearLayoutManager(mContext));
        recWeatherView.setAdapter(mWeatherItemAdapter);

        GetWeather(mLat, mLon);

        ArrayList<ZoneItem> mZoneList = new ArrayList<>();
        mZoneList = Utils.GetZoneList();
        for(int i = 0; i < mZoneList.size(); i++) {
            GetWeather(mZoneList.get(i).getZoneLat(), mZoneList.get(i).getZoneLon());
        }
    }

    /**
     * Adds one F_RealDeviceItem page per device, then builds the bullets and restores the saved
     * page before the first real-time request. Because the page listener is attached before
     * setCurrentItem, restoring a nonzero position can also trigger onPageSelected and its
     * request.
     */
    private void DeviceInit() {
        mPagerAdapter = new DeviceItemAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.a_real_data_view_viewPager);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(setOnPageChangeListener);

        mPageMark = findViewById(R.id.a_real_data_layout_pageMark);

        for(int i = 0; i < mDeviceList.size(); i++) {
            F_RealDeviceItem fragment = new F_RealDeviceItem(mContext, mDeviceList.get(i));
            mPagerAdapter.addFragment(fragment);
        }

        mPagerAdapter.notifyDataSetChanged();
        COUNT = mPagerAdapter.getCount();

        InitPageMark();
        mViewPager.setCurrentItem(A_Main.mPrevPosition);

        GetRecordRealTime();
    }

    /**
     * Draws one 30×30 px bullet per page, each with a 10 px right margin. Only the bullet at
     * A_Main.mPrevPosition gets the active drawable.
     */
    private void InitPageMark() {
        mPageMark.removeAllViews();

        for(int i = 0; i < COUNT; i++) {
            ImageView imageView = new ImageView(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(30, 30);
            layoutParams.setMargins(0, 0, 10, 0);
            imageView.setLayoutParams(layoutParams);

            if(i == A_Main.mPrevPosition) {
                imageView.setBackgroundResource(getPageSelect(true));
            }else {
                imageView.setBackgroundResource(getPageSelect(false));
            }

            mPageMark.addView(imageView);
        }
    }

    /**
     * Builds a JSON body with NodeID, Lang, Timezone and Unit, and posts it to the real-time
     * statistics endpoint; the reply reaches SetRealDataInit through setAsyncWorkTaskService. Lang
     * is the saved SETTING_LANGUAGE, or the device locale's language if none is saved. mDeviceList
     * must be non-null and indexable at A_Main.mPrevPosition.
     */
    private void GetRecordRealTime() {
        String mNodeID = mDeviceList.get(A_Main.mPrevPosition).getDeviceId();
        String defaultLanguage = Locale.getDefault().getLanguage();
        String mLanguage = SettingPreferences.getPreferences().getString("SETTING_LANGUAGE", defaultLanguage);
        int mTimezone = Utils.GetTimeZone();
        String mUnit = Utils.GetOndoType();

        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object()
                .key("NodeID").value(mNodeID)
                .key("Lang").value(mLanguage)
                .key("Timezone").value(mTimezone)
                .key("Unit").value(mUnit)
            .endObject();
            AsyncWorkTask asyncWorkTask = new AsyncWorkTask(mContext, ServiceEnum.GETRECORDREALTIME, "INNO.Prio.AP.API/api/Statistics/GetRecordRealTime", stringer);
            asyncWorkTask.setAsyncWorkTaskService(setAsyncWorkTaskService);
            asyncWorkTask.execute();
        } catch (JSONException e) {
            Toast.makeText(mContext, "JSONException Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts Lat, Lon and Lang (same language rule as GetRecordRealTime) to the weather endpoint;
     * the reply reaches SetWeather. A JSON building error is shown as a toast and sends nothing.
     */
    private void GetWeather(double lat, double lon) {
        String defaultLanguage = Locale.getDefault().getLanguage();
        String mLanguage = SettingPreferences.getPreferences().getString("SETTING_LANGUAGE", defaultLanguage);
        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object()
                    .key("Lat").value(lat)
                    .key("Lon").value(lon)
                    .key("Lang").value(mLanguage)
            .endObject();
            AsyncWorkTask asyncWorkTask = new AsyncWorkTask(mContext, ServiceEnum.GETWEATHER, "INNO.Prio.AP.API/api/Weather/GetWeather", stringer, false);
            asyncWorkTask.setAsyncWorkTaskService(setAsyncWorkTaskService);
            asyncWorkTask.execute();
        } catch (JSONException e) {
            Toast.makeText(mContext, "JSONException Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the grid from scratch using two columns and ceil(count / 2) rows. For example, 5
     * channels give 3 rows: 6 cells, 5 with data and 1 filler. With 0 channels there are 0 rows
     * and no cells.
     */
    private void SetRealDataInit(JSONArray jsonArray) {
        mGridLayout.removeAllViews();

        int mCount = jsonArray.length();
        int mColumn = 2;
        int mRow = (int)Math.ceil((double)mCount / (double)mColumn);

        mGridLayout.setColumnCount(mColumn);
        mGridLayout.setRowCount(mRow);

        for(int i = 0; i < jsonArray.length(); i++) {
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.a_real_data_item, mGridLayout, false);
            LinearLayout layoutMain = view.findViewById(R.id.a_real_data_item_layout_channe);
            layoutMain.setOnClickListener(setOnClickListener);

            TextView textChannelname = view.findViewById(R.id.a_real_data_item_text_channelname);
            TextView textData = view.findViewById(R.id.a_real_data_item_text_data);
            TextView textUnit = view.findViewById(R.id.a_real_data_item_text_unit);

            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String mChannel = jsonObject.getString("Channel");
                String mChannelName = jsonObject.getString("ChannelName");
                String mData = jsonObject.getString("Data");
                String mUnit = jsonObject.getString("Unit");
                String mImageName = jsonObject.getString("ImageName");

                // Looks up the drawable named "ic_" plus ImageName. When no such drawable exists
                // getIdentifier returns 0, and passing 0 to
                // setCompoundDrawablesWithIntrinsicBounds shows no icon.
                int mID = getResources().getIdentifier(String.format("ic_%s", mImageName), "drawable", mContext.getPackageName());

                // The channel code is stored as the cell's tag so the click handler can send it to
                // A_DataHistory.
                view.setTag(mChannel);
                textChannelname.setText(mChannelName);
                textData.setCompoundDrawablesWithIntrinsicBounds(mID, 0,0,0);
                textData.setText(mData);
                textUnit.setText(mUnit);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Zero width and height with weight 1 in both directions make every cell share the
            // grid space equally. The 1 px bottom margin, plus a right margin on even indices (the
            // left column), leaves thin separator lines.
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f), GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f));
            layoutParams.width = 0;
            layoutParams.height = 0;
            layoutParams.bottomMargin = 1;
            if(i % 2 == 0) {
                layoutParams.rightMargin = 1;
            }
            mGridLayout.addView(view, layoutParams);
        }

        // fill the remaining cell of an incomplete last row
        if(mCount < (mRow * mColumn)) {
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.a_real_data_item_empty, mGridLayout, false);

            // With two columns at most one cell is missing, and it always lands in the right
            // column, so the filler gets the same weighted params but no right margin.
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f), GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f));
            layoutParams.width = 0;
            layoutParams.height = 0;
            layoutParams.bottomMargin = 1;

            mGridLayout.addView(view, layoutParams);
        }
    }

    /**
     * Turns one weather response into one WeatherItem holding the address, PM10, PM25 and the
     * forecast. The first forecast entry fills the current-weather fields; each later entry
     * becomes a week item. The item is then appended to the list shared with the adapter.
     */
    private void SetWeather(JSONObject jsonObject) {
        try {
            WeatherItem weatherItem = new WeatherItem();
            weatherItem.setAddress(jsonObject.getString("address"));

            JSONObject airQuality = jsonObject.getJSONObject("airQuality");
            weatherItem.setPm10(airQuality.getDouble("pm10"));
            weatherItem.setPm25(airQuality.getDouble("pm25"));

            Utils.GetNowDate("yyyy-MM-dd");

            JSONArray jsonArray = jsonObject.getJSONArray("forecast");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                String weatherImg = item.getString("icon");
                // Temperature defaults to the Celsius field; when Utils.GetOndoType is "F" it is
                // replaced by temp_f with a °F suffix.
                String weatherOndo = item.getString("temp") + "\u00b0C";
                String weatherText = item.getString("description");
                String weatherDate = item.getString("dt");

                if(Utils.GetOndoType().equals("F")) {
                    weatherOndo = item.getString("temp_f") + "\u00b0F";
                }

                // Unknown icon codes fall back to the clear-weather drawable. If several
                // WeatherType values matched, the last one would win.
                int weatherRes = R.drawable.ic_ico_weather_clear;
                for (WeatherEnum.WeatherType weatherType : WeatherEnum.WeatherType.values()) {
                    if (weatherImg.equals(weatherType.getValue())) {
                        weatherRes = weatherType.getImage();
                    }
                }

                if(i == 0) {
                    weatherItem.setWeatherIcon(weatherRes);
                    weatherItem.setWeatherOndo(weatherOndo);
                    weatherItem.setWeatherText(weatherText);
                    weatherItem.setWeatherDate(weatherDate);
                }else {
                    WeatherItem.WeatherWeekItem weatherWeekItem = new WeatherItem.WeatherWeekItem();
                    // The week label is the last parenthesised part of dt, brackets included; for
                    // example, a dt ending in "(Mon)" gives "(Mon)". dt must contain both
                    // brackets, since lastIndexOf returns -1 without them.
                    weatherWeekItem.setWeatherWeek(weatherDate.substring(weatherDate.lastIndexOf("("), weatherDate.lastIndexOf(")")+1));
                    weatherWeekItem.setWeatherWeekIcon(weatherRes);
                    weatherItem.setWeatherWeekItem(weatherWeekItem);
                }
            }

            // setResults receives the same list that was just appended to, and
            // notifyDataSetChanged redraws every row.
            mWeatherList.add(weatherItem);
            mWeatherItemAdapter.setResults(mWeatherList);
            mWeatherItemAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the active or inactive carousel bullet drawable.
     */
    private int getPageSelect(boolean isSelect) {
        return (isSelect ? R.drawable.ic_btn_real_carousel_bullet_active : R.drawable.ic_btn_real_carousel_bullet);
    }
}
