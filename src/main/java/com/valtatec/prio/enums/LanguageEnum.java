/*
 * Holds language codes as plain strings, such as "en" for English.
 */
package com.valtatec.prio.enums;

public class LanguageEnum {
    public static class LanguageType {
        public static final String LANGUAGE_EN = "en";
    }
}
