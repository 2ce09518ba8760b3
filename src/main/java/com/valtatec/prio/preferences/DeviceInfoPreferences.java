package com.valtatec.prio.preferences;

import com.preference.PowerPreference;
import com.preference.Preference;

/**
 * 장치정보 Preference file
 */
public class DeviceInfoPreferences {
	/**
	 * Name of the preference file; changing it opens a different file, and device data saved under
	 * the old name is no longer found.
	 */
	static final String PRE_KEY = "DEVICE_INFO";
	private DeviceInfoPreferences() { }
	// 장치 정보
	public static final String DEVICE_INFO_DEVICE_HASHMAP = "DEVICE_HASHMAP";

	/**
	 * 기기들 정보를 기록한 Device preference 파일
	 */
	public static Preference getPreferences() {
		return PowerPreference.getFileByName(PRE_KEY);
	}
	

}
