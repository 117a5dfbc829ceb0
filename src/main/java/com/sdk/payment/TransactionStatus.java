/*
 * Five transaction end states, from COMPLETED through TRYNEXT.
 */
package com.sdk.payment;

public enum TransactionStatus {
    COMPLETED,
    ABORTED,
    DECLINED,
    SELECTAGAIN,
    TRYNEXT
}
