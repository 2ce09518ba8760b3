package com.valtatec.prio.enums;

public enum ServiceEnum {
    /** Join service */
    ADDUSER,

    /** Sign up send auth num */
    SENDAUTHNUM,

    /** Sign up check auth num */
    CHECKAUTHNUM,

    /** Update user data */
    UPDATEUSER,

    /** Update user password */
    UPDATEPASSWORD,

    /** Find user password */
    FINDPASSWORD,

    /** User login */
    DOLOGIN,

    /** SNS login */
    DOLOGINSNS,

    /** Get product info */
    GETPRODUCTINFO,

    /** Get device status */
    GETRECORDREALTIME,

    /** Get registered device */
    GETPRODUCTINFOBYUSER,

    /** User associated with the device */
    ADDNODEACCOUNT,

    /** Get location */
    GETLOCATION,

    /** Get zone weather info */
    GETZONEWEATHER,

    GETWEATHER,

    /** Get push message history */
    GETPUSHMESSAGE,

    /** Get push alarm history */
    GETPUSHMESSAGELOGLIST,

    /** Set push key */
    UPDATEPUSHKEY,

    /** Set Sensor alarm */
    ADDSENSORALARM,

    GETSENSORALARM
}
