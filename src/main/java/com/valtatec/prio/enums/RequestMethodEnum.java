package com.valtatec.prio.enums;

public enum RequestMethodEnum {
    /** http get method */
    GET,

    /** http post method */
    POST
}
