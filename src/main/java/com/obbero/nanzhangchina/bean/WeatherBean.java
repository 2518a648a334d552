/*
 * Holds a weather response: errNum and errMsg report the outcome, and RetDataBean carries city
 * identifiers, position, date and time, weather text, temperatures, wind and sun times, all as
 * strings.
 */
package com.obbero.nanzhangchina.bean;

public class WeatherBean {

    public int errNum;
    public String errMsg;
    public RetDataBean retData;

    public class RetDataBean {

        public String city;
        public String pinyin;
        public String citycode;
        public String date;
        public String time;
        public String postCode;
        public String longitude;
        public String latitude;
        public String altitude;
        public String weather;
        public String temp;
        public String l_tmp;
        public String h_tmp;
        public String WD;
        public String WS;
        public String sunrise;
        public String sunset;
    }
}
