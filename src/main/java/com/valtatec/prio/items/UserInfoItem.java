package com.valtatec.prio.items;

import android.annotation.SuppressLint;
import android.content.Context;

import com.valtatec.prio.common.Base64Coder;
import com.valtatec.prio.preferences.UserInfoPreferences;

import java.util.HashMap;
import java.util.Map;

public class UserInfoItem {
    
    public final static String USER_NAME = "UserName";
    public final static String USER_EMAIL = "Email";
    public final static String USER_PHONE = "UserPhine";
    public final static String USER_PHOTO = "UserPhoto";
    public final static String USER_ID = "UserID";
    public final static String USER_TYPE = "UserType";
    
    private static Context mContext;
    private static UserInfoItem mInstance = null;
    private Map<String, String> mUserInfo = new HashMap<String, String>();
    
    public static UserInfoItem getInstance(Context p_Context) {
        mContext = p_Context;
        if(mInstance == null) {
            synchronized (UserInfoItem.class) {
                String userAuth = UserInfoPreferences.getPreferences().getString("USER_INFO_AUTH", null);
                if(userAuth != null) {
                    mInstance = VersionIndependantDeserialize(userAuth);
                } else {
                    // Not kept, so isLogon stays false while no user is stored.
                    return new UserInfoItem();
                }
            }
        }
        return mInstance;
    }
    
    public static boolean isLogon(Context p_Context) {
        mContext = p_Context;
        if(mInstance == null) {
            synchronized (UserInfoItem.class) {
                String userAuth = UserInfoPreferences.getPreferences().getString("USER_INFO_AUTH", null);
                if(userAuth != null) {
                    mInstance = VersionIndependantDeserialize(userAuth);
                }
            }
        }
        return mInstance != null;
    }
    
    @SuppressLint("NewApi")
    public String getUserInfo(String p_Key) {
        return mUserInfo.getOrDefault(p_Key, "");
    }
    
    public void setUserInfo(String p_Key, String p_Value) {
        if(mUserInfo.containsKey(p_Key))
            mUserInfo.remove(p_Key);
        mUserInfo.put(p_Key, p_Value);
        
        synchronized (UserInfoItem.class) {
            String userAuth = UserInfoItem.VersionIndependantSerialize(this);
            UserInfoPreferences.getPreferences().put("USER_INFO_AUTH", userAuth);
        }
    }
    
    public static String VersionIndependantSerialize(UserInfoItem p_UserInfoItem) {
        if(p_UserInfoItem == null)
            return null;

        final StringBuilder contextSerialization = new StringBuilder(64);
        for(String key : p_UserInfoItem.mUserInfo.keySet()) {
            contextSerialization.append(key);
            contextSerialization.append("\u0002");
            contextSerialization.append(p_UserInfoItem.mUserInfo.get(key));
            contextSerialization.append("\u0001");
        }

        return Base64Coder.encodeString(contextSerialization.toString());
    }
    
    public static UserInfoItem VersionIndependantDeserialize(String p_UserInfoItem) {
        UserInfoItem returnUserInfoItem = new UserInfoItem();
        InitializeContextData(returnUserInfoItem, p_UserInfoItem);
        return returnUserInfoItem;
    }
    
    private static void InitializeContextData(UserInfoItem p_UserInfoItem, String data) {
        data = Base64Coder.decodeString(data);
        final String UID_DELIMITER = "\u0001";
        String[] uhids = data.split(UID_DELIMITER);
        for(String token : uhids) {
            if (token == null || token.isEmpty())
                continue;
            
            String[] uidParts = token.split("\u0002");
            if(uidParts.length == 2)
                p_UserInfoItem.mUserInfo.put(uidParts[0], uidParts[1]);
            else
                p_UserInfoItem.mUserInfo.put(uidParts[0], "");
        }
    }
    
    public static void clear() {
        synchronized (UserInfoItem.class) {
            mInstance = null;
        }
        UserInfoPreferences.getPreferences().setString("USER_INFO_AUTH", null);
    }
    
}
