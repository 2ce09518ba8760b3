/*
 * String codes for the temperature units, Celsius and Fahrenheit.
 */
package com.valtatec.prio.enums;

public class OndoEnum {
    public static class OndoTypeClass {
        public static final String ONDO_C = "C";
        public static final String ONDO_F = "F";
    }
}
