package com.valtatec.prio.preferences;

import com.preference.PowerPreference;
import com.preference.Preference;

/**
 * 설정정보 Preference file 
 */
public class SettingPreferences {
	/**
	 * Name of the preference file holding the setting keys below; changing it opens a different
	 * file and leaves earlier saved settings behind.
	 */
	static final String PRE_KEY = "SETTING";
	private SettingPreferences() { }

	// 수신방법 설정 정보
	public static final String SETTING_PUSH = "SETTING_PUSH";
	// 어플 소개 선택화면 On/Off 정보
	public static final String SETTING_ONDO = "SETTING_ONDO";
	// 현재 적용된 어플리케이션 언어
	public static final String SETTING_LANGUAGE = "SETTING_LANGUAGE";
	
	/**
	 * 설정정보 preference 파일
	 */
	public static Preference getPreferences() {
		return PowerPreference.getFileByName(PRE_KEY);
	}
	

}
