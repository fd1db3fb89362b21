/*
 * Lists the field keys the library reserves and the default settings for a new instance.
 */
package com.navercorp.nelo2.android;

public class Nelo2Constants {

    /**
     * Reserved field keys, spelled with mixed letter case exactly as listed.
     */
    public static final String[] reservedKeyword = new String[]{"body", "Carrier", "Cause", "CountryCode", "DeviceModel",
                "DmpData", "errorCode","Exception","host","Locale","Location","logSource","logType", "LogcatEvents",
                "LogcatMain" ,"LogcatRadio" ,"logLevel" ,"NeloSDK","NetworkType","Platform","projectName","projectVersion",
                "Rooted","sendTime","SessionID","UserId"};


    public static final Boolean defaultNelo2Enable = true;
    public static final Boolean defaultNelo2Debug = false;
    /**
     * Logcat collection defaults to the same value as debug, which is false.
     */
    public static final Boolean defaultNelo2EnableLogcat = defaultNelo2Debug;
    public static final NeloSessionMode defaultNelo2SendInitLog = NeloSessionMode.NONE;
    public static final Nelo2LogLevel defaultLogLevelFilter = Nelo2LogLevel.DEBUG;

    public static final NeloSendMode defaultNelo2SendMode = NeloSendMode.ALL;
    public static final CrashReportMode defaultNelo2CrashReportMode = CrashReportMode.SLIENT;


}
