/*
 * Sensor channel names as plain string constants, plus an enum that wraps the same strings so that
 * a channel can be held as a typed value and turned back into its string. The strings differ in
 * case ("Temperature" but "humidity"), so any comparison with them is case-sensitive as written.
 */
package com.valtatec.prio.enums;

public class PriosDataEnum {
    public static class PriosTypeClass {
        public static final String PRIO_CHANNEL_TEMPERATURE = "Temperature";
        public static final String PRIO_CHANNEL_HUMIDITY = "humidity";
        public static final String PRIO_CHANNEL_VOCS = "VOCs";
        public static final String PRIO_CHANNEL_CO = "CO";              /** 일산화탄소 */
        public static final String PRIO_CHANNEL_CO2 = "CO2";            /** 이산화탄소 */
        public static final String PRIO_CHANNEL_LPG = "LPG";            /** 가스 */
        public static final String PRIO_CHANNEL_DUST1 = "dust1.0";      /** 미세먼지 1.0 */
        public static final String PRIO_CHANNEL_DUST2 = "dust2.5";      /** 초미세먼지 2.5 */
        public static final String PRIO_CHANNEL_DUST10 = "dust10";      /** 미세먼지 10 */
        public static final String PRIO_CHANNEL_MOTION = "motion";      /** 움직임 */
    }

    public enum PriosType {
        PRIO_CHANNEL_TEMPERATURE(PriosTypeClass.PRIO_CHANNEL_TEMPERATURE),
        PRIO_CHANNEL_HUMIDITY(PriosTypeClass.PRIO_CHANNEL_HUMIDITY),
        PRIO_CHANNEL_VOCS(PriosTypeClass.PRIO_CHANNEL_VOCS),
        PRIO_CHANNEL_CO(PriosTypeClass.PRIO_CHANNEL_CO),
        PRIO_CHANNEL_CO2(PriosTypeClass.PRIO_CHANNEL_CO2),
        PRIO_CHANNEL_LPG(PriosTypeClass.PRIO_CHANNEL_LPG),
        PRIO_CHANNEL_DUST1(PriosTypeClass.PRIO_CHANNEL_DUST1),
        PRIO_CHANNEL_DUST2(PriosTypeClass.PRIO_CHANNEL_DUST2),
        PRIO_CHANNEL_MOTION(PriosTypeClass.PRIO_CHANNEL_MOTION);

        private final String value;

        /**
         * Each constant stores the string from PriosTypeClass with the same name, so getValue
         * gives the text that the string constant gives.
         */
        PriosType(String value){
            this.value = value;
        }

        public String getValue(){
            return value;
        }
    }
}
