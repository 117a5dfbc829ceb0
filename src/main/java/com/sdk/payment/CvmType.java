package com.sdk.payment;

/**
 * Cardholder verification methods, with their EMV CVM codes.
 */
public enum CvmType {
    CVM_NOT_REQUIRED((byte) 0x1F),
    SIGNATURE((byte) 0x1E),
    ONLINE_PIN((byte) 0x02),
    CVM_DECLINED((byte) 0x00);

    private final byte code;

    CvmType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
