/*
 * Weather condition codes as string constants, and an enum that pairs each code with a drawable
 * resource for its icon. A screen holding a code string can find the matching constant by
 * comparing getValue and then show getImage.
 */
package com.valtatec.prio.enums;

import com.valtatec.prio.R;

public class WeatherEnum {
    public static class WeatherTypeClass {
        /** 맑음 */
        public static final String WEATHER_CLEAR_SKY = "01d";
        /** 엷은 구름 */
        public static final String WEATHER_FEW_CLOUDS = "02d";
        /** 구름 조금 */
        public static final String WEATHER_SCATTERED_CLOUDS = "03d";
        /** 구름 많음 */
        public static final String WEATHER_BROKEN_CLOUDS = "04d";
        /** 소나기 */
        public static final String WEATHER_SHOWER_RAIN = "09d";
        /** 비 */
        public static final String WEATHER_RAIN = "10d";
        /** 뇌우 */
        public static final String WEATHER_THUNDERSTORM = "11d";
        /** 눈 */
        public static final String WEATHER_SNOW = "13d";
        /** 안개 */
        public static final String WEATHER_MIST = "50d";
    }

    public enum WeatherType {
        WEATHER_CLEAR_SKY(WeatherTypeClass.WEATHER_CLEAR_SKY, R.drawable.ic_ico_weather_clear),
        WEATHER_FEW_CLOUDS(WeatherTypeClass.WEATHER_FEW_CLOUDS, R.drawable.ic_ico_weather_fewcloud),
        WEATHER_SCATTERED_CLOUDS(WeatherTypeClass.WEATHER_SCATTERED_CLOUDS, R.drawable.ic_ico_weather_cloud),
        WEATHER_BROKEN_CLOUDS(WeatherTypeClass.WEATHER_BROKEN_CLOUDS, R.drawable.ic_ico_weather_brokencloud),
        WEATHER_SHOWER_RAIN(WeatherTypeClass.WEATHER_SHOWER_RAIN, R.drawable.ic_ico_weather_showerrain),
        WEATHER_RAIN(WeatherTypeClass.WEATHER_RAIN, R.drawable.ic_ico_weather_rain),
        WEATHER_THUNDERSTORM(WeatherTypeClass.WEATHER_THUNDERSTORM, R.drawable.ic_ico_weather_thunder),
        WEATHER_SNOW(WeatherTypeClass.WEATHER_SNOW, R.drawable.ic_ico_weather_snow),
        WEATHER_MIST(WeatherTypeClass.WEATHER_MIST, R.drawable.ic_ico_weather_mist);

        private final String value;
        /**
         * Set once by the constructor to a drawable resource id; the initial 0 is always
         * overwritten.
         */
        private int img = 0;

        WeatherType(String value, int img){
            this.value = value;
            this.img = img;
        }

        public String getValue(){
            return value;
        }

        /**
         * Returns the drawable resource id to show for this condition.
         */
        public int getImage() { return img; }
    }
}
