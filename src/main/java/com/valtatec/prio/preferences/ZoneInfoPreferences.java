package com.valtatec.prio.preferences;

import com.preference.PowerPreference;
import com.preference.Preference;

/**
 * 구역정보 Preference file
 */
public class ZoneInfoPreferences {
	/**
	 * Name of the preference file; changing it opens a different file, and saved zone data is not
	 * found.
	 */
	static final String PRE_KEY = "ZONE_INFO";
	private ZoneInfoPreferences() { }

	// 구역 장치 정보
	public static final String ZONE_INFO_ZONE_HASHMAP = "ZONE_HASHMAP";
	
	/**
	 * 구역정보 preference 파일
	 */
	public static Preference getPreferences() {
		return PowerPreference.getFileByName(PRE_KEY);
	}
	

}
