/*
 * Main dashboard screen: it shows the user's devices as swipeable pages with a row of dot markers,
 * a weather list for the current position and each saved zone, a push-alarm banner, and a
 * navigation drawer whose header shows the user's name, email and photo. onCreate sets up the
 * views, the alarm banner and location updates. The first location fix unregisters the listener
 * and calls initZoneWeather and then GetWeather, which send requests through AsyncWorkTask. Every
 * reply comes back to the one AsyncWorkTaskService, which dispatches on ServiceEnum to SetWeather
 * or SetProduct. The device list is read from Utils on each onResume and fetched again from the
 * server on onRestart; both paths end in DeviceInit or NotDeviceInit depending on whether the list
 * is empty. The public static mIsWeather and mPrevPosition outlive this instance: the first makes
 * the next onResume reload the weather, and the second keeps the selected device page.
 */
package com.valtatec.prio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.login.LoginManager;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.valtatec.prio.adapter.DeviceItemAdapter;
import com.valtatec.prio.adapter.WeatherItemAdapter;
import com.valtatec.prio.base.BaseAppCompatActivity;
import com.valtatec.prio.common.AsyncWorkTask;
import com.valtatec.prio.common.AsyncWorkTaskService;
import com.valtatec.prio.common.CommonDialog;
import com.valtatec.prio.common.Utils;
import com.valtatec.prio.enums.ServiceEnum;
import com.valtatec.prio.enums.WeatherEnum;
import com.valtatec.prio.fragment.F_DeviceItem;
import com.valtatec.prio.items.DeviceItem;
import com.valtatec.prio.items.UserInfoItem;
import com.valtatec.prio.items.WeatherItem;
import com.valtatec.prio.items.ZoneItem;
import com.valtatec.prio.preferences.DeviceInfoPreferences;
import com.valtatec.prio.preferences.PushPreferences;
import com.valtatec.prio.preferences.SettingPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class A_Main extends BaseAppCompatActivity {
    private static final String TAG = "A_Main";
    /**
     * Window in milliseconds within which a second back press closes the app: presses 1500 ms
     * apart finish it, while presses 2500 ms apart only show the toast again.
     */
    private final long FINISH_INTERVAL_TIME = 2000;
    /**
     * Starts at 0, so on the first press the interval equals the current epoch time, which is far
     * above 2000, and the toast is shown instead of closing.
     */
    private long backPressedTime = 0;

    private Context mContext = null;
    private TextView textTitle;
    private DrawerLayout drawerLayout;
    private NavigationView mNavigationView;

    /**
     * When true, the next onResume clears it, blocks weather taps and reloads all weather; this
     * class only reads and clears it.
     */
    public static boolean mIsWeather = false;

    private LinearLayout isDeviceLayout, notDeviceLayout;

    private ViewPager mViewPager;
    private LinearLayout mPageMark;
    private boolean isAnimated = true;
    /**
     * Number of device pages; InitPageMark draws one dot per page, and DeviceInit resets it to the
     * adapter's count before drawing.
     */
    private int COUNT = 2;

    /**
     * Index of the selected device page. It is static, so it survives a new instance of this
     * screen; it picks the device for alarm history and is passed to A_RealData.
     */
    public static int mPrevPosition = 0;

    private RecyclerView recWeatherView;
    private TextView textAddress;
    private String mAddress;

    private ProgressBar mProgressBar;
    private WeatherItemAdapter mWeatherItemAdapter;
    /**
     * Rebuilt empty by initZoneWeather. Each SetWeather reply appends one item, so the order
     * follows the order in which replies reach onComplate.
     */
    private ArrayList<WeatherItem> mWeatherList;

    /**
     * Replaced by Utils.GetDeviceList on each onResume and by SetProduct after a server reply.
     * Null or empty means no devices, and every use of mPrevPosition as an index into it is
     * guarded by that check.
     */
    ArrayList<DeviceItem> mDeviceList = null;

    /**
     * These stay 0 when there is neither a last known GPS location nor a fix yet, and those zeros
     * are then sent as coordinates.
     */
    private double mLat = 0f, mLon = 0f;
    /**
     * Lets a tap on a weather item start a reload only while no GETWEATHER request is pending. It
     * is cleared when a reload starts and set again when GETWEATHER completes or any request
     * fails.
     */
    private boolean mIsClick = true;

    LocationManager mLocationManager;

    /**
     * Recreated by every DeviceInit call, so the pages always match the current mDeviceList.
     */
    private DeviceItemAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_main);

        mContext = this;

        // Init must run first because the later steps, onResume and the listeners all use the
        // views it looks up, such as mNavigationView, the two layouts and mProgressBar.
        Init();

        InitRealData();

        InitAlarm();

        // Weather is loaded only after a location fix arrives, not here directly.
        GetLocationInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The reload runs with mIsClick false, so taps on weather items are ignored until the
        // GETWEATHER reply arrives.
        if (mIsWeather) {
            mIsWeather = false;
            mIsClick = false;

            initZoneWeather();
            GetWeather(mLat, mLon);
        }

        // This runs on every resume, so the drawer header reflects the user info stored at that
        // moment.
        InitHeader();

        // Unchecks all drawer items, so none stays highlighted after returning from a screen
        // opened through the drawer.
        int mMenuCnt = mNavigationView.getMenu().size();
        for (int i = 0; i < mMenuCnt; i++) {
            mNavigationView.getMenu().getItem(i).setChecked(false);
        }

        // 장치 리스트
        mDeviceList = new ArrayList<>();
        mDeviceList = Utils.GetDeviceList();

        // A null or empty list shows the add-device layout. Otherwise the pager is rebuilt from
        // this list.
        if (mDeviceList != null && mDeviceList.size() > 0) {
            isDeviceLayout.setVisibility(View.VISIBLE);
            notDeviceLayout.setVisibility(View.GONE);

            DeviceInit();
        } else {
            isDeviceLayout.setVisibility(View.GONE);
            notDeviceLayout.setVisibility(View.VISIBLE);

            NotDeviceInit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Until the first location fix the listener is still registered and would keep GPS on and
        // this screen alive.
        mLocationManager.removeUpdates(setLocationListener);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // onRestart runs before onStart and onResume. onResume therefore first shows the Utils
        // list, and the asynchronous server reply later rebuilds the pages through SetProduct.
        super.onRestart();

        // 장치 리스트
        GetProductInfoByUser();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.m_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.m_main_btn_add_device) {
            startActivity(new Intent(mContext, A_DeviceAdd.class));
        } else if (id == R.id.m_main_btn_alarm) {
            // mPrevPosition indexes mDeviceList, so without a device there is no entry to read.
            if (mDeviceList == null || mDeviceList.size() <= 0) {
                Toast.makeText(mContext, this.getString(R.string.a_main_not_device), Toast.LENGTH_SHORT).show();
                // Returning false leaves the item unhandled after the toast.
                return false;
            }

            // Alarm history opens for the NodeID of the device on the currently selected page.
            String nodeId = mDeviceList.get(mPrevPosition).getDeviceId();
            Intent intent = new Intent(this, A_AlarmHistory.class);
            intent.putExtra("NodeID", nodeId);
            startActivity(intent);

        }
        return true;
    }

    @Override
    public void onBackPressed() {
        long tempTime = System.currentTimeMillis();
        long intervalTime = tempTime - backPressedTime;

        // An open drawer consumes the press without touching the timer.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // The lower bound rejects negative intervals, for example after the clock moves
            // backwards. For a press at t followed by one at t+1200, the interval is 1200, which
            // is at most 2000, so finishAffinity closes this activity and those below it in the
            // task.
            if (0 <= intervalTime && FINISH_INTERVAL_TIME >= intervalTime) {
                finishAffinity();
            } else {
                backPressedTime = tempTime;
                Toast.makeText(mContext, this.getString(R.string.a_main_back_msg), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 초기화
    private void Init() {
        // Init only looks up views and wires the toolbar and drawer. It sets no data and sends no
        // requests.
        Toolbar toolbar = findViewById(R.id.a_main_bar_toolbar);
        setSupportActionBar(toolbar);

        textTitle = findViewById(R.id.a_main_bar_text_title);
        textTitle.setText(getResources().getString(R.string.a_main_title_dashboard));

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        // The default title is hidden because textTitle in the toolbar layout shows the title
        // instead.
        mActionBar.setDisplayShowTitleEnabled(false);

        drawerLayout = findViewById(R.id.a_main_drawer_layout);

        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // syncState matches the toggle icon to the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();

        mNavigationView = findViewById(R.id.a_main_nav_view);
        mNavigationView.setNavigationItemSelectedListener(setNavigationItemSelectedListener);

        isDeviceLayout = findViewById(R.id.a_main_layout_isDevice);
        notDeviceLayout = findViewById(R.id.a_main_layout_notDevice);

        mProgressBar = findViewById(R.id.a_main_progressbar);
    }

    private void InitHeader() {
        // mStrPhoto must be set before PhotoThread starts because the thread reads it. Since the
        // thread runs only once, later values from a new resume do not load a new photo.
        mStrPhoto = UserInfoItem.getInstance(mContext).getUserInfo("UserPhoto");
        String userName = UserInfoItem.getInstance(mContext).getUserInfo("UserName");
        String userEmail = UserInfoItem.getInstance(mContext).getUserInfo("Email");

        View header = mNavigationView.getHeaderView(0);

        ImageView photoView = header.findViewById(R.id.a_main_header_img_userPhoto);
        // Started once only, as InitHeader runs on every onResume.
        if (PhotoThread.getState() == Thread.State.NEW) {
            PhotoThread.start();
        }

        TextView userNameText = header.findViewById(R.id.a_main_header_text_userName);
        userNameText.setText(userName);

        TextView userEmailText = header.findViewById(R.id.a_main_header_text_userEmail);
        userEmailText.setText(userEmail);
    }

    // Real Data
    private void InitRealData() {
        Button btn = findViewById(R.id.a_main_btn_realdata);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guard as the alarm menu item: without a device there is no page for
                // mPrevPosition to point to.
                if (mDeviceList == null || mDeviceList.size() <= 0) {
                    Toast.makeText(mContext, A_Main.this.getString(R.string.a_main_not_device), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(mContext, A_RealData.class);
                // mAddress holds the address of whichever weather reply arrived last.
                intent.putExtra("Address", mAddress);
                intent.putExtra("Lat", mLat);
                intent.putExtra("Lon", mLon);
                // The index of the selected page is passed as "Position".
                intent.putExtra("Position", mPrevPosition);
                startActivity(intent);
            }
        });
    }

    // 기기 정보
    private void SetProduct(JSONObject object) {
        String nodId = "";
        String productName = "";
        String name = "";

        try {
            // The list is replaced before parsing. A JSONException on a missing key therefore
            // leaves it holding only the rows parsed so far, and the layout update below is
            // skipped.
            mDeviceList = new ArrayList<>();
            JSONArray jsonArray = object.getJSONArray("Table");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject product = jsonArray.getJSONObject(i);
                // Each row of "Table" supplies NodeID as the id, ProductName to choose the icon,
                // and ProductName1 as the name shown.
                nodId = product.getString("NodeID");
                productName = product.getString("ProductName");
                name = product.getString("ProductName1");

                DeviceItem deviceItem = new DeviceItem();
                deviceItem.setDeviceId(nodId);
                deviceItem.setDeviceName(name);

                // Unknown model names fall back to the same image as PrioA100.
                if (productName.equals("PrioA100")) {
                    deviceItem.setDeviceImg(R.drawable.ico_main_device);
                } else if (productName.equals("PrioA10")) {
                    deviceItem.setDeviceImg(R.drawable.ico_main_device3);
                } else if (productName.equals("PrioA1")) {
                    deviceItem.setDeviceImg(R.drawable.ico_main_device2);
                } else {
                    deviceItem.setDeviceImg(R.drawable.ico_main_device);
                }

                mDeviceList.add(deviceItem);
            }

            // The list is never null at this point, so an empty "Table" leads to the add-device
            // layout.
            if (mDeviceList != null && mDeviceList.size() > 0) {
                isDeviceLayout.setVisibility(View.VISIBLE);
                notDeviceLayout.setVisibility(View.GONE);

                DeviceInit();
            } else {
                isDeviceLayout.setVisibility(View.GONE);
                notDeviceLayout.setVisibility(View.VISIBLE);

                NotDeviceInit();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 날씨정보
    public void initZoneWeather() {
        // The progress bar is hidden in onComplate on the first reply of any kind, or in
        // onWorkingError.
        mProgressBar.setVisibility(View.VISIBLE);

        // The new list and adapter discard the previous weather entries; each reply that follows
        // adds one entry.
        mWeatherList = new ArrayList<>();
        mWeatherItemAdapter = new WeatherItemAdapter(mContext, mWeatherList);
        mWeatherItemAdapter.setOnClickListener(setOnClickListener);

        recWeatherView = findViewById(R.id.a_main_content_layout_weatherList);
        recWeatherView.setLayoutManager(new LinearLayoutManager(mContext));
        recWeatherView.setAdapter(mWeatherItemAdapter);
        recWeatherView.setNestedScrollingEnabled(false);

        // Sends one GETZONEWEATHER request per saved zone. Callers add a GETWEATHER request for
        // the current position, so two zones give three requests and up to three list items.
        ArrayList<ZoneItem> zoneList = Utils.GetZoneList();
        for (int i = 0; i < zoneList.size(); i++) {
            GetZoneWeather(zoneList.get(i).getZoneLat(), zoneList.get(i).getZoneLon());
        }

        // Layout 높이 설정
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recWeatherView.getLayoutParams();
        layoutParams.height = (int) ((zoneList.size() + 1) * (-1f));
        recWeatherView.setLayoutParams(layoutParams);
    }

    private void SetWeather(JSONObject object) {
        WeatherItem weatherItem = null;
        String description = "";
        String dt = "", icon = "";
        String creatDate = "";
        double pm10 = 0f, pm25 = 0f;

        // Builds one list item per reply: the address, pm10 and pm25, the first forecast entry as
        // current conditions, and the remaining entries as weekly day labels with icons.
        try {
            weatherItem = new WeatherItem();

            // mAddress is overwritten by every reply, whether zone or current position, and is
            // later sent to A_RealData and A_ZoneManager.
            mAddress = object.getString("address");
            weatherItem.setAddress(mAddress);

            JSONObject airQuality = object.getJSONObject("airQuality");
            pm10 = airQuality.getDouble("pm10");
            pm25 = airQuality.getDouble("pm25");

            weatherItem.setPm10(pm10);
            weatherItem.setPm25(pm25);

            creatDate = Utils.GetNowDate("yyyy-MM-dd");

            JSONArray forecast = object.getJSONArray("forecast");
            for (int i = 0; i < forecast.length(); i++) {
                JSONObject weather = forecast.getJSONObject(i);

                icon = weather.getString("icon");
                String tmp = weather.getString("temp") + "°C";
                description = weather.getString("description");
                dt = weather.getString("dt");

                // The clear-weather image is kept when no WeatherType value matches the icon code.
                String plugIcon = String.valueOf(R.drawable.ic_ico_weather_clear);

                // When Utils.GetOndoType() returns "F", the temp_f value replaces the Celsius
                // text.
                if (Utils.GetOndoType().equals("F")) {
                    tmp = weather.getString("temp_f") + "°F";
                }

                // The loop has no break, so if several types share a value, the last one in enum
                // order wins.
                for (WeatherEnum.WeatherType weatherType : WeatherEnum.WeatherType.values()) {
                    if (icon.equals(weatherType.getValue())) {
                        plugIcon = String.valueOf(weatherType.getImage());
                    }
                }

                // Only entry 0 fills the current conditions. Later entries supply only a day label
                // and an icon.
                if (i == 0) {
                    weatherItem.setWeatherIcon(Integer.valueOf(plugIcon));
                    weatherItem.setWeatherOndo(tmp);
                    weatherItem.setWeatherText(description);
                    weatherItem.setWeatherDate(dt);
                } else {
                    WeatherItem.WeatherWeekItem weatherWeekItem = new WeatherItem.WeatherWeekItem();
                    // Keeps the text from the last "(" to the last ")" inclusive, so "... (Mon)"
                    // becomes "(Mon)". With no "(", lastIndexOf returns -1 and substring throws
                    // StringIndexOutOfBoundsException, which the JSONException catch does not
                    // handle.
                    dt = dt.substring(dt.lastIndexOf("("), dt.lastIndexOf(")") + 1);
                    weatherWeekItem.setWeatherWeek(dt);
                    weatherWeekItem.setWeatherWeekIcon(Integer.valueOf(plugIcon));
                    weatherItem.setWeatherWeekItem(weatherWeekItem);
                }
            }

            // The item is added only if the whole reply parsed; a JSONException drops it.
            mWeatherList.add(weatherItem);

            // The adapter receives the same list again, and notifyDataSetChanged redraws it with
            // the new entry.
            mWeatherItemAdapter.setResults(mWeatherList);
            mWeatherItemAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 위치정보
    @SuppressLint("MissingPermission")
    public void GetLocationInfo() {
        // Location permission must already be granted; without it these LocationManager calls
        // throw SecurityException.
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        // The last known GPS position seeds the coordinates at once, so actions taken before a
        // fresh fix can use it.
        if (location != null) {
            // 위도
            mLat = location.getLatitude();
            // 경도
            mLon = location.getLongitude();
        }

        // Both providers feed the same listener, with a 1000 ms minimum interval and 0 m minimum
        // distance. The listener unregisters itself on the first fix from either provider. If
        // neither provider is enabled, no fix arrives and weather loads only through the
        // mIsWeather path in onResume.
        boolean gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0F, setLocationListener);
        }
        if (gpsEnabled) {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0F, setLocationListener);
        }
    }

    // 페이지마크 기본설정, 턴오프
    private int getPageSelect(boolean isSelect) {
        // Maps the selected flag to the active or inactive dot drawable.
        if (!isSelect) {
            return R.drawable.ic_btn_carousel_bullet;
        } else {
            return R.drawable.ic_btn_carousel_bullet_active;
        }
    }

    private void InitAlarm() {
        // The banner can be filled from three sources: a push message stored in PushPreferences,
        // extras in the launch intent, or the service listener while the screen is running. The
        // close button only hides it.
        LinearLayout layoutAlarm = findViewById(R.id.a_main_content_layout_alarm);
        ImageView imgAlarm = findViewById(R.id.a_main_content_img_alarm);
        TextView textAlarmTitle = findViewById(R.id.a_main_content_text_alarm_title);
        ImageView imgAlarmIcon = findViewById(R.id.a_main_content_img_alarm_icon);
        TextView textAlarmText = findViewById(R.id.a_main_content_text_alarm_text);
        TextView textData = findViewById(R.id.a_main_content_text_alarm_data);

        ImageButton imgClose = findViewById(R.id.a_main_content_btn_alarm_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutAlarm.setVisibility(View.GONE);
            }
        });

        // Push 돌아왔을 때 표시함
        String message = PushPreferences.getPreferences().getString("PUSH_MESSAGE");
        // The stored message is removed once read, so it is shown only once, as both title and
        // text.
        if (!message.isEmpty()) {
            PushPreferences.getPreferences().remove("PUSH_MESSAGE");

            layoutAlarm.setVisibility(View.VISIBLE);
            textAlarmTitle.setText(message);
            textAlarmText.setText(message);
        }

        // Push 앱 실행 중 일때 Intent 보냄
        Intent intent = getIntent();
        // Only AlarmTitle is checked. AlarmMsg fills the body as given.
        if (intent.getStringExtra("AlarmTitle") != null) {
            layoutAlarm.setVisibility(View.VISIBLE);
            textAlarmTitle.setText(intent.getStringExtra("AlarmTitle"));
            textAlarmText.setText(intent.getStringExtra("AlarmMsg"));
        }

        // The listener is registered on the service class and holds this screen's views. It
        // changes views, so it must be invoked on the UI thread.
        FirebaseInstanceIDService.setOnPrioAlarmListener(new FirebaseInstanceIDService.OnPrioAlarmListener() {
            @Override
            public void OnPrioAlarmListener(String title, String subject, String msg, String data) {
                layoutAlarm.setVisibility(View.VISIBLE);
                textAlarmTitle.setText(title);
                textAlarmText.setText(msg);
            }
        });
    }

    // Fragment
    private void DeviceInit() {
        // Each call builds a new adapter with one F_DeviceItem per device, in list order.
        mPagerAdapter = new DeviceItemAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.a_main_view_viewPager);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(setOnPageChangeListener);

        mPageMark = findViewById(R.id.a_main_layout_pageMark);

        for (int i = 0; i < mDeviceList.size(); i++) {
            F_DeviceItem fDeviceItem = new F_DeviceItem(mContext, mDeviceList.get(i));
            mPagerAdapter.addFragment(fDeviceItem);
        }

        mPagerAdapter.notifyDataSetChanged();

        // The current list is saved as JSON under DEVICE_HASHMAP; NotDeviceInit clears these
        // preferences when there are no devices.
        Gson gson = new Gson();
        String json = gson.toJson(mDeviceList);
        DeviceInfoPreferences.getPreferences().put("DEVICE_HASHMAP", json);

        // COUNT must be updated before InitPageMark, which draws exactly COUNT dots.
        COUNT = mPagerAdapter.getCount();
        // The list may have got shorter since mPrevPosition was set: the last page is then shown.
        if (mPrevPosition >= COUNT) mPrevPosition = COUNT - 1;

        InitPageMark();

        // setCurrentItem comes after the dots exist, because onPageSelected indexes the children
        // of mPageMark.
        mViewPager.setCurrentItem(mPrevPosition);
    }

    private void NotDeviceInit() {
        ImageButton imgAddDevice = findViewById(R.id.a_main_btn_add_device);
        TextView textAddDevice = findViewById(R.id.a_main_text_add_device);
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the existing paint flags.
        textAddDevice.setPaintFlags(textAddDevice.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        imgAddDevice.setOnClickListener(setAddDeviceOnClickListener);
        textAddDevice.setOnClickListener(setAddDeviceOnClickListener);

        // Clearing the stored device info here keeps devices removed on the server from remaining
        // in preferences.
        DeviceInfoPreferences.getPreferences().clear();
    }

    private void InitPageMark() {
        // Removing the old dots first stops repeated DeviceInit calls from stacking extra rows of
        // dots.
        mPageMark.removeAllViews();

        for (int i = 0; i < COUNT; i++) {
            ImageView ivPageMark = new ImageView(mContext);
            // 크기 설정
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(30, 30);
            layoutParams.setMargins(0, 0, 10, 0);
            ivPageMark.setLayoutParams(layoutParams);
            // 선택 유무 확인
            if (i == mPrevPosition) {
                ivPageMark.setBackgroundResource(getPageSelect(true));
            } else {
                ivPageMark.setBackgroundResource(getPageSelect(false));
            }
            mPageMark.addView(ivPageMark);
        }
    }

    private ViewPager.OnPageChangeListener setOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The old dot is cleared using mPrevPosition before it is overwritten. This relies on
            // mPageMark having one child per page.
            mPageMark.getChildAt(mPrevPosition).setBackgroundResource(getPageSelect(false));
            mPageMark.getChildAt(position).setBackgroundResource(getPageSelect(true));
            mPrevPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private LocationListener setLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Unregistering first means only the first fix from either provider triggers a weather
            // load; later moves do not refresh the weather.
            mLocationManager.removeUpdates(setLocationListener);
            mLat = location.getLatitude();
            mLon = location.getLongitude();

            // initZoneWeather must run before GetWeather so that the list and adapter exist when
            // replies arrive.
            initZoneWeather();
            GetWeather(mLat, mLon);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    private NavigationView.OnNavigationItemSelectedListener setNavigationItemSelectedListener = new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
            int id = menuItem.getItemId();

            Intent intent;
            // The dashboard item does nothing except close the drawer, because this screen is the
            // dashboard.
            if (id == R.id.m_main_nav_dashboard) {

            } else if (id == R.id.m_main_nav_rdata) {
                if (mDeviceList == null || mDeviceList.size() <= 0) {
                    Toast.makeText(mContext, A_Main.this.getString(R.string.a_main_not_device), Toast.LENGTH_SHORT).show();
                    // Returning false here skips closeDrawer, so the drawer stays open behind the
                    // toast.
                    return false;
                }

                intent = new Intent(mContext, A_RealData.class);
                intent.putExtra("Address", mAddress);
                intent.putExtra("Lat", mLat);
                intent.putExtra("Lon", mLon);
                // Unlike the button in InitRealData, this path sends no "Position" extra.
                startActivity(intent);
            } else if (id == R.id.m_main_nav_device) {
                intent = new Intent(mContext, A_DeviceManager.class);
                startActivity(intent);
            } else if (id == R.id.m_main_nav_location) {
                intent = new Intent(mContext, A_ZoneManager.class);
                intent.putExtra("Address", mAddress);
                startActivity(intent);
            } else if (id == R.id.m_main_nav_alarm) {
                if (mDeviceList == null || mDeviceList.size() <= 0) {
                    Toast.makeText(mContext, A_Main.this.getString(R.string.a_main_not_device), Toast.LENGTH_SHORT).show();
                    return false;
                }

                String nodeId = mDeviceList.get(mPrevPosition).getDeviceId();
                intent = new Intent(A_Main.this, A_AlarmHistory.class);
                intent.putExtra("NodeID", nodeId);
                startActivity(intent);
            } else if (id == R.id.m_main_nav_setting) {
                intent = new Intent(mContext, A_Setting.class);
                startActivity(intent);
            } else if (id == R.id.m_main_nav_logout) {
                // The dialog's listener is set after it is shown; only the positive button logs
                // out.
                CommonDialog.AlertDialog(mContext, 0, R.string.a_main_logout_msg);
                CommonDialog.SetOnAlertDialogInterface(new CommonDialog.OnAlertDialogInterface() {
                    @Override
                    public void OnPositiveListener() {
                        LogOut(A_Main.this);
                    }

                    @Override
                    public void OnNegativeListener() {

                    }
                });
            }

            drawerLayout.closeDrawer(GravityCompat.START);

            return true;
        }
    };

    /**
     * Signs out of the provider recorded as UserType: "1" is FirebaseAuth, "2" is Facebook
     * LoginManager and "3" is Kakao UserManagement. Any other value signs out of none of them, but
     * the stored user info is still cleared.
     */
    public static void LogOut(Activity activity) {
        String strType = UserInfoItem.getInstance(activity).getUserInfo("UserType");
        if (strType.equals("1")) {
            FirebaseAuth.getInstance().signOut();
        } else if (strType.equals("2")) {
            LoginManager.getInstance().logOut();
        } else if (strType.equals("3")) {
            // The Kakao logout completes asynchronously with an empty callback, and navigation
            // below does not wait for it.
            UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
                @Override
                public void onCompleteLogout() {
                }
            });
        }

        UserInfoItem.clear();

        // NEW_TASK with CLEAR_TOP, followed by finishAffinity on the caller, leaves the login
        // screen in place of the screens above it.
        Intent intent = new Intent(activity, A_Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finishAffinity();
    }

    private View.OnClickListener setAddDeviceOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mContext, A_DeviceAdd.class);
            A_Main.this.startActivity(intent);
        }
    };

    private View.OnClickListener setOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A tap on a weather item reloads all weather, but only while no GETWEATHER request is
            // pending.
            if (mIsClick) {
                mIsClick = false;
                initZoneWeather();
                GetWeather(mLat, mLon);
            }
        }
    };

    /// 장치 정보
    private void GetProductInfoByUser() {
        // Posts UserID and UserType; the reply arrives as GETPRODUCTINFOBYUSER and goes to
        // SetProduct.
        String func = "INNO.Prio.AP.API/api/Product/GetProductInfoByUser";

        String userId = UserInfoItem.getInstance(mContext).getUserInfo("UserID");
        String userType = UserInfoItem.getInstance(mContext).getUserInfo("UserType");

        try {
            JSONStringer jsonStringer = new JSONStringer();
            jsonStringer
                    .object()
                    .key("UserID").value(userId)
                    .key("UserType").value(userType)
                    .endObject();
            AsyncWorkTask asyncWorkTask = new AsyncWorkTask(mContext, ServiceEnum.GETPRODUCTINFOBYUSER, func, jsonStringer, false);
            asyncWorkTask.setAsyncWorkTaskService(setAsyncWorkTaskService);
            asyncWorkTask.execute();
        } catch (JSONException e) {
            Toast.makeText(mContext, "JSONException Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    ///// 지역 날씨 정보
    private void GetZoneWeather(double lat, double lon) {
        String func = "INNO.Prio.AP.API/api/Weather/GetWeather";

        // The language stored under SETTING_LANGUAGE is used, with the device locale's language as
        // the fallback.
        String language = Locale.getDefault().getLanguage();
        language = SettingPreferences.getPreferences().getString("SETTING_LANGUAGE", language);

        try {
            JSONStringer jsonStringer = new JSONStringer();
            jsonStringer
                    .object()
                    .key("Lat").value(lat)
                    .key("Lon").value(lon)
                    .key("Lang").value(language)
                    .endObject();
            // The body and endpoint are identical to GetWeather. Only the ServiceEnum differs, and
            // it decides in onComplate whether mIsClick is reset.
            AsyncWorkTask asyncWorkTask = new AsyncWorkTask(mContext, ServiceEnum.GETZONEWEATHER, func, jsonStringer, false);
            asyncWorkTask.setAsyncWorkTaskService(setAsyncWorkTaskService);
            asyncWorkTask.execute();
        } catch (JSONException e) {
            Toast.makeText(mContext, "JSONException Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    //// 날씨 정보
    private void GetWeather(double lat, double lon) {
        String func = "INNO.Prio.AP.API/api/Weather/GetWeather";

        String language = Locale.getDefault().getLanguage();
        language = SettingPreferences.getPreferences().getString("SETTING_LANGUAGE", language);

        try {
            JSONStringer jsonStringer = new JSONStringer();
            jsonStringer
                    .object()
                    .key("Lat").value(lat)
                    .key("Lon").value(lon)
                    .key("Lang").value(language)
                    .endObject();
            // GETWEATHER is the request whose completion re-enables weather taps.
            AsyncWorkTask asyncWorkTask = new AsyncWorkTask(mContext, ServiceEnum.GETWEATHER, func, jsonStringer, false);
            asyncWorkTask.setAsyncWorkTaskService(setAsyncWorkTaskService);
            asyncWorkTask.execute();
        } catch (JSONException e) {
            Toast.makeText(mContext, "JSONException Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private AsyncWorkTaskService setAsyncWorkTaskService = new AsyncWorkTaskService() {
        @Override
        public void onComplate(ServiceEnum serviceEnum, JSONObject object) throws JSONException {
            // Hidden on any completion, so with several zone requests the bar disappears after the
            // first reply.
            mProgressBar.setVisibility(View.GONE);

            if (serviceEnum == ServiceEnum.GETWEATHER) {
                mIsClick = true;

                // All three reply types wrap their payload in result.value. A missing key throws
                // JSONException out of onComplate.
                JSONObject value = object.getJSONObject("result").getJSONObject("value");
                SetWeather(value);
            } else if (serviceEnum == ServiceEnum.GETZONEWEATHER) {
                JSONObject value = object.getJSONObject("result").getJSONObject("value");
                SetWeather(value);
            } else if (serviceEnum == ServiceEnum.GETPRODUCTINFOBYUSER) {
                JSONObject value = object.getJSONObject("result").getJSONObject("value");
                SetProduct(value);
            }
        }

        @Override
        public void onWorkingError(String msg) {
            // Any failure re-enables weather taps, so a failed reload does not block the next one.
            mIsClick = true;
            mProgressBar.setVisibility(View.GONE);

            Toast.makeText(mContext, "onWorkingError : " + msg, Toast.LENGTH_LONG).show();
        }
    };

    ////////// 사용자 사진
    private String mStrPhoto;
    /**
     * Written on the background thread and read inside the Runnable posted to the UI thread.
     */
    private Bitmap mBitmap;
    /**
     * Downloads the image at mStrPhoto into mBitmap and shows it in the drawer header. A Thread
     * object can be started only once.
     */
    private Thread PhotoThread = new Thread() {

        @Override
        public void run() {
            super.run();
            try {
                // A photo value that is not a valid URL raises MalformedURLException, which is
                // caught, and the header keeps its default image.
                URL url = new URL(mStrPhoto);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                // decodeStream returns null when the data is not a decodable image;
                // setImageBitmap(null) then shows no image.
                mBitmap = BitmapFactory.decodeStream(is);
                // Views may be changed only on the UI thread, so the header update is posted
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageView photoView = mNavigationView.getHeaderView(0).findViewById(R.id.a_main_header_img_userPhoto);
                        photoView.setImageBitmap(mBitmap);
                    }
                });
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };
}
