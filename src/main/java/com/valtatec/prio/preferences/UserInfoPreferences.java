package com.valtatec.prio.preferences;

import com.preference.PowerPreference;
import com.preference.Preference;

/**
 * 로그인 사용자 정보 Preference file
 */
public class UserInfoPreferences {
	/**
	 * Name of the preference file holding all four login keys below; changing it opens a different
	 * file, and values saved under the old name are no longer read.
	 */
	static final String PRE_KEY = "USERINFO";
	private UserInfoPreferences() { }

	// 사용자 로그인 아이디 정보
	public static final String LOGIN_REMEMBER_ID = "LOGIN_REMEMBER_ID";
	// 사용자 로그인 비밀번호 정보
	public static final String LOGIN_REMEMBER_PW = "LOGIN_REMEMBER_PW";
	// 사용자 로그인 정보 기억하기 정보
	public static final String LOGIN_REMEMBER_CHECK = "LOGIN_REMEMBER_CHECK";
	// 사용자 권한 정보
	public static final String USER_INFO_AUTH = "USER_INFO_AUTH";
	
	/**
	 * 로그인 사용자 정보 preference 파일
	 */
	public static Preference getPreferences() {
		return PowerPreference.getFileByName(PRE_KEY);
	}
	

}
