/*
 * Names the PUSH preference file and the keys stored in it; callers fetch the file through
 * getPreferences and then read or write those keys.
 */
package com.valtatec.prio.preferences;

import com.preference.PowerPreference;
import com.preference.Preference;

/**
 * Push On/off 전역변수 Preference file
 */
public class PushPreferences {
	static final String PRE_KEY = "PUSH";
	private PushPreferences() { }

	public static final String PUSH_YN = "PUSH_YN";
	public static final String PUSH_MESSAGE = "PUSH_MESSAGE";

	/**
	 * Push preference 파일
	 */
	public static Preference getPreferences() {
		return PowerPreference.getFileByName(PRE_KEY);
	}
}
