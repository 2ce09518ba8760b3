/*
 * Two-letter socket send-type codes, both as string constants and as an enum whose constants carry
 * the same codes.
 */
package com.valtatec.prio.enums;

public class SocketSendEnum {
    /** Socket send info type */
    public static class SendTypeClass{
        public static final String SOCKET_SENDTYPE_RS = "RS";

        public static final String SOCKET_SENDTYPE_IP = "IP";

        public static final String SOCKET_SENDTYPE_AP = "AP";

        public static final String SOCKET_SENDTYPE_ST = "ST";
    }

    /** Socket send info type */
    public enum SentType {
        SOCKET_SENDTYPE_RS ( SendTypeClass.SOCKET_SENDTYPE_RS),

        SOCKET_SENDTYPE_IP ( SendTypeClass.SOCKET_SENDTYPE_IP),

        SOCKET_SENDTYPE_AP ( SendTypeClass.SOCKET_SENDTYPE_AP),

        SOCKET_SENDTYPE_ST ( SendTypeClass.SOCKET_SENDTYPE_ST);

        private final String value;

        SentType ( String value ) {
            this.value = value;
        }

        /**
         * Returns the code string that SendTypeClass defines for this constant.
         */
        public String getValue ( ) {
            return value;
        }
    }
}
