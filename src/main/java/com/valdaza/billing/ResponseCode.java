package com.valdaza.billing;

/**
 * The Market billing service's response codes; each one's ordinal is the number the service sends.
 */
public enum ResponseCode {
    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR;

    /** A number the service does not define counts as RESULT_ERROR. */
    public static ResponseCode fromOrdinal(int ordinal) {
        ResponseCode[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : RESULT_ERROR;
    }
}
