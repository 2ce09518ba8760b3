/*
 * Static helpers shared across the app, grouped by concern: wrapping values into Handler messages,
 * rewriting relative paths into URLs on a host read from the "prio.host" system property, joining
 * and binding to Wi-Fi, saving and loading device and zone lists as Gson JSON in preference
 * stores, reading time and date, hiding the keyboard, and choosing and converting temperature
 * units. The only state is held in those preference stores: GetDeviceList and SetDeviceList read
 * and write the "DEVICE_HASHMAP" key, GetZoneList and SetZoneList the "ZONE_HASHMAP" key, and
 * GetOndoType reads the settings store.
 */
package com.valtatec.prio.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valtatec.prio.R;
import com.valtatec.prio.enums.LanguageEnum;
import com.valtatec.prio.enums.OndoEnum;
import com.valtatec.prio.items.DeviceItem;
import com.valtatec.prio.items.ZoneItem;
import com.valtatec.prio.preferences.DeviceInfoPreferences;
import com.valtatec.prio.preferences.SettingPreferences;
import com.valtatec.prio.preferences.ZoneInfoPreferences;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
    /**
     * Taking the message from handler.obtainMessage sets that handler as its target, but it is not
     * sent; the caller must still send it, for example with sendToTarget.
     */
    public static Message getHandleMessage(Handler handler, int arg1, int arg2, Object obj) {
        Message message = handler.obtainMessage();
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = obj;
        return message;
    }

    /**
     * Absolute URLs are returned unchanged. A relative one is rebuilt from the third dot-separated
     * part of its first path segment plus the rest of the path, under "/RestFulAPI/" on the
     * configured host. For example, "/a.b.svc/user/login" becomes host +
     * "/RestFulAPI/svc/user/login".
     */
    public static String makeHostServiceUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        if (!uri.isAbsolute()) {
            if (url.startsWith("/")) {
                url = url.substring(1);
            }
            String[] split = url.split("/");
            String[] host = split[0].split("\\.");
            // The first segment needs at least three dot-separated parts, or indexing host[2]
            // throws ArrayIndexOutOfBoundsException and nothing catches it here.
            String result = host[2];
            for (int i = 0; i < split.length; i++) {
                if (i >= 1) {
                    if (result.equals("")) {
                        result = split[i];
                    } else {
                        result = result + "/" + split[i];
                    }
                }
            }
            // The host comes from the "prio.host" system property when set, otherwise from the
            // built-in default.
            url = System.getProperty("prio.host", "http://203.0.113.10:8080") + "/RestFulAPI/" + result;
        }

        return url;
    }

    /**
     * Same rewrite as makeHostServiceUrl, but the first segment is dropped whole. For example,
     * "/x/day/list" becomes host + "/Statistics/day/list", and a single-segment path leaves only
     * host + "/Statistics/".
     */
    public static String makeHostWebViewUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        if (!uri.isAbsolute()) {
            if (url.startsWith("/")) {
                url = url.substring(1);
            }
            String[] split = url.split("/");
            String result = "";
            for (int i = 0; i < split.length; i++) {
                if (i >= 1) {
                    if (result.equals("")) {
                        result = split[i];
                    } else {
                        result = result + "/" + split[i];
                    }
                }
            }
            url = System.getProperty("prio.host", "http://203.0.113.10:8080") + "/Statistics/" + result;
        }

        return url;
    }

    public static String GetVersionInfo(Context context){
        String version = "";

        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The fixed fallback version is returned only when the package manager cannot find
            // this package.
            version = "1.0.X";
        }

        return version;
    }


    /**
     * Builds a WifiConfiguration for the SSID, adds it, and then enables whichever saved network
     * has the same quoted SSID, which may be an entry that already existed. A toast reports
     * success or failure. Any exception is caught and reported with the failure toast, and the
     * method then returns null if it failed before the WifiManager was obtained.
     */
    public static WifiManager SetConnectWiFi(Context context, String networkSSID, String networkPass, String strEncryption) {
        WifiManager wifiManager = null;
        try {
            Log.i("setConnectWiFi", "Item clicked, SSID " + networkSSID + " Security : " + strEncryption);

            // Any SSID containing "Prio" gets a fixed password, whatever the caller passed.
            if (networkSSID.contains("Prio")) {
                networkPass = "<DEVICE_WIFI_PASSWORD>";
            }

            WifiConfiguration conf = new WifiConfiguration();
            // The platform expects the SSID wrapped in double quotes, and the lookup below
            // compares against the same quoted form.
            conf.SSID = "\"" + networkSSID + "\"";
            conf.status = WifiConfiguration.Status.ENABLED;
            conf.priority = 40;

            // The encryption string is matched by substring after upper-casing, so "wpa2-psk"
            // takes the WPA branch, and anything without WEP or WPA is treated as an open network.
            if (strEncryption.toUpperCase().contains("WEP")) {
                //- WEP Network
                Log.v("rht", "Configuring WEP");
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

                conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);

                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

                // A key made only of hex digits is passed raw as a hex WEP key. Any other key is
                // quoted so that it is read as ASCII: "abc12" becomes "\"abc12\"".
                if (networkPass.matches("^[0-9a-fA-F]+$")) {
                    conf.wepKeys[0] = networkPass;
                } else {
                    conf.wepKeys[0] = "\"".concat(networkPass).concat("\"");
                }

                conf.wepTxKeyIndex = 0;
            } else if (strEncryption.toUpperCase().contains("WPA")) {
                //- WPA Network
                Log.v("setConnectWiFi", "Configuring WPA");

                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

                conf.preSharedKey = "\"" + networkPass + "\"";
            } else {
                //- Open Network
                Log.v("setConnectWiFi", "Configuring OPEN network");
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

                conf.allowedAuthAlgorithms.clear();

                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            }


            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The id returned by addNetwork is only logged; whether the join succeeds depends on
            // the search through the configured networks below.
            int addResult = wifiManager.addNetwork(conf);
            Log.v("setConnectWiFi", "Add result : " + addResult + " networkSSID : " + networkSSID);

            boolean bSuccess = false;
            for (WifiConfiguration apWifiCofig : wifiManager.getConfiguredNetworks()) {
                if (apWifiCofig.SSID != null && apWifiCofig.SSID.equals("\"" + networkSSID + "\"")) {
                    Log.v("setConnectWiFi", "WifiConfiguration SSID " + apWifiCofig.SSID);
                    wifiManager.disconnect();
                    // Disconnecting first and passing true to enableNetwork let the chosen network
                    // take over from the current one; only the first matching entry is used.
                    bSuccess = wifiManager.enableNetwork(apWifiCofig.networkId, true);
                    wifiManager.reconnect();
                    break;
                }
            }

            if (bSuccess) {
                Toast.makeText(context, String.format(context.getString(R.string.f_device_add_tab5_wifi_msg_13), networkSSID), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, String.format(context.getString(R.string.f_device_add_tab5_wifi_msg_14), networkSSID), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(context, String.format(context.getString(R.string.f_device_add_tab5_wifi_msg_14), networkSSID), Toast.LENGTH_SHORT).show();
        }

        return wifiManager;
    }

    /**
     * Returns a new empty list when nothing is stored under "DEVICE_HASHMAP"; otherwise it returns
     * the list Gson rebuilds from the stored JSON.
     */
    public static ArrayList<DeviceItem> GetDeviceList(){
        ArrayList<DeviceItem> deviceList = new ArrayList<DeviceItem>();
        String jsonLoad = DeviceInfoPreferences.getPreferences().getString("DEVICE_HASHMAP", null);

        if (jsonLoad != null) {
            Type listType = new TypeToken<ArrayList<DeviceItem>>() {
            }.getType();
            Gson gson = new Gson();
            deviceList = gson.fromJson(jsonLoad, listType);
        }

        return deviceList;
    }

    /**
     * Appends a new item to the caller's list, so the argument itself is modified, and then saves
     * the whole list as JSON, replacing what was stored. Existing IDs are not checked, so adding
     * the same device twice stores two entries.
     */
    public static ArrayList<DeviceItem> SetDeviceList(int iDeviceType, String strDeviceId, String strDeviceName, ArrayList<DeviceItem> devices){
        DeviceItem deviceItem = new DeviceItem();
        deviceItem.setDeviceId(strDeviceId);
        deviceItem.setDeviceName(strDeviceName);
        // Names are matched exactly; any name other than the three listed gets the same icon as
        // "PrioA100".
        if(strDeviceName.equals("PrioA100")){
            deviceItem.setDeviceImg(R.drawable.ico_main_device);
        }
        else if(strDeviceName.equals("PrioA10")){
            deviceItem.setDeviceImg(R.drawable.ico_main_device3);
        }
        else if(strDeviceName.equals("PrioA1")){
            deviceItem.setDeviceImg(R.drawable.ico_main_device2);
        }
        else{
            deviceItem.setDeviceImg(R.drawable.ico_main_device);
        }
        devices.add(deviceItem);

        String jsonDevice = new Gson().toJson(devices);
        DeviceInfoPreferences.getPreferences().put("DEVICE_HASHMAP", jsonDevice);

        return devices;
    }

    public static ArrayList<ZoneItem> GetZoneList(){
        ArrayList<ZoneItem> zoneList = new ArrayList<ZoneItem>();
        String jsonLoad = ZoneInfoPreferences.getPreferences().getString("ZONE_HASHMAP", null);

        if (jsonLoad != null) {
            Type listType = new TypeToken<ArrayList<ZoneItem>>() {
            }.getType();
            Gson gson = new Gson();
            zoneList = gson.fromJson(jsonLoad, listType);
        }

        return zoneList;
    }

    /**
     * Replaces the stored zone JSON with the given list; the same list is returned unchanged.
     */
    public static ArrayList<ZoneItem> SetZoneList(ArrayList<ZoneItem> zones){
        String jsonDevice = new Gson().toJson(zones);
        ZoneInfoPreferences.getPreferences().put("ZONE_HASHMAP", jsonDevice);

        return zones;
    }

    public static int GetTimeZone(){
        TimeZone tz = TimeZone.getDefault();
        // Uses the raw offset, so daylight saving time is ignored. Integer division truncates
        // toward zero: +5:30 gives 5 and -3:30 gives -3.
        int timeZone = tz.getRawOffset() / (1000*60*60);
        return  timeZone;
    }

    /**
     * An empty format falls back to "yyyy-MM-dd HH:mm:ss"; a null format throws a
     * NullPointerException on the isEmpty call. The pattern is formatted with the default locale
     * and time zone.
     */
    public static String GetNowDate(String strFormat) {
        if(strFormat.isEmpty()){
            strFormat = "yyyy-MM-dd HH:mm:ss";
        }

        //get today's date
        TimeZone tz = TimeZone.getDefault();
        Date today = new Date();
        DateFormat df = new SimpleDateFormat(strFormat);//应用时区于当前时间
        df.setTimeZone(tz);

        return df.format(today);
    }

    /**
     * On API 23 and above, binds the whole process to the first Wi-Fi network reported by
     * getAllNetworks, so that later sockets in this process use Wi-Fi. On older APIs, or when no
     * Wi-Fi network is found, nothing is bound.
     */
    public static void SetBindProcessToNetwork(Context context) {
        //# Android 6.0 이상: Wi-Fi 네트워크에 프로세스 바인딩
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
                NetworkInfo info = connectivityManager.getNetworkInfo(network);
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    // 프로세스 바인딩 설정
                    connectivityManager.bindProcessToNetwork(network);
                    return;
                }
            }
        }
    }

    //To hide keyboard
    public static void HideKeyboard(Activity activity){
        InputMethodManager imm = (InputMethodManager)activity.getSystemService((Activity.INPUT_METHOD_SERVICE));
        View focusView = activity.getCurrentFocus();
        // When no view has focus there is no window token to pass, so the keyboard is left as it
        // is.
        if(focusView != null)
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
    }

    /**
     * A stored unit takes precedence. When it is empty, the unit comes from the saved language, or
     * from the device locale's language if none is saved: LANGUAGE_EN selects Fahrenheit and every
     * other language selects Celsius.
     */
    public static String GetOndoType(){
        String strOndoType = SettingPreferences.getPreferences().getString("SETTING_ONDO");

        if(strOndoType.isEmpty()){
            String strLang = SettingPreferences.getPreferences().getString("SETTING_LANGUAGE", Locale.getDefault().getLanguage());

            if(strLang.equals(LanguageEnum.LanguageType.LANGUAGE_EN))
                strOndoType = OndoEnum.OndoTypeClass.ONDO_F;
            else
                strOndoType = OndoEnum.OndoTypeClass.ONDO_C;
        }

        return strOndoType;
    }

    /**
     * The target unit picks the formula: ONDO_C converts from Fahrenheit, and any other value
     * converts from Celsius. For example, ("C", "212") gives "100.0" and ("F", "100") gives
     * "212.0". Input that is not a number throws a NumberFormatException.
     */
    public static String GetOndoChanges(String strToType, String strValue){
        double dValue = Double.parseDouble(strValue);
        double change = 0.0;

        String strformattedDoule = "";
        if(strToType.equals(OndoEnum.OndoTypeClass.ONDO_C))
            change = (dValue - 32) * 5 / 9;
        else
            change = (dValue * 9) / 5 + 32;

        // Locale.ROOT keeps the decimal point as "." whatever the device language, and the value
        // is rounded to one decimal place.
        strformattedDoule = String.format(Locale.ROOT, "%.1f", change);

        return strformattedDoule;
    }
}
