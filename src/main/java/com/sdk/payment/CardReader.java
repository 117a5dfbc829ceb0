package com.sdk.payment;

/**
 * The card reader that the caller hands to runTransaction.
 */
public interface CardReader {
    boolean isCardPresent();

    byte[] transceive(byte[] command);
}
